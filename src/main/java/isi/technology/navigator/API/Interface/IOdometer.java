/*
 * Single hook receiving an Odometer; no failure counterpart is declared.
 */
package isi.technology.navigator.API.Interface;

import isi.technology.navigator.Model.Vehicle.Odometer;

public interface IOdometer {
    void onSetOdometer(Odometer odometer);
}
