/*
 * Asks a yes/no question, reports the answer to an IVehicleHomeDialog listener as a boolean, then
 * closes. The constructor binds the views and wires each button to call the listener and dismiss.
 * It also makes the dialog non-cancelable, so one of the two buttons or a caller's dismiss is the
 * only way out. setOnVehicleHomeListener must be called before either button is tapped.
 */
package isi.technology.navigator.UI.Dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

import isi.technology.navigator.R;
import isi.technology.navigator.UI.Dialogs.Interface.IVehicleHomeDialog;

public class TakeVehicleHomeDialog extends BaseDialog {

    private View mView;
    private TextView tv_info;
    private Button btn_yes, btn_no;
    private IVehicleHomeDialog listener;

    public TakeVehicleHomeDialog(Context context) {
        super(context);

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(layoutParams);
        this.setTitle(null);
        this.setCancelable(false);
        this.setOnCancelListener(null);


        mView = View.inflate(context, R.layout.dialog_vehicle_home_layout, null);
        setUIContent(mView);


        RxView.clicks(btn_yes)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Yes reports true and No reports false. The listener runs before dismiss,
                        // so the dialog is still showing while it runs.
                        listener.isVehicleToHome(true);
                        dismiss();
                    }
                });

        RxView.clicks(btn_no)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        listener.isVehicleToHome(false);
                        dismiss();
                    }
                });


        setContentView(mView);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }


    public void setOnVehicleHomeListener(IVehicleHomeDialog listener) {
        this.listener = listener;
    }

    /**
     * Must run before the click bindings in the constructor, because RxView.clicks needs the
     * buttons already bound.
     */
    @Override
    public void setUIContent(View v) {
        tv_info = v.findViewById(R.id.tv_info);
        btn_yes = v.findViewById(R.id.btn_yes);
        btn_no = v.findViewById(R.id.btn_no);
    }


}
