/*
 * Callbacks for selecting an order, which also passes its row LinearLayout, and for order payment.
 */
package isi.technology.navigator.Adapter.Interface;

import android.widget.LinearLayout;

import isi.technology.navigator.Model.Order.Order;

public interface IOrdersAdapter
{
    void onSelectOrder(Order order, LinearLayout linearLayout);
    void onOrderPayment(Order order);
}
