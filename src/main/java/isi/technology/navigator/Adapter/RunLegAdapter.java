/*
 * Shows a leg's orders read-only: client name, a labelled pick-up line with a 12-hour time, and a
 * labelled drop-off line. The list is shared by reference with the caller through the constructor,
 * addAllData and getOrderList. removeOrder therefore edits that same list and then rebinds all
 * rows.
 */
package isi.technology.navigator.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import isi.technology.navigator.ISIHelper;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.R;

import java.util.List;

/**
 * The orders of a run leg, read only: client, pick-up with its time, and drop-off.
 */
public class RunLegAdapter extends RecyclerView.Adapter<RunLegAdapter.ViewHolder> {

    /**
     * Used only to read the label strings.
     */
    private Context context;
    private Integer layout;
    private List<Order> orderList;

    public RunLegAdapter(Context context, Integer layout, List<Order> orderList) {
        this.context = context;
        this.layout = layout;
        this.orderList = orderList;
    }

    /**
     * Keeps the passed list itself, so removeOrder changes the caller's list.
     */
    public void addAllData(List<Order> orderList) {
        this.orderList = orderList;
        notifyDataSetChanged();
    }

    /**
     * Returns the held list itself, not a copy, so the caller's changes to it affect the rows once
     * the adapter is notified.
     */
    public List<Order> getOrderList() {
        return orderList;
    }

    /**
     * Removes the order with the same id; nothing happens when it is not listed.
     */
    public void removeOrder(Order order) {
        // Walks backwards, so removing an entry does not shift indexes still to be visited. It
        // does not stop at the first match: every order with that id is removed, and each removal
        // triggers a full rebind.
        for (int i = orderList.size() - 1; i >= 0; i--) {
            if (orderList.get(i).getId() == order.getId()) {
                orderList.remove(i);
                notifyDataSetChanged();
            }
        }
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
            // tv_kind receives the client name and tv_client_name the pick-up line, so the view
            // ids do not match the text they hold.
            holder.tv_kind.setText(order.getClient_detail().getFirstName() + " " + order.getClient_detail().getLastName());
            holder.tv_client_name.setText(context.getResources().getText(R.string.pick_up_text));
            // The perfect pick-up time is used when present, otherwise the initial time. For
            // example, a null perfect time shows the initial time in 12-hour form.
            holder.tv_client_name.append(": " + order.getPick_up_address() + "  " + ISIHelper.get12hTime(
                    order.getPerfect_pu_time() != null ? order.getPerfect_pu_time() : order.getInitial_time()));
            holder.tv_info.setText(context.getResources().getText(R.string.drop_off_text));
            holder.tv_info.append(": " + order.getDrop_off_address());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_kind, tv_client_name, tv_info;

        private ViewHolder(View view) {
            super(view);
            tv_kind = view.findViewById(R.id.tv_kind);
            tv_client_name = view.findViewById(R.id.tv_client_name);
            tv_info = view.findViewById(R.id.tv_info);
        }
    }
}
