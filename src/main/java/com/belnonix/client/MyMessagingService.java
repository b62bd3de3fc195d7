/*
 * Turns each message whose map from message.a() is non-null into a notification that opens
 * MainActivity with the "msg" and "link" values as extras; missing values become empty strings.
 */
package com.belnonix.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belnonix.smarthome.MainActivity;
import com.belnonix.smarthome.MainApplication;
import com.belnonix.smarthome.R;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyMessagingService extends com.google.firebase.messaging.a
{
    private static int notificationId = 1;

    private void showNotification(final Context context, final String msg, final String link)
    {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("gcm", true).putExtra("msg", msg).putExtra("link", link);
        // notificationId is both the request code here and the notification id below, and it grows
        // after each notify. Each notification therefore keeps its own PendingIntent with its own
        // extras instead of replacing an earlier one.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, 0);
        final Notification.Builder builder = new Notification.Builder(context).setContentText(msg).setTicker(msg);

        // Auto-cancel removes the notification once it is tapped, and the default sound and
        // vibration play when it appears.
        builder.setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE);
        builder.setContentIntent(pendingIntent).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.icon_notify);
        builder.setContentTitle(context.getText(R.string.app_name));
        notificationManager.notify(notificationId++, builder.build());
    }

    @Override
    public void a(RemoteMessage message)
    {
        final Map<String, String> data = message.a();

        if (data != null) {
            String msg = data.get("msg");
            String link = data.get("link");
            showNotification(MainApplication.getAppContext(), msg != null ? msg : "", link != null ? link : "");
        }
    }

}
