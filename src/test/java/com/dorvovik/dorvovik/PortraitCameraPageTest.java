/*
 * Exercises the recorder screen under Robolectric, where clips arrive in one of two ways. Either
 * addClips injects them as a gallery result, or record taps are used and media then fills the
 * named clip files with the local ffmpeg. CreateTestSupport.decoders is given each file with a
 * length in milliseconds before Done is pressed. Most tests then read the intent started for
 * ThumbnailNewPage and its filename, duration and hash_tag extras. Joins, speed changes and
 * cropped songs are checked through the exported file's stream lengths, which seconds reads with
 * ffprobe. Background work is driven by idling the main looper and polling with
 * StubBackend.waitFor.
 */
package com.dorvovik.dorvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import com.dorvovik.dorvovik.add_music.ChooseMusicWithTab;
import com.dorvovik.dorvovik.upload_video.CreateTestSupport;
import com.dorvovik.dorvovik.upload_video.VideoGalleryPage;
import com.dorvovik.dorvovik.upload_video.activities.ThumbnailNewPage;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import editor.VideoClip;

/**
 * The recorder: the device camera does not run here, so clips come from the gallery (VideoGalleryPage's
 * result), as a user adds them with the gallery button; Done hands the video on to the cover page.
 */
@RunWith(RobolectricTestRunner.class)
public class PortraitCameraPageTest {

    /**
     * A fresh folder per test for the generated song and video, which JUnit deletes after the
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    /**
     * Single-clip shorthand. The arguments are swapped to fit the varargs overload, which needs
     * the files last.
     */
    private static PortraitCameraPage recorderWithClip(File video, long durationMs) {
        return recorderWithClips(durationMs, video);
    }

    private static PortraitCameraPage recorderWithClips(long durationMs, File... videos) {
        // hash_tag must come back unchanged on the cover intent, as the first test asserts.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PortraitCameraPage.class)
                .putExtra("hash_tag", "#monsoon").putExtra("trending_hashtags_list", "monsoon");
        return addClips(Robolectric.buildActivity(PortraitCameraPage.class, start).setup().get(), durationMs, videos);
    }

