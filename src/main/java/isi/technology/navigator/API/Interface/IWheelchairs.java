/*
 * Void hooks: a no-argument one, one receiving Wheelchairs, and a code-and-message failure.
 */
package isi.technology.navigator.API.Interface;

import isi.technology.navigator.Model.Vehicle.Wheelchairs;

public interface IWheelchairs {
    void onPrepareRequest();
    void responseWheelchairsSuccess(Wheelchairs wheelchairs);
    void responseWheelchairsFail(int code, String message);
}
