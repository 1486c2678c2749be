/*
 * Checks the leaderboard's streamer and gifter rankings against gifts the test places in the stub
 * backend. It reads the live_gifts array from the backend state, appends three rows among three
 * new users, writes the array back, and stores the fan's token in Paper. Each tab is then selected
 * in the ViewPager and polled until its RecyclerView holds rows. The first rows must be the new
 * users, because their amounts are far above any other gifts the backend holds.
 */
package com.dorvovik.dorvovik.bolo_new.ui.leaderboard;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities.LiveState;
import com.dorvovik.dorvovik.notification.NotificationUsers;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.paperdb.Paper;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardPageTest {

    @BeforeClass
    public static void stub() {
        StubBackend.start();
    }

    @After
    public void forget() {
        Paper.book().destroy();
    }

    /**
     * Builds one gift row in the shape the backend holds: live_id is 0, gift_id is 3, and "at"
     * takes the current time, as for a gift just sent.
     */
    private static JsonObject gift(int from, int to, long diamonds, long beans) {
        JsonObject row = new JsonObject();
        row.addProperty("live_id", 0);
        row.addProperty("from", from);
        row.addProperty("to", to);
        row.addProperty("gift_id", 3);
        row.addProperty("diamonds", diamonds);
        row.addProperty("beans", beans);
        row.addProperty("at", System.currentTimeMillis());
        return row;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The rows of the tab's list, once they show. */
    private static RecyclerView list(LeaderboardPage page, int tab) throws InterruptedException {
        ViewPager pager = page.findViewById(R.id.view_pager_leaderboard);
        // Selecting the tab makes the pager create and attach its fragment, so that fragment's
        // view can appear.
        pager.setCurrentItem(tab);
        StubBackend.waitFor("the list of tab " + tab, () -> {
            View shown = ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView();
            // More than one child is required, so at least two ranked rows are bound before rows 0
            // and 1 are read.
            return shown != null && ((RecyclerView) shown.findViewById(R.id.recycler_leaderboard)).getChildCount() > 1;
        });
        // The fragment is looked up again, because instantiateItem returns the one the adapter
        // already holds.
        return ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView().findViewById(R.id.recycler_leaderboard);
    }

    @Test
    public void streamersAndGiftersAreRankedByTheGiftsTheBackendHolds() throws InterruptedException {
        NotificationUsers small = NotificationUsers.signUp();
        NotificationUsers big = NotificationUsers.signUp();
        NotificationUsers fan = NotificationUsers.signUp();
        // The existing gifts are kept and the new ones appended, since LiveState.put replaces the
        // whole live_gifts key.
        JsonArray gifts = StubBackend.state().getAsJsonArray("live_gifts");
        // far above anything else held: big earns 2 000 000 beans from two gifts, small 1 500 000 from one
        gifts.add(gift(fan.id, big.id, 1_000_000, 1_000_000));
        gifts.add(gift(small.id, big.id, 1_250_000, 1_000_000));
        gifts.add(gift(fan.id, small.id, 1_800_000, 1_500_000));
        LiveState.put("live_gifts", gifts);
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().destroy();
        Paper.book().write("access_token", fan.token);

        Context context = RuntimeEnvironment.getApplication();
        // as the home's leaderboard button opens it
        LeaderboardPage page = Robolectric.buildActivity(LeaderboardPage.class, new Intent(context, LeaderboardPage.class)).setup().get();
        RecyclerView streamers = list(page, 0);
        assertEquals("#1", text(streamers.getChildAt(0), R.id.tv_rank));
        assertEquals("user" + big.id, text(streamers.getChildAt(0), R.id.tv_name));
        // Streamers rank by beans received: big gets 1 000 000 + 1 000 000 = 2 000 000, which puts
        // it ahead of small's 1 500 000.
        assertEquals("2000000 beans", text(streamers.getChildAt(0), R.id.tv_score));
        assertEquals("user" + small.id, text(streamers.getChildAt(1), R.id.tv_name));

        RecyclerView gifters = list(page, 1);
        assertEquals("user" + fan.id, text(gifters.getChildAt(0), R.id.tv_name));
        // Gifters rank by diamonds sent: fan sends 1 000 000 + 1 800 000 = 2 800 000, and small,
        // with 1 250 000, comes second.
        assertEquals("2800000 diamonds", text(gifters.getChildAt(0), R.id.tv_score));
        assertEquals("#2", text(gifters.getChildAt(1), R.id.tv_rank));
        assertEquals("user" + small.id, text(gifters.getChildAt(1), R.id.tv_name));
    }
}
