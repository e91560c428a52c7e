/*
 * Lists future orders that are flagged will-call and lets the driver dispatch them one by one. On
 * each view creation ApiRequest fetches the orders with the stored token.
 * onResponseFutureOrdersSuccess marks each order will-call and loads them into the adapter. A
 * dispatch tap goes to OrdersLogic, and its success callback removes that row. A tap on a row
 * pushes OrderDetailFragment on top. The host activity is cast to IDispatchOrdersFragment in
 * onAttach and told each time this view is destroyed.
 */
package isi.technology.navigator.UI.Fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

import isi.technology.navigator.API.ApiRequest;
import isi.technology.navigator.API.Interface.IOrders;
import isi.technology.navigator.Adapter.Interface.IOrderAction;
import isi.technology.navigator.Adapter.Interface.IOrdersAdapter;
import isi.technology.navigator.Adapter.ScheduleOrdersAdapter;
import isi.technology.navigator.DataLogic.Interface.IOrdersLogic;
import isi.technology.navigator.DataLogic.OrdersLogic;
import isi.technology.navigator.Model.Order.CancelOrderResponse;
import isi.technology.navigator.Model.Order.FutureOrderRequest;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Order.OrderResponse;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

/*
    Displays the will-call future orders and lets the driver dispatch them.
*/
public class DispatchOrdersFragment extends BaseFragment implements IOrders, IOrdersLogic {

    private final String TAG = "ISI_DispatchFragment";
    /**
     * One shared instance is kept in a static field and reused by getInstance until it is
     * destroyed.
     */
    private static DispatchOrdersFragment dispatchOrdersFragment;

    /**
     * Set in onAttach from the host context. onDestroyView calls it without a null check, so the
     * hosting activity must implement IDispatchOrdersFragment.
     */
    private IDispatchOrdersFragment iDispatchOrdersFragment;

    /**
     * Used only for the future-orders fetch; its results come back through the IOrders callbacks
     * of this class.
     */
    private ApiRequest apiRequest;
    /**
     * Used only for dispatching; its results and its progress signals come back through the
     * IOrdersLogic callbacks.
     */
    private OrdersLogic ordersLogic;

    private ImageView img_back;
    private RecyclerView recycler_orders;
    /**
     * Made visible by onPrepareRequest and onShowProgress. It is hidden again by a future-orders
     * success or failure and by onHideProgress.
     */
    private ProgressBar pg_bar;

    private LinearLayoutManager linearLayoutManager;
    private ScheduleOrdersAdapter scheduleOrdersAdapter;

    /**
     * Creates the instance on first call and returns the same one until it is destroyed.
     */
    public static DispatchOrdersFragment getInstance(){

        if (dispatchOrdersFragment == null){
            dispatchOrdersFragment = new DispatchOrdersFragment();
        }

        return dispatchOrdersFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_dispatch_orders, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.w(TAG, "onViewCreated");

        setUIContent(view);

        // The back arrow hands control to the activity as a Back press, unless the fragment is
        // already detached.
        RxView.clicks(img_back).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {

                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });

        apiRequest = new ApiRequest(getContext());
        apiRequest.setOnOrdersListener(this);

        ordersLogic = new OrdersLogic(getContext());
        ordersLogic.setOnOrderLogicListener(this);

        // Starts with an empty list; rows appear only when the future-orders response arrives.
        scheduleOrdersAdapter = new ScheduleOrdersAdapter(getActivity(), R.layout.order_item, new ArrayList<Order>());
        scheduleOrdersAdapter.setOnScheduleOrdersListener(new IOrdersAdapter() {

            @Override
            public void onSelectOrder(Order order, LinearLayout ln_order_item) {

                Bundle bundle = new Bundle();
                // The whole order is passed as a Parcelable under ORDER_ITEM. The row view
                // argument is not used, so no shared element is registered for the transition.
                bundle.putParcelable("ORDER_ITEM", order);
                openOrderDetailFragment(bundle, R.id.fragment_content);
            }

            @Override
            public void onOrderPayment(Order order) {

            }
        });
        // Of these actions only onDispatch does anything here; all other row actions are ignored
        // on this screen.
        scheduleOrdersAdapter.setOnScheduleOrders(new IOrderAction() {
            @Override
            public void onNavigateTo(Order order) {

            }

            @Override
            public void onNavigateToGoogle(Order order) {

            }

            @Override
            public void onDispatch(Order order) {

                // The row stays until OrdersLogic reports success through onDispatchOrderSuccess;
                // a failed dispatch leaves it in the list.
                ordersLogic.requestDispatchOrder(order);
            }

            @Override
            public void onAccept(Order order) {

            }

            @Override
            public void onDecline(Order order) {

            }

            @Override
            public void onNoShow(Order order) {

            }

            @Override
            public void onView(Order order) {

            }

            @Override
            public void onGoNow(Order order) {

            }

            @Override
            public void onGoNowYes(Order order) {

            }

            @Override
            public void onGoNowNo(Order order) {

            }

            @Override
            public void onCancel(Order order) {

            }

            @Override
            public void onComplete(Order order) {

            }

            @Override
            public void onInRoute(Order order) {

            }

            @Override
            public void onLoaded(Order order) {

            }

            @Override
            public void onCallOut(Order order) {

            }
        });

        recycler_orders.setAdapter(scheduleOrdersAdapter);

