/*
 * Exercises the interest picker. Each test waits for the six-item grid to load from the stub
 * backend, taps cells, and reads the Next button and the progress counter. The first test checks
 * that Next shows only at three picks and that unpicked names keep readable contrast. The second
 * starts from stored ids "1,2", opens the page from the profile, and checks that one more pick is
 * saved both in Paper and at the backend.
 */
package com.dorvovik.dorvovik.bolo_new.ui.interest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StartUser;
import com.dorvovik.dorvovik.StubBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.paperdb.Paper;

@RunWith(RobolectricTestRunner.class)
public class InterestPageTest {

    @BeforeClass
    public static void stub() {
        StubBackend.start();
    }

    @Before
    public void freshStore() {
        Paper.init(RuntimeEnvironment.getApplication());
        // The store is emptied before each test, so interest_ids written by one test cannot preset
        // the other's picks.
        Paper.book().destroy();
    }

    private static RecyclerView loaded(InterestPage page) throws InterruptedException {
        RecyclerView grid = page.findViewById(R.id.rv_interest);
        // Six children means every interest is bound; a tap made before that could hit a cell that
        // does not exist yet.
        StubBackend.waitFor("the interests", () -> grid.getChildCount() == 6);
        return grid;
    }

    @Test
    public void fewerThanThreeInterestsKeepNextHidden() throws Exception {
        InterestPage page = Robolectric.buildActivity(InterestPage.class,
                new Intent(RuntimeEnvironment.getApplication(), InterestPage.class)).setup().get();
        RecyclerView grid = loaded(page);
        TextView next = page.findViewById(R.id.tv_next);
        TextView progress = page.findViewById(R.id.tv_progress);

        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        assertEquals(View.GONE, next.getVisibility());
        // The counter reads picks over total, here two of six.
        assertEquals("2/6", progress.getText().toString());

        grid.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, next.getVisibility());

        // Tapping the third cell again unpicks it, which brings the count back to two and hides
        // Next.
        grid.getChildAt(2).performClick();
        assertEquals(View.GONE, next.getVisibility());
        assertEquals("2/6", progress.getText().toString());

        // an unselected name (unpicked again, or never picked) reads on the page, in another colour than a picked one
        int background = ((ColorDrawable) page.getWindow().getDecorView().getBackground()).getColor();
        int picked = ((TextView) grid.getChildAt(0).findViewById(R.id.tv_interest)).getCurrentTextColor();
        for (int i : new int[] {2, 3}) {
            int unpicked = ((TextView) grid.getChildAt(i).findViewById(R.id.tv_interest)).getCurrentTextColor();
            // The test requires a contrast ratio of at least 3 between unpicked text and the
            // window background; cell 2 (unpicked again) and cell 3 (never picked) cover both
            // cases.
            assertTrue(ColorUtils.calculateContrast(unpicked, background) >= 3);
            assertTrue(unpicked != picked);
        }
    }

    @Test
    public void signedInUserUpdatesStoredInterestsFromProfile() throws Exception {
        StartUser user = StartUser.guest();
        // Stored ids 1 and 2 preselect the first two cells, which is why progress starts at 2/6
        // without a tap.
        Paper.book().write("interest_ids", "1,2");
        InterestPage page = Robolectric.buildActivity(InterestPage.class, new Intent(RuntimeEnvironment.getApplication(),
                InterestPage.class).putExtra("isFromProfile", "1")).setup().get();
        RecyclerView grid = loaded(page);
        TextView next = page.findViewById(R.id.tv_next);
        assertEquals("2/6", ((TextView) page.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals("Update", next.getText().toString());

        grid.getChildAt(3).performClick();
        // Cell 3 holds the interest with id 4, so the stored list becomes "1,2,4".
        next.performClick();

        assertTrue(page.isFinishing());
        assertEquals("1,2,4", Paper.book().read("interest_ids"));
        // The backend is updated separately from the local store, so the test polls the guest's
        // profile until its interests array reads [1,2,4].
        StubBackend.waitFor("the interests at the backend", () -> "[1,2,4]".equals(String.valueOf(user.profile().get("interests"))));
    }
}
