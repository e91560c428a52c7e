/*
 * Decides which orders need a pick-up prompt, and which of them still need a starting odometer
 * reading. It reads the cached last next point and looks up orders in OrdersSingleton. It reports
 * each prompt order to the IPickUpLogic listener one by one, then reports the odometer orders in
 * one batch at the end.
 */
package isi.technology.navigator.DataLogic;

import android.util.Log;

import isi.technology.navigator.DataLogic.Interface.IPickUpLogic;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Singleton.NextPointSingleton;
import isi.technology.navigator.Singleton.OrdersSingleton;

import java.util.ArrayList;
import java.util.List;

public class PickUpLogic {
    private static final String TAG = "ISI_PickUPLogic";

    private IPickUpLogic iPickUpLogic;

    /**
     * For a multiload next point, the orders prompted are those the point lists, not necessarily
     * the passed order. The passed order is still flagged as shown, but it is only prompted if its
     * id is in that list.
     */
    public void startLogic(Order order){
        List<Order> orders_for_odometer = new ArrayList<>();
        order.setDialogShowPickUp(true);
        if(NextPointSingleton.getInstance().getLastNextPoint().isIs_multiload()){
            Order curr_order = null;
            for(int i =0; i<NextPointSingleton.getInstance().getLastNextPoint().getMultiload_orders().size(); i++) {
                // Order ids that OrdersSingleton cannot find are logged and skipped; the loop goes
                // on with the remaining ids.
                curr_order = OrdersSingleton.getInstance().findOrderById(NextPointSingleton.getInstance().getLastNextPoint().getMultiload_orders().get(i));
                if(curr_order != null){
                    curr_order.setDialogShowPickUp(true);
                    // all default orders
                    if(curr_order.getStatus() != ISIConstants.OrderStatus.LOADED && curr_order.getFake_status() == null) {
                        if(curr_order.isOdometer_reading()){
                            if(curr_order.getOdometer_start() == null) orders_for_odometer.add(curr_order);
                        }
                        if(iPickUpLogic != null) iPickUpLogic.onShowPickUp(curr_order);
                    }
                    // all fake status orders
                    if(curr_order.getFake_status() != null && curr_order.getFake_status().intValue() != ISIConstants.OrderStatus.LOADED) {
                        if(curr_order.isOdometer_reading()){
                            if(curr_order.getOdometer_start() == null) orders_for_odometer.add(curr_order);
                        }
                        if(iPickUpLogic != null) iPickUpLogic.onShowPickUp(curr_order);
                    }
                }else{
                    Log.w(TAG, "order #" + String.valueOf(NextPointSingleton.getInstance().getLastNextPoint().getMultiload_orders().get(i)) + " not fonded!");
                }
            }
        }else{
            if(order.isOdometer_reading()){
                if(order.getOdometer_start() == null) orders_for_odometer.add(order);
            }
            if(iPickUpLogic != null) iPickUpLogic.onShowPickUp(order);
        }
        // The odometer callback comes after all onShowPickUp calls and only when at least one
        // order has odometer reading on and no start value.
        if(!orders_for_odometer.isEmpty()) {
            if(iPickUpLogic != null) iPickUpLogic.onPickUpOrdersForOdometer(orders_for_odometer);
        }
    }

    public void setOnPickUpLogicListener(IPickUpLogic iPickUpLogic){
        this.iPickUpLogic = iPickUpLogic;
    }
}
