package isi.technology.navigator.UI.CustomeView;

import static isi.technology.navigator.UI.Fragments.RouteFragmentTest.awaitStatus;
import static isi.technology.navigator.UI.Fragments.RouteFragmentTest.row;
import static isi.technology.navigator.UI.Fragments.RouteFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import isi.technology.navigator.R;
import isi.technology.navigator.TestApp;
import isi.technology.navigator.TestSupport;
import isi.technology.navigator.UI.Activity.MainActivity;

/** The multiload and run leg cards of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class EventCardsTest {

    @Test
    public void viewingTheMultiloadCardAcceptsItsOrders() {
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        RecyclerView events = main.findViewById(R.id.recycler_event);
        View card = row(events, "Eve Senior");
        card.findViewById(R.id.btn_view).performClick();
        awaitStatus(106, 3);
        awaitStatus(107, 3);
    }

    @Test
    public void anIndependentDriverAnswersTheMultiloadPerAddressGroupAndPerOrder() {
        JsonObject db = TestApp.server.state();
        db.getAsJsonArray("drivers").get(0).getAsJsonObject().getAsJsonObject("profile").addProperty("driver_type", 1);
        JsonObject order = db.getAsJsonArray("orders").get(4).getAsJsonObject(); // 105, at another pick-up address
        order.remove("_available");
        order.addProperty("_driver", 1);
        order.addProperty("status", 2);
        order.add("multiload", JsonParser.parseString("{\"id\":301}"));
        db.getAsJsonArray("multiloads").get(0).getAsJsonObject().getAsJsonArray("orders").add(105);
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        RecyclerView groups = row(main.findViewById(R.id.recycler_event), "88 River Rd").findViewById(R.id.recycler_orders);
        assertEquals(2, groups.getAdapter().getItemCount());
        assertTrue(texts(row(groups, "Sunrise Home")).contains("Eve Senior\n"));
        ViewGroup sunrise = (ViewGroup) row(groups, "Sunrise Home");
        for (int i = 0; i < sunrise.getChildCount(); i++)
            if (sunrise.getChildAt(i).getId() == R.id.btn_independent_content)
                sunrise.getChildAt(i).findViewById(R.id.btn_accept).performClick(); // the whole group
        ViewGroup river = row(groups, "88 River Rd").findViewById(R.id.orders_content);
        river.getChildAt(0).findViewById(R.id.btn_decline).performClick(); // its one order
        awaitStatus(106, 3);
        awaitStatus(107, 3);
        awaitStatus(105, 0);
    }

    @Test
    public void runLegsAreAcceptedByViewingAndComeAndGoOverTheSocket() {
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        RecyclerView events = main.findViewById(R.id.recycler_event);
        row(events, "Gus Student").findViewById(R.id.btn_view).performClick();
        awaitStatus(108, 3);
        JsonObject order = TestApp.server.state().getAsJsonArray("orders").get(4).getAsJsonObject(); // 105, unassigned
        synchronized (TestApp.server) {
            order.remove("_available");
        }
        JsonObject leg = TestApp.server.assignRunLeg(1, 105);
        row(events, "Dev Traveler");
        TestApp.server.notifyDriver(1, "unassign_run_leg", "data", leg);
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
}
