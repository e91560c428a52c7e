/*
 * Runs the profile tab. It shows the stored user and vehicle names and wires three throttled
 * buttons. The assistant and attendant buttons log in or out depending on whether a token is
 * stored. The driver's logout button may first hand off to the host's check list. Every request
 * goes through AuthorizationLogic, which reports back through the IAuthorizationLogic methods
 * here: those stop the progress and relabel the buttons, or close the activity after the driver's
 * logout. Bus events from a dispatcher only relabel the buttons. Bus registration in onViewCreated
 * is paired with the unregister in onDestroyView.
 */
package isi.technology.navigator.UI.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import isi.technology.navigator.DataLogic.AuthorizationLogic;
import isi.technology.navigator.DataLogic.Interface.IAuthorizationLogic;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.ISISettings;
import isi.technology.navigator.Model.Login.LoginAssistant;
import isi.technology.navigator.Model.Login.LoginAttendant;
import isi.technology.navigator.Model.Login.LoginDriver;
import isi.technology.navigator.Model.Login.LoginRequest;
import isi.technology.navigator.Model.Login.LoginResponse;
import isi.technology.navigator.Model.Logout.Logout;
import isi.technology.navigator.Model.Logout.LogoutResponse;
import isi.technology.navigator.Model.WebSocket.WebSocketResponseData;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.LocationSingleton;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.UI.Activity.BaseActivity;
import isi.technology.navigator.UI.Dialogs.Interface.ILoginDialog;
import isi.technology.navigator.UI.Dialogs.LoginDialog;
import isi.technology.navigator.Utils.ISIUtils;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Profile tab, the end of the shift: the driver's logout, after the end-of-shift check list when
 * the settings ask for one, and the assistant's and attendant's login and logout during the shift.
 */
public class LogOutFragment extends BaseFragment implements IAuthorizationLogic, ILoginDialog {

    /**
     * The host shows the check list, which this fragment cannot open itself.
     */
    public interface ILogOutFragment {
        /**
         * Called with the end-shift type and isUpdate false. Because isCheckList is set just
         * before the call, the next logout tap skips it and sends the logout.
         */
        void onShowMaintenanceDialogBeforeLogout(int type, boolean isUpdate);
    }

    private TextView tv_user_name,
            tv_vehicle_name;
    private Button btn_assistant,
            btn_attendant,
            btn_logout;
    private EditText edt_logout_text;

    /**
     * Null when the host does not implement the interface. In that case the logout button never
     * asks for a check list and logs out on the first tap.
     */
    private ILogOutFragment iLogOutFragment;
    /**
     * Created anew for each view in onViewCreated. Its results return through the callbacks
     * further down.
     */
    private AuthorizationLogic authorizationLogic;

    // Set once the end-of-shift check list has been shown; the next logout tap logs out.
    private boolean isCheckList = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The instanceof check is also false for a null context, so no cast can fail here.
        if (context instanceof ILogOutFragment)
            iLogOutFragment = (ILogOutFragment) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_log_out, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // There is no isRegistered check here, so each view creation must be matched by the
        // unregister in onDestroyView before the next one.
        EventBus.getDefault().register(this);

        authorizationLogic = new AuthorizationLogic(getContext());
        // Set before any request can be sent, so every result reaches this fragment.
        authorizationLogic.setOnAuthorizationLogicListener(this);

        // onViewCreated reads these view fields, so setUIContent must have assigned them by this
        // point.
        tv_user_name.setText(SharedPreferencesManager.getInstance().getUserName());
        tv_vehicle_name.setText(SharedPreferencesManager.getInstance().getVehicleName());
        setUIUsers();

        // throttleFirst lets the first tap of each 500 ms window through and drops the rest, so a
        // double tap sends one request. The token is read at tap time, not when the subscription
        // is made.
        RxView.clicks(btn_assistant).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(o -> onUserClick(ISIConstants.User.ASSISTANT, SharedPreferencesManager.getInstance().getAssistantToken()));
        RxView.clicks(btn_attendant).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(o -> onUserClick(ISIConstants.User.ATTENDANT, SharedPreferencesManager.getInstance().getAttendantToken()));

