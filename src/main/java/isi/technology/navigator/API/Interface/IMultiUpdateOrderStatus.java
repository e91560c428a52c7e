/*
 * Void hooks: a no-argument one, one receiving an Order, and one receiving an int code with
 * message.
 */
package isi.technology.navigator.API.Interface;

import isi.technology.navigator.Model.Order.Order;

public interface IMultiUpdateOrderStatus {
    void onPrepareRequest();
    void responseMultiUpdateOrderStatusSuccess(Order order);
    void responseFail(int code, String message);
}
