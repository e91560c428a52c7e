/*
 * Declares a single callback that hands a selected Wheelchairs value to the listener.
 */
package isi.technology.navigator.UI.Dialogs.Interface;

import isi.technology.navigator.Model.Vehicle.Wheelchairs;

public interface ICapacityDialog {
    void onCapacitySelect(Wheelchairs wheelchairs);
}
