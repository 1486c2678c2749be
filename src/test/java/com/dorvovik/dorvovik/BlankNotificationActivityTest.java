/*
 * Robolectric tests of the older BlankNotificationActivity router. Each builds the router with
 * push extras through BlankNotificationPageTest.route and checks which screen it starts and which
 * extra it passes on. The follow test also goes through StubBackend: two users sign up, a follow
 * creates a notification row for the followed user, and after the push opens, the test waits until
 * that row's read_status becomes "2". The Paper store is wiped after every test, so a token
 * written by one test does not sign in the next.
 */
package com.dorvovik.dorvovik;

import static com.dorvovik.dorvovik.BlankNotificationPageTest.route;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dorvovik.dorvovik.activity.ChallengeActivity;
import com.dorvovik.dorvovik.following_for_you.ForYouActivity;
import com.dorvovik.dorvovik.landing.LandingActivity;
import com.dorvovik.dorvovik.match_prediction.AllMatchQuestionActivity;
import com.dorvovik.dorvovik.notification.NotificationUsers;
import com.dorvovik.dorvovik.particular_category.ParticularCategoryActivity;
import com.dorvovik.dorvovik.upload_video.UploadVideoActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.paperdb.Paper;

/** The older push router: routes by "type" and reports the opened notification as read. */
@RunWith(RobolectricTestRunner.class)
public class BlankNotificationActivityTest {

    /**
     * Started once before all tests of the class, not before each test.
     */
    @BeforeClass
    public static void stub() {
        StubBackend.start();
    }

    @After
    public void forget() {
        Paper.init(org.robolectric.RuntimeEnvironment.getApplication());
        Paper.book().destroy();
    }

    private static void assertOpens(Class<?> screen, String extra, String value, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(value, started.getStringExtra(extra));
    }

    @Test
    public void aFollowPushOpensTheFollowerAndIsStoredRead() throws InterruptedException {
        NotificationUsers me = NotificationUsers.signUp();
        NotificationUsers other = NotificationUsers.signUp();
        other.act("follow_user", "user_following_id", "" + me.id);
        JsonObject row = null;
        // The loop keeps the last notification whose user is me; if the follow created none, row
        // stays null and row.get below throws.
        for (JsonElement n : StubBackend.state().getAsJsonArray("notifications")) {
            if (n.getAsJsonObject().get("user").getAsInt() == me.id) {
                row = n.getAsJsonObject();
            }
        }
        // The store is wiped and only me's token is written, so the read report that the router
        // sends goes out signed in as the notification's owner.
        Paper.init(org.robolectric.RuntimeEnvironment.getApplication());
        Paper.book().destroy();
        Paper.book().write("access_token", me.token);
        String id = row.get("id").getAsString();

        // A user_share push carries the follower's id; the router must start ProfileActivity with
        // it under user_id_following.
        assertOpens(ProfileActivity.class, "user_id_following", "" + other.id,
                route(BlankNotificationActivity.class, "type", "user_share", "id", "" + other.id, "notification_id", id));
        // The read report completes asynchronously, so the state is polled; the condition is false
        // while the row is missing and true only once its read_status is "2".
        StubBackend.waitFor("the open to be stored", () -> {
            for (JsonElement n : StubBackend.state().getAsJsonArray("notifications")) {
                if (n.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return n.getAsJsonObject().get("read_status").getAsString().equals("2");
                }
            }
            return false;
        });
    }

    @Test
    public void eachPushTypeOpensTheScreenItsRouterNames() {
        // Types are matched as strings, both names such as "matches" and digits such as "0"; each
        // line pairs a type with the screen and the extra that carries the id. For type "4" the
        // notification_id extra must be null because this push has none.
        assertOpens(AllMatchQuestionActivity.class, "id", "m1", route(BlankNotificationActivity.class, "type", "matches", "id", "m1"));
        assertOpens(LandingActivity.class, "id", "101", route(BlankNotificationActivity.class, "type", "0", "id", "101"));
        assertOpens(WinnerPageActivity.class, "notification_id", null, route(BlankNotificationActivity.class, "type", "4", "id", "winner_week"));
        assertOpens(ParticularCategoryActivity.class, "id", "3", route(BlankNotificationActivity.class, "type", "category", "id", "3"));
        assertOpens(ChallengeActivity.class, "hash", "dance", route(BlankNotificationActivity.class, "type", "3", "id", "dance"));
        assertOpens(UploadVideoActivity.class, "trending_hashtags_list", "funny", route(BlankNotificationActivity.class, "type", "5", "id", "funny"));
        // "quiz" is not a routed type, so the fallback LandingActivity gets the id and from_home
        // set to "yes".
        Intent fallback = route(BlankNotificationActivity.class, "type", "quiz", "id", "104");
        assertOpens(LandingActivity.class, "id", "104", fallback);
        assertEquals("yes", fallback.getStringExtra("from_home"));
    }

    @Test
    public void anAnnouncementWithoutIdOpensTheHome() {
        // With no id extra, an announcement goes to ForYouActivity and passes its notification_id
        // on.
        assertOpens(ForYouActivity.class, "notification_id", "n5", route(BlankNotificationActivity.class, "type", "announcement", "notification_id", "n5"));
    }
}