        // Runs on every view creation, and the request sets only the will-call filter. Because the
        // detail screen is added on top, returning from it keeps this view, and the fetch does not
        // run again.
        apiRequest.setRequestGetFutureOrders(SharedPreferencesManager.getInstance().getToken(), FutureOrderRequest.newBuilder()
                .setIs_will_call(true)
                .build());
    }

    @Override
    public void setUIContent(View view) {

        img_back = view.findViewById(R.id.img_back);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        recycler_orders = view.findViewById(R.id.recycler_orders);
        recycler_orders.setHasFixedSize(true);
        recycler_orders.setLayoutManager(linearLayoutManager);
        pg_bar = view.findViewById(R.id.pg_bar);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement the interface throws ClassCastException here, which
            // is caught, so the failure only shows later when onDestroyView uses the field.
            iDispatchOrdersFragment = (IDispatchOrdersFragment) context;
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Lets go of the shared instance, which holds its views and the activity, so the next
     * getInstance makes a new one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        dispatchOrdersFragment = null;
    }

    @Override
    public void onDestroyView() {
        Log.w(TAG, "onDestroyView");
        super.onDestroyView();

        // Called after super on every view teardown, so the host is told the list screen closed
        // even when the fragment object itself lives on.
        iDispatchOrdersFragment.onCloseDispatchOrdersFragment();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // This runs only when the activity handles configuration changes itself; every visible row
        // is then rebound from the current list.
        scheduleOrdersAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    @Override
    public void onPrepareRequest() {

        // ApiRequest calls this before the future-orders request goes out, so the spinner shows
        // while it runs.
        pg_bar.setVisibility(View.VISIBLE);
    }

    /**
     * These list callbacks belong to the other order screens that share IOrders; they are left
     * empty here.
     */
    @Override
    public void onResponseAvailableOrdersSuccess(OrderResponse orderResponse) {

    }

    @Override
    public void onResponseActiveOrdersSuccess(List<Order> activeOrders) {

    }

    @Override
    public void onResponsePreAssignedOrdersSuccess(OrderResponse orderResponse) {

    }

    @Override
    public void onResponseHistoryOrdersSuccess(OrderResponse orderResponse) {

    }

    @Override
    public void onResponseUnPaidOrdersSuccess(List<Order> unpaidOrders) {

    }

    @Override
    public void onResponseFutureOrdersSuccess(List<Order> futureOrders) {

        // The server was asked only for will-call orders, so every returned order is flagged
        // will-call before display; for example, three results give three flagged rows.
        for (int i = 0; i < futureOrders.size(); i++) {

            futureOrders.get(i).setWillCall(true);
        }

        // The whole response is handed to AddAllData in one call, then the spinner is hidden.
        scheduleOrdersAdapter.AddAllData(futureOrders);

        pg_bar.setVisibility(View.GONE);
    }

    @Override
    public void onResponseFutureOrdersFail(int statusCode, String errorMessage) {

        // A failure only stops the spinner; no error text is shown and the list keeps whatever it
        // held.
        pg_bar.setVisibility(View.GONE);
    }

    @Override
    public void responseFail(int statusCode, String errorMessage) {

    }

    @Override
    public void getOnRequestFail(String errorMessage) {

        // Errors from OrdersLogic, such as a failed dispatch, appear as a short snackbar; when no
        // view exists they are dropped.
        if (getView() != null)
            Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onResponseTodayOrdersSuccess() {

    }

    @Override
    public void onShowProgress() {

        // OrdersLogic brackets a dispatch request with onShowProgress and onHideProgress.
        pg_bar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideProgress() {

        pg_bar.setVisibility(View.GONE);
    }

    @Override
    public void onGetUnPaidOrders(List<Order> unpaidOrders) {

    }

    @Override
    public void onNoOrders() {

    }

    @Override
    public void getOnScheduleOrders(List<Order> scheduledOrders) {

    }

    @Override
    public void onMoreOrdersScreen() {

    }

    @Override
    public void onDispatchOrderSuccess(Order order) {

        // Removes the dispatched order from the adapter so that it disappears from the will-call
        // list without a new fetch.
        scheduleOrdersAdapter.removeOrder(order);
    }

    @Override
    public void onSearchNewOrder(Order order) {

    }

    @Override
    public void onKeepWaitingOrder(Order order) {

    }

    @Override
    public void onCancelOrderApproved(CancelOrderResponse cancelOrderResponse) {

    }

    @Override
    public void onCancelOrderNoApproved(CancelOrderResponse cancelOrderResponse) {

    }

    @Override
    public void findOrderForPayment(Order order) {

    }

    @Override
    public void onGetAvailableOrders(List<Order> availableOrders) {

    }

    @Override
    public void onGetActiveOrders(List<Order> activeOrders) {

    }

    @Override
    public void onGetPreAssignedOrders(OrderResponse orderResponse) {

    }

    @Override
    public void onGetHistoryOrders(OrderResponse orderResponse) {

    }

    @Override
    public void onFutureOrders(List<Order> futureOrders) {

    }

    @Override
    public void onAvailableOrder(Order order) {

    }

    /**
     * The host activity implements this to learn when the dispatch list's view is torn down.
     */
    public interface IDispatchOrdersFragment{

        void onCloseDispatchOrdersFragment();
    }
}
