/*
 * The test turns off online maps on the server, logs in, and expects the map start-up to offer a
 * download dialog once the map SDK is initialized. Cancelling that offer leaves the map fragment
 * unattached. It then opens the offline maps list from the menu and waits for the catalogue to
 * load. After choosing New Jersey and downloading it, the test checks the .skm file on disk, the
 * offline-loaded map preference and the map tab being attached. The helpers layout and indexOf
 * give the lists real rows and find a row by name.
 */
package isi.technology.navigator.UI.Dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zentatec.ngx.SKMaps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import isi.technology.navigator.App;
import isi.technology.navigator.R;
import isi.technology.navigator.TestApp;
import isi.technology.navigator.TestSupport;
import isi.technology.navigator.UI.Activity.MainActivity;
import isi.technology.navigator.UI.Fragments.NavigationZentatecMapFragment;

/**
 * Offline maps: with online maps off, the map start-up (through the map SDK stand-in) offers the
 * state's map; the menu lists the catalogue's US packages, and a chosen one is downloaded and
 * opens the map tab.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapsDialogTest {

    @Test
    public void chosenMapIsDownloadedAndOpensTheMap() {
        // With online mode off, the start-up offers an offline map instead of using online tiles.
        TestApp.server.state().getAsJsonObject("settings").addProperty("mobile_use_maps_online_mode", false);
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        DownloadMapDialog offered = TestSupport.showing(DownloadMapDialog.class);
        assertTrue(SKMaps.getInstance().isSKMapsInitialized());
        offered.findViewById(R.id.btn_cancel).performClick();
        // Cancelling the offer does not attach the map fragment.
        assertFalse(NavigationZentatecMapFragment.getInstance().isAdded());

        main.findViewById(R.id.img_menu).performClick();
        RecyclerView menu = TestSupport.showing(MenuDialog.class).findViewById(R.id.recycler_menu);
        layout(menu);
        // The second menu row is the offline maps entry. ShiftEventsTest relies on the same
        // position.
        menu.getChildAt(1).performClick();
        RecyclerView maps = TestSupport.showing(OfflineMapsDialog.class).findViewById(R.id.recycler_map);
        TestSupport.idleUntil("map packages", () -> maps.getAdapter().getItemCount() > 0);
        layout(maps);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < maps.getChildCount(); i++)
            names.add(((TextView) maps.getChildAt(i).findViewById(R.id.tv_map_info)).getText().toString().split(" {5}")[0]);
        // Rows are sorted before the comparison because their display order is not part of what is
        // checked.
        names.sort(null);
        assertEquals(List.of("California", "New Jersey", "New York", "Texas"), names);

        maps.getChildAt(indexOf(maps, "New Jersey")).findViewById(R.id.btn_select_map).performClick();
        DownloadMapDialog download = TestSupport.showing(DownloadMapDialog.class);
        assertTrue(((TextView) download.findViewById(R.id.tv_map_name)).getText().toString().contains("New Jersey"));
        download.findViewById(R.id.btn_download).performClick();
        TestSupport.idleUntil("map downloaded", () -> !download.isShowing());
        // The downloaded package is stored under the app's external files directory, named by its
        // code, here USNJ.skm.
        assertTrue(new File(main.getExternalFilesDir(null), "SKMaps/downloads/USNJ.skm").isFile());
        assertTrue(App.getInstance().getMapPreferences().getBooleanPreference("MAP_OFFLINE_IS_LOADED"));
        TestSupport.idleUntil("map tab", () -> NavigationZentatecMapFragment.getInstance().isAdded());
    }

    private static int indexOf(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_map_info)).getText().toString().startsWith(name))
                return i;
        return -1;
    }

    /**
     * Measuring and laying out at a fixed size makes the RecyclerView create child rows, so
     * getChildAt can reach them.
     */
    private static void layout(RecyclerView list) {
        list.measure(1000, 3000);
        list.layout(0, 0, 1000, 3000);
    }

}
