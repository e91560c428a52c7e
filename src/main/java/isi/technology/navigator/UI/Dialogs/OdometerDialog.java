/*
 * Collects an odometer reading for a set of orders and records it either offline or through
 * MaintenanceLogic. As in the mileage dialog, a text stream disables confirm while the field is
 * empty. Confirm builds an Odometer with the value, the start flag and every order id, then passes
 * it to the IOdometerDialog listener. Offline, it stores the reading as JSON through
 * OfflineModeLogic and closes. Online, it sends the reading and waits: onAddOdometer closes the
 * dialog, while onRequestFail shows a toast and leaves it open for another try.
 */
package isi.technology.navigator.UI.Dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import isi.technology.navigator.DataLogic.Interface.IMaintenanceLogic;
import isi.technology.navigator.DataLogic.MaintenanceLogic;
import isi.technology.navigator.Model.Maintenance.CheckListResponse;
import isi.technology.navigator.Model.Maintenance.MaintenanceResponse;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Vehicle.Mileage;
import isi.technology.navigator.Model.Vehicle.Odometer;
import isi.technology.navigator.OfflineMode.OfflineModeLogic;
import isi.technology.navigator.R;
import isi.technology.navigator.UI.Dialogs.Interface.IOdometerDialog;
import isi.technology.navigator.Utils.ISIUtils;

import java.util.List;

public class OdometerDialog extends BaseDialog implements IMaintenanceLogic {

    private TextInputLayout til_odometer;
    private EditText edt_odometer;
    private Button btn_confirm;

    private IOdometerDialog iOdometerDialog;

    private View mView;

    /**
     * This class issues only requestAddOdometer through it, so of its callbacks only onAddOdometer
     * and onRequestFail act.
     */
    private MaintenanceLogic maintenanceLogic;

    /**
     * orderList is iterated on every confirm, so it must be non-null; an empty list yields an
     * Odometer with no order ids. is_start_value is copied onto each Odometer built.
     */
    public OdometerDialog(Context context, final List<Order> orderList, final boolean is_start_value) {
        super(context);

        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        getWindow().setAttributes(wmlp);

        setTitle(null);
        setCancelable(false);
        setOnCancelListener(null);

        mView = View.inflate(context, R.layout.dialog_odometer, null);

        // **** Presenter ****
        maintenanceLogic = new MaintenanceLogic(getContext());
        maintenanceLogic.setOnIMaintenanceLogicListener(this);

        // Must run before the streams below, which use the views it looks up.
        setUIContent(mView);

        // textChanges emits the current text on subscription, so confirm starts disabled while the
        // field is empty.
        RxTextView.textChanges(edt_odometer).map(new Function<CharSequence, Boolean>() {
            @Override
            public Boolean apply(CharSequence charSequence) throws Exception {
                return TextUtils.isEmpty(charSequence);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    til_odometer.setError(getContext().getResources().getString(R.string.odometer_is_empty));
                    btn_confirm.setEnabled(false);
                    btn_confirm.setBackground(getContext().getResources().getDrawable(R.drawable.btn_bg_corner_gray));
                } else {
                    til_odometer.setError("");
                    btn_confirm.setEnabled(true);
                    btn_confirm.setBackground(getContext().getResources().getDrawable(R.drawable.btn_bg_corner));
                }
            }
        });

        // No throttle is applied, so each tap builds and handles a new Odometer.
        RxView.clicks(btn_confirm).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                final Odometer odometerItem = new Odometer();
                // The field takes at most 9 digits (dialog_odometer), so a typed value fits an
                // int.
                odometerItem.setValue(Integer.valueOf(edt_odometer.getText().toString()));
                odometerItem.setIs_start_value(is_start_value);
                // Order ids are appended in orderList order.
                for (Order orderItem : orderList) {
                    odometerItem.getOrders().add(orderItem.getId());
                }

                // The listener is told before the offline check, so it sees the reading in both
                // modes and before any server reply.
                if (iOdometerDialog != null)
                    iOdometerDialog.onOdometer(odometerItem);

                // Offline, the reading is stored as JSON under the "odometer" key and the dialog
                // closes at once without a request.
                if (OfflineModeLogic.getInstance().isOfflineMode()) {
                    OfflineModeLogic.getInstance().insertToRoom("odometer", new Gson().toJson(odometerItem));
                    dismiss();
                    return;
                }

                // Online, the dialog stays open until a callback arrives.
                maintenanceLogic.requestAddOdometer(odometerItem);
            }
        });

        setContentView(mView);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setUIContent(View mView) {
        til_odometer = mView.findViewById(R.id.til_odometer);
        edt_odometer = mView.findViewById(R.id.edt_odometer);
        btn_confirm = mView.findViewById(R.id.btn_confirm);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public void setOnOdometerDialogListener(IOdometerDialog iOdometerDialog) {
        this.iOdometerDialog = iOdometerDialog;
    }


    @Override
    public void onShowProgress() {

    }

    @Override
    public void onHideProgress() {

    }

    @Override
    public void onGetMaintenance(MaintenanceResponse mMaintenance) {

    }

    @Override
    public void onAddCheckList(CheckListResponse mCheckList) {

    }

    @Override
    public void onUpdateCheckList(CheckListResponse mCheckList) {

    }

    @Override
    public void onGetCheckList(CheckListResponse mCheckList) {

    }

    @Override
    public void onAddMileage(Mileage mileage) {

    }

    @Override
    public void onAddOdometer(Odometer addOdometer) {
        // Closing only on success is what keeps the dialog open after a failed request.
        dismiss();
    }

    @Override
    public void onRequestFail(String errorMessage) {
        // Shows the server's error text; the field keeps its value, so confirm can be tapped
        // again.
        ISIUtils.showToast(getContext(), errorMessage, Toast.LENGTH_LONG);
    }

    /**
     * A no-internet failure shows nothing and leaves the dialog open.
     */
    @Override
    public void onRequestFailNoInternet(String errorMessage) {

    }
}
