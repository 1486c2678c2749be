/*
 * Opens ThumbnailNewPage with a 12 s video, picks a candidate frame and taps Next, then checks the
 * intent to EditImagePage. The chosen frame must be saved as a real 72-wide image, named in the
 * address, with its size and the video path carried along.
 */
package com.dorvovik.dorvovik.upload_video.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.upload_video.CreateTestSupport;
import com.dorvovik.dorvovik.video_edit.EditImagePage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Choosing the cover: ThumbnailNewPage as the recorder opens it with the finished video. */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailNewPageTest {

    /**
     * Started once for the class; every test here uses the same stub backend.
     */
    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @Test
    public void chosenFrameIsSavedAndHandedToTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = CreateTestSupport.video(app, "rec_cover.mp4", 4096);
        // The decoders get 12000 ms, matching the 00:12 duration extra.
        CreateTestSupport.decoders(video, 12000);
        Intent start = new Intent(app, ThumbnailNewPage.class).putExtra("filename", video.getAbsolutePath())
                .putExtra("duration", "00:12").putExtra("storage_path", video.getAbsolutePath()).putExtra("height", 1280)
                .putExtra("trending_hashtags_list", "").putExtra("hash_tag", "");
        ThumbnailNewPage page = Robolectric.buildActivity(ThumbnailNewPage.class, start).setup().get();

        page.findViewById(R.id.thumbnail_2).performClick();
        // A width above 0 means the arrow was laid out, not only present.
        assertTrue("the next arrow is seen", page.findViewById(R.id.next_icon).getWidth() > 0);
        page.findViewById(R.id.next_icon).performClick();

        Intent editor = shadowOf(page).getNextStartedActivity();
        assertEquals(EditImagePage.class.getName(), editor.getComponent().getClassName());
        File cover = (File) editor.getSerializableExtra("thumbnail_file");
        assertTrue(cover.exists());
        // Decoding the saved file shows it is an image; its width of 72 matches thumb_width below.
        assertEquals(72, BitmapFactory.decodeFile(cover.getAbsolutePath()).getWidth());
        // The address is the file name with a leading slash, not a full path.
        assertEquals("/" + cover.getName(), editor.getStringExtra("thumbnail_address"));
        assertEquals(72, editor.getIntExtra("thumb_width", 0));
        // 72 by 128 is a portrait frame, width under height.
        assertEquals(128, editor.getIntExtra("thumb_height", 0));
        assertEquals(video.getAbsolutePath(), editor.getStringExtra("filename"));
    }
}
