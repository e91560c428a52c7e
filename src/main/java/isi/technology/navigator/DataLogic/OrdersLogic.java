/*
 * Connects order screens to the network layer: the public request methods read the saved token
 * from SharedPreferencesManager and pass built requests to one ApiRequest, whose replies come back
 * into the response methods here because the constructor registers this object as its orders,
 * status-update and offline listener. Response handlers update the shared OrdersSingleton cache
 * and forward results to up to three optional listeners, which the response handlers null-check
 * before each use. A successful status change fans out into status-specific callbacks, EventBus
 * string events and a toast. Static helpers compare a device location with an order's pick-up or
 * drop-off point and post to EventBus when it falls inside a configured circle, and search helpers
 * scan the cached active orders for keep-waiting, unpaid or same-address orders.
 */
package isi.technology.navigator.DataLogic;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import isi.technology.navigator.API.ApiRequest;
import isi.technology.navigator.API.Interface.IOfflineAPI;
import isi.technology.navigator.API.Interface.IOrderUpdateStatus;
import isi.technology.navigator.API.Interface.IOrders;
import isi.technology.navigator.DataLogic.Interface.IOrdersImplementation;
import isi.technology.navigator.DataLogic.Interface.IOrdersLogic;
import isi.technology.navigator.DataLogic.Interface.IUpdateOrderLogic;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.ISIHelper;
import isi.technology.navigator.ISISettings;
import isi.technology.navigator.Model.Order.CancelOrderResponse;
import isi.technology.navigator.Model.Order.FutureOrderRequest;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Order.OrderRequest;
import isi.technology.navigator.Model.Order.OrderResponse;
import isi.technology.navigator.Model.Order.UnPaidOrderRequest;
import isi.technology.navigator.Model.Route.Point;
import isi.technology.navigator.Model.Route.RouteRequest;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.OrdersSingleton;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.Utils.ISIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * logic for the Order entity.
 */

public class OrdersLogic extends BaseLogic implements IOrders, IOrderUpdateStatus, IOfflineAPI {

    /**
     * Log tag used only by the completion log in searchNewOrder; the other logs in this class pass
     * their own tag strings.
     */
    private final String TAG = "ISI_OrderLogic";

    /**
     * One request object serves every call here; its replies reach the overridden handlers below
     * only because the constructor registers this instance on it.
     */
    private ApiRequest apiRequest;
    /**
     * Screen-side listener for progress, lists and failures; when it is null, results are still
     * cached but no screen is told.
     */
    private IOrdersLogic iOrdersLogic;
    /**
     * Optional listener for the per-status callbacks fired by updateStatusOrderLogic.
     */
    private IUpdateOrderLogic iUpdateOrderLogic;
    /**
     * Optional listener told when the active-order load finishes or fails, so the navigation, chat
     * and training-video steps can start.
     */
    private IOrdersImplementation iOrdersImplementation;

    /**
     * Builds the ApiRequest from the base class context and registers this object under all three
     * listener kinds, so order, status-update and offline replies all arrive here.
     */
    public OrdersLogic(Context context) {
        super(context);
        apiRequest = new ApiRequest(getContext());
        apiRequest.setOnOrdersListener(this);
        apiRequest.setOnUpdateOrderStatusListener(this);
        apiRequest.setOnOfflineAPIListener(this);
    }

    /**
     * start logic - get all active orders.
     *
     * @param token
     */
    public void startLogic(String token) {
        // Sends active_only=1 with the active-order request.
        Map<String, Integer> parameters = new HashMap<>();
        parameters.put("active_only", 1);
        // The network is hit only when the cached active list is empty; with cached orders nothing
        // is requested, so a forced reload has to go through onRefresh.
        if (OrdersSingleton.getInstance().getActiveOrders().isEmpty()) {
            if (iOrdersLogic != null)
                iOrdersLogic.onShowProgress();

            // The reply lands in onResponseActiveOrdersSuccess or responseFail, both of which hide
            // the progress shown just above.
            apiRequest.setRequestGetActiveOrders(token, parameters);
        } else {
            if (OrdersSingleton.getInstance().getActiveOrders().isEmpty()) {
                if (iOrdersLogic != null)
                    iOrdersLogic.onNoOrders();
            } else {
                // With a non-empty cache the cached active orders go to the listener with no
                // network call.
                if (iOrdersLogic != null)
                    iOrdersLogic.getOnScheduleOrders(OrdersSingleton.getInstance().getActiveOrders());
            }
        }
    }

    /**
     * get all active orders from local collection
     */
    public void getActiveOrders() {
        // Reads only the cache and never requests, so on an empty cache the listener gets
        // onNoOrders even if the server holds orders that are not loaded yet.
        if (OrdersSingleton.getInstance().getActiveOrders().isEmpty()) {
            if (iOrdersLogic != null)
                iOrdersLogic.onNoOrders();
        } else {
            if (iOrdersLogic != null)
                iOrdersLogic.getOnScheduleOrders(OrdersSingleton.getInstance().getActiveOrders());
        }
    }

