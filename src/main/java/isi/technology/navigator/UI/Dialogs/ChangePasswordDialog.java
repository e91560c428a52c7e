/*
 * Collects a new password twice in a centred, non-cancelable dialog and hands it to a listener
 * once both entries match. The two text fields feed a combined stream that re-runs isCheckPassword
 * on every change. That check sets error messages on both input layouts and toggles the confirm
 * button. A confirm click reports the new password to the listener, if one is set, and then
 * dismisses. setUIContent must bind the views before the constructor wires these streams, since
 * both streams read the view fields.
 */
package isi.technology.navigator.UI.Dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import isi.technology.navigator.R;
import isi.technology.navigator.UI.Dialogs.Interface.IChangePasswordDialog;

public class ChangePasswordDialog extends BaseDialog {

    private View                        mView;
    private Button                      btn_confirm;
    private TextInputLayout             new_pass_input_layout;
    private TextInputLayout             confirm_pass_input_layout;
    private EditText                    edt_new_pass;
    private EditText                    edt_confirm_pass;
    private IChangePasswordDialog       iChangePasswordDialog;

    public ChangePasswordDialog(Context context) {
        super(context);
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.gravity = Gravity.CENTER;
        getWindow().setAttributes(attr);
        setTitle(null);
        // Back presses and outside touches do not close the dialog, so the confirm button is the
        // normal way out.
        setCancelable(false);
        setOnCancelListener(null);
        mView = View.inflate(context, R.layout.dialog_change_password,  null );
        setUIContent(mView);

        // textChanges emits the current text on subscription, so this runs once at construction
        // with two empty strings. That shows the empty error and disables the button until both
        // fields match.
        Observable.combineLatest(
                RxTextView.textChanges(edt_new_pass),
                RxTextView.textChanges(edt_confirm_pass),
                new BiFunction<CharSequence, CharSequence, Boolean>() {
                    @Override
                    public Boolean apply(CharSequence newPassword, CharSequence confirmPassword) throws Exception {
                        return isCheckPassword(newPassword.toString(), confirmPassword.toString());
                    }
                }).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean state) throws Exception {
                    btn_confirm.setEnabled(state);
                }
            });

        // Sends only the new-password text; the confirmation text is used just for the check that
        // enables this button.
        RxView.clicks(btn_confirm).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if(iChangePasswordDialog != null) {
                    iChangePasswordDialog.onChangePasswordComplete(edt_new_pass.getText().toString());
                }
                dismiss();
            }
        });

        setContentView(mView);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setUIContent(View view) {
        new_pass_input_layout = view.findViewById(R.id.new_pass_input_layout);
        edt_new_pass = view.findViewById(R.id.edt_new_pass);
        confirm_pass_input_layout = view.findViewById(R.id.confirm_pass_input_layout);
        edt_confirm_pass = view.findViewById(R.id.edt_confirm_pass);
        btn_confirm = view.findViewById(R.id.btn_confirm);
    }

    /**
     * Empty input is checked before mismatch. With "" and "x" both layouts show "Password is
     * empty!"; with "abc" and "abd" both show "Password isn't match!"; with "abc" twice the errors
     * are cleared and true is returned.
     */
    private boolean isCheckPassword(String new_password, String confirm_password) {
        if(new_password.isEmpty() || confirm_password.isEmpty()) {
            new_pass_input_layout.setError("Password is empty!");
            confirm_pass_input_layout.setError("Password is empty!");
            return false;
        }
        else if(!new_password.equals(confirm_password)) {
            new_pass_input_layout.setError("Password isn't match!");
            confirm_pass_input_layout.setError("Password isn't match!");
            return false;
        }
        else {
            new_pass_input_layout.setError("");
            confirm_pass_input_layout.setError("");
        }
        return true;
    }

    public void setOnChangePasswordDialogListener(IChangePasswordDialog iChangePasswordDialog) {
        this.iChangePasswordDialog = iChangePasswordDialog;
    }
}
