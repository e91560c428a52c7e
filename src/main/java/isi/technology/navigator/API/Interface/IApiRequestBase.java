/*
 * Four void hooks; here success hands over the raw response string rather than a parsed model
 * object.
 */
package isi.technology.navigator.API.Interface;

import isi.technology.navigator.Model.Error.ErrorResponse;

public interface IApiRequestBase {
    void onPrepareRequestTemplate();
    void onResponseSuccessTemplate(String responseString);
    void onResponseFailTemplate(int code, String message);
    /**
     * Errors arrive here as an ErrorResponse object, separate from the code-and-message failure
     * hook.
     */
    void onRequestError(ErrorResponse response);
}