    /**
     * refresh all active orders
     *
     * @param token user's token
     */
    public void onRefresh(String token) {
        // Unlike startLogic this always requests, whatever the cache holds; the new list replaces
        // the cached one in onResponseActiveOrdersSuccess.
        if (iOrdersLogic != null)
            iOrdersLogic.onShowProgress();
        Map<String, Integer> parameters = new HashMap<>();
        parameters.put("active_only", 1);
        apiRequest.setRequestGetActiveOrders(token, parameters);
    }

    /**
     * request for history orders
     */
    public void requestHistoryOrders() {
        // Default first page of history: history_only=1, limit 10, offset 0; the reply is
        // forwarded uncached by onResponseHistoryOrdersSuccess.
        Map<String, Integer> parameters = new HashMap<>();
        parameters.put("history_only", 1);
        parameters.put("limit", 10);
        parameters.put("offset", 0);
        apiRequest.setRequestGetHistoryOrders(SharedPreferencesManager.getInstance().getToken(), parameters);
    }

    /**
     * request for history orders
     */
    public void requestHistoryOrders(Map<String, Integer> parameters) {
        // The caller's map is sent as given, so paging and filters are up to the caller; the token
        // is read at call time.
        apiRequest.setRequestGetHistoryOrders(SharedPreferencesManager.getInstance().getToken(), parameters);
    }

    /**
     * request for future orders
     */
    public void requestFutureOrders(String tk, FutureOrderRequest request) {
        // Unlike most requests here the token comes from the caller; a non-empty reply is added to
        // the cache in onResponseFutureOrdersSuccess.
        apiRequest.setRequestGetFutureOrders(tk, request);
    }

    /**
     * request for pre Assigned orders
     */
    public void requestPreAssignedOrders(Map<String,String> parameters) {
        // The reply is forwarded to the listener by onResponsePreAssignedOrdersSuccess without
        // touching the cache.
        apiRequest.setRequestGetPreAssignedOrders(SharedPreferencesManager.getInstance().getToken(), parameters);
    }

    /**
     * update status order
     *
     * @param order
     * @param status
     */
    public void requestUpdateStatusOrder(Order order, String status) {
        // Sends only the order id and the new status; on success responseUpdateOrderSuccess runs
        // updateStatusOrderLogic with the order the server returns, not with this local object.
        apiRequest.setUpdateOrderStatus(SharedPreferencesManager.getInstance().getToken(), OrderRequest.newBuilder().setOrder(order.getId()).setStatus(status).build());
    }

    /**
     * dispatch an order
     */
    public void requestDispatchOrder(Order order) {
        // Pairs the order id with the route id saved in SharedPreferencesManager; the outcome goes
        // to onResponseDispatchOrderSuccess or onDispatchOrderFail.
        apiRequest.setRequestDispatchOrder(SharedPreferencesManager.getInstance().getToken(), OrderRequest.newBuilder().setAssigning_route(SharedPreferencesManager.getInstance().getRouteId()).setOrder(order.getId()).build());
    }

    /**
     * update order
     *
     * @param request for server
     */
    public void requestUpdateStatusOrder(OrderRequest request) {
        // Caller-built request; it follows the same success and failure path as the two-argument
        // overload.
        apiRequest.setUpdateOrderStatus(SharedPreferencesManager.getInstance().getToken(), request);
    }

    /**
     * force complete order
     *
     * @param order
     */
    public void requestForceCompleteOrder(Order order) {
        // Carries only the order id and no status.
        apiRequest.setForceCompleteOrder(SharedPreferencesManager.getInstance().getToken(), OrderRequest.newBuilder().setOrder(order.getId()).build());
    }

    /**
     * get today orders
     *
     * @param request for server
     */
    public void requestTodayOrders(RouteRequest request) {
        // The success handler onResponseTodayOrdersSuccess only hides progress; no order list
        // passes through this class for this call.
        apiRequest.setRequestTodayOrders(SharedPreferencesManager.getInstance().getToken(), request);
    }

    /**
     * get today orders
     *
     * @param routeId route of the orders
     */
    public void requestTodayOrders(int routeId) {
        // Wraps the route id in a RouteRequest and follows the same path as the overload above.
        apiRequest.setRequestTodayOrders(SharedPreferencesManager.getInstance().getToken(), RouteRequest.newBuilder().setRoute(routeId).build());
    }

