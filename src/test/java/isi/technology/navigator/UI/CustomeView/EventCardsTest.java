/*
 * Tests the main screen's multiload and run-leg cards against the server replacement. Viewing or
 * answering a multiload sets its orders' statuses on the server. An independent driver answers by
 * address group and by single order. Run legs come and go over the socket. The cards leave the
 * EventBus when their screen is destroyed. A multiload order rides in route with its lead through
 * pick-up and drop-off. Rows are found by their text with RouteFragmentTest's row helper, and
 * server statuses are awaited with awaitStatus. Some tests edit the server state before login, so
 * the app loads the changed data.
 */
package isi.technology.navigator.UI.CustomeView;

import static isi.technology.navigator.UI.Fragments.RouteFragmentTest.awaitStatus;
import static isi.technology.navigator.UI.Fragments.RouteFragmentTest.row;
import static isi.technology.navigator.UI.Fragments.RouteFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.OrdersSingleton;
import isi.technology.navigator.TestApp;
import isi.technology.navigator.TestSupport;
import isi.technology.navigator.UI.Activity.MainActivity;
import isi.technology.navigator.UI.CustomeView.MultiLoadView.MultiOrderView;
import isi.technology.navigator.UI.Dialogs.AccountingDialog;
import isi.technology.navigator.UI.Dialogs.WhereToPayDialog;

