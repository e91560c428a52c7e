/*
 * One LoginResponse success hook faces three code-and-message failure hooks: a general one and
 * ones named for assistant and driver.
 */
package isi.technology.navigator.API.Interface;

import isi.technology.navigator.Model.Login.LoginResponse;

public interface IPersonalLogin {
    void onPrepareRequest();
    void responseFail(int code, String message);
    void onRequestFailAssistant(int code, String message);
    void onRequestFailDriver(int code, String message);
    void onRequestLoginSuccess(LoginResponse response);
}
