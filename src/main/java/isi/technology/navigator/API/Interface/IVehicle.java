/*
 * Hooks receiving a Vehicle on success, or an int code and message on failure.
 */
package isi.technology.navigator.API.Interface;

import isi.technology.navigator.Model.Vehicle.Vehicle;

public interface IVehicle {
    void responseSuccess(Vehicle vehicle);
    void responseFail(int code, String message);
}
