/*
 * Drives ForYouActivity, opened with the from_home=yes extra, under Robolectric against
 * StubBackend, and reads the backend's recorded state to check what the screen sent. Each test
 * starts from an emptied Paper book with English chosen, opens the activity through openHome and
 * then waits on views or activity fields, because the feed and the player fill in after setup
 * returns. firstRow reads the bound first row of a tab's for_you_rv. smsCode pulls a one-time code
 * out of the messages the backend recorded. post sends form requests straight to the stub server
 * to create accounts and follows before the screen opens.
 */
package com.dorvovik.dorvovik.following_for_you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.servies.DwonloadVideoService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import io.paperdb.Paper;

import static org.robolectric.Shadows.shadowOf;

/** The older home as the older start (MainActivity) opens it: ForYouActivity with from_home=yes. */
@RunWith(RobolectricTestRunner.class)
public class ForYouActivityTest {

    @BeforeClass
    public static void backend() {
        // Started in @BeforeClass, so every test of the class talks to the same stub server.
        StubBackend.start();
    }

    @Before
    public void freshDevice() {
        // Paper must be initialised with the application before destroy or write, and destroying
        // first keeps tokens, follows or categories from an earlier test out of this one.
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().destroy();   // Paper keeps its book across the tests of one class
        // The expected titles are the first videos of this language, so the language is set before
        // any activity opens.
        Paper.book().write("language", "English");
        // today's update prompt already seen (it pauses the feed while it shows)
        Paper.book().write("last_update_time", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * setup() runs create, start, resume and the first layout, so the returned activity is on
     * screen but its network-loaded feed may not be there yet.
     */
    private static ForYouActivity openHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForYouActivity.class).putExtra("from_home", "yes");
        return Robolectric.buildActivity(ForYouActivity.class, intent).setup().get();
    }

    @Test
    public void trendingTabShowsTheFeedAndPlaysItsFirstVideo() throws Exception {
        ForYouActivity home = openHome();
        // firstRow is null until the adapter has bound position 0, so the test polls on it instead
        // of reading the row right after setup.
        StubBackend.waitFor("the first video of the feed", () -> firstRow(home.trendingFragment) != null);
        View row = firstRow(home.trendingFragment);
        // the first video of the language, in the backend's order
        assertEquals("Evening practice #dance", ((TextView) row.findViewById(R.id.topic_title)).getText().toString());
        // Playback starts separately from binding; getPlayWhenReady turning true shows the player
        // was attached to this row and told to play.
        StubBackend.waitFor("the player on it", () -> home.current_exoplayer != null && home.current_exoplayer.getPlayWhenReady());
        assertEquals("101", home.current_topic.getId());
        // An HLS playlist path shows that the row's stream address, not a plain file, went to the
        // player.
        assertTrue(home.current_uri.getPath().endsWith("index.m3u8"));
        // a tap on the video pauses it
        row.findViewById(R.id.full_screen_rl).performClick();
        // The click is handled at once on the main thread, so the flag is read without waiting.
        assertFalse(home.current_exoplayer.getPlayWhenReady());
    }

    @Test
    public void followingTabShowsTheVideosOfFollowedUsers() throws Exception {
        // The account and the follow of user 1 are made straight at the stub server before the
        // activity opens, so the following tab has followed videos on its first load; categories=4
        // is what later appears as the stored categories.
        String token = post("/api/v1/fb_profile_settings/", "activity=google_login&name=Viewer&categories=4", null);
        // The reply is JSON whose access field is the bearer token, used both for the follow
        // request and by the app.
        token = com.google.gson.JsonParser.parseString(token).getAsJsonObject().get("access").getAsString();
        post("/api/v1/follow_user/", "user_following_id=1", token);
        // Counted before any tap so the later wait can tell a new like from likes already at the
        // backend.
        int likesBefore = StubBackend.state().getAsJsonArray("topic_likes").size();
        Paper.book().write("access_token", token);
        ForYouActivity home = openHome();
        // With a token in Paper this tap shows the followed feed; without one it opens the login
        // sheet, as the phone-login test relies on.
        home.findViewById(R.id.following).performClick();
        StubBackend.waitFor("the first followed video", () -> firstRow(home.followingFragment) != null);
        assertEquals("Evening practice #dance",
                ((TextView) firstRow(home.followingFragment).findViewById(R.id.topic_title)).getText().toString());
        // The item count pins the whole followed list, not only its first row.
        assertEquals(2, ((RecyclerView) home.followingFragment.getView().findViewById(R.id.for_you_rv)).getAdapter().getItemCount());
        // the home keeps the user's follows and categories from get_user_follow_and_like_list
        StubBackend.waitFor("the user's follows stored", () -> "1,".equals(Paper.book().read("follow_user")));
        assertEquals("4,", Paper.book().read("categories"));

        // a second tap on like while the first is sent leaves the heart as the backend holds it: liked
        View row = firstRow(home.followingFragment);
        row.findViewById(R.id.like_ll).performClick();
        // The second click comes before any reply is handled on the main looper, so it lands while
        // the first request is still pending.
        row.findViewById(R.id.like_ll).performClick();
        // The backend's list growing past the earlier count proves at least one like reached it.
        StubBackend.waitFor("the like at the backend", () -> StubBackend.state().getAsJsonArray("topic_likes").size() > likesBefore);
        // Runs the UI updates posted by the request callbacks so the heart shows its final state
        // before it is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_like).getVisibility());
    }