import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/** The multiload and run leg cards of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class EventCardsTest {

    @Test
    public void viewingTheMultiloadCardAcceptsItsOrders() {
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        RecyclerView events = main.findViewById(R.id.recycler_event);
        // Finds the multiload card by a passenger name it shows.
        View card = row(events, "Eve Senior");
        card.findViewById(R.id.btn_view).performClick();
        // Viewing the card moves both of its orders, 106 and 107, to server status 3.
        awaitStatus(106, 3);
        awaitStatus(107, 3);
    }

    @Test
    public void anIndependentDriverAnswersTheMultiloadPerAddressGroupAndPerOrder() {
        independentDriverWith105InTheMultiload();
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        RecyclerView groups = row(main.findViewById(R.id.recycler_event), "88 River Rd").findViewById(R.id.recycler_orders);
        // The multiload splits into two address groups: Sunrise Home and 88 River Rd.
        assertEquals(2, groups.getAdapter().getItemCount());
        assertTrue(texts(row(groups, "Sunrise Home")).contains("Eve Senior\n"));
        ViewGroup sunrise = (ViewGroup) row(groups, "Sunrise Home");
        // Only the child with id btn_independent_content holds the group-wide accept button, so
        // the loop looks for that child among the row's children.
        for (int i = 0; i < sunrise.getChildCount(); i++)
            if (sunrise.getChildAt(i).getId() == R.id.btn_independent_content)
                sunrise.getChildAt(i).findViewById(R.id.btn_accept).performClick(); // the whole group
        ViewGroup river = row(groups, "88 River Rd").findViewById(R.id.orders_content);
        // Declining the River Rd group's first order answers only 105, which goes back to status
        // 0.
        river.getChildAt(0).findViewById(R.id.btn_decline).performClick(); // its one order
        awaitStatus(106, 3);
        awaitStatus(107, 3);
        awaitStatus(105, 0);
    }

    @Test
    public void anOrderUnassignedAfterTheOthersWereAnsweredCompletesTheMultiload() {
        independentDriverWith105InTheMultiload();
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        RecyclerView groups = row(main.findViewById(R.id.recycler_event), "88 River Rd").findViewById(R.id.recycler_orders);
        ViewGroup sunrise = (ViewGroup) row(groups, "Sunrise Home");
        for (int i = 0; i < sunrise.getChildCount(); i++)
            if (sunrise.getChildAt(i).getId() == R.id.btn_independent_content)
                sunrise.getChildAt(i).findViewById(R.id.btn_accept).performClick(); // the whole group
        // Unassigning 105, the one order not yet answered, still lets 106 and 107 reach status 3.
        TestApp.server.unassignOrder(105);
        awaitStatus(106, 3);
        awaitStatus(107, 3);
    }

    @Test
    public void theCardsLeaveTheEventBusWithTheirScreen() {
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        RecyclerView events = main.findViewById(R.id.recycler_event);
        row(events, "Eve Senior");
        row(events, "Gus Student");
        // The adapter's customViews map is read by reflection; two rows made two cards.
        Map<?, ?> cards = ReflectionHelpers.getField(TestSupport.events(main), "customViews");
        assertEquals(2, cards.size());
        for (Object card : cards.values())
            assertTrue(EventBus.getDefault().isRegistered(card));
        // The activity's controller is taken from its shadow so the test can drive it through to
        // destroy.
        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(main), "controller");
        screen.pause().stop().destroy();
        // After destroy, none of the cards may still be registered on the bus.
        for (Object card : cards.values())
            assertFalse(EventBus.getDefault().isRegistered(card));
    }

    @Test
    public void aMultiloadViewInflatedFromXmlShowsItsLayout() {
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        // The view is built with an empty attribute set and then finished by hand, as inflation
        // would do. Its first child must then hold the orders list.
        MultiOrderView view = new MultiOrderView(main, Robolectric.buildAttributeSet().build());
        view.onFinishInflate();
        assertNotNull(view.getChildAt(0).findViewById(R.id.recycler_orders));
    }

    private static void independentDriverWith105InTheMultiload() {
        JsonObject db = TestApp.server.state();
        // Driver type 1 is what these tests treat as an independent driver.
        db.getAsJsonArray("drivers").get(0).getAsJsonObject().getAsJsonObject("profile").addProperty("driver_type", 1);
        JsonObject order = db.getAsJsonArray("orders").get(4).getAsJsonObject(); // 105, at another pick-up address
        order.remove("_available");
        // Assigning 105 to driver 1 with status 2 and linking it to multiload 301 on both sides
        // makes it part of that multiload when the app loads.
        order.addProperty("_driver", 1);
        order.addProperty("status", 2);
        order.add("multiload", JsonParser.parseString("{\"id\":301}"));
        db.getAsJsonArray("multiloads").get(0).getAsJsonObject().getAsJsonArray("orders").add(105);
    }

    @Test
    public void runLegsAreAcceptedByViewingAndComeAndGoOverTheSocket() {
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        RecyclerView events = main.findViewById(R.id.recycler_event);
        row(events, "Gus Student").findViewById(R.id.btn_view).performClick();
        awaitStatus(108, 3);
        JsonObject order = TestApp.server.state().getAsJsonArray("orders").get(4).getAsJsonObject(); // 105, unassigned
        // The edit holds the server replacement's lock, so it cannot interleave with any code that
        // synchronizes on the same object.
        synchronized (TestApp.server) {
            order.remove("_available");
        }
        // The returned leg is sent back unchanged as the data of the unassign notification.
        JsonObject leg = TestApp.server.assignRunLeg(1, 105);
        // The row helper waits until the run leg's card appears.
        row(events, "Dev Traveler");
        TestApp.server.notifyDriver(1, "unassign_run_leg", "data", leg);
        // The list only has views for rows on screen, so each position is scrolled to and idled
        // before its children are read. The wait returns false as soon as any child still shows
        // the name, and true only when no position does.
        TestSupport.idleUntil("unassigned run leg gone", () -> {
            for (int i = 0; i < events.getAdapter().getItemCount(); i++) {
                events.scrollToPosition(i);
                TestSupport.idleUntil("scrolled", () -> true);
                for (int c = 0; c < events.getChildCount(); c++)
                    if (texts(events.getChildAt(c)).contains("Dev Traveler"))
                        return false;
            }
            return true;
        });
    }

    @Test
    public void aMultiloadOrderRidesInRouteWithItsLeadAndIsLoadedThroughPickupMultiload() {
        JsonObject db = TestApp.server.state();
        // With 101's driver cleared, the multiload is next on the route.
        db.getAsJsonArray("orders").get(0).getAsJsonObject().add("_driver", JsonNull.INSTANCE); // 101: the multiload is next
        for (int i : new int[]{5, 6}) { // 106 and 107, accepted, due now
            JsonObject order = db.getAsJsonArray("orders").get(i).getAsJsonObject();
            order.addProperty("status", 3);
            // The time is written with a numeric offset and no colon, such as +0100, so both
            // orders fall due at once.
            order.addProperty("perfect_pu_time", OffsetDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx")));
        }
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        // The multiload's in-route card (type 11) appears for its lead order, 106.
        TestSupport.idleUntil("multiload in route card", () -> TestSupport.shows(main, 11, 106));
        TestSupport.click(main, 11, R.id.btn_in_route);
        awaitStatus(106, 5);
        // 107 gets a fake status once it rides in route alongside its lead.
        TestSupport.idleUntil("107 in route with it", () -> OrdersSingleton.getInstance().findOrderById(107).getFake_status() != null);
        ShadowChoreographer.setPaused(true); // the pick-up's pulse animates for ever: frames only as the clock moves
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the provider takes a fix a second
        TestSupport.giveLocation(40.7600, -73.9600);
        // The floating button appears once the fix places the driver at the pick-up.
        TestSupport.idleWithFramesUntil("at the pick-up", () -> main.findViewById(R.id.fab_show_pop).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.fab_show_pop).performClick();
        TestSupport.idleWithFramesUntil("pick-up cards", () -> TestSupport.shows(main, 3, 106) && TestSupport.shows(main, 3, 107));
        // Loading 107 alone keeps its server status at 3 and sets fake_status to 6; its card goes
        // while 106's stays, and a WhereToPayDialog opens.
        TestSupport.card(main, 3, 107).findViewById(R.id.btn_loaded).performClick();
        TestSupport.idleWithFramesUntil("where to pay", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof WhereToPayDialog && d.isShowing()));
        assertEquals(3, TestApp.server.order(107).get("status").getAsInt());
        assertEquals(6, TestApp.server.order(107).get("fake_status").getAsInt());
        assertTrue(TestSupport.shows(main, 3, 106));
        assertFalse(TestSupport.shows(main, 3, 107));

        // The lead is loaded too: at Day Center both are dropped off and completed.
        TestSupport.card(main, 3, 106).findViewById(R.id.btn_loaded).performClick();
        // Loading the lead brings the app's copy of 107 to status 6 as well.
        TestSupport.idleWithFramesUntil("107 loaded", () -> OrdersSingleton.getInstance().getAllActiveOrders().stream().anyMatch(o -> o.getId() == 107 && o.getStatus() == 6));
        // A second fix moves the driver to the drop-off.
        TestSupport.giveLocation(40.7700, -73.9500);
        TestSupport.idleWithFramesUntil("at the drop-off", () -> main.findViewById(R.id.fab_show_pop).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.fab_show_pop).performClick();
        TestSupport.idleWithFramesUntil("drop-off cards", () -> TestSupport.shows(main, 7, 106) && TestSupport.shows(main, 7, 107));
        // Each order is completed in turn through its AccountingDialog. The next one starts only
        // after the server shows status 10 and the note has closed.
        for (int id : new int[]{106, 107}) {
            TestSupport.card(main, 7, id).findViewById(R.id.btn_complete).performClick();
            TestSupport.idleWithFramesUntil("the note", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AccountingDialog && d.isShowing()));
            AccountingDialog note = TestSupport.showing(AccountingDialog.class);
            note.findViewById(R.id.btn_complete_or_signature).performClick();
            TestSupport.idleWithFramesUntil("order " + id + " completed", () -> TestApp.server.order(id).get("status").getAsInt() == 10 && !note.isShowing());
        }
    }

}
