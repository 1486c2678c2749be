/*
 * Opens the category screen for the category id passed as the "id" extra, against the stub
 * backend, with Paper wiped before each test. The first test signs a user in and stores their
 * token and the followed categories "1,2" in Paper. It checks the header and that tapping the
 * first video starts LandingActivity with the videos. It then follows the category and waits until
 * both the backend profile and Paper hold the id as the third entry. The second test opens an id
 * the backend does not know and checks that tapping follow leaves the button reading "follow".
 */
package com.dorvovik.dorvovik.particular_category;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.landing.LandingActivity;
import com.google.gson.JsonArray;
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
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import io.paperdb.Paper;
import stubs.StubServer;

/** A category opened from a category notification (BlankNotificationActivity: its "id"): its videos and its follow button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ParticularCategoryActivityTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @Before
    public void noStoredState() {   // Paper's book outlives a test in this JVM
        // init must come before destroy; a book left by an earlier test would otherwise carry a
        // token or categories into this one.
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().destroy();
    }

    /** Signs a new user in at the backend (as the login screens do) and returns the reply. */
    private static JsonObject signIn() throws Exception {
        // No request method is set, but writing to the output stream makes HttpURLConnection send
        // a POST. No Authorization header is sent because no user exists yet.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + StubServer.address() + "/api/v1/fb_profile_settings/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // The body is written already form-encoded, so the "+" stands for the space in the
            // name.
            out.write("activity=google_login&name=Category+Fan".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    public void theCategoryListsItsVideosAndFollowingItReachesTheProfile() throws Exception {
        JsonObject login = signIn();
        int userId = login.getAsJsonObject("user").get("id").getAsInt();
        Paper.book().write("access_token", login.get("access").getAsString());
        // The follow is expected to extend this comma-separated list, which ends as "1,2,4".
        Paper.book().write("categories", "1,2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParticularCategoryActivity.class)
                .putExtra("id", "4").putExtra("notification_id", "");
        ParticularCategoryActivity page = Robolectric.buildActivity(ParticularCategoryActivity.class, intent).setup().get();
        RecyclerView grid = page.findViewById(R.id.topic_rv);
        // The grid binds rows only after the backend replies; a non-null holder at position 0
        // means the first video is on screen.
        StubBackend.waitFor("the category's video", () -> grid.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Food", ((TextView) page.findViewById(R.id.tv_category_name)).getText().toString());
        // The count is read as text, so the stub data must hold exactly one video in category 4.
        assertEquals("1", ((TextView) page.findViewById(R.id.tv_category_video_count)).getText().toString());

        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vb_image).performClick();
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), play.getComponent().getClassName());
        // The started intent carries the videos as a serializable ArrayList under "video_bytes",
        // and its first entry must be the video tapped.
        @SuppressWarnings("unchecked")
        ArrayList<Topic> videos = (ArrayList<Topic>) play.getSerializableExtra("video_bytes");
        assertEquals("102", videos.get(0).getId());

        Button follow = page.findViewById(R.id.bt_category_follow);
        follow.performClick();
        // Polls the backend's own user record. It passes only when sub_category has three entries
        // and the last is 4, which matches Paper's "1,2" followed by the new id.
        StubBackend.waitFor("the followed category in the profile", () -> {
            for (JsonElement u : StubBackend.state().getAsJsonArray("users")) {
                JsonObject user = u.getAsJsonObject();
                if (user.get("id").getAsInt() == userId) {
                    JsonArray followed = user.getAsJsonObject("userprofile").getAsJsonArray("sub_category");
                    return followed.size() == 3 && followed.get(2).getAsInt() == 4;
                }
            }
            // The new user is not yet in the state, so the wait goes on.
            return false;
        });
        // The button is read only once it is enabled again, so the text reflects the finished
        // request.
        StubBackend.waitFor("the button to say so", () -> follow.isEnabled());
        assertEquals(page.getString(R.string.following), follow.getText().toString());
        assertEquals("1,2,4", Paper.book().read("categories"));
    }

    @Test
    public void aCategoryThatIsGoneDoesNotCrashOnFollow() throws Exception {
        // No token, no stored categories and no "notification_id" extra: only the unknown id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParticularCategoryActivity.class).putExtra("id", "999");
        ParticularCategoryActivity page = Robolectric.buildActivity(ParticularCategoryActivity.class, intent).setup().get();
        // isloading turns false once the details request has ended, here with a failure, so the
        // tap below hits a screen that has no category.
        StubBackend.waitFor("the details to fail", () -> !page.isloading);

        Button follow = page.findViewById(R.id.bt_category_follow);
        follow.performClick();
        assertEquals(page.getString(R.string.follow), follow.getText().toString());
    }
}
