package isi.technology.navigator.UI.Activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;

import isi.technology.navigator.API.ApiRequest;
import isi.technology.navigator.API.Interface.IApp;
import isi.technology.navigator.BuildConfig;
import isi.technology.navigator.ISIHelper;
import isi.technology.navigator.ISISettings;
import isi.technology.navigator.Model.AppResponse;
import isi.technology.navigator.Model.NextPoint.NextPoint;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Payment.PrivatePayResponse;
import isi.technology.navigator.R;
import isi.technology.navigator.Service.LocationService;
import isi.technology.navigator.Service.MainAppService;
import isi.technology.navigator.Singleton.LocationSingleton;
import isi.technology.navigator.Singleton.NextPointSingleton;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.UI.Dialogs.DialogProgress;
import isi.technology.navigator.UI.Dialogs.InfoDialog;
import isi.technology.navigator.UI.Dialogs.Interface.IPaymentDialog;
import isi.technology.navigator.UI.Dialogs.Interface.IWhereToPayDialog;
import isi.technology.navigator.UI.Dialogs.NewPaymentDialog;
import isi.technology.navigator.UI.Dialogs.WaitingDialog;
import isi.technology.navigator.UI.Dialogs.WhereToPayDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * Base for the activities: screen and fragment opening, progress, messages, the services, device
 * identifiers, and the where-to-pay and payment dialogs of an order.
 */
public abstract class BaseActivity extends AppCompatActivity implements IWhereToPayDialog, IPaymentDialog {

    /**
     * True while any of the activities is in the foreground; MainAppService reads it to decide
     * whether an incoming order has to bring MainActivity up.
     */
    public static boolean isVisible = false;

    // Device identifiers, read once the phone state permission (request 300) is granted.
    protected String IMEI;
    protected String SERIAL_NUMBER;

