/*
 * Draws each group of a multi-load as a row, titled with its pick-up address, time and client
 * count, and adds one inflated order line per client into orders_content. multiOrdersList drives
 * the rows and shrinks as orders are answered, while orderList stays the full set whose accept
 * flags the answers set. An answer on a line or a group sets the flag, removes the answered orders
 * from the groups, redraws, reports to IMultiOrderAdapter with the row's current position, and
 * checkEmpty then reports when no group is left.
 */
package isi.technology.navigator.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import isi.technology.navigator.Adapter.Interface.IMultiOrderAdapter;
import isi.technology.navigator.ISIHelper;
import isi.technology.navigator.Model.MultiLoad.MultiOrders;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.R;

import java.util.List;

/**
 * A multi-load's orders, one row per pick-up address group with an order line per client. An
 * independent driver accepts or declines a whole group or single orders; each handled order
 * leaves the list, its accept flag set, and the listener is told when no group is left. The
 * order list itself keeps every order of the multi-load.
 */
public class MultiOrderAdapter extends RecyclerView.Adapter<MultiOrderAdapter.ViewHolder> {

    private Context context;
    private Integer layout;
    /**
     * Answers only flip accept flags on these orders; only removeOrder takes orders out.
     */
    private List<Order> orderList;
    /**
     * One entry per row; answered orders and emptied groups are removed, so getItemCount shrinks
     * as the driver answers.
     */
    private List<MultiOrders> multiOrdersList;

    private IMultiOrderAdapter iMultiOrderAdapter;

    public MultiOrderAdapter(Context context, Integer layout, List<Order> orderList, List<MultiOrders> multiOrdersList) {
        this.context = context;
        this.layout = layout;
        this.orderList = orderList;
        this.multiOrdersList = multiOrdersList;
    }

    public void setOnMultiOrderAdapterListener(IMultiOrderAdapter iMultiOrderAdapter) {
        this.iMultiOrderAdapter = iMultiOrderAdapter;
    }

    /**
     * Keeps the passed lists themselves. Every order starts accepted, so viewing a multi-load
     * without single answers (office driver) takes all of its orders.
     */
    public void AddAllData(List<Order> orderList, List<MultiOrders> multiOrdersList) {
        // Both lists are kept by reference, so removals here change the caller's lists too.
        this.orderList = orderList;
        this.multiOrdersList = multiOrdersList;
        for (Order order : orderList)
            order.setAccept(true);
        notifyDataSetChanged();
    }

    public List<Order> getOrderList() {
        return orderList;
    }

    /**
     * Drops an order (for example one the dispatcher unassigned) from the list and its group.
     */
    public void removeOrder(Order order) {
        for (int i = orderList.size() - 1; i >= 0; i--) {
            // Compares by id and walks backwards, so every entry with that id goes.
            if (orderList.get(i).getId() == order.getId())
                orderList.remove(i);
        }
        removeFromGroups(order);
        notifyDataSetChanged();
    }

