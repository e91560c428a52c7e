/*
 * Asks whether an order is paid at the pickup address or the drop-off address and reports the
 * choice to an IWhereToPayDialog listener. The two radio buttons keep is_at_do in step with the
 * checked one, and the OK handler reads it. A drop-off choice reaches the listener only when
 * checkDropOff finds the device near the drop-off point and the order LOADED; otherwise the dialog
 * just closes. While shown, the dialog listens on the default EventBus and closes when an
 * orders_paid event arrives for the same order id.
 */
package isi.technology.navigator.UI.Dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.ISIHelper;
import isi.technology.navigator.ISISettings;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.LocationSingleton;
import isi.technology.navigator.UI.Dialogs.Interface.IWhereToPayDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WhereToPayDialog extends BaseDialog {

    private View mView;
    private TextView tv_client_name;
    private RadioButton radio_pu, radio_do;
    private Button btn_ok;
    private IWhereToPayDialog iWhereToPayDialog;
    private Order order;
    /**
     * False means pickup. It starts false, so pickup is assumed until drop-off is checked.
     */
    private boolean is_at_do = false;

    public WhereToPayDialog(Context context, Order order) {
        super(context);

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(layoutParams);
        this.setTitle(null);
        this.setCancelable(false);
        this.setOnCancelListener(null);

        this.order = order;

        mView = View.inflate(context, R.layout.dialog_where_to_pay, null);
        setUIContent(mView);


        // A null order leaves the title as the layout set it; a non-null order needs client
        // details for the name.
        if (order != null) {
            tv_client_name.setText(context.getResources().getText(R.string.where_to_pay));
            tv_client_name.append(" (");
            tv_client_name.append(order.getClient_detail().getFirstName());
            tv_client_name.append(" ");
            tv_client_name.append(order.getClient_detail().getLastName());
            tv_client_name.append(")");
        }

        radio_pu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton radio_button, boolean b) {
                // Only checking events change the flag and unchecking events are ignored, so the
                // flag follows the most recently checked button.
                if (radio_button.isChecked()) is_at_do = false;
            }
        });

        radio_do.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton radio_button, boolean b) {
                if (radio_button.isChecked()) is_at_do = true;
            }
        });

        RxView.clicks(btn_ok)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // With neither option checked, the tap does nothing and the dialog stays
                        // open.
                        if (radio_pu.isChecked() || radio_do.isChecked()) {
                            if (!is_at_do && iWhereToPayDialog != null) {
                                iWhereToPayDialog.onPayToPUAddress(order);
                                dismiss();
                            }
                            // Example: drop-off checked, device inside the SECOND_DO_DIAMETER
                            // range and order LOADED gives onPayToDOAddress. Drop-off checked but
                            // the order not LOADED skips this branch, and the next test closes the
                            // dialog with no callback.
                            if (checkDropOff(order) && is_at_do && iWhereToPayDialog != null) {
                                iWhereToPayDialog.onPayToDOAddress(order);
                                dismiss();
                            }
                            if (!checkDropOff(order) && is_at_do) {
                                dismiss();
                            }
                        }
                    }
                });

        setContentView(mView);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setUIContent(View v) {
        tv_client_name = v.findViewById(R.id.tv_client_name);
        radio_pu = v.findViewById(R.id.radio_pu);
        radio_do = v.findViewById(R.id.radio_do);
        btn_ok = v.findViewById(R.id.btn_ok);
    }

    /**
     * The && is evaluated before the ternary. The result is true only when the last known
     * coordinates lie within the configured diameter of the drop-off point and the status is
     * LOADED.
     */
    private boolean checkDropOff(Order order) {
        return ISIHelper.isInLocation(order.getDrop_off_point().getLat(), order.getDrop_off_point().getLng(),
                LocationSingleton.getInstance().getLastCoordinates().latitude, LocationSingleton.getInstance().getLastCoordinates().longitude,
                ISISettings.getInstance().getSECOND_DO_DIAMETER()) && order.getStatus() == ISIConstants.OrderStatus.LOADED ? true : false;
    }

    public Order getOrder() {
        return order;
    }


    public void setOnWhereToPayDialogListener(IWhereToPayDialog iWhereToPayDialog) {
        this.iWhereToPayDialog = iWhereToPayDialog;
    }


    @Override
    public void show() {
        super.show();
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void dismiss() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.dismiss();
    }

    /**
     * EventBus delivers on the posting thread by default, so dismiss is moved to the main thread.
     * Only an event whose web socket message is orders_paid and whose id matches this dialog's
     * order closes it.
     */
    @Subscribe()
    public void onEvent(Order order) {
        if (order.getWebSocketMessage().equals("orders_paid")) {
            if (order.getId() == this.order.getId()) {
                Observable.just(order)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Order>() {
                            @Override
                            public void accept(Order order) throws Exception {
                                dismiss();
                            }
                        });
            }
        }
    }
}
