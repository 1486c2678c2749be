/*
 * Reaches VideoGalleryActivity as the camera tab does. galleryWith seeds one device video with a
 * given duration in the fake provider and the decoder stubs, opens UploadVideoActivity, taps the
 * camera fragment's upload button, builds the gallery from the intent that tap started and taps
 * the single thumbnail. A 65 s pick goes on to ThumbnailActivity when Next is tapped; a 121 s pick
 * raises a toast and Next starts nothing.
 */
package com.dorvovik.dorvovik.upload_video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The older line's gallery by folder: VideoGalleryActivity, opened by the camera tab's gallery button. */
@RunWith(RobolectricTestRunner.class)
public class VideoGalleryActivityTest {

    private static VideoGalleryActivity galleryWith(File video, int durationMs) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CreateTestSupport.DeviceMedia.rows.clear();
        // Here the row carries the duration itself, and the decoders get the same value, so both
        // sources agree.
        CreateTestSupport.DeviceMedia.add(3, video, durationMs);
        Robolectric.setupContentProvider(CreateTestSupport.DeviceMedia.class, MediaStore.AUTHORITY);
        CreateTestSupport.decoders(video, durationMs);
        UploadVideoActivity host = Robolectric.buildActivity(UploadVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UploadVideoActivity.class).putExtra("hash_tag", "#kite")).setup().get();
        // The hashtag reaches the gallery only through the intent this tap starts, which is why
        // the gallery is built from it.
        host.videoFragment.getView().findViewById(R.id.upload_video).performClick();
        Intent start = shadowOf(host).getNextStartedActivity();
        VideoGalleryActivity page = Robolectric.buildActivity(VideoGalleryActivity.class, start).setup().get();
        RecyclerView grid = page.findViewById(R.id.thumbnailRecyclerView);
        // Polls until the grid has bound its one row; tapping earlier finds no child.
        StubBackend.waitFor("the device's videos", () -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.mediastoreImageView).performClick();
        return page;
    }

    @Test
    public void chosenVideoGoesToTheCoverAndTitlePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = CreateTestSupport.video(app, "kite_day.mp4", 2048);
        // 65000 ms is 65 s, read as 01:05 and inside the two-minute maximum.
        VideoGalleryActivity page = galleryWith(video, 65000);

        page.findViewById(R.id.view_bt_next).performClick();

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ThumbnailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), next.getStringExtra("filename"));
        assertEquals("01:05", next.getStringExtra("duration"));
        assertEquals("#kite", next.getStringExtra("hash_tag"));
    }

    @Test
    public void videoLongerThanTwoMinutesIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 121000 ms is one second over the 120000 ms of two minutes, so the pick is refused when
        // tapped.
        VideoGalleryActivity page = galleryWith(CreateTestSupport.video(app, "long_day.mp4", 2048), 121000);

        assertEquals("Video duration should not be more than 2 mins", ShadowToast.getTextOfLatestToast());
        // Next is tapped anyway to show that a refused pick leaves nothing to send on.
        page.findViewById(R.id.view_bt_next).performClick();
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }
}
