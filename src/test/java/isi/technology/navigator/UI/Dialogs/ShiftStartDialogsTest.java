/*
 * Walks a logged-in driver through the start-of-shift dialogs against the fake server in
 * TestApp.server, whose JSON state the tests change before login and read back after each step.
 * The first test marks the first route as not set up and the driver as taking the vehicle home. It
 * then answers each dialog in turn and waits for the server to record the answer and the dialog to
 * close before it looks up the next one. The second test points the API at a port with nothing
 * listening. It checks that a failed completeSetup reaches no RxJava error handler and leaves
 * setup incomplete.
 */
package isi.technology.navigator.UI.Dialogs;

import static isi.technology.navigator.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import isi.technology.navigator.API.ApiRequestManager;
import isi.technology.navigator.Model.Company.CompanyResponse;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.TestApp;
import isi.technology.navigator.TestSupport;
import isi.technology.navigator.ViewModel.MainActivityViewModel;

/** The dialogs a fresh shift opens on the main screen: vehicle home, capacity, check list, mileage, items. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h2000dp")
public class ShiftStartDialogsTest {

    @Test
    public void freshShiftAsksVehicleHomeCapacityCheckListMileageAndItems() {
        // The driver record is taken from server state and kept, so the condition further down can
        // see the _vehicle_home mark added to this same object.
        JsonObject driver = TestSupport.stored("drivers", 1);
        // Both flags are set in server state before loginDriver, so the login meets a route whose
        // setup is not completed and a profile that takes the vehicle home.
        TestApp.server.state().getAsJsonArray("routes").get(0).getAsJsonObject().addProperty("setup_completed", false);
        driver.getAsJsonObject("profile").addProperty("vehicle_home", true);
        TestSupport.loginDriver("driver1", "secret1");

        TakeVehicleHomeDialog home = TestSupport.showing(TakeVehicleHomeDialog.class);
        home.findViewById(R.id.btn_yes).performClick();
        // Waiting for both the stored answer and the closed dialog means the capacity dialog is
        // looked up only after this one has gone.
        idleUntil("vehicle_to_home", () -> driver.has("_vehicle_home") && !home.isShowing());

        CapacityDialog capacity = TestSupport.showing(CapacityDialog.class);
        // Two regular taps and one extra tap give the counts asserted below: regular 2, extra 1.
        capacity.findViewById(R.id.btn_add_regular).performClick();
        capacity.findViewById(R.id.btn_add_regular).performClick();
        capacity.findViewById(R.id.btn_add_extra).performClick();
        capacity.findViewById(R.id.btn_got_it).performClick();
        JsonObject vehicle = TestSupport.stored("vehicles", 20);
        idleUntil("set_wheelchairs", () -> !capacity.isShowing());
        assertEquals(2, vehicle.getAsJsonObject("wheelchairs").get("regular").getAsInt());
        assertEquals(1, vehicle.getAsJsonObject("wheelchairs").get("extra").getAsInt());

        MaintenanceDialog check = TestSupport.showing(MaintenanceDialog.class);
        RecyclerView questions = check.findViewById(R.id.recycler_defects);
        // Rows are answered by walking the RecyclerView's children, so every item must be bound to
        // an attached row first; the 2000dp-tall screen lets all rows fit at once.
        idleUntil("questions", () -> questions.getAdapter().getItemCount() > 0 && questions.getChildCount() == questions.getAdapter().getItemCount());
        check.findViewById(R.id.btn_save).performClick();
        // The condition is true at once, so this wait adds no condition of its own; the next line
        // then requires that saving with no row answered stored no check list.
        idleUntil("nothing saved", () -> true);
        assertFalse(TestApp.server.state().has("check_lists"));
        for (int i = 0; i < questions.getChildCount(); i++) {
            View row = questions.getChildAt(i);
            // Each row is answered through whichever control it holds. The third row is a scale,
            // as answer 2 is saved as the string "7", and answer 0 is saved as "true".
            if (row.findViewById(R.id.btn_pass) != null) row.findViewById(R.id.btn_pass).performClick();
            if (row.findViewById(R.id.btn_no) != null) row.findViewById(R.id.btn_no).performClick();
            if (row.findViewById(R.id.skb_scale) != null) ((SeekBar) row.findViewById(R.id.skb_scale)).setProgress(7);
            if (row.findViewById(R.id.edt_text) != null) ((EditText) row.findViewById(R.id.edt_text)).setText("32");
        }
        long later = System.currentTimeMillis() + 600; // Save ignores a second tap within 500 ms
        // Waiting 600 ms rather than 500 keeps this second Save tap clearly outside the window of
        // the first one.
        idleUntil("a pause", () -> System.currentTimeMillis() > later);
        check.findViewById(R.id.btn_save).performClick();
        idleUntil("check_list", () -> TestApp.server.state().has("check_lists") && !check.isShowing());
        JsonObject saved = TestApp.server.state().getAsJsonArray("check_lists").get(0).getAsJsonObject();
        assertEquals("true", saved.getAsJsonArray("answers").get(0).getAsJsonObject().get("answer").getAsString());
        assertEquals("7", saved.getAsJsonArray("answers").get(2).getAsJsonObject().get("answer").getAsString());
        SignatureDialog signature = TestSupport.showing(SignatureDialog.class);
        TestSupport.sign(signature);
        // The signature is taken as uploaded once the server has received a file request whose
        // object_id equals the saved check list's id.
        idleUntil("check list signature", () -> TestApp.server.received().stream().anyMatch(r -> "file".equals(r.get("what").getAsString())
                && saved.get("id").getAsString().equals(r.get("object_id").getAsString())));

        MileageDialog mileage = TestSupport.showing(MileageDialog.class);
        // Confirm stays disabled until a mileage is typed.
        assertFalse(mileage.findViewById(R.id.btn_confirm).isEnabled());
        ((EditText) mileage.findViewById(R.id.edt_mileage)).setText("12345");
        mileage.findViewById(R.id.btn_confirm).performClick();
        idleUntil("vehicle_mileage", () -> !mileage.isShowing());
        assertEquals(12345, vehicle.get("mileage").getAsInt());

        ItemDialog items = TestSupport.showing(ItemDialog.class);
        RecyclerView list = items.findViewById(R.id.recycler_items);
        // Three item rows are expected; only the first is ticked, and the first item stored on
        // route 25 must have id 1.
        idleUntil("items", () -> list.getChildCount() == 3);
        list.getChildAt(0).findViewById(R.id.cb_item).performClick();
        items.findViewById(R.id.btn_submit).performClick();
        idleUntil("route_items", () -> TestSupport.stored("routes", 25).has("_items") && !items.isShowing());
        assertEquals(1, TestSupport.stored("routes", 25).getAsJsonArray("_items").get(0).getAsJsonObject().get("id").getAsInt());
    }

    @Test
    public void setupThatCannotReachTheServerStaysIncomplete() {
        // Port 1 on localhost has nothing listening, so the API calls made by completeSetup end in
        // a refused connection.
        ApiRequestManager.getInstance().changeCompany(new Gson().fromJson(
                "{\"api_link\":\"http://localhost:1\",\"ws_link\":\"ws://localhost:1\"}", CompanyResponse.class));
        List<Throwable> crashes = new ArrayList<>(); // what RxJava would hand to the thread's uncaught handler
        // Errors that RxJava would otherwise throw to the uncaught handler are collected here
        // instead.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            new MainActivityViewModel(RuntimeEnvironment.getApplication()).completeSetup();
            long later = System.currentTimeMillis() + 2000; // the refused connection's error reaches the main thread
            idleUntil("a pause", () -> System.currentTimeMillis() > later);
        } finally {
            // The reset sits in finally so that RxJava's default handler comes back even if
            // completeSetup throws, and later tests in the same process keep the normal handling.
            RxJavaPlugins.reset();
        }
        // List.of() equals any empty list, so the assertion fails only if an error escaped, and
        // its message then shows that error.
        assertEquals(List.of(), crashes);
        assertFalse(SharedPreferencesManager.getInstance().getSetupComplete());
    }
}
