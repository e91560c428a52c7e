/*
 * Binds a list of MultiVehicleRoute entries to RecyclerView rows, one row per entry, and describes
 * each entry by its first stop. Row colors come from the row position and the first stop's kind,
 * then checkTripType fills in the text: a customer count, the names of each stop's order found in
 * OrdersSingleton, and either an address with a time or a depot or home label. The list is held by
 * reference, so addData grows the caller's list while addAllData swaps it for another; both redraw
 * every row.
 */
package isi.technology.navigator.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import isi.technology.navigator.ISIHelper;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Route.MultiVehicleRoute;
import isi.technology.navigator.Model.Route.VehicleRoute;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.OrdersSingleton;

import java.util.List;

public class TripAdapter extends RecyclerView.Adapter<TripAdapter.ViewHolder>
{
    /**
     * Used to look up the colors and strings applied while binding.
     */
    private Context context;
    /**
     * Layout resource id inflated for every row; it must contain the view ids that ViewHolder
     * looks up.
     */
    private Integer layout;
    /**
     * Held by reference, not copied, and must be non-null because getItemCount reads its size.
     */
    private List<MultiVehicleRoute> multiVehicleRoutes;

    public TripAdapter(Context context, Integer layout, List<MultiVehicleRoute> multiVehicleRoutes)
    {
        this.context = context;
        this.multiVehicleRoutes = multiVehicleRoutes;
        this.layout = layout;
    }

    /**
     * Replaces the held list with the given one and redraws all rows; later addData calls then
     * append to this new list.
     */
    public void addAllData(List<MultiVehicleRoute> multiVehicleRoutes)
    {
        this.multiVehicleRoutes = multiVehicleRoutes;
        notifyDataSetChanged();
    }

