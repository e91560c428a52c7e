/*
 * Loads a list of items from ItemLogic, shows them in a RecyclerView, and submits the adapter's
 * items back through ItemLogic when the user taps submit. The dialog implements IItemLogic itself,
 * so ItemLogic's callbacks drive its lifecycle: an empty item list or a finished add request
 * closes it. Each close goes through closeDialog, which records in SharedPreferencesManager that
 * items were handled before dismissing.
 */
package isi.technology.navigator.UI.Dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

import isi.technology.navigator.Adapter.ItemAdapter;
import isi.technology.navigator.DataLogic.Interface.IItemLogic;
import isi.technology.navigator.DataLogic.ItemLogic;
import isi.technology.navigator.Model.Vehicle.Item;
import isi.technology.navigator.Model.Vehicle.ItemRequest;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.UI.Dialogs.Interface.IItemDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemDialog extends BaseDialog implements IItemLogic {

    private View                        mView;
    private RecyclerView                recycler_items;
    private LinearLayoutManager         mLayoutManager;
    private Button                      btn_submit;
    private TextView                    tv_title;

    private ItemLogic                   itemLogic;
    private ItemAdapter                 adapter;
    private IItemDialog                 iItemDialog;

    public ItemDialog(Context context) {
        super(context);
        // init must run first: it inflates the layout and binds recycler_items, which the adapter
        // is set on just below.
        init();
        itemLogic = new ItemLogic(getContext());
        itemLogic.setOnItemLogicListener(this);

        adapter = new ItemAdapter(context,R.layout.item_item,new ArrayList<Item>());
        recycler_items.setAdapter(adapter);

        Map<String, String> request = new HashMap<>();
        // The request asks only for items marked visible for drivers, limited to their id, name
        // and description fields.
        request.put("visible_for_drivers", String.valueOf(true));
        request.put("fields", "id,name,description");
        itemLogic.requestItems(request);

    }

    private void init() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.gravity = Gravity.CENTER;
        getWindow().setAttributes(attr);
        setTitle(null);
        setCancelable(false);
        setOnCancelListener(null);
        mView = View.inflate(getContext(), R.layout.dialog_item,  null );
        setUIContent(mView);

        RxView.clicks(btn_submit).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // When items are present the dialog stays open until ItemLogic calls onAddItems;
                // with an empty adapter there is nothing to send and it closes at once.
                if(!adapter.getItems().isEmpty()) {
                    ItemRequest request = new ItemRequest();
                    // Copies the adapter's items into the request's own list rather than handing
                    // over the adapter's list object.
                    request.getItems().addAll(adapter.getItems());
                    itemLogic.requestAddItems(request);
                }
                else {
                    closeDialog();
                }
            }
        });

        setContentView(mView);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setUIContent(View view) {
        mLayoutManager = new LinearLayoutManager(getContext());
        recycler_items = view.findViewById(R.id.recycler_items);
        recycler_items.setHasFixedSize(false);
        recycler_items.setNestedScrollingEnabled(false);
        recycler_items.setLayoutManager(mLayoutManager);

        btn_submit = view.findViewById(R.id.btn_submit);
        tv_title = view.findViewById(R.id.tv_title);
    }

    public void setOnItemDialogListener(IItemDialog iItemDialog) {
        this.iItemDialog = iItemDialog;
    }

    /**
     * Null or empty text clears the title.
     */
    public void setTitleText(String text) {
        if(text != null && !text.isEmpty())
            tv_title.setText(text);
        else
            tv_title.setText("");
    }

    /**
     * Sets the items flag before dismissing, on each of this dialog's close paths: empty load,
     * empty submit and completed add.
     */
    private void closeDialog() {
        SharedPreferencesManager.getInstance().setIsItems(true);
        dismiss();
    }

    @Override
    public void onGetItems(List<Item> items) {
        // A non-empty result is appended to the adapter; an empty one means nothing to show, so
        // the dialog closes without the listener being told.
        if(!items.isEmpty()) {
            adapter.addAllData(items);
        }
        else
            closeDialog();
    }

    @Override
    public void onGetRouteItems(List<Item> items) { }

    /**
     * Notifies the listener first, then sets the flag and dismisses.
     */
    @Override
    public void onAddItems() {
        if(iItemDialog != null)
            iItemDialog.onAddItems();

        closeDialog();
    }

}
