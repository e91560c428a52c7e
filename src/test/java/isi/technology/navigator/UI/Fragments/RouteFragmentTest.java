/*
 * Tests the route tab against the test server in TestApp.server: the trips list, the order rows
 * and their action buttons, the order detail, and the cancel, decline and complete flows. Each
 * test logs a driver in through routeTab, drives views, and polls with TestSupport.idleUntil.
 * Outcomes are checked on the server's copy of an order through awaitStatus. The helpers row,
 * button and texts find a list row by its visible text and are also used by NavigationTest. Server
 * changes made before routeTab show up on the first fetch, while changes made afterwards need a
 * refresh.
 */
package isi.technology.navigator.UI.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import isi.technology.navigator.Model.Route.MultiVehicleRoute;
import isi.technology.navigator.Model.Route.VehicleRoute;
import isi.technology.navigator.Presenter.TripPresenterImpl;
import isi.technology.navigator.Presenter.TripView;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.OrdersSingleton;
import isi.technology.navigator.TestApp;
import isi.technology.navigator.TestSupport;
import isi.technology.navigator.UI.Activity.MainActivity;
import isi.technology.navigator.UI.Dialogs.AccountingDialog;

/** The route tab: trips, active orders and their actions, an order's detail. */
@RunWith(RobolectricTestRunner.class)
public class RouteFragmentTest {

