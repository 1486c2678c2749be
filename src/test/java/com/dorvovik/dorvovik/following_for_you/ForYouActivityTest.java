package com.dorvovik.dorvovik.following_for_you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.paperdb.Paper;

/** The older home as the older start (MainActivity) opens it: ForYouActivity with from_home=yes. */
@RunWith(RobolectricTestRunner.class)
public class ForYouActivityTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @Test
    public void trendingTabShowsTheFeedAndPlaysItsFirstVideo() throws Exception {
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().destroy();
        Paper.book().write("language", "English");
        // today's update prompt already seen (it pauses the feed while it shows)
        Paper.book().write("last_update_time", String.valueOf(System.currentTimeMillis()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForYouActivity.class).putExtra("from_home", "yes");
        ForYouActivity home = Robolectric.buildActivity(ForYouActivity.class, intent).setup().get();
        StubBackend.waitFor("the first video of the feed", () -> firstRow(home) != null);
        View row = firstRow(home);
        // the first video of the language, in the backend's order
        assertEquals("Evening practice #dance", ((TextView) row.findViewById(R.id.topic_title)).getText().toString());
        StubBackend.waitFor("the player on it", () -> home.current_exoplayer != null && home.current_exoplayer.getPlayWhenReady());
        assertEquals("101", home.current_topic.getId());
        assertTrue(home.current_uri.getPath().endsWith("index.m3u8"));
        // a tap on the video pauses it
        row.findViewById(R.id.full_screen_rl).performClick();
        assertFalse(home.current_exoplayer.getPlayWhenReady());
    }

    private static View firstRow(ForYouActivity home) {
        if (home.trendingFragment == null || home.trendingFragment.getView() == null) return null;
        RecyclerView list = home.trendingFragment.getView().findViewById(R.id.for_you_rv);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        return holder == null ? null : holder.itemView;
    }
}