        RxView.clicks(btn_logout).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            // Example: with ask_at END_SHIFT, the first tap shows the check list and returns, and
            // the second tap logs out. With any other value, or no host listener, the first tap
            // logs out.
            int ask_at = ISISettings.getInstance().getCheck_list_ask_at();
            if (!isCheckList && iLogOutFragment != null
                    && (ask_at == ISIConstants.CheckList.END_SHIFT || ask_at == ISIConstants.CheckList.START_AND_END)) {
                isCheckList = true;
                // A new check list of the end-shift type; the dialog cannot be left unanswered.
                iLogOutFragment.onShowMaintenanceDialogBeforeLogout(ISIConstants.CheckList.END_SHIFT, false);
                return;
            }
            closeKeyboard(edt_logout_text);
            // The driver's own logout; its success arrives in onLogoutDriver.
            requestLogout(ISIConstants.User.DRIVER);
        });
    }

    @Override
    public void setUIContent(View view) {
        tv_user_name = view.findViewById(R.id.tv_user_name);
        tv_vehicle_name = view.findViewById(R.id.tv_vehicle_name);
        btn_assistant = view.findViewById(R.id.btn_assistant);
        btn_attendant = view.findViewById(R.id.btn_attendant);
        edt_logout_text = view.findViewById(R.id.edt_logout_text);
        btn_logout = view.findViewById(R.id.btn_logout);
    }

    /**
     * Each button logs its user in when no one is logged in as that user, and out otherwise.
     */
    private void setUIUsers() {
        // Example: with no assistant token the label reads the assistant string, a space, then the
        // login string; with a token it ends in the logout string instead.
        btn_assistant.setText(getString(R.string.assistant) + " " + getString(
                SharedPreferencesManager.getInstance().getAssistantToken() == null ? R.string.login : R.string.logout));
        btn_attendant.setText(getString(R.string.attendant) + " " + getString(
                SharedPreferencesManager.getInstance().getAttendantToken() == null ? R.string.login : R.string.logout));
    }

    private void onUserClick(int userType, String token) {
        // A stored token means that user is logged in, so the tap logs them out; only a null token
        // opens the login dialog.
        if (token != null) {
            requestLogout(userType);
            return;
        }
        LoginDialog loginDialog = new LoginDialog(getContext(), userType);
        // The dialog's result comes back through onLoginAttendantDialog or onLoginAssistantDialog,
        // depending on the user type it was opened with.
        loginDialog.setOnLoginDialogListener(this);
        loginDialog.show();
    }

    /**
     * The logout carries the driver's text and the place the vehicle is left at, where the next
     * shift starts.
     */
    private void requestLogout(int userType) {
        Logout logout = new Logout();
        // The same text field is sent with every user type's logout, not only the driver's.
        logout.setLogoutText(edt_logout_text.getText().toString());
        // The position is taken at request time, from the last location the singleton holds.
        logout.setNext_start(LocationSingleton.getInstance().getLocationPoint());
        // The progress stays up until one of the authorization callbacks below calls stopProgress.
        startProgress();
        authorizationLogic.requestLogout(logout, userType);
    }

    private void startProgress() {
        // getActivity is null once the fragment is detached, and the step is then skipped. The
        // cast requires the host to extend BaseActivity.
        if (getActivity() != null)
            ((BaseActivity) getActivity()).startProgress();
    }

    private void stopProgress() {
        if (getActivity() != null)
            ((BaseActivity) getActivity()).stopProgress();
    }

    /**
     * The tokens changed with the login or logout, so the labels are rebuilt from them.
     */
    private void onUsersChanged() {
        stopProgress();
        onUsersShown();
    }

    private void onUsersShown() {
        // Skipped when the view is already destroyed, since the button fields would then belong to
        // a dead layout.
        if (getView() != null)
            setUIUsers();
    }

    private void showError(String error) {
        stopProgress();
        // Without a context the toast is skipped, but the progress has already been stopped.
        if (getContext() != null)
            ISIUtils.showToast(getContext(), error, Toast.LENGTH_SHORT);
    }

    /*
        LoginDialog methods
    */

    @Override
    public void onLoginAttendantDialog(LoginRequest loginRequest) {
        startProgress();
        // The result arrives in onAttendantLogin, or in onLoginError on failure.
        authorizationLogic.requestAttendantLogin(loginRequest);
    }

    @Override
    public void onLoginAssistantDialog(LoginRequest loginRequest) {
        startProgress();
        // The result arrives in onAssistantLogin, or in onLoginError on failure.
        authorizationLogic.requestAssistantLogin(loginRequest);
    }

    /*
        AuthorizationLogic methods
    */

    @Override
    public void onLogin(LoginResponse loginResponse) {

    }

    @Override
    public void onLoginError(String error) {
        // The error text is shown as a short toast after the progress stops.
        showError(error);
    }

    @Override
    public void onAttendantLogin(LoginAttendant data) {
        // The returned data is not used; only the stored token matters for the button label.
        onUsersChanged();
    }

    @Override
    public void onAssistantLogin(LoginAssistant data) {
        onUsersChanged();
    }

    @Override
    public void onDriverLogin(LoginDriver data) {

    }

    @Override
    public void onLogoutAttendant(LogoutResponse object) {
        onUsersChanged();
    }

    @Override
    public void onLogoutAssistant(LogoutResponse object) {
        onUsersChanged();
    }

    /**
     * The session is cleared by now; closing MainActivity brings the login screen back (request
     * 500).
     */
    @Override
    public void onLogoutDriver(LogoutResponse object) {
        // The progress is stopped before the activity closes, while getActivity is still
        // available.
        stopProgress();
        if (getActivity() != null)
            ((BaseActivity) getActivity()).onCloseActivity();
    }

    @Override
    public void onLogoutError(String error) {
        // The same handling as for login errors: stop the progress and show a toast.
        showError(error);
    }

    /*
        A dispatcher's login or logout of the attendant or the assistant
    */

    @Subscribe
    public void onEvent(LoginAttendant loginAttendant) {
        // EventBus delivers on the posting thread by default, so the relabel is moved to the main
        // thread before touching the buttons.
        Observable.just(loginAttendant).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> onUsersShown());
    }

    @Subscribe
    public void onEvent(WebSocketResponseData webSocketResponseData) {
        // Only the two logout types refresh the labels; every other socket message is ignored
        // here.
        if ("logout_assistant".equals(webSocketResponseData.getType()) || "logout_attendant".equals(webSocketResponseData.getType()))
            Observable.just(webSocketResponseData).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> onUsersShown());
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view goes away, so no later event relabels buttons of a
        // destroyed layout.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
