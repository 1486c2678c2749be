/*
 * Checks AdvanceSettingFragment hosted in a bare AppCompatActivity: a language picked in the
 * spinner and three categories, once submitted, are saved to a guest's profile at StubBackend and
 * ForYouActivity opens. DeviceSpinner replaces Robolectric's AbsSpinner shadow through @Config so
 * the fragment's selection listener does not keep firing. Two categories are submitted first to
 * check that the fragment refuses fewer than three.
 */
package com.dorvovik.dorvovik.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsSpinner;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StartUser;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.following_for_you.ForYouActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import io.paperdb.Paper;

/** The legacy settings: a language from the spinner and at least three categories, saved to the profile. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdvanceSettingFragmentTest.DeviceSpinner.class)
public class AdvanceSettingFragmentTest {

    /**
     * A spinner as on a device: a selection is reported after layout, and only when it changes (Robolectric's
     * own spinner reports every setSelection at once, so a listener that selects again never returns).
     */
    @Implements(AbsSpinner.class)
    public static class DeviceSpinner extends ShadowAdapterView {
    }

    @BeforeClass
    public static void stub() {
        StubBackend.start();
    }

    @Before
    public void freshStore() {
        Paper.init(RuntimeEnvironment.getApplication());
        // Emptied before each test so the guest and the language come only from this test.
        Paper.book().destroy();
    }

    @Test
    public void languageAndThreeCategoriesAreSaved() throws Exception {
        StartUser user = StartUser.guest();
        Paper.book().write("language", "English");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow adds the fragment at once, so its views can be found on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AdvanceSettingFragment()).commitNow();
        RecyclerView grid = host.findViewById(R.id.category_selection_rv);
        // The grid is read only after all four categories from the backend have rows.
        StubBackend.waitFor("the categories", () -> grid.getChildCount() == 4);

        ((Spinner) host.findViewById(R.id.language_spinner)).setSelection(2);
        // DeviceSpinner reports the selection after layout, so the looper runs for a short time to
        // let the listener fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        grid.getChildAt(0).findViewById(R.id.rl_night_category).performClick();
        grid.getChildAt(2).findViewById(R.id.rl_night_category).performClick();
        host.findViewById(R.id.submit_settings).performClick();
        // The toast uses a custom view, so its text is read from that view's text field; two
        // categories are refused.
        assertEquals(host.getString(R.string.please_select_atleast_3_categories_to_start),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());

        grid.getChildAt(3).findViewById(R.id.rl_night_category).performClick();
        host.findViewById(R.id.submit_settings).performClick();
        StubBackend.waitFor("the feed", () -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(ForYouActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // Spinner position 2 is saved as "Tamil" locally and as language 3 in the profile; rows 0,
        // 2 and 3 become sub_category [1,3,4].
        assertEquals("Tamil", Paper.book().read("language"));
        assertEquals("3", user.profile().get("language").getAsString());
        assertEquals("[1,3,4]", user.profile().get("sub_category").toString());
    }
}
