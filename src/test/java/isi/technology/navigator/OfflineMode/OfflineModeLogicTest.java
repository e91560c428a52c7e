/*
 * Exercises the offline queue in three ways. In the first, order 101 goes through in-route,
 * loaded, an odometer reading and a signature while offline, and the queue is then sent over a
 * reconnected socket. In the second, a reading is queued while sendAllRequest's batch is in
 * flight. In the third, DBRepository's insert, read-by-kinds and delete calls are run directly.
 * Every Room read goes through await, which runs the call on a new thread while the main looper is
 * idled.
 */
package isi.technology.navigator.OfflineMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TabHost;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import isi.technology.navigator.API.WebSocketManager;
import isi.technology.navigator.App;
import isi.technology.navigator.Model.Signature.SignatureData;
import isi.technology.navigator.OfflineMode.Repository.DBRepository;
import isi.technology.navigator.OfflineMode.Repository.RequestRoom;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.InternetConnectionSingleton;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.TestSupport;
import isi.technology.navigator.UI.Activity.MainActivity;
import isi.technology.navigator.UI.Dialogs.OdometerDialog;
import isi.technology.navigator.UI.Dialogs.SignatureDialog;

/**
 * The offline queue: with offline mode on and the connection lost three times, status changes,
 * odometer readings and signatures wait in Room and go out when the connection is back.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineModeLogicTest {

    /**
     * The row kinds that queue() and deleteRequestRoomKind look up; rows of any other kind are
     * invisible to both.
     */
    private static final String[] KINDS = {"update_by_driver", "odometer", "SIGNATURE"};

    @Test
    public void queuedActionsGoOutWhenTheConnectionIsBack() {
        // These flags are set on the server's copy of order 101 before the driver logs in, which
        // is why the odometer and signature dialogs appear later.
        JsonObject o = TestSupport.stored("orders", 101);
        o.addProperty("odometer_reading", true);
        o.addProperty("collect_signature_at_pu", true);
        o.addProperty("signature_need", true);
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        // Offline mode is switched on here but only becomes active after the connection failures,
        // as the assertFalse before each one shows.
        OfflineModeLogic.getInstance().turnOnOfflineMode(true);
        // The socket goes down and three attempts to reach the server fail.
        EventBus.getDefault().post("websocket_connect_close");
        TestSupport.idleUntil("socket closed", () -> WebSocketManager.getWebSocket() == null);
        for (int i = 0; i < 3; i++) {
            assertFalse(OfflineModeLogic.getInstance().isOfflineMode());
            connectionFails();
        }
        TestSupport.idleUntil("offline mode", () -> OfflineModeLogic.getInstance().isOfflineMode());

        TestSupport.giveLocation(40.7150, -74.0020);
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
        TestSupport.clickInOrderList(main, R.id.btn_in_route);
        TestSupport.clickInOrderList(main, R.id.btn_loaded);
        OdometerDialog odometer = TestSupport.showing(OdometerDialog.class);
        ((EditText) odometer.findViewById(R.id.edt_odometer)).setText("15234");
        odometer.findViewById(R.id.btn_confirm).performClick();
        // The pick-up signature is asked for. Its pad (drawableview) reads touches through
        // android.support.v4.view.MotionEventCompat, which the build does not hold, so the signed
        // file is handed on here as the dialog's send does.
        TestSupport.showing(SignatureDialog.class);
        main.onPostCreateSignature(signedFile(main));
        // Four rows are expected: one update_by_driver for each of the two status clicks, then the
        // odometer reading, then the signature. The server's copy still holds status 3 because
        // nothing has been sent.
        TestSupport.idleUntil("queued", () -> queue().size() == 4);
        assertEquals(List.of("update_by_driver", "update_by_driver", "odometer", "SIGNATURE"), kinds(queue()));
        assertEquals(3, TestSupport.stored("orders", 101).get("status").getAsInt());

        // The socket is back: its connection sends the queue.
        EventBus.getDefault().post("try_to_connect_websocket");
        // The local queue emptying and the server recording the batch and the file are awaited
        // separately, since one being seen does not show the other.
        TestSupport.idleUntil("sent", () -> queue().isEmpty());
        TestSupport.idleUntil("received", () -> TestSupport.received("offline_batch") != null && TestSupport.received("file") != null);
        assertEquals(0, TestSupport.received("offline_batch").getAsJsonArray("errors").size());
        assertEquals(6, TestSupport.stored("orders", 101).get("status").getAsInt());
        assertEquals(15234, TestSupport.stored("orders", 101).get("odometer_start").getAsInt());
        assertEquals("101", TestSupport.received("file").get("object_id").getAsString());
    }

    @Test
    public void aReadingQueuedWhileTheBatchIsInFlightStaysQueued() {
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        OfflineModeLogic offline = new OfflineModeLogic(main); // as MainAppService makes its own
        String reading = "{\"value\":15234,\"is_start_value\":true,\"orders\":[]}";
        offline.insertToRoom("odometer", reading);
        TestSupport.idleUntil("queued", () -> queue().size() == 1);
        // The row's id is kept so the wait can tell the sent row apart from the one inserted next,
        // which has identical JSON.
        int sent = queue().get(0).getId();
        offline.sendAllRequest();
        // Queued on the queue's one thread after the batch's read, so the batch does not hold it.
        offline.insertToRoom("odometer", reading);
        // Only the first row may be deleted by the batch's answer. The remaining count of 1 shows
        // that the later insert survived.
        TestSupport.idleUntil("batch answered", () -> queue().stream().noneMatch(r -> r.getId() == sent));
        assertEquals(1, queue().size());
    }

    @Test
    public void repositoryStoresReadsByKindsAndDeletes() {
        DBRepository repository = new DBRepository();
        for (String kind : new String[]{"odometer", "SIGNATURE", "update_by_driver"}) {
            RequestRoom row = new RequestRoom();
            row.setKind(kind);
            row.setJson("{}");
            await(() -> repository.insertToRoom(row).blockingGet());
        }
        // Only two of the three kinds are asked for. The expected list is not in argument order,
        // so the query's own ordering decides it.
        List<RequestRoom> two = await(() -> repository.getRequestRoom("update_by_driver", "odometer").blockingGet());
        assertEquals(List.of("odometer", "update_by_driver"), kinds(two));
        assertEquals(1, (int) await(() -> repository.deleteRequestRoom(two.get(0)).blockingGet()));
        assertEquals(2, (int) await(() -> repository.deleteRequestRoomKind(KINDS).blockingGet()));
        assertTrue(queue().isEmpty());
    }

    /** What WebSocketManager posts when a connection attempt fails. */
    private static void connectionFails() {
        // The shared InternetConnection object is marked offline and posted on the EventBus, as a
        // failed connection attempt is reported.
        InternetConnectionSingleton.getInstance().getInternetConnection().setInternet(false);
        EventBus.getDefault().post(InternetConnectionSingleton.getInstance().getInternetConnection());
        // Idling, sleeping 200 ms and idling again lets work that other threads post in reaction
        // reach the main looper before the next failure.
        TestSupport.idleUntil("connection handled", () -> true);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        TestSupport.idleUntil("connection handled", () -> true);
    }


    private static SignatureData signedFile(MainActivity main) {
        // A 40 by 20 black bitmap is compressed into a real PNG in the app's external files
        // directory, so the queued signature points at an existing file.
        File file = new File(main.getExternalFilesDir(null), "signature_101.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        SignatureData data = new SignatureData();
        // Type "10" is the kind that SignatureLogicTest asserts for a pick-up upload.
        data.formatData(false, file, "101", SharedPreferencesManager.getInstance().getOrderCT(), "10");
        return data;
    }

    private static List<RequestRoom> queue() {
        return await(() -> App.getInstance().getDatabase().requestRoomDAO().getByKinds(KINDS));
    }

    private static List<String> kinds(List<RequestRoom> rows) {
        List<String> r = new ArrayList<>();
        for (RequestRoom row : rows) r.add(row.getKind());
        return r;
    }

    /** Runs a Room call off the main thread, as the app does, while the main looper keeps going. */
    private static <T> T await(Callable<T> call) {
        // The slot holds either the call's value or the exception it threw. An exception is
        // rethrown on the test thread, wrapped in a RuntimeException.
        AtomicReference<Object> result = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                result.set(e);
            }
        });
        thread.start();
        // The thread is polled rather than joined, so the main looper keeps running while the Room
        // call works.
        TestSupport.idleUntil("Room", () -> !thread.isAlive());
        if (result.get() instanceof Exception) throw new RuntimeException((Exception) result.get());
        @SuppressWarnings("unchecked") T t = (T) result.get();
        return t;
    }
}
