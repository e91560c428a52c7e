/*
 * Callbacks for the drop-off stage of an order: showing it, collecting orders for an odometer
 * entry, payment for a single order, and two completion paths, forced and simple.
 */
package isi.technology.navigator.DataLogic.Interface;

import isi.technology.navigator.Model.Order.Order;

import java.util.List;

public interface IDropOffLogic {
    void onShowDropOff(Order order);
    void onDropOffOrdersForOdometer(List<Order> orders);
    void onForceComplete(Order order);
    void onShowDropOffPaymentForSingleOrder(Order order);
    void onSimpleComplete(Order order);
}
