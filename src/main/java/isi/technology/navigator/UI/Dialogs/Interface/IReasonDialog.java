/*
 * Declares one callback that hands a chosen Reason to the listener.
 */
package isi.technology.navigator.UI.Dialogs.Interface;

import isi.technology.navigator.Model.Order.Reason;

public interface IReasonDialog {
    void onGetReason(Reason reason);
}
