/*
 * Per-order action callbacks, each taking the Order concerned: call out, view, navigate, go-now
 * with yes and no answers, accept, decline, status steps, dispatch and cancel.
 */
package isi.technology.navigator.Adapter.Interface;

import isi.technology.navigator.Model.Order.Order;

public interface IOrderAction
{
    void onCallOut(Order order);
    void onView(Order order);
    void onNavigateTo(Order order);
    void onNavigateToGoogle(Order order);
    void onGoNow(Order order);
    void onGoNowYes(Order order);
    void onGoNowNo(Order order);
    void onAccept(Order order);
    void onDecline(Order order);
    void onLoaded(Order order);
    void onInRoute(Order order);
    void onNoShow(Order order);
    void onComplete(Order order);
    void onDispatch(Order order);
    void onCancel(Order order);
}
