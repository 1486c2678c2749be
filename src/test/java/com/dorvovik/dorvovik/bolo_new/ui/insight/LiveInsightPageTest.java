/*
 * Checks the live insights screen against activity the test creates at the stub backend. A host
 * opens two rooms and a viewer joins the first one both before and after it ends; the host's token
 * is then written to Paper so the page loads that account. The test waits for the first tab's
 * figures and reads the other tabs through the pager adapter. Finally it recreates the activity
 * and checks that the restored second tab keeps the Monthly period.
 */
package com.dorvovik.dorvovik.bolo_new.ui.insight;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.notification.NotificationUsers;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.paperdb.Paper;

@RunWith(RobolectricTestRunner.class)
public class LiveInsightPageTest {

    @BeforeClass
    public static void stub() {
        StubBackend.start();
    }

    @After
    public void forget() {
        // Destroying the book after each test drops the stored access token, so a later test does
        // not start signed in as this host.
        Paper.book().destroy();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View tab(LiveInsightPage page, int position) {
        ViewPager pager = page.findViewById(R.id.view_pager_insights);
        // instantiateItem returns the fragment the adapter already holds for the position, or
        // makes one, so its view may be null until it is attached; the wait checks for null first.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    @Test
    public void theHostsLivesViewersAndGiftsShowPerPeriod() throws InterruptedException {
        NotificationUsers host = NotificationUsers.signUp();
        // The room id sits at room.details.id in the create_room answer, and it is what the viewer
        // joins.
        String first = host.act("live/create_room", "title", "One").getAsJsonObject("room").getAsJsonObject("details").get("id").getAsString();
        NotificationUsers viewer = NotificationUsers.signUp();
        viewer.act("live/join_room", "live_id", first);
        host.act("live/create_room", "title", "Two");   // ends the first one
        viewer.act("live/join_room", "live_id", first);   // too late: not counted
        // Paper is initialised and emptied before the write, so the page reads only this host's
        // token.
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().destroy();
        Paper.book().write("access_token", host.token);

        Context context = RuntimeEnvironment.getApplication();
        // as the home's insights button opens it
        org.robolectric.android.controller.ActivityController<LiveInsightPage> controller =
                Robolectric.buildActivity(LiveInsightPage.class, new Intent(context, LiveInsightPage.class)).setup();
        LiveInsightPage page = controller.get();
        // Sessions reads 2 because both rooms count, while viewers reads 1 because only the join
        // made before the second room counts.
        StubBackend.waitFor("the daily numbers", () -> tab(page, 0) != null && "2".equals(text(tab(page, 0), R.id.tv_sessions)));
        assertEquals("1", text(tab(page, 0), R.id.tv_viewers));
        assertEquals("0m", text(tab(page, 0), R.id.tv_duration));
        assertEquals("2", text(tab(page, 1), R.id.tv_sessions));
        View lifetime = tab(page, 2);
        assertEquals("2", text(lifetime, R.id.tv_sessions));
        assertEquals("0", text(lifetime, R.id.tv_beans));
        // Live since shows today's date in the dd MMM yyyy pattern with Locale.ROOT, since the
        // host signed up and went live during this test.
        assertEquals("Live since " + new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.ROOT).format(new java.util.Date()),
                text(lifetime, R.id.tv_live_since));
        // turned, the page is made again and the Monthly tab the system restores keeps its period
        ViewPager pager = controller.recreate().get().findViewById(R.id.view_pager_insights);
        // After recreate the pager's adapter can still be unset or empty, so the test polls until
        // it holds more than one tab before asking for position 1.
        StubBackend.waitFor("the tabs again", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
        assertEquals(insights.InsightFragment.MONTHLY,
                ((insights.InsightFragment) pager.getAdapter().instantiateItem(pager, 1)).getTabType());
    }
}
