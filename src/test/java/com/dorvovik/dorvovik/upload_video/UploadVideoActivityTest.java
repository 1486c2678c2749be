/*
 * Drives UploadVideoActivity under Robolectric from its gallery tab. galleryTabWith seeds a
 * one-row fake media provider and metadata stubs for the file, opens the screen with a hashtag,
 * turns to the gallery page and taps the only thumbnail. One pick is long enough to reach
 * ThumbnailActivity, and the other is refused with a toast.
 */
package com.dorvovik.dorvovik.upload_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.SignedInUser;
import com.dorvovik.dorvovik.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The older line's start: UploadVideoActivity's gallery tab, as the older screens' "add video" opens it. */
@RunWith(RobolectricTestRunner.class)
public class UploadVideoActivityTest {

    private static UploadVideoActivity galleryTabWith(File video, String durationMs) throws Exception {
        // Granting camera, audio and storage up front lets any permission check the screen makes
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // DeviceMedia keeps its rows in a static list, so leftovers from an earlier test would add
        // thumbnails and break the wait for exactly one.
        CreateTestSupport.DeviceMedia.rows.clear();
        // The row gets 0 as its third value; the duration the tests check is given to the metadata
        // stub below.
        CreateTestSupport.DeviceMedia.add(7, video, 0);
        Robolectric.setupContentProvider(CreateTestSupport.DeviceMedia.class, MediaStore.AUTHORITY);
        // Metadata is keyed by absolute path; 1280 high by 720 wide is a portrait frame.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), UploadVideoActivity.class).putExtra("hash_tag", "#kite");
        UploadVideoActivity page = Robolectric.buildActivity(UploadVideoActivity.class, start).setup().get();
        // Page 1 of the pager is the gallery tab.
        page.viewPager.setCurrentItem(1);
        // Waits until the fragment has a view and its grid has bound the single row, since a tap
        // any earlier finds no child.
        StubBackend.waitFor("the gallery grid", () -> page.galleryFragment.getView() != null
                && ((RecyclerView) page.galleryFragment.getView().findViewById(R.id.thumbnailRecyclerView)).getChildCount() == 1);
        ((RecyclerView) page.galleryFragment.getView().findViewById(R.id.thumbnailRecyclerView)).getChildAt(0)
                .findViewById(R.id.mediastoreImageView).performClick();
        return page;
    }

    /**
     * A signed-in user's 95000 ms pick goes on to the cover page and the gallery screen finishes.
     */
    @Test
    public void pickedVideoGoesToTheCoverAndTitlePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubBackend.start();
        SignedInUser.signUp(app, "Kite Maker");   // "add video" opens this for a signed-in user
        File video = CreateTestSupport.video(app, "kite.mp4", 2048);
        UploadVideoActivity page = galleryTabWith(video, "95000");

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ThumbnailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), next.getStringExtra("filename"));
        // 95000 ms is 95 s, that is 1 minute 35 seconds, written as 01:35.
        assertEquals("01:35", next.getStringExtra("duration"));
        assertEquals("#kite", next.getStringExtra("hash_tag"));
        assertTrue(page.isFinishing());
        // The cover page is built from the very intent sent, so it sees the same extras.
        ThumbnailActivity cover = Robolectric.buildActivity(ThumbnailActivity.class, next).setup().get();
        // A height above 0 means submit was laid out with room, not just inflated.
        assertTrue("submit is on the screen", cover.findViewById(R.id.submit).getHeight() > 0);
    }

    /**
     * 44900 ms is just under the 45 s minimum the toast names.
     */
    @Test
    public void videoShorterThan45SecondsIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UploadVideoActivity page = galleryTabWith(CreateTestSupport.video(app, "blink.mp4", 1024), "44900");

        assertEquals("Video duration should not be less than 45 sec", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }
}
