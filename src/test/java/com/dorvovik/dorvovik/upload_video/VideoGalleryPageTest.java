/*
 * Drives VideoGalleryPage, which returns chosen device videos to the recorder as a result instead
 * of starting a screen. Each test seeds the static fake provider and the decoder stubs, opens the
 * page with 60000 ms left to fill and waits for a list to bind. The tests cover a choice capped by
 * the time left, unchoosing a pick, and a file picked through the folder list and a chooser, each
 * returning a serializable list of VideoClip under "clips".
 */
package com.dorvovik.dorvovik.upload_video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import java.util.ArrayList;

import editor.VideoClip;

/** Adding device videos to a recording: VideoGalleryPage as the recorder's gallery button opens it. */
@RunWith(RobolectricTestRunner.class)
public class VideoGalleryPageTest {

    /**
     * Two 40 s clips against 60 s left: the first fits, the second would make 80 s and is refused
     * with a toast, so one clip comes back.
     */
    @Test
    public void chosenVideosGoBackToTheRecorderWithinTheTimeLeft() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File first = CreateTestSupport.video(app, "beach.mp4", 2048);
        File second = CreateTestSupport.video(app, "party.mp4", 2048);
        // The provider rows are static and shared across tests, so they are cleared before adding
        // this test's two.
        CreateTestSupport.DeviceMedia.rows.clear();
        CreateTestSupport.DeviceMedia.add(1, first, 40000);
        CreateTestSupport.DeviceMedia.add(2, second, 40000);
        Robolectric.setupContentProvider(CreateTestSupport.DeviceMedia.class, MediaStore.AUTHORITY);
        // Only the first file gets decoder metadata; it is the only one expected back.
        CreateTestSupport.decoders(first, 40000);

        // capture_limit is a long in milliseconds; nothing here checks the hashtag extras.
        Intent start = new Intent(app, VideoGalleryPage.class).putExtra("capture_limit", 60000L)
                .putExtra("hash", "#beach").putExtra("trending_hashtags_list", "beach");
        VideoGalleryPage page = Robolectric.buildActivity(VideoGalleryPage.class, start).setup().get();
        RecyclerView grid = page.findViewById(R.id.thumbnailRecyclerView);
        StubBackend.waitFor("the device's videos", () -> grid.getChildCount() == 2);

        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        assertEquals("Video duration should not be more than 60 seconds", ShadowToast.getTextOfLatestToast());
        // view_bt_next is the tap target and next the drawn button; equal screen positions show
        // the target lies over what is seen.
        int[] button = new int[2], tapArea = new int[2];
        page.findViewById(R.id.next).getLocationOnScreen(button);
        page.findViewById(R.id.view_bt_next).getLocationOnScreen(tapArea);
        assertArrayEquals("Next is tapped where it is seen", button, tapArea);
        page.findViewById(R.id.view_bt_next).performClick();

        assertTrue(page.isFinishing());
        // The choice goes back as a result with RESULT_OK, not as a new screen.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        @SuppressWarnings("unchecked")
        ArrayList<VideoClip> clips = (ArrayList<VideoClip>) shadowOf(page).getResultIntent().getSerializableExtra("clips");
        assertEquals(1, clips.size());
        // Each clip holds the file's absolute path and its duration in milliseconds, here the
        // 40000 the row gave.
        assertEquals(first.getAbsolutePath(), clips.get(0).filePath);
        assertEquals(40000L, clips.get(0).durationMillis);
    }

    /**
     * 40000 ms is more than half of the 60000 ms left; a second tap on the same cell removes the
     * pick.
     */
    @Test
    public void chosenVideoLongerThanHalfTheTimeLeftCanBeUnchosen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File clip = CreateTestSupport.video(app, "picnic.mp4", 2048);
        CreateTestSupport.DeviceMedia.rows.clear();
        CreateTestSupport.DeviceMedia.add(1, clip, 40000);
        Robolectric.setupContentProvider(CreateTestSupport.DeviceMedia.class, MediaStore.AUTHORITY);
        CreateTestSupport.decoders(clip, 40000);
        VideoGalleryPage page = Robolectric.buildActivity(VideoGalleryPage.class,
                new Intent(app, VideoGalleryPage.class).putExtra("capture_limit", 60000L)).setup().get();
        RecyclerView grid = page.findViewById(R.id.thumbnailRecyclerView);
        StubBackend.waitFor("the device's videos", () -> grid.getChildCount() == 1);

        grid.getChildAt(0).performClick();
        // One 40 s pick within 60 s enables Next.
        assertTrue(page.findViewById(R.id.next).isEnabled());
        grid.getChildAt(0).performClick();

        // Unchoosing takes the clip's time off again, so the total is 0 and Next is disabled with
        // nothing to send.
        assertEquals(0L, page.getSelectedDuration());
        assertFalse(page.findViewById(R.id.next).isEnabled());
    }

    @Test
    public void videoPickedThroughMoreVideosGoesBackToTheRecorder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File listed = CreateTestSupport.video(app, "listed.mp4", 2048);
        File elsewhere = CreateTestSupport.video(app, "elsewhere.mp4", 2048);
        CreateTestSupport.DeviceMedia.rows.clear();
        CreateTestSupport.DeviceMedia.add(1, listed, 20000);
        Robolectric.setupContentProvider(CreateTestSupport.DeviceMedia.class, MediaStore.AUTHORITY);
        // The file not in the provider gets decoder metadata, which is where its expected 20000 ms
        // comes from.
        CreateTestSupport.decoders(elsewhere, 20000);
        VideoGalleryPage page = Robolectric.buildActivity(VideoGalleryPage.class,
                new Intent(app, VideoGalleryPage.class).putExtra("capture_limit", 60000L)).setup().get();
        RecyclerView folders = page.findViewById(R.id.folder_name_rv);
        page.findViewById(R.id.folder_r).performClick();
        // With one device video the folder list shows three entries once loaded; the third starts
        // a chooser.
        StubBackend.waitFor("the folder list", () -> folders.getChildCount() == 3);

        folders.getChildAt(2).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        // The chooser's result is delivered by hand, a file Uri pointing at the video outside the
        // provider.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(elsewhere)));

        // A chooser pick finishes the page at once, with no Next tap.
        assertTrue(page.isFinishing());
        @SuppressWarnings("unchecked")
        ArrayList<VideoClip> clips = (ArrayList<VideoClip>) shadowOf(page).getResultIntent().getSerializableExtra("clips");
        assertEquals(1, clips.size());
        assertEquals(elsewhere.getAbsolutePath(), clips.get(0).filePath);
        assertEquals(20000L, clips.get(0).durationMillis);
    }
}
