/*
 * Single callback handing a selected trip's Order to its implementer.
 */
package isi.technology.navigator.Adapter.Interface;

import isi.technology.navigator.Model.Order.Order;

public interface IPaymentTripAdapter
{
    void onSelectTrip(Order order);
}
