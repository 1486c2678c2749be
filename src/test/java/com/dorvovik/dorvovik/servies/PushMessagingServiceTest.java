/*
 * Hands PushMessagingService a data-only RemoteMessage carrying a title, an id and the type
 * live-session, then checks through the shadow of NotificationManager that exactly one
 * notification was posted, with that title and a registered channel. Its content intent must
 * target BlankNotificationPage, and starting that activity with the saved intent must in turn
 * start LivePage with the id as the liveId extra. No backend is involved, so nothing is waited
 * for.
 */
package com.dorvovik.dorvovik.servies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorvovik.dorvovik.BlankNotificationPage;
import com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities.LivePage;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push arrives at the messaging service, shows as a notification, and its tap is routed. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {

    @Test
    public void aDataPushShowsANotificationWhoseTapOpensItsScreen() {
        // get() returns the created service, so onMessageReceived can be called directly, as
        // Firebase would on delivery.
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.example")
                .addData("title", "Asha is live now").addData("id", "live-7").addData("type", "live-session").build());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Asha is live now", shown.extras.getString(Notification.EXTRA_TITLE));
        // On Android 8 and later a notification is shown only on an existing channel, so the
        // channel named by the notification must have been created.
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));

        // The PendingIntent is not sent; its wrapped Intent is read from the shadow, so the router
        // activity can be built with exactly what a tap would deliver.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(BlankNotificationPage.class.getName(), tap.getComponent().getClassName());
        BlankNotificationPage router = Robolectric.buildActivity(BlankNotificationPage.class, tap).setup().get();
        // The router starts its target during setup; here the type live-session must select
        // LivePage and the id must travel on as liveId.
        Intent opened = shadowOf(router).getNextStartedActivity();
        assertEquals(LivePage.class.getName(), opened.getComponent().getClassName());
        assertEquals("live-7", opened.getStringExtra("liveId"));
    }
}
