/*
 * Runs the driver sign-in screen. The login form stays hidden until the websocket reports a
 * connection. Login then takes two steps: the login button only sends a "pre_login" websocket
 * message, and the HTTP login request is built when the "ready_to_login" event arrives. A
 * successful login either asks for a new password or fetches the driver profile, and a fetched
 * profile opens MainActivity under request code 500; its return is handled as a logout that resets
 * the vehicle choice and reconnects. Server and device state arrives as EventBus events, and each
 * handler moves onto the main thread with RxJava before touching views. The token, QR code, plate
 * and device IMEI kept in SharedPreferencesManager are read and reset along all of these paths.
 */
package isi.technology.navigator.UI.Activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import isi.technology.navigator.API.ApiRequest;
import isi.technology.navigator.API.Interface.IDriverProfile;
import isi.technology.navigator.API.Interface.IPersonalLogin;
import isi.technology.navigator.API.WebSocketManager;
import isi.technology.navigator.DataLogic.AuthorizationLogic;
import isi.technology.navigator.DataLogic.Interface.IPasswordLogic;
import isi.technology.navigator.DataLogic.NextPointManager;
import isi.technology.navigator.DataLogic.PasswordLogic;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.Model.InternetConnection;
import isi.technology.navigator.Model.Login.LoginRequest;
import isi.technology.navigator.Model.Login.LoginResponse;
import isi.technology.navigator.Model.Login.LoginWebSocketResponse;
import isi.technology.navigator.Model.Logout.LogoutWebSocket;
import isi.technology.navigator.Model.Password.NewPasswordRequest;
import isi.technology.navigator.Model.Profile.UserProfile;
import isi.technology.navigator.Model.Route.Point;
import isi.technology.navigator.Model.WebSocket.WebSocketInitData;
import isi.technology.navigator.Model.WebSocket.WebSocketRemoteLogout;
import isi.technology.navigator.Model.WebSocket.WebSocketResponseData;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.LocationSingleton;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.UI.Dialogs.AppInfoDialog;
import isi.technology.navigator.UI.Dialogs.ChangePasswordDialog;
import isi.technology.navigator.UI.Dialogs.InfoDialog;
import isi.technology.navigator.UI.Dialogs.Interface.IAppInfoDialog;
import isi.technology.navigator.UI.Dialogs.Interface.IChangePasswordDialog;
import isi.technology.navigator.UI.Dialogs.Interface.ISelectDialog;
import isi.technology.navigator.UI.Dialogs.SelectDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registers itself as the listener for the login API, the change-password dialog, the password
 * logic, the vehicle select dialog and the app info dialog, so most callbacks below are called by
 * those objects rather than by this class.
 */