    /**
     * get unpaid orders
     */
    public void requestUnPaidOrders(int order_id) {
        // Builds the request from the order id alone; the returned list is forwarded uncached by
        // onResponseUnPaidOrdersSuccess.
        apiRequest.setRequestUnPaidOrder(SharedPreferencesManager.getInstance().getToken(), UnPaidOrderRequest.newBuilder().setOrder_id(order_id).build());
    }

    /**
     * get unpaid orders
     */

    public void requestUnPaidOrders(UnPaidOrderRequest updatedUnPaidOrderRequest){
        // Same path as the id overload, with a request the caller has already filled in.
        apiRequest.setRequestUnPaidOrder(SharedPreferencesManager.getInstance().getToken(), updatedUnPaidOrderRequest);
    }

    /**
     * method find an available orders
     */
    public void requestAvailableOrders() {
        // Sends only the token; the reply's order list goes to the listener through
        // onGetAvailableOrders.
        apiRequest.setRequestGetAvailableOrders(SharedPreferencesManager.getInstance().getToken());
    }

    /**
     * request for available order
     *
     * @param request
     */
    public void requestAvailableOrder(OrderRequest request) {
        // The single returned order goes to the listener through onAvailableOrderSuccess.
        apiRequest.setRequestAvailableOrder(SharedPreferencesManager.getInstance().getToken(), request);
    }

    /**
     * request cancel order
     */
    public void requestCancelOrder(OrderRequest request, Map<String, String> params) {
        // The extra parameter map travels with the request; onCancelOrderSuccess decides approval
        // from the status of the order in the reply.
        apiRequest.setRequestCancelOrder(SharedPreferencesManager.getInstance().getToken(), request, params);
    }

