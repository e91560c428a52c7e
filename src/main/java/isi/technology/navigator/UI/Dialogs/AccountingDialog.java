/*
 * Modal dialog for finishing an order. It shows the client's name and phone, takes a comment, and
 * its single button hands the order and the comment to the listener, either to collect a signature
 * or to complete. The button label depends only on whether a signature is needed, while the click
 * also checks where the signature is collected and whether it was already given. Clicks pass only
 * when an order exists and, outside offline mode, the internet check succeeds. The dialog cannot
 * be cancelled, so closing it is up to the listener.
 */
package isi.technology.navigator.UI.Dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import isi.technology.navigator.ISIHelper;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.OfflineMode.OfflineModeLogic;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.UI.Dialogs.Interface.IAccountingDialog;

public class AccountingDialog extends BaseDialog {

    private IAccountingDialog iAccountingDialog;

    private View mView;
    private Button btn_complete_or_signature;
    private TextView tv_order_info;
    private EditText edt_comment;

    private Order order;

    /**
     * When order is null, nothing is filled in, the button keeps its layout label, and the click
     * filter drops every click.
     */
    public AccountingDialog(final Context context, final Order order) {
        super(context);

        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        setTitle(null);
        setCancelable(false);
        setOnCancelListener(null);

        mView = View.inflate(context, R.layout.dialog_accounting, null);
        setUIContent(mView);

        if (order != null) {
            this.order = order;
            setData(order);

            // The label reads Signature whenever isSignature_need() is true, even if a signature
            // is already on file; the click handler makes the finer choice.
            if (order.isSignature_need()) {
                btn_complete_or_signature.setText(context.getResources().getText(R.string.signature));
            } else {
                btn_complete_or_signature.setText(context.getResources().getText(R.string.complete));
            }
        }

        // Clicks need an order; online they also need a working internet connection, otherwise
        // the click is dropped silently.
        RxView.clicks(btn_complete_or_signature)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(Object o) throws Exception {
                        if (OfflineModeLogic.getInstance().isOfflineMode()) {
                            return order != null;
                        } else {
                            return order != null && ISIHelper.checkInternet(getContext());
                        }
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Example: signature_need true, collect_signature_at_do true and
                        // has_client_signature_do false go to onSignature. If
                        // has_client_signature_do is true, the same order goes to onComplete even
                        // though the button reads Signature.
                        if (order.isSignature_need() && order.isCollect_signature_at_do() && !order.isHas_client_signature_do()) {
                            iAccountingDialog.onSignature(order, edt_comment.getText().toString());
                        } else {
                            iAccountingDialog.onComplete(order, edt_comment.getText().toString());
                        }
                    }
                });

        setContentView(mView);
        // Called after setContentView, so the window spans the screen width and fits its content
        // height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setUIContent(View view) {
        tv_order_info = view.findViewById(R.id.tv_order_info);
        edt_comment = view.findViewById(R.id.edt_comment);
        btn_complete_or_signature = view.findViewById(R.id.btn_complete_or_signature);
        // Keeps the keyboard closed when the dialog opens, even though the dialog holds a comment
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Builds one text block: the client label, first and last name, two spaces, then the phone
     * label and phone. A second line with the rounded driver price and a dollar sign is added only
     * when the profile shows pricing and the order is not paid.
     */
    private void setData(Order order) {
        StringBuilder order_info = new StringBuilder();

        order_info.append(getContext().getResources().getText(R.string.client));
        order_info.append(" ");
        order_info.append(order.getClient_detail().getFirstName());
        order_info.append(" ");
        order_info.append(order.getClient_detail().getLastName());
        order_info.append("  ");
        order_info.append(getContext().getResources().getText(R.string.phone));
        order_info.append(" ");
        order_info.append(order.getClient_detail().getPhone1());

        if (SharedPreferencesManager.getInstance().getUserProfile().getProfile().isShow_orders_pricing() && !order.isIs_payed()) {
            order_info.append("\n");
            order_info.append(getContext().getResources().getText(R.string.price));
            order_info.append(" ");
            order_info.append(String.valueOf(ISIHelper.DoubleRound(order.getDriver_price())));
            order_info.append(" $");
        }

        tv_order_info.setText(order_info);

    }


    public Order getOrder() {
        return order;
    }

    /**
     * Changes only what getOrder returns. The label, the text and the click handler keep using the
     * order passed to the constructor.
     */
    public void setOrder(Order order) {
        this.order = order;
    }

    public void setOnAccountingDialogListener(IAccountingDialog iAccountingDialog) {
        this.iAccountingDialog = iAccountingDialog;
    }

}
