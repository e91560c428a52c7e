/*
 * Declares two callbacks, each taking an Order, one for each payment address choice.
 */
package isi.technology.navigator.UI.Dialogs.Interface;

import isi.technology.navigator.Model.Order.Order;

public interface IWhereToPayDialog {
    void onPayToPUAddress(Order order);
    void onPayToDOAddress(Order order);
}
