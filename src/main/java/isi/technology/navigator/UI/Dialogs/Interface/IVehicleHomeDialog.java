/*
 * Declares one callback that passes a single boolean flag to the listener.
 */
package isi.technology.navigator.UI.Dialogs.Interface;

public interface IVehicleHomeDialog {
    void isVehicleToHome(boolean isVehicleToHome);
}
