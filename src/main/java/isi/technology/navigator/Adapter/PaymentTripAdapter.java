/*
 * Lists trips for a payment dialog, each row with a check box whose state lives in the Order's
 * selected flag rather than in the view, so it survives scrolling and row recycling. Toggling a
 * box updates that flag and then, if a listener is set, passes the order to IPaymentTripAdapter.
 * The amount column depends on the adapter's payment type: a voucher count for the voucher method,
 * otherwise a dollar price. Replacing the list clears every selection, and changing the payment
 * type rebinds all rows.
 */
package isi.technology.navigator.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import isi.technology.navigator.Adapter.Interface.IPaymentTripAdapter;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.ISIHelper;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.R;
import isi.technology.navigator.UI.Dialogs.NewPaymentDialog;

import java.util.List;

/**
 * The unpaid trips of NewPaymentDialog, each with a check box that selects it for payment. A trip
 * shows its price, or its voucher count when the payment type is voucher (4).
 */
public class PaymentTripAdapter extends RecyclerView.Adapter<PaymentTripAdapter.ViewHolder> {

    private Context context;
    private Integer layout;
    private List<Order> orderList;
    private NewPaymentDialog paymentDialog;
    /**
     * Starts at 0, so rows show prices until setPayment_type selects the voucher method.
     */
    private int payment_type = 0;

    /**
     * Optional; when it is null, checking a box still records the selection on the order, but no
     * one is told.
     */
    private IPaymentTripAdapter iPaymentTripAdapter;

    public PaymentTripAdapter(Context context, Integer layout, List<Order> orderList, NewPaymentDialog paymentDialog) {
        this.context = context;
        this.layout = layout;
        this.orderList = orderList;
        this.paymentDialog = paymentDialog;
    }

    public void setOnPaymentTripAdapterListener(IPaymentTripAdapter iPaymentTripAdapter) {
        this.iPaymentTripAdapter = iPaymentTripAdapter;
    }

    /**
     * Replaces the trips; a new list starts with nothing selected, as the dialog's totals restart
     * from zero.
     */
    public void addAllData(List<Order> orderList) {
        this.orderList = orderList;
        // Clears the flags on the Order objects themselves, so anything else holding these orders
        // also sees them as unselected.
        for (Order order : orderList)
            order.setSelected(false);
        notifyDataSetChanged();
    }

    /**
     * 0 none, 1 card, 2 cash, 3 check, 4 voucher.
     */
    public void setPayment_type(int payment_type) {
        this.payment_type = payment_type;
        // Every row rebinds, so the amount column switches between price and voucher text at once.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Order order = orderList.get(position);
        // Detach the listener of a recycled row so setChecked doesn't toggle its old trip.
        holder.cb_trip.setOnCheckedChangeListener(null);
        // The box is set from the order's flag, which is the only record of the selection.
        holder.cb_trip.setChecked(order.isSelected());
        holder.cb_trip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // The flag is updated before the listener is called, so the listener reads the
                // order's new selected state.
                order.setSelected(checked);
                if (iPaymentTripAdapter != null)
                    iPaymentTripAdapter.onSelectTrip(order);
            }
        });
        // Any exception while binding is printed and swallowed, as in the other adapters.
        try {
            holder.tv_client_name.setText(order.getClient_detail().getFirstName() + " " + order.getClient_detail().getLastName());
            // The trip line is the formatted date of the initial time, two spaces, then the
            // pick-up and drop-off addresses joined by " - ".
            holder.tv_trip.setText(ISIHelper.getDateOrder(order.getInitial_time()) + "  " + order.getPick_up_address() + " - " + order.getDrop_off_address());
            if (payment_type == ISIConstants.PaymentMethod.VOUCHER) {
                // With the voucher method, a row shows the order's voucher count followed by the
                // localized voucher word, for example 3 and that word.
                holder.tv_amount.setText(order.getVouchers() + " " + context.getResources().getString(R.string.voucher));
            } else {
                // Every other method, including 0, shows the price rounded by DoubleRound with a
                // leading dollar sign.
                holder.tv_amount.setText("$" + ISIHelper.DoubleRound(order.getPrice()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private CheckBox cb_trip;
        private TextView tv_client_name, tv_trip, tv_amount;

        private ViewHolder(View view) {
            super(view);
            cb_trip = view.findViewById(R.id.cb_trip);
            tv_client_name = view.findViewById(R.id.tv_client_name);
            tv_trip = view.findViewById(R.id.tv_trip);
            tv_amount = view.findViewById(R.id.tv_amount);
        }
    }
}
