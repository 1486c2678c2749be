/*
 * Checks the notification list end to end against the stub backend: it shows the rows, opens the
 * right screen for each row, marks rows read, follows a follower back, survives a failed refresh,
 * and offers a retry when the user is signed out. Before each test, two fresh users are created
 * through NotificationUsers and given exactly one like and one follow. The first user's token is
 * then written to Paper, where the page reads it. Each test opens the page, waits for its two
 * rows, acts through the views or the view model, and checks both the screen and
 * StubBackend.state().
 */
package com.dorvovik.dorvovik.bolo_new.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dorvovik.dorvovik.ProfilePage;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.landing.LandingPage;
import com.dorvovik.dorvovik.notification.NotificationUsers;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.paperdb.Paper;
import resource.Resource;

@RunWith(RobolectricTestRunner.class)
public class NotificationPageTest {
    /**
     * The signed-in user whose list is shown; every notification in that list is caused by other.
     */
    private NotificationUsers me;
    private NotificationUsers other;
    /**
     * Id of the comment that other likes; the like row must carry it into the screen it opens.
     */
    private int commentId;

    @BeforeClass
    public static void stub() {
        // Starts the stub backend once for the whole class; each test adds its own users, so no
        // reset is needed between tests.
        StubBackend.start();
    }

    /** I comment on a video; another user follows me and likes my comment. */
    @Before
    public void signIn() {
        me = NotificationUsers.signUp();
        other = NotificationUsers.signUp();
        // The comment is posted on topic 101, so the like row can be checked against that topic
        // id. The id is read from the reply's nested comment object.
        commentId = me.act("reply_on_topic", "topic_id", "101", "comment", "Nice steps").getAsJsonObject("comment").get("id").getAsInt();
        other.act("follow_user", "user_following_id", "" + me.id);
        other.act("like", "comment_id", "" + commentId);
        // Paper must be initialised before its book is used; destroying the book first drops any
        // token another test class left behind.
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().destroy();
        Paper.book().write("access_token", me.token);
    }

    /** Paper keeps its book across tests: what the page stored must not reach the next test. */
    @After
    public void forget() {
        Paper.book().destroy();
    }

