/*
 * Lets the user choose one reason from radio buttons and submit it to a listener. One constructor
 * builds the buttons from a given list. The other asks ReasonLogic for reasons with the given
 * params and builds the buttons when the onGetReasons callback arrives. Both constructors call
 * init first so the views exist before any button is added. Submitting does nothing until a reason
 * is checked.
 */
package isi.technology.navigator.UI.Dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

import isi.technology.navigator.DataLogic.Interface.IReasonLogic;
import isi.technology.navigator.DataLogic.ReasonLogic;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Order.Reason;
import isi.technology.navigator.R;
import isi.technology.navigator.UI.Dialogs.Interface.IReasonDialog;

import java.util.List;
import java.util.Map;

public class ReasonDialog extends BaseDialog implements IReasonLogic {

    private View mView;
    private TextView tv_title;
    private Button btn_submit;
    private ImageView img_cancel;
    private RadioGroup radio_g_reasons;
    private IReasonDialog iReasonDialog;

    //data
    private Reason reasonData;
    private ReasonLogic reasonLogic;

    public ReasonDialog(Context context, Order initialOrder, List<Reason> reasonList) {
        super(context);
        // init inflates and binds the views, so radio_g_reasons exists before buttons are added.
        init();
        setRadioGroup(reasonList);
    }

    public ReasonDialog(Context context, Order order, Map<String, String> params) {
        super(context);
        init();

        // The dialog registers itself as the listener before the request, so the reasons reach
        // onGetReasons and become buttons.
        reasonLogic = new ReasonLogic(getContext());
        reasonLogic.setOnReasonLogicListener(this);
        reasonLogic.requestReasons(params);
    }

    public void setOnReasonDialogListener(IReasonDialog iReasonDialog) {
        this.iReasonDialog = iReasonDialog;
    }

    private void init() {
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;

        this.getWindow().setAttributes(params);
        this.setTitle(null);
        this.setCancelable(true);
        this.setOnCancelListener(null);

        mView = View.inflate(getContext(), R.layout.dialog_reason, null);
        setUIContent(mView);

        RxView.clicks(btn_submit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Both must be set. Otherwise the click is ignored and the dialog stays
                        // open.
                        if (iReasonDialog != null && reasonData != null) {
                            iReasonDialog.onGetReason(reasonData);
                            dismiss();
                        }
                    }
                });

        RxView.clicks(img_cancel)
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
        radio_g_reasons = mView.findViewById(R.id.radio_g_reasons);
        btn_submit = mView.findViewById(R.id.btn_submit);
        tv_title = mView.findViewById(R.id.tv_title);
        img_cancel = mView.findViewById(R.id.img_cancel);
    }

    /**
     * A null or empty text clears the title.
     */
    public void setTitleText(String text) {
        if (text != null && !text.isEmpty())
            tv_title.setText(text);
        else
            tv_title.setText("");
    }

    private void setRadioGroup(List<Reason> reasonList) {
        for (final Reason reason : reasonList) {
            addRadioButton(reason);
        }
    }

    private void addRadioButton(final Reason reason) {
        // The reason_item layout's root must be a RadioButton for this cast to succeed.
        RadioButton rb = (RadioButton) View.inflate(getContext(), R.layout.reason_item, null);
        try {
            rb.setText(reason.getReason());
            // Checking a button records its reason. When another button is checked, this one fires
            // with isChecked false and is ignored, so reasonData follows the current selection.
            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (compoundButton.isChecked())
                        reasonData = reason;
                }
            });

        } catch (Exception ex) {
            // An exception here is only printed. The button is still added, possibly without its
            // text or listener.
            ex.printStackTrace();
        }
        radio_g_reasons.addView(rb);
    }

    @Override
    public void onGetReasons(List<Reason> reasons) {
        setRadioGroup(reasons);
    }


}
