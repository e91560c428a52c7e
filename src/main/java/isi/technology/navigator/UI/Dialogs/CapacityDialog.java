/*
 * Non-cancelable dialog for choosing wheelchair capacity with two counters, regular and extra.
 * Each counter has add and remove buttons that change a Wheelchairs object. Every press then
 * writes the counter's current value back to its text view. The got-it button hands that same
 * object to the listener, and the listener is left to close the dialog.
 */
package isi.technology.navigator.UI.Dialogs;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

import isi.technology.navigator.Model.Vehicle.Wheelchairs;
import isi.technology.navigator.R;
import isi.technology.navigator.UI.Dialogs.Interface.ICapacityDialog;

public class CapacityDialog extends BaseDialog {

    private ICapacityDialog iCapacityDialog;

    private View mView;
    private Button btn_got_it;
    private Button btn_add_regular;
    private Button btn_remove_regular;
    private Button btn_add_extra;
    private Button btn_remove_extra;
    private TextView tv_info;
    private TextView tv_regular_value;
    private TextView tv_extra_value;

    private Wheelchairs wheelchairs;

    public CapacityDialog(Activity activity) {
        super(activity);

        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        setTitle(null);
        setCancelable(false);
        setOnCancelListener(null);

        // A fresh counter object for each dialog. The value views show whatever the layout holds
        // until the first press updates them.
        wheelchairs = new Wheelchairs();

        mView = View.inflate(activity, R.layout.dialog_capacity, null);
        setUIContent(mView);

        RxView.clicks(btn_add_regular).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Each press changes the model first and then displays its value, so the text
                // matches the model after every press. Any limits on the counts come from
                // Wheelchairs.
                wheelchairs.addRegular();
                tv_regular_value.setText(String.valueOf(wheelchairs.getRegular()));
            }
        });

        RxView.clicks(btn_remove_regular).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                wheelchairs.removeRegular();
                tv_regular_value.setText(String.valueOf(wheelchairs.getRegular()));
            }
        });

        RxView.clicks(btn_add_extra).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                wheelchairs.addExtra();
                tv_extra_value.setText(String.valueOf(wheelchairs.getExtra()));
            }
        });

        RxView.clicks(btn_remove_extra).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                wheelchairs.removeExtra();
                tv_extra_value.setText(String.valueOf(wheelchairs.getExtra()));
            }
        });

        // Passes the same Wheelchairs instance that the buttons keep changing, and does not
        // dismiss. Because the dialog cannot be cancelled, the listener must close it.
        RxView.clicks(btn_got_it).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                iCapacityDialog.onCapacitySelect(wheelchairs);
            }
        });

        setContentView(mView);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setUIContent(View view) {
        btn_got_it = view.findViewById(R.id.btn_got_it);
        tv_info = view.findViewById(R.id.tv_info);
        tv_regular_value = view.findViewById(R.id.tv_regular_value);
        btn_add_regular = view.findViewById(R.id.btn_add_regular);
        btn_remove_regular = view.findViewById(R.id.btn_remove_regular);
        tv_extra_value = view.findViewById(R.id.tv_extra_value);
        btn_add_extra = view.findViewById(R.id.btn_add_extra);
        btn_remove_extra = view.findViewById(R.id.btn_remove_extra);
    }

    public void setOnCapacityListener(ICapacityDialog iCapacityDialog) {
        this.iCapacityDialog = iCapacityDialog;
    }
}
