/*
 * Opens DiscoverActivity on a fixed 360×800dp screen and waits for its category tabs. From there
 * it follows three paths: a category tab to its video grid and into LandingActivity, a "What's
 * Hot" hashtag row into ChallengeActivity and its player, and campaign banners into a challenge or
 * into WinnerPageActivity. Expected counts are computed from StubBackend.state() instead of being
 * written out, because every seed may add videos. Small helpers walk the window's decor view
 * depth-first to find views. Because Robolectric only records started activities, each next page
 * is built by hand from the intent its shadow recorded.
 */
package com.dorvovik.dorvovik.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.WinnerPageActivity;
import com.dorvovik.dorvovik.activity.ChallengeActivity;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.landing.LandingActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import io.paperdb.Paper;
import java.util.List;

/**
 * Discover (opened from the home screen's discover button): its category tabs, the "What's Hot" hashtag rows
 * that open a challenge, the campaign banners; each ends in a video played or a page opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class DiscoverActivityTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @Before
    public void noStoredState() {   // Paper's book outlives a test in this JVM
        Paper.init(RuntimeEnvironment.getApplication());
        // Destroying the book clears tokens and cached state, so stored state from an earlier test
        // cannot change what Discover loads or shows.
        Paper.book().destroy();
    }

    /**
     * Every test starts here. Waiting for more than one tab means the category tabs have arrived
     * behind the first tab.
     */
    private static Activity discover() throws InterruptedException {
        Activity discover = Robolectric.buildActivity(DiscoverActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DiscoverActivity.class)).setup().get();
        TabLayout tabs = discover.findViewById(R.id.tab_layout);
        StubBackend.waitFor("the category tabs", () -> tabs.getTabCount() > 1);
        return discover;
    }

    @Test
    public void aCategoryTabListsItsVideosAndATapPlaysOne() throws Exception {
        Activity discover = discover();
        TabLayout tabs = discover.findViewById(R.id.tab_layout);
        assertEquals("What's Hot", tabs.getTabAt(0).getText().toString());
        // Selects every tab titled Dance. If no tab matches, nothing is selected and the wait
        // below never sees a Dance header.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Dance".contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        // A one-element array lets the lambda store the fragment it finds, because a lambda can
        // only capture effectively final locals.
        Fragment[] shown = new Fragment[1];
        StubBackend.waitFor("the Dance category's details", () -> {   // the header shows the tab's title at once, the count on the reply
            // The pager may keep several CategoryFragments alive. isMenuVisible picks the one the
            // pager treats as current, and getView filters out those without a view. If several
            // match, the last one wins.
            for (Fragment f : ((FragmentActivity) discover).getSupportFragmentManager().getFragments()) {
                if (f instanceof CategoryFragment && f.isMenuVisible() && f.getView() != null) {
                    shown[0] = f;
                }
            }
            return shown[0] != null && ((TextView) shown[0].getView().findViewById(R.id.tv_category_name)).getText().toString().equals("Dance")
                    && ((TextView) shown[0].getView().findViewById(R.id.tv_category_video_count)).length() > 0;
        });
        // The expected count is the number of backend topics linked to the Dance category, so the
        // test holds however many videos the seeds added.
        assertEquals(String.valueOf(videosInCategory("Dance")),   // every area's seed may add videos to a category
                ((TextView) shown[0].getView().findViewById(R.id.tv_category_video_count)).getText().toString());
        RecyclerView grid = shown[0].getView().findViewById(R.id.topic_rv);
        StubBackend.waitFor("the category's video", () -> grid.findViewHolderForAdapterPosition(0) != null);
        View tile = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vb_image);

        tile.performClick();
        // played checks that the tap started LandingActivity and returns the video list it was
        // handed.
        ArrayList<Topic> played = played(discover, LandingActivity.class);
        assertEquals("101", played.get(0).getId());
        assertEquals("Evening practice #dance", played.get(0).getTitle());
    }

    @Test
    public void aHashtagRowOpensItsChallengeWhoseVideosPlay() throws Exception {
        Activity discover = discover();
        // The row shows the bare tag without '#', so "dance" is matched as the whole title text.
        StubBackend.waitFor("the #dance row", () -> shows(discover, "dance"));
        // the tab's view made again, as the pager does when it comes back to it, lists the rows again
        androidx.fragment.app.FragmentManager fragments = ((FragmentActivity) discover).getSupportFragmentManager();
        for (Fragment f : fragments.getFragments()) {
            if (f instanceof HashFragment) {
                fragments.beginTransaction().detach(f).commitNow();
                fragments.beginTransaction().attach(f).commitNow();
            }
        }
        // The rebuilt view must list the row again; that is the behaviour this part checks.
        StubBackend.waitFor("the #dance row again", () -> shows(discover, "dance"));
        // A width above zero means the count was laid out on screen, not only set on the view.
        StubBackend.waitFor("a tile's view count laid out", () -> find(discover.getWindow().getDecorView(), v -> v.getId() == R.id.tv_vb_views
                && ((TextView) v).length() > 0 && v.getWidth() > 0) != null);
        assertTrue("the tiles' view counts are seen", find(discover.getWindow().getDecorView(), v -> v.getId() == R.id.tv_vb_views).getHeight() > 0);
        TextView title = (TextView) find(discover.getWindow().getDecorView(), v -> v instanceof TextView
                && v.getId() == R.id.category_title && "dance".contentEquals(((TextView) v).getText()));
        ((View) title.getParent().getParent()).performClick();   // the row (category_ll)
        Intent open = shadowOf(discover).getNextStartedActivity();
        assertEquals(ChallengeActivity.class.getName(), open.getComponent().getClassName());

        Activity challenge = Robolectric.buildActivity(ChallengeActivity.class, open).setup().get();
        int tagged = videosTagged("dance");   // every area's seed may add videos with the hashtag
        // Waits until the challenge's shown list holds exactly as many items as the backend has
        // videos carrying #dance.
        StubBackend.waitFor("the challenge's " + tagged + " videos", () -> adapterCount(challenge, R.id.vb_list) == tagged);
        assertTrue(shows(challenge, "#dance"));
        // Either of the two description texts is accepted.
        assertTrue(shows(challenge, "Show us your best moves") || shows(challenge, "Apna best dance dikhao"));
        // Taps the tile at adapter position 1, so the player should receive position 1 and the
        // whole list, not just the tapped video.
        itemView(challenge, R.id.iv_profile_thumbnail_image, 1).performClick();
        Intent play = shadowOf(challenge).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), play.getComponent().getClassName());
        // -1 is the default, so a missing extra fails here rather than passing as 0.
        assertEquals(1, play.getIntExtra("position", -1));
        @SuppressWarnings("unchecked")
        ArrayList<Topic> videos = (ArrayList<Topic>) play.getSerializableExtra("video_bytes");
        assertEquals("104", videos.get(0).getId());   // best score first
        assertEquals("101", videos.get(1).getId());
    }

    @Test
    public void campaignBannersOpenTheChallengeOrTheWinners() throws Exception {
        Activity discover = discover();
        // Banners come from the backend reply; an adapter count of 0 also covers a list that is
        // not shown yet or has no adapter.
        StubBackend.waitFor("the campaign banners", () -> adapterCount(discover, R.id.banner_rv) > 0);
        RecyclerView banners = find(discover.getWindow().getDecorView(), v -> v.getId() == R.id.banner_rv);

        banners.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.banner_image).performClick();
        Intent open = shadowOf(discover).getNextStartedActivity();
        assertEquals(ChallengeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("dance", open.getStringExtra("hash"));
        Activity challenge = Robolectric.buildActivity(ChallengeActivity.class, open).setup().get();
        int tagged = videosTagged("dance");
        StubBackend.waitFor("the challenge's details", () -> shows(challenge, "#dance") && adapterCount(challenge, R.id.vb_list) == tagged);
        // The banner click is also reported to the backend. The loop checks only the first
        // recorded response for the term "dance" and ignores any later one.
        StubBackend.waitFor("the banner click at the backend", () -> {
            for (JsonElement r : StubBackend.state().getAsJsonArray("banner_responses")) {
                if (r.getAsJsonObject().get("term").getAsString().equals("dance")) {
                    return r.getAsJsonObject().get("response_type").getAsString().equals("click");
                }
            }
            return false;
        });

        // The second banner may be off screen with no view holder; scrolling to it lets a holder
        // be bound.
        banners.scrollToPosition(1);
        StubBackend.waitFor("the second banner", () -> banners.findViewHolderForAdapterPosition(1) != null);
        banners.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.banner_image).performClick();
        // getNextStartedActivity hands out recorded intents in order, and the first one was taken
        // above, so this is the second banner's intent.
        Intent winners = shadowOf(discover).getNextStartedActivity();
        assertEquals(WinnerPageActivity.class.getName(), winners.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(WinnerPageActivity.class, winners).setup().get();
        assertTrue(shows(page, "#funny Winners"));
        assertTrue(shows(page, "Asha Rao"));
        assertTrue(shows(page, "Ravi Kumar"));
        assertTrue(shows(page, "2000 rs"));
    }

    // ---- what the backend holds ----------------------------------------------------------------------

    /** The backend's videos whose title carries "#tag" (a challenge's videos). */
    static int videosTagged(String tag) {
        // Lower-cases each title, splits it on whitespace and looks for "#"+tag as a whole word.
        // "Evening practice #dance" counts for "dance", but "#dancing" and "#dance!" do not. Only
        // the title is lower-cased, so the tag must be given in lower case.
        int count = 0;
        for (JsonElement t : StubBackend.state().getAsJsonArray("topics")) {
            if (Arrays.asList(t.getAsJsonObject().get("title").getAsString().toLowerCase(Locale.ROOT).split("\\s+")).contains("#" + tag)) {
                count++;
            }
        }
        return count;
    }

    /** The backend's videos in the category of this title. */
    static int videosInCategory(String title) {
        // If several categories share the title, the last one's id is used. No match leaves id
        // null and fails the assertion with the category's name.
        String id = null;
        for (JsonElement c : StubBackend.state().getAsJsonArray("categories")) {
            if (c.getAsJsonObject().get("title").getAsString().equals(title)) {
                id = c.getAsJsonObject().get("id").getAsString();
            }
        }
        assertNotNull("no category " + title, id);
        int count = 0;
        for (JsonElement t : StubBackend.state().getAsJsonArray("topics")) {
            // Topics without m2mcategory are skipped. break counts a topic once even if the same
            // category id appears twice in its list.
            if (t.getAsJsonObject().has("m2mcategory")) {
                for (JsonElement c : t.getAsJsonObject().getAsJsonArray("m2mcategory")) {
                    if (c.getAsJsonObject().get("id").getAsString().equals(id)) {
                        count++;
                        break;
                    }
                }
            }
        }
        return count;
    }

    // ---- what the user sees ------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private static ArrayList<Topic> played(Activity from, Class<?> player) {
        // Returns null when nothing was started, and the assertion turns that into a clear
        // message.
        Intent play = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", play);
        assertEquals(player.getName(), play.getComponent().getClassName());
        // Unchecked cast of the serialized list extra; a missing extra gives null.
        return (ArrayList<Topic>) play.getSerializableExtra("video_bytes");
    }

    static boolean shows(Activity activity, String text) {
        // Matches only shown TextViews whose whole text equals the string. contentEquals works
        // with any CharSequence, including spanned text.
        return find(activity.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown()
                && text.contentEquals(((TextView) v).getText())) != null;
    }

    static int adapterCount(Activity activity, int recyclerId) {
        // Uses the first shown view with this id. It returns 0 when there is no such view or no
        // adapter yet, so waits can call it before the list exists.
        RecyclerView list = find(activity.getWindow().getDecorView(), v -> v.getId() == recyclerId && v.isShown());
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The view with this id in the item at this position of the shown list holding such views. */
    static View itemView(Activity activity, int viewId, int position) throws InterruptedException {
        // For each shown match, climbs parents until the next parent is a RecyclerView, then
        // compares that child's adapter position. If several matches qualify, the last one wins.
        // The search re-runs on each check until an item at that position is on screen.
        View[] item = new View[1];
        StubBackend.waitFor("item " + position + " on screen", () -> {
            List<View> found = new ArrayList<>();
            collect(activity.getWindow().getDecorView(), v -> v.getId() == viewId && v.isShown(), found);
            for (View v : found) {
                View row = v;
                while (!(row.getParent() instanceof RecyclerView)) {
                    row = (View) row.getParent();
                }
                if (((RecyclerView) row.getParent()).getChildAdapterPosition(row) == position) {
                    item[0] = v;
                }
            }
            return item[0] != null;
        });
        return item[0];
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, java.util.function.Predicate<View> which) {
        List<View> found = new ArrayList<>();
        collect(root, which, found);
        // Returns the first match in depth-first pre-order, or null if there is none. The cast is
        // unchecked, so a wrong type fails at the caller with ClassCastException.
        return found.isEmpty() ? null : (T) found.get(0);
    }

    private static void collect(View view, java.util.function.Predicate<View> which, List<View> into) {
        // A node is tested before its children, so parents come before their descendants in the
        // list.
        if (which.test(view)) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), which, into);
            }
        }
    }
}
