/*
 * Static helpers for offline map storage that render byte counts and millisecond durations as text
 * and delete a map file or directory tree, logging each step.
 */
package isi.technology.navigator.SKOfflineMaps;

import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;

public class SKOfflineMapsHelper {


    /**
     * Units are powers of 1024, so MEGA is 1,048,576 bytes.
     */
    public static final long KILO = 1024;
    public static final long MEGA = KILO * KILO;
    public static final long GIGA = KILO * KILO * KILO;
    public static final long TERRA = KILO * KILO * KILO * KILO;

    /**
     * Divides only for units above one byte and formats with digit grouping and at most one
     * decimal, e.g. 1536 over KILO gives 1.5 and so "1.5 KB".
     */
    private static String formatDecimals(long value, long divisor, String unit) {

        double result = value;

        if(divisor > 1) {
            result = (double)value / (double)divisor;
        }

        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
        return decimalFormat.format(result) + " " + unit;
    }

    public static String convertBytesToStringRepresentation(long value) {

        // Dividers run from largest to smallest, so the first one not above the value picks the
        // unit, e.g. 5,242,880 gives "5 MB".
        final long[] dividers = new long[] {TERRA, GIGA, MEGA, KILO, 1};
        final String[] units = new String[] {"TB", "GB", "MB", "KB", "B"};

        String result = null;

        for(int i = 0; i < dividers.length; i++) {

            final long divider = dividers[i];

            if(value >= divider) {

                result = formatDecimals(value, divider, units[i]);
                break;
            }
        }

        // A value below 1, whether zero or negative, matches no divider and falls through to "0
        // B".
        if(result != null) {
            return result;
        }

        return "0 B";
    }

    public static String getFormattedTime(long time) {

        // Once the width is filled in, the outer format becomes "%02d", which pads each field to
        // two digits.
        String zeroPadding = "%%0%dd";
        final int padding = 2;

        // Time is in milliseconds. For example, 3,725,000 ms is 3725 s, which gives 1 hour, then
        // 125 s left for 2 minutes, then 5 seconds: "01:02:05". Hours do not wrap at 24.
        long seconds = (time / 1000) % 60;
        long minutes = (time / 1000 % 3600) / 60;
        long hrs = (time / 1000) / 3600;

        String paddedSeconds = String.format(String.format(zeroPadding, padding), seconds);
        String paddedMinutes = String.format(String.format(zeroPadding, padding), minutes);
        String paddedHours = String.format(String.format(zeroPadding, padding), hrs);

        return paddedHours + ":" + paddedMinutes + ":" + paddedSeconds;
    }

    public static void deleteMap(File fileOrDirectory) {
        Log.w("DeleteRecursive", "DELETEPREVIOUS TOP" + fileOrDirectory.getPath());

        // Children are deleted first because a directory must be empty before delete() can remove
        // it.
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                File child = new File(fileOrDirectory, children[i]);
                if (child.isDirectory()) {
                    Log.w("DeleteRecursive", "Recursive Call" + child.getPath());
                    deleteMap(child);
                } else {
                    Log.w("DeleteRecursive", "Delete File" + child.getPath());
                    if (!child.delete()) {
                        Log.w("DeleteRecursive", "DELETE FAIL");
                    }
                }
            }
        }

        // This delete runs for plain files too, and its boolean result is ignored, unlike the
        // per-file deletes above.
        fileOrDirectory.delete();
    }


}
