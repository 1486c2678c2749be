package com.dorvovik.dorvovik.servies;

import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dorvovik.dorvovik.R;

import java.util.Map;

/**
 * Builds a notification from a data-message map and posts it on the "com.dorvovik.dorvovik"
 * channel.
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

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(1, mBuilder.build());

    }
}
