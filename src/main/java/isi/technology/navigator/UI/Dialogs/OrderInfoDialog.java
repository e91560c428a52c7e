/*
 * Shows a full-screen list of orders with a title that counts the customers. Depending on the
 * status of initialOrder, the title adds a pickup or a drop-off address and time. The constructor
 * stores the activity before setUIContent runs, because that method reads the activity for the
 * icon tint and the layout manager.
 */
package isi.technology.navigator.UI.Dialogs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

import isi.technology.navigator.Adapter.OrderInfoAdapter;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.ISIHelper;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.NextPointSingleton;

import java.util.List;

public class OrderInfoDialog extends BaseDialog {

    private View mView;
    private Activity activity;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView recycler_orders;
    private OrderInfoAdapter orderInfoAdapter;
    //butons
    private ImageView img_close;
    private TextView tv_order_title;

    public OrderInfoDialog(Activity activity, Order initialOrder, List<Order> orderList) {
        super(activity);
        // Has to be assigned before setUIContent is called, since that method reads this field.
        this.activity = activity;

        WindowManager.LayoutParams params = this.getWindow().getAttributes();

        this.getWindow().setAttributes(params);
        this.setTitle(null);
        this.setCancelable(true);
        this.setOnCancelListener(null);

        mView = View.inflate(activity, R.layout.dialog_order_info, null);
        setUIContent(mView);

        // The adapter receives orderList directly, so the rows are the orders passed in.
        orderInfoAdapter = new OrderInfoAdapter(activity, R.layout.order_info_item, orderList);
        recycler_orders.setAdapter(orderInfoAdapter);

        RxView.clicks(img_close)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        dismiss();
                    }
                });

        // The title is written only when there are orders and an initial order. Otherwise the
        // layout's own text stays.
        if (!orderList.isEmpty() && initialOrder != null) {
            // For example, 3 orders give "3 " followed by the plural string, and 1 order gives "1
            // " followed by the singular string.
            tv_order_title.setText(orderList.size() + " ");
            if (orderList.size() > 1)
                tv_order_title.append(activity.getResources().getText(R.string.customers));
            else
                tv_order_title.append(activity.getResources().getText(R.string.customer_text));

            // For an order in route, the pickup address and time are shown in bold. The perfect
            // pickup time is used when present, otherwise the initial time.
            if (initialOrder.getStatus() == ISIConstants.OrderStatus.IN_ROUTE) {
                tv_order_title.append(" to Pick Up");
                tv_order_title.append("\n");
                String pu_route = initialOrder.getPerfect_pu_time() != null ?
                        ISIHelper.get12hTime(initialOrder.getPerfect_pu_time()) :
                        ISIHelper.get12hTime(initialOrder.getInitial_time());

                tv_order_title.append(ISIHelper.getHtmlText("<b>" + initialOrder.getPick_up_address() + "  "
                        + pu_route + "</b>"));
            }

            // For a loaded order, the drop-off time is the end time of the last next point in
            // NextPointSingleton. That point must exist when the dialog is built. Any other status
            // leaves only the count line.
            if (initialOrder.getStatus() == ISIConstants.OrderStatus.LOADED) {
                tv_order_title.append(" to Drop Off");
                tv_order_title.append("\n");
                tv_order_title.append(ISIHelper.getHtmlText("<b>" + initialOrder.getDrop_off_address() + "  "
                        + ISIHelper.get12hTime(NextPointSingleton.getInstance().getLastNextPoint().getEnd_time())
                        + "</b>"));
            }

        }

        this.setContentView(mView);
        // Unlike the other dialogs, this one fills the screen in both directions.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


    }

    @Override
    public void setUIContent(View mView) {
        img_close = mView.findViewById(R.id.img_close);
        // Tints the close icon gray; this needs the activity already stored.
        ISIHelper.imageIconColor(img_close, activity.getResources().getColor(android.R.color.darker_gray));

        tv_order_title = mView.findViewById(R.id.tv_order_title);
        mLayoutManager = new LinearLayoutManager(activity);
        recycler_orders = mView.findViewById(R.id.recycler_orders);
        recycler_orders.setHasFixedSize(true);
        recycler_orders.setLayoutManager(mLayoutManager);
    }

}
