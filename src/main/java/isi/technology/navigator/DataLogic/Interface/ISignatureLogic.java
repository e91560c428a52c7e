/*
 * Callbacks for sending signatures: the created signature data, a confirmation specific to logout,
 * and a failure reported as a message.
 */
package isi.technology.navigator.DataLogic.Interface;

import isi.technology.navigator.Model.Signature.SignatureData;

public interface ISignatureLogic {
    void onPostCreateSignature(SignatureData signatureData);
    void onSignatureSendForLogOut();
    void onRequestSendSignatureFail(String message);
}
