/*
 * Checks that what the dispatcher changes through the test server reaches the driver's main
 * screen: edited, canceled and unassigned orders, the end of a route with the depot run and logout
 * attestation, a readiness withdrawal, and offers to an independent driver. Each test logs a
 * seeded driver in, alters the server's state or sends a notification, then polls event cards, the
 * route tab's order list or the shown dialogs until the expected state appears. The two shadow
 * classes are switched on only for the depot test, through its Config.
 */
package isi.technology.navigator.UI.Activity;

import static isi.technology.navigator.UI.Fragments.RouteFragmentTest.awaitStatus;
import static isi.technology.navigator.UI.Fragments.RouteFragmentTest.row;
import static isi.technology.navigator.UI.Fragments.RouteFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import isi.technology.navigator.R;
import isi.technology.navigator.TestApp;
import isi.technology.navigator.TestSupport;
import isi.technology.navigator.UI.Dialogs.InfoDialog;
import isi.technology.navigator.UI.Dialogs.SignatureDialog;
import isi.technology.navigator.UI.Dialogs.UpdateOrderStatusDialog;
import isi.technology.navigator.UI.Fragments.LogOutFragment;

/** What the dispatcher changes on a driver's route reaches the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DispatcherChangesTest {

    @Test
    public void changedCanceledAndUnassignedOrdersLeaveCardsAndList() {
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
        // orderList returns only once the list holds orders, so the edit below lands on a list
        // already shown.
        RecyclerView orders = TestSupport.orderList(main);
        // The in-route card of order 101 must be present first; otherwise its absence after the
        // cancel would prove nothing.
        TestSupport.idleUntil("in route card", () -> TestSupport.shows(main, 2, 101));
        JsonObject change = new JsonObject();
        change.addProperty("pick_up_address", "5 New Rd");
        // Only the pick-up address changes; the row is then found by the new text, so the edit
        // must have reached the list.
        TestApp.server.updateOrder(102, change);
        row(orders, "PU: 5 New Rd");

        // a cancel for an order this tablet does not hold is passed over
        TestApp.server.notifyDriver(1, "cancel_order", "data", TestApp.server.order(105));
        // This cancel targets an order the tablet holds, so it alone should raise the status
        // dialog.
        TestApp.server.cancelOrder(101);
        UpdateOrderStatusDialog canceled = TestSupport.showing(UpdateOrderStatusDialog.class);
        // Exactly one such dialog: the earlier cancel for order 105 must not have opened one of
        // its own.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateOrderStatusDialog).count());
        // The client's name fills in after the dialog shows, so it is awaited rather than read at
        // once.
        TestSupport.idleUntil("client named", () -> ((TextView) canceled.findViewById(R.id.tv_order_info)).getText().toString().contains("Ann Client"));
        assertFalse(TestSupport.shows(main, 2, 101));
        // Got it has to close the dialog itself, since isShowing is checked straight after the
        // click.
        canceled.findViewById(R.id.btn_got_it).performClick();
        assertFalse(canceled.isShowing());
        // the canceled order stays listed, marked as the server names its status, without actions
        TestSupport.idleUntil("canceled order marked", () -> texts(row(orders, "PU: 12 Main St")).contains("Canceled"));
        // GONE rather than INVISIBLE: a canceled order's row keeps no in-route action at all.
        assertEquals(View.GONE, row(orders, "PU: 12 Main St").findViewById(R.id.btn_in_route).getVisibility());

        // Unassigning also raises the status dialog, and the row, found by the address set
        // earlier, has to leave the list.
        TestApp.server.unassignOrder(102);
        TestSupport.showing(UpdateOrderStatusDialog.class);
        TestSupport.idleUntil("unassigned order off the list", () -> !listed(orders, "PU: 5 New Rd"));
    }

    /** The framework's own TabHost, whose tabs are views of its TabWidget (Robolectric's shadow keeps them apart). */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Test
    @Config(shadows = {RealTabHost.class, RealTabSpec.class})
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the signature pad draws
    public void afterTheLastOrderTheDriverIsSentToTheDepotAndAttestsAtLogout() {
        // The state is edited before login so the app's first load already sees a route with no
        // open trips: statuses 2 and 3 become 10, and multiloads and run legs are emptied.
        JsonObject db = TestApp.server.state();
        for (JsonElement e : db.getAsJsonArray("orders")) { // the route's trips are done
            JsonObject o = e.getAsJsonObject();
            if (o.get("status").getAsInt() == 2 || o.get("status").getAsInt() == 3) {
                o.addProperty("status", 10);
                o.addProperty("status_value", "Completed");
            }
        }
        db.add("multiloads", new JsonArray());
        db.add("run_legs", new JsonArray());
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        // Order 0 matches a card of event 8 for any order, which is how the depot card is found.
        TestSupport.idleUntil("depot card", () -> TestSupport.shows(main, 8, 0));
        String left = ((TextView) TestSupport.card(main, 8).findViewById(R.id.tv_timer)).getText().toString();
        // The timer must read four or five minutes and some seconds; the string itself is the
        // failure message.
        assertTrue(left, left.matches("0[45]:\\d\\d"));
        TabHost tabs = main.findViewById(R.id.tabhost);
        TestSupport.click(main, 8, R.id.btn_to_depot);
        // Sending the driver to the depot removes the card and disables the second tab until
        // arrival.
        TestSupport.idleUntil("to depot", () -> !TestSupport.shows(main, 8, 0) && !tabs.getTabWidget().getChildTabViewAt(1).isEnabled());
        // A fix a few metres from the login fix; the wait expects the second tab enabled again
        // once it is reported.
        TestSupport.giveLocation(40.7129, -74.0061);
        TestSupport.idleUntil("at the depot", () -> tabs.getTabWidget().getChildTabViewAt(1).isEnabled());

        JsonObject data = new JsonObject();
        data.addProperty("wait_time", 5);
        // wait_time 5 must come back as 5 minutes in the info dialog's text.
        TestApp.server.notifyDriver(1, "depot_prepare_logout", "data", data);
        InfoDialog info = TestSupport.showing(InfoDialog.class);
        assertEquals("You will automatically be logged out in 5 minutes!", ((TextView) info.findViewById(R.id.tv_info)).getText().toString());
        SignatureDialog pad = TestSupport.showing(SignatureDialog.class);
        assertTrue(texts(pad.findViewById(android.R.id.content)).contains(main.getString(R.string.attest_to_all_trips_performed)));
        // Frames must run until the pad has a width, or the touches that sign would land on an
        // unmeasured view.
        TestSupport.idleWithFramesUntil("pad laid out", () -> pad.findViewById(R.id.signature_view).getWidth() > 0);
        TestSupport.sign(pad);
        // The attestation counts only as an upload with what "file", kind "3" and object_id "25",
        // all compared as strings.
        TestSupport.idleUntil("attestation sent", () -> TestApp.server.received().stream().anyMatch(r -> "file".equals(r.get("what").getAsString())
                && "3".equals(r.get("kind").getAsString()) && "25".equals(r.get("object_id").getAsString())));
    }

    @Test
    public void driverNotReadyOpensTheLogOutTabWithItsReason() {
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        TestApp.server.notifyDriver(1, "unset_driver_ready", "data", new JsonObject());
        Fragment[] shown = new Fragment[1];
        // The lambda stores the fragment it finds so the arguments can be asserted after the wait;
        // the non-null check stops it accepting a log-out tab opened without a reason.
        TestSupport.idleUntil("log-out tab", () -> (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.fragment_content)) instanceof LogOutFragment
                && shown[0].getArguments() != null);
        // The empty notification still yields the reason "3" in the tab's arguments.
        assertEquals("3", shown[0].getArguments().getString("unset_driver_ready"));
    }

    @Test
    public void anIndependentDriverTakesOneOfferAndDeclinesAnother() {
        // Clearing the second driver's required password change lets loginDriver reach the main
        // screen without the change dialog.
        TestApp.server.state().getAsJsonArray("drivers").get(1).getAsJsonObject().addProperty("password_change_required", false);
        MainActivity main = TestSupport.loginDriver("driver2", "secret2");
        // Assigning order 105 to driver 2 should raise an offer card, event 4, for that order.
        TestApp.server.assignOrder(105, 2);
        TestSupport.idleUntil("offer card", () -> TestSupport.shows(main, 4, 105));
        TestSupport.click(main, 4, R.id.btn_accept);
        // Accepting is proven on the server by status 3, then on screen by the card going away.
        awaitStatus(105, 3);
        TestSupport.idleUntil("offer taken", () -> !TestSupport.shows(main, 4, 105));
        // The second offer is a copy of order 105 under a new id, so both cards can be told apart
        // by order.
        int other = TestApp.server.createOrder(TestApp.server.order(105)).get("id").getAsInt();
        TestApp.server.assignOrder(other, 2);
        TestSupport.idleUntil("second offer", () -> TestSupport.shows(main, 4, other));
        TestSupport.click(main, 4, R.id.btn_decline);
        // Declining must both remove the card and clear the order's driver in the server's stored
        // row.
        TestSupport.idleUntil("offer declined", () -> !TestSupport.shows(main, 4, other)
                && TestSupport.stored("orders", other).get("_driver").isJsonNull());
    }

    /**
     * The list is measured and laid out 8000 high first so its rows are bound and their texts can
     * be read.
     */
    private static boolean listed(RecyclerView list, String text) {
        list.measure(1000, 8000);
        list.layout(0, 0, 1000, 8000);
        return texts(list).contains(text);
    }
}
