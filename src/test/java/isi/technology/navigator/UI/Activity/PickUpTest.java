/*
 * Follows order 101 from in route to its pick-up and through what a driver can do there: the
 * delayed pick-up card, the odometer, call out, loaded, no show with the dispatcher or with a
 * reason, and cancel with a reason. inRoute sets the server's pick-up dialog delay to 5 seconds,
 * logs in and puts the order in route from the route tab. atPickUp then pauses Choreographer
 * frames and gives a location fix at the pick-up. atPickUpCard waits past the delay until the
 * pick-up card appears. Because frames are paused, many later waits use idleWithFramesUntil, and
 * looper time is moved on with later.
 */
package isi.technology.navigator.UI.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.NextPointSingleton;
import isi.technology.navigator.Singleton.OrdersSingleton;
import isi.technology.navigator.TestApp;
import isi.technology.navigator.TestSupport;
import isi.technology.navigator.UI.Dialogs.ConfirmDialog;
import isi.technology.navigator.UI.Dialogs.OdometerDialog;
import isi.technology.navigator.UI.Dialogs.ReasonDialog;
import isi.technology.navigator.UI.Dialogs.RedispatchOrderDialog;

/** Reaching the pick-up and what the driver does there, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PickUpTest {

    private static int status(int order) {
        // The status in the server replacement's record.
        return TestApp.server.order(order).get("status").getAsInt();
    }

    /** Order 101 in route: the route tab's In Route, then the next point that leads to its pick-up. */
    private static MainActivity inRoute() {
        // Set before login so the app reads a 5-second delay; the tests below time their steps
        // against it.
        TestApp.server.state().getAsJsonObject("settings").addProperty("time_pick_up_dialog", 5);
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        TestSupport.idleUntil("in route card", () -> TestSupport.shows(main, 2, 101));
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
        // Tab 1 holds the order list whose In Route button is clicked.
        TestSupport.clickInOrderList(main, R.id.btn_in_route);
        // Waits for server status 5 and for the latest next point to lead to way order "101".
        TestSupport.idleUntil("in route", () -> status(101) == 5 && NextPointSingleton.getInstance().getLastNextPoint() != null
                && "101".equals(NextPointSingleton.getInstance().getLastNextPoint().getWay_orders()));
        return main;
    }

    @Test
    public void reachingThePickUpShowsItsCardAfterTheDelay() {
        MainActivity main = inRoute();
        atPickUp();
        // 3 seconds is short of the 5-second delay, so no pick-up card may show yet.
        later(3);
        assertFalse(TestSupport.shows(main, 3, 101));
        later(3);
        // After 3 more seconds, 6 in all, the delay has run out and the card has to appear.
        TestSupport.idleUntil("pick-up card", () -> TestSupport.shows(main, 3, 101));
        // The order info section is shown along with the pick-up card.
        assertEquals(View.VISIBLE, main.findViewById(R.id.order_info_content).getVisibility());
    }

    @Test
    public void aSecondPickUpMessageLeavesNoTimerRunningOnceTheyAreStopped() {
        MainActivity main = inRoute();
        atPickUp();
        later(1);
        // The same message again, as reaching the pick-up posts it.
        Order order = OrdersSingleton.getInstance().findOrderById(101);
        // Marks the app's order with the pick_up message and posts it on the bus, one second after
        // the first message.
        order.setWebSocketMessage("pick_up");
        EventBus.getDefault().post(order);
        later(1);
        // One second later the update_processes event is posted. The test then expects that
        // neither message's timer brings up the card, even after 6 more seconds, which is beyond 5
        // seconds from either message.
        EventBus.getDefault().post("update_processes");
        later(6);
        assertFalse(TestSupport.shows(main, 3, 101));
    }

    @Test
    public void anOdometerReadingLongerThanTheFieldIsCutToNineDigits() {
        // Asking for an odometer reading on the stored order makes an OdometerDialog appear at the
        // pick-up.
        TestSupport.stored("orders", 101).addProperty("odometer_reading", true);
        atPickUpCard();
        OdometerDialog odometer = TestSupport.showing(OdometerDialog.class);
        ((EditText) odometer.findViewById(R.id.edt_odometer)).setText("12345678901");
        // Eleven digits are typed, but only the first nine, 123456789, get stored as
        // odometer_start.
        odometer.findViewById(R.id.btn_confirm).performClick();
        TestSupport.idleWithFramesUntil("odometer sent", () -> !odometer.isShowing());
        assertEquals(123456789, TestSupport.stored("orders", 101).get("odometer_start").getAsInt());
    }

    @Test
    public void callOutThenLoaded() {
        MainActivity main = atPickUpCard();
        TestSupport.click(main, 3, R.id.btn_call_out);
        // Call out records call_out on the stored order and hides its own button on the card.
        TestSupport.idleWithFramesUntil("called out", () -> TestSupport.stored("orders", 101).has("call_out")
                && TestSupport.card(main, 3).findViewById(R.id.btn_call_out).getVisibility() != View.VISIBLE);
        TestSupport.click(main, 3, R.id.btn_loaded);
        // Loaded moves the server status to 6 and takes the pick-up card away.
        TestSupport.idleWithFramesUntil("loaded", () -> status(101) == 6 && !TestSupport.shows(main, 3, 101));
    }

    @Test
    public void noShowWaitsForTheDispatcher() {
        MainActivity main = atPickUpCard();
        TestSupport.click(main, 3, R.id.btn_no_show);
        // No show swaps the pick-up card (type 3) for the waiting card (type 5).
        TestSupport.idleWithFramesUntil("waiting card", () -> TestSupport.shows(main, 5, 101) && !TestSupport.shows(main, 3, 101));
        TestApp.server.keepWaiting(101, 1);
        // The dispatcher's keep-waiting answer replaces the waiting card with the card of type 6.
        TestSupport.idleWithFramesUntil("keep waiting card", () -> TestSupport.shows(main, 6, 101) && !TestSupport.shows(main, 5, 101));
        // On that card the no-show button is not visible at first.
        assertNotEquals(View.VISIBLE, TestSupport.card(main, 6).findViewById(R.id.btn_no_show).getVisibility());
        // The second no show is clicked only after 61 seconds of looper time have passed.
        later(61);
        TestSupport.click(main, 6, R.id.btn_no_show);
        TestSupport.idleWithFramesUntil("waiting again", () -> TestSupport.shows(main, 5, 101));
        // While it waits for the dispatcher, the order stays at server status 5.
        assertEquals(5, status(101));
        TestApp.server.approveNoShow(101);
        // Approval shows a RedispatchOrderDialog. Got it clears the waiting card, and the server
        // status is then 9.
        shown(RedispatchOrderDialog.class).findViewById(R.id.btn_got_it).performClick();
        assertFalse(TestSupport.shows(main, 5, 101));
        assertEquals(9, status(101));
    }

    @Test
    public void noShowWithAReason() {
        // Turning on enabled_no_show_reasons in the driver's settings makes no show ask for a
        // reason first.
        settings().addProperty("enabled_no_show_reasons", true);
        MainActivity main = atPickUpCard();
        TestSupport.click(main, 3, R.id.btn_no_show);
        ReasonDialog dialog = reasons();
        dialog.findViewById(R.id.btn_submit).performClick(); // none chosen: nothing is sent
        // A wait that is true at once just lets pending work run before the dialog is checked.
        TestSupport.idleWithFramesUntil("idle", () -> true);
        assertTrue(dialog.isShowing());
        // Choosing the first reason sends it: the server stores _reason 1 and the status becomes
        // 9.
        choose(dialog, 0);
        TestSupport.idleWithFramesUntil("no show", () -> status(101) == 9 && !TestSupport.shows(main, 3, 101));
        assertEquals(1, TestSupport.stored("orders", 101).get("_reason").getAsInt());
    }

    @Test
    public void cancelWithAReason() {
        MainActivity main = atPickUpCard();
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
        // Cancel from the order list asks for confirmation before anything is sent.
        TestSupport.clickInOrderList(main, R.id.btn_cancel);
        shown(ConfirmDialog.class).findViewById(R.id.btn_yes).performClick();
        // The server asks for a reason before it cancels.
        choose(reasons(), 1);
        TestSupport.idleWithFramesUntil("cancelled", () -> status(101) == 8);
        // The second listed reason (index 1) is stored as reason 4 in the first cancel-reason
        // entry.
        assertEquals(4, TestSupport.stored("orders", 101).getAsJsonArray("_cancel_reasons").get(0).getAsJsonObject().get("reason").getAsInt());
    }

    private static JsonObject settings() {
        // The first driver's driver_settings object inside its profile in the server state.
        return TestApp.server.state().getAsJsonArray("drivers").get(0).getAsJsonObject()
                .getAsJsonObject("profile").getAsJsonObject("driver_settings");
    }

    private static ReasonDialog reasons() {
        ReasonDialog dialog = shown(ReasonDialog.class);
        RadioGroup group = dialog.findViewById(R.id.radio_g_reasons);
        // The reasons fill in after the dialog shows, so this wait keeps choose from meeting an
        // empty group.
        TestSupport.idleWithFramesUntil("reasons listed", () -> group.getChildCount() > 0);
        return dialog;
    }

    private static void choose(ReasonDialog dialog, int k) {
        ((RadioButton) ((RadioGroup) dialog.findViewById(R.id.radio_g_reasons)).getChildAt(k)).setChecked(true);
        // The k-th radio button (counting from 0) is checked directly, and then submit is clicked.
        dialog.findViewById(R.id.btn_submit).performClick();
    }

    /** Order 101's pick-up card, shown once the driver has reached it. */
    private static MainActivity atPickUpCard() {
        MainActivity main = inRoute();
        atPickUp();
        // 6 seconds is past the 5-second delay that inRoute set.
        later(6);
        TestSupport.idleUntil("pick-up card", () -> TestSupport.shows(main, 3, 101));
        return main;
    }

    /**
     * A fix at order 101's pick-up, a while after the last one (the provider takes one a second).
     * Its pulse animates for ever, and each frame would move the clock on: frames then wait for
     * the clock, so that the settings' delay is timed.
     */
    private static void atPickUp() {
        // Pausing has to come before the fix, or the pulse's frames would run on their own.
        ShadowChoreographer.setPaused(true);
        // The two seconds keep this fix apart from the last one the provider took.
        later(2);
        TestSupport.giveLocation(40.7150, -74.0020);
        // Done once the app's order 101 flags that its pick-up dialog is due.
        TestSupport.idleUntil("pick-up reached", () -> OrdersSingleton.getInstance().findOrderById(101).isDialogShowPickUp());
    }

    private static <T extends Dialog> T shown(Class<T> type) {
        // Waits until the latest dialog is of the given type and showing, then returns it through
        // TestSupport.showing.
        TestSupport.idleWithFramesUntil(type.getSimpleName() + " shown", () -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return TestSupport.showing(type);
    }

    private static void later(int seconds) {
        // Moves the main looper's clock on by whole seconds, running the work that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

}
