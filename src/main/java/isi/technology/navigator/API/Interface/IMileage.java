/*
 * Void hooks: a no-argument one, one receiving a Mileage, and a code-and-message failure.
 */
package isi.technology.navigator.API.Interface;

import isi.technology.navigator.Model.Vehicle.Mileage;

public interface IMileage {
    void onPrepareRequest();
    void onAddMileageResponseSuccess(Mileage mileage);
    void onResponseFail(int code, String message);
}
