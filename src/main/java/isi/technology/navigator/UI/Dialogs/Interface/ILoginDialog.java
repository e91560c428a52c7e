/*
 * Declares two callbacks, each taking a LoginRequest, one for an attendant login and one for an
 * assistant login.
 */
package isi.technology.navigator.UI.Dialogs.Interface;

import isi.technology.navigator.Model.Login.LoginRequest;

public interface ILoginDialog {
    void onLoginAttendantDialog(LoginRequest loginRequest);
    void onLoginAssistantDialog(LoginRequest loginRequest);
}
