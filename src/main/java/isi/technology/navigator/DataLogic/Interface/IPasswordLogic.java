/*
 * Callbacks for changing, resetting and recovering a password, with shared progress toggling and a
 * failure reported as a message.
 */
package isi.technology.navigator.DataLogic.Interface;

public interface IPasswordLogic {
    void onShowProgress();
    void onHideProgress();
    void onChangePassword();
    void onResetPassword();
    void onRecovery();
    void onRequestFail(String message);
}
