/*
 * Declares two callbacks: one takes an Order and the other takes no arguments.
 */
package isi.technology.navigator.UI.Dialogs.Interface;

import isi.technology.navigator.Model.Order.Order;

public interface IPaymentDialog {
    void onBackStep(Order order);
    void onHideDialog();
}
