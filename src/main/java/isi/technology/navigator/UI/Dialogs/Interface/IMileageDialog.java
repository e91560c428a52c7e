/*
 * Declares one callback that passes a mileage value as a String.
 */
package isi.technology.navigator.UI.Dialogs.Interface;

public interface IMileageDialog {
    void onGetMileage(String mileage);
}
