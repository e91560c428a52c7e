/*
 * Tests the login screen against the test server: vehicle pre-init refusal and reconnect, wrong
 * passwords, an assistant login, force login over another tablet's session, a required password
 * change, a saved token, and login and logout done by the dispatcher. Most tests start from
 * TestSupport.connectedLoginScreen, submit credentials with the login helper and end when next
 * finds MainActivity. The remaining helpers read shown WaitingDialog and InfoDialog texts and post
 * a login straight to the server as a second tablet would.
 */
package isi.technology.navigator.UI.Activity;

import static isi.technology.navigator.TestSupport.connectedLoginScreen;
import static isi.technology.navigator.TestSupport.idleUntil;
import static isi.technology.navigator.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import isi.technology.navigator.API.WebSocketManager;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.TestApp;
import isi.technology.navigator.TestSupport;
import isi.technology.navigator.UI.Dialogs.ChangePasswordDialog;
import isi.technology.navigator.UI.Dialogs.InfoDialog;
import isi.technology.navigator.UI.Dialogs.WaitingDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void driverLogsInAndReachesTheMainScreen() {
        // Besides reaching the main screen, a token must be stored.
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        assertNotNull(main);
        assertNotNull(SharedPreferencesManager.getInstance().getToken());
    }

    @Test
    public void unknownVehicleShowsTheErrorAndReconnectTriesAgain() {
        // Set up by hand, unlike connectedLoginScreen: no coarse location permission, no fix and
        // no vehicle chosen, so the server refuses the pre-init.
        TestSupport.storeCompany();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.startServices();
        TextView error = login.findViewById(R.id.tv_websocket_error);
        View reconnect = login.findViewById(R.id.btn_reconnect);
        // A refused pre-init shows both the reconnect button and an error, while the authorization
        // layout stays GONE.
        idleUntil("pinit_error", () -> reconnect.getVisibility() == View.VISIBLE && error.length() > 0);
        assertEquals(View.GONE, login.findViewById(R.id.authorization_layout).getVisibility());

        // Emptying the error makes the second wait require a fresh one, not the first left behind.
        error.setText("");
        reconnect.performClick();
        // Reconnect hides its button at once, before the server answers.
        assertEquals(View.GONE, reconnect.getVisibility());
        idleUntil("pinit_error again", () -> reconnect.getVisibility() == View.VISIBLE && error.length() > 0);

        // The vehicle choice result, request 2002 with a QR value, is what lets the next pre-init
        // succeed and show the vehicle's name.
        login.onActivityResult(2002, Activity.RESULT_OK, new Intent().putExtra("QR_VALUE", "QR-VAN-20"));
        TextView vehicle = login.findViewById(R.id.tv_vehicle_name);
        idleUntil("pinit_success", () -> "Van 20".contentEquals(vehicle.getText()));
        assertEquals(View.VISIBLE, login.findViewById(R.id.authorization_layout).getVisibility());
        assertEquals(View.GONE, reconnect.getVisibility());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndForgotPasswordAfterTwo() {
        // The first wrong password shows the error but not forgot password; only after the second
        // does the button appear and lead to PasswordActivity.
        LoginActivity login = connectedLoginScreen();
        TextInputLayout id = login.findViewById(R.id.driver_id_input_layout);
        View forgot = login.findViewById(R.id.btn_forget_password);
        login(login, "driver1", "wrong");
        idleUntil("error", () -> id.getError() != null && id.getError().toString().startsWith("Unable to log in"));
        assertEquals(View.GONE, forgot.getVisibility());
        login(login, "driver1", "wrong again");
        idleUntil("forgot password", () -> forgot.getVisibility() == View.VISIBLE);
        forgot.performClick();
        assertNotNull(next(login, PasswordActivity.class));
    }

    @Test
    public void assistantLogsInWithTheDriver() {
        LoginActivity login = connectedLoginScreen();
        // The assistant section opens on click; the assistant's credentials then go with the
        // driver's, and an assistant token must be stored.
        login.findViewById(R.id.btn_assistant).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.assistant_content).getVisibility());
        type(login, R.id.edt_assistant_id, "assist1");
        type(login, R.id.edt_assistant_password, "help1");
        login(login, "driver1", "secret1");
        next(login, MainActivity.class);
        assertNotNull(SharedPreferencesManager.getInstance().getAssistantToken());
    }

    @Test
    public void forceLoginTakesTheDriverFromAnotherTabletAndShowsTheDispatchersAnswer() throws Exception {
        // Another tablet, tablet-2, logs driver1 in first; this tablet uses tablet-1, so a plain
        // login is refused with a force-login message.
        post("{\"driver\":\"driver1\",\"driver_password\":\"secret1\",\"device_imei\":\"tablet-2\",\"qr_code\":\"QR-CAR-21\"}");
        SharedPreferencesManager.getInstance().setDvImei("tablet-1");
        LoginActivity login = connectedLoginScreen();
        TextInputLayout id = login.findViewById(R.id.driver_id_input_layout);
        login(login, "driver1", "secret1");
        idleUntil("refused", () -> id.getError() != null && id.getError().toString().contains("Force login"));

        CheckBox force = login.findViewById(R.id.check_force_login);
        // With the box ticked the same login goes through; afterwards the box is unticked and the
        // waiting dialog reads Accepted.
        force.performClick();
        login(login, "driver1", "secret1");
        next(login, MainActivity.class);
        idleUntil("accepted", () -> status("Accepted"));
        assertFalse(force.isChecked());

        // A remote_logout notice with kind force and accepted false must turn that status to
        // Declined.
        JsonObject refused = new JsonObject();
        refused.addProperty("kind", "force");
        refused.addProperty("accepted", false);
        TestApp.server.notifyDriver(1, "notification_info", "remote_logout", refused);
        idleUntil("declined", () -> status("Declined"));
    }

    @Test
    public void aForceFlagLeftStoredIsNotSentWhileTheBoxIsUnticked() throws Exception {
        post("{\"driver\":\"driver1\",\"driver_password\":\"secret1\",\"device_imei\":\"tablet-2\",\"qr_code\":\"QR-CAR-21\"}");
        SharedPreferencesManager.getInstance().setDvImei("tablet-1");
        // A stored force flag with the box shown unticked must still be refused as a plain login.
        SharedPreferencesManager.getInstance().setIsForce(true);
        LoginActivity login = connectedLoginScreen();
        assertFalse(((CheckBox) login.findViewById(R.id.check_force_login)).isChecked());
        TextInputLayout id = login.findViewById(R.id.driver_id_input_layout);
        login(login, "driver1", "secret1");
        idleUntil("refused", () -> id.getError() != null && id.getError().toString().contains("Force login"));
    }

    @Test
    public void requiredPasswordChangeThenTheMainScreen() {
        LoginActivity login = connectedLoginScreen();
        // driver2 is seeded with a required password change, so login brings up the change dialog
        // instead of the main screen.
        login(login, "driver2", "secret2");
        idleUntil("change password", () -> ShadowDialog.getLatestDialog() instanceof ChangePasswordDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_new_pass)).setText("fresh2");
        ((EditText) dialog.findViewById(R.id.edt_confirm_pass)).setText("fresh3");
        // Idling lets any work the text change posted run before the confirm button's state is
        // read; mismatched entries keep it disabled.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.findViewById(R.id.btn_confirm).isEnabled());
        ((EditText) dialog.findViewById(R.id.edt_confirm_pass)).setText("fresh2");
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.btn_confirm).performClick();
        next(login, MainActivity.class);
        // The server must store the new password for the second driver.
        assertEquals("fresh2", TestApp.server.state().getAsJsonArray("drivers").get(1).getAsJsonObject().get("password").getAsString());
    }

    @Test
    public void savedTokenGoesStraightToTheMainScreen() {
        TestSupport.loginDriver("driver1", "secret1");
        // The session socket is awaited, then dropped, so the next login screen starts with only
        // the saved token.
        idleUntil("session socket", () -> TestApp.server.online(1));
        WebSocketManager.getWebSocket().disconnect();
        idleUntil("app closed", () -> !TestApp.server.online(1));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.startServices();
        // A saved token sends a fresh login screen straight to the main screen, which must open
        // the socket again.
        assertNotNull(next(again, MainActivity.class));
        idleUntil("init", () -> TestApp.server.online(1));
    }

    @Test
    public void dispatcherLogsTheDriverInAndOut() {
        // Overlay drawing is allowed first, before the dispatcher's notices arrive.
        ShadowSettings.setCanDrawOverlays(true);
        LoginActivity login = connectedLoginScreen();
        // Logging the driver in from the server side must show an automatic-login notice and open
        // the main screen.
        TestApp.server.loginDriver(1, 20);
        idleUntil("logged in notice", () -> info("You have been automatically logged in"));
        MainActivity main = next(login, MainActivity.class);
        idleUntil("session socket", () -> TestApp.server.online(1));

        // The dispatcher's logout shows collected payments, clears the token and finishes the main
        // screen.
        TestApp.server.logoutDriver(1);
        idleUntil("payments", () -> info("Collected payments"));
        assertNull(SharedPreferencesManager.getInstance().getToken());
        idleUntil("main screen closed", main::isFinishing);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idles after typing so posted work runs before the click reads the fields.
     */
    private static void login(LoginActivity login, String id, String password) {
        type(login, R.id.edt_driver_id, id);
        type(login, R.id.edt_driver_password, password);
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.btn_login).performClick();
    }

    /**
     * Matches any shown WaitingDialog whose status text equals the given text exactly.
     */
    private static boolean status(String text) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof WaitingDialog
                && text.contentEquals(((TextView) d.findViewById(R.id.tv_status)).getText()));
    }

    /**
     * Unlike status, matches the info text by its start, so longer messages still count.
     */
    private static boolean info(String start) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof InfoDialog
                && ((TextView) d.findViewById(R.id.tv_info)).getText().toString().startsWith(start));
    }

    /** A personal login from another tablet, straight to the server. */
    private static void post(String body) throws Exception {
        // The personal login path is appended to the server URL; anything but HTTP 200 fails the
        // test at once.
        HttpURLConnection c = (HttpURLConnection) new URL(TestApp.server.getUrl() + "api/v1/accounts/personal_login/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }
}
