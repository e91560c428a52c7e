/*
 * Runs three Robolectric checks. Start requests from the wake-up broadcast are read from the
 * application shadow's started-service queue. A logged-in MainActivity's online label is followed
 * while the test server's socket goes down and up. A loopback ServerSocket that accepts
 * connections but never completes a handshake is used to count connection attempts across the 5 s
 * check.
 */
package isi.technology.navigator.Service;

import static isi.technology.navigator.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;

import isi.technology.navigator.API.ApiRequestManager;
import isi.technology.navigator.API.WebSocketManager;
import isi.technology.navigator.Model.Company.CompanyResponse;
import isi.technology.navigator.R;
import isi.technology.navigator.TestApp;
import isi.technology.navigator.TestSupport;
import isi.technology.navigator.UI.Activity.MainActivity;

/**
 * The background services: the wake-up broadcast restarts them once a company is stored,
 * and MainAppService keeps the WebSocket up and shows when the connection is lost and back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainAppServiceTest {

    @Test
    public void wakeUpStartsTheServicesOnceACompanyIsStored() {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedService() != null) ;
        new ISIWakeUpBroadcast().onReceive(app, new Intent());
        assertNull(shadowOf(app).peekNextStartedService());

        TestSupport.storeCompany();
        new ISIWakeUpBroadcast().onReceive(app, new Intent());
        // MainAppService must come before LocationService in the queue, so the start order is part
        // of the check.
        assertEquals(MainAppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void lostConnectionShowsOfflineAndTheReconnectIsAnnounced() throws InterruptedException {
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        TextView label = main.findViewById(R.id.tv_online);
        idleUntil("session socket", () -> TestApp.server.online(1));

        // Blanking the label means "Offline" can only come from the socket going down, not from
        // the value start-up left.
        label.setText(""); // the start-up sets it to the state that the socket holds
        TestApp.server.socketDown();
        idleUntil("offline", () -> "Offline".contentEquals(label.getText()));

        TestApp.server.socketUp();
        // Toasts are cleared after the socket is back, so the expected toast must be a new one.
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the socket's 5 s check
        idleUntil("online again", () -> "Online".contentEquals(label.getText())
                && "Connection is established".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theSocketCheckLeavesASocketThatIsStillConnecting() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) { // never answers the handshake
            TestSupport.storeCompany();
            ApiRequestManager.getInstance().changeCompany(new Gson().fromJson("{\"api_link\":\"" + TestApp.server.getUrl()
                    + "\",\"ws_link\":\"ws://127.0.0.1:" + silent.getLocalPort() + "\"}", CompanyResponse.class));
            WebSocketManager manager = new WebSocketManager();
            manager.openWebSocket();
            // The first accept waits up to 5 s for the connection from openWebSocket, and the test
            // fails with SocketTimeoutException if none arrives.
            silent.setSoTimeout(5000);
            try (Socket first = silent.accept()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the socket's 5 s check
                // After the check, the second accept must time out within 1 s. A new connection
                // here would mean the check replaced a socket that was still connecting.
                silent.setSoTimeout(1000);
                assertThrows(SocketTimeoutException.class, silent::accept);
            } finally {
                // Closed in finally, so the pending connection does not outlive the test when an
                // assertion fails.
                manager.closeWebSocket();
            }
        }
    }
}
