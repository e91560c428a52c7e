/*
 * Three success hooks, named for assistant, driver and attendant and each taking a LogoutResponse,
 * share one code-and-message failure hook.
 */
package isi.technology.navigator.API.Interface;

import isi.technology.navigator.Model.Logout.LogoutResponse;

public interface ILogoutPersonal {
    void onLogoutAssistantSuccess(LogoutResponse response);
    void onLogoutDriverSuccess(LogoutResponse response);
    void onLogoutAttendantSuccess(LogoutResponse response);
    void responseLogoutFail(int code, String message);
}