    private NotificationPage open() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        NotificationPage page = Robolectric.buildActivity(NotificationPage.class, new Intent(context, NotificationPage.class)).setup().get();
        // Two rows is the full list the setup creates, so reaching that count means the like and
        // the follow have both been loaded and bound.
        StubBackend.waitFor("the notifications", () -> rows(page).size() == 2);
        return page;
    }

    /** The rows of all day groups, in order. */
    private static List<View> rows(NotificationPage page) {
        List<View> rows = new ArrayList<>();
        RecyclerView list = page.findViewById(R.id.notification_rv);
        for (int g = 0; g < list.getChildCount(); g++) {
            ViewGroup items = list.getChildAt(g).findViewById(R.id.ll_items);
            for (int i = 0; i < items.getChildCount(); i++) {
                rows.add(items.getChildAt(i));
            }
        }
        return rows;
    }

    private static TextView title(View row) {
        return row.findViewById(R.id.tv_notification_title);
    }

    private static boolean bold(View row) {
        // A title with no typeface counts as not bold, so the null check keeps the style read from
        // failing.
        return title(row).getTypeface() != null && title(row).getTypeface().getStyle() == Typeface.BOLD;
    }

    /**
     * Returns the first backend notification row for the user and type, or null if the backend has
     * no such row yet; the wait conditions below rely on that null while a row is still missing.
     */
    private JsonObject stored(int user, String type) {
        for (JsonElement n : StubBackend.state().getAsJsonArray("notifications")) {
            JsonObject row = n.getAsJsonObject();
            if (row.get("user").getAsInt() == user && row.get("notification_type").getAsString().equals(type)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void listShowsTheFollowAndTheCommentLikeAndATapOpensTheirScreens() throws InterruptedException {
        NotificationPage page = open();
        // The like is newer than the follow, so it is expected as the first row.
        View like = rows(page).get(0);
        View follow = rows(page).get(1);
        assertEquals("user" + other.id + " liked your comment", title(like).getText().toString());
        assertEquals("user" + other.id + " started following you", title(follow).getText().toString());
        assertTrue(bold(like) && bold(follow));

        like.performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(LandingPage.class.getName(), started.getComponent().getClassName());
        assertEquals("" + commentId, started.getStringExtra("comment_id"));
        assertEquals("101", started.getStringExtra("id"));
        // The click is expected to be sent to the backend, so the test waits until the stored type
        // "3" row for me holds read_status "2".
        StubBackend.waitFor("the click to be stored", () -> "2".equals(stored(me.id, "3").get("read_status").getAsString()));

        follow.performClick();
        started = shadowOf(page).getNextStartedActivity();
        assertEquals(ProfilePage.class.getName(), started.getComponent().getClassName());
        assertEquals("" + other.id, started.getStringExtra("user_id_following"));
    }

    @Test
    public void markAllReadShowsEveryRowRead() throws InterruptedException {
        NotificationPage page = open();
        page.findViewById(R.id.tv_read_all).performClick();
        // The wait ends only when both backend rows hold read_status "2" and the first row has
        // lost its bold title, so the assertion on the second row runs on an updated screen.
        StubBackend.waitFor("all rows read", () -> "2".equals(stored(me.id, "4").get("read_status").getAsString())
                && "2".equals(stored(me.id, "3").get("read_status").getAsString()) && !bold(rows(page).get(0)));
        assertFalse(bold(rows(page).get(1)));
    }

    @Test
    public void followBackFollowsTheFollowerAndHidesTheButton() throws InterruptedException {
        NotificationPage page = open();
        View button = rows(page).get(1).findViewById(R.id.btn_follow_back);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // Following back creates a type "4" notification for other whose instance_id is me; the
        // button on the follow row must be GONE as well.
        StubBackend.waitFor("the follow back", () -> stored(other.id, "4") != null
                && rows(page).get(1).findViewById(R.id.btn_follow_back).getVisibility() == View.GONE);
        assertEquals("" + me.id, stored(other.id, "4").get("instance_id").getAsString());
    }

    @Test
    public void aFailedRefreshThenTheNextPageAddsNoRowTwice() throws InterruptedException {
        NotificationPage page = open();
        // Removing the token makes the refresh fail; the token is restored before the next fetch,
        // so only that second call can succeed.
        Paper.book().delete("access_token");
        page.getViewModel().refreshNotifications();
        StubBackend.waitFor("the failed refresh", () -> page.getViewModel().getNotificationsLiveData().getValue().status == Resource.Status.ERROR);
        Paper.book().write("access_token", me.token);
        page.getViewModel().fetchNotifications();
        StubBackend.waitFor("the next page", () -> page.getViewModel().getNotificationsLiveData().getValue().status == Resource.Status.SUCCESS);
        int shown = 0;
        // Adds up the rows of every day group in the view model's data; a total above two would
        // mean the next page repeated rows that were already loaded.
        for (notificationlist.NotificationGroup group : page.getViewModel().getNotificationsLiveData().getValue().data) {
            shown += group.getItems().size();
        }
        assertEquals(2, shown);
    }

    @Test
    public void signedOutTheListFailsAndOffersRetry() throws InterruptedException {
        // The token is removed before the activity is built, so the very first load fails and the
        // list stays empty.
        Paper.book().delete("access_token");
        Context context = RuntimeEnvironment.getApplication();
        NotificationPage page = Robolectric.buildActivity(NotificationPage.class, new Intent(context, NotificationPage.class)).setup().get();
        StubBackend.waitFor("the retry text", () -> page.findViewById(R.id.tv_retry).getVisibility() == View.VISIBLE);
        assertTrue(rows(page).isEmpty());
    }
}
