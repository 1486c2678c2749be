package com.dorvovik.dorvovik.following_for_you;

import static org.junit.Assert.assertEquals;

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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForYouActivity.class).putExtra("from_home", "yes");
        ForYouActivity home = Robolectric.buildActivity(ForYouActivity.class, intent).setup().get();
        StubBackend.waitFor("the first video of the feed", () -> firstRow(home) != null);
        View row = firstRow(home);
        assertEquals("Office prank #funny #dance", ((TextView) row.findViewById(R.id.topic_title)).getText().toString());
        StubBackend.waitFor("the player on it", () -> home.current_uri != null);
        assertEquals("104", home.current_topic.getId());
        assertEquals("/video/104/index.m3u8", home.current_uri.getPath());
    }

    private static View firstRow(ForYouActivity home) {
        if (home.trendingFragment == null || home.trendingFragment.getView() == null) return null;
        RecyclerView list = home.trendingFragment.getView().findViewById(R.id.for_you_rv);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        return holder == null ? null : holder.itemView;
    }
}