    /**
     * update order
     */
    public void updateStatusOrderLogic(Order order) {
        // The status checks below are separate ifs, not an else chain, so one order can fire
        // several callbacks; for example ASSIGNED with segments off and no_show set fires both
        // onOrderASSIGNEDAndWithOutSegments and onOrderASSIGNEDAndWithOutSegmentsAndNoSHow.
        Log.w("ISI_Order_Status_Update", order.getId() + " " + order.getStatus());
        // Posted before any status check, so subscribers get it on every successful update
        // whatever the new status.
        EventBus.getDefault().post("delete_next_point");

        if (iUpdateOrderLogic != null) {
            // The start callback comes before all status-specific ones;
            // onOrderUpdateCompleteSuccess closes the sequence after the cache write.
            iUpdateOrderLogic.onOrderUpdateCompleteSuccessStart(order);
        }
        // Default toast text; later branches may overwrite it and the last write wins.
        String info = context.getResources().getString(R.string.request_success);

        if (order.getStatus() == ISIConstants.OrderStatus.UNASSIGNED) {
            // Removed from the cache here; the setOrder near the end skips UNASSIGNED, so the
            // order is not put back.
            OrdersSingleton.getInstance().removeOrder(order);
            if (iUpdateOrderLogic != null)
                iUpdateOrderLogic.onOrderUNASSIGNED(order);
        }
        // Segment mode only, and only when no fake status is set; the same ASSIGNED order with a
        // fake status takes the branch further down instead.
        if (order.getStatus() == ISIConstants.OrderStatus.ASSIGNED && order.getFake_status() == null && SharedPreferencesManager.getInstance().getWithSegments()) {
            if (iUpdateOrderLogic != null)
                iUpdateOrderLogic.onOrderASSIGNED(order);

            EventBus.getDefault().post("update_event");
        }

        // Runs for every ASSIGNED order while segments are off, whether or not a fake status is
        // set.
        if (order.getStatus() == ISIConstants.OrderStatus.ASSIGNED && !SharedPreferencesManager.getInstance().getWithSegments()) {
            if (iUpdateOrderLogic != null)
                iUpdateOrderLogic.onOrderASSIGNEDAndWithOutSegments(order);
        }

        if (order.getStatus() == ISIConstants.OrderStatus.ASSIGNED && !SharedPreferencesManager.getInstance().getWithSegments() && order.isNo_show()) {
            if (iUpdateOrderLogic != null)
                iUpdateOrderLogic.onOrderASSIGNEDAndWithOutSegmentsAndNoSHow(order);
        }

        // An ASSIGNED order whose fake status is IN_ROUTE goes through sub-branches that mirror
        // the real IN_ROUTE branches below.
        if (order.getStatus() == ISIConstants.OrderStatus.ASSIGNED && order.getFake_status() != null) {
            if (order.getFake_status() == ISIConstants.OrderStatus.IN_ROUTE && !order.isNo_show() &&
                    !order.isCall_out()) {
                if (iUpdateOrderLogic != null)
                    iUpdateOrderLogic.onOrderFakeIN_ROUTEAndNoCallOut(order);

                EventBus.getDefault().post("update_event");
            }
            if (order.getFake_status() == ISIConstants.OrderStatus.IN_ROUTE && order.isCall_out()) {
                if (iUpdateOrderLogic != null)
                    iUpdateOrderLogic.onOrderFakeIN_ROUTEAndCallOut(order);

                // Marking the pick-up dialog as shown stops checkPickUp from posting a pick_up
                // prompt for this order later.
                order.setDialogShowPickUp(true);
                info = context.getResources().getString(R.string.call_out_request);
            }
            // Example: ASSIGNED, fake IN_ROUTE, call_out true, no_show true, keep_waiting false
            // runs both the call-out branch and this one; since this one runs last, the toast ends
            // as request_success, not the call-out text.
            if (order.getFake_status() == ISIConstants.OrderStatus.IN_ROUTE && order.isNo_show() && !order.isKeep_waiting()) {
                if (iUpdateOrderLogic != null)
                    iUpdateOrderLogic.onOrderFakeIN_ROUTEAndNoShowAndNoKeepWaiting(order);

                order.setDialogShowPickUp(true);
                info = context.getResources().getString(R.string.request_success);
            }
        }

        // Real IN_ROUTE without call-out only gets the callback; the pick-up dialog flag stays as
        // it was, so checkPickUp can still fire.
        if (order.getStatus() == ISIConstants.OrderStatus.IN_ROUTE && !order.isCall_out()) {
            if (iUpdateOrderLogic != null)
                iUpdateOrderLogic.onOrderIN_ROUTEAndNoCallOut(order);
        }
        // Call-out sets the dialog flag and switches the toast to the call-out text.
        if (order.getStatus() == ISIConstants.OrderStatus.IN_ROUTE && order.isCall_out()) {
            if (iUpdateOrderLogic != null)
                iUpdateOrderLogic.onOrderIN_ROUTEAndCallOut(order);

            order.setDialogShowPickUp(true);
            info = context.getResources().getString(R.string.call_out_request);
        }
        // Runs after the call-out branch, so with both call_out and no_show set and keep_waiting
        // off, the toast text goes back to request_success.
        if (order.getStatus() == ISIConstants.OrderStatus.IN_ROUTE && order.isNo_show() && !order.isKeep_waiting()) {
            if (iUpdateOrderLogic != null)
                iUpdateOrderLogic.onOrderIN_ROUTEAndNoShowAndNoKeepWaiting(order);

            order.setDialogShowPickUp(true);
            info = context.getResources().getString(R.string.request_success);
        }
        // For LOADED only the pick-up flag is set; drop-off flags are untouched, so checkDropOff
        // can still post the drop_off prompt.
        if (order.getStatus() == ISIConstants.OrderStatus.LOADED) {
            if (iUpdateOrderLogic != null)
                iUpdateOrderLogic.onOrderLOADED(order);

            order.setDialogShowPickUp(true);
        }
        if (order.getStatus() == ISIConstants.OrderStatus.COMPLETE) {
            if (iUpdateOrderLogic != null)
                iUpdateOrderLogic.onOrderCOMPELETE(order);
        }
        if (order.getStatus() == ISIConstants.OrderStatus.NO_SHOW) {
            if (iUpdateOrderLogic != null)
                iUpdateOrderLogic.onOrderNO_SHOW(order);
        }
        // Every status except UNASSIGNED replaces the cached copy with the server's order,
        // including the dialog flags set above.
        if (order.getStatus() != ISIConstants.OrderStatus.UNASSIGNED) {
            OrdersSingleton.getInstance().setOrder(order);
        }
        if (iUpdateOrderLogic != null)
            iUpdateOrderLogic.onOrderUpdateCompleteSuccess(order);

        // The attendant message overrides whatever text the branches above chose.
        if (order.isNeed_attendant()) {
            info = "Order #" + order.getId() + " requires attendant. Attendant needed to load client!";
        }

        // Posted after the cache write, so subscribers that read OrdersSingleton see the new
        // state; the toast follows.
        EventBus.getDefault().post("update_processes");
        ISIUtils.showToast(context, info, Toast.LENGTH_LONG);
    }

    /**
     * update order offline
     */
    public void updateStatusOrderOffline(int status, Order order) {
        // A local-only change: no request, no callbacks and no events; the edited order is written
        // to the cache.
        order.setStatus(status);
        OrdersSingleton.getInstance().setOrder(order);
    }

    /* -----------------------------------------------------------------------------------------------------------------------------*/
    /* Logic Response                                                                                                               */
    /* -----------------------------------------------------------------------------------------------------------------------------*/

    @Override
    public void onPrepareRequest() {
        // Progress shown here is hidden by the matching success or failure handler.
        if (iOrdersLogic != null)
            iOrdersLogic.onShowProgress();
    }

    /**
     * Everything that follows a status change is driven by the order the server returned.
     */
    @Override
    public void responseUpdateOrderSuccess(Order order) {
        updateStatusOrderLogic(order);
    }

