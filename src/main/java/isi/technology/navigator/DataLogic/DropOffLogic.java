/*
 * Decides which orders get a drop-off dialog at the current stop and which of them still need an
 * odometer reading. It uses the last next point from NextPointSingleton and looks orders up in
 * OrdersSingleton. startLogic either walks the stop's multiload order IDs or handles the single
 * given order; it notifies the listener for each order and then once with the odometer list.
 * onCompleteOrder chooses simple or forced completion by comparing the order with the point's
 * in-progress order. A last next point must already be set before either method runs.
 */
package isi.technology.navigator.DataLogic;

import isi.technology.navigator.DataLogic.Interface.IDropOffLogic;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Singleton.NextPointSingleton;
import isi.technology.navigator.Singleton.OrdersSingleton;

import java.util.ArrayList;
import java.util.List;

public class DropOffLogic {

    private final static String TAG = "ISI_DropOffLogic";
    private IDropOffLogic iDropOffLogic;

    public void startLogic(Order order) {
        List<Order> odometerOrders = new ArrayList<>();
        // The passed order is flagged in both branches, even though the multiload branch otherwise
        // examines only the orders listed on the stop.
        order.setDialogShowDropOff(true);
        if (NextPointSingleton.getInstance().getLastNextPoint().isIs_multiload()) {
            for (int i = 0; i < NextPointSingleton.getInstance().getLastNextPoint().getMultiload_orders().size(); i++) {
                // IDs that OrdersSingleton cannot resolve are skipped without notice.
                Order mulOrder = OrdersSingleton.getInstance().findOrderById(NextPointSingleton.getInstance().getLastNextPoint().getMultiload_orders().get(i));

                if (mulOrder != null) {
                    mulOrder.setDialogShowDropOff(true);

                    // Only loaded orders with no fake status get a dialog; others are flagged but
                    // not shown.
                    if (mulOrder.getStatus() == ISIConstants.OrderStatus.LOADED && mulOrder.getFake_status() == null) {

                        // An order needs an odometer entry when it requires a reading and has no
                        // end value recorded yet.
                        if (mulOrder.isOdometer_reading() && mulOrder.getOdometer_end() == null) {

                            odometerOrders.add(mulOrder);
                        }

                        if (iDropOffLogic != null) {
                            iDropOffLogic.onShowDropOff(mulOrder);
                        }


                    }
                }
            }

        } else {
            if (order.isOdometer_reading() && order.getOdometer_end() == null) {
                odometerOrders.add(order);
            }

            // Only the single-order path requests the payment dialog; multiload stops never call
            // it.
            if (iDropOffLogic != null) {
                iDropOffLogic.onShowDropOff(order);
                iDropOffLogic.onShowDropOffPaymentForSingleOrder(order);
            }
        }

        // The odometer list reaches the listener once, after all dialogs, and not at all when it
        // is empty.
        if (!odometerOrders.isEmpty() && iDropOffLogic != null) {
            iDropOffLogic.onDropOffOrdersForOdometer(odometerOrders);
        }
    }

    public void onCompleteOrder(Order order) {
        // With progress_orders 42 and an order id of 42 this gives simple completion; a null or
        // different value gives forced completion.
        if (NextPointSingleton.getInstance().getLastNextPoint().getProgress_orders() != null && Integer.valueOf(NextPointSingleton.getInstance().getLastNextPoint().getProgress_orders()) == order.getId()) {
            if (iDropOffLogic != null) {
                iDropOffLogic.onSimpleComplete(order);
            }
        } else {
            if (iDropOffLogic != null) {
                iDropOffLogic.onForceComplete(order);
            }
        }
    }

    public void setOnDropOffLogicListener(IDropOffLogic iDropOffLogic) {
        this.iDropOffLogic = iDropOffLogic;
    }
}
