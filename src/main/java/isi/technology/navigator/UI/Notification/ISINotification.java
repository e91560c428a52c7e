/*
 * Posts a system notification for an incoming chat message and can later cancel it. The message id
 * becomes the notification id, so a later message with the same id replaces the shown notification
 * instead of adding one. removeISINotification cancels only the id stored by the latest
 * createMessageNotification call. It does nothing before that first call, because the
 * NotificationManager is fetched only there.
 */
package isi.technology.navigator.UI.Notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import isi.technology.navigator.Model.Message.Message;
import isi.technology.navigator.R;
import isi.technology.navigator.UI.Activity.MainActivity;

public class ISINotification {

    private Context context;
    private NotificationManager notificationManager = null;
    private int id_notification = 0;

    public ISINotification(Context context) {
        this.context = context;

        id_notification = 1;
    }

    public void createMessageNotification(Message message) {

        // A notification posted again under the same id updates the existing entry in the shade.
        id_notification = Integer.valueOf(message.getMessage_id());

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, which is refreshed on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(context).setTicker("New message!").setContentTitle(message.getSender().getName())
                .setContentText(message.getMessage_text()).setSmallIcon(R.mipmap.ic_launcher).setContentIntent(pendingIntent).build();

        notification.contentIntent = pendingIntent;
        // FLAG_AUTO_CANCEL dismisses the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // The sound URI is built from the package name and the raw resource id of bell_sound.
        Uri ringTone = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.bell_sound);
        notification.sound = ringTone;

        notificationManager.notify(id_notification, notification);
    }

    public void removeISINotification() {
        if (notificationManager != null) {
            notificationManager.cancel(this.id_notification);
        }
    }
}
