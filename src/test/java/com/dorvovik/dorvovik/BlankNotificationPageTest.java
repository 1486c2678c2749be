/*
 * Robolectric tests of BlankNotificationPage, the newer push router. The shared route helper
 * builds any router activity with the given extras, runs it through setup and returns the first
 * activity it started, or null. Tests compare that screen's class and one extra with the expected
 * ones, covering named and numeric types, announcement sub-types, the store update, the fallback
 * for unknown types and a push with no type.
 */
package com.dorvovik.dorvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorvovik.dorvovik.bolo_new.ui.chat.activity.ChatPage;
import com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities.LivePage;
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;
import com.dorvovik.dorvovik.landing.LandingPage;
import com.dorvovik.dorvovik.upload_video.UploadVideoPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tapped push opens BlankNotificationPage with the push's data as extras; it routes by "type" and closes. */
@RunWith(RobolectricTestRunner.class)
public class BlankNotificationPageTest {

    /** The screen the router starts for these extras (pairs of name, value). */
    static Intent route(Class<? extends android.app.Activity> router, String... extras) {
        // Extras are read as consecutive name, value pairs: ("type", "chat", "id", "c9") puts
        // type=chat and id=c9; an odd count throws ArrayIndexOutOfBoundsException on the last
        // name.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), router);
        for (int i = 0; i < extras.length; i += 2) {
            push.putExtra(extras[i], extras[i + 1]);
        }
        // setup drives the activity through create, start and resume, so routing done in any of
        // them has happened before the started intent is read.
        android.app.Activity page = Robolectric.buildActivity(router, push).setup().get();
        Intent started = shadowOf(page).getNextStartedActivity();
        // The router must finish exactly when it started something: a routed push closes it, and
        // an unrouted one leaves it open.
        assertEquals(started != null, page.isFinishing());
        return started;
    }

    private static void assertOpens(Class<?> screen, String extra, String value, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(value, started.getStringExtra(extra));
    }

    @Test
    public void eachPushTypeOpensTheScreenItsRouterNames() {
        assertOpens(LandingPage.class, "id", "101", route(BlankNotificationPage.class, "type", "video_bytes", "id", "101"));
        assertOpens(ChatPage.class, "chat_id", "c9", route(BlankNotificationPage.class, "type", "chat", "id", "c9"));
        assertOpens(ProfilePage.class, "user_id_following", "2", route(BlankNotificationPage.class, "type", "1", "id", "2"));
        // For an announcement the sub_type picks the screen: "live" sends the id to LivePage as
        // liveId.
        assertOpens(LivePage.class, "liveId", "l1", route(BlankNotificationPage.class, "type", "announcement", "sub_type", "live", "id", "l1"));
        // Type "4" opens TrendingFollowingPage and carries notification_id, not id, to it.
        assertOpens(TrendingFollowingPage.class, "notification_id", "n3", route(BlankNotificationPage.class, "type", "4", "id", "weekly", "notification_id", "n3"));
        assertOpens(UploadVideoPage.class, "trending_hashtags_list", "dance", route(BlankNotificationPage.class, "type", "5", "id", "dance"));
        assertOpens(LivePage.class, "liveId", "l2", route(BlankNotificationPage.class, "type", "live-session", "id", "l2"));

        // The App_Update announcement starts a view intent for the store listing instead of an app
        // screen, so the action and the data prefix are checked instead of a component.
        Intent store = route(BlankNotificationPage.class, "type", "announcement", "id", "App_Update");
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id=com.dorvovik.dorvovik"));
    }

    @Test
    public void anAnnouncementWithoutIdOpensTheHome() {
        assertOpens(TrendingFollowingPage.class, "notification_id", "n5", route(BlankNotificationPage.class, "type", "announcement", "notification_id", "n5"));
    }

    @Test
    public void anUnknownTypeOpensTheVideoAndNoTypeStaysOpen() {
        // "poll" is not routed, so the fallback LandingPage receives the id, the notification_id
        // and from_home set to "yes".
        Intent started = route(BlankNotificationPage.class, "type", "poll", "id", "103", "notification_id", "n4");
        assertOpens(LandingPage.class, "id", "103", started);
        assertEquals("n4", started.getStringExtra("notification_id"));
        assertEquals("yes", started.getStringExtra("from_home"));

        // Without a type nothing is started, and route's own check also proves the page stays
        // open.
        assertNull(route(BlankNotificationPage.class, "id", "103"));
    }
}
