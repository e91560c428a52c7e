/*
 * Callbacks for the pick-up stage: showing one order, or passing the orders that need an odometer
 * entry.
 */
package isi.technology.navigator.DataLogic.Interface;

import isi.technology.navigator.Model.Order.Order;

import java.util.List;

public interface IPickUpLogic {
    void onShowPickUp(Order order);
    void onPickUpOrdersForOdometer(List<Order> orders);
}
