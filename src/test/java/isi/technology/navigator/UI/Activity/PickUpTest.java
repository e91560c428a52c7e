package isi.technology.navigator.UI.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.NextPointSingleton;
import isi.technology.navigator.Singleton.OrdersSingleton;
import isi.technology.navigator.TestApp;
import isi.technology.navigator.TestSupport;
import isi.technology.navigator.UI.Fragments.OrdersFragment;
import isi.technology.navigator.UI.Fragments.RouteFragment;

/** Reaching the pick-up and what the driver does there, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PickUpTest {

    private static int status(int order) {
        return TestApp.server.order(order).get("status").getAsInt();
    }

    /** Order 101 in route: the route tab's In Route, then the next point that leads to its pick-up. */
    private static MainActivity inRoute() {
        TestApp.server.state().getAsJsonObject("settings").addProperty("time_pick_up_dialog", 5);
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        TestSupport.idleUntil("in route card", () -> TestSupport.shows(main, 2, 101));
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
        clickInList(main, R.id.btn_in_route);
        TestSupport.idleUntil("in route", () -> status(101) == 5 && NextPointSingleton.getInstance().getLastNextPoint() != null
                && "101".equals(NextPointSingleton.getInstance().getLastNextPoint().getWay_orders()));
        return main;
    }

    @Test
    public void reachingThePickUpShowsItsCardAfterTheDelay() {
        MainActivity main = inRoute();
        atPickUp();
        later(3);
        assertFalse(TestSupport.shows(main, 3, 101));
        later(3);
        TestSupport.idleUntil("pick-up card", () -> TestSupport.shows(main, 3, 101));
        assertEquals(View.VISIBLE, main.findViewById(R.id.order_info_content).getVisibility());
    }

    /**
     * A fix at order 101's pick-up, a while after the last one (the provider takes one a second).
     * Its pulse animates for ever: frames then wait for the clock, or idling would not end.
     */
    private static void atPickUp() {
        ShadowChoreographer.setPaused(true);
        later(2);
        TestSupport.giveLocation(40.7150, -74.0020);
        TestSupport.idleUntil("pick-up reached", () -> OrdersSingleton.getInstance().findOrderById(101).isDialogShowPickUp());
    }

    private static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Clicks the shown button on the route tab's order list (order 101 comes first). */
    private static void clickInList(MainActivity main, int button) {
        RecyclerView[] list = new RecyclerView[1];
        TestSupport.idleUntil("orders listed", () -> {
            for (Fragment route : main.getSupportFragmentManager().getFragments())
                if (route instanceof RouteFragment)
                    for (Fragment f : route.getChildFragmentManager().getFragments())
                        if (f instanceof OrdersFragment) list[0] = f.getView().findViewById(R.id.recycler_orders);
            return list[0] != null && list[0].getAdapter().getItemCount() > 0;
        });
        list[0].measure(1000, 5000);
        list[0].layout(0, 0, 1000, 5000);
        for (int i = 0; i < list[0].getChildCount(); i++)
            if (list[0].getChildAt(i).findViewById(button).getVisibility() == View.VISIBLE) {
                list[0].getChildAt(i).findViewById(button).performClick();
                return;
            }
        throw new AssertionError("no order shows button " + button);
    }
}
