// Stand-in for the map SDK com.zentatec.ngx (not served by any registry): only the members the app calls.
package com.zentatec.ngx.util;

import android.util.Log;

/**
 * The SDK's log; level 0 is debug, anything higher a warning.
 */
public class SKLogging {

    public static void writeLog(String tag, String message, byte level) {
        Log.println(level == 0 ? Log.DEBUG : Log.WARN, tag, message);
    }
}
