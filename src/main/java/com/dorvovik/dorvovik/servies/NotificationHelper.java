package com.dorvovik.dorvovik.servies;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dorvovik.dorvovik.BlankNotificationPage;
import com.dorvovik.dorvovik.R;

import java.util.Map;

/**
 * Builds a notification from a data-message map and posts it on the "com.dorvovik.dorvovik"
 * channel. A tap opens BlankNotificationPage with the message's data as extras ("type", "id", ...),
 * which routes it.
 */
public class NotificationHelper  {
    /**
     * Both "title" and "id" must be present, because a missing key throws NullPointerException on
     * toString. The fixed id 1 makes each call replace the last one.
     */
    public static void displayNotification(Context context, Map<String, String> remoteMessage){
        String title= remoteMessage.get("title").toString();
        String notificationID= remoteMessage.get("id").toString();

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "com.dorvovik.dorvovik" )
                        .setSmallIcon(R.drawable.ic_notification_bolo)
                        .setContentTitle(title)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        Intent tap = new Intent(context, BlankNotificationPage.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (Map.Entry<String, String> entry : remoteMessage.entrySet()) {
            tap.putExtra(entry.getKey(), entry.getValue());
        }
        mBuilder.setAutoCancel(true).setContentIntent(PendingIntent.getActivity(context, 0, tap,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 a notification on a channel that was never created is not shown.
            notificationManager.createNotificationChannel(new NotificationChannel("com.dorvovik.dorvovik",
                    context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        notificationManager.notify(1, mBuilder.build());

    }
}
