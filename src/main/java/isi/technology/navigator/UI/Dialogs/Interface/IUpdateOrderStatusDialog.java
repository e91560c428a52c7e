/*
 * Declares a single confirmation callback that takes no arguments.
 */
package isi.technology.navigator.UI.Dialogs.Interface;

public interface IUpdateOrderStatusDialog {
    void onConfirm();
}
