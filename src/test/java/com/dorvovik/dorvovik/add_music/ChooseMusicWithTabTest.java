/*
 * Picks a track from the music library tab and checks the hand-off to the audio crop screen, once
 * straight away and once after the activity is recreated. Both tests create a small video file for
 * the "filename" extra and grant the local music permission. They wait for the library fragment
 * and at least three rows, click the second row and then the done button. They then wait for a
 * started activity, because the track is fetched from the backend before the crop screen opens.
 * The first test also checks the extras handed on and the size of the stored track.
 */
package com.dorvovik.dorvovik.add_music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.upload_video.CreateTestSupport;
import com.dorvovik.dorvovik.video_edit.AudioCropPage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import models.MusicItem;

/** Choosing music for a video: ChooseMusicWithTab as the editor's Music tool opens it. */
@RunWith(RobolectricTestRunner.class)
public class ChooseMusicWithTabTest {

    /**
     * Runs once per class so the library tab can load its tracks from the running backend.
     */
    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @Test
    public void libraryTrackIsDownloadedAndOpenedForCropping() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A 2048-byte video file whose path goes to the screen and must come back unchanged in the
        // crop intent.
        File video = CreateTestSupport.video(app, "rec_music.mp4", 2048);
        shadowOf(app).grantPermissions(music.LocalMusicFragment.permission());   // the phone's songs tab asks for it otherwise
        ChooseMusicWithTab page = Robolectric.buildActivity(ChooseMusicWithTab.class,
                new Intent(app, ChooseMusicWithTab.class).putExtra("filename", video.getAbsolutePath())).setup().get();
        // Needs both the field and the view, because getView stays null until the fragment has
        // created its layout.
        StubBackend.waitFor("the library tab", () -> page.libraryFragment != null && page.libraryFragment.getView() != null);
        RecyclerView tracks = page.libraryFragment.getView().findViewById(R.id.rv_music);
        // getChildCount counts laid-out rows, not adapter items. Waiting for at least three
        // ensures the row at index 1 exists as a view.
        StubBackend.waitFor("the library's tracks", () -> tracks.getChildCount() >= 3);
        assertEquals("Evening Flute", ((TextView) tracks.getChildAt(1).findViewById(R.id.tv_music_name)).getText().toString());

        // Clicks the same second row whose title was just checked, then confirms with done.
        tracks.getChildAt(1).performClick();
        page.findViewById(R.id.done).performClick();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
        // still returns it.
        StubBackend.waitFor("the crop screen", () -> shadowOf(page).peekNextStartedActivity() != null);

        Intent crop = shadowOf(page).getNextStartedActivity();
        assertEquals(AudioCropPage.class.getName(), crop.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), crop.getStringExtra("filename"));
        assertEquals("library", crop.getStringExtra("type"));
        MusicItem track = (MusicItem) crop.getSerializableExtra("music_item");
        // The track id arrives as the string "502".
        assertEquals("502", track.musicId);
        File stored = new File(track.path);
        // Both the file name and the exact length are checked, 44 + 25 * 8000 * 2 = 400044 bytes,
        // so a partly stored file fails.
        assertTrue(stored.getName().equals("evening_flute.wav") && stored.length() == 44 + 25 * 8000 * 2);
    }

    @Test
    public void libraryTrackIsTakenAfterTheScreenTurns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = CreateTestSupport.video(app, "rec_turned.mp4", 2048);
        shadowOf(app).grantPermissions(music.LocalMusicFragment.permission());
        ActivityController<ChooseMusicWithTab> controller = Robolectric.buildActivity(ChooseMusicWithTab.class,
                new Intent(app, ChooseMusicWithTab.class).putExtra("filename", video.getAbsolutePath())).setup();
        // recreate() destroys and rebuilds the activity. From here on the fragment is found
        // through the fragment manager instead of the libraryFragment field, so the test does not
        // rely on that field being set again.
        ChooseMusicWithTab page = controller.recreate().get();
        StubBackend.waitFor("the library tab", () -> library(page) != null && library(page).getView() != null);
        RecyclerView tracks = library(page).getView().findViewById(R.id.rv_music);
        StubBackend.waitFor("the library's tracks", () -> tracks.getChildCount() >= 3);

        tracks.getChildAt(1).performClick();
        page.findViewById(R.id.done).performClick();
        StubBackend.waitFor("the crop screen", () -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(AudioCropPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the first MusicLibraryFragment attached to the page, or null while none is attached
     * yet. The wait conditions call it on every poll.
     */
    private static MusicLibraryFragment library(ChooseMusicWithTab page) {
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MusicLibraryFragment) {
                return (MusicLibraryFragment) fragment;
            }
        }
        return null;
    }
}
