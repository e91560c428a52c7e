package isi.technology.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import isi.technology.navigator.API.ApiRequestManager;
import isi.technology.navigator.Adapter.EventAdapter;
import isi.technology.navigator.Model.EventOrder;
import isi.technology.navigator.Model.Company.CompanyResponse;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.UI.Activity.LoginActivity;
import isi.technology.navigator.UI.Activity.MainActivity;

/**
 * Waits for what the app does on its own threads (HTTP, WebSocket, Rx) while running the main
 * looper, as a device would.
 */
public final class TestSupport {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private TestSupport() {
    }

    /**
     * Runs the main looper and then checks the condition, so a condition that is already true
     * returns after one idle. It fails the test once the deadline passes and the condition is
     * still false.
     */
    public static void idleUntil(String what, BooleanSupplier condition) {
        // The deadline is two minutes from the first call, however many rounds it takes.
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            try {
                // The pause gives the app's background threads time to run. The main-looper work
                // they post is run by the next round's idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test error instead of looping on.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Waits as idleUntil does, letting frames run meanwhile: while they wait for the clock (the
     * Choreographer paused), a pending layout holds back the main looper's other messages.
     */
    public static void idleWithFramesUntil(String what, BooleanSupplier condition) {
        idleUntil(what, () -> {
            // Advances the paused clock 20 ms per round, so frames due by then run along with the
            // messages they were holding back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /**
     * The company as the company start stores it, pointing at the test's server replacement.
     */
    public static void storeCompany() {
        // Only the two links point at the test server; the name and state code are fixed values.
        CompanyResponse company = new Gson().fromJson("{\"name\":\"Test\",\"api_link\":\"" + TestApp.server.getUrl()
                + "\",\"ws_link\":\"" + TestApp.server.getWsUrl() + "\",\"state_code\":\"USNY\"}", CompanyResponse.class);
        ApiRequestManager.getInstance().changeCompany(company);
    }

    /**
     * The application the running services belong to. A new application means the controllers held
     * belong to an earlier test and are dropped.
     */
    private static Application servicesOf;
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

    /**
     * Runs the services the app stopped and started since the last call, as Android would: a
     * stopped service is destroyed, and a service that already runs gets only the new start.
     */
    @SuppressWarnings("unchecked")
    public static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (servicesOf != app) {
            running.clear();
            servicesOf = app;
        }
        Intent intent;
        // Stops are handled before starts, so a service stopped and started again since the last
        // call is destroyed and then created anew.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            // Services are keyed by class name. A stop for a service not started here finds
            // nothing and is passed over.
            ServiceController<? extends Service> stopped = running.remove(intent.getComponent().getClassName());
            if (stopped != null)
                stopped.destroy();
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            try {
                // Only the first start creates the service; later starts only deliver
                // onStartCommand to the same instance.
                if (!running.containsKey(name))
                    running.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
                // Every start is delivered with flags 0 and start id 1.
                running.get(name).withIntent(intent).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next activity that the given one started, created and shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        idleUntil(type.getSimpleName() + " started", () -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            // Starts of other activities ahead of the wanted one, or starts with no component, are
            // taken off the queue so the wanted start can reach its head.
            if (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(type.getName())))
                shadowOf(from).getNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName());
        });
        // Consumes the wanted start and runs the activity through create, start and resume.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** A GPS fix, as the device's location provider reports it to LocationService. */
    public static void giveLocation(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Accuracy is 5 m and the fix time is now.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // LocationService asks for a fix a second at most, so each fix comes a second after the
        // last.
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // Keeps fixes at least a second apart. For example, if the last fix was stamped at 10 s
        // and the clock still reads 10 s, this fix is stamped 11 s.
        location.setElapsedRealtimeNanos(Math.max(SystemClock.elapsedRealtimeNanos(),
                last == null ? 0 : last.getElapsedRealtimeNanos() + 1_000_000_000L));
        shadowOf(manager).simulateLocation(location);
        // Lets the location listeners' callbacks run on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The login screen, connected to the server replacement and showing the login form. */
    public static LoginActivity connectedLoginScreen() {
        storeCompany();
        // Granted before the activity is created, so the location and phone-state steps of the
        // start-up may run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        startServices();
        giveLocation(40.7128, -74.0060);
        // With no vehicle chosen yet the server refuses the pre-init; the vehicle's QR code then
        // comes back from the vehicle choice (request 2002).
        idleUntil("pinit_error", () -> ((android.widget.TextView) login.findViewById(R.id.tv_websocket_error)).length() > 0);
        // Answers the vehicle choice as if the QR code had been scanned.
        login.onActivityResult(2002, Activity.RESULT_OK, new Intent().putExtra("QR_VALUE", "QR-VAN-20"));
        // Waits until both the login form is visible and a vehicle name is stored, since the form
        // can show before the name is saved.
        idleUntil("pinit_success", () -> login.findViewById(R.id.authorization_layout).getVisibility() == android.view.View.VISIBLE
                && SharedPreferencesManager.getInstance().getVehicleName() != null);
        return login;
    }

    /** Logs the seeded driver in through the login screen and returns the main screen. */
    public static MainActivity loginDriver(String id, String password) {
        LoginActivity login = connectedLoginScreen();
        ((EditText) login.findViewById(R.id.edt_driver_id)).setText(id);
        ((EditText) login.findViewById(R.id.edt_driver_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // Waits until the login has started MainActivity, then builds it.
        MainActivity main = next(login, MainActivity.class);
        // The main screen starts its own services, which must also run.
        startServices();
        // Once the active orders arrive, start-up opens the map over the tab content and then the
        // chat; a tab chosen before that would be hidden by the map.
        idleUntil("start-up done", () -> main.getSupportFragmentManager().findFragmentById(R.id.chat_fragment_content) != null);
        return main;
    }

    /** The shown dialog of this type, once the app shows it. */
    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T showing(Class<T> type) {
        // A one-element array lets the lambda hand back the dialog it found.
        Dialog[] found = new Dialog[1];
        idleUntil(type.getSimpleName() + " shown", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (type.isInstance(d) && d.isShowing()) found[0] = d;
            return found[0] != null;
        });
        return (T) found[0];
    }

    public static EventAdapter events(MainActivity main) {
        return (EventAdapter) ((RecyclerView) main.findViewById(R.id.recycler_event)).getAdapter();
    }

    /** Whether the main screen shows a card of this event (for this order, unless 0). */
    public static boolean shows(MainActivity main, int event, int order) {
        return events(main).getEventOrders().stream().anyMatch(e -> is(e, event, order));
    }

    private static boolean is(EventOrder e, int event, int order) {
        // An order of 0 matches any event card, including one with no order. A nonzero order never
        // matches a card without an order.
        return e.getEvent() == event && (order == 0 || e.getOrder() != null && e.getOrder().getId() == order);
    }

    /** The card of this event, laid out as the screen shows it. */
    public static View card(MainActivity main, int event) {
        return card(main, event, 0);
    }

    /** The card of this event for this order (any, if 0), laid out as the screen shows it. */
    public static View card(MainActivity main, int event, int order) {
        RecyclerView list = main.findViewById(R.id.recycler_event);
        // Exact 1000 x 6000 px bounds make the list bind rows. A card lying below 6000 px is not
        // laid out and so is not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 6000);
        for (int k = 0; k < list.getChildCount(); k++) {
            View v = list.getChildAt(k);
            EventOrder e = events(main).getEventOrders().get(list.getChildAdapterPosition(v));
            if (is(e, event, order))
                return v;
        }
        // The message gives the event wanted and how many cards the adapter holds.
        throw new AssertionError("no card " + event + " in " + events(main).getEventOrders().size());
    }

    /** Clicks a shown button on the card of this event. */
    public static void click(MainActivity main, int event, int button) {
        // Uses the first card of the event, for any order. The button must be visible, or the test
        // fails before the click.
        View b = card(main, event).findViewById(button);
        assertEquals(View.VISIBLE, b.getVisibility());
        b.performClick();
    }

    /** A row of the server replacement's table as it stores it, with its own keys. */
    public static JsonObject stored(String table, int id) {
        // Every row of the table must have an integer "id". Returns null when no row has this id.
        for (JsonElement e : TestApp.server.state().getAsJsonArray(table))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    /** The first request of this kind that the server replacement received, or null. */
    public static JsonObject received(String what) {
        // Returns the first match in the order that received() yields its requests.
        for (JsonObject r : TestApp.server.received())
            if (what.equals(r.get("what").getAsString())) return r;
        return null;
    }

    /** The route tab's active orders list, once it lists orders (the event cards hold lists of the same id). */
    public static RecyclerView orderList(MainActivity main) {
        RecyclerView[] list = new RecyclerView[1];
        idleUntil("orders listed", () -> {
            Fragment route = main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
            // The orders list lives in the route fragment's child fragments. Until that fragment
            // and its view exist, the wait goes on.
            Fragment f = route == null ? null : route.getChildFragmentManager().findFragmentById(R.id.orders_content);
            list[0] = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.recycler_orders);
            // An empty list keeps the wait going, so this never returns a list without items.
            return list[0] != null && list[0].getAdapter().getItemCount() > 0;
        });
        return list[0];
    }

    /** Clicks the first shown button of this id on the route tab's order list. */
    public static void clickInOrderList(MainActivity main, int button) {
        RecyclerView list = orderList(main);
        list.measure(1000, 5000);
        // Lays the rows out so they exist as children; only rows within the laid-out height are
        // searched.
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(button).getVisibility() == View.VISIBLE) {
                list.getChildAt(i).findViewById(button).performClick();
                return;
            }
        throw new AssertionError("no order shows button " + button);
    }

    /** Draws a stroke on a signature pad and sends it. */
    public static void sign(Dialog dialog) {
        View pad = dialog.findViewById(R.id.signature_view);
        // All events share the same down time, and each move comes 10 ms after the one before.
        long t = SystemClock.uptimeMillis();
        // The stroke runs from (10,10) through nine moves of 20 px across and 8 px down, the ninth
        // at (190,82), to an up at (200,90) at t+100.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i < 10; i++)
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + i * 20, 10 + i * 8, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 90, 0));
        dialog.findViewById(R.id.btn_signature).performClick();
    }
}
