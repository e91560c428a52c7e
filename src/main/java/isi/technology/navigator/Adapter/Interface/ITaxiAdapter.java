/*
 * Single callback handing an accepted taxi Order to its implementer.
 */
package isi.technology.navigator.Adapter.Interface;

import isi.technology.navigator.Model.Order.Order;

public interface ITaxiAdapter
{
    void onAcceptTaxiOrder(Order order);
}
