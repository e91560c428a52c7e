/*
 * Serves one of two row layouts, chosen by the layout id given at construction. With item_item the
 * user ticks an item and raises or lowers its count; with item_info_item the row shows an item's
 * name and count read-only. Ticks and counts are written straight onto the Item objects in the
 * list, and getItems later returns the ticked ones. The view holder looks up only the views of the
 * chosen layout, and binding applies the same layout check before touching them.
 */
package isi.technology.navigator.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

import isi.technology.navigator.Model.Vehicle.Item;
import isi.technology.navigator.R;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

    private Context context;
    private Integer layout;
    private List<Item> itemList;

    public ItemAdapter(Context context, Integer layout, List<Item> itemList) {
        this.context = context;
        this.itemList = itemList;
        this.layout = layout;
    }

    public void addData(Item item) {
        itemList.add(item);
        notifyDataSetChanged();
    }

    public void clear() {
        itemList.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference rather than appending, so later addData calls act on the passed
     * list.
     */
    public void addAllData(List<Item> itemList) {
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    public void addData(List<Item> itemList) {
        this.itemList.addAll(itemList);
        notifyDataSetChanged();
    }

    /**
     * Adds or subtracts one and shows the new count. This path never takes the count below zero.
     * Example: a count of 0 with minus stays 0, and a count of 2 with plus becomes 3.
     */
    private void updateCount(ViewHolder holder, Item item, boolean isPlus) {
        if (isPlus) {
            item.setCount(item.getCount() + 1);
        } else {
            if (item.getCount() > 0)
                item.setCount(item.getCount() - 1);
        }
        holder.tv_count.setText(String.valueOf(item.getCount()));
    }

    /**
     * Builds a new list holding only the selected items, in list order. It is empty when none are
     * ticked.
     */
    public List<Item> getItems() {
        List<Item> selectedItems = new ArrayList<>();

        for (Item item : itemList)
            if (item.isSelected())
                selectedItems.add(item);

        return selectedItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            // layout is an Integer compared with == against an int resource id, so it is unboxed
            // and compared by value.
            if (layout == R.layout.item_item) {
                // detach the listener of a recycled row so setChecked doesn't toggle its old item
                holder.cb_item.setOnCheckedChangeListener(null);
                holder.cb_item.setChecked(itemList.get(position).isSelected());
                holder.tv_item.setText(itemList.get(position).getName());
                holder.cb_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Toggles the stored flag instead of reading the checked state b. This
                        // stays in step because the box was set from the same flag before the
                        // listener was attached.
                        if (itemList.get(position).isSelected())
                            itemList.get(position).setSelected(false);
                        else
                            itemList.get(position).setSelected(true);
                    }
                });

                // Each click handler uses the holder and position captured at this bind.
                RxView.clicks(holder.btn_minus)
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                updateCount(holder, itemList.get(position), false);
                            }
                        });

                RxView.clicks(holder.btn_plus)
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                updateCount(holder, itemList.get(position), true);
                            }
                        });
            }

            // A separate if rather than else, but the two layout ids differ, so at most one branch
            // runs.
            if (layout == R.layout.item_info_item) {
                holder.tv_item.setText(itemList.get(position).getName());
                // Shows the count with an X prefix, for example "X3" for a count of 3.
                holder.tv_item_count.setText("X" + itemList.get(position).getCount());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Non-static, so it reads the adapter's layout to decide which views to look up. Views that
     * belong only to the other layout stay null.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private CheckBox cb_item;
        private TextView tv_item, tv_count, tv_item_count;
        private Button btn_minus, btn_plus;

        public ViewHolder(View itemView) {
            super(itemView);
            if (layout == R.layout.item_item) {
                tv_item = itemView.findViewById(R.id.tv_item);
                cb_item = itemView.findViewById(R.id.cb_item);
                tv_count = itemView.findViewById(R.id.tv_count);
                btn_minus = itemView.findViewById(R.id.btn_minus);
                btn_plus = itemView.findViewById(R.id.btn_plus);
            }

            if (layout == R.layout.item_info_item) {
                tv_item_count = itemView.findViewById(R.id.tv_item_count);
                tv_item = itemView.findViewById(R.id.tv_item);
            }
        }

    }
}