public class LoginActivity extends BaseActivity implements
        IPersonalLogin,
        IChangePasswordDialog,
        IPasswordLogic,
        ISelectDialog,
        IAppInfoDialog {

    private final String TAG_LOGIN = "ISI_LoginActivity";

    private Button btn_change_vehicle,
            btn_assistant,
            btn_login,
            btn_forget_password,
            btn_reconnect;
    private TextView tv_vehicle_name,
            tv_websocket_error;
    private LinearLayout authorization_layout,
            assistant_content,
            error_websocket_content;
    private EditText edt_driver_id,
            edt_driver_password,
            edt_assistant_id,
            edt_assistant_password;
    private TextInputLayout driver_id_input_layout,
            assistant_id_input_layout;
    private CheckBox check_force_login;
    private ImageView img_gps,
            img_info;

    /**
     * Created in onCreate before onTokenLogic runs, so getProfile and loginLogic always find it
     * set.
     */
    private ApiRequest apiRequest;
    private PasswordLogic passwordLogic;

    /**
     * Kept as a field so update and address events can reach the dialog while it is hidden; the
     * info click rebuilds it if the reference is null.
     */
    private AppInfoDialog appInfoDialog;

    /**
     * True while the assistant panel is open; loginLogic adds assistant credentials only then, and
     * an assistant login failure switches it back on.
     */
    private boolean isAssistant = false;
    /**
     * Counts driver and assistant login failures together for the life of this activity; at 2 the
     * forgotten-password button appears, so one driver failure followed by one assistant failure
     * is enough.
     */
    private int forget_password_count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without a stored company there is no server yet: the company start comes first.
        if (SharedPreferencesManager.getInstance().getCompany() == null) {
            openActivity(CompanyActivity.class, null);
            finish();
            // Returning here skips setContentView and EventBus registration, so this instance
            // never binds views or receives events.
            return;
        }
        setContentView(R.layout.activity_login);
        Log.w(TAG_LOGIN, "onCreate");

        // Registered before anything below can trigger websocket or location traffic, so the
        // onEvent handlers see events posted during startup; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // Without a token no session is running, so a vehicle chosen earlier by QR code or plate
        // is dropped and must be chosen again.
        if (SharedPreferencesManager.getInstance().getToken() == null) {
            SharedPreferencesManager.getInstance().setQrCode(null);
            SharedPreferencesManager.getInstance().setPlate(null);
        }

        // Views must be bound before the listeners, the animation and the text watchers below use
        // them.
        setUIContent();

        reloadMainAppService();

        appInfoDialog = new AppInfoDialog(LoginActivity.this);
        appInfoDialog.setOnAppInfoDialogListener(LoginActivity.this);

        passwordLogic = new PasswordLogic(this);
        passwordLogic.setOnPasswordLogicListener(this);

        // The GPS icon keeps spinning until the first geocoded Location event completes its
        // stream, which clears the animation and hides the icon.
        Animation infinite_gps_anim = AnimationUtils.loadAnimation(
                LoginActivity.this, R.anim.gps_anim);
        img_gps.startAnimation(infinite_gps_anim);

        //Assistant switching
        RxView.clicks(btn_assistant).subscribe(o -> {
            // Both branches clear the assistant fields and error, so closing the panel discards
            // typed assistant credentials and reopening starts empty; the "+" or "-" prefix shows
            // what the next tap will do.
            if (!isAssistant) {
                assistant_content.setVisibility(View.VISIBLE);
                assistant_id_input_layout.setError("");
                edt_assistant_id.getText().clear();
                edt_assistant_password.getText().clear();
                btn_assistant.setText("- " + getResources().getText(R.string.assistant_for_office_drivers));
                isAssistant = true;
            } else {
                assistant_content.setVisibility(View.GONE);
                assistant_id_input_layout.setError("");
                edt_assistant_id.getText().clear();
                edt_assistant_password.getText().clear();
                btn_assistant.setText("+ " + getResources().getText(R.string.assistant_for_office_drivers));
                isAssistant = false;
            }
        });

        // Every change in either field re-runs checkLoginPassword, which reads both fields itself.
        // RxTextView emits the current text on subscribe, so the button state is also set once at
        // startup.
        Observable.combineLatest(
                RxTextView.textChanges(edt_driver_id),
                RxTextView.textChanges(edt_driver_password),
                (CharSequence driver_login, CharSequence password) -> !TextUtils.isEmpty(driver_login) && !TextUtils.isEmpty(password))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isValid -> checkLoginPassword());

        // The choice is persisted immediately; loginLogic sends the checkbox's own state.
        check_force_login.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferencesManager.getInstance().setIsForce(isChecked);
            Log.w("ISI_Force_login", isChecked + "\n" + SharedPreferencesManager.getInstance().getIsForce());
        });

        apiRequest = new ApiRequest(LoginActivity.this);
        apiRequest.setOnPersonalLoginListener(LoginActivity.this);
        // Profile requests come from onTokenLogic and from openMainActivityLogic; success caches
        // the profile and opens MainActivity.
        apiRequest.setOnDriverProfileListener(new IDriverProfile() {
            @Override
            public void onPrepareRequest() {
                startProgress();
            }

            @Override
            public void responseSuccess(UserProfile userProfile) {
                SharedPreferencesManager.getInstance().setUserProfile(userProfile);
                openActivity();
                stopProgress();
            }

            @Override
            public void responseFail(int code, String msg) {

                // On a network error a cached profile lets the driver continue into MainActivity
                // without a fresh copy; without a cached profile the request is sent again. Any
                // other code only stops the progress.
                if (code == ISIConstants.ErrorCode.INTERNET_ERROR) {
                    if (SharedPreferencesManager.getInstance().getUserProfile() == null)
                        getProfile();
                    else {
                        openActivity();
                        stopProgress();
                    }
                }
                stopProgress();
            }
        });

        // First login step only: it announces "pre_login" with the device IMEI. The credentials
        // are sent by loginLogic once the "ready_to_login" string event arrives.
        RxView.clicks(btn_login).subscribe(o -> {

            startProgress();

            if (WebSocketManager.getWebSocket() != null) {

                WebSocketInitData webSocketInitData = new WebSocketInitData();
                webSocketInitData.setType("pre_login");
                webSocketInitData.setDevice_id(SharedPreferencesManager.getInstance().getDvImei());

                Gson gson = new Gson();
                WebSocketManager.getWebSocket().sendText(gson.toJson(webSocketInitData));

                Log.w("ISI_WebSocket", "send " + gson.toJson(webSocketInitData));
            }
        });

        // A null reference is replaced by a new dialog with its listener, so the tap always shows
        // a dialog.
        RxView.clicks(img_info).subscribe(o -> {

            if (appInfoDialog != null)
                appInfoDialog.show();
            else {

                appInfoDialog = new AppInfoDialog(LoginActivity.this);
                appInfoDialog.setOnAppInfoDialogListener(LoginActivity.this);
                appInfoDialog.show();
            }
        });

        // Resets the vehicle choice and restores the device IMEI, when known, before asking for a
        // new websocket connection. The error panel stays hidden until a later
        // "websocket_connect_close" event shows it again.
        RxView.clicks(btn_reconnect).subscribe(o -> {

            SharedPreferencesManager.getInstance().setQrCode(null);
            SharedPreferencesManager.getInstance().setPlate(null);

            if (IMEI != null)
                SharedPreferencesManager.getInstance().setDvImei(IMEI);

            EventBus.getDefault().post("try_to_connect_websocket");
            error_websocket_content.setVisibility(View.GONE);
            btn_reconnect.setVisibility(View.GONE);
        });

        // throttleFirst ignores taps within 500 ms of the last accepted one, so a double tap opens
        // one dialog. The order of the array items must match the positions handled in
        // onSelectItem.
        RxView.clicks(btn_change_vehicle).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {

            List<String> items = new ArrayList<>();
            String[] vehicle = getResources().getStringArray(R.array.change_vehicle_array);

            for (int i = 0; i < vehicle.length; i++)
                items.add(vehicle[i]);

            SelectDialog selectDialog = new SelectDialog(this, items);
            selectDialog.setTitleText(getResources().getString(R.string.change_vehicle));
            selectDialog.setOnSelectDialogListener(LoginActivity.this);
            selectDialog.show();
        });

        // Only reachable after two failed logins, since setUIContent starts the button hidden.
        RxView.clicks(btn_forget_password).subscribe(o -> openActivity(PasswordActivity.class, null));

        // Runs last, once apiRequest and its listeners exist; with a stored token the driver goes
        // to MainActivity without using the login form.
        onTokenLogic();
    }

    /**
     * Also called after a completed password change, so the profile fetch resumes with the token
     * stored at login.
     */
    private void onTokenLogic() {

        if (SharedPreferencesManager.getInstance().getToken() != null)
            getProfile();
    }

    /**
     * Sends the stored token and user id; the outcome arrives in the IDriverProfile listener set
     * in onCreate.
     */
    private void getProfile() {
        apiRequest.setRequestDriverProfile(SharedPreferencesManager.getInstance().getToken(),
                String.valueOf(SharedPreferencesManager.getInstance().getUserID()));
    }

    /**
     * Also called when the websocket connects, so the button reflects fields typed before the form
     * became visible.
     */
    private void checkLoginPassword() {

        if (!TextUtils.isEmpty(edt_driver_id.getText().toString()) &&
                !TextUtils.isEmpty(edt_driver_password.getText().toString()))
            btn_login.setEnabled(true);
        else
            btn_login.setEnabled(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The version check only runs when no session exists, so a logged-in driver is not
        // interrupted on each start.
        if (SharedPreferencesManager.getInstance().getToken() == null)
            checkUpdateToLatestVersion();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        try {
            // Request code 300 is the permission whose grant triggers a websocket connection
            // attempt; an empty result array throws at grantResults[0] and lands in the generic
            // catch.
            switch (requestCode) {
                case 300:

                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        EventBus.getDefault().post("try_to_connect_websocket");
                    break;
            }

        } catch (SecurityException e) {
            Log.w("device_error", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 500 returns from MainActivity whatever its result code, and ends the session here:
        // the vehicle choice is cleared, the IMEI restored, a new connection requested and force
        // login unticked.
        if (requestCode == 500) {

            Log.w("ISI_Login", "logout");

            SharedPreferencesManager.getInstance().setQrCode(null);
            SharedPreferencesManager.getInstance().setPlate(null);

            if (IMEI != null)
                SharedPreferencesManager.getInstance().setDvImei(IMEI);

            EventBus.getDefault().post("try_to_connect_websocket");
            check_force_login.setChecked(false);
        }

        // 2002 is the QR scan started from onSelectItem. A returned QR value replaces any plate,
        // and a reconnect is requested whether or not a value came back.
        if (requestCode == 2002 && resultCode == Activity.RESULT_OK) {

            if (data.getStringExtra("QR_VALUE") != null) {

                SharedPreferencesManager.getInstance().setPlate(null);
                SharedPreferencesManager.getInstance().setQrCode(data.getStringExtra("QR_VALUE"));
            }

            EventBus.getDefault().post("try_to_connect_websocket");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An empty string, as passed after a successful login, clears the field error.
     */
    public void setUserIdError(String msg) {
        Log.w("LoginError", msg);
        driver_id_input_layout.setError(msg);
    }

    /**
     * Used only by the HTTP login path; the dispatcher login event goes straight to
     * openMainActivityLogic without calling saveData.
     */
    public void loginResponseLogic(LoginResponse loginResponse) {

        AuthorizationLogic.saveData(loginResponse);

        openMainActivityLogic(loginResponse);
    }

    /**
     * Shared follow-up for both login paths: it calls the websocket init, stores unconfirmed
     * routes as JSON, then either demands a password change or fetches the profile, whose success
     * opens MainActivity.
     */
    private void openMainActivityLogic(LoginResponse loginResponse) {

        WebSocketManager.sendWebSocketPreInitOrInit();

        // An empty list leaves any previously stored routes untouched.
        if (!loginResponse.getDriver().getUnconfirmed_routes().isEmpty())
            SharedPreferencesManager.getInstance().setUnconfirmedRoutes(
                    new Gson().toJson(loginResponse.getDriver().getUnconfirmed_routes()));

        if (loginResponse.getDriver().isPassword_change_required()) {

            // If the activity is finishing or destroyed, neither the dialog nor the profile fetch
            // follows, because the else branch is not taken.
            if (!isFinishing() && !isDestroyed()) {
                ChangePasswordDialog changePasswordDialog = new ChangePasswordDialog(this);
                changePasswordDialog.setOnChangePasswordDialogListener(this);
                changePasswordDialog.show();
            }
        }
        else
            getProfile();
    }

    /**
     * Called only from the "ready_to_login" event. The request is sent only when a last known
     * location exists, and the keyboard is hidden in either case.
     */
    private void loginLogic() {

        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setDriver(edt_driver_id.getText().toString());
        loginRequest.setDriver_password(edt_driver_password.getText().toString());

        // Assistant credentials are included only while the panel is open.
        if (isAssistant) {
            loginRequest.setAssistant(edt_assistant_id.getText().toString());
            loginRequest.setAssistant_password(edt_assistant_password.getText().toString());
        }

        // The force flag is read from the checkbox, as the driver sees it: the stored flag can
        // outlive the screen, while the checkbox starts unticked.
        loginRequest.setForce(check_force_login.isChecked());
        // The vehicle is identified by the stored QR code or plate, and either may be null after a
        // reset.
        loginRequest.setDevice_imei(SharedPreferencesManager.getInstance().getDvImei());
        loginRequest.setDevice_sn(SERIAL_NUMBER);

        loginRequest.setQr_code(SharedPreferencesManager.getInstance().getQrCode());
        loginRequest.setPlate(SharedPreferencesManager.getInstance().getPlate());

        Point point = null;
        if (!LocationSingleton.getInstance().isLocationEmpty()) {

            point = new Point();
            point.setLat(LocationSingleton.getInstance().getLastCoordinates().latitude);
            point.setLng(LocationSingleton.getInstance().getLastCoordinates().longitude);
        }

        // With no location the request is dropped: progress stops and a snackbar shows the
        // location error, so the driver must press login again.
        if (point != null) {

            Log.w("StartLocation", point.getLng() + " " + point.getLat());
            loginRequest.setLocation(point);
            apiRequest.setPersonalLogin(loginRequest);
        } else {

            stopProgress();
            showSnackBar(getCurrentFocus(), getString(R.string.location_error));
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(btn_login.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //******************************UI******************************

    @Override
    public void setUIContent() {

        // Sets the starting visibility: the form stays hidden until "websocket_connect_success",
        // the forgotten-password button until two failures, and the assistant panel until toggled.
        btn_change_vehicle = findViewById(R.id.btn_change_vehicle);
        btn_assistant = findViewById(R.id.btn_assistant);
        btn_assistant.setText("+ " + getResources().getText(R.string.assistant_for_office_drivers));
        tv_vehicle_name = findViewById(R.id.tv_vehicle_name);
        authorization_layout = findViewById(R.id.authorization_layout);
        authorization_layout.setVisibility(View.GONE);
        btn_login = findViewById(R.id.btn_login);
        btn_forget_password = findViewById(R.id.btn_forget_password);
        btn_forget_password.setVisibility(View.GONE);
        edt_driver_id = findViewById(R.id.edt_driver_id);
        edt_driver_password = findViewById(R.id.edt_driver_password);
        edt_assistant_id = findViewById(R.id.edt_assistant_id);
        edt_assistant_password = findViewById(R.id.edt_assistant_password);
        driver_id_input_layout = findViewById(R.id.driver_id_input_layout);
        assistant_id_input_layout = findViewById(R.id.assistant_id_input_layout);
        check_force_login = findViewById(R.id.check_force_login);
        assistant_content = findViewById(R.id.assistant_content);
        assistant_content.setVisibility(View.GONE);
        img_gps = findViewById(R.id.img_gps);
        img_info = findViewById(R.id.img_info);
        error_websocket_content = findViewById(R.id.error_websocket_content);
        tv_websocket_error = findViewById(R.id.tv_websocket_error);
        btn_reconnect = findViewById(R.id.btn_reconnect);
    }

    /**
     * Opens MainActivity only when a token is stored. Request code 500 routes its return to the
     * logout handling in onActivityResult.
     */
    @Override
    public void openActivity() {

        if (SharedPreferencesManager.getInstance().getToken() != null)
            startActivityForResult(new Intent(LoginActivity.this, MainActivity.class), 500);
    }

    @Override
    public void onPrepareRequest() {
        startProgress();
    }

    @Override
    public void onRequestLoginSuccess(LoginResponse loginResponse) {

        loginResponseLogic(loginResponse);
        setUserIdError("");
        stopProgress();
    }

    /**
     * A general login failure also sends a "post_login" websocket message with the IMEI. The
     * message then appears under the driver id field, and any assistant error is cleared.
     */
    @Override
    public void responseFail(int code, String msg) {

        if (WebSocketManager.getWebSocket() != null) {

            WebSocketInitData webSocketInitData = new WebSocketInitData();
            webSocketInitData.setType("post_login");
            webSocketInitData.setDevice_id(SharedPreferencesManager.getInstance().getDvImei());

            Gson gson = new Gson();
            WebSocketManager.getWebSocket().sendText(gson.toJson(webSocketInitData));

            Log.w("ISI_WebSocket", "send " + gson.toJson(webSocketInitData));
        }

        stopProgress();
        setUserIdError(msg);
        assistant_id_input_layout.setError("");
    }

    /**
     * Each failure moves the error to the field that failed and clears the other field's error.
     */
    @Override
    public void onRequestFailDriver(int code, String msg) {

        stopProgress();
        assistant_id_input_layout.setError("");
        driver_id_input_layout.setError(msg);

        forget_password_count++;
        if (forget_password_count >= 2)
            btn_forget_password.setVisibility(View.VISIBLE);
    }

    /**
     * Reopens the assistant panel and sets isAssistant, so the next attempt sends assistant
     * credentials again.
     */
    @Override
    public void onRequestFailAssistant(int code, String msg) {

        stopProgress();
        isAssistant = true;
        assistant_content.setVisibility(View.VISIBLE);
        driver_id_input_layout.setError("");
        assistant_id_input_layout.setError(msg);

        forget_password_count++;
        if (forget_password_count >= 2)
            btn_forget_password.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestFail(String msg) {

    }

    @Override
    public void onChangePasswordComplete(String new_password) {
        passwordLogic.requestChangePassword(NewPasswordRequest.newBuilder().setNew_password(new_password).build());
    }

    /**
     * Left empty, so the Back key cannot leave the login screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Only a loss of connectivity changes the UI, by hiding the form; the form comes back only
     * through "websocket_connect_success". If no value arrives within one second, the timeout ends
     * the stream in onError, which only logs.
     */
    @Subscribe
    public void onEvent(InternetConnection internetConnection) {
        Observable.just(internetConnection)
                .observeOn(Schedulers.computation())
                .map(new Function<InternetConnection, Boolean>() {
                    @Override
                    public Boolean apply(InternetConnection internetConnection) throws Exception {
                        return internetConnection.isInternet();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(1, TimeUnit.SECONDS)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean isInternet) {
                        if (!isInternet)
                            authorization_layout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Login done by a dispatcher over the websocket: the payload goes through
     * openMainActivityLogic as if the driver had logged in, and the notice dialog is shown only
     * when checkSystemAlert returns true.
     */
    @Subscribe
    public void onEvent(LoginWebSocketResponse event) {
        Observable.just(event)
                .observeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginWebSocketResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(LoginWebSocketResponse loginWebSocketResponse) {

                        openMainActivityLogic(loginWebSocketResponse.getData());
                        try {
                            if (checkSystemAlert()) {
                                InfoDialog infoDialog = new InfoDialog(LoginActivity.this, getString(R.string.you_have_been_automatically_logged_in_by_a_dispatcher));
                                infoDialog.show();
                            }
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Subscribe
    public void onEvent(WebSocketRemoteLogout webSocketRemoteLogout) {
        Observable.just(webSocketRemoteLogout)
                .map(new Function<WebSocketRemoteLogout, Boolean>() {
                    @Override
                    public Boolean apply(WebSocketRemoteLogout webSocketRemoteLogout) throws Exception {
                        // Only the kinds "delay" and "force" take the server's accepted flag; any
                        // other kind yields false.
                        boolean isAccepted = false;

                        if (webSocketRemoteLogout.getRemoteLogout().getKind().equals("delay"))
                            isAccepted = webSocketRemoteLogout.getRemoteLogout().isAccepted();

                        if (webSocketRemoteLogout.getRemoteLogout().getKind().equals("force"))
                            isAccepted = webSocketRemoteLogout.getRemoteLogout().isAccepted();

                        return isAccepted;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // The force checkbox is reset on every remote logout answer, accepted or not.
                    @Override
                    public void onNext(Boolean isRemoteLogout) {
                        check_force_login.setChecked(false);
                        showWaitingDialogResult(isRemoteLogout);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Dispatcher logout: shows a notice and, when the response carries driver payments, the
     * payment dialog as well.
     */
    @Subscribe
    public void onEvent(LogoutWebSocket logoutWebSocket) {
        Observable.just(logoutWebSocket)
                .observeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LogoutWebSocket>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(LogoutWebSocket logoutWebSocket) {
                        try {
                            InfoDialog infoDialog = new InfoDialog(LoginActivity.this, getString(R.string.you_have_been_automatically_logged_out_by_a_dispatcher));
                            infoDialog.show();

                            if (logoutWebSocket.getLogoutResponse() != null && logoutWebSocket.getLogoutResponse().getDriver_payments() != null)
                                showPrivatePayDialog(logoutWebSocket.getLogoutResponse().getDriver_payments());

                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    // Observable.just emits one item and then completes, so this reset runs after
                    // the dialogs in onNext.
                    @Override
                    public void onComplete() {
                        NextPointManager.setIsNextPointStop(false);
                    }
                });
    }

    /**
     * Reverse-geocodes each location off the main thread into the first address line for the info
     * dialog. Any failure, such as an empty address list making get(0) throw, is caught and yields
     * an empty string instead of an error.
     */
    @Subscribe
    public void onEvent(Location location) {
        Observable.just(location)
                .observeOn(Schedulers.computation())
                .map(new Function<Location, String>() {
                    @Override
                    public String apply(Location location) throws Exception {
                        StringBuilder result = new StringBuilder();
                        List<Address> addresses;
                        try {
                            Geocoder geocoder = new Geocoder(LoginActivity.this);
                            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                            Address obj = addresses.get(0);
                            String add = obj.getAddressLine(0);
                            result.append(add);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result.toString();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        if (appInfoDialog != null)
                            appInfoDialog.setAddress(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    // Completion follows each geocoded location, so the first one stops and hides
                    // the GPS searching icon.
                    @Override
                    public void onComplete() {

                        img_gps.clearAnimation();
                        img_gps.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Handles plain string events. Unknown strings, such as the "try_to_connect_websocket" this
     * activity posts itself, keep case_value at -1 and match neither switch.
     */
    @Subscribe
    public void onEvent(String value) {
        Observable.just(value)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String value) {
                        int case_value = -1;

                        switch (value) {
                            case "websocket_connect_close":
                                case_value = 0;
                                break;
                            case "websocket_connect_success":
                                case_value = 1;
                                break;
                            case "update_app":
                                case_value = 2;
                                break;
                            case "ready_to_login":
                                case_value = 3;
                                break;
                        }

                        switch (case_value) {
                            case 0:
                                // Connection closed: the form is replaced by the error panel with
                                // its reconnect button, and any running progress is stopped.
                                error_websocket_content.setVisibility(View.VISIBLE);
                                btn_reconnect.setVisibility(View.VISIBLE);
                                authorization_layout.setVisibility(View.GONE);
                                tv_vehicle_name.setText("");
                                stopProgress();
                                break;
                            case 1:
                                error_websocket_content.setVisibility(View.GONE);
                                btn_reconnect.setVisibility(View.GONE);
                                // Connected: the form is shown, with the stored vehicle name if
                                // any, and the login button is re-checked against fields typed
                                // earlier.
                                authorization_layout.setVisibility(View.VISIBLE);
                                if (SharedPreferencesManager.getInstance().getVehicleName() != null)
                                    tv_vehicle_name.setText(SharedPreferencesManager.getInstance().getVehicleName());
                                checkLoginPassword();
                                break;
                            case 2:
                                // A newer app version exists: the info icon turns red and the
                                // dialog's update button is enabled.
                                img_info.setImageDrawable(getResources().getDrawable(R.drawable.ic_info_red));

                                if (appInfoDialog != null)
                                    appInfoDialog.isBtnUpdate(true);
                                break;
                            case 3:
                                // Second login step, reached after the "pre_login" message sent by
                                // the login button.
                                loginLogic();
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Two websocket message types are handled here and all others are ignored. A "pinit_error"
     * without a message is filtered out, so the previous error text stays.
     */
    @Subscribe
    public void onEvent(WebSocketResponseData webSocketResponseData) {
        if (webSocketResponseData.getType().equals("pinit_error")) {
            Observable.just(webSocketResponseData)
                    .filter(new Predicate<WebSocketResponseData>() {
                        @Override
                        public boolean test(WebSocketResponseData webSocketResponseData) throws Exception {
                            return webSocketResponseData.getMsg() != null;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<WebSocketResponseData>() {
                        @Override
                        public void accept(WebSocketResponseData webSocketResponseData) throws Exception {

                            tv_websocket_error.setText(webSocketResponseData.getMsg());
                        }
                    });
        }

        if (webSocketResponseData.getType().equals("maintenance_status")) {
            Observable.just(webSocketResponseData)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<WebSocketResponseData>() {
                        @Override
                        public void accept(WebSocketResponseData webSocketResponseData) throws Exception {
                            try {
                                InfoDialog infoDialog = new InfoDialog(LoginActivity.this, getString(R.string.report_maintenance));
                                infoDialog.show();

                            } catch (SecurityException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    @Override
    public void onShowProgress() {
        startProgress();
    }

    @Override
    public void onHideProgress() {
        stopProgress();
    }

    /**
     * After the new password is accepted, the profile fetch continues as it does for a stored
     * token.
     */
    @Override
    public void onChangePassword() {

        onTokenLogic();
    }

    @Override
    public void onResetPassword() {

    }

    /**
     * Position 0 scans a QR code and reports back through request code 2002; position 1 picks a
     * plate without a result callback; other positions do nothing.
     */
    @Override
    public void onSelectItem(int position) {

        Bundle bundle = new Bundle();

        switch (position) {
            case 0:
                bundle.putString("BUNDLE_SELECT", "QR_VALUE");
                openActivity(VehicleActivity.class, bundle, 2002);
                break;
            case 1:
                bundle.putString("BUNDLE_SELECT", "PLATE_VALUE");
                openActivity(VehicleActivity.class, bundle);
                break;
        }
    }

    /**
     * Matches the registration in onCreate, so events stop reaching this activity once it is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        Log.w(TAG_LOGIN, "onDestroy");
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /*
        AppInfoDialog methods
    */

    @Override
    public void onUpdateApp() {

        // Opens the app's store page in the store app and falls back to the web page when no
        // activity handles the market scheme.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    public void onHide() {

    }

    @Override
    public void onRecovery() {

    }

    /**
     * After the restart, onCreate redirects to CompanyActivity whenever getCompany returns null.
     */
    @Override
    public void onChangeCompany() {

        SharedPreferencesManager.getInstance().remove("COMPANY");
        restartApp();
    }
}
