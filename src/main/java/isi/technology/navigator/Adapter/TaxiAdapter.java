/*
 * Lists available orders, each with a labelled pick-up line and 12-hour time, a labelled drop-off
 * line, the distance in miles, and an Accept button. It builds on BaseAdapter, which supplies the
 * context, the layout, getItem and the first part of the row bind. Accept clicks are subscribed
 * once per row and read the row's tag to find the order to pass to the ITaxiAdapter listener.
 */
package isi.technology.navigator.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding2.view.RxView;

import isi.technology.navigator.Adapter.Interface.ITaxiAdapter;
import isi.technology.navigator.ISIHelper;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.R;

import java.util.List;

/**
 * The available (taxi) orders of MainActivity's bottom sheet: pick-up time and address, drop-off
 * address and distance, with an Accept button that hands the order to the ITaxiAdapter listener.
 */
public class TaxiAdapter extends BaseAdapter<TaxiAdapter.ViewHolder, Order> {

    /**
     * Read at click time, so a listener set after rows already exist is still used; when it is
     * null, taps are ignored.
     */
    private ITaxiAdapter iTaxiAdapter;

    public TaxiAdapter(Context context, Integer layout, List<Order> listData) {
        super(context, layout, listData);
    }

    public void setOnTaxiAdapterListener(ITaxiAdapter iTaxiAdapter) {
        this.iTaxiAdapter = iTaxiAdapter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Must stay before the field binding, because the accept handler depends on what the base
        // bind does to the row.
        super.onBindViewHolder(holder, position);
        // Taken from BaseAdapter's list rather than from a field of this class.
        Order order = getItem(position);
        try {
            holder.tv_pu_address.setText(context.getResources().getText(R.string.pick_up_text));
            holder.tv_pu_address.append(": " + order.getPick_up_address() + "  " + ISIHelper.get12hTime(
                    order.getPerfect_pu_time() != null ? order.getPerfect_pu_time() : order.getInitial_time()));
            holder.tv_do_address.setText(context.getResources().getText(R.string.drop_off_text));
            holder.tv_do_address.append(": " + order.getDrop_off_address());
            holder.tv_distance.setText(context.getResources().getText(R.string.distance));
            // The distance is appended as given, with " mi" after it. For example, 3.5 shows the
            // distance label followed by " 3.5 mi".
            holder.tv_distance.append(" " + order.getDistance() + " mi");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_pu_address, tv_do_address, tv_distance;
        private Button btn_accept;

        private ViewHolder(View view) {
            super(view);
            tv_pu_address = view.findViewById(R.id.tv_pu_address);
            tv_do_address = view.findViewById(R.id.tv_do_address);
            tv_distance = view.findViewById(R.id.tv_distance);
            btn_accept = view.findViewById(R.id.btn_accept);
            // The row's tag holds the order it shows now (set in BaseAdapter's bind), so a
            // recycled row accepts its current order.
            RxView.clicks(btn_accept).subscribe(o -> {
                // The tag is cast at click time instead of being captured when the holder is made,
                // because this subscription lasts for the row's whole life.
                if (iTaxiAdapter != null) iTaxiAdapter.onAcceptTaxiOrder((Order) itemView.getTag());
            });
        }
    }
}
