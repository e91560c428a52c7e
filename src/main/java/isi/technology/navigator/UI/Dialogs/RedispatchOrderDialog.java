/*
 * Tells the user that an order was re-dispatched, naming its client in bold, underlined text. The
 * client name is built from the order on a computation thread and written to the text view on the
 * main thread. The "got it" button closes the dialog.
 */
package isi.technology.navigator.UI.Dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.R;

public class RedispatchOrderDialog extends BaseDialog {

    private View mView;
    //Buttons
    private Button btn_got_it;
    private TextView tv_order_info;


    public RedispatchOrderDialog(Context context, Order order) {
        super(context);

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;

        this.getWindow().setAttributes(params);
        this.setTitle(null);
        this.setCancelable(true);
        this.setOnCancelListener(null);

        mView = View.inflate(context, R.layout.dialog_redispatch, null);
        setUIContent(mView);

        // The map step builds "first last" from the order's client detail. If that detail is
        // missing, the exception goes to onError, is printed, and the layout's default text stays.
        Observable.just(order)
                .observeOn(Schedulers.computation())
                .map(new Function<Order, String>() {
                    @Override
                    public String apply(Order order) throws Exception {
                        return order.getClient_detail().getFirstName() + " " + order.getClient_detail().getLastName();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String name) {
                        // For first name "A" and last name "B", the text reads "Order ", then bold
                        // underlined "A B", then " was Re-dispatch!".
                        tv_order_info.setText("Order ");
                        tv_order_info.append(ISIHelper.getHtmlText("<b><u>" +
                                name + "</u></b>"));
                        tv_order_info.append(" was Re-dispatch!");
                    }

                    @Override
                    public void onError(Throwable e) {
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
                        dismiss();
                    }
                });

        this.setContentView(mView);
        // Full width, with height wrapping the content.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setUIContent(View mView) {
        btn_got_it = mView.findViewById(R.id.btn_got_it);
        tv_order_info = mView.findViewById(R.id.tv_order_info);
    }
}
