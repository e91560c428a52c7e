package isi.technology.navigator.UI.Dialogs;

import static isi.technology.navigator.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import isi.technology.navigator.R;
import isi.technology.navigator.TestApp;
import isi.technology.navigator.TestSupport;

/** The dialogs a fresh shift opens on the main screen: vehicle home, capacity, check list, mileage, items. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h2000dp")
public class ShiftStartDialogsTest {

    public static JsonObject table(String name, int id) {
        for (com.google.gson.JsonElement e : TestApp.server.state().getAsJsonArray(name))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T shown(Class<T> type) {
        idleUntil(type.getSimpleName(), () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> type.isInstance(d) && d.isShowing()));
        return (T) ShadowDialog.getShownDialogs().stream().filter(d -> type.isInstance(d) && d.isShowing()).reduce((a, b) -> b).get();
    }

    /** Draws a stroke on a signature pad and sends it. */
    public static void sign(Dialog dialog) {
        View pad = dialog.findViewById(R.id.signature_view);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i < 10; i++)
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + i * 20, 10 + i * 8, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 90, 0));
        dialog.findViewById(R.id.btn_signature).performClick();
    }

    @Test
    public void freshShiftAsksVehicleHomeCapacityCheckListMileageAndItems() {
        JsonObject driver = table("drivers", 1);
        TestApp.server.state().getAsJsonArray("routes").get(0).getAsJsonObject().addProperty("setup_completed", false);
        driver.getAsJsonObject("profile").addProperty("vehicle_home", true);
        TestSupport.loginDriver("driver1", "secret1");

        TakeVehicleHomeDialog home = shown(TakeVehicleHomeDialog.class);
        home.findViewById(R.id.btn_yes).performClick();
        idleUntil("vehicle_to_home", () -> driver.has("_vehicle_home") && !home.isShowing());

        CapacityDialog capacity = shown(CapacityDialog.class);
        capacity.findViewById(R.id.btn_add_regular).performClick();
        capacity.findViewById(R.id.btn_add_regular).performClick();
        capacity.findViewById(R.id.btn_add_extra).performClick();
        capacity.findViewById(R.id.btn_got_it).performClick();
        JsonObject vehicle = table("vehicles", 20);
        idleUntil("set_wheelchairs", () -> !capacity.isShowing());
        assertEquals(2, vehicle.getAsJsonObject("wheelchairs").get("regular").getAsInt());
        assertEquals(1, vehicle.getAsJsonObject("wheelchairs").get("extra").getAsInt());

        MaintenanceDialog check = shown(MaintenanceDialog.class);
        RecyclerView questions = check.findViewById(R.id.recycler_defects);
        idleUntil("questions", () -> questions.getAdapter().getItemCount() > 0 && questions.getChildCount() == questions.getAdapter().getItemCount());
        check.findViewById(R.id.btn_save).performClick();
        idleUntil("nothing saved", () -> true);
        assertFalse(TestApp.server.state().has("check_lists"));
        for (int i = 0; i < questions.getChildCount(); i++) {
            View row = questions.getChildAt(i);
            if (row.findViewById(R.id.btn_pass) != null) row.findViewById(R.id.btn_pass).performClick();
            if (row.findViewById(R.id.btn_no) != null) row.findViewById(R.id.btn_no).performClick();
            if (row.findViewById(R.id.skb_scale) != null) ((SeekBar) row.findViewById(R.id.skb_scale)).setProgress(7);
            if (row.findViewById(R.id.edt_text) != null) ((EditText) row.findViewById(R.id.edt_text)).setText("32");
        }
        long later = System.currentTimeMillis() + 600; // Save ignores a second tap within 500 ms
        idleUntil("a pause", () -> System.currentTimeMillis() > later);
        check.findViewById(R.id.btn_save).performClick();
        idleUntil("check_list", () -> TestApp.server.state().has("check_lists") && !check.isShowing());
        JsonObject saved = TestApp.server.state().getAsJsonArray("check_lists").get(0).getAsJsonObject();
        assertEquals("true", saved.getAsJsonArray("answers").get(0).getAsJsonObject().get("answer").getAsString());
        assertEquals("7", saved.getAsJsonArray("answers").get(2).getAsJsonObject().get("answer").getAsString());
        SignatureDialog signature = shown(SignatureDialog.class);
        sign(signature);
        idleUntil("check list signature", () -> TestApp.server.received().stream().anyMatch(r -> "file".equals(r.get("what").getAsString())
                && saved.get("id").getAsString().equals(r.get("object_id").getAsString())));

        MileageDialog mileage = shown(MileageDialog.class);
        assertFalse(mileage.findViewById(R.id.btn_confirm).isEnabled());
        ((EditText) mileage.findViewById(R.id.edt_mileage)).setText("12345");
        mileage.findViewById(R.id.btn_confirm).performClick();
        idleUntil("vehicle_mileage", () -> !mileage.isShowing());
        assertEquals(12345, vehicle.get("mileage").getAsInt());

        ItemDialog items = shown(ItemDialog.class);
        RecyclerView list = items.findViewById(R.id.recycler_items);
        idleUntil("items", () -> list.getChildCount() == 3);
        list.getChildAt(0).findViewById(R.id.cb_item).performClick();
        items.findViewById(R.id.btn_submit).performClick();
        idleUntil("route_items", () -> table("routes", 25).has("_items") && !items.isShowing());
        assertEquals(1, table("routes", 25).getAsJsonArray("_items").get(0).getAsJsonObject().get("id").getAsInt());
    }
}
