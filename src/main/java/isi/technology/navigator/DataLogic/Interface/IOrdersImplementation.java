/*
 * Callbacks for loading active and history order lists. Failure is split into a message case and a
 * no-internet case, and further callbacks signal that chat and navigation are ready and trigger a
 * training-video check.
 */
package isi.technology.navigator.DataLogic.Interface;

import isi.technology.navigator.Model.Order.Order;

import java.util.List;

public interface IOrdersImplementation {
    void onGetAllOrdersFail(String message);
    void onGetAllOrdersFailNoInternet();
    void onActiveOrdersImplementation(List<Order> orders);
    void onHistoryOrdersImplementation(List<Order> orders);
    void onChatReady();
    void onNavigationReady();
    void onCheckTrainingVideo();
}
