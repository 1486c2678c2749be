/*
 * Runs UploadVideoService with the access token removed, so the video reaches S3 but create_topic
 * is refused, and checks where that failure lands. The first test registers both the newer
 * UploadListener and the legacy OnProgressUpdateListener, waits for both to report the same
 * message, then checks the static errorMessage, that the backend's s3 list holds this run's key
 * and that no topic took the title. The second opens LandingPage on video 101 and follows the
 * upload on its banner: progress stops at 95, Retry restarts the service with the same key and
 * Close hides the banner. forgetListeners clears the static listeners after each test.
 */
package com.dorvovik.dorvovik.servies;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.landing.LandingPage;
import com.dorvovik.dorvovik.upload_video.CreateTestSupport;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.paperdb.Paper;

/** The upload service's failures reach the screens that follow the upload. */
@RunWith(RobolectricTestRunner.class)
public class UploadVideoServiceTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    /** The extras UploadNewPage gives the service. */
    private static Intent upload(File video, File cover, String key) {
        // Both S3 keys are built from one key, so the s3 check and the retry check can pick out
        // this run's upload; for key k the video goes to public/video_bytes/k.mp4.
        return new Intent(RuntimeEnvironment.getApplication(), UploadVideoService.class)
                .putExtra("title", "Failing upload")
                .putExtra("category_list", "1,")
                .putExtra("selected_language", "1")
                .putExtra("duration", "00:07")
                .putExtra("aws_video_file", video)
                .putExtra("aws_thumbnail_file", cover)
                .putExtra("aws_file_key", "public/video_bytes/" + key + ".mp4")
                .putExtra("aws_thumb_key", "public/video_byte_thumbnails/" + key + ".jpeg");
    }

    @After
    public void forgetListeners() {
        // These listeners are static and outlive a test; left set, the first test's listeners
        // would still receive the next test's events.
        UploadVideoService.uploadListener = null;
        UploadVideoService.listener = null;
        UploadVideoService.setOnProgressProfileChangedListener(null);
    }

    @Test
    public void refusedRegistrationReachesEveryListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Paper.init(app);
        // Removing the token is how both tests provoke the refused registration.
        Paper.book().delete("access_token");
        List<String> failures = new ArrayList<>();
        UploadVideoService.uploadListener = new UploadVideoService.UploadListener() {
            @Override
            public void onUploadFailed(int code, String message) {
                failures.add("new: " + message);
            }
        };
        UploadVideoService.setOnProgressProfileChangedListener(new UploadVideoService.OnProgressUpdateListener() {
            // Progress isn't checked in this test; only the legacy error callback is recorded.
            @Override
            public void onProgressUpdate(int progress, String message, boolean finished, String imagePath) {
            }

            @Override
            public void onErrorUpload(String message) {
                failures.add("legacy: " + message);
            }
        });
        // nanoTime makes the key unique within the JVM, so objects from earlier runs in the
        // backend's s3 list can't match the check below.
        String key = "signed_out_" + System.nanoTime();
        Robolectric.buildService(UploadVideoService.class,
                upload(CreateTestSupport.video(app, key + ".mp4", 2048), CreateTestSupport.cover(app, key + ".jpg"), key))
                .create().startCommand(0, 1);
        // One entry per listener; contains below makes the checks independent of which listener
        // reported first.
        StubBackend.waitFor("the failure", () -> failures.size() == 2);

        assertTrue(failures.contains("new: Upload failed. Please retry."));
        assertTrue(failures.contains("legacy: Upload failed. Please retry."));
        assertEquals("Upload failed. Please retry.", UploadVideoService.errorMessage);
        boolean uploaded = false;
        for (JsonElement o : StubBackend.state().getAsJsonArray("s3")) {
            // |= keeps the flag true once any stored object's key ends with this run's file name.
            uploaded |= o.getAsJsonObject().get("key").getAsString().endsWith(key + ".mp4");
        }
        assertTrue("the video reached S3 before create_topic refused it", uploaded);
        for (JsonElement t : StubBackend.state().getAsJsonArray("topics")) {
            // No topic may carry the test title, showing the refusal left no topic behind.
            assertTrue(!t.getAsJsonObject().get("title").getAsString().equals("Failing upload"));
        }
    }

    @Test
    public void theOpenPlayersBannerShowsTheUploadAndRetriesAFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Paper.init(app);
        Paper.book().delete("access_token");
        // The player is open before the service starts, so its banner is there from the upload's
        // first update.
        LandingPage player = Robolectric.buildActivity(LandingPage.class,
                new Intent(app, LandingPage.class).putExtra("id", "101")).setup().get();
        String key = "banner_" + System.nanoTime();
        Robolectric.buildService(UploadVideoService.class,
                upload(CreateTestSupport.video(app, key + ".mp4", 2048), CreateTestSupport.cover(app, key + ".jpg"), key))
                .create().startCommand(0, 1);
        View banner = player.findViewById(R.id.upload_banner);
        StubBackend.waitFor("the banner", () -> banner.getVisibility() == View.VISIBLE);
        StubBackend.waitFor("the failure", () -> player.findViewById(R.id.btn_upload_retry).getVisibility() == View.VISIBLE);
        assertEquals("Upload failed. Please retry.", ((TextView) player.findViewById(R.id.tv_upload_title)).getText().toString());
        // 95 is where the bar is expected to stand once the upload reached processing; the failure
        // comes after it and leaves the bar there.
        assertEquals("the processing step reached", 95, ((ProgressBar) player.findViewById(R.id.pb_upload)).getProgress());

        player.findViewById(R.id.btn_upload_retry).performClick();
        // The regex strips the folder path and .mp4: public/video_bytes/banner_123.mp4 becomes
        // banner_123, which must equal this run's key.
        assertEquals(key, shadowOf(app).getNextStartedService().getStringExtra("aws_file_key").replaceAll(".*/|\\.mp4", ""));
        player.findViewById(R.id.btn_upload_close).performClick();
        assertEquals(View.GONE, banner.getVisibility());
    }
}
