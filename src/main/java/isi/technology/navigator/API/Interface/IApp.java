/*
 * Void hooks for a no-argument step, an AppResponse result, and an int code with message failure.
 */
package isi.technology.navigator.API.Interface;

import isi.technology.navigator.Model.AppResponse;

public interface IApp {
    void onPrepareRequest();
    void responseSuccessApp(AppResponse response);
    void responseFail(int code, String message);
}
