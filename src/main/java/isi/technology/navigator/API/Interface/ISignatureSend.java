/*
 * The success hook receives two strings, signature and destination, rather than a model object.
 */
package isi.technology.navigator.API.Interface;

public interface ISignatureSend {
    void onPrepareRequest();
    void responseSignatureSuccess(String signature, String destination);
    void responseFail(int code, String message);
}
