package com.dorvovik.dorvovik.upload_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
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

    /** The device's media store (not running here), holding the videos a test puts in it. */
    public static class DeviceVideos extends ContentProvider {
        static final ArrayList<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void chosenVideosGoBackToTheRecorderWithinTheTimeLeft() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File first = CreateTestSupport.video(app, "beach.mp4", 2048);
        File second = CreateTestSupport.video(app, "party.mp4", 2048);
        DeviceVideos.rows.clear();
        DeviceVideos.rows.add(new Object[] {first.getAbsolutePath(), "beach.mp4", 40000L});
        DeviceVideos.rows.add(new Object[] {second.getAbsolutePath(), "party.mp4", 40000L});
        Robolectric.setupContentProvider(DeviceVideos.class, MediaStore.AUTHORITY);
        CreateTestSupport.decoders(first, 40000);

        Intent start = new Intent(app, VideoGalleryPage.class).putExtra("capture_limit", 60000L)
                .putExtra("hash", "#beach").putExtra("trending_hashtags_list", "beach");
        VideoGalleryPage page = Robolectric.buildActivity(VideoGalleryPage.class, start).setup().get();
        RecyclerView grid = page.findViewById(R.id.thumbnailRecyclerView);
        StubBackend.waitFor("the device's videos", () -> grid.getChildCount() == 2);

        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        assertEquals("Video duration should not be more than 60 seconds", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.view_bt_next).performClick();

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        @SuppressWarnings("unchecked")
        ArrayList<VideoClip> clips = (ArrayList<VideoClip>) shadowOf(page).getResultIntent().getSerializableExtra("clips");
        assertEquals(1, clips.size());
        assertEquals(first.getAbsolutePath(), clips.get(0).filePath);
        assertEquals(40000L, clips.get(0).durationMillis);
    }
}
