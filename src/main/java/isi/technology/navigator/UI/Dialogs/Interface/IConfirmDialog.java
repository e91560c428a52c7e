/*
 * Declares two callbacks without arguments, one for an agree answer and one for a not-agree
 * answer.
 */
package isi.technology.navigator.UI.Dialogs.Interface;

public interface IConfirmDialog {
    void onAgree();
    void onNotAgree();
}
