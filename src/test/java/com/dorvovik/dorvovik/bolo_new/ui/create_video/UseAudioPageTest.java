package com.dorvovik.dorvovik.bolo_new.ui.create_video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.PortraitCameraPage;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.upload_video.CreateTestSupport;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import data.MusicItem;

/** A sound's page: the videos made with it, and recording one more with it. */
@RunWith(RobolectricTestRunner.class)
public class UseAudioPageTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @Test
    public void videosWithTheSoundAreListedAndItOpensTheRecorder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CreateTestSupport.signIn(app, "Sound Fan");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        MusicItem sound = new MusicItem();
        sound.id = "501";
        sound.title = "Monsoon Beat";
        sound.author = "Studio Rang";
        sound.audioUrl = "https://storage-host.example/music/monsoon_beat.wav";
        int made = 0;
        for (JsonElement t : StubBackend.state().getAsJsonArray("topics")) {
            JsonObject topic = t.getAsJsonObject();
            made += topic.has("music_id") && topic.get("music_id").getAsInt() == 501 ? 1 : 0;
        }
        int expected = made;

        UseAudioPage page = Robolectric.buildActivity(UseAudioPage.class,
                new Intent(app, UseAudioPage.class).putExtra("music_item", sound)).setup().get();
        RecyclerView grid = page.findViewById(R.id.rv_videoa);
        StubBackend.waitFor("the videos with the sound", () -> grid.getChildCount() == expected);
        assertEquals(expected + " videos", ((TextView) page.findViewById(R.id.tv_videos)).getText().toString());
        assertEquals("Monsoon Beat", ((TextView) page.findViewById(R.id.tv_music_name)).getText().toString());

        page.findViewById(R.id.btn_use_audio).performClick();
        Intent recorder = shadowOf(page).getNextStartedActivity();
        assertEquals(PortraitCameraPage.class.getName(), recorder.getComponent().getClassName());
        v6.MusicItem track = (v6.MusicItem) recorder.getSerializableExtra("music_item");
        assertEquals("501", track.musicId);
        assertEquals(sound.audioUrl, track.path);
    }
}
