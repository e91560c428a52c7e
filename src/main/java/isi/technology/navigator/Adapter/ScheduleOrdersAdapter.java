/*
 * Shows the driver's scheduled orders as cards: a colored header with client and status, the
 * pick-up date and time, the pick-up and drop-off addresses, an optional driver price, and a row
 * of action buttons. Each bind first hides every child of the button container. setActions then
 * reveals the buttons that the order's status and the stored user profile allow, and showAction
 * gives each revealed button a click handler that routes by view id to the IOrderAction listener.
 * Card taps and the payment button go to the separate IOrdersAdapter listener instead. Pricing and
 * cancel rights are read from the stored profile on every bind.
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

import isi.technology.navigator.Adapter.Interface.IOrderAction;
import isi.technology.navigator.Adapter.Interface.IOrdersAdapter;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.ISIHelper;
import isi.technology.navigator.ISISettings;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.SharedPreferencesManager;

import java.util.List;

/**
 * The driver's scheduled orders, one card each, with the buttons its status allows: decline for
 * an offered order (2), in route for an assigned one (3), loaded and no show on the way to the
 * pick-up (5), complete and payment on the way to the drop-off (6), and dispatch for a will-call
 * order. Tapping a card selects the order.
 */
public class ScheduleOrdersAdapter extends RecyclerView.Adapter<ScheduleOrdersAdapter.ViewHolder> {

    /**
     * Used for the header colors and the price label.
     */
    private Context context;
    private Integer layout;
    /**
     * Held by reference, so clear and removeOrder act on whichever list was passed last.
     */
    private List<Order> orderList;

    /**
     * Receives card selection and payment taps; it may be null, and each click checks for that
     * before calling.
     */
    private IOrdersAdapter iOrdersAdapter;
    /**
     * Receives every action from buttons wired by showAction; when it is null, those buttons still
     * show but do nothing when tapped.
     */
    private IOrderAction iOrderAction;

    public ScheduleOrdersAdapter(Context context, Integer layout, List<Order> orderList) {
        this.context = context;
        this.layout = layout;
        this.orderList = orderList;
    }

    public void setOnScheduleOrdersListener(IOrdersAdapter iOrdersAdapter) {
        this.iOrdersAdapter = iOrdersAdapter;
    }

    public void setOnScheduleOrders(IOrderAction iOrderAction) {
        this.iOrderAction = iOrderAction;
    }

    /**
     * Keeps the passed list itself, so later clear and removeOrder change the caller's list.
     */
    public void AddAllData(List<Order> orderList) {
        this.orderList = orderList;
        notifyDataSetChanged();
    }

