/*
 * Pushes update_app notices through the test server to a logged-in driver and follows the stored
 * need-to-update flag. The flag is set, with a toast, while the server's app_version differs from
 * this build, and it is cleared once the versions are equal.
 */
package isi.technology.navigator.DataLogic;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import isi.technology.navigator.BuildConfig;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.TestApp;
import isi.technology.navigator.TestSupport;
import isi.technology.navigator.UI.Activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppLogicTest {

    /** The server's update_app: the driver is told only while its version differs from this build. */
    @Test
    public void updateNoticeOnlyWhenTheServersVersionDiffers() {
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance();
        String notice = main.getString(R.string.update_app);
        // The seeded server runs another version.
        TestApp.server.notifyDriver(1, "update_app", "data", new JsonObject());
        TestSupport.idleUntil("update notice", () -> ShadowToast.showedToast(notice));
        assertTrue(prefs.getNeedToUpdate());

        // Setting the server's version to BuildConfig.VERSION_NAME is the only change before the
        // second notice, so it alone must clear the flag.
        TestApp.server.state().addProperty("app_version", BuildConfig.VERSION_NAME);
        TestApp.server.notifyDriver(1, "update_app", "data", new JsonObject());
        TestSupport.idleUntil("update cleared", () -> !prefs.getNeedToUpdate());
    }
}
