/*
 * Declares two callbacks without arguments for a listener to implement.
 */
package isi.technology.navigator.UI.Dialogs.Interface;

public interface IAppInfoDialog {
    void onChangeCompany();
    void onUpdateApp();
}
