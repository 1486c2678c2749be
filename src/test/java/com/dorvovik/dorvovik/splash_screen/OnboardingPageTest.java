/*
 * Walks the onboarding flow under Robolectric, with the Paper book wiped before each test. Skip on
 * OnboardingPage must open InterestPage and store on_boarding as true; once the grid shows six
 * interests from the backend, picking the first three makes Next visible, and Next opens
 * TrendingFollowingPage and stores interest_ids as 1,2,3. Login instead sets login_required on the
 * way to InterestPage, and that flag must still be on the intent Next starts. With an access_token
 * stored, a second Skip goes straight to TrendingFollowingPage with from_home yes.
 */
package com.dorvovik.dorvovik.splash_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.bolo_new.ui.interest.InterestPage;
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.paperdb.Paper;

@RunWith(RobolectricTestRunner.class)
public class OnboardingPageTest {

    @BeforeClass
    public static void stub() {
        StubBackend.start();
    }

    @Before
    public void freshStore() {
        // destroy() clears on_boarding, interest_ids and access_token, the values that decide
        // where each screen leads.
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().destroy();
    }

    @Test
    public void onboardingThenThreeInterestsLeadHome() throws Exception {
        OnboardingPage onboarding = Robolectric.buildActivity(OnboardingPage.class,
                new Intent(RuntimeEnvironment.getApplication(), OnboardingPage.class)).setup().get();
        onboarding.findViewById(R.id.tv_skip).performClick();

        Intent toInterests = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(InterestPage.class.getName(), toInterests.getComponent().getClassName());
        assertTrue(Paper.book().read("on_boarding", false));

        InterestPage interests = Robolectric.buildActivity(InterestPage.class, toInterests).setup().get();
        RecyclerView grid = interests.findViewById(R.id.rv_interest);
        // The grid fills from a backend request, so the test waits until six rows are laid out;
        // clicking earlier would find no child views.
        StubBackend.waitFor("the interests", () -> grid.getChildCount() == 6);
        // Three picks are made before Next is checked, the count this test expects to make Next
        // visible.
        for (int i = 0; i < 3; i++) {
            grid.getChildAt(i).performClick();
        }
        TextView next = interests.findViewById(R.id.tv_next);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();

        Intent toHome = shadowOf(interests).getNextStartedActivity();
        assertEquals(TrendingFollowingPage.class.getName(), toHome.getComponent().getClassName());
        // Positions 0 to 2 are expected to hold ids 1, 2 and 3, stored comma-joined with no
        // trailing comma.
        assertEquals("1,2,3", Paper.book().read("interest_ids"));
    }

    @Test
    public void loginOnOnboardingIsPassedToHomeAndATokenSkipsInterests() throws Exception {
        OnboardingPage onboarding = Robolectric.buildActivity(OnboardingPage.class,
                new Intent(RuntimeEnvironment.getApplication(), OnboardingPage.class)).setup().get();
        onboarding.findViewById(R.id.tv_login).performClick();
        Intent toInterests = shadowOf(onboarding).getNextStartedActivity();
        assertTrue(toInterests.getBooleanExtra("login_required", false));

        InterestPage interests = Robolectric.buildActivity(InterestPage.class, toInterests).setup().get();
        RecyclerView grid = interests.findViewById(R.id.rv_interest);
        StubBackend.waitFor("the interests", () -> grid.getChildCount() == 6);
        // Picks the other three positions, 3 to 5; this test checks only the login flag, not the
        // stored ids.
        for (int i = 3; i < 6; i++) {
            grid.getChildAt(i).performClick();
        }
        interests.findViewById(R.id.tv_next).performClick();
        // The flag must survive the second hop too, so the login asked for on onboarding is still
        // requested on the way home.
        assertTrue(shadowOf(interests).getNextStartedActivity().getBooleanExtra("login_required", false));

        // A stored token is what makes the second Skip bypass InterestPage.
        Paper.book().write("access_token", "signed-in");
        OnboardingPage again = Robolectric.buildActivity(OnboardingPage.class,
                new Intent(RuntimeEnvironment.getApplication(), OnboardingPage.class)).setup().get();
        again.findViewById(R.id.tv_skip).performClick();
        Intent toHome = shadowOf(again).getNextStartedActivity();
        assertEquals(TrendingFollowingPage.class.getName(), toHome.getComponent().getClassName());
        assertEquals("yes", toHome.getStringExtra("from_home"));
    }
}
