/*
 * Builds and posts a notification that opens the main list when tapped. The daily reminder always
 * uses one fixed id, and each push message gets a fresh one, so reminders replace each other while
 * push messages pile up. The id is also the PendingIntent request code, which keeps each push's
 * intent and its extra apart.
 */
package com.dordatro.shoppy.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dordatro.shoppy.R;
import com.dordatro.shoppy.ui.activities.ActivityMainList;

/**
 * Posts the reminder and push notifications; tapping one opens the main list.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "shoppy";
    private static final int REMINDER_ID = 1;
    /**
     * Next push id. It starts one above the reminder's id so the two never collide, and it starts
     * over when the process restarts.
     */
    private static int nextPushId = REMINDER_ID + 1;

    /**
     * The reminder always uses the same id; each push message gets a new one, and its content
     * intent carries the raw message (JSON) as the "gcm_message" extra.
     */
    public static synchronized void showNotification(Context context, String message, boolean reminder) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8 on; creating one that already exists keeps it, so
        // doing this on every call changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, ActivityMainList.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int id = REMINDER_ID;
        if (!reminder) {
            intent.putExtra("gcm_message", message);
            // The read and increment happen under the method's lock, so two pushes posted at once
            // get ids 2 and 3, never the same id.
            id = nextPushId++;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        manager.notify(id, builder.build());
    }
}
