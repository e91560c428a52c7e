/*
 * Exercises the vehicle choice from a connected login screen: by QR code, by plate number with its
 * error messages, and by plate after the plate fragment's view has been rebuilt. choose opens the
 * change-vehicle dialog, clicks a menu item by position and returns the VehicleActivity that login
 * started. As these tests use it, position 0 leads to QR entry and 1 to plate entry. Success shows
 * as the vehicle screen finishing and the login screen then showing the new vehicle's name.
 */
package isi.technology.navigator.UI.Activity;

import static isi.technology.navigator.TestSupport.connectedLoginScreen;
import static isi.technology.navigator.TestSupport.idleUntil;
import static isi.technology.navigator.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import isi.technology.navigator.R;

@RunWith(RobolectricTestRunner.class)
public class VehicleActivityTest {

    @Test
    public void qrCodeChoiceReconnectsWithTheNewVehicle() {
        LoginActivity login = connectedLoginScreen();
        VehicleActivity vehicle = choose(login, 0);
        // Confirming with the QR field empty leaves the screen open.
        vehicle.findViewById(R.id.btn_qr_confirm).performClick();
        assertFalse(vehicle.isFinishing());
        ((EditText) vehicle.findViewById(R.id.edt_qr)).setText("QR-CAR-21");
        vehicle.findViewById(R.id.btn_qr_confirm).performClick();
        // With a code entered, the confirm click finishes the screen straight away, with no
        // idling.
        assertTrue(vehicle.isFinishing());

        // The result is handed to the login screen by hand, using request code 2002 and the
        // vehicle screen's own result code and intent.
        login.onActivityResult(2002, shadowOf(vehicle).getResultCode(), shadowOf(vehicle).getResultIntent());
        TextView name = login.findViewById(R.id.tv_vehicle_name);
        // The name shows only after the reconnect with the new vehicle succeeds.
        idleUntil("pinit_success", () -> "Sedan 21".contentEquals(name.getText()));
    }

    @Test
    public void plateChoiceShowsErrorsThenReconnects() {
        LoginActivity login = connectedLoginScreen();
        VehicleActivity vehicle = choose(login, 1);
        TextInputLayout plate = vehicle.findViewById(R.id.til_plate);
        vehicle.findViewById(R.id.btn_confirm).performClick();
        // An empty plate is rejected at once, with an error on the input layout.
        assertEquals("Plate number is Empty!", String.valueOf(plate.getError()));

        ((EditText) vehicle.findViewById(R.id.edt_plate)).setText("NOPE1");
        vehicle.findViewById(R.id.btn_confirm).performClick();
        // An unknown plate is checked remotely, so the test waits for the error that begins with
        // Vehicle not found.
        idleUntil("pinit_error", () -> String.valueOf(plate.getError()).startsWith("Vehicle not found"));

        ((EditText) vehicle.findViewById(R.id.edt_plate)).setText("XYZ789");
        vehicle.findViewById(R.id.btn_confirm).performClick();
        // A known plate finishes the vehicle screen, and login then shows the vehicle's name.
        idleUntil("connected with the plate", vehicle::isFinishing);
        TextView name = login.findViewById(R.id.tv_vehicle_name);
        idleUntil("vehicle name", () -> "Sedan 21".contentEquals(name.getText()));
    }

    @Test
    public void plateScreenWhoseViewIsMadeAgainStillConnects() {
        LoginActivity login = connectedLoginScreen();
        VehicleActivity vehicle = choose(login, 1);
        FragmentManager fm = vehicle.getSupportFragmentManager();
        Fragment plate = fm.findFragmentById(R.id.vehicle_fragment_content);
        // Detaching and then attaching destroys and rebuilds the fragment's view while the
        // fragment stays the same. commitNow applies each step at once, so the clicks below reach
        // the new view.
        fm.beginTransaction().detach(plate).commitNow();
        fm.beginTransaction().attach(plate).commitNow();

        ((EditText) vehicle.findViewById(R.id.edt_plate)).setText("XYZ789");
        vehicle.findViewById(R.id.btn_confirm).performClick();
        idleUntil("connected with the plate", vehicle::isFinishing);
    }

    /** The vehicle choice of the login screen: its dialog's item at position, then the screen it opens. */
    private static VehicleActivity choose(LoginActivity login, int position) {
        login.findViewById(R.id.btn_change_vehicle).performClick();
        // Idling lets the change-vehicle dialog show before its list is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_menu);
        // The dialog's list has no laid-out rows until it is measured and laid out. Without this,
        // findViewHolderForAdapterPosition would return null.
        menu.measure(0, 0);
        menu.layout(0, 0, 600, 600);
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Returns the activity that login started, as a VehicleActivity.
        return next(login, VehicleActivity.class);
    }
}
