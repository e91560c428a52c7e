/*
 * Card for one run leg that lists the leg's orders in a RecyclerView. Drivers whose profile marks
 * them independent see accept and decline buttons; all others see a single view button. Each
 * button builds a RunLegRequest from the leg id and a confirm flag and passes it to the listener.
 * The card also listens on the event bus for Order messages. On an unassign message it removes
 * that order from its adapter, and when the list becomes empty it tells the listener to close the
 * card.
 */
package isi.technology.navigator.UI.CustomeView.RunLegView;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import isi.technology.navigator.Adapter.RunLegAdapter;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Order.RunLeg;
import isi.technology.navigator.Model.Order.RunLegRequest;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.UI.CustomeView.RunLegView.Interface.IRunLegView;
import isi.technology.navigator.Utils.ISIUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RunLegView extends LinearLayout {

    /**
     * Inflated layout that holds every child view. It is not attached to this LinearLayout, so
     * callers must place the result of getView() on screen.
     */
    protected View view;

    private Button btn_accept;
    private Button btn_decline;
    private Button btn_view;
    private RecyclerView recycler_orders;

    private RunLegAdapter runLegAdapter;
    private LinearLayoutManager mLayoutManager;
    private LinearLayout btn_independent_content;

    /**
     * Set after construction. Clicks that arrive before it is set are dropped by the null checks.
     */
    private IRunLegView iRunLegView;
    private final String TAG = "ISI_RunLegView";

    public void setOnRunLegViewListener(IRunLegView iRunLegView) {
        this.iRunLegView = iRunLegView;
    }

    public View getView() {
        return view;
    }

    /**
     * setUIContent must run first, because the click subscriptions and the adapter below use the
     * buttons and the recycler that it looks up.
     */
    public RunLegView(Context context, RunLeg runLeg) {
        super(context);

        view = inflate(context, R.layout.event_run_leg_view_item, null);
        setUIContent(view);

        // The guard avoids registering the same instance twice, which the bus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The bus holds the card, its adapter and the activity strongly, so it lets go of them when
        // the screen is destroyed. An off-screen card stays registered until then.
        ISIUtils.unregisterWhenDestroyed(context, this);

        // The view button sends the leg id with confirm true to onRunLegView. Accept sends the
        // same request to onRunLegAccept instead.
        RxView.clicks(btn_view).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (iRunLegView != null) {
                    RunLegRequest runLegRequest = new RunLegRequest();
                    runLegRequest.setRun_leg(runLeg.getId());
                    runLegRequest.setConfirm(true);
                    iRunLegView.onRunLegView(runLegRequest);
                }
            }
        });
        // Decline also goes through onRunLegAccept; only confirm false tells it apart from accept.
        RxView.clicks(btn_decline).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (iRunLegView != null) {
                    RunLegRequest runLegRequest = new RunLegRequest();
                    runLegRequest.setRun_leg(runLeg.getId());
                    runLegRequest.setConfirm(false);
                    iRunLegView.onRunLegAccept(runLegRequest);
                }
            }
        });
        RxView.clicks(btn_accept).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (iRunLegView != null) {
                    RunLegRequest runLegRequest = new RunLegRequest();
                    runLegRequest.setRun_leg(runLeg.getId());
                    runLegRequest.setConfirm(true);
                    iRunLegView.onRunLegAccept(runLegRequest);
                }
            }
        });

        // The adapter starts empty and is then filled with the leg's orders. The unassign handler
        // removes orders from this same list.
        runLegAdapter = new RunLegAdapter(getContext(), R.layout.event_order_item, new ArrayList<>());
        recycler_orders.setAdapter(runLegAdapter);
        runLegAdapter.addAllData(runLeg.getOrders());
    }

    private void setUIContent(View view) {
        btn_view = view.findViewById(R.id.btn_view);
        mLayoutManager = new LinearLayoutManager(getContext());
        recycler_orders = view.findViewById(R.id.recycler_orders);
        // The list's own size does not depend on its items, so adding or removing orders does not
        // relayout the RecyclerView itself.
        recycler_orders.setHasFixedSize(true);
        recycler_orders.setLayoutManager(mLayoutManager);
        btn_independent_content = view.findViewById(R.id.btn_independent_content);
        // driver type 1: independent driver, who accepts or declines the run leg directly
        if (SharedPreferencesManager.getInstance().getUserProfile() != null &&
                SharedPreferencesManager.getInstance().getUserProfile().getProfile() != null &&
                SharedPreferencesManager.getInstance().getUserProfile().getProfile()
                        .getDriver_type() == ISIConstants.DriverType.INDEPENDENT) {
            btn_independent_content.setVisibility(VISIBLE);
            btn_view.setVisibility(GONE);
        } else {
            btn_independent_content.setVisibility(GONE);
            btn_view.setVisibility(VISIBLE);
        }
        btn_decline = view.findViewById(R.id.btn_decline);
        btn_accept = view.findViewById(R.id.btn_accept);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        Log.w(TAG, "onFinishInflate");
    }

    /**
     * Runs only when the collector reclaims the card. The registered check skips unregistering if
     * the destroy hook has already done it, and the adapter is then detached from its list.
     */
    @Override
    protected void finalize() throws Throwable {
        Log.w(TAG, "finalize");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        runLegAdapter.onDetachedFromRecyclerView(recycler_orders);
        super.finalize();
    }

    /**
     * Every registered card receives every Order that is posted. The bus may call this on the
     * posting thread, so the work moves to the main thread before the adapter is touched.
     */
    @Subscribe
    public void onEvent(Order order) {
        Log.w(TAG, order.getWebSocketMessage());
        Observable.just(order)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Order>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Order order) {
                        // Only unassign messages have an effect. The adapter removes the order,
                        // and once its list is empty the listener is told to close the card.
                        if (order.getWebSocketMessage().equals("unassign_order")) {
                            runLegAdapter.removeOrder(order);
                            if (runLegAdapter.getOrderList().isEmpty() && runLegAdapter != null) {
                                iRunLegView.onRunLegViewClose();
                            }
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

}
