/*
 * Shows a list of strings and reports the position of the one the user taps, then closes. The
 * dialog acts as the adapter's listener, and onSelectItem forwards only the position to the
 * ISelectDialog listener set by setOnSelectDialogListener. The title can be set after construction
 * through setTitleText.
 */
package isi.technology.navigator.UI.Dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import isi.technology.navigator.Adapter.Interface.IMenuAdapter;
import isi.technology.navigator.Adapter.MenuAdapter;
import isi.technology.navigator.R;
import isi.technology.navigator.UI.Dialogs.Interface.ISelectDialog;

import java.util.List;

public class SelectDialog extends BaseDialog implements IMenuAdapter {

    private View mView;
    private TextView tv_title;
    private RecyclerView recycler_menu;
    private LinearLayoutManager linearLayoutManager;
    private MenuAdapter menuAdapter;
    private ISelectDialog iSelectDialog;

    public SelectDialog(Context context, List<String> data) {
        super(context);

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;

        this.getWindow().setAttributes(params);
        this.setTitle(null);
        this.setCancelable(true);
        this.setOnCancelListener(null);

        mView = View.inflate(context, R.layout.dialog_select, null);
        setUIContent(mView);

        // The dialog registers itself, so taps on menu rows arrive in onSelectItem.
        menuAdapter = new MenuAdapter(context, R.layout.menu_item, data);
        menuAdapter.setOnMenuAdapterListener(this);
        recycler_menu.setAdapter(menuAdapter);

        this.setContentView(mView);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setUIContent(View mView) {
        tv_title = mView.findViewById(R.id.tv_title);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recycler_menu = mView.findViewById(R.id.recycler_menu);
        recycler_menu.setHasFixedSize(true);
        recycler_menu.setLayoutManager(linearLayoutManager);
    }

    /**
     * Until this is called, the title shows the layout's default text.
     */
    public void setTitleText(String title) {
        tv_title.setText(title);
    }


    public void setOnSelectDialogListener(ISelectDialog iSelectDialog) {
        this.iSelectDialog = iSelectDialog;
    }

    @Override
    public void onSelectItem(int position, String text) {
        if (iSelectDialog != null)
            iSelectDialog.onSelectItem(position);
        dismiss();
    }
}
