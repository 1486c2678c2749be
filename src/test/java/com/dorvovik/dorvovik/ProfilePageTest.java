/*
 * Drives another user's profile screen through Robolectric against the stub backend, and checks
 * both what the screen shows and what the backend records after each action. Every test builds the
 * page through open, which blocks until the profile, the loading flag and at least one video have
 * arrived. The Paper book is wiped before and after each test, so a test is signed out unless it
 * calls SignedInUser.signUp itself, and the signed-out test depends on that. Backend-side checks
 * read the backend's whole state over HTTP through StubBackend.state instead of asking the app.
 */
package com.dorvovik.dorvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.activity.FullScreenImagePage;
import com.dorvovik.dorvovik.bolo_new.ui.chat.activity.ChatPage;
import com.dorvovik.dorvovik.bolo_new.ui.login.LoginPage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import followers.FollowListDialog;
import io.paperdb.Paper;

/** Another user's profile, opened as the feed opens it (a tap on a video's user: "user_id_following"). */
@RunWith(RobolectricTestRunner.class)
public class ProfilePageTest {

    /**
     * Runs once per class, before any test, since open and backendUser both talk to the running
     * backend.
     */
    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    /** Paper's book outlives a test in this JVM: no session of an earlier test class reaches these tests. */
    @Before
    public void noStoredState() {
        // Paper has to be initialised with the application before its book can be used or
        // destroyed.
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().destroy();
    }

    /** Paper's book outlives the test in the sandbox: the session must not reach the next test class. */
    @After
    public void forgetSession() {
        Paper.book().destroy();
    }