    private DialogProgress dialogProgress;
    private WhereToPayDialog whereToPayDialog;
    private NewPaymentDialog paymentDialog;
    /**
     * True between onHideDialog and showPaymentDialog. paymentDialog stays set meanwhile, so the
     * same dialog can be shown again.
     */
    private boolean isPaymentDialogHidden = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Request 300 asks for the phone state (device identifiers) and the location (login needs
        // a fix); LoginActivity reconnects the socket once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            readDeviceInfo();
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 300);
    }

    public abstract void setUIContent();

    /**
     * Opens the screen that follows this one; a screen with nothing to open keeps this empty body.
     */
    public void openActivity() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    protected void onPause() {
        // When one activity opens another, the old one's onPause runs before the new one's
        // onResume, so the shared flag ends up true.
        isVisible = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissing the progress dialog before the window goes keeps the destroyed activity's
        // window from leaking.
        stopProgress();
        super.onDestroy();
    }

    /**
     * After request 300 the identifiers are read again and the location service asks for updates
     * again, now that it may.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs whether or not the permissions were granted. Refused identifiers are caught in
        // readDeviceInfo and stay null.
        if (requestCode == 300) {
            readDeviceInfo();
            startLocationService();
        }
    }

    /**
     * Stores the IMEI, serial number and phone number that "pre_init" sends. A value the system
     * refuses stays null; a null IMEI leaves the stored device id as it is.
     */
    private void readDeviceInfo() {

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String phone = null;

        try {
            // getImei exists from API 26 (O); older versions only have getDeviceId. Each read has
            // its own try, so one refusal does not stop the others.
            IMEI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephonyManager.getImei() : telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        try {
            // Build.getSerial needs API 26 and the phone state permission; before that the static
            // Build.SERIAL is used.
            SERIAL_NUMBER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        try {
            phone = telephonyManager.getLine1Number();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        if (IMEI != null)
            SharedPreferencesManager.getInstance().setDvImei(IMEI);
        // Serial and phone are passed on even when null, unlike the IMEI above.
        SharedPreferencesManager.getInstance().setDvSerialNumber(SERIAL_NUMBER);
        SharedPreferencesManager.getInstance().setDvPhone(phone);
    }

    //******************************Screens******************************

    public void openActivity(Class<?> activity, Bundle bundle) {
        Intent intent = new Intent(this, activity);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }

    public void openActivity(Class<?> activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, activity);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Returns a transaction with the open transition.
     */
    protected FragmentTransaction getFragmentTransaction() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        return ft;
    }

    /**
     * Replaces the content of the container with the fragment; with isBackStack, Back returns to
     * what was there before.
     */
    public void openFragment(Fragment fragment, Bundle bundle, int idFragmentContent, boolean isBackStack) {

        if (bundle != null)
            fragment.setArguments(bundle);

        // commit() throws IllegalStateException once the state is saved, for example after onStop.
        // The change is then dropped, not retried.
        try {
            FragmentTransaction ft = getFragmentTransaction();
            ft.replace(idFragmentContent, fragment);
            if (isBackStack)
                ft.addToBackStack(null);
            ft.commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void removeAllFragments(int idFragmentContent) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Only fragments in this container are removed; other containers keep theirs.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.getId() == idFragmentContent)
                ft.remove(fragment);
        }
        try {
            ft.commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * MainActivity is opened for result 500, so closing it brings LoginActivity back to its
     * logout handling.
     */
    public void onCloseActivity() {
        finish();
    }

    /**
     * Starts again from the login screen in a fresh task; LoginActivity reloads the services.
     */
    public void restartApp() {
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK finishes every activity of the task before LoginActivity
        // starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void callToPhone(String phone) {
        // ACTION_DIAL only fills in the dialer, so no call permission is needed.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * Opens the training video in whatever app shows it. isRequired is true when the driver has to
     * watch it; the server is then told that it was seen.
     */
    public void openYoutubeVideoActivity(boolean isRequired) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.training_video_link))));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // Reported as seen whether or not an app could open the link.
        if (isRequired)
            new ApiRequest(this).setRequestSeenTrainingVideo(SharedPreferencesManager.getInstance().getToken());
    }

    //******************************Services******************************

    /**
     * Stops and starts MainAppService, so its socket is opened again, and starts the location
     * service, because logging in needs a fix.
     */
    public void reloadMainAppService() {
        stopService(new Intent(this, MainAppService.class));
        // From Android 8 the service must call startForeground within a few seconds, or the system
        // stops it.
        ContextCompat.startForegroundService(this, new Intent(this, MainAppService.class));
        startLocationService();
    }

    public void startLocationService() {
        ContextCompat.startForegroundService(this, new Intent(this, LocationService.class));
    }

    /**
     * Asks the server for the current tablet version; when it differs from this build,
     * NEED_TO_UPDATE is set and "update_app" shows the update button of AppInfoDialog. Without a
     * company there is no server to ask.
     */
    public void checkUpdateToLatestVersion() {

        if (SharedPreferencesManager.getInstance().getCompany() == null)
            return;

        ApiRequest apiRequest = new ApiRequest(this);
        apiRequest.setOnAppVersionListener(new IApp() {
            @Override
            public void onPrepareRequest() {

            }

            @Override
            public void responseSuccessApp(AppResponse response) {
                // Any difference counts, older as well as newer, since the strings are only
                // compared for equality.
                if (response != null && response.getApp_version() != null
                        && !response.getApp_version().equals(BuildConfig.VERSION_NAME)) {
                    SharedPreferencesManager.getInstance().setNeedToUpdate(true);
                    EventBus.getDefault().post("update_app");
                }
            }

            // A failed check changes nothing; NEED_TO_UPDATE keeps its last value.
            @Override
            public void responseFail(int code, String message) {

            }
        });
        apiRequest.setRequestAppVersion();
    }

    //******************************Messages******************************

    public void startProgress() {
        if (dialogProgress == null)
            dialogProgress = new DialogProgress(this);
        // Showing a dialog on a finishing activity throws BadTokenException; repeated calls reuse
        // the one dialog.
        if (!isFinishing() && !dialogProgress.isShowing())
            dialogProgress.show();
    }

    public void stopProgress() {
        if (dialogProgress != null && dialogProgress.isShowing())
            dialogProgress.dismiss();
    }

    /**
     * A null view (no focused view) falls back to the content root.
     */
    public void showSnackBar(View view, String message) {
        if (view == null)
            view = findViewById(android.R.id.content);
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * InfoDialog is an overlay window, which needs the draw-over-apps permission. Returns whether
     * it is granted, and asks for it when it is not.
     */
    public boolean checkSystemAlert() {
        // Before API 23 the overlay permission is granted at install, so the answer is then always
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            // The settings screen opens on top, so the caller has to ask again after the driver
            // returns.
            return false;
        }
        return true;
    }

    public void openInfoDialog(String text) {
        if (isFinishing())
            return;
        try {
            new InfoDialog(this, text).show();
        } catch (SecurityException | WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown on "outside_waiting_place": only when the next point is a place to wait at and the
     * last fix is outside its pick-up radius. A missing point or fix shows nothing.
     */
    public void showInfoDialog() {
        try {
            NextPoint nextPoint = NextPointSingleton.getInstance().getLastNextPoint();
            if (nextPoint.getWait_orders() != null && !LocationSingleton.getInstance().isLocationEmpty()
                    && !ISIHelper.isInLocation(nextPoint.getEnd_point().getLat(), nextPoint.getEnd_point().getLng(),
                    LocationSingleton.getInstance().getLastCoordinates().latitude,
                    LocationSingleton.getInstance().getLastCoordinates().longitude,
                    ISISettings.getInstance().getPU_DIAMETER()))
                openInfoDialog(getString(R.string.no_a_radius));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the driver whether the remote logout asked for was accepted; the dialog closes itself.
     */
    public void showWaitingDialogResult(boolean isAccepted) {
        if (isFinishing())
            return;
        WaitingDialog waitingDialog = new WaitingDialog(this, isAccepted);
        waitingDialog.setStatus_value(isAccepted ? "Accepted" : "Declined");
        waitingDialog.show();
    }

    /**
     * Shows what the driver collected by private pay, to be handed over at logout.
     */
    public void showPrivatePayDialog(PrivatePayResponse driverPayments) {
        openInfoDialog("Collected payments:\nCash: $" + driverPayments.getCash()
                + "\nCheck: $" + driverPayments.getCheck()
                + "\nVouchers: " + driverPayments.getVouchers());
    }

    //******************************Payment******************************

    /**
     * Asks where an unpaid order is paid. One payment question is open at a time; other orders
     * are offered again by the next scan of unpaid orders.
     */
    public void whereToPayLogic(Order order) {

        if (order.isIs_payed() || isFinishing())
            return;
        if ((whereToPayDialog != null && whereToPayDialog.isShowing()) || (paymentDialog != null && paymentDialog.isShowing()))
            return;

        // A new dialog each time; the reference to an older, dismissed one is replaced.
        whereToPayDialog = new WhereToPayDialog(this, order);
        whereToPayDialog.setOnWhereToPayDialogListener(this);
        whereToPayDialog.show();
    }

    /**
     * Opens the payment of an unpaid order now, in place of its where-to-pay question.
     */
    public void paymentMethodLogic(Order order) {

        if (order.isIs_payed() || isFinishing())
            return;
        // An open where-to-pay question does not block this. It is closed just below only when it
        // belongs to this order.
        if (paymentDialog != null && paymentDialog.isShowing())
            return;

        closeWhereToPayDialog(order);
        paymentDialog = new NewPaymentDialog(this, order);
        paymentDialog.setOnPaymentDialogListener(this);
        // A new payment dialog starts visible.
        isPaymentDialogHidden = false;
        paymentDialog.show();
    }

    /**
     * Brings back a payment dialog that the driver hid.
     */
    public void showPaymentDialog() {
        // Does nothing when the dialog was closed (null) or is already on screen.
        if (paymentDialog != null && isPaymentDialogHidden) {
            isPaymentDialogHidden = false;
            paymentDialog.show();
        }
    }

    public void closeWhereToPayDialog(Order order) {
        // Matched by order id, so a question about another order stays open.
        if (whereToPayDialog != null && whereToPayDialog.getOrder() != null && whereToPayDialog.getOrder().getId() == order.getId()) {
            whereToPayDialog.dismiss();
            whereToPayDialog = null;
        }
    }

    public void closePaymentDialog(Order order) {
        if (paymentDialog != null && paymentDialog.getOrder().getId() == order.getId()) {
            paymentDialog.dismiss();
            paymentDialog = null;
            isPaymentDialogHidden = false;
        }
    }

    // Both answers mean paying now: drop-off is only reported when the driver is already there.
    @Override
    public void onPayToPUAddress(Order order) {
        paymentMethodLogic(order);
    }

    @Override
    public void onPayToDOAddress(Order order) {
        paymentMethodLogic(order);
    }

    // The payment dialog dismisses itself after each of these.
    @Override
    public void onBackStep(Order order) {
        // Cleared so showPaymentDialog cannot bring back the dialog the driver stepped back from;
        // the where-to-pay question is then asked again.
        paymentDialog = null;
        whereToPayLogic(order);
    }

    @Override
    public void onHideDialog() {
        // paymentDialog is kept, so showPaymentDialog can show the same dialog again.
        isPaymentDialogHidden = true;
    }
}
