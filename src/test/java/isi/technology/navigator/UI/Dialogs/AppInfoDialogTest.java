/*
 * Robolectric tests of the info dialog opened from the login screen's info icon. The first test
 * checks that it shows the stored device id, the company name and the build's version name, and
 * that the change-company button clears the stored company and leads to company selection. The
 * second test checks that the dialog's update button stays hidden while the server reports the
 * build's own version, and appears after an update_app push once the server's version differs.
 * Both tests reach the dialog through open, which clicks the icon, drains the main looper and
 * takes the latest dialog shown.
 */
package isi.technology.navigator.UI.Dialogs;

import static isi.technology.navigator.TestSupport.connectedLoginScreen;
import static isi.technology.navigator.TestSupport.idleUntil;
import static isi.technology.navigator.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import isi.technology.navigator.BuildConfig;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.TestApp;
import isi.technology.navigator.UI.Activity.CompanyActivity;
import isi.technology.navigator.UI.Activity.LoginActivity;
import isi.technology.navigator.UI.Activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AppInfoDialogTest {

    @Test
    public void showsDeviceCompanyAndVersionAndChangesCompany() {
        // The device id is stored before the login screen is built, so it is already in
        // preferences when the dialog reads it.
        SharedPreferencesManager.getInstance().setDvImei("tablet-7");
        LoginActivity login = connectedLoginScreen();
        Dialog info = open(login);
        assertEquals("tablet-7", text(info, R.id.tv_imei));
        assertEquals("Test", text(info, R.id.tv_company));
        assertEquals(BuildConfig.VERSION_NAME, text(info, R.id.tv_version));

        info.findViewById(R.id.btn_change_company).performClick();
        assertNull(SharedPreferencesManager.getInstance().getCompany());
        // The change-company click starts a second LoginActivity before CompanyActivity, so next
        // is chained to follow both starts in order.
        assertNotNull(next(next(login, LoginActivity.class), CompanyActivity.class));
    }

    @Test
    public void updateAppMessageShowsTheUpdateButton() {
        // The server reports the same version as the build, so no update is offered at login.
        TestApp.server.state().addProperty("app_version", BuildConfig.VERSION_NAME);
        LoginActivity login = connectedLoginScreen();
        // The button is captured while the dialog is open and is checked again after the driver
        // has moved on to MainActivity.
        View update = open(login).findViewById(R.id.btn_update_app);
        ((EditText) login.findViewById(R.id.edt_driver_id)).setText("driver1");
        ((EditText) login.findViewById(R.id.edt_driver_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        next(login, MainActivity.class);
        // The wait for driver 1 to be online on the server ensures that the push sent below
        // reaches a live session.
        idleUntil("session socket", () -> TestApp.server.online(1));
        assertEquals(View.GONE, update.getVisibility());

        // The newer version is put in the server state before the push, so it is there when the
        // app handles update_app.
        TestApp.server.state().addProperty("app_version", "9.9.9");
        TestApp.server.notifyDriver(1, "update_app", "data", new JsonObject());
        idleUntil("update button", () -> update.getVisibility() == View.VISIBLE);
    }

    private static Dialog open(LoginActivity login) {
        login.findViewById(R.id.img_info).performClick();
        // Draining the main looper runs the work posted by the click, so the dialog is showing
        // before getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof AppInfoDialog && info.isShowing());
        return info;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