    /**
     * Appends to the list currently held, which is the caller's own object, so the caller sees the
     * added entries; a list that does not support addAll throws here.
     */
    public void addData(List<MultiVehicleRoute> multiVehicleRoutes)
    {
        this.multiVehicleRoutes.addAll(multiVehicleRoutes);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // The same layout id is used whatever the viewType; attachToRoot is false because the
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(this.layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        // Only the first row is highlighted: blue with white text, switched to green when its
        // first stop is a drop-off.
        if (position == 0)
        {
            // With an empty stop list the first row gets no color change here, so it keeps the
            // colors from its previous binding.
            if(!multiVehicleRoutes.get(position).getVehicleRouteList().isEmpty())
            {
                holder.shift_content.setBackgroundColor(context.getResources().getColor(android.R.color.holo_blue_dark));
                holder.tv_kind.setTextColor(context.getResources().getColor(android.R.color.white));
                // Checked after the blue is set, so a first stop of kind "DO" ends up green with
                // white text.
                if (multiVehicleRoutes.get(position).getVehicleRouteList().get(0).getKind().equals("DO"))
                {
                    holder.shift_content.setBackgroundColor(context.getResources().getColor(R.color.green1));
                    holder.tv_kind.setTextColor(context.getResources().getColor(android.R.color.white));
                }
            }
        }
        else
        {
            // Every row after the first is gray with black text, whatever its kind.
            holder.shift_content.setBackgroundColor(context.getResources().getColor(R.color.gray1));
            holder.tv_kind.setTextColor(context.getResources().getColor(android.R.color.black));
        }

        // Text is set after the colors. A route with an empty list clears the holder's previous
        // text.
        checkTripType(holder, multiVehicleRoutes.get(position));
    }

    @Override
    public int getItemCount()
    {
        return multiVehicleRoutes.size();
    }

    /**
     * Looks up the row's views once per inflated layout so each bind can reuse them.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView tv_kind, tv_info, tv_client_name, tv_count_customer;
        private LinearLayout shift_content;

        private ViewHolder(View view)
        {
            super(view);
            shift_content = view.findViewById(R.id.shift_content);
            tv_kind = view.findViewById(R.id.tv_kind);
            tv_info = view.findViewById(R.id.tv_info);
            tv_count_customer = view.findViewById(R.id.tv_count_customer);
            tv_client_name = view.findViewById(R.id.tv_client_name);
        }
    }

    /**
     * Fills the row's text from the route's stop list; any exception is printed and leaves the row
     * partly updated.
     */
    private void checkTripType(ViewHolder holder, MultiVehicleRoute multiVehicleRoute)
    {
        try
        {
            if (!multiVehicleRoute.getVehicleRouteList().isEmpty())
            {
                // For example, three stops give "3" followed by the plural string, and one stop
                // gives "1" followed by the singular string.
                holder.tv_count_customer.setText(String.valueOf(multiVehicleRoute.getVehicleRouteList().size()));

                if (multiVehicleRoute.getVehicleRouteList().size() > 1)
                {
                    holder.tv_count_customer.append (" " + context.getResources().getString(R.string.customers));
                }
                else
                {
                    holder.tv_count_customer.append (" " + context.getResources().getString(R.string.customer_text));
                }

                // The first stop's order supplies the addresses and times below; it is null when
                // OrdersSingleton does not hold that order.
                Order order = OrdersSingleton.getInstance().findOrderById(multiVehicleRoute.getVehicleRouteList().get(0).getOrder());

                StringBuilder stringBuilder = new StringBuilder();
                // Adds one "first last" line per stop whose order is found, so three stops with
                // one unknown order give two lines.
                for (int i = 0; i < multiVehicleRoute.getVehicleRouteList().size(); i ++)
                {
                    Order stopOrder = OrdersSingleton.getInstance().findOrderById(multiVehicleRoute.getVehicleRouteList().get(i).getOrder());
                    if (stopOrder != null)
                    {
                        stringBuilder.append(stopOrder.getClient_detail().getFirstName()).append(" ")
                                     .append(stopOrder.getClient_detail().getLastName()).append("\n");
                    }
                }

                holder.tv_client_name.setText(stringBuilder.toString());

                // When the first stop's order is missing, PU and DO rows keep the kind and info
                // text from the holder's previous binding.
                if (order != null)
                {
                    if (multiVehicleRoute.getVehicleRouteList().get(0).getKind().equals("PU"))
                    {
                        holder.tv_count_customer.setVisibility(View.VISIBLE);
                        holder.tv_kind.setText(context.getResources().getText(R.string.pick_up_text));
                        holder.tv_info.setText(order.getPick_up_address());
                        holder.tv_info.append("\n");

                        String puTime;
                        // Prefers the perfect pick-up time and falls back to the initial time;
                        // ISIHelper turns either into 12-hour text.
                        if (order.getPerfect_pu_time() != null)
                        {
                            puTime = ISIHelper.get12hTime(order.getPerfect_pu_time());
                        }
                        else
                        {
                            puTime = ISIHelper.get12hTime(order.getInitial_time());
                        }

                        holder.tv_info.append(puTime);
                    }

                    if (multiVehicleRoute.getVehicleRouteList().get(0).getKind().equals("DO"))
                    {
                        holder.tv_count_customer.setVisibility(View.VISIBLE);
                        holder.tv_kind.setText(context.getResources().getText(R.string.drop_off_text));
                        holder.tv_info.setText(order.getDrop_off_address());
                        holder.tv_info.append("\n");
                        // Without a planned drop-off time, the info ends with the address and a
                        // trailing newline.
                        if (order.getPlanned_do() != null)
                        {
                            holder.tv_info.append(ISIHelper.get12hTime(order.getPlanned_do()));
                        }
                    }
                }

                // DEPOT and HOME rows use the stop's own address, so they do not need the order
                // found above, and they hide the customer count that PU and DO rows make visible.
                if (multiVehicleRoute.getVehicleRouteList().get(0).getKind().equals("DEPOT"))
                {
                    holder.tv_kind.setText(context.getResources().getText(R.string.depot));
                    holder.tv_info.setText(multiVehicleRoute.getVehicleRouteList().get(0).getAddress());
                    holder.tv_count_customer.setVisibility(View.GONE);
                }

                if (multiVehicleRoute.getVehicleRouteList().get(0).getKind().equals("HOME"))
                {
                    holder.tv_kind.setText(context.getResources().getText(R.string.home));
                    holder.tv_info.setText(multiVehicleRoute.getVehicleRouteList().get(0).getAddress());
                    holder.tv_count_customer.setVisibility(View.GONE);
                }
            }
            else
            {
                // Clears all four texts so a recycled holder shows nothing from its earlier route.
                holder.tv_kind.setText(null);
                holder.tv_info.setText(null);
                holder.tv_client_name.setText(null);
                holder.tv_count_customer.setText(null);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
