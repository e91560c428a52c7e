/*
 * Records order status changes while offline in three steps: it updates the in-memory order,
 * queues an "update_by_driver" row through OfflineModeLogic, then tells the attached view. The
 * Order variants build a fresh OrderRequest from the order's id, the current time, the current
 * location point and a fixed status string. The OrderRequest variants look the order up in
 * OrdersSingleton, stamp time and location onto the given request and queue it with whatever
 * status it already carries. View callbacks are skipped while no view is attached.
 */
package isi.technology.navigator.OfflineMode;

import com.google.gson.Gson;

import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.ISIHelper;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Order.OrderRequest;
import isi.technology.navigator.Singleton.LocationSingleton;
import isi.technology.navigator.Singleton.OrdersSingleton;
import isi.technology.navigator.Singleton.SharedPreferencesManager;

public class OfflineModePresenterImpl implements OfflineModePresenter {

    /**
     * Set between onAttachView and onDetachView and null otherwise, which every method checks
     * before calling it.
     */
    private OfflineModeView offlineModeView;

    @Override
    public void onAttachView(OfflineModeView offlineModeView) {
        this.offlineModeView = offlineModeView;
    }

    @Override
    public void onDetachView() {
        this.offlineModeView = null;
    }


    /**
     * Navigating queues the same "in_route" status as onInRouteOrderToOffline; only the view
     * callback differs.
     */
    @Override
    public void onNavigateToOrderToOffline(Order order) {
        order.setStatus(ISIConstants.OrderStatus.IN_ROUTE);

        OfflineModeLogic.getInstance().insertToRoom(
                "update_by_driver",
                new Gson().toJson(OrderRequest.newBuilder()
                        .setOrder(order.getId())
                        .setAction_time(ISIHelper.getCurrentDateTime())
                        .setPoint(LocationSingleton.getInstance().getLocationPoint())
                        .setStatus("in_route").build())
        );

        if (offlineModeView != null) {
            offlineModeView.onNavigateToOrderOfflineModeView(order);
        }
    }

    @Override
    public void onNavigateToOrderToOffline(OrderRequest orderRequest) {
        // The order may be missing from OrdersSingleton; the request is still queued and the view
        // then receives null.
        Order order = OrdersSingleton.getInstance().findOrderById(orderRequest.getOrder());
        if (order != null) {
            order.setStatus(ISIConstants.OrderStatus.IN_ROUTE);
        }

        // The passed request is changed in place, so the caller's object also carries the new time
        // and point afterwards.
        orderRequest.setAction_time(ISIHelper.getCurrentDateTime());
        orderRequest.setPoint(LocationSingleton.getInstance().getLocationPoint());

        OfflineModeLogic.getInstance().insertToRoom(
                "update_by_driver",
                new Gson().toJson(orderRequest)
        );

        if (offlineModeView != null) {
            offlineModeView.onNavigateToOrderOfflineModeView(order);
        }
    }

    @Override
    public void onInRouteOrderToOffline(Order order) {
        order.setStatus(ISIConstants.OrderStatus.IN_ROUTE);

        OfflineModeLogic.getInstance().insertToRoom(
                "update_by_driver",
                new Gson().toJson(OrderRequest.newBuilder()
                        .setOrder(order.getId())
                        .setAction_time(ISIHelper.getCurrentDateTime())
                        .setPoint(LocationSingleton.getInstance().getLocationPoint())
                        .setStatus("in_route").build())
        );

        if (offlineModeView != null) {
            offlineModeView.onInRouteOrderOfflineModeView(order);
        }
    }

    @Override
    public void onInRouteOrderToOffline(OrderRequest orderRequest) {
        Order order = OrdersSingleton.getInstance().findOrderById(orderRequest.getOrder());
        if (order != null) {
            order.setStatus(ISIConstants.OrderStatus.IN_ROUTE);
        }

        orderRequest.setAction_time(ISIHelper.getCurrentDateTime());
        orderRequest.setPoint(LocationSingleton.getInstance().getLocationPoint());

        OfflineModeLogic.getInstance().insertToRoom(
                "update_by_driver",
                new Gson().toJson(orderRequest)
        );

        if (offlineModeView != null) {
            offlineModeView.onInRouteOrderOfflineModeView(order);
        }
    }

