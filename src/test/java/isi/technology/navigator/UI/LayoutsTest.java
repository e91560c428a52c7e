/*
 * Smoke-tests the app's layouts and main screens under Robolectric. Every XML file in the layout
 * source folder is inflated in a plain AppCompatActivity, and the login and main activities are
 * checked for their key view ids. Failures are collected rather than thrown, so one run reports
 * every broken layout.
 */
package isi.technology.navigator.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import isi.technology.navigator.R;
import isi.technology.navigator.TestSupport;
import isi.technology.navigator.UI.Activity.LoginActivity;
import isi.technology.navigator.UI.Activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** Every layout of src/main/res/layout inflates in the app's theme. */
    @Test
    public void everyLayoutInflates() throws Exception {
        // An AppCompatActivity gives the inflater an AppCompat-themed context.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        // The path is resolved against the working directory, and each file is matched to its
        // R.layout field by name, so "a_b.xml" is looked up as R.layout.a_b.
        String[] files = new File("src/main/res/layout").list();
        for (String file : files) {
            String name = file.replace(".xml", "");
            try {
                // A file with no R.layout field ends in NoSuchFieldException. The FrameLayout
                // supplies layout params, while false keeps the inflated view unattached.
                assertNotNull(inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(activity), false));
            } catch (Exception | Error e) {
                failed.add(name + ": " + e);
            }
        }
        assertTrue(files.length > 0);
        // Comparing against an empty list makes a failure print every failed layout with its
        // cause.
        assertEquals(new ArrayList<String>(), failed);
    }

    /** The login screen, with a stored company, and the main screen after login show their key views. */
    @Test
    public void mainScreensShowTheirKeyViews() {
        TestSupport.storeCompany();
        has(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.authorization_layout,
                R.id.edt_driver_id, R.id.edt_driver_password, R.id.btn_login);
        has(TestSupport.loginDriver("driver1", "secret1"), R.id.recycler_event, R.id.tv_online, R.id.tv_break,
                R.id.img_dispatch, R.id.bottom_sheet_content, R.id.tv_taxi_count, R.id.recycler_taxi, R.id.navigate_panel);
    }

    /**
     * Each id's resource entry name is the assert message, so a missing view is reported by its
     * name.
     */
    private static void has(Activity activity, int... ids) {
        for (int id : ids)
            assertNotNull(activity.getResources().getResourceEntryName(id), activity.findViewById(id));
    }
}
