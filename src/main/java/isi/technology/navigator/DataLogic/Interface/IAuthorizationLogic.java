/*
 * Callback contract for login and logout outcomes. Successful login is reported either as a
 * general response or per role (attendant, assistant, driver), and failures of each flow arrive as
 * plain strings.
 */
package isi.technology.navigator.DataLogic.Interface;

import isi.technology.navigator.Model.Login.LoginAssistant;
import isi.technology.navigator.Model.Login.LoginAttendant;
import isi.technology.navigator.Model.Login.LoginDriver;
import isi.technology.navigator.Model.Login.LoginResponse;
import isi.technology.navigator.Model.Logout.LogoutResponse;

public interface IAuthorizationLogic {
    void onLogin(LoginResponse loginResponse);
    void onLoginError(String error);
    void onAttendantLogin(LoginAttendant data);
    void onAssistantLogin(LoginAssistant data);
    void onDriverLogin(LoginDriver data);
    /**
     * Logout success is split by role, yet all three callbacks share the same LogoutResponse type.
     */
    void onLogoutAttendant(LogoutResponse logoutResponse);
    void onLogoutAssistant(LogoutResponse logoutResponse);
    void onLogoutDriver(LogoutResponse logoutResponse);
    void onLogoutError(String error);
}
