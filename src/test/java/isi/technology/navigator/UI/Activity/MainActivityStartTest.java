/*
 * Checks what the main screen does straight after a driver logs in: it loads the route, runs the
 * vehicle setup dialogs, picks up settings and shows the connection label. The first test clears
 * the route's setup_completed flag on the server before login, so the setup has to run. It then
 * waits for the whole chain to finish before it asserts on dialogs and flags.
 */
package isi.technology.navigator.UI.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

import isi.technology.navigator.Adapter.EventAdapter;
import isi.technology.navigator.ISISettings;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.OrdersSingleton;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.TestApp;
import isi.technology.navigator.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    /**
     * The first route in the server replacement's state; the first test writes its flag before
     * login and reads it again afterwards.
     */
    private static JsonObject route() {
        return TestApp.server.state().getAsJsonArray("routes").get(0).getAsJsonObject();
    }

    @Test
    public void startUpLoadsTheRouteAndRunsTheSetupToCompleteSetup() {
        route().addProperty("setup_completed", false);
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        EventAdapter events = (EventAdapter) ((RecyclerView) main.findViewById(R.id.recycler_event)).getAdapter();
        // The wait ends only when all four hold together: the setup-complete flag is stored
        // locally, order 101 is loaded, and the adapter holds events of type 10 and of type 12.
        TestSupport.idleUntil("the route loaded and the setup completed", () -> SharedPreferencesManager.getInstance().getSetupComplete()
                && OrdersSingleton.getInstance().findOrderById(101) != null
                && events.getEventOrders().stream().anyMatch(e -> e.getEvent() == 10)
                && events.getEventOrders().stream().anyMatch(e -> e.getEvent() == 12));
        // The pick-up dialog time comes through from the server's settings as 30.
        assertEquals(30, ISISettings.getInstance().TIME_PICK_UP_DIALOG);
        // Finishing the setup on the device sets the route's flag back to true on the server.
        assertTrue(route().get("setup_completed").getAsBoolean());
        // The simple class names of every dialog shown so far; on failure the assertion prints
        // this list.
        List<String> dialogs = ShadowDialog.getShownDialogs().stream().map(d -> d.getClass().getSimpleName()).collect(Collectors.toList());
        assertTrue(dialogs.toString(), dialogs.containsAll(List.of("CapacityDialog", "MaintenanceDialog", "MileageDialog", "ItemDialog")));
    }

    @Test
    public void aDriverWhoLogsInWhileConnectedSeesOnline() {
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        TextView label = main.findViewById(R.id.tv_online);
        // The label is polled until it reads exactly Online.
        TestSupport.idleUntil("the label to read Online", () -> "Online".contentEquals(label.getText()));
    }
}
