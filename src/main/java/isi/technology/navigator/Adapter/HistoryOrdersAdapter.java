/*
 * Binds a list of orders to rows showing the customer name, drop-off address, status and distance
 * in miles. The driver price in dollars is shown only when the stored user profile allows it. Each
 * bind reads the profile from SharedPreferencesManager, and any exception while binding a row is
 * printed, leaving that row partly filled. Orders can be appended, replaced, removed by index or
 * cleared, each with a full redraw, and getHistoryOrders exposes the live list.
 */
package isi.technology.navigator.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.SharedPreferencesManager;

import java.util.List;

public class HistoryOrdersAdapter extends RecyclerView.Adapter<HistoryOrdersAdapter.ViewHolder> {

    private Context context;
    private Integer layout;
    private List<Order> orderList;

    public HistoryOrdersAdapter(Context context, Integer layout, List<Order> orderList) {
        this.context = context;
        this.orderList = orderList;
        this.layout = layout;
    }

    public void addData(Order order) {
        orderList.add(order);
        notifyDataSetChanged();
    }

    public void clear() {
        orderList.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference rather than copying it, so later changes act on the caller's
     * list.
     */
    public void AddAllData(List<Order> orderList) {
        this.orderList = orderList;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list, which may be one installed by AddAllData.
     */
    public void addData(List<Order> orderList) {
        this.orderList.addAll(orderList);
        notifyDataSetChanged();
    }

    /**
     * Removes by index, and an index outside the list throws IndexOutOfBoundsException. The whole
     * list is redrawn rather than sending a single-item removal notice.
     */
    public void removeOrder(int position) {
        orderList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy. Changes made through it are not notified to the view.
     */
    public List<Order> getHistoryOrders() {
        return orderList;
    }

    @Override
    public HistoryOrdersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new HistoryOrdersAdapter.ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(HistoryOrdersAdapter.ViewHolder holder, final int position) {
        try {
            // With no client detail the name is set to null, which shows as empty. Example: first
            // name Ann and last name Lee show as "Ann Lee".
            holder.tv_customer.setText(orderList.get(position).getClient_detail() != null ? orderList.get(position).getClient_detail().getFirstName() + " " + orderList.get(position).getClient_detail().getLastName() : null);
            holder.tv_address.setText(context.getResources().getText(R.string.address));
            // setText followed by append builds "label: address". A null drop-off address appends
            // the word null through string concatenation.
            holder.tv_address.append(": " + orderList.get(position).getDrop_off_address());
            holder.tv_status.setText(orderList.get(position).getStatus_value());
            holder.tv_distance.setText(context.getResources().getText(R.string.distance));
            // Example: a distance of 3.5 shows as the distance label followed by " 3.5 mi".
            holder.tv_distance.append(" " + orderList.get(position).getDistance() + " mi");
            // The pricing flag is read from the stored profile on every bind. A change to it
            // therefore takes effect on the next redraw. Without a stored profile the price is
            // hidden.
            if (SharedPreferencesManager.getInstance().getUserProfile() == null || SharedPreferencesManager.getInstance().getUserProfile().getProfile() == null
                    || !SharedPreferencesManager.getInstance().getUserProfile().getProfile().isShow_orders_pricing())
                holder.tv_price.setVisibility(View.GONE);
            else {
                holder.tv_price.setText(context.getResources().getText(R.string.price));
                // Example: a driver price of 12 shows as the price label followed by " 12 $".
                holder.tv_price.append(" " + orderList.get(position).getDriver_price() + " $");
                holder.tv_price.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    /**
     * Holds the five text views that every bind fills.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_customer;
        private TextView tv_address;
        private TextView tv_status;
        private TextView tv_distance;
        private TextView tv_price;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_customer = itemView.findViewById(R.id.tv_customer);
            tv_address = itemView.findViewById(R.id.tv_address);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_distance = itemView.findViewById(R.id.tv_distance);
            tv_price = itemView.findViewById(R.id.tv_price);
        }
    }

}
