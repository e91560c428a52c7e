package isi.technology.navigator.UI.CustomeView;

import static isi.technology.navigator.UI.Fragments.RouteFragmentTest.awaitStatus;
import static isi.technology.navigator.UI.Fragments.RouteFragmentTest.row;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import isi.technology.navigator.R;
import isi.technology.navigator.TestApp;
import isi.technology.navigator.TestSupport;
import isi.technology.navigator.UI.Activity.MainActivity;

/** The multiload and run leg cards of the main screen, as a driver of the office sees them. */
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
    public void runLegsArriveOverTheSocketAndViewingOneAcceptsIt() {
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        RecyclerView events = main.findViewById(R.id.recycler_event);
        row(events, "Gus Student").findViewById(R.id.btn_view).performClick();
        awaitStatus(108, 3);
        JsonObject order = TestApp.server.state().getAsJsonArray("orders").get(4).getAsJsonObject(); // 105, unassigned
        synchronized (TestApp.server) {
            order.remove("_available");
        }
        TestApp.server.assignRunLeg(1, 105);
        row(events, "Dev Traveler").findViewById(R.id.btn_view).performClick();
        awaitStatus(105, 3);
    }
}
