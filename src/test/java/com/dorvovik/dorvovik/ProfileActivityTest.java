/*
 * Tests the older ProfileActivity against the stub backend. Following user 3 must raise the
 * follower count, first in the backend's state and then on screen. The share menu's WhatsApp entry
 * must send the profile link. A mention link in the LandingActivity player must open the mentioned
 * user's profile. The Facebook SDK is set up before each test, and the default Paper book is
 * destroyed after each one.
 */
package com.dorvovik.dorvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities.LiveState;
import com.dorvovik.dorvovik.landing.LandingActivity;

import com.facebook.FacebookSdk;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import io.paperdb.Paper;

/** The older profile screen of another user, opened as the older notification list ("user_id_following") and the older player's mentions open it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @BeforeClass
    public static void backend() {
        // Started once and shared by all tests in the class.
        StubBackend.start();
    }

    /** The screen holds a Facebook token tracker; the SDK is started as the app's manifest entry starts it (login area). */
    @Before
    public void facebookSdk() {
        // The guard keeps the SDK from being initialized again by later tests in the same run.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId("fb100000000000000");
            FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        }
    }

    @After
    public void forgetSession() {
        // Destroying the default Paper book removes everything stored in it, so a session kept
        // there does not reach the next test.
        Paper.book().destroy();
    }

    /**
     * Reads the count from the backend's state, not from the screen, by scanning the users for a
     * matching id. An unknown id fails the test with an AssertionError.
     */
    private static int followerCount(int id) {
        for (JsonElement u : StubBackend.state().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsInt() == id) {
                return u.getAsJsonObject().getAsJsonObject("userprofile").get("follower_count").getAsInt();
            }
        }
        throw new AssertionError("no user " + id);
    }

    @Test
    public void followRaisesTheFollowerCount() throws Exception {
        // A fresh user is signed up first. The profile opened is user 3's.
        SignedInUser.signUp(RuntimeEnvironment.getApplication(), "Legacy Follower");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("user_id_following", "3");
        ProfileActivity page = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        View follow = page.findViewById(R.id.follow);
        // Both conditions are awaited before the follow button is clicked.
        StubBackend.waitFor("the profile", () -> page.user != null && follow.getVisibility() == View.VISIBLE);
        assertEquals("Meena Iyer", page.user_name.getText().toString());
        // The count before following is read from the backend and must already match the screen.
        int before = followerCount(3);
        assertEquals(String.valueOf(before), page.follower.getText().toString());

        follow.performClick();
        // The backend's count must rise by exactly one before the screen is checked for it. For
        // example, a count of 41 must become 42 in both places.
        StubBackend.waitFor("the follow at the backend", () -> followerCount(3) == before + 1);
        StubBackend.waitFor("the new count", () -> page.follower.getText().toString().equals(String.valueOf(before + 1)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.un_follow).getVisibility());
    }

    /** The share menu of another user's profile offers WhatsApp, and a tap on it shares the profile link there. */
    @Test
    public void shareMenuOffersWhatsappWithTheProfileLink() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("user_id_following", "3");
        ProfileActivity page = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        StubBackend.waitFor("the profile", () -> page.user != null);
        // The menu choice is dispatched directly with a RoboMenuItem carrying share_user, without
        // opening the options menu.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.share_user));
        View whatsapp = page.dialog1.findViewById(R.id.whatsapp);
        assertTrue(whatsapp.isShown());
        whatsapp.performClick();
        // The started intent wraps the real share intent in EXTRA_INTENT, and the assertions read
        // that inner intent.
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        // Spaces in the username become hyphens in the link, so a username "a b" gives
        // /user/3/a-b.
        assertEquals("https://www.videoapp.example/user/3/" + page.user.getUsername().replaceAll(" ", "-"), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** An @mention in a caption of the older player (LandingActivity with the video's "id") opens the profile by its user name. */
    @Test
    public void mentionInTheOlderPlayerOpensThatProfile() throws Exception {
        // Signing in creates Asha Verma at the backend, and signing out leaves her there. The
        // search for "asha" therefore has a second match, yet the page must still open Asha Rao.
        EarningsUser.signIn("Asha Verma");   // another user the search for "asha" finds, after her
        EarningsUser.signOut();
        // Topic 102's title gets an anchor to /user/asha, and the edited list is put into
        // LiveState for the player to show.
        JsonArray topics = StubBackend.state().getAsJsonArray("topics");
        for (JsonElement t : topics) {
            if (t.getAsJsonObject().get("id").getAsString().equals("102")) {
                t.getAsJsonObject().addProperty("title", "Dal for <a href=\"/user/asha\">@asha</a>");
            }
        }
        LiveState.put("topics", topics);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandingActivity.class).putExtra("id", "102");
        LandingActivity player = Robolectric.buildActivity(LandingActivity.class, intent).setup().get();
        RecyclerView list = player.findViewById(R.id.player_rv);
        StubBackend.waitFor("the video", () -> list.findViewHolderForAdapterPosition(0) != null);
        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.topic_title);
        // The title is rendered from HTML: the tag is gone from the text, leaving a ClickableSpan
        // over "@asha" whose click is triggered directly.
        assertEquals("Dal for @asha", title.getText().toString());
        ((Spanned) title.getText()).getSpans(0, title.length(), ClickableSpan.class)[0].onClick(title);

        // The intent the span started is given to a new ProfileActivity, as the system would
        // launch it.
        ProfileActivity page = Robolectric.buildActivity(ProfileActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
        StubBackend.waitFor("the profile", () -> page.user != null);
        assertEquals("Asha Rao", page.user_name.getText().toString());
    }
}
