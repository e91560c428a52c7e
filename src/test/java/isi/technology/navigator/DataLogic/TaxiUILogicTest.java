/*
 * Checks the available-orders sheet end to end. The server's first driver is made type 1 before
 * login, and a second order is created on the server. The test then follows the adapter's item
 * count and the count label while an order is accepted. The accepted row's Order is read from its
 * view tag before the click, so the server's orders can afterwards be searched by that id and its
 * _driver checked.
 */
package isi.technology.navigator.DataLogic;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.R;
import isi.technology.navigator.TestApp;
import isi.technology.navigator.TestSupport;
import isi.technology.navigator.UI.Activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class TaxiUILogicTest {

    /** Offered orders: the sheet shows their count, lists them, and an accepted one is the driver's. */
    @Test
    public void availableOrdersCountedListedAndAccepted() {
        // A driver who may see available orders (driver type 1).
        TestApp.server.state().getAsJsonArray("drivers").get(0).getAsJsonObject()
                .getAsJsonObject("profile").addProperty("driver_type", 1);
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        TextView count = main.findViewById(R.id.tv_taxi_count);
        RecyclerView list = main.findViewById(R.id.recycler_taxi);

        TestApp.server.createOrder(JsonParser.parseString("{\"pick_up_address\":\"5 Bay St\","
                + "\"drop_off_address\":\"Airport\",\"initial_time\":\"now+30\"}").getAsJsonObject());
        // A count of two means the order created above has joined one already offered, and the
        // label must then show the same number.
        TestSupport.idleUntil("two orders listed", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("2", count.getText().toString());

        // The header click is what lays out the rows. The adapter can report two items while no
        // child views exist, so getChildCount is waited on separately.
        main.findViewById(R.id.taxi_header).performClick();
        TestSupport.idleUntil("rows shown", () -> list.getChildCount() == 2);
        View first = list.getChildAt(0);
        int taken = ((Order) first.getTag()).getId();
        first.findViewById(R.id.btn_accept).performClick();
        TestSupport.idleUntil("order taken", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("1", count.getText().toString());
        for (JsonElement order : TestApp.server.state().getAsJsonArray("orders"))
            if (order.getAsJsonObject().get("id").getAsInt() == taken)
                assertEquals(1, order.getAsJsonObject().get("_driver").getAsInt());
    }
}
