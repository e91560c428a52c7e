/*
 * Shows a read-only list of orders, one row per order, with the client's full name and labelled
 * phone, pick-up and drop-off lines taken from each Order. Each bind looks up the order by
 * position and writes a localized label, then appends the value. The row count follows the size of
 * the list passed in.
 */
package isi.technology.navigator.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.R;

import java.util.List;

/**
 * The orders of OrderInfoDialog, read only: client, phone, pick-up and drop-off address.
 */
public class OrderInfoAdapter extends RecyclerView.Adapter<OrderInfoAdapter.ViewHolder> {

    /**
     * Used only to read the label strings from resources.
     */
    private Activity activity;
    /**
     * Layout resource inflated for every row; it must contain the four TextView ids that
     * ViewHolder looks up.
     */
    private Integer layout;
    /**
     * Kept as the caller's own list object, so changes the caller makes to it reach the rows once
     * the adapter is notified.
     */
    private List<Order> orderList;

    public OrderInfoAdapter(Activity activity, Integer layout, List<Order> orderList) {
        this.activity = activity;
        this.layout = layout;
        this.orderList = orderList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Order order = orderList.get(position);
        // Any exception while binding is printed and swallowed, as in the other adapters.
        try {
            // If the order has no client detail, the exception ends the bind here, and the row's
            // other fields keep whatever a recycled view last showed.
            holder.tv_client_name.setText(order.getClient_detail().getFirstName() + " " + order.getClient_detail().getLastName());
            // setText replaces any text left from a recycled row before append adds ": " and the
            // number, so the row reads as the phone label followed by the value.
            holder.tv_phone.setText(activity.getResources().getText(R.string.phone));
            holder.tv_phone.append(": " + order.getClient_detail().getPhone1());
            holder.tv_pu_address.setText(activity.getResources().getText(R.string.pick_up_text));
            holder.tv_pu_address.append(": " + order.getPick_up_address());
            holder.tv_do_address.setText(activity.getResources().getText(R.string.drop_off_text));
            holder.tv_do_address.append(": " + order.getDrop_off_address());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_client_name, tv_phone, tv_pu_address, tv_do_address;

        private ViewHolder(View view) {
            super(view);
            tv_client_name = view.findViewById(R.id.tv_client_name);
            tv_phone = view.findViewById(R.id.tv_phone);
            tv_pu_address = view.findViewById(R.id.tv_pu_address);
            tv_do_address = view.findViewById(R.id.tv_do_address);
        }
    }
}
