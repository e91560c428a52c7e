/*
 * Shows a list of menu labels, one text row each. A tap anywhere on a row passes its position and
 * label to an optional IMenuAdapter listener. The labels come either from a string array or from a
 * list.
 */
package isi.technology.navigator.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

import isi.technology.navigator.Adapter.Interface.IMenuAdapter;
import isi.technology.navigator.R;

import java.util.Arrays;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

    private Context context;
    private Integer layout;
    private List<String> menu;
    private IMenuAdapter iMenuAdapter;

    public MenuAdapter(Context context, Integer layout, String[] arrayMenu) {
        this.context = context;
        this.layout = layout;
        // Arrays.asList gives a fixed-size list backed by the array, so changes to the array's
        // elements show up in the menu.
        this.menu = Arrays.asList(arrayMenu);
    }

    public MenuAdapter(Context context, Integer layout, List<String> menu) {
        this.context = context;
        this.layout = layout;
        this.menu = menu;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        try {
            viewHolder.tv_menu.setText(menu.get(position));
            // The subscription is on the whole row view, not just the text. A new one is made on
            // every bind, and it uses the position captured at that time.
            RxView.clicks(viewHolder.itemView)
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            // Until setOnMenuAdapterListener is called, taps are ignored.
                            if (iMenuAdapter != null){
                                iMenuAdapter.onSelectItem(position,menu.get(position));
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the list's size at each call, so a list replaced or resized
        // elsewhere needs a notify call before RecyclerView sees it.
        return menu.size();
    }

    public void setOnMenuAdapterListener(IMenuAdapter iMenuAdapter){
        this.iMenuAdapter = iMenuAdapter;
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_menu;

        public ViewHolder(View view) {
            super(view);

            tv_menu = view.findViewById(R.id.tv_menu);
        }
    }
}
