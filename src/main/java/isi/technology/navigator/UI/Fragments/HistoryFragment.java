/*
 * Shows the user's order history in a paged RecyclerView, with labels for total trips, mileage and
 * price. On view creation it builds an OrdersLogic with itself as listener, asks for the first
 * page, and adds a scroll listener that asks for later pages using the offset taken from each
 * response's next link. onGetHistoryOrders puts each page into the adapter and calls setData,
 * which computes totals on a computation thread and writes the labels on the main thread. String
 * events on the default EventBus can trigger a reload; the subscription lasts from onViewCreated
 * to onDestroyView.
 */
package isi.technology.navigator.UI.Fragments;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import isi.technology.navigator.Adapter.HistoryOrdersAdapter;
import isi.technology.navigator.DataLogic.Interface.IOrdersLogic;
import isi.technology.navigator.DataLogic.OrdersLogic;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.ISIHelper;
import isi.technology.navigator.Model.Order.CancelOrderResponse;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Order.OrderResponse;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HistoryFragment extends BaseFragment implements IOrdersLogic {

    private final String TAG = "ISI_HISTORY_FRAGMENT";
    /**
     * Holds the one instance handed out by getInstance.
     */
    private static HistoryFragment historyFragment;

    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static HistoryFragment getInstance() {
        if (historyFragment == null) {
            historyFragment  = new HistoryFragment();
        }

        return historyFragment;
    }

    /**
     * Built in onViewCreated with this fragment as listener, so history responses come back
     * through onGetHistoryOrders.
     */
    private OrdersLogic ordersLogic;
    private HistoryOrdersAdapter historyOrdersAdapter;
    private RecyclerView recycler_orders;
    private LinearLayoutManager mLayoutManager;

    private TextView tv_total_trips;
    private TextView tv_total_mileage;
    private TextView tv_total_price;

    // offset of the next page; null when there are no more pages
    private String offset = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUIContent(view);

        // EventBus throws if the same subscriber is registered twice, so this check lets
        // onViewCreated run again on a recreated view of the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        ordersLogic = new OrdersLogic(getContext());
        ordersLogic.setOnOrderLogicListener(this);

        // The adapter starts empty; the first history response fills it, and setData later reads
        // its list for the totals.
        historyOrdersAdapter = new HistoryOrdersAdapter(getContext(), R.layout.history_item, new ArrayList<Order>());
        recycler_orders.setAdapter(historyOrdersAdapter);

        recycler_orders.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Loads the next page only when the last item is fully visible and a next page
                // exists. This runs on every scroll event, so offset is cleared while a page is
                // asked for and the response sets it again.
                if (mLayoutManager.findLastCompletelyVisibleItemPosition() != mLayoutManager.getItemCount() - 1 || offset == null) {
                    Log.w(TAG, "No history orders...");
                    return;
                }

                Log.w(TAG, "Load more...");
                // Integer.valueOf runs before offset is cleared, so a non-numeric offset throws
                // here, is caught, and leaves offset set for the next scroll. Example: offset "20"
                // sends history_only=1, limit=10, offset=20.
                try {
                    Map<String, Integer> parameters = new HashMap<>();
                    parameters.put("history_only", 1);
                    parameters.put("limit", 10);
                    parameters.put("offset", Integer.valueOf(offset));
                    offset = null;
                    ordersLogic.requestHistoryOrders(parameters);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // First page request; later pages come only from the scroll listener above.
        ordersLogic.requestHistoryOrders();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        // Unregisters here, mirroring the registration in onViewCreated, so events stop once the
        // view is gone even though the instance itself is kept by getInstance.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputes the totals from whatever the adapter holds now; before any response arrives
        // the list is empty and the trip count shows 0.
        setData();
    }


    @Override
    public void setUIContent(View view) {
        // Must run before the adapter, scroll listener and setData touch these views, which is why
        // onViewCreated calls it first.
        mLayoutManager = new LinearLayoutManager(getActivity());

        recycler_orders = view.findViewById(R.id.recycler_orders);
        recycler_orders.setHasFixedSize(true);
        recycler_orders.setLayoutManager(mLayoutManager);

        tv_total_trips = view.findViewById(R.id.tv_total_trips);
        tv_total_mileage = view.findViewById(R.id.tv_total_mileage);
        tv_total_price = view.findViewById(R.id.tv_total_price);
    }

    /**
     * Receives every String posted on the default bus, on whatever thread the poster chose, so
     * observeOn moves the handling to the main thread before any request is made.
     */
    @Subscribe
    public void onEvent(final String event) {

        Log.w(TAG, "EventBus " + event);

        Observable.just(event)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        // "update_processes" and "resume" both ask for history again through the
                        // no-argument request; any other string is only logged.
                        switch (s) {
                            case "update_processes":
                                Log.w(TAG, event);

                                ordersLogic.requestHistoryOrders();
                                break;
                            case "resume":
                                Log.w(TAG, event);

                                ordersLogic.requestHistoryOrders();

                                break;
                            default:
                                Log.w(TAG, event);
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

    /**
     * Observable.just takes the adapter's list as it stands at this call. The trip count includes
     * cancelled orders, while mileage and price add up only the rest. Example: distances 2.5, 4.0
     * and a cancelled 10.0 give trips "3" and mileage from 6.5, rounded by ISIHelper.DoubleRound.
     */
    public void setData() {
        Observable
                .just(historyOrdersAdapter.getHistoryOrders())
                .observeOn(Schedulers.computation())
                .map(new Function<List<Order>, String[]>() {
                    @Override
                    public String[] apply(List<Order> orders) throws Exception {
                        String[] values = new String[3];
                        double mileage = 0;
                        double price = 0;
                        values[0] = String.valueOf(orders.size());
                        for (int i = 0; i < orders.size(); i++) {
                            if (orders.get(i).getStatus() != ISIConstants.OrderStatus.CANCEL) {
                                mileage = mileage + orders.get(i).getDistance();
                                price = price + orders.get(i).getDriver_price();
                            }
                        }
                        values[1] = String.valueOf(ISIHelper.DoubleRound(mileage));
                        values[2] = String.valueOf(ISIHelper.DoubleRound(price));
                        return values;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String[]>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String[] values) {
                        try {
                            // The result can arrive after the fragment is detached, and getString
                            // throws IllegalStateException when it is not attached, so the labels
                            // are left alone in that case.
                            if (!isAdded()) {
                                return;
                            }

                            // Each label is its string resource followed by a space and the value,
                            // such as the trips text then " 3"; setText first resets any text from
                            // an earlier call.
                            tv_total_trips.setText(getString(R.string.total_trips));
                            tv_total_trips.append(" " + values[0]);

                            tv_total_mileage.setText(getString(R.string.total_mileage));
                            tv_total_mileage.append(" " + values[1]);
                            tv_total_mileage.append(" mi");
                            // With pricing hidden the price view is set to GONE, and shown again
                            // once the profile allows pricing. A NullPointerException from a
                            // missing profile is caught below and leaves the remaining labels as
                            // they are.
                            if (!SharedPreferencesManager.getInstance().getUserProfile().getProfile().isShow_orders_pricing()) {
                                tv_total_price.setVisibility(View.GONE);
                            } else {
                                tv_total_price.setVisibility(View.VISIBLE);
                                tv_total_price.setText(getString(R.string.total_pricing));
                                tv_total_price.append(" $" + values[2]);
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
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

    /**
     * Of the IOrdersLogic callbacks, only onGetHistoryOrders acts; the others are implemented with
     * empty bodies.
     */
    @Override
    public void onAvailableOrder(Order order) {

    }

    @Override
    public void onShowProgress() {

    }

    @Override
    public void onSearchNewOrder(Order order) {

    }

    @Override
    public void onKeepWaitingOrder(Order order) {

    }

    @Override
    public void getOnRequestFail(String error) {

    }

    @Override
    public void onNoOrders() {

    }

    @Override
    public void onMoreOrdersScreen() {

    }

    @Override
    public void onHideProgress() {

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
    public void getOnScheduleOrders(List<Order> scheduledOrders) {

    }

    @Override
    public void onDispatchOrderSuccess(Order order) {

    }

    @Override
    public void onGetActiveOrders(List<Order> orders) {

    }

    @Override
    public void onGetAvailableOrders(List<Order> orders) {

    }

    @Override
    public void onGetHistoryOrders(OrderResponse response) {
        // An empty page changes nothing: adapter, totals and offset stay as they were, so an
        // offset cleared by the scroll listener stays null and no further pages are asked for.
        if (!response.getOrderList().isEmpty()) {
            // A response with no previous link is handled with AddAllData, and any later page with
            // addData, so the first page and the pages after it take different adapter paths.
            if (response.getPrevious() == null) {
                historyOrdersAdapter.AddAllData(response.getOrderList());

            } else {
                historyOrdersAdapter.addData(response.getOrderList());
            }

            if (response.getNext() != null) {
                // The next page's offset is read from the next link's query, for example a link
                // ending in ?limit=10&offset=20 gives "20"; if that parameter is absent the result
                // is null and paging stops.
                offset = Uri.parse(response.getNext()).getQueryParameter("offset");
            } else {
                offset = null;
            }

            // Totals are recomputed after every page, so they cover only the orders loaded into
            // the adapter so far.
            setData();
        }
    }

    /**
     * Like the callbacks above, the remaining ones below take no action in this fragment.
     */
    @Override
    public void onGetUnPaidOrders(List<Order> orders) {

    }

    @Override
    public void onGetPreAssignedOrders(OrderResponse response) {

    }

    @Override
    public void onFutureOrders(List<Order> scheduledOrders) {

    }
}
