/*
 * Tests the logout tab of a logged-in driver against the fake server's JSON state. logoutTab opens
 * the fourth tab and waits for its view, and pause waits past the buttons' 500 ms double-tap
 * window. The login helper waits out that window, taps a role button and fills the login dialog.
 * The first test logs an assistant and an attendant in and out, after an empty form and a wrong
 * password. The second attests an unconfirmed shift with a signature at login, then needs an
 * end-of-shift check list and its signature before a second logout tap sends the logout with its
 * note.
 */
package isi.technology.navigator.UI.Fragments;

import static isi.technology.navigator.TestSupport.idleUntil;
import static isi.technology.navigator.TestSupport.showing;
import static isi.technology.navigator.TestSupport.sign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.TestApp;
import isi.technology.navigator.TestSupport;
import isi.technology.navigator.UI.Activity.MainActivity;
import isi.technology.navigator.UI.Dialogs.LoginDialog;
import isi.technology.navigator.UI.Dialogs.MaintenanceDialog;
import isi.technology.navigator.UI.Dialogs.SignatureDialog;

/** The logout tab: the assistant's and attendant's login and logout, and the driver's end of shift. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h2000dp")
public class LogOutFragmentTest {

    /**
     * The wait needs both the fragment and its view, because the buttons are looked up in the
     * returned view.
     */
    private static View logoutTab(MainActivity main) {
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
        idleUntil("logout tab", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof LogOutFragment
                && main.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getView() != null);
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getView();
    }

    private static void pause() { // the buttons ignore a second tap within 500 ms
        // 600 ms keeps the next tap clearly past the 500 ms window.
        long later = System.currentTimeMillis() + 600;
        idleUntil("a pause", () -> System.currentTimeMillis() > later);
    }

    /**
     * The helper only submits the form; each caller waits for its own result.
     */
    private static void login(View button, String id, String password) {
        pause();
        button.performClick();
        LoginDialog dialog = showing(LoginDialog.class);
        ((EditText) dialog.findViewById(R.id.edt_login)).setText(id);
        ((EditText) dialog.findViewById(R.id.edt_password)).setText(password);
        dialog.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void assistantAndAttendantLogInAndOutMidShift() {
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        View tab = logoutTab(main);
        Button assistant = tab.findViewById(R.id.btn_assistant), attendant = tab.findViewById(R.id.btn_attendant);

        // Empty fields keep the dialog open; a wrong password is refused.
        assistant.performClick();
        LoginDialog empty = showing(LoginDialog.class);
        empty.findViewById(R.id.btn_login).performClick();
        // With both fields empty the dialog stays open, and Cancel closes it before the real
        // attempts.
        assertTrue(empty.isShowing());
        empty.findViewById(R.id.btn_cancel).performClick();
        login(assistant, "assist1", "wrong");
        // Any toast counts as the refusal; the assistant token must still be absent.
        idleUntil("refused", () -> ShadowToast.getLatestToast() != null);
        assertNull(SharedPreferencesManager.getInstance().getAssistantToken());

        login(assistant, "assist1", "help1");
        // A login counts as done once a token is stored and the button's text ends with the logout
        // label.
        idleUntil("assistant_login", () -> SharedPreferencesManager.getInstance().getAssistantToken() != null
                && assistant.getText().toString().endsWith(main.getString(R.string.logout)));
        login(attendant, "attend1", "care1");
        idleUntil("attendant_login", () -> SharedPreferencesManager.getInstance().getAttendantToken() != null
                && attendant.getText().toString().endsWith(main.getString(R.string.logout)));

        // The pause is needed because the assistant button was tapped within the window by its
        // last login.
        pause();
        assistant.performClick();
        idleUntil("assistant_logout", () -> SharedPreferencesManager.getInstance().getAssistantToken() == null
                && assistant.getText().toString().endsWith(main.getString(R.string.login)));
        attendant.performClick();
        idleUntil("attendant_logout", () -> SharedPreferencesManager.getInstance().getAttendantToken() == null
                && attendant.getText().toString().endsWith(main.getString(R.string.login)));
    }

    @Test
    public void driverAttestsChecksAndLogsOut() {
        // The check-list setting is stored on the server before login.
        TestApp.server.state().getAsJsonObject("settings").addProperty("check_list_ask_at", 1);
        JsonArray unconfirmed = new JsonArray();
        JsonObject route = new JsonObject();
        route.addProperty("id", 24);
        unconfirmed.add(route);
        // Route 24 is listed as unconfirmed for driver 1, which brings up the signature dialog at
        // start.
        TestSupport.stored("drivers", 1).add("_unconfirmed_routes", unconfirmed);
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");

        // Trips of the unconfirmed shift are attested with a signature at start.
        sign(showing(SignatureDialog.class));
        // The attestation counts as sent once the server has received a file request for object 24
        // with kind "3".
        idleUntil("attestation", () -> TestApp.server.received().stream().anyMatch(r -> "file".equals(r.get("what").getAsString())
                && "24".equals(r.get("object_id").getAsString()) && "3".equals(r.get("kind").getAsString())));

        // Logout first asks for the end-of-shift check list.
        View tab = logoutTab(main);
        ((EditText) tab.findViewById(R.id.edt_logout_text)).setText("Van parked at the depot");
        // The first logout tap opens the check list; the driver is logged out only by the second
        // tap, after the check list and its signature.
        tab.findViewById(R.id.btn_logout).performClick();
        MaintenanceDialog check = showing(MaintenanceDialog.class);
        RecyclerView questions = check.findViewById(R.id.recycler_defects);
        idleUntil("questions", () -> questions.getAdapter().getItemCount() > 0 && questions.getChildCount() == questions.getAdapter().getItemCount());
        for (int i = 0; i < questions.getChildCount(); i++) {
            View row = questions.getChildAt(i);
            if (row.findViewById(R.id.btn_pass) != null) row.findViewById(R.id.btn_pass).performClick();
            // Rows here answer Yes where the start-of-shift check list used No.
            if (row.findViewById(R.id.btn_yes) != null) row.findViewById(R.id.btn_yes).performClick();
        }
        check.findViewById(R.id.btn_save).performClick();
        idleUntil("check_list", () -> TestApp.server.state().has("check_lists") && !check.isShowing());
        // The stored check list must carry check_type 1.
        assertEquals(1, TestApp.server.state().getAsJsonArray("check_lists").get(0).getAsJsonObject().get("check_type").getAsInt());
        sign(showing(SignatureDialog.class));

        pause();
        tab.findViewById(R.id.btn_logout).performClick();
        // The logout request must reach the server and the main screen must be finishing.
        idleUntil("logout", () -> TestApp.server.received().stream().anyMatch(r -> "logout".equals(r.get("what").getAsString())) && main.isFinishing());
        assertTrue(TestApp.server.received().stream().filter(r -> "logout".equals(r.get("what").getAsString())).findFirst().get()
                .toString().contains("Van parked at the depot"));
    }
}
