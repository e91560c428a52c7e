/*
 * Callbacks the offline presenter makes after queuing a change, one per outcome, with keep-waiting
 * and no-show as separate results of a no-show action.
 */
package isi.technology.navigator.OfflineMode;

import isi.technology.navigator.Model.Order.Order;

public interface OfflineModeView {

    void onNavigateToOrderOfflineModeView(Order order);

    void onInRouteOrderOfflineModeView(Order order);

    void onKeepWaitingOrderOfflineModeView(Order order);

    void onNoShowOrderOfflineModeView(Order order);

    void onLoadedOrderOfflineModeView(Order order);

    void onCompleteOrderOfflineModeView(Order order);

}
