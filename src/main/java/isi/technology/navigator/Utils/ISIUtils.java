package isi.technology.navigator.Utils;

import android.content.Context;
import android.widget.Toast;

public class ISIUtils {

    /**
     * Shows the text in a toast; duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public static void showToast(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
