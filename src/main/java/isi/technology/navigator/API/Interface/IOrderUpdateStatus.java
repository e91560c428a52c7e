package isi.technology.navigator.API.Interface;

import isi.technology.navigator.Model.Order.CancelOrderResponse;
import isi.technology.navigator.Model.Order.Order;

/**
 * Void hooks for order status work: three success hooks take an Order, one takes a
 * CancelOrderResponse, and two failure hooks take a code and message.
 */
public interface IOrderUpdateStatus {
    void onPrepareRequest();
    void responseUpdateOrderSuccess(Order order);
    void onResponseDispatchOrderSuccess(Order order);
    void onAvailableOrderSuccess(Order order);
    /**
     * The only success hook here whose payload is not an Order.
     */
    void onCancelOrderSuccess(CancelOrderResponse cancelResponse);
    void responseUpdateOrderFail(int code, String message);
    /**
     * Dispatch has its own failure hook, apart from responseUpdateOrderFail.
     */
    void onDispatchOrderFail(int code, String message);
}
