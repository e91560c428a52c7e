/*
 * Tests what an independent driver gets beyond the route: a count and list of available orders
 * that can be taken, a will-call list whose orders can be dispatched at once, and a menu item that
 * fetches today's orders. Every test starts from independentDriver, which edits the seeded first
 * driver and route on the server before logging in.
 */
package isi.technology.navigator.UI.Activity;

import static isi.technology.navigator.UI.Fragments.RouteFragmentTest.awaitStatus;
import static isi.technology.navigator.UI.Fragments.RouteFragmentTest.row;
import static isi.technology.navigator.UI.Fragments.RouteFragmentTest.texts;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import isi.technology.navigator.R;
import isi.technology.navigator.TestApp;
import isi.technology.navigator.TestSupport;
import isi.technology.navigator.UI.Fragments.DispatchOrdersFragment;

/** What an independent driver (driver type 1, a route without segments) has besides the route. */
@RunWith(RobolectricTestRunner.class)
public class IndependentDriverTest {

    @Test
    public void availableOrdersAreCountedListedAndTaken() {
        MainActivity main = independentDriver();
        // The new order joins one already available, so the count expected below is 2; the client
        // detail gives the row a name.
        TestApp.server.createOrder(JsonParser.parseString("{\"pick_up_address\":\"1 Bay St\",\"drop_off_address\":\"Mall\","
                + "\"pick_up_point\":{\"lat\":40.72,\"lng\":-74.0},\"drop_off_point\":{\"lat\":40.73,\"lng\":-74.0},"
                + "\"perfect_pu_time\":\"2026-12-12T10:00:00+0000\",\"client_detail\":{\"id\":508,\"first_name\":\"Hal\",\"last_name\":\"Fare\"}}").getAsJsonObject());
        TextView count = main.findViewById(R.id.tv_taxi_count);
        // The count updates on its own once the server has the new order, so it is polled rather
        // than read.
        TestSupport.idleUntil("count", () -> count.getText().toString().equals("2"));
        main.findViewById(R.id.taxi_header).performClick();
        RecyclerView list = main.findViewById(R.id.recycler_taxi);
        // The row with 88 River Rd is the seeded order 105, which awaitStatus then expects at
        // status 3.
        row(list, "88 River Rd").findViewById(R.id.btn_accept).performClick();
        awaitStatus(105, 3);
        // Taking one of the two leaves a count of 1.
        TestSupport.idleUntil("count after taking one", () -> count.getText().toString().equals("1"));
    }

    @Test
    public void willCallOrdersAreListedAndDispatchedNow() {
        MainActivity main = independentDriver();
        View dispatch = main.findViewById(R.id.img_dispatch);
        // The dispatch icon is expected visible for this driver type before it is clicked.
        assertEquals(View.VISIBLE, dispatch.getVisibility());
        dispatch.performClick();
        // The fragment is reached through its getInstance, and only once it has a view can its
        // list be searched.
        TestSupport.idleUntil("will-call list", () -> DispatchOrdersFragment.getInstance().getView() != null);
        RecyclerView list = DispatchOrdersFragment.getInstance().getView().findViewById(R.id.recycler_orders);
        // Dispatching the row at 3 Hill Rd must move order 104 to status 3 on the server.
        row(list, "PU: 3 Hill Rd").findViewById(R.id.btn_dispatch).performClick();
        awaitStatus(104, 3);
    }

    @Test
    public void todaysOrdersFromTheMenuBringOrdersTheAppHadNotSeen() {
        MainActivity main = independentDriver();
        // Locking the server keeps its other threads from reading the order mid-edit; the order
        // moves onto driver 1's route with status 2 and no notification.
        synchronized (TestApp.server) { // put on the route without telling the app
            JsonObject order = TestApp.server.state().getAsJsonArray("orders").get(4).getAsJsonObject();
            order.remove("_available");
            order.addProperty("_driver", 1);
            order.addProperty("status", 2);
        }
        main.findViewById(R.id.img_menu).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        RecyclerView items = menu.findViewById(R.id.recycler_menu);
        // The menu fills asynchronously; with all three items shown, the third is clicked.
        TestSupport.idleUntil("menu", () -> items.getChildCount() == 3);
        items.getChildAt(2).performClick();
        // The card for Dev Traveler can only come from the fetch the menu item starts, since the
        // app was never told of the order.
        row(main.findViewById(R.id.recycler_event), "Dev Traveler");
    }

    /**
     * Sets driver_type 1 on the first driver and with_segments false on the first route, then logs
     * driver1 in with them.
     */
    private static MainActivity independentDriver() {
        JsonObject db = TestApp.server.state();
        db.getAsJsonArray("drivers").get(0).getAsJsonObject().getAsJsonObject("profile").addProperty("driver_type", 1);
        db.getAsJsonArray("routes").get(0).getAsJsonObject().addProperty("with_segments", false);
        return TestSupport.loginDriver("driver1", "secret1");
    }
}
