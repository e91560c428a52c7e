/*
 * Declares one callback that hands an Odometer value to the listener.
 */
package isi.technology.navigator.UI.Dialogs.Interface;

import isi.technology.navigator.Model.Vehicle.Odometer;

public interface IOdometerDialog {
    void onOdometer(Odometer odometer);
}
