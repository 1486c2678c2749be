/*
 * Robolectric tests of ChooseLanguageActivity against StubBackend. A new device that picks Tamil
 * becomes a guest, with the choice stored in Paper and in its backend profile as language id "3".
 * A signed-in user who continues without a pick gets id "2". Both tests end with ForYouActivity
 * started. Each test begins with an empty Paper store, a fresh random ANDROID_ID and storage,
 * audio and camera permissions granted.
 */
package com.dorvovik.dorvovik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.dorvovik.dorvovik.following_for_you.ForYouActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import io.paperdb.Paper;

@RunWith(RobolectricTestRunner.class)
public class ChooseLanguageActivityTest {

    @BeforeClass
    public static void stub() {
        StubBackend.start();
    }

    @Before
    public void freshDevice() {
        Application app = RuntimeEnvironment.getApplication();
        Paper.init(app);
        Paper.book().destroy();
        // A new random ANDROID_ID per test presents each test to the backend as a different
        // device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        // Granted up front, so no permission is missing while the screen runs its flow.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    private static ChooseLanguageActivity open() {
        return Robolectric.buildActivity(ChooseLanguageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChooseLanguageActivity.class)).setup().get();
    }

    @Test
    public void newUserPicksLanguageAndBecomesAGuest() throws Exception {
        ChooseLanguageActivity page = open();
        // Tapping the option alone leads on to the feed; no continue tap is made in this test.
        page.findViewById(R.id.tamil).performClick();

        StubBackend.waitFor("the feed", () -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(ForYouActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Tamil", Paper.book().read("language"));
        // guest_user "1" and the user_id the screen stored identify the guest created at the
        // backend, whose profile is then read back.
        assertEquals("1", Paper.book().read("guest_user"));
        StartUser guest = StartUser.of(Integer.parseInt(Paper.book().read("user_id")));
        assertEquals("3", guest.profile().get("language").getAsString());
    }

    @Test
    public void signedInUserContinuingWithoutAPickGetsHindi() throws Exception {
        StartUser user = StartUser.guest();
        ChooseLanguageActivity page = open();
        page.findViewById(R.id.rl_continue_arrow).performClick();

        StubBackend.waitFor("the feed", () -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(ForYouActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // With no option picked, the continue arrow saves language id "2", the value the test name
        // ties to Hindi.
        assertEquals("2", user.profile().get("language").getAsString());
    }
}
