package com.dorvovik.dorvovik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.dorvovik.dorvovik.upload_video.CreateTestSupport;
import com.dorvovik.dorvovik.upload_video.VideoGalleryPage;
import com.dorvovik.dorvovik.upload_video.activities.ThumbnailNewPage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import editor.VideoClip;

/**
 * The recorder: the device camera does not run here, so clips come from the gallery (VideoGalleryPage's
 * result), as a user adds them with the gallery button; Done hands the video on to the cover page.
 */
@RunWith(RobolectricTestRunner.class)
public class PortraitCameraPageTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    private static PortraitCameraPage recorderWithClip(File video, long durationMs) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PortraitCameraPage.class)
                .putExtra("hash_tag", "#monsoon").putExtra("trending_hashtags_list", "monsoon");
        PortraitCameraPage page = Robolectric.buildActivity(PortraitCameraPage.class, start).setup().get();
        page.findViewById(R.id.btn_gallery).performClick();
        Intent gallery = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoGalleryPage.class.getName(), gallery.getComponent().getClassName());
        VideoClip clip = new VideoClip();
        clip.filePath = video.getAbsolutePath();
        clip.durationMillis = durationMs;
        clip.sourceType = 1;
        ArrayList<VideoClip> clips = new ArrayList<>();
        clips.add(clip);
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("clips", clips));
        return page;
    }

    @Test
    public void pickedClipGoesOnToTheCoverPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = CreateTestSupport.video(app, "picked.mp4", 4096);
        CreateTestSupport.decoders(video, 12000);
        PortraitCameraPage page = recorderWithClip(video, 12000);

        assertEquals(View.VISIBLE, page.doneButton.getVisibility());
        page.doneButton.performClick();

        Intent cover = shadowOf(page).getNextStartedActivity();
        assertEquals(ThumbnailNewPage.class.getName(), cover.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), cover.getStringExtra("filename"));
        assertEquals("00:12", cover.getStringExtra("duration"));
        assertEquals("#monsoon", cover.getStringExtra("hash_tag"));
    }

    @Test
    public void videoShorterThanFiveSecondsIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = CreateTestSupport.video(app, "short.mp4", 1024);
        CreateTestSupport.decoders(video, 3000);
        PortraitCameraPage page = recorderWithClip(video, 3000);

        page.doneButton.performClick();

        assertEquals("Video should be of minimum 5 seconds", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }
}
