/*
 * Declares one callback that passes a single message string to the listener.
 */
package isi.technology.navigator.UI.Dialogs.Interface;

public interface IChangePasswordDialog {
    void onChangePasswordComplete(String message);
}
