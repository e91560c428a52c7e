/*
 * A no-argument hook, three argument-free success hooks, and one code-and-message failure hook.
 */
package isi.technology.navigator.API.Interface;

public interface IPassword {
    void onPrepareRequest();
    void onResponseRecoveryCodeSuccess();
    void onResponseChangePasswordSuccess();
    void onResponseResetPasswordSuccess();
    void onResponseFail(int code, String message);
}
