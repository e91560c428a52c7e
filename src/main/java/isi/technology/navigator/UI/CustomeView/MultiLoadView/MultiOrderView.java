/*
 * Shows the orders of one multi load, grouped by pick-up address, and collects the driver's answer
 * to each order. An order counts as answered whether it was accepted or declined. Once the number
 * of answers equals the adapter's current order count, the load is sent to onMultiAccept with the
 * answered orders. The list can shrink through decline callbacks or through "unassign_order"
 * events from the EventBus. It closes through onMultiViewClose when it becomes empty. Office
 * drivers can also press the view button to pass on the load with the adapter's current orders.
 */
package isi.technology.navigator.UI.CustomeView.MultiLoadView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import isi.technology.navigator.Adapter.Interface.IMultiOrderAdapter;
import isi.technology.navigator.Adapter.MultiOrderAdapter;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.Model.MultiLoad.MultiLoad;
import isi.technology.navigator.Model.MultiLoad.MultiOrders;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.OrdersSingleton;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.Utils.ISIUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Class for multi event, load office or load independent
 */

public class MultiOrderView extends BaseMultiOrderView {

    /**
     * The load being shown. Its order list is replaced when the view button is pressed or when
     * every order has been answered.
     */
    private MultiLoad multi_load;
    /**
     * Holds every answered order, declined ones included, so its size counts answers rather than
     * acceptances.
     */
    private List<Order> accept_orders;
    private MultiOrderAdapter multiOrderAdapter;