    @Test
    public void routeTabListsTripsGroupedByAddressAndTheActiveOrdersRefreshOnSwipe() throws Exception {
        MainActivity main = routeTab();
        RecyclerView trips = main.findViewById(R.id.recycler_trips);
        // The trips list fills only after its fetch, so the item count is polled rather than read
        // once.
        TestSupport.idleUntil("trips", () -> trips.getAdapter().getItemCount() > 0);
        // texts joins every visible TextView of the row, so this passes if any of them contains
        // the count followed by a space.
        assertTrue(texts(row(trips, "Sunrise Home")).contains("2 "));
        assertTrue(texts(row(trips, "Depot")).contains("Depot"));

        RecyclerView orders = TestSupport.orderList(main);
        assertTrue(texts(row(orders, "PU: 12 Main St")).contains("Ann Client"));
        synchronized (TestApp.server) { // changed behind the app's back: only a reload shows it
            TestApp.server.state().getAsJsonArray("orders").get(1).getAsJsonObject().addProperty("pick_up_address", "5 New Rd");
        }
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_container);
        // onRefresh is called through SwipeRefreshLayout's private mListener field, read by
        // reflection, which runs the same handler a swipe gesture would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // This is used only for its wait: row polls until some row shows the changed pick-up text.
        row(orders, "PU: 5 New Rd");
    }

    @Test
    public void aRouteThatStartsAndEndsAtTheDepotShowsEachDepotStopOnce() {
        TestSupport.storeCompany();
        // The presenter is built and attached without an activity, and the anonymous TripView
        // records each list of groups passed to onShowTripView.
        TripPresenterImpl presenter = new TripPresenterImpl(RuntimeEnvironment.getApplication());
        List<List<MultiVehicleRoute>> shown = new ArrayList<>();
        presenter.onAttachView(new TripView() {
            public void onShowTripProgressView() { }
            public void onShowErrorView(String error) { }
            public void onStopTripProgressView() { }
            public void onShowTripView(List<MultiVehicleRoute> groups) { shown.add(groups); }
        });
        // Two DEPOT stops with the same address must give two groups of one stop each, not a
        // single group of two.
        presenter.responseVehicleRoute(new Gson().fromJson("[{\"kind\":\"DEPOT\",\"address\":\"Depot\"},"
                + "{\"kind\":\"DEPOT\",\"address\":\"Depot\"}]", new TypeToken<List<VehicleRoute>>() { }.getType()));
        assertEquals(2, shown.get(0).size());
        assertEquals(1, shown.get(0).get(0).getVehicleRouteList().size());
        assertEquals(1, shown.get(0).get(1).getVehicleRouteList().size());
    }

    @Test
    public void rowActionsTakeAnOrderInRouteLoadedAndToItsNavigation() {
        MainActivity main = routeTab();
        RecyclerView orders = TestSupport.orderList(main);
        View assigned = row(orders, "PU: 12 Main St");
        assertEquals("no loaded before in route", View.GONE, assigned.findViewById(R.id.btn_loaded).getVisibility());
        assertEquals(View.VISIBLE, assigned.findViewById(R.id.btn_cancel).getVisibility());
        // The in-route click should move order 101 to status 5 on the server, after which the row
        // offers no-show and loaded.
        assigned.findViewById(R.id.btn_in_route).performClick();
        awaitStatus(101, 5);
        assertEquals(View.VISIBLE, button(orders, "PU: 12 Main St", R.id.btn_no_show).getVisibility());
        button(orders, "PU: 12 Main St", R.id.btn_loaded).performClick(); // still 400 m from the pick-up
        assertEquals(main.getString(R.string.no_a_radius), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The refused loaded click must leave the server status unchanged at 5.
        assertEquals(5, TestApp.server.order(101).get("status").getAsInt());
        TestSupport.giveLocation(40.7138, -74.0040); // in the second circle of the pick-up only
        button(orders, "PU: 12 Main St", R.id.btn_loaded).performClick();
        // The second loaded click, made inside the pick-up radius, must reach status 6.
        awaitStatus(101, 6);
        assertEquals(View.VISIBLE, button(orders, "PU: 12 Main St", R.id.btn_complete).getVisibility());
        assertEquals("unpaid, prices shown", View.VISIBLE, row(orders, "PU: 12 Main St").findViewById(R.id.btn_pay).getVisibility());
        // The navigate button should switch the tab host to tab 0, the map tab.
        row(orders, "PU: 12 Main St").findViewById(R.id.btn_navigate).performClick();
        TestSupport.idleUntil("navigation tab", () -> ((TabHost) main.findViewById(R.id.tabhost)).getCurrentTab() == 0);
    }

    @Test
    public void cancelFromARowAsksForAReasonThenCancels() {
        MainActivity main = routeTab();
        RecyclerView orders = TestSupport.orderList(main);
        row(orders, "PU: 12 Main St").findViewById(R.id.btn_cancel).performClick();
        // The first dialog is a confirmation, and its yes button opens a second dialog that holds
        // the reasons.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_yes).performClick();
        // Right after the click, the latest dialog may still be the confirmation, so the wait
        // needs a different dialog that contains the reasons radio group.
        TestSupport.idleUntil("reason dialog", () -> ShadowDialog.getLatestDialog() != confirm
                && ShadowDialog.getLatestDialog().findViewById(R.id.radio_g_reasons) != null);
        Dialog reasons = ShadowDialog.getLatestDialog();
        RadioGroup group = reasons.findViewById(R.id.radio_g_reasons);
        ((RadioButton) group.getChildAt(0)).setChecked(true);
        reasons.findViewById(R.id.btn_submit).performClick();
        awaitStatus(101, 8);
    }

    @Test
    public void declineSendsAPreAssignedOrderBack() {
        MainActivity main = routeTab();
        RecyclerView orders = TestSupport.orderList(main);
        // The second order's row (order 102) shows a decline button, and after the click the
        // server must record status 0.
        row(orders, "PU: Central Clinic").findViewById(R.id.btn_decline).performClick();
        awaitStatus(102, 0);
    }

    @Test
    public void orderDetailShowsTheOrderItsNotesAndItemsAndCallsTheClient() {
        // The item and the note go into the server state before routeTab, so the first fetch
        // already carries them.
        JsonObject db = TestApp.server.state();
        db.getAsJsonArray("orders").get(0).getAsJsonObject().add("order_items",
                JsonParser.parseString("[{\"count\":2,\"item_detail\":{\"id\":1,\"name\":\"Oxygen tank\"}}]"));
        db.getAsJsonArray("notes").add(JsonParser.parseString("{\"id\":2,\"content_type\":14,\"object_id\":501,"
                + "\"note_text\":\"Uses a walker.\",\"owner\":90,\"created\":\"2026-01-01T10:00:00Z\"}"));
        MainActivity main = routeTab();
        RecyclerView orders = TestSupport.orderList(main);
        row(orders, "PU: 12 Main St").performClick();
        // A one-element array lets the polling lambda pass the found view out, because a lambda
        // can only capture effectively final locals.
        View[] detail = new View[1];
        TestSupport.idleUntil("notes", () -> {
            for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments())
                if (f instanceof OrderDetailFragment && f.getView() != null)
                    detail[0] = f.getView();
            // The detail counts as ready only when both the order notes and the personal notes
            // sections show their text.
            return detail[0] != null && texts(detail[0].findViewById(R.id.notes_content)).contains("Ring twice")
                    && texts(detail[0].findViewById(R.id.personal_notes_content)).contains("Uses a walker.");
        });
        assertTrue(((TextView) detail[0].findViewById(R.id.tv_client_name)).getText().toString().startsWith("Ann Client"));
        assertEquals("12 Main St", ((TextView) detail[0].findViewById(R.id.tv_pu_address_value)).getText().toString());
        assertTrue(texts(detail[0].findViewById(R.id.items_content)).contains("Oxygen tank"));
        // Tapping the phone value should start an ACTION_DIAL intent, and the loop skips other
        // started activities the same way navigation does in NavigationTest.
        detail[0].findViewById(R.id.tv_phone_value).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        while (call != null && !Intent.ACTION_DIAL.equals(call.getAction()))
            call = shadowOf(main).getNextStartedActivity();
        assertEquals("tel:+15550100", call.getData().toString());
    }

    @Test
    public void orderDetailRefreshesAnOrderThatComesWithoutClientDetail() throws Exception {
        MainActivity main = routeTab();
        row(TestSupport.orderList(main), "PU: 12 Main St").performClick();
        // The detail view is captured before the server change, so the final check reads the same
        // view after the refresh.
        View detail = detail(main);
        synchronized (TestApp.server) {
            JsonObject order = TestApp.server.state().getAsJsonArray("orders").get(0).getAsJsonObject();
            order.remove("client_detail");
            order.addProperty("pick_up_address", "5 New Rd");
        }
        // The refetch is detected through OrdersSingleton: the app's copy of order 101 has lost
        // its client detail.
        refresh(main, () -> OrdersSingleton.getInstance().findOrderById(101).getClient_detail() == null);
        // The detail that is already open must then show the new pick-up address.
        TestSupport.idleUntil("new address", () -> "5 New Rd".equals(((TextView) detail.findViewById(R.id.tv_pu_address_value)).getText().toString()));
    }

    /** The shown order detail's view. */
    private static View detail(MainActivity main) {
        // Polls the fragment manager until an OrderDetailFragment has a view; if several qualify,
        // the last one in getFragments order is returned.
        View[] detail = new View[1];
        TestSupport.idleUntil("order detail", () -> {
            for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments())
                if (f instanceof OrderDetailFragment && f.getView() != null)
                    detail[0] = f.getView();
            return detail[0] != null;
        });
        return detail[0];
    }

    /** A swipe on the orders list that fetches them again, then a "resume" once they are in. */
    private static void refresh(MainActivity main, java.util.function.BooleanSupplier fetched) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipe_container))).onRefresh();
        TestSupport.idleUntil("orders fetched again", fetched);
        // The "resume" event goes onto the default EventBus only after fetched holds, so its
        // subscribers see the refetched orders.
        EventBus.getDefault().post("resume");
    }

    @Test
    public void completeFromARowOnlyAtTheDropOffThenTakesTheDriversComment() {
        // Order 101 starts loaded (status 6) on the server, so its complete button is shown
        // without any earlier clicks.
        TestApp.server.state().getAsJsonArray("orders").get(0).getAsJsonObject().addProperty("status", 6); // 101 loaded
        MainActivity main = routeTab();
        RecyclerView orders = TestSupport.orderList(main);
        button(orders, "PU: 12 Main St", R.id.btn_complete).performClick(); // still at the depot
        assertEquals(main.getString(R.string.no_a_radius), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Moving the location near the drop-off lets the second complete click pass the radius
        // check.
        TestSupport.giveLocation(40.7300, -73.9900);
        button(orders, "PU: 12 Main St", R.id.btn_complete).performClick();
        // TestSupport.showing waits for the AccountingDialog, and the comment typed into it must
        // end up in the server's notes.
        AccountingDialog accounting = TestSupport.showing(AccountingDialog.class);
        ((EditText) accounting.findViewById(R.id.edt_comment)).setText("Left at the front desk.");
        accounting.findViewById(R.id.btn_complete_or_signature).performClick();
        // The dialog's complete button must take order 101 to status 10.
        awaitStatus(101, 10);
        // The comment's note id is unknown, so the whole notes array is searched as text.
        TestSupport.idleUntil("comment noted", () -> TestApp.server.state().getAsJsonArray("notes").toString().contains("Left at the front desk."));
    }

    /**
     * Logs driver1 in, switches to tab 1 (the route tab), and calls orderList only for its wait,
     * since its result is dropped.
     */
    static MainActivity routeTab() {
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
        TestSupport.orderList(main);
        return main;
    }

    /**
     * Reads the server's copy of the order rather than the app's view, so it confirms that the
     * app's request reached the server.
     */
    public static void awaitStatus(int order, int status) {
        TestSupport.idleUntil("order " + order + " status " + status,
                () -> TestApp.server.order(order).get("status").getAsInt() == status);
    }

    /** The visible button of the row showing the text, once the list shows it. */
    static View button(RecyclerView list, String text, int id) {
        // The row is looked up again on every poll, because RecyclerView can rebind or recycle a
        // row view found earlier; the wait ends only when the button with this id is VISIBLE.
        View[] found = new View[1];
        TestSupport.idleUntil(text + " button", () -> {
            View b = row(list, text).findViewById(id);
            found[0] = b;
            return b.getVisibility() == View.VISIBLE;
        });
        return found[0];
    }

    /** The row of the list whose texts contain the text, scrolling to it. */
    public static View row(RecyclerView list, String text) {
        View[] found = new View[1];
        TestSupport.idleUntil("row " + text, () -> {
            // Only attached children exist as views, so each adapter position is scrolled to in
            // turn, and the main looper idles 50 ms so the rows are laid out before they are
            // checked.
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                // The first child whose texts contain the text wins, so text shared by several
                // rows picks whichever is attached first.
                for (int c = 0; c < list.getChildCount(); c++)
                    if (texts(list.getChildAt(c)).contains(text)) {
                        found[0] = list.getChildAt(c);
                        return true;
                    }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Walks the view tree depth first and adds each VISIBLE TextView's text plus a newline. Group
     * visibility is not checked, so a visible TextView inside a GONE group still counts. For
     * example, a row with a visible name and a GONE button gives "name\n", and null gives "".
     */
    public static String texts(View v) {
        if (v == null)
            return "";
        StringBuilder s = new StringBuilder();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
            s.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }
}
