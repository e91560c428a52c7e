/*
 * Drives a logged-in driver's route tab against the test server in TestApp.server to check the
 * Google Maps button on order rows, and then the map tab. Rows and buttons are found with the row,
 * button and awaitStatus helpers of RouteFragmentTest. Each Google Maps intent the app starts is
 * read back from the activity's queue of started activities by navigation. The second order's
 * status is changed on the server before login, so the first fetch already shows it as loaded.
 */
package isi.technology.navigator.UI.Fragments;

import static isi.technology.navigator.UI.Fragments.RouteFragmentTest.awaitStatus;
import static isi.technology.navigator.UI.Fragments.RouteFragmentTest.button;
import static isi.technology.navigator.UI.Fragments.RouteFragmentTest.routeTab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import isi.technology.navigator.R;
import isi.technology.navigator.TestApp;
import isi.technology.navigator.TestSupport;
import isi.technology.navigator.UI.Activity.MainActivity;

/** The map tab on the map SDK, and the Google Maps shortcut of the route tab's orders. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void theMapTabShowsAndGoogleMapsNavigatesToThePickUpOrTheDropOff() {
        // This runs before routeTab logs in, so the first order fetch already carries status 6 for
        // the second order.
        TestApp.server.state().getAsJsonArray("orders").get(1).getAsJsonObject().addProperty("status", 6); // 102 loaded
        MainActivity main = routeTab();
        RecyclerView orders = TestSupport.orderList(main);

        button(orders, "PU: 12 Main St", R.id.btn_google).performClick(); // assigned: in route to its pick-up
        assertEquals("google.navigation:q=40.715,-74.002", navigation(main));
        // This waits until the server records status 5 for order 101, which shows the Google Maps
        // click also moved the assigned order on.
        awaitStatus(101, 5);
        button(orders, "PU: Central Clinic", R.id.btn_google).performClick(); // loaded: to its drop-off, back at 12 Main St
        assertEquals("google.navigation:q=40.715,-74.002", navigation(main));

        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // that no installed activity resolves, so the next Google Maps click must end in the
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no Google Maps app
        button(orders, "PU: Central Clinic", R.id.btn_google).performClick();
        assertEquals("Please install a Google Maps application", ShadowToast.getTextOfLatestToast());

        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(0); // the map SDK's map
        // idleUntil polls until the fragment in the map container is a
        // NavigationZentatecMapFragment whose view exists and is shown.
        TestSupport.idleUntil("map tab", () -> {
            Fragment map = main.getSupportFragmentManager().findFragmentById(R.id.fragment_map_content);
            return map instanceof NavigationZentatecMapFragment && map.getView() != null && map.getView().isShown();
        });
    }

    /** The Google Maps navigation the app started last. */
    private static String navigation(MainActivity main) {
        // Each getNextStartedActivity call removes the intent it returns, so this drains the queue
        // and skips every intent aimed at another package.
        Intent intent = shadowOf(main).getNextStartedActivity();
        while (intent != null && !"com.google.android.apps.maps".equals(intent.getPackage()))
            intent = shadowOf(main).getNextStartedActivity();
        // If no Google Maps intent was queued, the loop ends with null and this line throws, which
        // fails the test.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData().toString();
    }
}
