/*
 * Controls an order info panel laid over an event container. The panel shows the customer count
 * and the next pick-up or drop-off address and time. The constructor looks up the close button and
 * title view inside the given panel view. It also subscribes to close clicks, which route to
 * onHide. The show methods set a gray background on the container, make the panel visible and fill
 * the title. The hide methods make the panel invisible and clear the background. Only onHide also
 * tells the registered listener.
 */
package isi.technology.navigator.DataLogic;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

import isi.technology.navigator.DataLogic.Interface.IPickUpDropOffUILogic;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.ISIHelper;
import isi.technology.navigator.Model.EventOrder;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.NextPointSingleton;

import java.util.List;

public class PickUpDropOffUILogic {
    private static final String TAG =  "ISI_PU_DO_Logic";
    private Context context;
    private View order_info_content;
    private LinearLayout event_content;
    private ImageView img_close;
    private TextView tv_order_title;
    private IPickUpDropOffUILogic iPickUpDropOffUILogic;

    /**
     * order_info_content must contain img_close and tv_order_title views, because both are looked
     * up and used straight away.
     */
    public PickUpDropOffUILogic(Context context, LinearLayout event_content, View order_info_content) {
        this.context = context;
        this.event_content = event_content;
        this.order_info_content = order_info_content;
        img_close = order_info_content.findViewById(R.id.img_close);
        tv_order_title = this.order_info_content.findViewById(R.id.tv_order_title);
        RxView.clicks(img_close).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                onHide();
            }
        });
    }

    public void setOnPickUpDropOffUILogicListener(IPickUpDropOffUILogic iPickUpDropOffUILogic){
        this.iPickUpDropOffUILogic = iPickUpDropOffUILogic;
    }

    /**
     * showUIPU and showUIDO do the same steps; setOrdersContent picks pick-up or drop-off text
     * from the order status, not from which method was called.
     */
    public void showUIPU(Order order) {
        event_content.setBackgroundColor(context.getResources().getColor(R.color.gray1));
        order_info_content.setVisibility(View.VISIBLE);
        setOrdersContent(order);
    }

    public void showUIDO(Order order) {
        event_content.setBackgroundColor(context.getResources().getColor(R.color.gray1));
        order_info_content.setVisibility(View.VISIBLE);
        setOrdersContent(order);
    }

    /**
     * Shows the panel if any event in the list is a pick-up or drop-off, and hides it otherwise.
     * An empty list therefore hides it.
     */
    public void onShowOrHideUI(List<EventOrder> eventOrders) {
        int event_type = 0;
        boolean is_show = false;
        for(int i = 0; i<eventOrders.size(); i++){
            event_type = eventOrders.get(i).getEvent();
            // pick-up (3) or drop-off (7) events
            if(event_type == ISIConstants.EventOrder.PICK_UP || event_type == ISIConstants.EventOrder.DROP_OFF){
                is_show = true;
                break;
            }
        }
        if(is_show){
            onShowUI();
        }else{
            onHideUI();
        }
    }

    public void onShowUI(){
        event_content.setBackgroundColor(context.getResources().getColor(R.color.gray1));
        order_info_content.setVisibility(View.VISIBLE);
    }

    /**
     * Hides without notifying the listener, unlike onHide, so callers can hide the panel
     * programmatically without triggering the listener's onHide.
     */
    public void onHideUI(){
        // INVISIBLE rather than GONE keeps the panel's layout space reserved.
        order_info_content.setVisibility(View.INVISIBLE);
        event_content.setBackgroundColor(Color.TRANSPARENT);
    }

    public void onHide(){
        order_info_content.setVisibility(View.INVISIBLE);
        event_content.setBackgroundColor(Color.TRANSPARENT);
        if(iPickUpDropOffUILogic != null) iPickUpDropOffUILogic.onHide();
    }

    /**
     * Builds an HTML string such as "3 customers to Pick Up<br/><b>address</b>   Time:
     * <b>time</b>" and renders it into the title.
     */
    private void setOrdersContent(Order order){
        StringBuilder builder = new StringBuilder();
        // The count comes from orders sharing this order's address. If that list is empty, the
        // text falls back to "1" with the singular string.
        List<Order> orders = OrdersLogic.getOrdersOneAddress(order);
        if(!orders.isEmpty()){
            builder.append(String.valueOf(orders.size()) + " ");
            if(orders.size() > 1) {
                builder.append(context.getResources().getString(R.string.customers));
            }else{
                builder.append(context.getResources().getString(R.string.customer_text));
            }
        }else{
            builder.append("1 " + context.getResources().getString(R.string.customer_text));
        }
        builder.append(" to ");
        // Orders that are assigned or in route get the pick-up address. Their time is the perfect
        // pick-up time when set, otherwise the initial time. Any other status except LOADED leaves
        // only the count and " to ".
        if(order.getStatus() == ISIConstants.OrderStatus.ASSIGNED || order.getStatus() == ISIConstants.OrderStatus.IN_ROUTE){
            builder.append("Pick Up");
            builder.append("<br/>");
            builder.append("<b>");
            builder.append(ISIHelper.getAddress(order.getPick_up_address()));
            builder.append("</b>");
            builder.append("   Time: ");
            String time = null;
            if(order.getPerfect_pu_time() != null) {
                time = ISIHelper.get12hTime(order.getPerfect_pu_time());
            }else{
                time = ISIHelper.get12hTime(order.getInitial_time());
            }
            builder.append("<b>");
            builder.append(time);
            builder.append("</b>");
        }

        if(order.getStatus() == ISIConstants.OrderStatus.LOADED){
            builder.append("Drop Off");
            builder.append("<br/>");
            builder.append("<b>");
            builder.append(ISIHelper.getAddress(order.getDrop_off_address()));
            builder.append("</b>");
            builder.append("   Time: ");
            builder.append("<b>");
            // Drop-off time comes from the cached last next point, not from the order. That point
            // must already be cached, because it is dereferenced here; a null end time leaves the
            // bold time empty.
            if(NextPointSingleton.getInstance().getLastNextPoint().getEnd_time() != null) builder.append(ISIHelper.get12hTime(NextPointSingleton.getInstance().getLastNextPoint().getEnd_time()));
            builder.append("</b>");
        }
        tv_order_title.setText(ISIHelper.getHtmlText(builder.toString()));
    }
}
