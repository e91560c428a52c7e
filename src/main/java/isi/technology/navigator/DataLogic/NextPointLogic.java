package isi.technology.navigator.DataLogic;

import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import isi.technology.navigator.DataLogic.Interface.INextPointLogic;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.Model.NextPoint.NextPoint;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Singleton.NextPointSingleton;
import isi.technology.navigator.Singleton.OrdersSingleton;

/**
 * This class receives the next point from the server,
 * manipulates the information according to its nature,
 * and so it is shown on the GUI
 */

public class NextPointLogic {
    private final String TAG = "ISI_NextPoint_logic";
    private INextPointLogic iNextPointLogic;

    public void onSetNextPointLogicListener(INextPointLogic nextPointLogicListener) {
        iNextPointLogic = nextPointLogicListener;
    }

    //ENTRY POINT
    public void setNextPoint(final NextPoint nextPoint) {
        Log.w(TAG, "START");
        //Determine which order the point relates to,
        //then act according to what kind of point it is
        Observable.just(nextPoint)
                .observeOn(Schedulers.computation())
                .filter(new Predicate<NextPoint>() {
                    @Override
                    public boolean test(NextPoint nextPoint) throws Exception {
                        // Points with no matching order are dropped here, so no listener call
                        // happens for them.
                        return getOrderWithNextPoint(nextPoint) != null;
                    }
                })
                .map(new Function<NextPoint, Order>() {
                    @Override
                    public Order apply(NextPoint nextPoint) throws Exception {
                        // The lookup is repeated here and must give the same result as in the
                        // filter above.
                        return getOrderWithNextPoint(nextPoint);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Order>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Order nextOrder) {
                        // Without a listener the result is discarded.
                        if (iNextPointLogic != null) {
                            getNextPointAct(nextPoint, nextOrder);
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
     * The ids come from the last stored next point, not from the argument; the argument only
     * decides which id fields are read.
     */
    public Order getOrderWithNextPoint(NextPoint nextPoint) {
        Order order = null;
        //Equal if the system has progress orders
        if (nextPoint.getProgress_orders() != null) {
            order = OrdersSingleton.getInstance().findOrderById(
                    Integer.valueOf(NextPointSingleton.getInstance().getLastNextPoint().getProgress_orders()));
        }
        //Equal if the system has way orders
        if (nextPoint.getWay_orders() != null) {
            // Later checks overwrite earlier ones, so wait orders win over way orders, and way
            // orders over progress orders.
            order = OrdersSingleton.getInstance().findOrderById(
                    Integer.valueOf(NextPointSingleton.getInstance().getLastNextPoint().getWay_orders()));
        }
        //Equal if the system has wait orders
        if (nextPoint.getWait_orders() != null) {
            order = OrdersSingleton.getInstance().findOrderById(
                    Integer.valueOf(NextPointSingleton.getInstance().getLastNextPoint().getWait_orders()));
        }
        // Points next to the depot and the depot itself get an empty order so they pass the
        // non-null filter.
        if ((nextPoint.getKind() == ISIConstants.NextPointStatus.INIT || nextPoint.getKind() == ISIConstants.NextPointStatus.WAIT) && nextPoint.isNext_to_depot()) {
            //It is a point is next to depot, does not have order
            order = new Order();
        }
        if (nextPoint.getKind() == ISIConstants.NextPointStatus.TO_DEPOT) {
            //Is depot, does not have order
            order = new Order();
        }
        return order;
    }

    /**
     * The checks are independent ifs, not else-ifs, so a point matching several conditions
     * triggers several callbacks.
     */
    private void getNextPointAct(NextPoint nextPoint, Order nextOrder) {
        //Kind 0 and not next to the depot: wait for instructions from the server
        if (nextPoint.getKind() == ISIConstants.NextPointStatus.INIT && !nextPoint.isNext_to_depot()) {
            iNextPointLogic.onWaitInstructionsFromServer(nextPoint, nextOrder);
        }
        //Kind 1 without wait orders and without end_after: wait for instructions from the server
        if (nextPoint.getKind() == ISIConstants.NextPointStatus.WAIT && nextPoint.getEnd_after() == null && nextPoint.getWait_orders() == null) {
            iNextPointLogic.onWaitInstructionsFromServer(nextPoint, nextOrder);
        }

        //Kind 1 without wait orders but with end_after: wait for instructions from the server
        if (nextPoint.getKind() == ISIConstants.NextPointStatus.WAIT && nextPoint.getEnd_after() != null && nextPoint.getWait_orders() == null) {
            iNextPointLogic.onWaitInstructionsFromServer(nextPoint, nextOrder);
        }

        // Kinds 3, 4 and 5 always start navigation, whatever their other fields hold.
        if (nextPoint.getKind() == ISIConstants.NextPointStatus.WAY || nextPoint.getKind() == ISIConstants.NextPointStatus.PROGRESS || nextPoint.getKind() == ISIConstants.NextPointStatus.ON_WAY_PROGRESS) {

            iNextPointLogic.onStartNavigator(nextPoint, nextOrder);
        }

        //Kind 1 with wait orders and no end_after
        if (nextPoint.getKind() == ISIConstants.NextPointStatus.WAIT && nextPoint.getEnd_after() == null && nextPoint.getWait_orders() != null && !nextPoint.isIs_multiload()) {

            iNextPointLogic.onInRoute(nextPoint, 0, nextOrder);
        }

        if (nextPoint.getKind() == ISIConstants.NextPointStatus.WAIT && nextPoint.getEnd_after() != null
                && nextPoint.getWait_orders() != null && !nextPoint.isIs_multiload()) {
            //Wait for wait_orders waiting time, before to continue with the next point
            iNextPointLogic.onInRoute(nextPoint, Integer.valueOf(nextPoint.getEnd_after()), nextOrder);
        }

        if (nextPoint.getKind() == ISIConstants.NextPointStatus.WAIT_PROGRESS && nextPoint.getEnd_after() != null
                && nextPoint.getWait_orders() != null && !nextPoint.isIs_multiload()) {
            //Wait for wait_orders waiting time, before to continue with the next point
            iNextPointLogic.onInRoute(nextPoint, Integer.valueOf(nextPoint.getEnd_after()), nextOrder);
        }

        if (nextPoint.getKind() == ISIConstants.NextPointStatus.WAIT_PROGRESS && nextPoint.getEnd_after() == null
                && nextPoint.getWait_orders() != null && !nextPoint.isIs_multiload()) {
            //You should wait undetermined time
            iNextPointLogic.onInRoute(nextPoint, 0, nextOrder);
        }

        // Seconds are converted to milliseconds here, for example 90 becomes 90000.
        if ((nextPoint.getKind() == ISIConstants.NextPointStatus.WAIT || nextPoint.getKind() == ISIConstants.NextPointStatus.INIT) && nextPoint.isNext_to_depot()) {
            //This point is next to depot
            iNextPointLogic.onPreToDepot(nextPoint, nextPoint.getCurrent_time_seconds() * 1000);
        }

        if (nextPoint.getKind() == ISIConstants.NextPointStatus.TO_DEPOT) {
            //This point is the depot
            iNextPointLogic.onToDepot(nextPoint);
        }

        // Multi-load points take the same four kind and end_after cases as above but report
        // through onMultiInRoute.
        if (nextPoint.getKind() == ISIConstants.NextPointStatus.WAIT && nextPoint.getEnd_after() == null && nextPoint.getWait_orders() != null && nextPoint.isIs_multiload()) {
            //You should wait undetermined time
            iNextPointLogic.onMultiInRoute(nextPoint, 0, nextOrder);
        }

        if (nextPoint.getKind() == ISIConstants.NextPointStatus.WAIT && nextPoint.getEnd_after() != null
                && nextPoint.getWait_orders() != null && nextPoint.isIs_multiload()) {
            //Wait for wait_orders waiting time, before to continue with the next point
            iNextPointLogic.onMultiInRoute(nextPoint, Integer.valueOf(nextPoint.getEnd_after()), nextOrder);
        }

        if (nextPoint.getKind() == ISIConstants.NextPointStatus.WAIT_PROGRESS && nextPoint.getEnd_after() != null && nextPoint.getWait_orders() != null && nextPoint.isIs_multiload()) {
            iNextPointLogic.onMultiInRoute(nextPoint, Integer.valueOf(nextPoint.getEnd_after()), nextOrder);
        }

        if (nextPoint.getKind() == ISIConstants.NextPointStatus.WAIT_PROGRESS && nextPoint.getEnd_after() == null && nextPoint.getWait_orders() != null && nextPoint.isIs_multiload()) {
            //You should wait undetermined time
            iNextPointLogic.onMultiInRoute(nextPoint, 0, nextOrder);
        }

    }
}
