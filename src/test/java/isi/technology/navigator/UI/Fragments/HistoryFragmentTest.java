/*
 * Tests the history tab of a logged-in driver against the fake server's JSON state. pastOrders
 * gives the driver twelve completed orders of the same distance and price and sets whether the
 * profile shows pricing. historyTab opens the third tab and waits for the HistoryFragment view.
 * The first test scrolls to the end to load the second page and checks the count and the totals.
 * The second test checks that the price total is hidden.
 */
package isi.technology.navigator.UI.Fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import isi.technology.navigator.R;
import isi.technology.navigator.TestApp;
import isi.technology.navigator.TestSupport;
import isi.technology.navigator.UI.Activity.MainActivity;

/** The history tab: past orders a page at a time, with their totals. */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    @Test
    public void historyLoadsTheNextPageOnScrollAndTotalsIt() {
        pastOrders(true);
        View history = historyTab();
        // The trips total ends with " 10" once the first page has arrived, and it changes when the
        // second page adds its rows.
        TestSupport.idleUntil("first page", () -> text(history, R.id.tv_total_trips).endsWith(" 10"));
        RecyclerView list = history.findViewById(R.id.recycler_orders);
        // Two scroll events with the last row fully visible before the second page's answer.
        list.scrollBy(0, 100000);
        list.scrollBy(0, -1);
        list.scrollBy(0, 1);
        TestSupport.idleUntil("second page", () -> !text(history, R.id.tv_total_trips).endsWith(" 10"));
        long settled = System.currentTimeMillis() + 2000;
        // The pause gives a duplicate answer time to arrive; the exact count of 12 then shows the
        // page came once.
        TestSupport.idleUntil("any further answer", () -> System.currentTimeMillis() > settled);
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("Total trips: 12", text(history, R.id.tv_total_trips));
        // 12 orders of 2.5 mi make 30.0 mi, and 12 of $10 make $120.0.
        assertEquals("Total mileage: 30.0 mi", text(history, R.id.tv_total_mileage));
        assertEquals("Total pricing: $120.0", text(history, R.id.tv_total_price));
    }

    @Test
    public void historyHidesThePriceWhenTheProfileSaysSo() {
        pastOrders(false);
        View history = historyTab();
        TestSupport.idleUntil("first page", () -> text(history, R.id.tv_total_trips).endsWith(" 10"));
        assertEquals(View.GONE, history.findViewById(R.id.tv_total_price).getVisibility());
    }

    /** Twelve completed orders of 2.5 mi and $10 each for driver1 (the seed's 103 and eleven more). */
    private static void pastOrders(boolean showPricing) {
        JsonObject db = TestApp.server.state();
        JsonArray orders = db.getAsJsonArray("orders");
        // The third stored order is the template; deepCopy gives each copy its own object, so
        // setting an id changes only that copy, and the ids run from 1000 to 1010.
        JsonObject done = orders.get(2).getAsJsonObject();
        done.addProperty("distance", 2.5);
        done.addProperty("driver_price", 10.0);
        for (int i = 0; i < 11; i++) {
            JsonObject o = done.deepCopy();
            o.addProperty("id", 1000 + i);
            orders.add(o);
        }
        db.getAsJsonArray("drivers").get(0).getAsJsonObject().getAsJsonObject("profile")
                .addProperty("show_orders_pricing", showPricing);
    }

    private static View historyTab() {
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
        // A one-slot array holds the result because the lambda can only use effectively final
        // locals.
        View[] view = new View[1];
        TestSupport.idleUntil("history", () -> {
            androidx.fragment.app.Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
            view[0] = f instanceof HistoryFragment ? f.getView() : null;
            return view[0] != null;
        });
        return view[0];
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
