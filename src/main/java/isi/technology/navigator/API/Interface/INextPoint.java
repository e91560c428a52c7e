/*
 * Void hooks for a NextPoint result, with two distinct failure forms: an int code with message, or
 * a parsed ErrorResponse.
 */
package isi.technology.navigator.API.Interface;

import isi.technology.navigator.Model.Error.ErrorResponse;
import isi.technology.navigator.Model.NextPoint.NextPoint;

public interface INextPoint {
    void onPrepareRequest();
    void responseSuccess(NextPoint response);
    void responseFail(int code, String message);
    void responseError(ErrorResponse errorResponse);
}