    /**
     * XML path: only the base setup runs, so there is no adapter, bus registration or load here.
     */
    public MultiOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiOrderView(Context context, MultiLoad multi_load) {
        super(context);
        // The check avoids the EventBus error for a subscriber registered twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // The bus holds the view and its context strongly, so it lets go of them when the screen
        // is destroyed. An off-screen card stays registered until then and still hears unassigns.
        ISIUtils.unregisterWhenDestroyed(context, this);

        this.multi_load = multi_load;
        accept_orders = new ArrayList<>();

        if (SharedPreferencesManager.getInstance().getUserProfile() != null && SharedPreferencesManager.getInstance().getUserProfile().getProfile() != null)
        {
            if (SharedPreferencesManager.getInstance().getUserProfile().getProfile().getDriver_type() == ISIConstants.DriverType.OFFICE)
            {
                // btn_view is non-null here because the base constructor inflated the office
                // layout under this same profile check.
                RxView.clicks(btn_view)
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                // multiOrderAdapter is assigned later in this constructor, but a
                                // click can only arrive after construction, so it is set by then.
                                MultiOrderView.this.multi_load.setOrders(multiOrderAdapter.getOrderList());
                                if (iMultiLoadView != null)
                                    iMultiLoadView.onMultiView(MultiOrderView.this.multi_load);
                            }
                        });
            }
        }

        multiOrderAdapter = new MultiOrderAdapter(context, R.layout.event_order_item, new ArrayList<Order>(), new ArrayList<MultiOrders>());
        multiOrderAdapter.setOnMultiOrderAdapterListener(new IMultiOrderAdapter() {
            @Override
            public void onOrderAccept(Order order, int position) {
                accept_orders.add(order);
                isCheckedOrders();
            }

            @Override
            public void onOrderDecline(Order order, int position) {
                // A declined order leaves the shared order store but still counts as answered.
                OrdersSingleton.getInstance().removeOrder(order);
                accept_orders.add(order);
                isCheckedOrders();
            }

            @Override
            public void onOrdersAccept(MultiOrders multi_orders, int position) {
                // Accepting a group answers every order in it at once.
                accept_orders.addAll(multi_orders.getOrderList());
                isCheckedOrders();
            }

            @Override
            public void onOrdersDecline(MultiOrders multi_orders, int position) {
                for (int i=0; i<multi_orders.getOrderList().size(); i++)
                    OrdersSingleton.getInstance().removeOrder(multi_orders.getOrderList().get(i));

                accept_orders.addAll(multi_orders.getOrderList());
                isCheckedOrders();
            }

            @Override
            public void onMultiOrderSelect(Order order, int position) {

            }

            @Override
            public void onMultiOrderIsEmpty() {
                if (iMultiLoadView != null)
                    iMultiLoadView.onMultiViewClose();
            }
        });
        recycler_orders.setAdapter(multiOrderAdapter);
        // The adapter receives the flat list and its address groups; its flat list is what
        // isCheckedOrders counts against.
        multiOrderAdapter.AddAllData(multi_load.getOrders(), groupOrdersForAddress(multi_load.getOrders()));
    }


    /**
     * Group orders if address is equals
     * @param order_list Order list
     * @return Return grouped orders
     */
    private List<MultiOrders> groupOrdersForAddress(List<Order> order_list)
    {
        // Every order must have a non-null pick-up address, or toLowerCase throws. Example:
        // A("Main St"), B("main st"), C("Oak"). Outer pass 0 collects [A,B]. Pass 1 matches A and
        // B again, but both are already grouped, so the group is empty and dropped. Pass 2 gives
        // [C], for two groups in all.
        List<MultiOrders> multiOrdersList = new ArrayList<>();

        for (int i=0; i<order_list.size(); i++)
        {
            MultiOrders multiOrders = new MultiOrders();

            for (int j=0; j<order_list.size(); j++)
            {
                if (order_list.get(i).getPick_up_address().toLowerCase().equals(order_list.get(j).getPick_up_address().toLowerCase()) && !isCheckOrder(multiOrdersList, order_list.get(j)))
                    multiOrders.getOrderList().add(order_list.get(j));
            }

            // Skips groups from later passes whose members were all taken by an earlier group.
            if (!multiOrders.getOrderList().isEmpty())
                multiOrdersList.add(multiOrders);
        }
        return multiOrdersList;
    }


    /**
     * Checked if order is exist in Multi Orders
     * @param multiOrdersList List of Multi Orders
     * @param order Single order
     * @return true if order exist in multi orders, false if not
     */
    private boolean isCheckOrder(List<MultiOrders> multiOrdersList, Order order)
    {
        // Scans every order of every group built so far, comparing by id, so an order lands in
        // only the first group that takes it.
        if (multiOrdersList.isEmpty())
            return false;

        for (int i=0; i<multiOrdersList.size(); i++)
        {
            for (int j=0; j<multiOrdersList.get(i).getOrderList().size(); j++)
            {
                if (multiOrdersList.get(i).getOrderList().get(j).getId() == order.getId())
                    return true;
            }
        }
        return false;
    }


    /**
     * Checked orders was accepted and then send result to UI
     */
    private void isCheckedOrders()
    {
        // Example: three orders; accepting one and declining a group of two gives 1+2 = 3, so
        // onMultiAccept fires. With two answered and the third unassigned, the list drops to two
        // and this also fires.
        if (accept_orders.size() == multiOrderAdapter.getOrderList().size())
        {
            // The load is sent with the answered list, which includes declined orders.
            multi_load.setOrders(accept_orders);
            if (iMultiLoadView != null)
                iMultiLoadView.onMultiAccept(multi_load);
        }
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        Log.w(TAG, "onFinishInflate");
    }

    @Override
    protected void finalize() throws Throwable {
        Log.w(TAG, "finalize");
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        multiOrderAdapter.onDetachedFromRecyclerView(recycler_orders);
        super.finalize();
    }

    /**
     * EventBus delivers on the posting thread by default, so the order is moved to the main thread
     * before the adapter is touched.
     */
    @Subscribe
    public void onEvent(final Order order) {
        Log.w(TAG, order.getWebSocketMessage());
        Observable.just(order)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Order>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Order order) {
                        // Only unassign messages are handled; every other order event is logged
                        // and ignored.
                        if (order.getWebSocketMessage().equals("unassign_order")) {
                            multiOrderAdapter.removeOrder(order);

                            // When the last order is removed, the view asks its listener to close,
                            // the same as onMultiOrderIsEmpty. Otherwise the removed order may have
                            // been the last one unanswered.
                            if (multiOrderAdapter.getOrderList().isEmpty()) {
                                if (iMultiLoadView != null)
                                    iMultiLoadView.onMultiViewClose();
                            } else
                                isCheckedOrders();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only printed; the view state stays as it was.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
