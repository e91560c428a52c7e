/*
 * Collects a login name and password for the user type passed in and turns them into a
 * LoginRequest for an ILoginDialog listener. The request also carries the stored vehicle and route
 * IDs and the current location point from the singletons. The user type chooses the title, which
 * request fields are filled and which listener method is called. The dialog is cancelable, and its
 * cancel button simply dismisses.
 */
package isi.technology.navigator.UI.Dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.Model.Login.LoginRequest;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.LocationSingleton;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.UI.Dialogs.Interface.ILoginDialog;

public class LoginDialog extends BaseDialog {

    private View                        mView;
    private TextView                    tv_title;
    private Button                      btn_cancel;
    private Button                      btn_login;
    private EditText                    edt_login;
    private EditText                    edt_password;
    private ILoginDialog                iLoginDialog;

    // user_type: 1 = assistant, 2 = attendant
    public LoginDialog(Context context, int user_type) {
        super(context);
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.gravity = Gravity.CENTER;
        getWindow().setAttributes(attr);
        setTitle(null);
        setCancelable(true);
        setOnCancelListener(null);
        mView = View.inflate(context, R.layout.dialog_login,  null );
        setUIContent(mView);
        // setUITitle needs tv_title, so it runs after setUIContent has bound the views.
        setUITitle(user_type);

        RxView.clicks(btn_cancel).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                dismiss();
            }
        });

        RxView.clicks(btn_login).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {

                // With either field empty the click does nothing and the dialog stays open.
                if(!edt_login.getText().toString().isEmpty() &&
                        !edt_password.getText().toString().isEmpty()) {
                    LoginRequest loginRequest = new LoginRequest();

                    // Vehicle, route and location are read from shared preferences and the
                    // location singleton at click time, not at construction.
                    loginRequest.setVehicle(Integer.valueOf(SharedPreferencesManager.getInstance().getVehicleID()));
                    loginRequest.setRoute(SharedPreferencesManager.getInstance().getRouteId());
                    loginRequest.setLocation(LocationSingleton.getInstance().getLocationPoint());

                    // Only the fields for the matching user type are filled, and only the matching
                    // listener method is called. A user_type equal to neither constant sends
                    // nothing but still dismisses.
                    if (user_type == ISIConstants.User.ATTENDANT) {
                        loginRequest.setAttendant(edt_login.getText().toString());
                        loginRequest.setAttendant_password(edt_password.getText().toString());
                        if (iLoginDialog != null)
                            iLoginDialog.onLoginAttendantDialog(loginRequest);
                    }
                    if (user_type == ISIConstants.User.ASSISTANT) {
                        loginRequest.setAssistant(edt_login.getText().toString());
                        loginRequest.setAssistant_password(edt_password.getText().toString());
                        if (iLoginDialog != null)
                            iLoginDialog.onLoginAssistantDialog(loginRequest);
                    }

                    dismiss();
                }
            }
        });

        setContentView(mView);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setUIContent(View view) {
        tv_title = view.findViewById(R.id.tv_title);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_login = view.findViewById(R.id.btn_login);
        edt_login = view.findViewById(R.id.edt_login);
        edt_password = view.findViewById(R.id.edt_password);
    }

    /**
     * Builds the title as the localised role name, a space, then the login string; a type matching
     * neither constant leaves the layout's title text.
     */
    private void setUITitle(int type) {
        if(type == ISIConstants.User.ASSISTANT)
            tv_title.setText(getContext().getResources().getText(R.string.assistant) + " " +
                             getContext().getResources().getText(R.string.login));
        if(type == ISIConstants.User.ATTENDANT)
            tv_title.setText(getContext().getResources().getText(R.string.attendant) + " " +
                             getContext().getResources().getText(R.string.login));
    }

    public void setOnLoginDialogListener(ILoginDialog iLoginDialog) {
        this.iLoginDialog = iLoginDialog;
    }

    @Override
    public void dismiss() {
        closeKeyboard(edt_login);
        closeKeyboard(edt_password);
        super.dismiss();
    }
}
