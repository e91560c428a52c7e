package isi.technology.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ISIHelperTest {

    /**
     * Captured per test, because setDefault is process-wide and would carry into later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The arrival check against the 150 m pick-up diameter the server sets. */
    @Test
    public void inLocationWithinTheDiameterInMetres() {
        // About 111 m north of the pick-up point, then about 333 m.
        assertTrue(ISIHelper.isInLocation(40.7150, -74.0020, 40.7160, -74.0020, 150));
        assertFalse(ISIHelper.isInLocation(40.7150, -74.0020, 40.7180, -74.0020, 150));
    }

    /** Server timestamps (any offset form) shown as day and 12-hour time in the device's zone. */
    @Test
    public void serverTimestampsShownInTheDeviceZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // 14:30 at -04:00 is 18:30Z below. Both show as 2:30 PM in New York in May.
        assertEquals("2:30 PM", ISIHelper.get12hTime("2020-05-20T14:30:00-0400"));
        assertEquals("2:30 PM", ISIHelper.get12hTime("2020-05-20T18:30:00.123456Z"));
        // The offset with a colon is read like the one without.
        assertEquals("12:05 AM", ISIHelper.get12hTime("2020-05-21T00:05:00-04:00"));
        // 02:00 UTC on May 21 is 22:00 on May 20 in New York, so the date is the 20th.
        assertEquals("05/20/2020", ISIHelper.getDate("2020-05-21T02:00:00+00:00"));
        assertEquals("Wed, May 20, 2020", ISIHelper.getDateOrder("2020-05-20T14:30:00-0400"));
    }
}
