/*
 * Fetches and accepts multi-loads and updates the status of orders that belong to one, sending
 * each request through its own ApiRequest with the stored token. Responses become changes to
 * OrdersSingleton, EventBus posts, a toast and calls on two optional listeners. The constructor
 * makes this object the ApiRequest's multi-load and multi-update listener, so all responses land
 * in the overrides below. IMultiLoadLogic drives progress and the multi-load screens, and
 * IUpdateMultiOrderLogic gets the steps of each order update; either may be null and is checked
 * before each call. Both responseMultiLoadSuccess overloads do their order work on the computation
 * scheduler and call the listener back on the main thread.
 */
package isi.technology.navigator.DataLogic;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import isi.technology.navigator.API.ApiRequest;
import isi.technology.navigator.API.Interface.IMultiLoad;
import isi.technology.navigator.API.Interface.IMultiUpdateOrderStatus;
import isi.technology.navigator.DataLogic.Interface.IMultiLoadLogic;
import isi.technology.navigator.DataLogic.Interface.IUpdateMultiOrderLogic;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.Model.EventOrder;
import isi.technology.navigator.Model.MultiLoad.MultiLoad;
import isi.technology.navigator.Model.MultiLoad.MultiLoadRequest;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.OrdersSingleton;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.Utils.ISIUtils;
import isi.technology.navigator.Utils.OrderUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Here execute all operations related to what the driver receives about multi-loads and manipulate it to the GUI
 */
public class MultiLoadLogic implements IMultiLoad, IMultiUpdateOrderStatus {

    private Context context;
    private IMultiLoadLogic iMultiLoadLogic;
    private IUpdateMultiOrderLogic iUpdateMultiOrderLogic;
    private ApiRequest apiRequest;

    public MultiLoadLogic(Context ctx) {
        context = ctx;
        apiRequest = new ApiRequest(context);
        apiRequest.setOnMultiLoadListener(this);
        apiRequest.setOnMultiUpdateOrderStatusListener(this);
    }

    public void getMultiLoad() {
        apiRequest.setRequestGetMultiLoad(SharedPreferencesManager.getInstance().getToken());
    }

    /**
     * The method accept multiLoad
     * @param multiLoad multiLoad to be accepted
     */
    public void acceptMultiLoad(MultiLoad multiLoad) {
        if (iMultiLoadLogic != null) {
            iMultiLoadLogic.onMultiLoadShowProgress();
        }
        // The listener shows progress before the id list is built. The accept request goes out
        // only once OrderUtils emits the ids, and it pairs the multi-load id with those ids.
        OrderUtils.getOrderListId(multiLoad.getOrders()).subscribe(new Consumer<List<Integer>>() {
            @Override
            public void accept(List<Integer> ids) throws Exception {
                MultiLoadRequest multiLoadRequest = new MultiLoadRequest();
                multiLoadRequest.setMultiload(multiLoad.getId());
                multiLoadRequest.setOrders(ids);
                apiRequest.setRequestAcceptMultiLoad(SharedPreferencesManager.getInstance().getToken(), multiLoadRequest);
            }
        });
    }

    public void updateMultiLoadOrder(Order order) {
        // Only the order id and its multi-load id are sent, so order.getMultiload() must be
        // non-null.
        apiRequest.setMultiUpdateOrderStatus(SharedPreferencesManager.getInstance().getToken(),
                MultiLoadRequest.newBuilder()
                        .setOrder(order.getId())
                        .setMultiLoad(order.getMultiload().getId())
                        .build());
    }


    @Override
    public void onPrepareRequest() {
        if (iMultiLoadLogic != null) {
            iMultiLoadLogic.onMultiLoadShowProgress();
        }
    }

    /**
     * The order is first removed from OrdersSingleton and put back only when its status is
     * ASSIGNED, its fake status is set and that fake status is not UNASSIGNED; in every other case
     * it stays removed. Events follow a fixed order: "delete_next_point", update start, the
     * fake-status branches, update complete, progress hidden, "update_processes", then the toast.
     */
    @Override
    public void responseMultiUpdateOrderStatusSuccess(Order order) {
        Log.w("ISI_Order_Status_Update", order.getId() + " " + order.getStatus());
        //Remove the current next point
        EventBus.getDefault().post("delete_next_point");
        if (iUpdateMultiOrderLogic != null) {
            iUpdateMultiOrderLogic.onMultiOrderUpdateStart(order);
        }
        // request_success is the default message, and the branches below may replace it.
        String msg = context.getResources().getString(R.string.request_success);
        OrdersSingleton.getInstance().removeOrder(order);

        // The branches below are separate ifs, so more than one can run. With fake status
        // IN_ROUTE, call_out true, no_show true and keep_waiting false, both the call-out and the
        // no-show callbacks run, and the message moves from call_out_request back to
        // request_success.
        if (order.getStatus() == ISIConstants.OrderStatus.ASSIGNED && order.getFake_status() != null) {
            //Fake status 5 with a call out
            if (order.getFake_status() == ISIConstants.OrderStatus.IN_ROUTE && order.isCall_out()) {
                if (iUpdateMultiOrderLogic != null) {
                    iUpdateMultiOrderLogic.onMultiOrderASSIGNEDFakeIN_ROUTEandCallOut(order);
                }
                order.setDialogShowPickUp(true);
                msg = context.getResources().getString(R.string.call_out_request);
            }

            //If the client does not make a call out

            if (order.getFake_status() == ISIConstants.OrderStatus.IN_ROUTE && !order.isCall_out()) {
                if (iUpdateMultiOrderLogic != null) {
                    iUpdateMultiOrderLogic.onMultiOrderASSIGNEDFakeIN_ROUTEandNoCallOut(order);
                }
            }

            if (order.getFake_status() == ISIConstants.OrderStatus.IN_ROUTE &&
                    order.isNo_show() && !order.isKeep_waiting()) {
                if (iUpdateMultiOrderLogic != null) {
                    iUpdateMultiOrderLogic.onMultiOrderASSIGNEDFakeIN_ROUTEandNoShowAndNoKeepWaiting(order);
                }
                order.setDialogShowPickUp(true);
                msg = context.getResources().getString(R.string.request_success);
            }
            if (order.getFake_status() == ISIConstants.OrderStatus.LOADED) {
                if (iUpdateMultiOrderLogic != null) {
                    iUpdateMultiOrderLogic.onMultiOrderASSIGNEDFakeLOADED(order);
                }
                order.setDialogShowPickUp(true);
            }
            // Re-adding here keeps the order in OrdersSingleton with the dialogShowPickUp flag set
            // by the branches above.
            if (order.getFake_status() != ISIConstants.OrderStatus.UNASSIGNED) {
                OrdersSingleton.getInstance().addOrder(order);
            }
        }

        if (iUpdateMultiOrderLogic != null) {
            iUpdateMultiOrderLogic.onMultiOrderUpdateCompleteSuccess(order);
        }
        if (iMultiLoadLogic != null) {
            iMultiLoadLogic.onMultiLoadHideProgress();
        }
        // The attendant message replaces any message chosen above.
        if (order.isNeed_attendant()) {
            msg = "Order #" + order.getId() + " requires attendant. Attendant needed to load client!";
        }
        EventBus.getDefault().post("update_processes");
        ISIUtils.showToast(context, msg, Toast.LENGTH_LONG);
    }

