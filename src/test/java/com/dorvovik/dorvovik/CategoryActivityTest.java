/*
 * Robolectric test of CategoryActivity's selection rule against StubBackend. With four categories
 * in the grid, submitting two picks is refused with a toast and a visible hint, and after a third
 * pick the submit succeeds. The saved choice is stored comma-joined in Paper and written to the
 * user's backend profile, and the page starts ForYouActivity and finishes.
 */
package com.dorvovik.dorvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.following_for_you.ForYouActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.paperdb.Paper;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    @BeforeClass
    public static void stub() {
        StubBackend.start();
    }

    /**
     * Wiped before each test, so no categories or session from an earlier test are present.
     */
    @Before
    public void freshStore() {
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().destroy();
    }

    @Test
    public void signedInUserNeedsThreeCategoriesThenTheyAreSaved() throws Exception {
        StartUser user = StartUser.guest();
        CategoryActivity page = Robolectric.buildActivity(CategoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)).setup().get();
        RecyclerView grid = page.findViewById(R.id.category_selection_rv);
        // The grid is filled from the backend asynchronously; the taps wait for exactly four rows.
        StubBackend.waitFor("the categories", () -> grid.getChildCount() == 4);
        grid.getChildAt(0).findViewById(R.id.rl_night_category).performClick();
        // Two picks are below the minimum of three, so the submit that follows must be rejected.
        grid.getChildAt(1).findViewById(R.id.rl_night_category).performClick();

        page.findViewById(R.id.submit_category).performClick();
        assertEquals(page.getString(R.string.please_select_atleast_3_categories_to_start), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.please_select_category).getVisibility());

        // Row 3 is the third pick and row 2 stays unpicked; with this backend's categories, rows
        // 0, 1 and 3 carry ids 1, 2 and 4, hence "1,2,4".
        grid.getChildAt(3).findViewById(R.id.rl_night_category).performClick();
        page.findViewById(R.id.submit_category).performClick();
        // peekNextStartedActivity leaves the intent in place, so the next line can still take it
        // with getNextStartedActivity.
        StubBackend.waitFor("the feed", () -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(ForYouActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
        assertEquals("1,2,4", Paper.book().read("categories"));
        assertEquals("[1,2,4]", user.profile().get("sub_category").toString());
    }
}
