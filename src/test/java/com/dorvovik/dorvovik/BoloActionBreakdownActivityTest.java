/*
 * Robolectric tests of BoloActionBreakdownActivity against StubBackend for a freshly signed-in
 * user with no videos. The first test checks that the lifetime and current-month counts settle to
 * "0", that the earnings and playtime fields read "Coming soon", and that the count is also cached
 * in Paper under user_bolo_actions. The second applies the custom date filter and checks that the
 * progress bar shows at once and hides once the filtered figures return.
 */
package com.dorvovik.dorvovik;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.paperdb.Paper;

/** BoloActions breakdown: the signed-in user's figures come from the backend; a user with no videos has none. */
@RunWith(RobolectricTestRunner.class)
public class BoloActionBreakdownActivityTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    /**
     * Signing out after each test means the next signIn does not inherit the previous session.
     */
    @After
    public void signOut() {
        EarningsUser.signOut();
    }

    private static String text(BoloActionBreakdownActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void newUsersFiguresAreZeroAndEarningsComeLater() throws Exception {
        EarningsUser.signIn("Tara");
        BoloActionBreakdownActivity page = Robolectric.buildActivity(BoloActionBreakdownActivity.class).setup().get();
        // Figures arrive asynchronously, so each field is polled until it reads "0" instead of
        // being checked once.
        StubBackend.waitFor("the lifetime figures", () -> "0".equals(text(page, R.id.tv_boloactions_number)));
        StubBackend.waitFor("this month's figures", () -> "0".equals(text(page, R.id.tv_vids_curr_mon)));
        assertEquals("0", text(page, R.id.tv_total_vid_count));
        assertEquals("Coming soon", text(page, R.id.tv_earnings_amount));
        assertEquals("Coming soon", text(page, R.id.tv_vid_playtime_count));
        assertEquals("0", Paper.book().read("user_bolo_actions"));
    }

    @Test
    public void theDateFilterHidesTheSpinnerWhenItsFiguresArrive() throws Exception {
        EarningsUser.signIn("Tara");
        BoloActionBreakdownActivity page = Robolectric.buildActivity(BoloActionBreakdownActivity.class).setup().get();
        StubBackend.waitFor("this month's figures", () -> "0".equals(text(page, R.id.tv_vids_curr_mon)));
        page.findViewById(R.id.rb_custom_dates).performClick();
        page.findViewById(R.id.bt_date_filter_apply).performClick();
        // Checked straight after apply, before the backend can answer; the wait below then
        // requires the spinner to go away.
        assertEquals(View.VISIBLE, page.findViewById(R.id.progress_bar).getVisibility());
        StubBackend.waitFor("the filtered figures", () -> page.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
    }
}
