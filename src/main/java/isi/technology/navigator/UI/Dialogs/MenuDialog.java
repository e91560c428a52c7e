/*
 * Shows the app menu in a dialog anchored top-right and turns taps into IMenuDialog calls. The
 * constructor reads the stored user profile to decide whether the third menu_array entry is
 * listed. It then builds the list for MenuAdapter and registers itself as the adapter's listener,
 * so selections come back through onSelectItem.
 */
package isi.technology.navigator.UI.Dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import isi.technology.navigator.Adapter.Interface.IMenuAdapter;
import isi.technology.navigator.Adapter.MenuAdapter;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.Model.Profile.UserProfile;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.UI.Dialogs.Interface.IMenuDialog;

import java.util.ArrayList;
import java.util.List;

public class MenuDialog extends BaseDialog implements IMenuAdapter {

    private RecyclerView recycler_menu;
    private LinearLayoutManager linearLayoutManager;
    private MenuAdapter menuAdapter;

    /**
     * Optional; when null, taps on positions 0 and 1 do nothing and position 2 only closes the
     * dialog.
     */
    private IMenuDialog iMenuDialog;

    private View mView;

    public MenuDialog(@NonNull Context context) {
        super(context);

        WindowManager.LayoutParams wlmp = getWindow().getAttributes();
        wlmp.gravity = Gravity.TOP | Gravity.RIGHT;
        getWindow().setAttributes(wlmp);

        setTitle(null);
        setCancelable(true);
        setOnCancelListener(null);

        mView = View.inflate(context, R.layout.dialog_menu, null);

        setUIContent(mView);

        // Stays true unless a profile with a profile section exists, its driver type is
        // INDEPENDENT and getWithSegments() is false; a missing profile or profile section keeps
        // it true.
        boolean isAnalyst = true;

        UserProfile userProfile = SharedPreferencesManager.getInstance().getUserProfile();

        if (userProfile != null) {
            if (SharedPreferencesManager.getInstance().getUserProfile().getProfile() != null) {
                if (SharedPreferencesManager.getInstance().getUserProfile().getProfile().getDriver_type() == ISIConstants.DriverType.INDEPENDENT && !SharedPreferencesManager.getInstance().getWithSegments()) {
                    isAnalyst = false;
                }
            }
        }

        // The third menu entry is only listed when isAnalyst was cleared above
        List<String> menuList = new ArrayList<>();
        String[] menuItems = context.getResources().getStringArray(R.array.menu_array);
        for (int i = 0; i < menuItems.length; i++) {
            // Example: with a four-entry menu_array and isAnalyst true, entries 0, 1 and 3 are
            // listed, so the fourth entry sits at list position 2.
            if (!isAnalyst || i != 2) {
                menuList.add(menuItems[i]);
            }
        }

        menuAdapter = new MenuAdapter(context, R.layout.menu_item, menuList);
        menuAdapter.setOnMenuAdapterListener(MenuDialog.this);
        recycler_menu.setAdapter(menuAdapter);

        setContentView(mView);

        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setUIContent(View mView) {
        linearLayoutManager = new LinearLayoutManager(getContext());
        recycler_menu = mView.findViewById(R.id.recycler_menu);
        recycler_menu.setHasFixedSize(true);
        recycler_menu.setLayoutManager(linearLayoutManager);
    }

    public void setOnMenuDialogListener(IMenuDialog iMenuDialog) {
        this.iMenuDialog = iMenuDialog;
    }

    /**
     * Position 0 calls onTrainingVideo and position 1 onDownloadMap, both leaving the dialog open.
     * Position 2 calls onTodayOrders and dismisses even when no listener is set. Other positions
     * are ignored.
     */
    @Override
    public void onSelectItem(int i, String title) {
        if (i == 0 && iMenuDialog != null) {
            iMenuDialog.onTrainingVideo();
        }
        if (i == 1 && iMenuDialog != null) {
            iMenuDialog.onDownloadMap();
        }
        if (i == 2) {
            if (iMenuDialog != null) iMenuDialog.onTodayOrders();
            dismiss();
        }
    }
}
