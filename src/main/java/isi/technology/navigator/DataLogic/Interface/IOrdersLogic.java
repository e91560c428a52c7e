/*
 * Callback contract for order lists and order actions: scheduled, future, active, available,
 * pre-assigned, history and unpaid orders, along with cancellation, dispatch, payment lookup and
 * keep-waiting events. Progress is toggled through a show and hide pair, and failures arrive as a
 * message string.
 */
package isi.technology.navigator.DataLogic.Interface;

import isi.technology.navigator.Model.Order.CancelOrderResponse;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Order.OrderResponse;

import java.util.List;

public interface IOrdersLogic {
    void getOnRequestFail(String message);
    void getOnScheduleOrders(List<Order> orderList);
    /**
     * A cancellation ends in one of two callbacks, approved or not approved, and both carry the
     * same CancelOrderResponse.
     */
    void onCancelOrderApproved(CancelOrderResponse cancelOrderResponse);

    void onCancelOrderNoApproved(CancelOrderResponse cancelOrderResponse);

    void onShowProgress();

    void onHideProgress();

    void onAvailableOrder(Order order);

    void findOrderForPayment(Order order);

    void onFutureOrders(List<Order> orders);

    void onNoOrders();

    void onMoreOrdersScreen();

    /**
     * Pre-assigned and history orders come wrapped in OrderResponse, while active and available
     * orders arrive as plain lists.
     */
    void onGetPreAssignedOrders(OrderResponse orderResponse);

    void onGetActiveOrders(List<Order> orderList);

    void onGetAvailableOrders(List<Order> orderList);

    void onGetHistoryOrders(OrderResponse orderResponse);

    void onSearchNewOrder(Order dispatchOrder);
    void onDispatchOrderSuccess(Order dispatchOrder);

    void onKeepWaitingOrder(Order order);
    void onGetUnPaidOrders(List<Order> orders);
}
