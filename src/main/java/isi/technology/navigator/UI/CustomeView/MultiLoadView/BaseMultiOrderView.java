/*
 * Builds the card for a multi-order load and picks its layout from the stored user profile's
 * driver type. Office drivers get a view button above an order list; independent drivers get only
 * the list. Subclasses fill that list and call the listener stored here. The inflated layout is
 * added as a child only on the XML path; otherwise callers take it from getMultiOrderView.
 */
package isi.technology.navigator.UI.CustomeView.MultiLoadView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.UI.CustomeView.MultiLoadView.Interface.IMultiLoadView;

/**
 * Class for multi orders view in list / give office / give independent driver
 */

public class BaseMultiOrderView extends LinearLayout {

    protected static final String TAG = "ISI_Multi_View";

    /**
     * The inflated layout. It stays null, as do btn_view and recycler_orders, when there is no
     * profile or the driver type is neither office nor independent.
     */
    protected View view;
    /**
     * Set only for the office layout; it is null for independent drivers.
     */
    protected Button btn_view;
    protected RecyclerView recycler_orders;

    /**
     * May be null until setOnMultiLoadViewListener is called, so subclasses check it before each
     * callback.
     */
    protected IMultiLoadView iMultiLoadView;
    protected LinearLayoutManager mLayoutManager;

    private Context context;

    public BaseMultiOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be stored before setUIContentForProfile, which builds the LinearLayoutManager from
        // this field.
        this.context = context;

        // Inflated from XML, the layout is chosen as in the other constructor; onFinishInflate
        // then adds it.
        setUIContentForProfile(context);
    }

    public BaseMultiOrderView(Context context) {
        super(context);
        this.context = context;

        setUIContentForProfile(context);
    }

    /**
     * Only one branch can match, because both compare the same driver type value; when neither
     * matches, nothing is inflated.
     */
    private void setUIContentForProfile(Context context) {
        if (SharedPreferencesManager.getInstance().getUserProfile() != null && SharedPreferencesManager.getInstance().getUserProfile().getProfile() != null)
        {
            if (SharedPreferencesManager.getInstance().getUserProfile().getProfile().getDriver_type() == ISIConstants.DriverType.OFFICE)
                setUIContentForOffice(View.inflate(context, R.layout.event_multi_view_item, null));
            if (SharedPreferencesManager.getInstance().getUserProfile().getProfile().getDriver_type() == ISIConstants.DriverType.INDEPENDENT)
                setUIContentForIndependent(View.inflate(context, R.layout.event_multi_independent_view_item, null));
        }
    }

    /**
     * Runs only when the view comes from XML. The Context-only constructor never attaches the
     * layout to this LinearLayout.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Index 0 puts the card's layout ahead of any children declared in the XML.
        addView(view, 0);
    }

    public View getMultiOrderView() {
        return this.view;
    }

    private void setUIContentForOffice(View view)
    {
        this.view = view;
        btn_view = view.findViewById(R.id.btn_view);
        mLayoutManager = new LinearLayoutManager(context);
        recycler_orders = view.findViewById(R.id.recycler_orders);
        // Lets the list skip re-measuring itself when its item count changes.
        recycler_orders.setHasFixedSize(true);
        recycler_orders.setLayoutManager(mLayoutManager);
    }

    /**
     * Same as the office setup but without btn_view, since the independent layout has no such
     * button.
     */
    private void setUIContentForIndependent(View view)
    {
        this.view = view;
        mLayoutManager = new LinearLayoutManager(context);
        recycler_orders = view.findViewById(R.id.recycler_orders);
        recycler_orders.setHasFixedSize(true);
        recycler_orders.setLayoutManager(mLayoutManager);
    }

    public void setOnMultiLoadViewListener(IMultiLoadView iMultiLoadView)
    {
        this.iMultiLoadView = iMultiLoadView;
    }

}
