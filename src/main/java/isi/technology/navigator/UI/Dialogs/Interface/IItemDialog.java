/*
 * Declares a single callback without arguments for the listener to implement.
 */
package isi.technology.navigator.UI.Dialogs.Interface;

public interface IItemDialog {
    void onAddItems();
}