    /**
     * Listener calls are skipped together when it is null.
     */
    @Override
    public void onResponseDispatchOrderSuccess(Order order) {
        if (iOrdersLogic != null) {
            iOrdersLogic.onDispatchOrderSuccess(order);
            iOrdersLogic.onHideProgress();
        }
    }

    /**
     * The single available order goes to the listener; the cache is not updated.
     */
    @Override
    public void onAvailableOrderSuccess(Order order) {
        if (iOrdersLogic != null) {
            iOrdersLogic.onAvailableOrder(order);
            iOrdersLogic.onHideProgress();
        }
    }

    /**
     * A returned status of CANCEL or NO_SHOW counts as approved; any other status is reported as
     * not approved, and the response is passed along either way.
     */
    @Override
    public void onCancelOrderSuccess(CancelOrderResponse response) {
        if (iOrdersLogic != null) {
            if (response.getOrder().getStatus() == ISIConstants.OrderStatus.CANCEL || response.getOrder().getStatus() == ISIConstants.OrderStatus.NO_SHOW) {
                iOrdersLogic.onCancelOrderApproved(response);
            } else {
                iOrdersLogic.onCancelOrderNoApproved(response);
            }
            iOrdersLogic.onHideProgress();
        }
    }

    /**
     * The error code is ignored; only the message reaches the listener.
     */
    @Override
    public void onDispatchOrderFail(int errorCode, String errorMessage) {
        if (iOrdersLogic != null) {
            iOrdersLogic.getOnRequestFail(errorMessage);
            iOrdersLogic.onHideProgress();
        }
    }

