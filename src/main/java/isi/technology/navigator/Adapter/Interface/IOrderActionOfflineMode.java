/*
 * Offline counterparts of the navigate, loaded, in-route, no-show and complete order actions, each
 * receiving the Order.
 */
package isi.technology.navigator.Adapter.Interface;

import isi.technology.navigator.Model.Order.Order;

public interface IOrderActionOfflineMode
{
    void onNavigateToOffline(Order order);
    void onLoadedOffline(Order order);
    void onInRouteOffline(Order order);
    void onNoShowOffline(Order order);
    void onCompleteOffline(Order order);
}
