/*
 * Covers MainActivity through startLeadsTo, which builds it, advances the main looper by one
 * second and returns the activity it started. With an empty book, a fresh ANDROID_ID and the Play
 * Services stub installed, it must open ChooseLanguageActivity and register the device with a
 * non-empty push token. After StartUser.guest() it must open ForYouActivity with from_home yes,
 * report the install with the device id and log a device dump keyed by the user's id; a book
 * holding only a language must also lead to ForYouActivity.
 */
package com.dorvovik.dorvovik.splash_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.dorvovik.dorvovik.ChooseLanguageActivity;
import com.dorvovik.dorvovik.StartUser;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.following_for_you.ForYouActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.UUID;

import io.paperdb.Paper;
import stubs.PlayServices;

/** The legacy start (3.1.7): after a second it opens the language picker or the feed. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void stub() {
        StubBackend.start();
    }

    @Before
    public void freshStore() {
        // Each test starts from an empty book, so a language or token from an earlier test can't
        // change which screen opens.
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().destroy();
    }

    private static Intent startLeadsTo() {
        MainActivity page = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // The hand-off is delayed, so the main looper is advanced by a second before the started
        // activity is read; without it nothing has been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void firstRunChoosesLanguageAndRegistersThePushToken() throws Exception {
        // A random ANDROID_ID per test lets registered() and the referral check find this run's
        // rows among those earlier tests left at the backend.
        String device = UUID.randomUUID().toString();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        // registered() requires a non-empty reg_id, so the test can only pass when a push token is
        // obtained with this stub in place.
        PlayServices.install(RuntimeEnvironment.getApplication());
        Intent next = startLeadsTo();

        assertEquals(ChooseLanguageActivity.class.getName(), next.getComponent().getClassName());
        StubBackend.waitFor("register_device with the push token", () -> registered(device));
    }

    @Test
    public void storedTokenOrLanguageOpensTheFeedAndTheInstallIsReported() throws Exception {
        String device = UUID.randomUUID().toString();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        StartUser user = StartUser.guest();
        Intent next = startLeadsTo();
        assertEquals(ForYouActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("yes", next.getStringExtra("from_home"));
        // the install is reported, and the reply sends the phone's configuration under the stored user id
        StubBackend.waitFor("the install report", () -> StubBackend.state().getAsJsonArray("referrals").toString()
                .contains("\"android_id\":\"" + device + "\""));
        StubBackend.waitFor("the device dump", () -> dumpedFor(user.id));

        // A fresh book holding only a language shows that the language alone, without the guest's
        // data, is enough to open the feed.
        Paper.book().destroy();
        Paper.book().write("language", "Tamil");
        assertEquals(ForYouActivity.class.getName(), startLeadsTo().getComponent().getClassName());
    }

    private static boolean registered(String device) {
        for (JsonElement d : StubBackend.state().getAsJsonArray("devices")) {
            JsonObject row = d.getAsJsonObject();
            // has() skips rows without dev_id, where get() would return null and the call on it
            // would throw.
            if (row.has("dev_id") && device.equals(row.get("dev_id").getAsString()) && !row.get("reg_id").getAsString().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each log row with a dump carries a JSON string; it is parsed and must have a top-level key
     * equal to the user id, e.g. "42" for user 42.
     */
    private static boolean dumpedFor(int userId) {
        for (JsonElement log : StubBackend.state().getAsJsonArray("logs")) {
            JsonObject row = log.getAsJsonObject();
            if (row.has("dump") && JsonParser.parseString(row.get("dump").getAsString()).getAsJsonObject().has(String.valueOf(userId))) {
                return true;
            }
        }
        return false;
    }
}
