/*
 * Generic RecyclerView adapter base that holds a context, a layout resource id and a list of items
 * of type M, and leaves view-holder creation to subclasses. Each bind tags the row view with its
 * item. The list-changing methods either change the list in place or replace it, and then notify
 * the view.
 */
package isi.technology.navigator.Adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder, M> extends RecyclerView.Adapter<VH> {

    protected List<M> listData;
    protected Context context;
    protected Integer layout;

    public BaseAdapter(Context context, Integer layout, List<M> listData) {
        this.listData = listData;
        this.context = context;
        this.layout = layout;

    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The tag lets code that holds only the row view get its item back through getTag.
        holder.itemView.setTag(listData.get(position));
    }

    public M getItem(int position) {
        return listData.get(position);
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public void add(M item) {
        listData.add(item);
        notifyDataSetChanged();
    }

    public void add(List<M> items) {
        listData.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Despite its name, this replaces the list reference instead of appending. Later add, remove
     * and clear calls act on the passed list, which the caller still holds.
     */
    public void addAll(List<M> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    /**
     * Only the first item equal to the argument is removed. An absent item changes nothing and
     * sends no notification.
     */
    public void remove(M item) {
        int position = listData.indexOf(item);
        if (position > -1) {
            listData.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        listData.clear();
        notifyDataSetChanged();
    }

}
