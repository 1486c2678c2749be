/*
 * Drives the notification list screen against the stub backend. Three users are signed up and two
 * of them follow the first; the screen then opens with the first user's token stored in Paper. The
 * test checks that the two follow rows show the later follower first, and that tapping a row asks
 * for the profile screen of that follower. It then uses the mark-all-as-read menu item and waits
 * until the backend holds every notification of that user as read.
 */
package com.dorvovik.dorvovik.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.ProfileActivity;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.paperdb.Paper;

/** The older notification list (from the legacy home's bottom bar). */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    /**
     * Starts the stub backend once for the class, before any test signs users up against it.
     */
    @BeforeClass
    public static void stub() {
        StubBackend.start();
    }

    /** Paper keeps its book across tests: what the list stored must not reach the next test. */
    @After
    public void forget() {
        Paper.book().destroy();
    }

    /**
     * getChildAt counts only rows that are laid out, so i must be a row already on screen, as the
     * wait on getChildCount ensures.
     */
    private static String title(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString();
    }

    /**
     * Returns true when every notification of this user in the backend's state has read_status
     * "2", and also when the user has none. A single row of the user still at "1" makes it false.
     */
    private static boolean allRead(int user) {
        for (JsonElement n : StubBackend.state().getAsJsonArray("notifications")) {
            if (n.getAsJsonObject().get("user").getAsInt() == user && !n.getAsJsonObject().get("read_status").getAsString().equals("2")) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void listShowsTheFollowWhoseTapOpensTheFollowerAndMarkAllReadStoresIt() throws InterruptedException {
        NotificationUsers me = NotificationUsers.signUp();
        NotificationUsers other = NotificationUsers.signUp();
        NotificationUsers third = NotificationUsers.signUp();
        // These two follows are the two rows the screen is expected to list for me.
        other.act("follow_user", "user_following_id", "" + me.id);
        third.act("follow_user", "user_following_id", "" + me.id);
        // Paper must be initialised before its book can be destroyed or written; destroying first
        // clears whatever an earlier test class left behind.
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().destroy();
        Paper.book().write("access_token", me.token);

        NotificationActivity page = Robolectric.buildActivity(NotificationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)).setup().get();
        RecyclerView list = page.findViewById(R.id.notification_rv);
        // The list fills only after the backend replies, so the rows are read only once both
        // exist.
        StubBackend.waitFor("the notifications", () -> list.getChildCount() == 2);
        assertEquals("user" + third.id + " started following you", title(list, 0));
        assertEquals("user" + other.id + " started following you", title(list, 1));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.follow).getVisibility());

        // Row 1 is other's follow, so the profile intent must carry other's id as a string under
        // "user_id_following".
        list.getChildAt(1).performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("" + other.id, started.getStringExtra("user_id_following"));

        shadowOf(page).clickMenuItem(R.id.mark_all_as_read);
        // Checked on the backend's state, not the screen, because reading the rows cannot show
        // that the server stored the change.
        StubBackend.waitFor("all read", () -> allRead(me.id));
        StubBackend.waitFor("the list again", () -> list.getChildCount() == 2);
    }
}