    /**
     * setup() carries the activity through create, start and resume. The wait needs all three
     * conditions, so a user with no videos would time out after the 20 second limit in waitFor.
     */
    private static ProfilePage open(String userId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfilePage.class).putExtra("user_id_following", userId);
        ProfilePage page = Robolectric.buildActivity(ProfilePage.class, intent).setup().get();
        StubBackend.waitFor("the profile and its videos", () -> page.user != null && !page.isLoading && page.videoAdapter.getItemCount() > 0);
        return page;
    }

    /**
     * Scans the backend's users array for a matching id and returns the nested "userprofile"
     * object. An unknown id throws an AssertionError, so the test fails instead of getting null.
     */
    private static JsonObject backendUser(int id) {
        for (JsonElement u : StubBackend.state().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsInt() == id) {
                return u.getAsJsonObject().getAsJsonObject("userprofile");
            }
        }
        throw new AssertionError("no user " + id);
    }

    @Test
    public void followThenUnfollowChangesTheCounts() throws Exception {
        // A new account each run starts with no follows, which is what lets the follow_count check
        // below expect exactly 1.
        SignedInUser me = SignedInUser.signUp(RuntimeEnvironment.getApplication(), "Follow Tester");
        ProfilePage page = open("2");
        assertEquals("@ravi", page.usernameText.getText().toString());
        // getGlobalVisibleRect returns true only if some part of the view is visible on the
        // screen.
        assertTrue(page.nameText.getGlobalVisibleRect(new Rect()) && page.followButton.getGlobalVisibleRect(new Rect()));   // on the screen
        int videos = 0;   // ravi's videos in every area's seed data
        // Counts the seed topics whose user_id is "2". Comparing that count with the adapter means
        // the page must list all of the user's videos, not just some of them.
        for (JsonElement t : StubBackend.state().getAsJsonArray("topics")) {
            videos += t.getAsJsonObject().get("user_id").getAsString().equals("2") ? 1 : 0;
        }
        assertEquals(videos, page.videoAdapter.getItemCount());
        // The count is read from the screen. A formatted value that is not a plain integer would
        // make parseInt throw.
        int before = Integer.parseInt(page.followerCountText.getText().toString());

        page.followButton.performClick();
        // The unfollow button turning visible marks the follow reply as handled. Only after that
        // are the screen and backend counts compared.
        StubBackend.waitFor("the follow", () -> page.unfollowButton.getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(before + 1), page.followerCountText.getText().toString());
        assertEquals(before + 1, backendUser(2).get("follower_count").getAsInt());
        assertEquals(1, backendUser(me.id).get("follow_count").getAsInt());

        page.unfollowButton.performClick();
        StubBackend.waitFor("the unfollow", () -> page.followButton.getVisibility() == View.VISIBLE);
        assertEquals(String.valueOf(before), page.followerCountText.getText().toString());
        // Unfollowing brings both the screen count and the backend count back to the value read
        // before the follow.
        assertEquals(before, backendUser(2).get("follower_count").getAsInt());
    }

    @Test
    public void followersListMessageAndReportAfterConfirming() throws Exception {
        // Signed in, so message and report act directly. When signed out they open the login
        // screen instead, as the signed-out test shows.
        SignedInUser.signUp(RuntimeEnvironment.getApplication(), "Report Tester");
        ProfilePage page = open("1");

        // The dialog's view exists only once it has been shown, hence the null check before
        // looking up the list.
        page.followerCountText.performClick();
        FollowListDialog dialog = page.followListDialog;
        StubBackend.waitFor("the followers", () -> dialog.getView() != null
                && ((RecyclerView) dialog.getView().findViewById(R.id.rv_users)).getAdapter().getItemCount() > 0);
        assertEquals("follower", dialog.getListType());
        // one row a follower, as many as the count says
        assertEquals(page.followerCountText.getText().toString(),
                "" + ((RecyclerView) dialog.getView().findViewById(R.id.rv_users)).getAdapter().getItemCount());

        page.messageButton.performClick();
        // getNextStartedActivity removes the intent it returns. The chat screen gets the profile's
        // user as a Serializable "chat" extra.
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatPage.class.getName(), chat.getComponent().getClassName());
        assertEquals("asha", ((com.dorvovik.dorvovik.data.User) chat.getSerializableExtra("chat")).getUsername());

        page.reportButton.performClick();
        // The report asks for confirmation first. Nothing reaches the backend until the positive
        // button is clicked.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to report @asha?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the backend state until a report exists whose target_type is "user" and whose
        // target_id is "1". getAsString lets a numeric or a string id in the JSON match alike.
        StubBackend.waitFor("the report at the backend", () -> {
            for (JsonElement r : StubBackend.state().getAsJsonArray("reports")) {
                if ("user".equals(r.getAsJsonObject().get("target_type").getAsString())
                        && "1".equals(r.getAsJsonObject().get("target_id").getAsString())) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void signedOutViewerIsSentToLogInToFollowOrReport() throws Exception {
        // No signUp here, and noStoredState wiped the book, so the viewer is signed out.
        ProfilePage page = open("3");
        page.followButton.performClick();
        // The first intent is consumed here, so the next getNextStartedActivity sees only the one
        // started by the report click.
        assertEquals(LoginPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.reportButton.performClick();
        assertEquals(LoginPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The follow button is still showing, so the tap did not follow anyone.
        assertTrue(page.followButton.getVisibility() == View.VISIBLE);
    }

    @Test
    public void pictureOpensFullScreenWithTheUser() throws Exception {
        ProfilePage page = open("1");
        page.profilePic.performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(FullScreenImagePage.class.getName(), started.getComponent().getClassName());
        // Building the full-screen page from the captured intent checks the extras it carries: the
        // display name and the image URL.
        FullScreenImagePage picture = Robolectric.buildActivity(FullScreenImagePage.class, started).setup().get();
        assertEquals("Asha Rao", picture.userNameView.getText().toString());
        assertEquals("https://media.example/profile/asha.png", picture.imageUrl);
    }

    @Test
    public void scheduledLiveCountsDownAndAWatchLiveLinkOfAnOfflineUserShowsTheProfile() throws Exception {
        // This profile is expected to carry a scheduled live session, which the page shows in its
        // own layout.
        ProfilePage page = open("3");
        StubBackend.waitFor("the scheduled live", () -> page.scheduledLayout.getVisibility() == View.VISIBLE);
        assertEquals("Meena Iyer", page.scheduledUserName.getText().toString());
        // The seconds field holding one character means the countdown has started writing its
        // digits.
        StubBackend.waitFor("the countdown", () -> page.secondOnesText.getText().length() == 1);

        // A deep link with ACTION_VIEW. setClass sends it straight to ProfilePage, which takes
        // user id 2 from the path.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://www.videoapp.example/user/2/ravi?intent=watchlive"));
        link.setClass(RuntimeEnvironment.getApplication(), ProfilePage.class);
        ProfilePage linked = Robolectric.buildActivity(ProfilePage.class, link).setup().get();
        StubBackend.waitFor("the profile of the link", () -> linked.user != null && linked.user.id == 2);
        // For a user who is not live, the watch-live link shows a dialog instead of opening
        // another screen, so no activity is started.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("goes live again!"));
        assertEquals(null, shadowOf(linked).getNextStartedActivity());
    }
}
