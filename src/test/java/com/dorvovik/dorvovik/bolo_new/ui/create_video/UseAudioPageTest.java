/*
 * Exercises UseAudioPage for one sound passed in as a data.MusicItem extra: the grid of videos
 * made with it, the button that hands it to PortraitCameraPage, the download failure path and the
 * report dialog. Each test signs in through CreateTestSupport and fixes ShadowMediaPlayer's
 * reported duration, so any audio the pages prepare has a known length. The recording test carries
 * on into PortraitCameraPage, cuts the sound from a chosen start and checks the length of the
 * resulting audio. The report test checks what StubBackend.state() holds afterwards.
 */
package com.dorvovik.dorvovik.bolo_new.ui.create_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.PortraitCameraPage;
import com.dorvovik.dorvovik.PortraitCameraPageTest;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.upload_video.CreateTestSupport;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import data.MusicItem;

/** A sound's page: the videos made with it, recording one more with it, cut to a chosen start, and its report. */
@RunWith(RobolectricTestRunner.class)
public class UseAudioPageTest {

    /**
     * Holds the generated video file; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @Test
    public void videosWithTheSoundAreListedAndItOpensTheRecorder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CreateTestSupport.signIn(app, "Sound Fan");
        // Every media source reports 30000 ms with no preparation delay, which sets the 30 s
        // length the cut below is measured against.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        MusicItem sound = new MusicItem();
        sound.id = "501";
        sound.title = "Monsoon Beat";
        sound.author = "Studio Rang";
        sound.audioUrl = "https://storage-host.example/music/monsoon_beat.wav";
        // Counts topics in StubBackend's state whose music_id is 501, so the expected count
        // follows the data instead of being fixed in the test.
        int made = 0;
        for (JsonElement t : StubBackend.state().getAsJsonArray("topics")) {
            JsonObject topic = t.getAsJsonObject();
            made += topic.has("music_id") && topic.get("music_id").getAsInt() == 501 ? 1 : 0;
        }
        // Copied into a final local so the polling lambda can capture it.
        int expected = made;

        UseAudioPage page = Robolectric.buildActivity(UseAudioPage.class,
                new Intent(app, UseAudioPage.class).putExtra("music_item", sound)).setup().get();
        RecyclerView grid = page.findViewById(R.id.rv_videoa);
        StubBackend.waitFor("the videos with the sound", () -> grid.getChildCount() == expected);
        // The counter reads the same number followed by " videos", for example "3 videos" for
        // three matching topics.
        assertEquals(expected + " videos", ((TextView) page.findViewById(R.id.tv_videos)).getText().toString());
        assertEquals("Monsoon Beat", ((TextView) page.findViewById(R.id.tv_music_name)).getText().toString());

        page.findViewById(R.id.btn_use_audio).performClick();
        // Polling on peekNextStartedActivity leaves the intent in place for getNextStartedActivity
        // to take below.
        StubBackend.waitFor("the recorder", () -> shadowOf(page).peekNextStartedActivity() != null);
        Intent start = shadowOf(page).getNextStartedActivity();
        assertEquals(PortraitCameraPage.class.getName(), start.getComponent().getClassName());
        // The recorder receives the sound as a models.MusicItem, a different class from the
        // data.MusicItem passed in, whose musicId carries the id 501.
        assertEquals("501", ((models.MusicItem) start.getSerializableExtra("music_item")).musicId);

        // the sound, stored, is cut from 0:04 and becomes the sound of a 28 s video
        PortraitCameraPage recorder = Robolectric.buildActivity(PortraitCameraPage.class, start).setup().get();
        // The crop dialog's view appears only after the recorder has the sound, so the test waits
        // for it before touching its controls.
        StubBackend.waitFor("the music crop dialog", () -> recorder.audioCropDialog.getView() != null);
        ((SeekBar) recorder.audioCropDialog.getView().findViewById(R.id.crop_start_seekbar)).setProgress(4);
        recorder.audioCropDialog.getView().findViewById(R.id.btn_crop_done).performClick();
        // The sound's title in the recorder marks that the cut has been applied.
        StubBackend.waitFor("the cut sound", () -> "Monsoon Beat".equals(recorder.musicText.getText().toString()));
        // The arguments ask for a 28 second 128x228 clip at 10 frames a second.
        File video = PortraitCameraPageTest.media(tmp.newFile("picked.mp4"), "-f", "lavfi", "-i", "testsrc=size=128x228:rate=10:duration=28");
        CreateTestSupport.decoders(video, 28000);
        PortraitCameraPageTest.addClips(recorder, 28000, video).doneButton.performClick();
        // One second of main looper time lets the done button's posted work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StubBackend.waitFor("the cover page", () -> shadowOf(recorder).peekNextStartedActivity() != null);
        String cover = shadowOf(recorder).getNextStartedActivity().getStringExtra("filename");
        // The 30 s sound cut from second 4 leaves 30 - 4 = 26 s, shorter than the 28 s video, so
        // the output's audio track is expected to last about 26 s, within 0.3 s.
        assertEquals(26.0, PortraitCameraPageTest.seconds(cover, "a"), 0.3);
    }

    @Test
    public void aSoundThatCannotBeDownloadedIsTold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CreateTestSupport.signIn(app, "Sound Fan");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        MusicItem sound = new MusicItem();
        sound.id = "599";
        sound.title = "Gone";
        // This sound's file is expected to fail with a 404, which the page reports as a toast.
        sound.audioUrl = "https://storage-host.example/music/gone.wav";
        UseAudioPage page = Robolectric.buildActivity(UseAudioPage.class,
                new Intent(app, UseAudioPage.class).putExtra("music_item", sound)).setup().get();
        page.findViewById(R.id.btn_use_audio).performClick();
        StubBackend.waitFor("the failure told", () -> "Could not download the audio (404)".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, no recorder is started.
        assertNull("no recorder", shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void optionsShowTheReportReasonsAndTheReportReachesTheBackend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The signed-in user's numeric id is kept because the stored report carries it.
        int me = CreateTestSupport.signIn(app, "Sound Critic");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(25000, 0));
        MusicItem sound = new MusicItem();
        sound.id = "502";
        sound.audioUrl = "https://storage-host.example/music/evening_flute.wav";
        UseAudioPage page = Robolectric.buildActivity(UseAudioPage.class,
                new Intent(app, UseAudioPage.class).putExtra("music_item", sound)).setup().get();
        page.findViewById(R.id.iv_options_toolbar).performClick();
        StubBackend.waitFor("the report dialog", () -> ShadowDialog.getLatestDialog() != null);
        RadioGroup reasons = ShadowDialog.getLatestDialog().findViewById(R.id.radio_reports);
        // The dialog offers three reasons; the second is "Offensive lyrics".
        assertEquals(3, reasons.getChildCount());
        assertEquals("Offensive lyrics", ((RadioButton) reasons.getChildAt(1)).getText().toString());

        reasons.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // Picking the second reason gives report_type "2". JsonArray.contains compares elements by
        // equality, so every field and its JSON type must match, with user a number and the rest
        // strings.
        JsonElement report = JsonParser.parseString("{\"report_type\":\"2\",\"target_id\":\"502\",\"target_type\":\"music\",\"user\":" + me + "}");
        StubBackend.waitFor("the report at the backend", () -> StubBackend.state().getAsJsonArray("reports").contains(report));
    }
}
