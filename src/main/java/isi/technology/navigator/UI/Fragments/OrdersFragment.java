/*
 * Shows the driver's scheduled orders in a swipe-to-refresh RecyclerView and turns taps on each
 * order row into status changes, cancellations and navigation requests. Loading is driven by
 * OrdersLogic: onResume, swipe refresh and certain EventBus strings call into it, and it answers
 * through the IOrdersLogic callbacks implemented here. Those callbacks end in setOrdersData, which
 * sorts the orders and hands them to ScheduleOrdersAdapter. In-route, loaded, no-show and complete
 * taps go to the host Activity through IOrdersFragment, a decline goes straight to ApiRequest, and
 * cancellation runs through OrdersLogic and the two cancel callbacks. OrdersSingleton holds the
 * shared order state that several handlers read, change in offline mode and redisplay.
 */
package isi.technology.navigator.UI.Fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import isi.technology.navigator.API.ApiRequest;
import isi.technology.navigator.API.Interface.IOrderUpdateStatus;
import isi.technology.navigator.Adapter.Interface.IOrderAction;
import isi.technology.navigator.Adapter.Interface.IOrdersAdapter;
import isi.technology.navigator.Adapter.ScheduleOrdersAdapter;
import isi.technology.navigator.DataLogic.Interface.IOrdersLogic;
import isi.technology.navigator.DataLogic.OrdersLogic;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.ISIHelper;
import isi.technology.navigator.ISISettings;
import isi.technology.navigator.Model.Order.CancelOrderResponse;
import isi.technology.navigator.Model.Order.CancelReasonRequest;
import isi.technology.navigator.Model.Order.FutureOrderRequest;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Order.OrderRequest;
import isi.technology.navigator.Model.Order.OrderResponse;
import isi.technology.navigator.Model.Order.Reason;
import isi.technology.navigator.OfflineMode.OfflineModeLogic;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.LocationSingleton;
import isi.technology.navigator.Singleton.OrdersSingleton;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.UI.Dialogs.ConfirmDialog;
import isi.technology.navigator.UI.Dialogs.InfoDialog;
import isi.technology.navigator.UI.Dialogs.Interface.IConfirmDialog;
import isi.technology.navigator.UI.Dialogs.Interface.IReasonDialog;
import isi.technology.navigator.UI.Dialogs.ReasonDialog;
import isi.technology.navigator.Utils.ISIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrdersFragment extends BaseFragment implements IOrdersLogic {
    /**
     * Log tag used by every lifecycle and EventBus log line in this fragment.
     */
    private final String TAG_ORDER_FRAGMENT = "ISI_ORDER_FRAGMENT";
    private RecyclerView recycler_orders;
    /**
     * Host Activity callback, set in onAttach only when the Activity implements IOrdersFragment;
     * it stays null otherwise, so every use below is null-checked and becomes a no-op.
     */
    private IOrdersFragment iOrdersFragment;
    private ProgressBar pg_bar;
    private ScheduleOrdersAdapter scheduleOrdersAdapter;
    private LinearLayoutManager linearLayoutManager;
    private SwipeRefreshLayout swipe_container;
    /**
     * Created at the end of onViewCreated, so onResume and all adapter and EventBus handlers rely
     * on onViewCreated having run first; the lifecycle order onViewCreated before onResume
     * guarantees this.
     */
    private OrdersLogic ordersLogic;
    /**
     * Used here only for the decline request and to report order-status updates through the
     * IOrderUpdateStatus listener registered in onViewCreated.
     */
    private ApiRequest apiRequest;
    /**
     * One dialog instance shared by both cancel paths; each cancel tap replaces its content and
     * listener before showing it, so the last tapped order is the one that gets cancelled.
     */
    private ConfirmDialog confirmDialog;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the list from OrdersSingleton's active orders rather than from the adapter's
        // current contents, so the view is repopulated after a configuration change without a new
        // request.
        setOrdersData(OrdersSingleton.getInstance().getActiveOrders());
    }

    /**
     * Contract the host Activity must implement; the fragment hands all navigation and most status
     * transitions to it instead of sending them itself.
     */
    public interface IOrdersFragment {
        void onClickOrderPayment(Order order);

        void onNavigateToOrder(int action, Order order);

        void onNavigateToGoogleOrder(Order order);

        /**
         * Receives a ready-built OrderRequest whose status string is "in_route", "start",
         * "no_show" or "finish", depending on which row action fired.
         */
        void onUpdateStatusOrderFromOrdersFragment(Order order, OrderRequest orderRequest);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_orders, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.w(TAG_ORDER_FRAGMENT, "onViewCreated");
        // Views must be bound before the adapter and swipe listener below are attached to them.
        setUIContent(view);
        // EventBus throws if the same subscriber is registered twice, so registration is guarded;
        // it is undone in onDestroyView, which keeps the pair balanced when the view is recreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        confirmDialog = new ConfirmDialog(getActivity());
        apiRequest = new ApiRequest(getActivity());
        apiRequest.setOnUpdateOrderStatusListener(new IOrderUpdateStatus() {
            @Override
            public void onPrepareRequest() {
                pg_bar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDispatchOrderFail(int code, String message) {

            }

            @Override
            public void responseUpdateOrderSuccess(Order order) {
                // Stores the updated order in the shared singleton, then posts "resume", which
                // comes back into onEvent and makes OrdersLogic reload the list.
                OrdersSingleton.getInstance().setOrder(order);
                EventBus.getDefault().post("resume");
                scheduleOrdersAdapter.notifyDataSetChanged();
                pg_bar.setVisibility(View.GONE);
                ISIUtils.showToast(getActivity(), "Request Success!", Toast.LENGTH_LONG);
            }

            @Override
            public void responseUpdateOrderFail(int code, String message) {
                pg_bar.setVisibility(View.GONE);
                ISIUtils.showToast(getActivity(), message, Toast.LENGTH_LONG);
            }

            @Override
            public void onAvailableOrderSuccess(Order order) {

            }

            @Override
            public void onCancelOrderSuccess(CancelOrderResponse cancelOrderResponse) {

            }

            @Override
            public void onResponseDispatchOrderSuccess(Order order) {

            }
        });
        // Starts with an empty list; rows are filled later by setOrdersData through AddAllData.
        scheduleOrdersAdapter = new ScheduleOrdersAdapter(getActivity(), R.layout.order_item, new ArrayList<>());
        scheduleOrdersAdapter.setOnScheduleOrdersListener(new IOrdersAdapter() {
            @Override
            public void onOrderPayment(Order order) {
                if (iOrdersFragment != null) {
                    iOrdersFragment.onClickOrderPayment(order);
                }
            }

            @Override
            public void onSelectOrder(Order order, LinearLayout item_layout) {
                // The tapped order travels to the detail fragment as a Parcelable under the
                // "ORDER_ITEM" key.
                Bundle arguments = new Bundle();
                arguments.putParcelable("ORDER_ITEM", order);
                openOrderDetailFragment(arguments, R.id.fragment_content);
            }
        });
        scheduleOrdersAdapter.setOnScheduleOrders(new IOrderAction() {
            @Override
            public void onAccept(Order order) {

            }

            @Override
            public void onDecline(Order order) {
                // A decline is sent as a "view" status with accept set to false; the result
                // arrives through the ApiRequest listener, not through the host Activity.
                apiRequest.setDeclinePreAssignedOrder(SharedPreferencesManager.getInstance().getToken(), OrderRequest.newBuilder()
                        .setOrder(order.getId())
                        .setStatus("view")
                        .setAccept(false)
                        .build());
            }

            @Override
            public void onInRoute(Order order) {
                // Gate applied when the profile's isSingle_load_only flag is set: while
                // OrdersSingleton reports any active order, starting another route only shows the
                // covid19 InfoDialog and sends nothing.
                if (SharedPreferencesManager.getInstance().getUserProfile() != null &&
                        SharedPreferencesManager.getInstance().getUserProfile().getProfile().isSingle_load_only() &&
                        OrdersSingleton.getInstance().hasActiveOrder()) {
                    new InfoDialog(getContext(), getString(R.string.covid19)).show();
                } else {
                    // In offline mode the singleton copy is marked IN_ROUTE and the list redrawn
                    // at once; the request is still passed to the host Activity afterwards either
                    // way.
                    if (OfflineModeLogic.getInstance().isOfflineMode()) {
                        if (OrdersSingleton.getInstance().findOrder(order) != null) {
                            OrdersSingleton.getInstance().findOrder(order).setStatus(ISIConstants.OrderStatus.IN_ROUTE);
                            scheduleOrdersAdapter.notifyDataSetChanged();
                        }
                    }
                    if (iOrdersFragment != null) {
                        iOrdersFragment.onUpdateStatusOrderFromOrdersFragment(order, OrderRequest.newBuilder()
                                .setOrder(order.getId())
                                .setStatus("in_route")
                                .build());
                    }
                }
            }

            @Override
            public void onCallOut(Order order) {

            }

            @Override
            public void onLoaded(Order order) {
                // Loaded is accepted only when the last known position lies within
                // SECOND_PU_DIAMETER of the pickup point; otherwise only the no_a_radius toast is
                // shown.
                if (ISIHelper.isInLocation(order.getPick_up_point().getLat(),
                        order.getPick_up_point().getLng(), LocationSingleton.getInstance().getLastCoordinates().latitude,
                        LocationSingleton.getInstance().getLastCoordinates().longitude, ISISettings.getInstance().getSECOND_PU_DIAMETER())) {
                    // Unlike onInRoute, this gate lets the action through when the active order is
                    // this same order already in route, so a single-load driver can still mark
                    // their current order loaded.
                    if (SharedPreferencesManager.getInstance().getUserProfile() != null &&
                            SharedPreferencesManager.getInstance().getUserProfile().getProfile().isSingle_load_only() &&
                            OrdersSingleton.getInstance().hasActiveOrder() &&
                            !OrdersSingleton.getInstance().isOrderInRoute(order)) {
                        new InfoDialog(getContext(), getString(R.string.covid19)).show();
                    } else {
                        if (OfflineModeLogic.getInstance().isOfflineMode()) {
                            if (OrdersSingleton.getInstance().findOrder(order) != null) {
                                OrdersSingleton.getInstance().findOrder(order).setStatus(ISIConstants.OrderStatus.LOADED);
                                scheduleOrdersAdapter.notifyDataSetChanged();
                            }
                        }
                        if (iOrdersFragment != null) {
                            // A loaded tap is sent to the server with the status string "start".
                            iOrdersFragment.onUpdateStatusOrderFromOrdersFragment(order, OrderRequest.newBuilder()
                                    .setOrder(order.getId())
                                    .setStatus("start")
                                    .build());
                        }
                    }
                } else {
                    ISIUtils.showToast(getContext(), getString(R.string.no_a_radius), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onNoShow(Order order) {
                // No-show uses the same pickup-radius check and single-load gate as onLoaded, but
                // has no offline-mode local status change.
                if (ISIHelper.isInLocation(order.getPick_up_point().getLat(),
                        order.getPick_up_point().getLng(), LocationSingleton.getInstance().getLastCoordinates().latitude,
                        LocationSingleton.getInstance().getLastCoordinates().longitude, ISISettings.getInstance().getSECOND_PU_DIAMETER())) {
                    if (SharedPreferencesManager.getInstance().getUserProfile() != null &&
                            SharedPreferencesManager.getInstance().getUserProfile().getProfile().isSingle_load_only() &&
                            OrdersSingleton.getInstance().hasActiveOrder() &&
                            !OrdersSingleton.getInstance().isOrderInRoute(order)) {
                        new InfoDialog(getContext(), getString(R.string.covid19)).show();
                    } else {
                        if (iOrdersFragment != null) {
                            iOrdersFragment.onUpdateStatusOrderFromOrdersFragment(order, OrderRequest.newBuilder()
                                    .setOrder(order.getId())
                                    .setStatus("no_show")
                                    .build());
                        }
                    }
                } else {
                    ISIUtils.showToast(getContext(), getString(R.string.no_a_radius), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onComplete(Order order) {
                // Completion is checked against the drop-off point with SECOND_DO_DIAMETER, not
                // the pickup radius, and has no single-load gate.
                if (ISIHelper.isInLocation(order.getDrop_off_point().getLat(),
                        order.getDrop_off_point().getLng(), LocationSingleton.getInstance().getLastCoordinates().latitude,
                        LocationSingleton.getInstance().getLastCoordinates().longitude, ISISettings.getInstance().getSECOND_DO_DIAMETER())) {

                    if (OfflineModeLogic.getInstance().isOfflineMode()) {
                        if (OrdersSingleton.getInstance().findOrder(order) != null) {
                            OrdersSingleton.getInstance().findOrder(order).setStatus(ISIConstants.OrderStatus.COMPLETE);
                            // In offline mode the order is marked COMPLETE locally and the active
                            // orders are reloaded through OrdersLogic instead of just redrawing
                            // the adapter.
                            ordersLogic.getActiveOrders();
                        }
                    }

                    if (iOrdersFragment != null) {
                        iOrdersFragment.onUpdateStatusOrderFromOrdersFragment(order, OrderRequest.newBuilder()
                                .setOrder(order.getId())
                                .setStatus("finish")
                                .build());
                    }
                } else {
                    ISIUtils.showToast(getContext(), getString(R.string.no_a_radius), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onGoNowYes(Order order) {

            }

            @Override
            public void onGoNowNo(Order order) {

            }

            @Override
            public void onCancel(Order order) {
                // The pickup-radius check for cancelling applies only when driver settings exist
                // and both isDriver_cancel_order_anytime and isDriver_cancel_order_at_pu are true;
                // in every other case the confirm dialog opens directly.
                if (SharedPreferencesManager.getInstance().getUserProfile().getProfile().getDriver_settings() != null &&
                        SharedPreferencesManager.getInstance().getUserProfile().getProfile().getDriver_settings().isDriver_cancel_order_anytime() &&
                        SharedPreferencesManager.getInstance().getUserProfile().getProfile().getDriver_settings().isDriver_cancel_order_at_pu()) {
                    if (ISIHelper.isInLocation(order.getPick_up_point().getLat(),
                            order.getPick_up_point().getLng(), LocationSingleton.getInstance().getLastCoordinates().latitude,
                            LocationSingleton.getInstance().getLastCoordinates().longitude, ISISettings.getInstance().getSECOND_PU_DIAMETER())) {
                        confirmDialog.setTitleValue(null);
                        confirmDialog.setContentValue(getResources().getString(R.string.confirm_text) + " " + order.getClient_detail().getFirstName() + " " + order.getClient_detail().getLastName());
                        confirmDialog.setOnConfirmDialogListener(new IConfirmDialog() {
                            @Override
                            public void onAgree() {
                                // First cancel attempt sends an empty parameter map; the outcome
                                // comes back through onCancelOrderNoApproved or
                                // onCancelOrderApproved.
                                ordersLogic.requestCancelOrder(OrderRequest.newBuilder()
                                        .setOrder(order.getId())
                                        .build(), new HashMap<>());
                            }

                            @Override
                            public void onNotAgree() {

                            }
                        });

                        // Showing a dialog on a detached fragment or a finishing Activity would
                        // fail, so the dialog is shown only while both are still live.
                        if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                            confirmDialog.show();
                        }
                    } else {
                        ISIUtils.showToast(getContext(), getString(R.string.no_a_radius), Toast.LENGTH_SHORT);
                    }
                } else {
                    confirmDialog.setTitleValue(null);
                    confirmDialog.setContentValue(getResources().getString(R.string.confirm_text) + " " + order.getClient_detail().getFirstName() + " " + order.getClient_detail().getLastName());
                    confirmDialog.setOnConfirmDialogListener(new IConfirmDialog() {
                        @Override
                        public void onAgree() {
                            ordersLogic.requestCancelOrder(OrderRequest.newBuilder()
                                    .setOrder(order.getId())
                                    .build(), new HashMap<>());
                        }

                        @Override
                        public void onNotAgree() {

                        }
                    });

                    if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                        confirmDialog.show();
                    }
                }
            }

            @Override
            public void onNavigateTo(Order order) {
                if (iOrdersFragment != null) {
                    // Orders already in route or loaded open navigation without the single-load
                    // gate; any other status must pass it first. Action 0 is the only action value
                    // this fragment sends.
                    if (order.getStatus() == ISIConstants.OrderStatus.IN_ROUTE || order.getStatus() == ISIConstants.OrderStatus.LOADED) {
                        iOrdersFragment.onNavigateToOrder(0, order);
                    } else {
                        if (SharedPreferencesManager.getInstance().getUserProfile() != null &&
                                SharedPreferencesManager.getInstance().getUserProfile().getProfile().isSingle_load_only() &&
                                OrdersSingleton.getInstance().hasActiveOrder()) {
                            new InfoDialog(getContext(), getString(R.string.covid19)).show();
                        } else {
                            iOrdersFragment.onNavigateToOrder(0, order);
                        }
                    }
                }
            }

            @Override
            public void onNavigateToGoogle(Order order) {
                if (iOrdersFragment != null) {
                    // Same gate as onNavigateTo, but the host opens the order through
                    // onNavigateToGoogleOrder instead.
                    if (order.getStatus() == ISIConstants.OrderStatus.IN_ROUTE || order.getStatus() == ISIConstants.OrderStatus.LOADED) {
                        iOrdersFragment.onNavigateToGoogleOrder(order);
                    } else {
                        if (SharedPreferencesManager.getInstance().getUserProfile() != null &&
                                SharedPreferencesManager.getInstance().getUserProfile().getProfile().isSingle_load_only() &&
                                OrdersSingleton.getInstance().hasActiveOrder()) {
                            new InfoDialog(getContext(), getString(R.string.covid19)).show();
                        } else {
                            iOrdersFragment.onNavigateToGoogleOrder(order);
                        }
                    }
                }
            }

            @Override
            public void onView(Order order) {

            }

            @Override
            public void onGoNow(Order order) {

            }

            @Override
            public void onDispatch(Order order) {

            }
        });

        // The adapter must be attached before data arrives, because setOrdersData fills it
        // asynchronously.
        recycler_orders.setAdapter(scheduleOrdersAdapter);
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh asks OrdersLogic to reload and posts "refresh_orders_status" for other
                // subscribers; onEvent here has no case for that string. The spinner is stopped
                // later in onHideProgress or getOnRequestFail.
                ordersLogic.onRefresh(SharedPreferencesManager.getInstance().getToken());
                EventBus.getDefault().post("refresh_orders_status");
            }
        });
        ordersLogic = new OrdersLogic(getActivity());
        // This fragment is the IOrdersLogic listener, so every OrdersLogic result comes back
        // through the callback methods below.
        ordersLogic.setOnOrderLogicListener(this);
    }

    /**
     * With the default EventBus thread mode this runs on whichever thread posted the string, so
     * the Observable below hops to the main thread before touching OrdersLogic and the views.
     */
    @Subscribe
    public void onEvent(final String action) {
        Log.w(TAG_ORDER_FRAGMENT, "EventBus "+action);
        Observable.just(action)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        // Each of the four known strings makes OrdersLogic start a full reload
                        // with the stored token; any other string, such as "update_event", falls
                        // through the switch and does nothing.
                        switch (s) {
                            case "new_order":
                                Log.w(TAG_ORDER_FRAGMENT, action);
                                ordersLogic.startLogic(SharedPreferencesManager.getInstance().getToken());
                                break;
                            case "multiload":
                                Log.w(TAG_ORDER_FRAGMENT, action);
                                ordersLogic.startLogic(SharedPreferencesManager.getInstance().getToken());
                                break;
                            case "update_processes":
                                Log.w(TAG_ORDER_FRAGMENT, action);
                                ordersLogic.startLogic(SharedPreferencesManager.getInstance().getToken());
                                break;
                            case "resume":
                                Log.w(TAG_ORDER_FRAGMENT, action);
                                ordersLogic.startLogic(SharedPreferencesManager.getInstance().getToken());
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onResume() {
        Log.w(TAG_ORDER_FRAGMENT, "onResume");
        // Reloads orders on every return to the foreground, before the super call.
        ordersLogic.startLogic(SharedPreferencesManager.getInstance().getToken());
        super.onResume();
    }

    @Override
    public void onStart() {
        Log.w(TAG_ORDER_FRAGMENT, "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.w(TAG_ORDER_FRAGMENT, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.w(TAG_ORDER_FRAGMENT, "onDestroyView");
        // Unregisters when the view goes away, matching the registration in onViewCreated, so no
        // event reaches this fragment while it has no views.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.w(TAG_ORDER_FRAGMENT, "onDetach");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement IOrdersFragment the ClassCastException is only
            // printed and the field stays null.
            iOrdersFragment = (IOrdersFragment) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOrdersData(List<Order> orders) {
        // Sorting runs on the computation scheduler and the result is delivered back on the main
        // thread, where the adapter is updated. Collections.sort reorders the very list passed in,
        // so the caller's list object is reordered too.
        Observable.just(orders)
                .observeOn(Schedulers.computation())
                .map(new Function<List<Order>, List<Order>>() {
                    @Override
                    public List<Order> apply(List<Order> orders) throws Exception {
                        Collections.sort(orders, new Comparator<Order>() {
                            @Override
                            public int compare(Order o1, Order o2) {
                                // Orders are first ordered by ascending perfect pickup time; if
                                // this comparison throws, the error goes to onError, which only
                                // prints it and leaves the adapter unchanged.
                                return o1.getPerfect_pu_time().compareTo(o2.getPerfect_pu_time());
                            }
                        });

                        List<Order> orders_temp = new ArrayList<>();
                        // Each IN_ROUTE order is inserted at index 0, which puts them ahead of all
                        // others but in reverse time order. Example: sorted A 8:00 in route, B
                        // 9:00, C 10:00 in route gives [A], then [A, B], then [C, A, B].
                        for (int i = 0; i < orders.size(); i++) {
                            if (orders.get(i).getStatus() == ISIConstants.OrderStatus.IN_ROUTE) {
                                orders_temp.add(0, orders.get(i));
                            } else {
                                orders_temp.add(orders.get(i));
                            }
                        }
                        return orders_temp;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Order>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<Order> orders) {
                        // AddAllData receives the freshly built list, so the displayed order is
                        // exactly the sorted and regrouped one.
                        scheduleOrdersAdapter.AddAllData(orders);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void setUIContent(View view) {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recycler_orders = view.findViewById(R.id.recycler_orders);
        // The RecyclerView's own size does not depend on its contents, which lets it skip relayout
        // when items change.
        recycler_orders.setHasFixedSize(true);
        recycler_orders.setLayoutManager(linearLayoutManager);

        pg_bar = view.findViewById(R.id.pg_bar);
        swipe_container = view.findViewById(R.id.swipe_container);
        swipe_container.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    public void onGetActiveOrders(List<Order> orders) {
        // After active orders arrive, future (non will-call) orders are requested and a new-order
        // search is started; the list itself is filled later in onFutureOrders.
        ordersLogic.requestFutureOrders(SharedPreferencesManager.getInstance().getToken(), FutureOrderRequest.newBuilder()
                .setIs_will_call(false)
                .build());
        ordersLogic.searchNewOrder();
    }

    @Override
    public void onGetAvailableOrders(List<Order> orders) {

    }

    @Override
    public void getOnScheduleOrders(List<Order> orders) {
        // Hides the progress bar right after starting the asynchronous sort, so it may disappear
        // before the rows are shown.
        setOrdersData(orders);
        pg_bar.setVisibility(View.GONE);
    }

    @Override
    public void getOnRequestFail(String error) {
        // The Snackbar needs a view to attach to, so the error is shown only while one exists; the
        // refresh spinner and progress bar are stopped in either case.
        if (getView() != null) {
            Snackbar.make(getView(), error, Snackbar.LENGTH_SHORT).show();
        }
        swipe_container.setRefreshing(false);
        pg_bar.setVisibility(View.GONE);
    }

    @Override
    public void onGetHistoryOrders(OrderResponse response) {

    }

    @Override
    public void onGetPreAssignedOrders(OrderResponse response) {

    }

    @Override
    public void onGetUnPaidOrders(List<Order> orders) {
    }

    @Override
    public void findOrderForPayment(Order order) {

    }

    @Override
    public void onNoOrders() {
        // With no active orders the list is emptied but future orders are still requested, so
        // onFutureOrders can refill it.
        scheduleOrdersAdapter.clear();
        ordersLogic.requestFutureOrders(SharedPreferencesManager.getInstance().getToken(), FutureOrderRequest.newBuilder()
                .setIs_will_call(false)
                .build());
        pg_bar.setVisibility(View.GONE);
    }

    @Override
    public void onShowProgress() {
        // Clears the rows while loading so stale orders are not shown next to the progress bar.
        scheduleOrdersAdapter.clear();
        pg_bar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideProgress() {
        pg_bar.setVisibility(View.GONE);
        swipe_container.setRefreshing(false);
    }

    @Override
    public void onMoreOrdersScreen() {

    }

    @Override
    public void onAvailableOrder(Order order) {

    }

    @Override
    public void onDispatchOrderSuccess(Order order) {

    }

    @Override
    public void onKeepWaitingOrder(Order order) {

    }

    @Override
    public void onSearchNewOrder(Order order) {
        // The order is tagged "new_order" and posted as an Order event; onEvent here only takes
        // String events, so other subscribers handle it.
        order.setWebSocketMessage("new_order");
        EventBus.getDefault().post(order);
    }

    @Override
    public void onFutureOrders(List<Order> futureOrders) {
        // Displays OrdersSingleton's active orders, not the futureOrders list passed in.
        setOrdersData(OrdersSingleton.getInstance().getActiveOrders());
    }

    @Override
    public void onCancelOrderNoApproved(CancelOrderResponse cancelOrderResponse) {
        // The retry after an unapproved cancel carries cancel_approved=yes, which sets it apart
        // from the first attempt with an empty map.
        Map<String, String> param = new HashMap<>();
        param.put("cancel_approved", "yes");

        final OrderRequest orderRequest = OrderRequest.newBuilder()
                .setOrder(cancelOrderResponse.getOrder().getId())
                .build();

        // A reason is asked for only when reasons settings exist, all four reason flags are
        // enabled and the order has at least one reason; otherwise the approved cancel is sent
        // immediately.
        if (cancelOrderResponse.getReasons_settings() != null &&
                cancelOrderResponse.getReasons_settings().isEnabled_reasons() &&
                cancelOrderResponse.getReasons_settings().isEnabled_for_drivers() &&
                cancelOrderResponse.getReasons_settings().isEnabled_cancel_reasons() &&
                !cancelOrderResponse.getOrder().getReasons().isEmpty()) {
            ReasonDialog reasonDialog = new ReasonDialog(getContext(), cancelOrderResponse.getOrder(), cancelOrderResponse.getOrder().getReasons());
            reasonDialog.setTitleText("CANCEL REASON (" + cancelOrderResponse.getOrder().getClient_detail().getFirstName() + " " + cancelOrderResponse.getOrder().getClient_detail().getLastName() + ")");
            reasonDialog.setOnReasonDialogListener(new IReasonDialog() {
                @Override
                public void onGetReason(Reason reason) {
                    // The chosen reason is added to the request's cancel_reasons list before
                    // sending, so the retry carries both the approval flag and the reason.
                    orderRequest.getCancel_reasons().add(new CancelReasonRequest(cancelOrderResponse.getOrder().getId(), reason.getId()));
                    ordersLogic.requestCancelOrder(orderRequest, param);
                }
            });
            reasonDialog.show();
        } else {
            ordersLogic.requestCancelOrder(orderRequest, param);
        }
    }

    @Override
    public void onCancelOrderApproved(CancelOrderResponse cancelOrderResponse) {
        // The cancelled order is removed from the singleton and the adapter redrawn; the posted
        // "update_processes" also comes back into onEvent and triggers a full reload.
        OrdersSingleton.getInstance().removeOrder(cancelOrderResponse.getOrder());
        scheduleOrdersAdapter.notifyDataSetChanged();
        pg_bar.setVisibility(View.GONE);
        EventBus.getDefault().post("update_processes");
        EventBus.getDefault().post("update_event");
        ISIUtils.showToast(getActivity(), "Request Success!", Toast.LENGTH_LONG);
    }
}
