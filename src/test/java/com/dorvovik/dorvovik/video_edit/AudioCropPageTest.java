/*
 * Opens AudioCropPage for a library track next to a 12 s video, waits for the track's waveform,
 * types a 12 s start and a 20.5 s end and taps Next. The result must be RESULT_OK, a cropped WAV
 * of about 8.5 s and the same track passed back.
 */
package com.dorvovik.dorvovik.video_edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.upload_video.CreateTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import models.MusicItem;

/** Cropping a track to a range: AudioCropPage as the music picker opens it for a library track. */
@RunWith(RobolectricTestRunner.class)
public class AudioCropPageTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @Test
    public void chosenRangeOfTheTrackIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = CreateTestSupport.video(app, "rec_crop.mp4", 2048);
        CreateTestSupport.decoders(video, 12000);
        MusicItem track = new MusicItem();
        track.musicId = "503";
        track.name = "Street Dhol";
        track.authorName = "Ravi Kumar";
        track.path = "https://storage-host.example/music/street_dhol.wav";
        track.type = "library";
        Intent start = new Intent(app, AudioCropPage.class).putExtra("music_item", track).putExtra("type", "library")
                .putExtra("filename", video.getAbsolutePath());
        AudioCropPage page = Robolectric.buildActivity(AudioCropPage.class, start).setup().get();
        // audioData stays null until the waveform is loaded, so the range is typed only after.
        StubBackend.waitFor("the track's waveform", () -> page.audioData != null);
        // The track lasts 40000 ms, so a range ending at 20.5 s lies inside it.
        assertEquals(40000, page.audioData.getDurationMs());

        ((EditText) page.findViewById(R.id.starttext)).setText("12");
        ((EditText) page.findViewById(R.id.endtext)).setText("20.5");
        // Times are typed in seconds with decimals allowed: 20.5 − 12 = 8.5 s.
        page.findViewById(R.id.next).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        File cropped = new File(shadowOf(page).getResultIntent().getStringExtra("audio_path_trim"));
        // 8.5 s of the 8 kHz 16-bit track, to the waveform's resolution (one frame of 1024 samples)
        long samples = (cropped.length() - 44) / 2;
        // 8.5 s × 8000 samples per second = 68000, give or take one 1024-sample frame.
        assertTrue("cropped to " + samples + " samples", Math.abs(samples - 68000) <= 1024);
        assertEquals("503", ((MusicItem) shadowOf(page).getResultIntent().getSerializableExtra("music_item")).musicId);
    }
}
