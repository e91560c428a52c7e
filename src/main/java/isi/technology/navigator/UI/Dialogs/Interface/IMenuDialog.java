/*
 * Declares four callbacks without arguments, one for each menu choice.
 */
package isi.technology.navigator.UI.Dialogs.Interface;

public interface IMenuDialog {

    void onTodayOrders();
    void onDownloadMap();
    void onTrainingVideo();
    void onTakeBreak();
}
