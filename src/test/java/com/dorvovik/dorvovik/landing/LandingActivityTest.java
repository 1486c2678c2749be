/*
 * Opens LandingActivity in each way its callers use: with a video "id" extra, with a "user_id"
 * extra for one creator's videos, and from a browsable share link resolved by the package manager.
 * StubBackend is started once for the class, and before each test Paper is emptied and English
 * set. Each test waits until position 0 of player_rv is bound before reading or tapping the row.
 */
package com.dorvovik.dorvovik.landing;

import android.content.Intent;

import com.dorvovik.dorvovik.StubBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.paperdb.Paper;

/** The older player as the older notification list opens it: LandingActivity with the video's "id". */
@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @Before
    public void freshDevice() {
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().destroy();
        Paper.book().write("language", "English");
    }

    @Test
    public void linkedVideoOpens() throws Exception {
        // Video 102 must show as the first row with its own title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandingActivity.class).putExtra("id", "102");
        LandingActivity page = Robolectric.buildActivity(LandingActivity.class, intent).setup().get();
        androidx.recyclerview.widget.RecyclerView list = page.findViewById(com.dorvovik.dorvovik.R.id.player_rv);
        StubBackend.waitFor("the video", () -> list.findViewHolderForAdapterPosition(0) != null);
        android.widget.TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(com.dorvovik.dorvovik.R.id.topic_title);
        org.junit.Assert.assertEquals("Five minute dal #cooking", title.getText().toString());
    }

    /** A signed-in viewer's second tap on like while the first is sent leaves the heart as the backend holds it: liked. */
    @Test
    public void quickSecondLikeTapKeepsTheBackendsState() throws Exception {
        // Likes need a signed-in viewer, so EarningsUser.signIn runs before the page opens.
        com.dorvovik.dorvovik.EarningsUser.signIn("Viewer");
        // Counted before the taps so the wait can tell a new like from those already at the
        // backend.
        int likesBefore = StubBackend.state().getAsJsonArray("topic_likes").size();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandingActivity.class).putExtra("id", "102");
        LandingActivity page = Robolectric.buildActivity(LandingActivity.class, intent).setup().get();
        androidx.recyclerview.widget.RecyclerView list = page.findViewById(com.dorvovik.dorvovik.R.id.player_rv);
        StubBackend.waitFor("the video", () -> list.findViewHolderForAdapterPosition(0) != null);
        android.view.View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(com.dorvovik.dorvovik.R.id.like_ll).performClick();
        // The second click lands before the first request's reply is handled.
        row.findViewById(com.dorvovik.dorvovik.R.id.like_ll).performClick();
        StubBackend.waitFor("the like at the backend", () -> StubBackend.state().getAsJsonArray("topic_likes").size() > likesBefore);
        // Runs the posted updates so the heart shows its final state before it is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        org.junit.Assert.assertEquals(android.view.View.VISIBLE, row.findViewById(com.dorvovik.dorvovik.R.id.iv_like).getVisibility());
    }

    /** A share link of the app (as its share buttons make them) tapped in a browser or a chat. */
    @Test
    public void sharedLinkOpensItsVideo() throws Exception {
        // The link carries the same video id as the first test's extra; the browsable category
        // matches how a browser or chat opens a link.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://www.shortvideo.example/video_bytes/2/102/five-minute-dal"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager checks the manifest: the link must reach
        // LandingActivity, and the activity must be exported to be opened from outside the app.
        android.content.pm.ResolveInfo app = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        org.junit.Assert.assertEquals(LandingActivity.class.getName(), app.activityInfo.name);
        org.junit.Assert.assertTrue(app.activityInfo.exported);
        // The component is set from the resolved activity, so the page starts with the link's data
        // as the system would deliver it.
        LandingActivity page = Robolectric.buildActivity(LandingActivity.class, link.setClassName(app.activityInfo.packageName, app.activityInfo.name)).setup().get();
        androidx.recyclerview.widget.RecyclerView list = page.findViewById(com.dorvovik.dorvovik.R.id.player_rv);
        StubBackend.waitFor("the linked video", () -> list.findViewHolderForAdapterPosition(0) != null);
        android.widget.TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(com.dorvovik.dorvovik.R.id.topic_title);
        org.junit.Assert.assertEquals("Five minute dal #cooking", title.getText().toString());
    }

    /** A creator's videos, as the popular creators list opens them: the comment panel closes with its back arrow. */
    @Test
    public void userFeedCommentPanelClosesWithItsBackArrow() throws Exception {
        // user_id in place of id opens the creator's video list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandingActivity.class).putExtra("user_id", "1");
        LandingActivity page = Robolectric.buildActivity(LandingActivity.class, intent).setup().get();
        androidx.recyclerview.widget.RecyclerView list = page.findViewById(com.dorvovik.dorvovik.R.id.player_rv);
        StubBackend.waitFor("the user's video", () -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(com.dorvovik.dorvovik.R.id.comment).performClick();
        android.view.View panel = page.findViewById(com.dorvovik.dorvovik.R.id.comment_rl);
        org.junit.Assert.assertEquals(android.view.View.VISIBLE, panel.getVisibility());
        page.findViewById(com.dorvovik.dorvovik.R.id.iv_back_comment).performClick();
        // The back arrow hides the panel as GONE, not just INVISIBLE.
        org.junit.Assert.assertEquals(android.view.View.GONE, panel.getVisibility());
    }
}
