/*
 * Defines the presenter that records order status changes while offline: each event (navigate, in
 * route, no show, loaded, complete) comes in two forms, one taking an Order and one taking a
 * prepared OrderRequest, and a view is attached and detached around them.
 */
package isi.technology.navigator.OfflineMode;

import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Order.OrderRequest;

public interface OfflineModePresenter {

    void onAttachView(OfflineModeView offlineModeView);

    void onDetachView();

    void onNavigateToOrderToOffline(Order order);

    void onNavigateToOrderToOffline(OrderRequest orderRequest);

    void onInRouteOrderToOffline(Order order);

    void onInRouteOrderToOffline(OrderRequest orderRequest);

    void onNoShowOrderToOffline(Order order);

    void onNoShowOrderToOffline(OrderRequest orderRequest);

    void onLoadedOrderToOffline(Order order);

    void onLoadedOrderToOffline(OrderRequest orderRequest);

    void onCompleteOrderToOffline(Order order);

    void onCompleteOrderToOffline(OrderRequest orderRequest);

}