    /** Clips added as a user adds them with the gallery button (VideoGalleryPage's result). */
    public static PortraitCameraPage addClips(PortraitCameraPage page, long durationMs, File... videos) {
        // The tap must start VideoGalleryPage. That intent is then taken, so the result can be
        // delivered as though that page had returned.
        page.findViewById(R.id.btn_gallery).performClick();
        Intent gallery = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoGalleryPage.class.getName(), gallery.getComponent().getClassName());
        ArrayList<VideoClip> clips = new ArrayList<>();
        for (File video : videos) {
            VideoClip clip = new VideoClip();
            clip.filePath = video.getAbsolutePath();
            // Every injected clip gets the same length. Callers pass the same value they give
            // CreateTestSupport.decoders.
            clip.durationMillis = durationMs;
            clip.sourceType = 1;
            clips.add(clip);
        }
        // receiveResult runs the page's result handling for the started gallery intent, so the
        // clips enter as if the user had picked them.
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("clips", clips));
        return page;
    }

    @Test
    public void pickedClipGoesOnToTheCoverPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = CreateTestSupport.video(app, "picked.mp4", 4096);
        CreateTestSupport.decoders(video, 12000);
        PortraitCameraPage page = recorderWithClip(video, 12000);
        // the gallery button is worded, the image buttons have their picture
        assertEquals("Gallery", page.uploadButton.getText().toString());
        assertTrue(page.switchCameraButton.getDrawable() != null && page.filterIcon.getHeight() > 0);

        assertEquals(View.VISIBLE, page.doneButton.getVisibility());
        page.doneButton.performClick();

        Intent cover = shadowOf(page).getNextStartedActivity();
        assertEquals(ThumbnailNewPage.class.getName(), cover.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), cover.getStringExtra("filename"));
        // The 12000 ms clip becomes "00:12", as zero-padded minutes and seconds.
        assertEquals("00:12", cover.getStringExtra("duration"));
        assertEquals("#monsoon", cover.getStringExtra("hash_tag"));
    }

    @Test
    public void timedRecordingStartsAfterTheCountdownAndStopsOnTap() throws Exception {
        PortraitCameraPage page = Robolectric.buildActivity(PortraitCameraPage.class).setup().get();
        page.findViewById(R.id.btn_timer).performClick();
        ((android.widget.RadioButton) page.findViewById(R.id.rb_timer_3)).setChecked(true);
        // Choosing the 3-second timer shows the countdown caption and records nothing yet, as the
        // next two asserts show.
        page.findViewById(R.id.btn_timer_select).performClick();

        assertEquals(View.VISIBLE, page.captionText.getVisibility());
        assertEquals(0, page.clips.size());
        // Advancing the looper's clock by exactly the 3 seconds chosen runs the countdown to its
        // end. The caption goes, one clip is started and the chronometer shows.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(View.GONE, page.captionText.getVisibility());
        assertEquals(1, page.clips.size());
        assertEquals(View.VISIBLE, page.chronometer.getVisibility());

        // While the timed clip runs, this tap stops it, and Done then becomes visible.
        page.findViewById(R.id.btn_record).performClick();
        assertEquals(View.VISIBLE, page.doneButton.getVisibility());
        // The clip's path exists only once the page has named it, so its 7000 ms length is given
        // after recording and before Done.
        CreateTestSupport.decoders(new File(page.clips.get(0).filePath), 7000);
        page.doneButton.performClick();

        Intent cover = shadowOf(page).getNextStartedActivity();
        assertEquals(ThumbnailNewPage.class.getName(), cover.getComponent().getClassName());
        assertEquals(page.clips.get(0).filePath, cover.getStringExtra("filename"));
        // 7000 ms shows as "00:07".
        assertEquals("00:07", cover.getStringExtra("duration"));
    }

    @Test
    public void twoRecordedClipsAreJoinedIntoOneVideo() throws Exception {
        PortraitCameraPage page = Robolectric.buildActivity(PortraitCameraPage.class).setup().get();
        // Two takes of 4 and 3 seconds. Their sum, 7 s, is what the joined video must measure.
        for (int seconds : new int[] {4, 3}) {
            page.findViewById(R.id.btn_record).performClick();
            // Idling between the start and stop taps lets work posted by the start run before the
            // stop.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            page.findViewById(R.id.btn_record).performClick();
            // the camera's file (the device camera records nothing here)
            media(new File(page.clips.get(page.clips.size() - 1).filePath), "-f", "lavfi", "-i",
                    "testsrc=size=128x228:rate=10:duration=" + seconds, "-f", "lavfi", "-i", "sine=duration=" + seconds);
        }
        // Only the first clip is passed to decoders, with the 7000 ms total of both takes.
        CreateTestSupport.decoders(new File(page.clips.get(0).filePath), 7000);

        page.doneButton.performClick();
        // The join's posted steps need looper time. A second is given, then waitFor polls until
        // the cover intent is queued.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        StubBackend.waitFor("the cover page", () -> shadowOf(page).peekNextStartedActivity() != null);

        Intent cover = shadowOf(page).getNextStartedActivity();
        assertEquals(ThumbnailNewPage.class.getName(), cover.getComponent().getClassName());
        // ffprobe must find the started file's video stream at 4 + 3 = 7 s, within 0.3 s.
        assertEquals(7.0, seconds(cover.getStringExtra("filename"), "v"), 0.3);
    }

    @Test
    public void failedJoinOfTwoClipsClosesTheDialogAndKeepsTheClips() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // These two files come from CreateTestSupport.video with a byte size, not from ffmpeg, and
        // the test expects joining them to fail.
        File first = CreateTestSupport.video(app, "part1.mp4", 1024);
        File second = CreateTestSupport.video(app, "part2.mp4", 1024);
        CreateTestSupport.decoders(first, 6000);
        PortraitCameraPage page = recorderWithClips(6000, first, second);

        page.doneButton.performClick();
        // The dialog is up right after Done, so the join is running when the looper is advanced.
        assertEquals(true, page.progressDialog.isShowing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        StubBackend.waitFor("the join's end", () -> !page.progressDialog.isShowing());

        // After the failure both clips remain and no cover page was started.
        assertEquals(2, page.clips.size());
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void songCutFromAChosenStartBecomesTheSoundOfTheVideo() throws Exception {
        // A 12 s tone for the song, and a 10 s test pattern with a video stream and no audio
        // stream.
        File song = media(tmp.newFile("song.mp3"), "-f", "lavfi", "-i", "sine=duration=12");
        File video = media(tmp.newFile("picked.mp4"), "-f", "lavfi", "-i", "testsrc=size=128x228:rate=10:duration=10");
        CreateTestSupport.decoders(video, 10000);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PortraitCameraPage.class).putExtra("hash_tag", "#monsoon");
        PortraitCameraPage page = Robolectric.buildActivity(PortraitCameraPage.class, start).setup().get();
        page.musicText.performClick();
        Intent picker = shadowOf(page).getNextStartedActivity();
        assertEquals(ChooseMusicWithTab.class.getName(), picker.getComponent().getClassName());
        models.MusicItem sound = new models.MusicItem();
        sound.musicId = "501";
        sound.name = "Monsoon Beat";
        sound.path = song.getAbsolutePath();
        // The picker's result is delivered as a local item whose path points at the generated
        // song.
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("music_item", sound).putExtra("type", "local"));
        // The crop dialog appears only after the result is handled asynchronously, so its view is
        // awaited.
        StubBackend.waitFor("the music crop dialog", () -> page.audioCropDialog.getView() != null);
        ((SeekBar) page.audioCropDialog.getView().findViewById(R.id.crop_start_seekbar)).setProgress(4);
        page.audioCropDialog.getView().findViewById(R.id.btn_crop_done).performClick();
        StubBackend.waitFor("the music label", () -> "Monsoon Beat".equals(page.musicText.getText().toString()));
        assertEquals("the song from 0:04", 8.0, seconds(page.musicPath, "a"), 0.2);

        // The video is added only after the sound is set, and Done is pressed on the page that
        // addClips returns.
        addClips(page, 10000, video).doneButton.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        StubBackend.waitFor("the cover page", () -> shadowOf(page).peekNextStartedActivity() != null);

        Intent cover = shadowOf(page).getNextStartedActivity();
        assertEquals(ThumbnailNewPage.class.getName(), cover.getComponent().getClassName());
        assertEquals("501", ((models.MusicItem) cover.getSerializableExtra("music_item")).musicId);
        // The exported audio keeps the 8 s of the cut song, while the video stream must be at
        // least as long; the clip itself is 10 s.
        assertEquals(8.0, seconds(cover.getStringExtra("filename"), "a"), 0.2);
        assertTrue(seconds(cover.getStringExtra("filename"), "v") >= 8.0);
    }

    @Test
    public void clipRecordedAtTwiceTheSpeedReachesTheCoverPageAtHalfItsLength() throws Exception {
        PortraitCameraPage page = Robolectric.buildActivity(PortraitCameraPage.class).setup().get();
        // 2x is chosen before recording starts, so the clip is taken at that speed.
        page.speedButton.performClick();
        page.findViewById(R.id.rb_2x).performClick();
        page.findViewById(R.id.btn_record).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        page.findViewById(R.id.btn_record).performClick();
        // the camera's file (the device camera records nothing here)
        File recording = media(new File(page.clips.get(0).filePath), "-f", "lavfi", "-i", "testsrc=size=128x228:rate=10:duration=6",
                "-f", "lavfi", "-i", "sine=duration=6");
        CreateTestSupport.decoders(recording, 6000);

        page.doneButton.performClick();
        StubBackend.waitFor("the cover page", () -> shadowOf(page).peekNextStartedActivity() != null);

        String exported = shadowOf(page).getNextStartedActivity().getStringExtra("filename");
        assertEquals(3.0, seconds(exported, "v"), 0.3);
        assertEquals(3.0, seconds(exported, "a"), 0.3);
    }

    /** A small media file made by the machine's ffmpeg from its generated sources (lavfi). */
    public static File media(File file, String... sources) throws Exception {
        // -y overwrites a file already present, such as tmp.newFile's empty file or the page's
        // clip path. -v error limits ffmpeg's output to errors.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        command.addAll(Arrays.asList(sources));
        // ffmpeg takes the last argument as the output, so it goes after all the sources.
        command.add(file.getAbsolutePath());
        // inheritIO puts ffmpeg's errors in the test log. A nonzero exit fails here, not later on
        // a bad file.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return file;
    }

    /** Seconds of the file's first stream of the kind ("a" or "v"), as ffprobe reads them. */
    public static double seconds(String path, String kind) throws Exception {
        // kind:0 picks the first stream of that kind, and csv=p=0 prints only the bare duration
        // value.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", kind + ":0",
                "-show_entries", "stream=duration", "-of", "csv=p=0", path).start();
        // The output is read to its end before waitFor, so the process cannot stall on a full
        // pipe.
        String out = new String(probe.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).trim();
        probe.waitFor();
        // If ffprobe prints no number, parseDouble throws NumberFormatException and the test
        // fails.
        return Double.parseDouble(out);
    }

    @Test
    public void chosenEffectStaysOnTheCameraAfterSwitchingIt() throws Exception {
        PortraitCameraPage page = Robolectric.buildActivity(PortraitCameraPage.class).setup().get();
        page.findViewById(R.id.btn_cam).performClick();
        // btn_cam brings up the top bar that holds the effects list.
        assertEquals(View.VISIBLE, page.topBar.getVisibility());
        androidx.recyclerview.widget.RecyclerView effects = page.findViewById(R.id.rvFilterView);
        // The test takes SEPIA's enum ordinal as its position in the effects list.
        int sepia = effect.EffectType.SEPIA.ordinal();
        effects.scrollToPosition(sepia);
        // A RecyclerView binds a holder only after layout, so the scroll is awaited before the
        // click.
        StubBackend.waitFor("the Sepia effect", () -> effects.findViewHolderForAdapterPosition(sepia) != null);
        effects.findViewHolderForAdapterPosition(sepia).itemView.performClick();
        // The filter reaches the renderer asynchronously. Its name is then compared with the enum
        // constant's name.
        StubBackend.waitFor("the effect on the preview", () -> page.recorder.renderer.filter != null);
        assertEquals("SEPIA", page.recorder.renderer.filter.name);

        page.findViewById(R.id.btn_switch_camera).performClick();
        // After the camera switch the renderer's filter is polled again and must still be SEPIA.
        StubBackend.waitFor("the effect on the other camera", () -> page.recorder.renderer.filter != null);
        assertEquals("SEPIA", page.recorder.renderer.filter.name);
    }

    @Test
    public void videoShorterThanFiveSecondsIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = CreateTestSupport.video(app, "short.mp4", 1024);
        // 3000 ms is below the 5 s minimum, so Done must show the toast and start nothing.
        CreateTestSupport.decoders(video, 3000);
        PortraitCameraPage page = recorderWithClip(video, 3000);

        page.doneButton.performClick();

        assertEquals("Video should be of minimum 5 seconds", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }
}
