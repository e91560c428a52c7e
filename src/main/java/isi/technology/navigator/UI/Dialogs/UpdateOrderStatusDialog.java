/*
 * Alerts that an order was canceled or unassigned. It plays a ringtone, shows the client's name in
 * bold underlined text and closes on a confirm button. The ringtone starts in the constructor, and
 * the overridden dismiss stops it, so it plays until the dialog is dismissed. The dialog is
 * cancelable and Dialog.cancel goes through dismiss, so a back press or an outside touch also
 * silences it. The confirm button calls the listener from setOnDialogListener, which must be set
 * first.
 */
package isi.technology.navigator.UI.Dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import isi.technology.navigator.ISIHelper;
import isi.technology.navigator.ISIRingtone;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.R;
import isi.technology.navigator.UI.Dialogs.Interface.IUpdateOrderStatusDialog;

public class UpdateOrderStatusDialog extends BaseDialog {

    private View mView;

    private TextView tv_order_info;
    private Button btn_got_it;
    private IUpdateOrderStatusDialog iUpdateOrderStatusDialog;
    private ISIRingtone isiRingtone;

    public UpdateOrderStatusDialog(Context context, Order order) {
        super(context);

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(layoutParams);
        this.setTitle(null);
        this.setCancelable(true);
        this.setOnCancelListener(null);

        isiRingtone = new ISIRingtone(getContext());
        // Starts playing as soon as the dialog is built, even if show is called later or never.
        isiRingtone.playRingtone(R.raw.order, 5);

        mView = View.inflate(context, R.layout.dialog_update_order_status, null);
        setUIContent(mView);

        // The name is joined on the computation scheduler and then switched back to the main
        // thread, since the TextView may only be touched there. A null client detail throws inside
        // map and ends in onError.
        Observable.just(order)
                .observeOn(Schedulers.computation())
                .map(new Function<Order, String>() {
                    @Override
                    public String apply(Order order) throws Exception {
                        return order.getClient_detail().getFirstName() + " " + order.getClient_detail().getLastName();
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {
                // setText resets the text, so the appends that follow build the message from
                // scratch: a plain prefix, the HTML-formatted name, then a plain suffix.
                tv_order_info.setText("Order ");
                tv_order_info.append(ISIHelper.getHtmlText("<b><u>" + s + "</u></b>"));
                tv_order_info.append(" was canceled(or unassigned) please wait for the next instructions from the software.");
            }

            @Override
            public void onError(Throwable e) {
                // A failure only prints the stack trace and leaves the text view untouched.
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });


        RxView.clicks(btn_got_it)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        iUpdateOrderStatusDialog.onConfirm();
                        dismiss();
                    }
                });


        setContentView(mView);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public void setUIContent(View v) {
        btn_got_it = v.findViewById(R.id.btn_got_it);
        tv_order_info = v.findViewById(R.id.tv_order_info);
    }

    @Override
    public void dismiss() {
        isiRingtone.stopRingtone();
        super.dismiss();
    }

    public void setOnDialogListener(IUpdateOrderStatusDialog iUpdateOrderStatusDialog) {
        this.iUpdateOrderStatusDialog = iUpdateOrderStatusDialog;
    }

}