    @Test
    public void downloadedVideoIsSharedFromWhereItWasSaved() throws Exception {
        // Granted on the application's shadow so a permission check in the app passes without any
        // system dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ForYouActivity home = openHome();
        StubBackend.waitFor("the first video of the feed", () -> firstRow(home.trendingFragment) != null);
        firstRow(home.trendingFragment).findViewById(R.id.iv_whatsapp_download).performClick();
        // Robolectric records a started service instead of running it, so the test takes the
        // recorded intent and runs the service itself.
        Intent service = StubBackend.nextStartedService();
        assertEquals(DwonloadVideoService.class.getName(), service.getComponent().getClassName());
        // Taken right after the tap, so it is the dialog shown for this download; its closing
        // marks the download's end.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        // startCommand(0, 1) passes no flags and start id 1 with the intent the tap sent, so the
        // service downloads what the row asked for.
        Robolectric.buildService(DwonloadVideoService.class, service).create().startCommand(0, 1);
        StubBackend.waitFor("the download done", () -> !progress.isShowing());
        // The share intent is started from the activity, so it is read from the activity's shadow.
        Intent shared = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.whatsapp", shared.getPackage());
        // the shared file holds the downloaded video
        try (InputStream in = home.getContentResolver().openInputStream((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM))) {
            // EXTRA_STREAM is a content Uri; reading it through the resolver checks that the saved
            // file can be opened and holds bytes, not only that a location was named.
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void upNextListsTheFeedAndPlaysTheTappedVideo() throws Exception {
        ForYouActivity home = openHome();
        StubBackend.waitFor("the first video of the feed", () -> firstRow(home.trendingFragment) != null);
        firstRow(home.trendingFragment).findViewById(R.id.btn_up_next).performClick();
        // Idling the main looper commits the transaction that shows the up-next fragment and lets
        // its list lay out.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView list = home.upNextFragment.getView().findViewById(R.id.up_next_rv);
        java.util.List<com.dorvovik.dorvovik.data.Topic> feed = home.trendingFragment.getTopics();
        // Up next must list the same topics as the trending feed, one row per topic.
        assertEquals(feed.size(), list.getAdapter().getItemCount());
        // Position 2 needs at least three laid-out rows; with fewer the holder is null and this
        // line throws.
        View third = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(feed.get(2).getUser().getName(), ((TextView) third.findViewById(R.id.user_name)).getText().toString());
        third.performClick();
        // current_topic is compared by identity, so the activity must play the very object held in
        // the feed list.
        StubBackend.waitFor("the tapped video playing", () -> home.current_topic == feed.get(2)
                && home.current_exoplayer != null && home.current_exoplayer.getPlayWhenReady());
        // Choosing a video removes the up-next fragment.
        assertFalse(home.upNextFragment.isAdded());
    }

    @Test
    public void phoneLoginFromTheSheetSignsInBeforeThePushTokenIsThere() throws Exception {
        ForYouActivity home = openHome();
        home.findViewById(R.id.following).performClick();   // logged out: the login sheet opens
        // Lets the sheet's dialog fragment attach and build its view before it is looked up by the
        // tag "dialog".
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View sheet = ((androidx.fragment.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        ((android.widget.EditText) sheet.findViewById(R.id.phone_no)).setText("9000000021");
        sheet.findViewById(R.id.continue_to_otp).performClick();
        // The code is taken from the messages the backend recorded for this number.
        StubBackend.waitFor("the SMS", () -> smsCode("9000000021") != null);
        String code = smsCode("9000000021");
        int[] boxes = {R.id.otp_1, R.id.otp_2, R.id.otp_3, R.id.otp_4, R.id.otp_5, R.id.otp_6};
        // Each of the six boxes gets one character: a code of 123456 puts "1" in otp_1 through "6"
        // in otp_6.
        for (int i = 0; i < 6; i++) {
            ((android.widget.EditText) sheet.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        sheet.findViewById(R.id.verify_otp).performClick();
        // Sign-in counts as done once a token is written to Paper; the test asserts nothing else.
        StubBackend.waitFor("the user signed in", () -> Paper.book().read("access_token") != null);
    }

    /**
     * Scans every recorded SMS and keeps the last one sent to the number, so a resent code wins
     * over an older one; the code is the first six characters of its text. Returns null when none
     * matches, and a text shorter than six characters throws.
     */
    private static String smsCode(String number) {
        String code = null;
        for (com.google.gson.JsonElement sms : StubBackend.state().getAsJsonArray("sms")) {
            if (sms.getAsJsonObject().get("to").getAsString().equals(number)) {
                code = sms.getAsJsonObject().get("text").getAsString().substring(0, 6);
            }
        }
        return code;
    }

    /**
     * Null when the tab does not exist yet, its view is not created, or position 0 is not bound,
     * which lets callers poll on it.
     */
    private static View firstRow(Fragment tab) {
        if (tab == null || tab.getView() == null) return null;
        RecyclerView list = tab.getView().findViewById(R.id.for_you_rv);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Sends one form-encoded POST to the stub server, with a bearer header only when a token is
     * given, and returns the reply body as UTF-8 text. getInputStream throws on an error status,
     * so a rejected request fails the test here.
     */
    private static String post(String path, String form, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + stubs.StubServer.address() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
