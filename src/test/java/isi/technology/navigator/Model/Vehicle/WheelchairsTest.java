/*
 * Drives CapacityDialog on a plain Robolectric activity by clicking its buttons. It checks both
 * the counters shown and the Wheelchairs handed to the listener by the "got it" button. The
 * listener writes into a one-element array because a lambda can only capture effectively final
 * locals.
 */
package isi.technology.navigator.Model.Vehicle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import isi.technology.navigator.R;
import isi.technology.navigator.UI.Dialogs.CapacityDialog;

@RunWith(RobolectricTestRunner.class)
public class WheelchairsTest {

    /** Seats counted in CapacityDialog: added, removed, never below 0, and sent on "got it". */
    @Test
    public void capacityDialogCountsSeatsNeverBelowZero() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CapacityDialog dialog = new CapacityDialog(activity);
        Wheelchairs[] sent = new Wheelchairs[1];
        dialog.setOnCapacityListener(w -> sent[0] = w);
        dialog.show();

        // Regular goes 0 (the remove at 0 has no effect), then 1, 2 and 1. Extra goes 1, then 0,
        // and the second remove leaves it at 0.
        click(dialog, R.id.btn_remove_regular);
        click(dialog, R.id.btn_add_regular);
        click(dialog, R.id.btn_add_regular);
        click(dialog, R.id.btn_remove_regular);
        click(dialog, R.id.btn_add_extra);
        click(dialog, R.id.btn_remove_extra);
        click(dialog, R.id.btn_remove_extra);
        assertEquals("1", ((TextView) dialog.findViewById(R.id.tv_regular_value)).getText().toString());
        assertEquals("0", ((TextView) dialog.findViewById(R.id.tv_extra_value)).getText().toString());

        click(dialog, R.id.btn_got_it);
        assertEquals(1, sent[0].getRegular());
        assertEquals(0, sent[0].getExtra());
    }

    private static void click(CapacityDialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }
}