    @Override
    public void responseMultiLoadSuccess(MultiLoad multiLoad) {
        // On the computation scheduler, each order of the accepted multi-load is removed from
        // OrdersSingleton and then added back. The Boolean result only signals that the loop
        // finished.
        Observable.just(multiLoad)
                .observeOn(Schedulers.computation())
                .map(new Function<MultiLoad, Boolean>() {
                    @Override
                    public Boolean apply(MultiLoad multiLoad) throws Exception {
                        for (int i = 0; i < multiLoad.getOrders().size(); i++) {
                            OrdersSingleton.getInstance().removeOrder(multiLoad.getOrders().get(i));
                            OrdersSingleton.getInstance().addOrder(multiLoad.getOrders().get(i));
                        }
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Because errors are sent on to onComplete, the listener still gets
                        // onAcceptMultiLoad and progress is still hidden when the loop fails.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        if (iMultiLoadLogic != null) {
                            iMultiLoadLogic.onAcceptMultiLoad();
                            iMultiLoadLogic.onMultiLoadHideProgress();
                        }
                    }
                });

    }

    @Override
    public void responseMultiLoadSuccess(List<MultiLoad> multiLoadList) {
        // An empty list hides progress at once, and the pipeline below still runs for it.
        if(multiLoadList.isEmpty()){
            if (iMultiLoadLogic != null) {
                iMultiLoadLogic.onMultiLoadHideProgress();
            }
        }
        Observable.just(multiLoadList)
                .observeOn(Schedulers.computation())
                .map(new Function<List<MultiLoad>, EventOrder>() {
                    // Picks the first multi-load whose order list is not empty. For [A with 0
                    // orders, B with 3, C with 2] it wraps B in an EventOrder with the MULTI_VIEW
                    // event.
                    @Override
                    public EventOrder apply(List<MultiLoad> multiLoads) throws Exception {
                        //If it does not match any condition it returns null
                        for (int i = 0; i < multiLoads.size(); i++) {
                            if (!multiLoads.get(i).getOrders().isEmpty()) {
                                EventOrder eventOrder = new EventOrder();
                                eventOrder.setEvent(ISIConstants.EventOrder.MULTI_VIEW);
                                eventOrder.setMultiLoad(multiLoads.get(i));
                                return eventOrder;
                            }
                        }
                        return null;
                    }
                }).filter(new Predicate<EventOrder>() {
            @Override
            public boolean test(EventOrder eventOrder) throws Exception {
                return (eventOrder != null);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<EventOrder>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // Progress is hidden here and then again in the onComplete that follows the
                    // single item.
                    @Override
                    public void onNext(EventOrder eventOrder) {

                        if (iMultiLoadLogic != null) {
                            iMultiLoadLogic.onGetMultiLoads(eventOrder);
                            iMultiLoadLogic.onMultiLoadHideProgress();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        if (iMultiLoadLogic != null) {
                            iMultiLoadLogic.onMultiLoadHideProgress();
                        }
                    }
                });


    }

    /**
     * The failure type and message are passed on unchanged before progress is hidden.
     * IUpdateMultiOrderLogic is not told of the failure.
     */
    @Override
    public void responseFail(int type, String message) {
        if (iMultiLoadLogic != null) {
            iMultiLoadLogic.onMultiLoadFail(type, message);
            iMultiLoadLogic.onMultiLoadHideProgress();
        }
    }

    /**
     * Either setter can be called at any time, and a listener that is not set simply misses the
     * matching callbacks.
     */
    public void setOnMultiLoadLogicListener(IMultiLoadLogic iMultiLoadLogic) {
        this.iMultiLoadLogic = iMultiLoadLogic;
    }

    public void setOnMultiUpdateOrderLogicListener(IUpdateMultiOrderLogic logicListener) {
        iUpdateMultiOrderLogic = logicListener;
    }


}
