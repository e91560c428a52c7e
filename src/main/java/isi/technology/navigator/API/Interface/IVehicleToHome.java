/*
 * An argument-free success hook and a code-and-message failure hook.
 */
package isi.technology.navigator.API.Interface;

public interface IVehicleToHome {
    void responseSuccess();
    void responseFail(int code, String message);
}
