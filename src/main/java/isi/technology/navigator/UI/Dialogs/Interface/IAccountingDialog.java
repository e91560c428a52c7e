/*
 * Declares two callbacks that each take an Order, one with a name string and one with a signature
 * string.
 */
package isi.technology.navigator.UI.Dialogs.Interface;

import isi.technology.navigator.Model.Order.Order;

public interface IAccountingDialog {
    void onSignature(Order order, String name);
    void onComplete(Order order, String signature);
}
