/*
 * Declares one callback that passes the index of the selected item.
 */
package isi.technology.navigator.UI.Dialogs.Interface;

public interface ISelectDialog {
    void onSelectItem(int which);
}
