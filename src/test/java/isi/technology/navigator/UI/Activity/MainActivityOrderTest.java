/*
 * Drives a logged-in main screen through order events raised on the test server. It checks both
 * the event cards the screen shows and the order status the server records. Each test starts
 * through started, which blocks until the orders singleton holds an active order. The test then
 * changes server state and polls with idleUntil until the screen catches up. Before each test the
 * media player shadow is set up, so every player the app creates can be checked for ringing.
 */
package isi.technology.navigator.UI.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;


import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.OrdersSingleton;
import isi.technology.navigator.TestApp;
import isi.technology.navigator.TestSupport;

/** An order's life on the main screen's event cards, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityOrderTest {
    /**
     * Every MediaPlayer created during the test, gathered by the shadow's create listener so a
     * test can ask whether any of them is playing.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void sounds() {
        // Any data source gets media info of 1000 ms duration and no preparation delay, so players
        // can prepare and play without a real sound file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * Reads the status from the server replacement's record, not from the app's copy of the order.
     */
    private static int status(int order) {
        return TestApp.server.order(order).get("status").getAsInt();
    }

    private static MainActivity started(String driver, String password) {
        MainActivity main = TestSupport.loginDriver(driver, password);
        // Waiting for active orders means the first route load has finished before a test assigns,
        // notifies or clicks anything.
        TestSupport.idleUntil("active orders", () -> !OrdersSingleton.getInstance().getAllActiveOrders().isEmpty());
        return main;
    }

    private static void later(Duration d) {
        // Advances the main looper's clock by d, running everything posted that falls due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    @Test
    public void newOrderRingsAndIsViewedAndAutoDeclineRemovesACard() {
        MainActivity main = started("driver1", "secret1");
        TestApp.server.assignOrder(105, 1);
        TestSupport.idleUntil("new order card", () -> TestSupport.shows(main, 1, 105));
        // The ring: once the new-order card is up, at least one created player must be playing.
        assertTrue(players.stream().anyMatch(MediaPlayer::isPlaying));
        TestSupport.click(main, 1, R.id.btn_view);
        // Both conditions must hold together: the server records status 3 and the card of type 1
        // no longer shows order 105.
        TestSupport.idleUntil("order viewed", () -> status(105) == 3 && !TestSupport.shows(main, 1, 105));

        // The second order is a copy of 105's server record, so its id is read from the reply
        // rather than known in advance.
        int other = TestApp.server.createOrder(TestApp.server.order(105)).get("id").getAsInt();
        TestApp.server.assignOrder(other, 1);
        TestSupport.idleUntil("second card", () -> TestSupport.shows(main, 1, other));
        JsonObject data = new JsonObject();
        data.addProperty("id", other);
        // The auto_decline notification carries only the order id under data, and the card has to
        // go without any click.
        TestApp.server.notifyDriver(1, "auto_decline", "data", data);
        TestSupport.idleUntil("auto declined", () -> !TestSupport.shows(main, 1, other));
    }

    @Test
    public void goNowAsksYesOrNoAndYesSetsOff() {
        MainActivity main = started("driver1", "secret1");
        TestSupport.idleUntil("in route card", () -> TestSupport.shows(main, 2, 101));
        TextView timer = TestSupport.card(main, 2).findViewById(R.id.tv_timer);
        String left = timer.getText().toString();
        // The timer shows minutes and seconds, and here it starts with a two-digit minute count
        // that begins with 2; the failure message shows what was read.
        assertTrue(left, left.matches("2\\d:\\d\\d"));
        later(Duration.ofSeconds(2));
        // Two seconds of looper time must change the text, which shows the countdown runs on the
        // looper clock.
        assertNotEquals(left, timer.getText().toString());
        TestSupport.click(main, 2, R.id.btn_go_now);
        TestSupport.idleUntil("go now card", () -> TestSupport.shows(main, 9, 101));
        // Tapping go now sets the first driver's _go_now flag on the server before the driver has
        // answered.
        assertTrue(TestApp.server.state().getAsJsonArray("drivers").get(0).getAsJsonObject().get("_go_now").getAsBoolean());
        TestSupport.click(main, 9, R.id.btn_no);
        TestSupport.idleUntil("go now card gone", () -> !TestSupport.shows(main, 9, 0));
        // Answering no leaves the order's server status at 3.
        assertEquals(3, status(101));
        TestSupport.idleUntil("in route card again", () -> TestSupport.shows(main, 2, 101));
        TestSupport.click(main, 2, R.id.btn_go_now);
        TestSupport.idleUntil("go now card again", () -> TestSupport.shows(main, 9, 101));
        TestSupport.click(main, 9, R.id.btn_yes);
        // Answering yes moves the server status to 5 and removes the go-now card.
        TestSupport.idleUntil("in route", () -> status(101) == 5 && !TestSupport.shows(main, 9, 0));
    }
}
