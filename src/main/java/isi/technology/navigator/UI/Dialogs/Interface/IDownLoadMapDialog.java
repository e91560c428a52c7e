/*
 * Declares two callbacks without arguments, one for a finished map download and one for a
 * cancelled one.
 */
package isi.technology.navigator.UI.Dialogs.Interface;

public interface IDownLoadMapDialog {
    void onMapDownLoadFinish();
    void onMapDownLoadCancel();
}