    @Override
    public void onNoShowOrderToOffline(Order order) {

        // The "no_show" row is queued on every call, before the decision below.
        OfflineModeLogic.getInstance().insertToRoom(
                "update_by_driver",
                new Gson().toJson(OrderRequest.newBuilder()
                        .setOrder(order.getId())
                        .setAction_time(ISIHelper.getCurrentDateTime())
                        .setPoint(LocationSingleton.getInstance().getLocationPoint())
                        .setStatus("no_show").build())
        );

        // When no-show reasons are disabled, no-show takes two steps: the first call only flags
        // the order and asks the view to keep waiting, and a second call finds isNo_show true and
        // sets status NO_SHOW. With reasons enabled, the first call goes straight to NO_SHOW.
        if (!order.isNo_show() && !SharedPreferencesManager.getInstance().getUserProfile().getProfile().getDriver_settings().isEnabled_no_show_reasons()) {
            order.setNo_show(true);
            if (offlineModeView != null) {
                offlineModeView.onKeepWaitingOrderOfflineModeView(order);
            }
        } else {
            order.setStatus(ISIConstants.OrderStatus.NO_SHOW);
            if (offlineModeView != null) {
                offlineModeView.onNoShowOrderOfflineModeView(order);
            }
        }

    }

    @Override
    public void onNoShowOrderToOffline(OrderRequest orderRequest) {
        // Unlike the other OrderRequest variants, nothing is queued or shown when the order is not
        // found.
        Order order = OrdersSingleton.getInstance().findOrderById(orderRequest.getOrder());
        if (order != null) {

            orderRequest.setAction_time(ISIHelper.getCurrentDateTime());
            orderRequest.setPoint(LocationSingleton.getInstance().getLocationPoint());

            OfflineModeLogic.getInstance().insertToRoom(
                    "update_by_driver",
                    new Gson().toJson(orderRequest)
            );

            if (!order.isNo_show() && !SharedPreferencesManager.getInstance().getUserProfile().getProfile().getDriver_settings().isEnabled_no_show_reasons()) {
                order.setNo_show(true);
                if (offlineModeView != null) {
                    offlineModeView.onKeepWaitingOrderOfflineModeView(order);
                }
            } else {
                order.setStatus(ISIConstants.OrderStatus.NO_SHOW);
                if (offlineModeView != null) {
                    offlineModeView.onNoShowOrderOfflineModeView(order);
                }
            }
        }
    }

    @Override
    public void onLoadedOrderToOffline(Order order) {
        // Loaded maps to the "start" status in the queued request.
        order.setStatus(ISIConstants.OrderStatus.LOADED);

        OfflineModeLogic.getInstance().insertToRoom(
                "update_by_driver",
                new Gson().toJson(OrderRequest.newBuilder()
                        .setOrder(order.getId())
                        .setAction_time(ISIHelper.getCurrentDateTime())
                        .setPoint(LocationSingleton.getInstance().getLocationPoint())
                        .setStatus("start").build())
        );

        if (offlineModeView != null) {
            offlineModeView.onLoadedOrderOfflineModeView(order);
        }

    }

    @Override
    public void onLoadedOrderToOffline(OrderRequest orderRequest) {
        Order order = OrdersSingleton.getInstance().findOrderById(orderRequest.getOrder());
        if (order != null) {
            order.setStatus(ISIConstants.OrderStatus.LOADED);
        }

        orderRequest.setAction_time(ISIHelper.getCurrentDateTime());
        orderRequest.setPoint(LocationSingleton.getInstance().getLocationPoint());

        OfflineModeLogic.getInstance().insertToRoom(
                "update_by_driver",
                new Gson().toJson(orderRequest)
        );

        if (offlineModeView != null) {
            offlineModeView.onLoadedOrderOfflineModeView(order);
        }

    }

    @Override
    public void onCompleteOrderToOffline(Order order) {
        // Complete maps to the "finish" status in the queued request.
        order.setStatus(ISIConstants.OrderStatus.COMPLETE);

        OfflineModeLogic.getInstance().insertToRoom(
                "update_by_driver",
                new Gson().toJson(OrderRequest.newBuilder()
                        .setOrder(order.getId())
                        .setAction_time(ISIHelper.getCurrentDateTime())
                        .setPoint(LocationSingleton.getInstance().getLocationPoint())
                        .setStatus("finish").build())
        );

        if (offlineModeView != null) {
            offlineModeView.onCompleteOrderOfflineModeView(order);
        }

    }

    @Override
    public void onCompleteOrderToOffline(OrderRequest orderRequest) {
        // As in the other OrderRequest variants, the queued status comes from the request itself,
        // and the view may receive null when the id is not found.
        Order order = OrdersSingleton.getInstance().findOrderById(orderRequest.getOrder());
        if (order != null) {
            order.setStatus(ISIConstants.OrderStatus.COMPLETE);
        }

        orderRequest.setAction_time(ISIHelper.getCurrentDateTime());
        orderRequest.setPoint(LocationSingleton.getInstance().getLocationPoint());

        OfflineModeLogic.getInstance().insertToRoom(
                "update_by_driver",
                new Gson().toJson(orderRequest)
        );

        if (offlineModeView != null) {
            offlineModeView.onCompleteOrderOfflineModeView(order);
        }

    }
}
