package isi.technology.navigator.UI.Activity;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void driverLogsInAndReachesTheMainScreen() {
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        assertNotNull(main);
        assertNotNull(SharedPreferencesManager.getInstance().getToken());
    }
}
