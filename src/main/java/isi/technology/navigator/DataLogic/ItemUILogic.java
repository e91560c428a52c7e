/*
 * Inflates one item_info_item row per OrderItem, fills in the item name and an "X"-prefixed count,
 * and appends each row to a caller-supplied LinearLayout using the stored Context.
 */
package isi.technology.navigator.DataLogic;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import isi.technology.navigator.Model.Order.OrderItem;
import isi.technology.navigator.R;

import java.util.List;

public class ItemUILogic {



    private Context context;

    private List<OrderItem> orderItems;

    public ItemUILogic(Context ctx) {
        context = ctx;
    }

    public ItemUILogic(Context ctx, List<OrderItem> items) {
        context = ctx;
        orderItems = items;
    }

    /**
     * Rows are added in list order and the layout is not cleared first, so a second call adds
     * every row again.
     */
    public void setAllItems(LinearLayout linearLayout,List<OrderItem> orderItems) {
        for (OrderItem item : orderItems) {
            addItems(linearLayout, item);
        }
    }

    private void addItems(LinearLayout linearLayout, OrderItem item) {
        View child = View.inflate(context, R.layout.item_info_item, null);

        TextView tv_item_count = child.findViewById(R.id.tv_item_count);
        TextView name = child.findViewById(R.id.tv_item);
        // If reading the name or count throws, the stack trace is printed and the row is still
        // added with whatever text it already had.
        try {
            name.setText(item.getItem_detail().getName());
            tv_item_count.setText("X" + item.getCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
        linearLayout.addView(child);

    }


}
