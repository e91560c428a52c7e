/*
 * Hooks for several order lists: active, unpaid and future orders arrive as a List of Order, while
 * pre-assigned, available and history orders arrive wrapped in an OrderResponse.
 */
package isi.technology.navigator.API.Interface;

import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Order.OrderResponse;

import java.util.List;

public interface IOrders {
    void onPrepareRequest();

    void responseFail(int code, String message);

    void onResponseActiveOrdersSuccess(List<Order> orders);

    void onResponseUnPaidOrdersSuccess(List<Order> orders);

    void onResponseFutureOrdersSuccess(List<Order> orders);

    /**
     * Future orders have their own failure hook besides the general responseFail.
     */
    void onResponseFutureOrdersFail(int code, String message);

    /**
     * Takes no arguments, unlike every other success hook in this interface.
     */
    void onResponseTodayOrdersSuccess();

    void onResponsePreAssignedOrdersSuccess(OrderResponse response);

    void onResponseAvailableOrdersSuccess(OrderResponse response);

    void onResponseHistoryOrdersSuccess(OrderResponse response);
}
