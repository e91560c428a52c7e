package isi.technology.navigator.UI.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.jakewharton.rxbinding2.view.RxView;

import isi.technology.navigator.DataLogic.Interface.IPasswordLogic;
import isi.technology.navigator.DataLogic.PasswordLogic;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.Model.Password.NewPasswordRequest;
import isi.technology.navigator.R;
import isi.technology.navigator.Utils.ISIUtils;

import java.util.concurrent.TimeUnit;

/**
 * Forgotten password: a recovery code is sent to the user by SMS or e-mail, then the new password
 * is set with that code. The screen closes once the password is reset.
 */
public class PasswordActivity extends BaseActivity implements IPasswordLogic {

    private EditText edt_username,
            edt_recovery_code,
            edt_new_password;
    private RadioButton rb_email;
    private Button btn_send_code,
            btn_reset_password;
    private LinearLayout reset_content;

    private PasswordLogic passwordLogic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        setUIContent();

        passwordLogic = new PasswordLogic(this);
        passwordLogic.setOnPasswordLogicListener(this);

        RxView.clicks(btn_send_code).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            if (edt_username.getText().toString().isEmpty())
                return;

            passwordLogic.requestRecoveryPassword(NewPasswordRequest.newBuilder()
                    .setUsername(edt_username.getText().toString())
                    .setRecovery_method(rb_email.isChecked() ? ISIConstants.RecoveryMode.EMAIL : ISIConstants.RecoveryMode.SMS)
                    .build());
        });

        RxView.clicks(btn_reset_password).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            if (edt_recovery_code.getText().toString().isEmpty() || edt_new_password.getText().toString().isEmpty())
                return;

            passwordLogic.requestResetPassword(NewPasswordRequest.newBuilder()
                    .setUsername(edt_username.getText().toString())
                    .setRecovery_code(edt_recovery_code.getText().toString())
                    .setNew_password(edt_new_password.getText().toString())
                    .build());
        });
    }

    @Override
    public void setUIContent() {
        edt_username = findViewById(R.id.edt_username);
        rb_email = findViewById(R.id.rb_email);
        btn_send_code = findViewById(R.id.btn_send_code);
        reset_content = findViewById(R.id.reset_content);
        edt_recovery_code = findViewById(R.id.edt_recovery_code);
        edt_new_password = findViewById(R.id.edt_new_password);
        btn_reset_password = findViewById(R.id.btn_reset_password);
    }

    @Override
    public void onShowProgress() {
        startProgress();
    }

    @Override
    public void onHideProgress() {
        stopProgress();
    }

    @Override
    public void onChangePassword() {

    }

    @Override
    public void onResetPassword() {
        ISIUtils.showToast(this, getString(R.string.password_changed), Toast.LENGTH_SHORT);
        finish();
    }

    /**
     * The code has been sent: the code and the new password can now be entered.
     */
    @Override
    public void onRecovery() {
        reset_content.setVisibility(View.VISIBLE);
        ISIUtils.showToast(this, getString(R.string.request_success), Toast.LENGTH_SHORT);
    }

    @Override
    public void onRequestFail(String message) {
        showSnackBar(getCurrentFocus(), message);
    }
}
