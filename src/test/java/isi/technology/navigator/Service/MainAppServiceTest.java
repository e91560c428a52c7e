package isi.technology.navigator.Service;

import static isi.technology.navigator.TestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import isi.technology.navigator.R;
import isi.technology.navigator.TestApp;
import isi.technology.navigator.TestSupport;
import isi.technology.navigator.UI.Activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainAppServiceTest {

    @Test
    public void lostConnectionShowsOfflineAndTheReconnectIsAnnounced() throws InterruptedException {
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        TextView label = main.findViewById(R.id.tv_online);
        idleUntil("session socket", () -> TestApp.server.online(1));

        label.setText(""); // the layout starts it at "Offline"
        TestApp.server.socketDown();
        idleUntil("offline", () -> "Offline".contentEquals(label.getText()));

        TestApp.server.socketUp();
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the socket's 5 s check
        idleUntil("online again", () -> "Online".contentEquals(label.getText())
                && "Connection is established".equals(ShadowToast.getTextOfLatestToast()));
    }
}
