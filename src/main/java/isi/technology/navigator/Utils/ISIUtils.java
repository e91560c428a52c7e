package isi.technology.navigator.Utils;

import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import org.greenrobot.eventbus.EventBus;

public class ISIUtils {

    /**
     * Shows the text in a toast; duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public static void showToast(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * Unregisters the subscriber from the event bus when the screen given as context is
     * destroyed; the bus holds it strongly until then.
     */
    public static void unregisterWhenDestroyed(Context context, final Object subscriber) {
        // Only contexts with a lifecycle get the observer. For any other context nothing is set
        // up, and the subscriber stays registered until it unregisters itself.
        if (context instanceof LifecycleOwner)
            ((LifecycleOwner) context).getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    // The subscriber may have unregistered itself already, so registration is
                    // checked before unregistering.
                    if (event == Lifecycle.Event.ON_DESTROY && EventBus.getDefault().isRegistered(subscriber))
                        EventBus.getDefault().unregister(subscriber);
                }
            });
    }
}
