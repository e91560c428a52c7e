/*
 * Follows a location fix from the login screen to the server. A connected login screen is idled
 * until its GPS indicator is gone, and then the driver logs in. After the provider's interval a
 * fix is given, and the test waits until the server's first driver holds that latitude in
 * _location.
 */
package isi.technology.navigator.Service;

import static isi.technology.navigator.TestSupport.connectedLoginScreen;
import static isi.technology.navigator.TestSupport.idleUntil;
import static isi.technology.navigator.TestSupport.next;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import isi.technology.navigator.R;
import isi.technology.navigator.TestApp;
import isi.technology.navigator.TestSupport;
import isi.technology.navigator.UI.Activity.LoginActivity;
import isi.technology.navigator.UI.Activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    @Test
    public void fixReachesTheLoginScreenAndThenTheServer() {
        LoginActivity login = connectedLoginScreen();
        // The first fix stops the login screen's GPS search; its address is what the Geocoder finds,
        // and Robolectric's finds none, so the app info's address stays blank here.
        idleUntil("fix on the login screen", () -> login.findViewById(R.id.img_gps).getVisibility() == View.GONE);

        ((EditText) login.findViewById(R.id.edt_driver_id)).setText("driver1");
        ((EditText) login.findViewById(R.id.edt_driver_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        next(login, MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the provider's 1 s between fixes
        TestSupport.giveLocation(40.75, -73.98);
        // The driver JsonObject is fetched once and then polled, so the wait only ends if the
        // server changes that same object.
        JsonObject driver = TestApp.server.state().getAsJsonArray("drivers").get(0).getAsJsonObject();
        // The latitude is compared exactly with ==, so it must come back as the very double that
        // was given.
        idleUntil("update_location", () -> driver.has("_location")
                && driver.getAsJsonObject("_location").get("lat").getAsDouble() == 40.75);
    }
}
