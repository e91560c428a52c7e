/*
 * Multi-order list callbacks: select, accept or decline one Order, or accept or decline a
 * MultiOrders group, each with its position, plus an empty-list signal.
 */
package isi.technology.navigator.Adapter.Interface;

import isi.technology.navigator.Model.MultiLoad.MultiOrders;
import isi.technology.navigator.Model.Order.Order;

public interface IMultiOrderAdapter
{
    void onMultiOrderSelect(Order order, int position);
    void onOrderAccept(Order order, int position);
    void onOrderDecline(Order order, int position);
    void onMultiOrderIsEmpty();
    void onOrdersDecline(MultiOrders multiOrders, int position);
    void onOrdersAccept(MultiOrders multiOrders, int position);
}
