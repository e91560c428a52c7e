/*
 * Asks for a mileage value in a dialog that back cannot close, and hands the typed text to an
 * IMileageDialog listener. setUIContent must look up the three views before the constructor
 * subscribes to them. An RxTextView stream then keeps the confirm button disabled and shows an
 * error while the field is empty. Nothing in this class dismisses the dialog, so whoever owns the
 * listener has to close it.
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

import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import isi.technology.navigator.R;
import isi.technology.navigator.UI.Dialogs.Interface.IMileageDialog;

public class MileageDialog extends BaseDialog {

    private TextInputLayout til_mileage;
    private EditText edt_mileage;
    private Button btn_confirm;

    private IMileageDialog iMileageDialog;

    private View mView;

    public MileageDialog(Context context) {
        super(context);

        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        getWindow().setAttributes(wmlp);

        setTitle(null);
        setCancelable(false);
        setOnCancelListener(null);

        mView = View.inflate(context, R.layout.dialog_mileage, null);

        setUIContent(mView);

        // textChanges emits the current text as soon as it is subscribed, so the empty-field state
        // is applied while the dialog is being built.
        RxTextView.textChanges(edt_mileage).map(new Function<CharSequence, Boolean>() {
            @Override
            public Boolean apply(CharSequence charSequence) throws Exception {
                return TextUtils.isEmpty(charSequence);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // Empty text shows the mileage_is_empty error and disables confirm with the gray
                // background; any text restores the normal button.
                if (aBoolean) {
                    til_mileage.setError(getContext().getResources().getString(R.string.mileage_is_empty));
                    btn_confirm.setEnabled(false);
                    btn_confirm.setBackground(getContext().getResources().getDrawable(R.drawable.btn_bg_corner_gray));
                } else {
                    til_mileage.setError("");
                    btn_confirm.setEnabled(true);
                    btn_confirm.setBackground(getContext().getResources().getDrawable(R.drawable.btn_bg_corner));
                }
            }
        });

        RxView.clicks(btn_confirm).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Passes the text only when a listener is set and the field is not empty. It goes
                // on as typed, not converted to a number, and repeated taps each call the listener
                // again.
                if (iMileageDialog != null && !edt_mileage.getText().toString().isEmpty())
                    iMileageDialog.onGetMileage(edt_mileage.getText().toString());
            }
        });

        setContentView(mView);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setUIContent(View mView) {
        til_mileage = mView.findViewById(R.id.til_mileage);
        edt_mileage = mView.findViewById(R.id.edt_mileage);
        btn_confirm = mView.findViewById(R.id.btn_confirm);

        // Keeps the soft keyboard from opening on its own when the dialog appears.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public void setOnMileageDialogListener(IMileageDialog iMileageDialog) {
        this.iMileageDialog = iMileageDialog;
    }
}
