/*
 * Starts SplashPage from the package's launch intent and reads which screen it opens.
 * splashLeadsTo reports the window as visible, advances the main looper 100 ms at a time until an
 * activity has been started, and checks that the splash finishes itself. A fresh install must lead
 * to OnboardingPage, report the install exactly once for its ANDROID_ID and store the code
 * NOTRACK. A guest with on_boarding and interest_ids stored and a Firebase sign-in must reach
 * TrendingFollowingPage with from_home yes, send its email to the backend under its id and keep it
 * in Paper; on_boarding without interests leads to InterestPage.
 */
package com.dorvovik.dorvovik.splash_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.dorvovik.dorvovik.StartUser;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.bolo_new.ui.interest.InterestPage;
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.UUID;

import io.paperdb.Paper;

@RunWith(RobolectricTestRunner.class)
public class SplashPageTest {

    @BeforeClass
    public static void stub() {
        StubBackend.start();
    }

    @Before
    public void freshStore() {
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().destroy();
    }

    /** Starts the launcher as a device does, lets the splash GIF play out and returns the screen it opens. */
    static Intent splashLeadsTo() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent carries the launcher action and category, as a start from the home
        // screen would.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashPage page = Robolectric.buildActivity(SplashPage.class, launcher).setup().get();
        // the window manager's "your window is shown" (Robolectric leaves it unsaid): the GIF plays only then
        page.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // Each poll advances the main looper by 100 ms so the GIF's frames and the delayed
        // hand-off run; peek leaves the intent in place for getNextStartedActivity below.
        StubBackend.waitFor("the splash to end", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(page).peekNextStartedActivity() != null;
        });
        // The splash must close itself, so going back from the next screen doesn't return to it.
        assertTrue(page.isFinishing());
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void firstRunOpensOnboardingAndReportsTheInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String device = UUID.randomUUID().toString();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);

        Intent next = splashLeadsTo();

        assertEquals(OnboardingPage.class.getName(), next.getComponent().getClassName());
        // Exactly one referral row for this device is expected, so a duplicate report of the same
        // install never satisfies the wait.
        StubBackend.waitFor("the install report", () -> referrals(device) == 1);
        assertEquals("NOTRACK", Paper.book().read("code"));
    }

    @Test
    public void laterRunWithTokenAndInterestsOpensHomeAndSendsTheAccountEmail() throws Exception {
        StartUser user = StartUser.guest();
        Paper.book().write("on_boarding", true);
        Paper.book().write("interest_ids", "1,2,3");
        String email = "start" + user.id + "@mail.example";
        String claims = "{\"sub\":\"u" + user.id + "\",\"email\":\"" + email + "\"}";
        // The token is three dot-separated parts with the claims, in unpadded URL-safe Base64, in
        // the middle, so sub and email can be read from it.
        String idToken = "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".sig";
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(idToken, null));
        try {
            Intent next = splashLeadsTo();

            assertEquals(TrendingFollowingPage.class.getName(), next.getComponent().getClassName());
            assertEquals("yes", next.getStringExtra("from_home"));
            // The backend's emails must hold this exact compact JSON object, the email followed by
            // the numeric user id.
            StubBackend.waitFor("the email at the backend", () -> StubBackend.state().getAsJsonArray("emails").toString()
                    .contains("{\"email\":\"" + email + "\",\"user\":" + user.id + "}"));
            StubBackend.waitFor("the email kept", () -> email.equals(Paper.book().read("email")));
        } finally {
            // Signing out in finally keeps a signed-in account from changing the route in later
            // tests, even when an assertion fails.
            FirebaseAuth.getInstance().signOut();
        }
    }

    @Test
    public void onboardedGuestWithoutInterestsIsAskedForThem() throws Exception {
        Paper.book().write("on_boarding", true);

        assertEquals(InterestPage.class.getName(), splashLeadsTo().getComponent().getClassName());
    }

    /**
     * Counts referral rows for the device; rows without device_id are skipped instead of throwing
     * on a null.
     */
    private static int referrals(String device) {
        int n = 0;
        for (JsonElement row : StubBackend.state().getAsJsonArray("referrals")) {
            JsonElement id = row.getAsJsonObject().get("device_id");
            if (id != null && device.equals(id.getAsString())) {
                n++;
            }
        }
        return n;
    }
}