    private void removeFromGroups(Order order) {
        for (int i = multiOrdersList.size() - 1; i >= 0; i--) {
            List<Order> groupOrders = multiOrdersList.get(i).getOrderList();
            for (int j = groupOrders.size() - 1; j >= 0; j--) {
                if (groupOrders.get(j).getId() == order.getId())
                    groupOrders.remove(j);
            }
            // A group left empty is dropped, since onBindViewHolder titles each row from its first
            // order.
            if (groupOrders.isEmpty())
                multiOrdersList.remove(i);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MultiOrders multiOrders = multiOrdersList.get(position);
        // Cleared before the try, so a row that fails to bind does not keep the previous group's
        // lines.
        holder.orders_content.removeAllViews();
        // Any exception while binding is printed and swallowed, as in the other adapters.
        try {
            Order first = multiOrders.getOrderList().get(0);
            holder.tv_kind.setText(context.getResources().getText(R.string.pick_up_text));
            // For example a group of 3 reads the pick-up label, then " - 3 ", then the plural
            // string.
            holder.tv_kind.append(" - " + multiOrders.getOrderList().size() + " ");
            holder.tv_kind.append(context.getResources().getText(multiOrders.getOrderList().size() > 1 ? R.string.customers : R.string.customer_text));
            // The group row names no client; the names are on the order lines below it.
            holder.tv_client_name.setVisibility(View.GONE);
            // Address and time come from the group's first order, the planned pick-up time winning
            // over the initial time when set.
            holder.tv_info.setText(first.getPick_up_address() + "  " + ISIHelper.get12hTime(
                    first.getPerfect_pu_time() != null ? first.getPerfect_pu_time() : first.getInitial_time()));

            for (Order order : multiOrders.getOrderList())
                holder.orders_content.addView(getOrderView(holder, order));
            holder.orders_content.setVisibility(View.VISIBLE);

            holder.btn_independent_content.setVisibility(EventAdapter.isIndependentDriver() ? View.VISIBLE : View.GONE);
            holder.btn_accept.setText("Accept All");
            holder.btn_decline.setText("Decline All");
            holder.btn_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so the current row position is
                    // reported; RecyclerView returns NO_POSITION while the row is being rebound.
                    onGroupAnswer(multiOrders, holder.getAdapterPosition(), true);
                }
            });
            holder.btn_decline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onGroupAnswer(multiOrders, holder.getAdapterPosition(), false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One client's line in a group, built from the same row layout, with its own answer buttons.
     */
    private View getOrderView(final ViewHolder holder, final Order order) {
        // Inflated from the same row layout into orders_content without attaching; the loop in
        // onBindViewHolder adds it.
        View view = LayoutInflater.from(context).inflate(layout, holder.orders_content, false);
        TextView tv_kind = view.findViewById(R.id.tv_kind);
        TextView tv_client_name = view.findViewById(R.id.tv_client_name);
        TextView tv_info = view.findViewById(R.id.tv_info);
        // The kind line is hidden on order lines, so only the group row shows it.
        tv_kind.setVisibility(View.GONE);
        tv_client_name.setText(order.getClient_detail().getFirstName() + " " + order.getClient_detail().getLastName());
        tv_info.setText(context.getResources().getText(R.string.drop_off_text));
        tv_info.append(": " + order.getDrop_off_address());

        // Only an independent driver sees answer buttons, on groups and single orders alike.
        view.findViewById(R.id.btn_independent_content).setVisibility(EventAdapter.isIndependentDriver() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position of the group row that holds this line, not an index of the
                // order.
                onOrderAnswer(order, holder.getAdapterPosition(), true);
            }
        });
        view.findViewById(R.id.btn_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOrderAnswer(order, holder.getAdapterPosition(), false);
            }
        });
        // Tapping the line itself selects the order without answering it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iMultiOrderAdapter != null)
                    iMultiOrderAdapter.onMultiOrderSelect(order, holder.getAdapterPosition());
            }
        });
        return view;
    }

    private void onOrderAnswer(Order order, int position, boolean accept) {
        order.setAccept(accept);
        // The order leaves its group, and the group leaves if emptied, but it stays in orderList
        // with its flag.
        removeFromGroups(order);
        notifyDataSetChanged();
        if (iMultiOrderAdapter != null) {
            if (accept)
                iMultiOrderAdapter.onOrderAccept(order, position);
            else
                iMultiOrderAdapter.onOrderDecline(order, position);
        }
        // Runs after the listener, so onMultiOrderIsEmpty comes last.
        checkEmpty();
    }

    private void onGroupAnswer(MultiOrders multiOrders, int position, boolean accept) {
        for (Order order : multiOrders.getOrderList())
            order.setAccept(accept);
        // Removes the group after flagging all its orders; List.remove matches with equals, and
        // orderList is left as is.
        multiOrdersList.remove(multiOrders);
        notifyDataSetChanged();
        if (iMultiOrderAdapter != null) {
            if (accept)
                iMultiOrderAdapter.onOrdersAccept(multiOrders, position);
            else
                iMultiOrderAdapter.onOrdersDecline(multiOrders, position);
        }
        checkEmpty();
    }

    private void checkEmpty() {
        // Without a listener the empty state is not reported at all.
        if (multiOrdersList.isEmpty() && iMultiOrderAdapter != null)
            iMultiOrderAdapter.onMultiOrderIsEmpty();
    }

    @Override
    public int getItemCount() {
        // Counts groups, not orders.
        return multiOrdersList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_kind, tv_client_name, tv_info;
        private LinearLayout orders_content, btn_independent_content;
        private Button btn_accept, btn_decline;

        private ViewHolder(View view) {
            super(view);
            tv_kind = view.findViewById(R.id.tv_kind);
            tv_client_name = view.findViewById(R.id.tv_client_name);
            tv_info = view.findViewById(R.id.tv_info);
            orders_content = view.findViewById(R.id.orders_content);
            btn_independent_content = view.findViewById(R.id.btn_independent_content);
            btn_accept = view.findViewById(R.id.btn_accept);
            btn_decline = view.findViewById(R.id.btn_decline);
        }
    }
}
