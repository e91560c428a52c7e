/*
 * The tests seed order, settings and driver records on the test server through TestSupport.stored
 * and TestApp.server.state(), log a driver in, move the device with giveLocation and then drive
 * the route list and the dialogs in the order the app opens them. Results are read back from the
 * server's records: the order's status (10 is the value the waits name completed), the uploaded
 * file records, the odometer value and the notes list. The helper fromRoute polls the route tab's
 * order list until the requested button is visible in the row for a drop-off address, then clicks
 * it.
 */
package isi.technology.navigator.UI.Dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import isi.technology.navigator.R;
import isi.technology.navigator.TestApp;
import isi.technology.navigator.TestSupport;
import isi.technology.navigator.UI.Activity.MainActivity;
import isi.technology.navigator.UI.Fragments.OrdersFragment;
import isi.technology.navigator.UI.Fragments.RouteFragment;

/**
 * Dropping off picked-up orders (the drop-off card, the ending odometer reading, the accounting
 * note and signature, finish or force_complete) and the client's signature drawn at pick-up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DropOffTest {

    @Test
    public void pickedUpOrdersAreDroppedOffAndCompleted() {
        // Both orders are set to picked up and already paid, so the flow goes straight to the
        // drop-off steps without a payment question.
        for (int id : new int[]{101, 102}) {
            TestSupport.stored("orders", id).addProperty("status", 6);
            TestSupport.stored("orders", id).addProperty("status_value", "Picked up");
            TestSupport.stored("orders", id).addProperty("is_payed", true);
        }
        // Order 101 needs an odometer reading and a signature, which brings up OdometerDialog and
        // SignatureDialog at its drop-off. Order 102 already has its ending reading of 15250.
        TestSupport.stored("orders", 101).addProperty("odometer_reading", true);
        TestSupport.stored("orders", 101).addProperty("signature_need", true);
        TestSupport.stored("orders", 102).addProperty("odometer_end", 15250);
        // The drop-off card waits this many seconds after arrival. The one-second idleFor below
        // depends on the value being 1.
        TestApp.server.state().getAsJsonObject("settings").addProperty("time_drop_off_dialog", 1);
        TestApp.server.state().getAsJsonArray("drivers").get(0).getAsJsonObject().addProperty("has_signature", true);
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");

        // 102 is left at its drop-off first, from the route's order list: the next point heads
        // for 101, so 102 is force-completed.
        TestSupport.giveLocation(40.7150, -74.0020);
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
        // Completing 102 from the route list opens the accounting dialog. Its button then
        // force-completes the order, because the next point is 101.
        fromRoute(main, "12 Main St", R.id.btn_complete);
        AccountingDialog accounting = TestSupport.showing(AccountingDialog.class);
        accounting.findViewById(R.id.btn_complete_or_signature).performClick();
        // Polls until the server has stored status 10 for order 102.
        TestSupport.idleUntil("force-completed", () -> TestSupport.stored("orders", 102).get("status").getAsInt() == 10);

        // At 101's drop-off its card opens once the setting's delay (here 1 s) has passed.
        TestSupport.giveLocation(40.7300, -73.9900);
        // The card for 101 is not shown yet, because the configured delay has not elapsed on the
        // main looper.
        assertFalse(TestSupport.shows(main, 7, 101));
        // Advancing the looper by exactly the one-second delay is what brings up the odometer
        // dialog and the drop-off card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        OdometerDialog odometer = TestSupport.showing(OdometerDialog.class);
        assertTrue(TestSupport.shows(main, 7, 101));
        // An empty reading is refused.
        assertFalse(odometer.findViewById(R.id.btn_confirm).isEnabled());
        assertEquals("Enter the odometer value", ((TextInputLayout) odometer.findViewById(R.id.til_odometer)).getError().toString());
        ((EditText) odometer.findViewById(R.id.edt_odometer)).setText("15260");
        odometer.findViewById(R.id.btn_confirm).performClick();
        // The dialog closes only after the reading has been handled, and only then is odometer_end
        // checked on the server.
        TestSupport.idleUntil("odometer sent", () -> !odometer.isShowing());
        assertEquals(15260, TestSupport.stored("orders", 101).get("odometer_end").getAsInt());

        // Complete: the note, then the drop-off signature, then finish.
        TestSupport.click(main, 7, R.id.btn_complete);
        // The same AccountingDialog type is used as for 102. Here the order needs a signature, so
        // its button opens the signature pad instead of finishing.
        AccountingDialog note = TestSupport.showing(AccountingDialog.class);
        ((EditText) note.findViewById(R.id.edt_comment)).setText("Left at the front desk");
        note.findViewById(R.id.btn_complete_or_signature).performClick();
        SignatureDialog signature = TestSupport.showing(SignatureDialog.class);
        // Opening the pad also closes the note dialog, so only one of the two is showing at a
        // time.
        assertFalse(note.isShowing());
        TestSupport.sign(signature);
        TestSupport.idleUntil("completed", () -> TestSupport.stored("orders", 101).get("status").getAsInt() == 10);
        // The drop-off signature upload is a file record with kind "1" for order 101, unlike kind
        // "10" for the pick-up signature in the next test.
        assertEquals("1", TestSupport.received("file").get("kind").getAsString());
        assertEquals("101", TestSupport.received("file").get("object_id").getAsString());
        assertTrue(TestSupport.stored("orders", 101).get("has_client_signature_do").getAsBoolean());
        // The accounting note is expected to be the last entry in the server's notes, linked to
        // order 101.
        JsonArray notes = TestApp.server.state().getAsJsonArray("notes");
        JsonObject last = notes.get(notes.size() - 1).getAsJsonObject();
        assertEquals(101, last.get("object_id").getAsInt());
        assertEquals("Left at the front desk", last.get("note_text").getAsString());
    }

    @Test
    public void pickUpSignatureIsDrawnAndUploadedAndTheDropOffAsksOnlyForItsOwn() {
        // Order 101 asks for a signature at both pick-up and drop-off. The test checks that each
        // pad is shown only once.
        TestSupport.stored("orders", 101).addProperty("collect_signature_at_pu", true);
        TestSupport.stored("orders", 101).addProperty("collect_signature_at_do", true);
        TestSupport.stored("orders", 101).addProperty("signature_need", true);
        TestApp.server.state().getAsJsonObject("settings").addProperty("time_drop_off_dialog", 1);
        TestApp.server.state().getAsJsonArray("drivers").get(0).getAsJsonObject().addProperty("has_signature", true);
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        TestSupport.giveLocation(40.7150, -74.0020);
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
        // From the in-route step the order moves to loaded. Loading at the pick-up is what opens
        // the pick-up signature pad.
        fromRoute(main, "Central Clinic", R.id.btn_in_route);
        fromRoute(main, "Central Clinic", R.id.btn_loaded);
        SignatureDialog signature = TestSupport.showing(SignatureDialog.class);
        // An empty pad is refused.
        signature.findViewById(R.id.btn_signature).performClick();
        assertEquals("The signature is empty", ShadowToast.getTextOfLatestToast());
        assertTrue(signature.isShowing());
        TestSupport.sign(signature);
        // Polls until the server marks the pick-up signature, after which the uploaded file record
        // is inspected.
        TestSupport.idleUntil("uploaded", () -> TestSupport.stored("orders", 101).has("has_client_signature_pu"));
        assertEquals("10", TestSupport.received("file").get("kind").getAsString());
        assertEquals("101", TestSupport.received("file").get("object_id").getAsString());
        assertEquals("12", TestSupport.received("file").get("content_type").getAsString());
        // Signing at pick-up leaves the order at status 6, still picked up.
        assertEquals(6, TestSupport.stored("orders", 101).get("status").getAsInt());

        // At the drop-off only the drop-off pad opens, and signing it completes the order.
        TestSupport.giveLocation(40.7300, -73.9900);
        // Lets the one-second drop-off delay pass before polling for the card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.idleUntil("drop-off card", () -> TestSupport.shows(main, 7, 101));
        TestSupport.click(main, 7, R.id.btn_complete);
        TestSupport.showing(AccountingDialog.class).findViewById(R.id.btn_complete_or_signature).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the pads are laid out
        // All shown dialogs are filtered down to SignatureDialogs that are still showing, so a pad
        // opened earlier and dismissed is not counted.
        List<SignatureDialog> pads = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SignatureDialog && d.isShowing())
                .map(d -> (SignatureDialog) d).collect(Collectors.toList());
        assertEquals(1, pads.size());
        // The single open pad is the drop-off one, which shows that the pick-up signature
        // collected earlier is not asked for again.
        assertTrue(((TextView) pads.get(0).findViewById(R.id.tv_signature)).getText().toString().startsWith("Drop off signature"));
        TestSupport.sign(pads.get(0));
        TestSupport.idleUntil("completed", () -> TestSupport.stored("orders", 101).get("status").getAsInt() == 10);
        // Exactly one kind "10" file was received over the whole test. Records without a kind map
        // to null, so calling get on them cannot fail.
        assertEquals(1, TestApp.server.received().stream().filter(f -> "10".equals(f.has("kind") ? f.get("kind").getAsString() : null)).count());
    }

    /** Clicks a button once the route's order list shows it, in the row of the order going to this address. */
    private static void fromRoute(MainActivity main, String dropOff, int button) {
        // A one-element array lets the lambda below store the button it finds, because a lambda
        // cannot assign a local variable.
        View[] found = new View[1];
        TestSupport.idleUntil("button listed", () -> {
            // The orders list lives in an OrdersFragment among RouteFragment's child fragments, so
            // both fragment managers are walked on every poll.
            for (Fragment route : main.getSupportFragmentManager().getFragments())
                if (route instanceof RouteFragment)
                    for (Fragment f : route.getChildFragmentManager().getFragments())
                        if (f instanceof OrdersFragment) {
                            RecyclerView list = f.getView().findViewById(R.id.recycler_orders);
                            // Measuring and laying out at a fixed size makes the RecyclerView bind
                            // its rows under Robolectric. The tall height leaves room for every
                            // order's row.
                            list.measure(1000, 5000);
                            list.layout(0, 0, 1000, 5000);
                            // When several visible rows match, the last one found is kept.
                            for (int i = 0; i < list.getChildCount(); i++)
                                if (((TextView) list.getChildAt(i).findViewById(R.id.tv_do_address)).getText().toString().contains(dropOff)
                                        && list.getChildAt(i).findViewById(button).getVisibility() == View.VISIBLE)
                                    found[0] = list.getChildAt(i).findViewById(button);
                        }
            // Returning false makes idleUntil run the looper and try again, until a matching
            // visible button is found.
            return found[0] != null;
        });
        // The click happens after the poll has ended, outside the looper-driven loop.
        found[0].performClick();
    }

}