    public void clear() {
        // Empties the held list object itself, which is the caller's list when it came from the
        // constructor or AddAllData.
        orderList.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes the order with the same id; nothing happens when it is not listed.
     */
    public void removeOrder(Order order) {
        // Stops at the first match, so only one order with that id is removed; returning also
        // avoids stepping past the entry that shifts into index i.
        for (int i = 0; i < orderList.size(); i++) {
            if (orderList.get(i).getId() == order.getId()) {
                orderList.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Order order = orderList.get(position);
        // Every child of btn_content is hidden before setActions runs, because a recycled card may
        // still show the buttons of the order it held before.
        for (int i = 0; i < holder.btn_content.getChildCount(); i++)
            holder.btn_content.getChildAt(i).setVisibility(View.GONE);
        // A new listener is made on each bind and captures this order, so a recycled card selects
        // the order it shows now.
        holder.ln_order_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iOrdersAdapter != null)
                    iOrdersAdapter.onSelectOrder(order, holder.ln_order_item);
            }
        });
        // Any exception while binding is printed and swallowed, as in the other adapters.
        try {
            // The header is colored before any text is read from the order, so it is set even if a
            // later line throws.
            setStatusColor(holder, order);
            holder.tv_client_name.setText(order.getClient_detail().getFirstName() + " " + order.getClient_detail().getLastName());
            holder.tv_status.setText(order.getStatus_value());
            // The perfect pick-up time comes first, the initial time only without it.
            String time = order.getPerfect_pu_time() != null ? order.getPerfect_pu_time() : order.getInitial_time();
            // The date and the clock come from the same string, so a present perfect time supplies
            // both even when the initial time differs.
            holder.tv_time.setText(ISIHelper.getDateOrder(time) + "  " + ISIHelper.get12hTime(time));
            holder.tv_pu_address.setText("PU: " + order.getPick_up_address());
            holder.tv_do_address.setText("DO: " + order.getDrop_off_address());
            // The planned drop-off time is appended only when present; otherwise the line ends
            // with the address.
            if (order.getPlanned_do() != null)
                holder.tv_do_address.append("  " + ISIHelper.get12hTime(order.getPlanned_do()));
            // When pricing is off, the price view is hidden so that a recycled card drops a price
            // it showed before.
            if (isShowPricing()) {
                holder.tv_price.setText(context.getResources().getText(R.string.price));
                holder.tv_price.append(" " + order.getDriver_price() + " $");
                holder.tv_price.setVisibility(View.VISIBLE);
            } else {
                holder.tv_price.setVisibility(View.GONE);
            }
            // Buttons are set last, so an exception on any earlier line skips them and leaves
            // every button hidden.
            setActions(holder, order);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blue on the way to the pick-up (5), green on the way to the drop-off (6), gray otherwise; a
     * multi-load order's fake status counts as its status.
     */
    private void setStatusColor(ViewHolder holder, Order order) {
        // The fake status wins whenever it is not null. For example, an order whose status is
        // LOADED but whose fake status is IN_ROUTE gets the blue header.
        int status = order.getFake_status() != null ? order.getFake_status() : order.getStatus();
        int background = context.getResources().getColor(R.color.gray1);
        int text = context.getResources().getColor(android.R.color.black);
        if (status == ISIConstants.OrderStatus.IN_ROUTE) {
            background = context.getResources().getColor(android.R.color.holo_blue_dark);
            text = context.getResources().getColor(android.R.color.white);
        }
        if (status == ISIConstants.OrderStatus.LOADED) {
            background = context.getResources().getColor(R.color.green1);
            text = context.getResources().getColor(android.R.color.white);
        }
        holder.header_content.setBackgroundColor(background);
        holder.tv_client_name.setTextColor(text);
        holder.tv_status.setTextColor(text);
    }

    private void setActions(ViewHolder holder, final Order order) {
        // A will-call order can only be dispatched.
        if (order.isWillCall()) {
            showAction(holder.btn_dispatch, order);
            return;
        }
        if (order.getStatus() == ISIConstants.OrderStatus.OFFERED) {
            showAction(holder.btn_decline, order);
        }
        if (order.getStatus() == ISIConstants.OrderStatus.ASSIGNED) {
            showAction(holder.btn_in_route, order);
        }
        // Navigation stays available for every active status from assigned through loaded; the
        // Google Maps button also needs the app setting that allows it.
        if (order.getStatus() == ISIConstants.OrderStatus.ASSIGNED || order.getStatus() == ISIConstants.OrderStatus.IN_ROUTE || order.getStatus() == ISIConstants.OrderStatus.LOADED) {
            showAction(holder.btn_navigate, order);
            if (ISISettings.getInstance().isMobile_can_use_google_maps())
                showAction(holder.btn_google, order);
        }
        if (order.getStatus() == ISIConstants.OrderStatus.IN_ROUTE) {
            showAction(holder.btn_loaded, order);
            showAction(holder.btn_no_show, order);
        }
        if (order.getStatus() == ISIConstants.OrderStatus.LOADED) {
            showAction(holder.btn_complete, order);
            // Payment needs an unpaid order and pricing shown. The button is wired here rather
            // than through showAction because it reports to IOrdersAdapter, not IOrderAction.
            if (!order.isIs_payed() && isShowPricing()) {
                holder.btn_pay.setVisibility(View.VISIBLE);
                holder.btn_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (iOrdersAdapter != null)
                            iOrdersAdapter.onOrderPayment(order);
                    }
                });
            }
        }
        // Cancel is offered only before loading, that is while assigned or in route, and only when
        // a driver setting permits it.
        if ((order.getStatus() == ISIConstants.OrderStatus.ASSIGNED || order.getStatus() == ISIConstants.OrderStatus.IN_ROUTE) && isCancelAllowed()) {
            showAction(holder.btn_cancel, order);
        }
    }

    /**
     * The click listener is replaced on each bind, so a button on a recycled card acts on the
     * order it shows now.
     */
    private void showAction(final Button button, final Order order) {
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iOrderAction == null)
                    return;
                // The action is chosen by the button's view id; a button whose id matches none of
                // these checks does nothing when tapped.
                if (button.getId() == R.id.btn_dispatch)
                    iOrderAction.onDispatch(order);
                if (button.getId() == R.id.btn_decline)
                    iOrderAction.onDecline(order);
                if (button.getId() == R.id.btn_in_route)
                    iOrderAction.onInRoute(order);
                if (button.getId() == R.id.btn_navigate)
                    iOrderAction.onNavigateTo(order);
                if (button.getId() == R.id.btn_google)
                    iOrderAction.onNavigateToGoogle(order);
                if (button.getId() == R.id.btn_loaded)
                    iOrderAction.onLoaded(order);
                if (button.getId() == R.id.btn_no_show)
                    iOrderAction.onNoShow(order);
                if (button.getId() == R.id.btn_complete)
                    iOrderAction.onComplete(order);
                if (button.getId() == R.id.btn_cancel)
                    iOrderAction.onCancel(order);
            }
        });
    }

    private boolean isShowPricing() {
        // False when no user profile is stored; otherwise the profile's show-orders-pricing flag
        // decides.
        return SharedPreferencesManager.getInstance().getUserProfile() != null &&
                SharedPreferencesManager.getInstance().getUserProfile().getProfile().isShow_orders_pricing();
    }

    /**
     * The driver settings allow cancelling at any time or at the pick-up; the fragment checks the
     * place.
     */
    private boolean isCancelAllowed() {
        // The profile and the driver settings are each checked for null in turn, so if either is
        // missing, no cancel button is shown.
        return SharedPreferencesManager.getInstance().getUserProfile() != null &&
                SharedPreferencesManager.getInstance().getUserProfile().getProfile().getDriver_settings() != null &&
                (SharedPreferencesManager.getInstance().getUserProfile().getProfile().getDriver_settings().isDriver_cancel_order_anytime() ||
                        SharedPreferencesManager.getInstance().getUserProfile().getProfile().getDriver_settings().isDriver_cancel_order_at_pu());
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * ln_order_item is the tappable card, header_content the colored header, and btn_content
         * the container whose children are all hidden at each bind.
         */
        private LinearLayout ln_order_item, header_content, btn_content;
        private TextView tv_client_name, tv_status, tv_time, tv_pu_address, tv_do_address, tv_price;
        private Button btn_dispatch, btn_decline, btn_in_route, btn_navigate, btn_google, btn_loaded,
                btn_no_show, btn_complete, btn_pay, btn_cancel;

        public ViewHolder(View itemView) {
            super(itemView);
            ln_order_item = itemView.findViewById(R.id.ln_order_item);
            header_content = itemView.findViewById(R.id.header_content);
            btn_content = itemView.findViewById(R.id.btn_content);
            tv_client_name = itemView.findViewById(R.id.tv_client_name);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_pu_address = itemView.findViewById(R.id.tv_pu_address);
            tv_do_address = itemView.findViewById(R.id.tv_do_address);
            tv_price = itemView.findViewById(R.id.tv_price);
            btn_dispatch = itemView.findViewById(R.id.btn_dispatch);
            btn_decline = itemView.findViewById(R.id.btn_decline);
            btn_in_route = itemView.findViewById(R.id.btn_in_route);
            btn_navigate = itemView.findViewById(R.id.btn_navigate);
            btn_google = itemView.findViewById(R.id.btn_google);
            btn_loaded = itemView.findViewById(R.id.btn_loaded);
            btn_no_show = itemView.findViewById(R.id.btn_no_show);
            btn_complete = itemView.findViewById(R.id.btn_complete);
            btn_pay = itemView.findViewById(R.id.btn_pay);
            btn_cancel = itemView.findViewById(R.id.btn_cancel);
        }
    }
}