    /**
     * The cache write runs on the computation scheduler and the listener calls on the Android main
     * thread.
     */
    @Override
    public void onResponseActiveOrdersSuccess(List<Order> orderList) {
        Observable.just(orderList)
                .observeOn(Schedulers.computation())
                .map(new Function<List<Order>, List<Order>>() {
                    @Override
                    public List<Order> apply(List<Order> list) throws Exception {
                        // setOrders receives the captured orderList, the same object as list; the
                        // value passed on is getAllActiveOrders, not the raw reply.
                        OrdersSingleton.getInstance().setOrders(orderList);
                        return OrdersSingleton.getInstance().getAllActiveOrders();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Order>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<Order> t) {
                        // The implementation listener hears about every successful load, even an
                        // empty one, so navigation, chat and the training-video check start in
                        // both cases.
                        if (iOrdersImplementation != null) {
                            iOrdersImplementation.onActiveOrdersImplementation(t);
                            iOrdersImplementation.onNavigationReady();
                            iOrdersImplementation.onChatReady();
                            iOrdersImplementation.onCheckTrainingVideo();
                        }
                        if (!t.isEmpty()) {
                            if (iOrdersLogic != null) {
                                // Two views go out: the cache's getActiveOrders for the schedule
                                // and the full list t for onGetActiveOrders.
                                iOrdersLogic.getOnScheduleOrders(OrdersSingleton.getInstance().getActiveOrders());
                                iOrdersLogic.onGetActiveOrders(t);
                            }
                        } else {
                            if (iOrdersLogic != null)
                                iOrdersLogic.onNoOrders();
                        }

                        // Progress is hidden whether the list was empty or not.
                        if (iOrdersLogic != null)
                            iOrdersLogic.onHideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error is only printed; no listener is told.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * History replies go to the listener as a whole OrderResponse and are not cached.
     */
    @Override
    public void onResponseHistoryOrdersSuccess(OrderResponse orderResponse) {
        if (iOrdersLogic != null) {
            iOrdersLogic.onGetHistoryOrders(orderResponse);
            iOrdersLogic.onHideProgress();
        }
    }

    /**
     * Only the order list inside the response is forwarded.
     */
    @Override
    public void onResponseAvailableOrdersSuccess(OrderResponse orderResponse) {
        if (iOrdersLogic != null) {
            iOrdersLogic.onGetAvailableOrders(orderResponse.getOrderList());
            iOrdersLogic.onHideProgress();
        }
    }

    /**
     * The pre-assigned response is forwarded whole and not cached.
     */
    @Override
    public void onResponsePreAssignedOrdersSuccess(OrderResponse orderResponse) {
        if (iOrdersLogic != null) {
            iOrdersLogic.onGetPreAssignedOrders(orderResponse);
            iOrdersLogic.onHideProgress();
        }
    }

    /**
     * Chat readiness is signalled on every failure; only for INTERNET_ERROR does the cache call
     * loadOrders before navigation readiness and the no-internet callback, so offline startup uses
     * the locally loaded orders.
     */
    @Override
    public void responseFail(int code, String detail) {

        if (iOrdersImplementation != null) {
            iOrdersImplementation.onGetAllOrdersFail(detail);
            iOrdersImplementation.onChatReady();
            if (code == ISIConstants.ErrorCode.INTERNET_ERROR) {
                OrdersSingleton.getInstance().loadOrders();
                iOrdersImplementation.onNavigationReady();
                iOrdersImplementation.onGetAllOrdersFailNoInternet();
            }
        }
        if (iOrdersLogic != null) {
            iOrdersLogic.onHideProgress();
            iOrdersLogic.getOnRequestFail(detail);
        }
    }

    /**
     * A failed update leaves the cache and the order's dialog flags as they were.
     */
    @Override
    public void responseUpdateOrderFail(int code, String detail) {
        if (iOrdersLogic != null) {
            iOrdersLogic.onHideProgress();
            iOrdersLogic.getOnRequestFail(detail);
        }
    }

    @Override
    public void onResponseFutureOrdersSuccess(List<Order> orderList) {
        // An empty reply adds nothing and skips onFutureOrders, but progress is still hidden
        // below.
        if (!orderList.isEmpty()) {
            OrdersSingleton.getInstance().addOrders(orderList);
            if (iOrdersLogic != null)
                iOrdersLogic.onFutureOrders(orderList);
        }
        if (iOrdersLogic != null)
            iOrdersLogic.onHideProgress();
    }

    @Override
    public void onResponseFutureOrdersFail(int code, String detail) {
        if (iOrdersLogic != null) {
            iOrdersLogic.onHideProgress();
            iOrdersLogic.getOnRequestFail(detail);
        }
    }

    /**
     * No data arrives with this success, so hiding progress is all it does.
     */
    @Override
    public void onResponseTodayOrdersSuccess() {
        if (iOrdersLogic != null) {
            iOrdersLogic.onHideProgress();
        }
    }

    /**
     * The unpaid list is forwarded and not cached.
     */
    @Override
    public void onResponseUnPaidOrdersSuccess(List<Order> list) {
        if (iOrdersLogic != null){
            iOrdersLogic.onGetUnPaidOrders(list);
            iOrdersLogic.onHideProgress();
        }
    }

    /* -----------------------------------------------------------------------------------------------------------------------------*/
    /* Setters for listeners                                                                                                        */
    /* -----------------------------------------------------------------------------------------------------------------------------*/

    public void setOnOrderLogicListener(IOrdersLogic iOrdersLogic) {
        // Replaces any earlier listener; passing null silences the callbacks that check for it.
        this.iOrdersLogic = iOrdersLogic;
    }

    /**
     * Only one update listener is held at a time; a new one replaces the old.
     */
    public void setOnUpdateOrderLogicListener(IUpdateOrderLogic iUpdateOrderLogic) {
        this.iUpdateOrderLogic = iUpdateOrderLogic;
    }

    /**
     * Replacing this listener changes who is told when active-order loads finish or fail.
     */
    public void setOnOrdersImplementationListener(IOrdersImplementation iOrdersImplementation) {
        this.iOrdersImplementation = iOrdersImplementation;
    }

    /**
     * Offline data callbacks are accepted and ignored.
     */
    @Override
    public void onAddOfflineData(String offline, String data) {
    }

    /**
     * find active orders with status 1 or 2
     * that have no multiload and no run leg
     */
    public void searchNewOrder() {
        // Scans the list getAllActiveOrders returns when this runs; matches are filtered on the
        // computation scheduler and each one is delivered on its own to onSearchNewOrder on the
        // main thread, so no match means no call.
        Observable.fromIterable(OrdersSingleton.getInstance().getAllActiveOrders())
                .observeOn(Schedulers.computation())
                .filter(new Predicate<Order>() {
                    @Override
                    public boolean test(Order order) throws Exception {
                        // Example: ASSIGNING with multiload and run_leg both null passes; OFFERED
                        // with a run leg set is dropped; ASSIGNED never passes.
                        return (order.getStatus() == ISIConstants.OrderStatus.ASSIGNING || order.getStatus() == ISIConstants.OrderStatus.OFFERED) && order.getMultiload() == null && order.getRun_leg() == null;
                    }
                })

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Order>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Order order) {
                        iOrdersLogic.onSearchNewOrder(order);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // Logged once after every match has been delivered.
                        Log.w(TAG, "onComplete");
                    }
                });
    }


    /**
     * method for without segments
     * check if the pick up / drop off message needs to be shown
     *
     * @param location
     * @param order
     */
    public static void orderLogicForIndependent(Location location, Order order) {
        // A null order is ignored; ASSIGNED or IN_ROUTE orders not marked no-show are tested
        // against the pick-up point, LOADED orders against the drop-off point, and other statuses
        // do nothing.
        if (order != null) {
            if ((order.getStatus() == ISIConstants.OrderStatus.ASSIGNED || order.getStatus() == ISIConstants.OrderStatus.IN_ROUTE) && !order.isNo_show()) {
                Log.w("ISI_Status_Order", "IN ROUTE");
                // The second circle is checked first and gets the current pick-up dialog flag, so
                // it posts only while that dialog has not been shown.
                checkSecondCircle(order.getPick_up_point(), location, order, order.isDialogShowPickUp());
                checkPickUp(order.getPick_up_point(), location, order);
            }
            if (order.getStatus() == ISIConstants.OrderStatus.LOADED) {
                Log.w("ISI_Status_Order", "LOADED");
                checkSecondCircle(order.getDrop_off_point(), location, order, order.isDialogShowDropOff());
                checkDropOff(order.getDrop_off_point(), location, order);
            }
        }
    }


    public static void checkPickUp(Point point, Location location, Order order) {
        try {
            // Uses the PU_DIAMETER setting; any exception, such as a null point or location, is
            // caught and printed so it does not reach the caller.
            boolean isInLocation = ISIHelper.isInLocation(point.getLat(), point.getLng(), location.getLatitude(), location.getLongitude(), ISISettings.getInstance().getPU_DIAMETER());
            if (isInLocation) {
                // The flag is set before posting, so later fixes inside the circle do not post
                // again; keep-waiting orders get no prompt.
                if (!order.isDialogShowPickUp() && !order.isKeep_waiting()) {
                    // Subscribers read this message to tell a pick-up prompt from a drop-off
                    // prompt on the same posted Order.
                    order.setWebSocketMessage("pick_up");
                    order.setDialogShowPickUp(true);
                    Log.w("ISI_SERVICE", "PICK UP");
                    EventBus.getDefault().post(order);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void checkDropOff(Point point, Location location, Order order) {
        try {
            // Uses the DO_DIAMETER setting, with the same catch-and-print handling as checkPickUp.
            boolean isInLocation = ISIHelper.isInLocation(point.getLat(), point.getLng(), location.getLatitude(), location.getLongitude(), ISISettings.getInstance().getDO_DIAMETER());
            if (isInLocation) {
                // Unlike pick-up there is no keep-waiting condition; only the drop-off dialog flag
                // stops a repeat.
                if (!order.isDialogShowDropOff()) {
                    order.setWebSocketMessage("drop_off");
                    order.setDialogShowDropOff(true);
                    Log.w("ISI_SERVICE", "DROP OFF");
                    EventBus.getDefault().post(order);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void checkSecondCircle(Point point, Location location, Order order, boolean isShowDialog) {
        // IN_ROUTE takes SECOND_PU_DIAMETER and LOADED takes SECOND_DO_DIAMETER; for ASSIGNED,
        // which orderLogicForIndependent also sends here, the value stays 0.
        double circle = 0;
        try {
            if (order.getStatus() == ISIConstants.OrderStatus.IN_ROUTE) {
                circle = ISISettings.getInstance().getSECOND_PU_DIAMETER();
            }
            if (order.getStatus() == ISIConstants.OrderStatus.LOADED) {
                circle = ISISettings.getInstance().getSECOND_DO_DIAMETER();
            }
            boolean isInLocation = ISIHelper.isInLocation(point.getLat(), point.getLng(), location.getLatitude(), location.getLongitude(), circle);
            if (isInLocation) {
                if (!isShowDialog) {
                    // Posts only the order id; no flag is set here, so it posts again on every
                    // check while inside the circle and the dialog flag stays false.
                    EventBus.getDefault().post(order.getId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * find active orders with Keep Waiting from local storage
     */
    public void searchOrdersIfKeepWaiting() {
        // Three separate tests run per order; keep_waiting_left of 0 still counts. An order
        // matching two tests, such as ASSIGNED with segments off and fake IN_ROUTE with
        // keep-waiting on, is reported once per matching test.
        for (int i = 0; i < OrdersSingleton.getInstance().getAllActiveOrders().size(); i++) {
            // Segment mode: real IN_ROUTE orders with keep-waiting on.
            if (OrdersSingleton.getInstance().getAllActiveOrders().get(i).getStatus() == ISIConstants.OrderStatus.IN_ROUTE && SharedPreferencesManager.getInstance().getWithSegments() && OrdersSingleton.getInstance().getAllActiveOrders().get(i).isKeep_waiting() && OrdersSingleton.getInstance().getAllActiveOrders().get(i).getKeep_waiting_left() >= 0) {
                if (iOrdersLogic != null)
                    iOrdersLogic.onKeepWaitingOrder(OrdersSingleton.getInstance().getAllActiveOrders().get(i));
            }
            // Without segments: real ASSIGNED orders with keep-waiting on.
            if (OrdersSingleton.getInstance().getAllActiveOrders().get(i).getStatus() == ISIConstants.OrderStatus.ASSIGNED && !SharedPreferencesManager.getInstance().getWithSegments() && OrdersSingleton.getInstance().getAllActiveOrders().get(i).isKeep_waiting() && OrdersSingleton.getInstance().getAllActiveOrders().get(i).getKeep_waiting_left() >= 0) {
                if (iOrdersLogic != null)
                    iOrdersLogic.onKeepWaitingOrder(OrdersSingleton.getInstance().getAllActiveOrders().get(i));
            }
            // Fake IN_ROUTE orders with keep-waiting on, in either mode.
            if (OrdersSingleton.getInstance().getAllActiveOrders().get(i).getFake_status() != null && OrdersSingleton.getInstance().getAllActiveOrders().get(i).getFake_status() == ISIConstants.OrderStatus.IN_ROUTE && OrdersSingleton.getInstance().getAllActiveOrders().get(i).isKeep_waiting() && OrdersSingleton.getInstance().getAllActiveOrders().get(i).getKeep_waiting_left() >= 0) {
                if (iOrdersLogic != null)
                    iOrdersLogic.onKeepWaitingOrder(OrdersSingleton.getInstance().getAllActiveOrders().get(i));
            }
        }
    }

    /**
     * find loaded orders for payment
     */
    public void searchNotPaidOrders() {
        // Each LOADED order in the cache is reported by its own findOrderForPayment call; other
        // statuses are skipped.
        for (int i = 0; i < OrdersSingleton.getInstance().getAllActiveOrders().size(); i++) {
            if (OrdersSingleton.getInstance().getAllActiveOrders().get(i).getStatus() == ISIConstants.OrderStatus.LOADED) {
                if (iOrdersLogic != null)
                    iOrdersLogic.findOrderForPayment(OrdersSingleton.getInstance().getAllActiveOrders().get(i));
            }
        }
    }

    /**
     * check this number any orders are available
     * by status and addresses
     *
     * @param order who clicked is 6/5
     * @return orders available by address
     */
    public static List<Order> getOrdersOneAddress(Order order) {
        // Any status other than IN_ROUTE or LOADED returns an empty list; the passed order is
        // itself included when it sits in the cache and passes the same tests.
        List<Order> availableOrders = new ArrayList<>();
        for (int i = 0; i < OrdersSingleton.getInstance().getAllActiveOrders().size(); i++) {

            // Addresses are compared with equals, so they match only when identical.
            if (order.getStatus() == ISIConstants.OrderStatus.IN_ROUTE && OrdersSingleton.getInstance().getAllActiveOrders().get(i).getPick_up_address().equals(order.getPick_up_address())) {
                // This test and the one below exclude each other, since one needs no fake status
                // and the other needs one, so no order is added twice. Example: clicked order
                // IN_ROUTE at address A; X IN_ROUTE with no fake status at A is added, Y ASSIGNED
                // with fake IN_ROUTE at A is added, Z IN_ROUTE at address B is skipped.
                if (OrdersSingleton.getInstance().getAllActiveOrders().get(i).getStatus() == ISIConstants.OrderStatus.IN_ROUTE && OrdersSingleton.getInstance().getAllActiveOrders().get(i).getFake_status() == null) {
                    availableOrders.add(OrdersSingleton.getInstance().getAllActiveOrders().get(i));
                }
                if (OrdersSingleton.getInstance().getAllActiveOrders().get(i).getFake_status() != null && OrdersSingleton.getInstance().getAllActiveOrders().get(i).getFake_status() == ISIConstants.OrderStatus.IN_ROUTE) {
                    availableOrders.add(OrdersSingleton.getInstance().getAllActiveOrders().get(i));
                }
            }
            // Same rule for LOADED orders, matched on drop-off address and real or fake LOADED
            // status.
            if (order.getStatus() == ISIConstants.OrderStatus.LOADED && OrdersSingleton.getInstance().getAllActiveOrders().get(i).getDrop_off_address().equals(order.getDrop_off_address())) {
                if (OrdersSingleton.getInstance().getAllActiveOrders().get(i).getStatus() == ISIConstants.OrderStatus.LOADED && OrdersSingleton.getInstance().getAllActiveOrders().get(i).getFake_status() == null) {
                    availableOrders.add(OrdersSingleton.getInstance().getAllActiveOrders().get(i));
                }
                if (OrdersSingleton.getInstance().getAllActiveOrders().get(i).getFake_status() != null && OrdersSingleton.getInstance().getAllActiveOrders().get(i).getFake_status() == ISIConstants.OrderStatus.LOADED) {
                    availableOrders.add(OrdersSingleton.getInstance().getAllActiveOrders().get(i));
                }
            }
        }
        return availableOrders;
    }
}
