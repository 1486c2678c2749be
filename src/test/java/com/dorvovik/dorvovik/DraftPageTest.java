/*
 * Checks both ways a draft is made, from the upload page and from the recorder, and how DraftPage
 * lists and resumes each one. Drafts live in Paper under "saved_draft_videos", which is cleared
 * before every test because the book outlives a single test. Each test builds the starting screen
 * from an intent, triggers the save through its dialog, then builds DraftPage from the intent that
 * was started and taps the single row it must show. The upload draft must come back with its
 * caption, hashtags, language, file and size; the recorder draft must reopen on the cover page and
 * can be deleted from the list.
 */
package com.dorvovik.dorvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.upload_video.CreateTestSupport;
import com.dorvovik.dorvovik.upload_video.activities.ThumbnailNewPage;
import com.dorvovik.dorvovik.upload_video.activities.UploadNewPage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import io.paperdb.Paper;

/** Drafts: saved from the upload page or the recorder, listed on DraftPage, continued from there. */
@RunWith(RobolectricTestRunner.class)
public class DraftPageTest {

    @BeforeClass
    public static void backend() {
        // Started once for the class; the upload page's language list comes from this backend.
        StubBackend.start();
    }

    /** No drafts left from an earlier test (Paper keeps its book between the tests of one run). */
    @Before
    public void noDrafts() {
        // Paper must be initialised before the book is used, and no sign-in has run yet at this
        // point.
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().delete("saved_draft_videos");
    }

    /**
     * Returns the drafts list once it shows exactly count rows. The rows fill after the page
     * starts, so the wait is needed; it counts laid-out children, not adapter items.
     */
    private static RecyclerView draftList(DraftPage drafts, int count) throws InterruptedException {
        RecyclerView list = drafts.findViewById(R.id.drafts_rv);
        StubBackend.waitFor("the drafts", () -> list.getChildCount() == count);
        return list;
    }

    @Test
    public void draftSavedOnTheUploadPageContinuesWithItsCaptionHashtagsLanguageAndSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A signed-in user is needed for the upload page, which the recorder test does not open.
        CreateTestSupport.signIn(app, "Drafter");
        File video = CreateTestSupport.video(app, "rec_draft.mp4", 2048);
        File cover = CreateTestSupport.cover(app, "img_draft.jpg");
        // Starts the upload page as the cover page would, with a 72 by 128 thumbnail and two
        // trending hashtags given as one comma-separated string.
        Intent start = new Intent(app, UploadNewPage.class).putExtra("filename", video.getAbsolutePath())
                .putExtra("duration", "00:09").putExtra("thumbnail_address", "/img_draft.jpg").putExtra("thumbnail_file", cover)
                .putExtra("thumb_width", 72).putExtra("thumb_height", 128).putExtra("trending_hashtags_list", "dance,chai");
        UploadNewPage upload = Robolectric.buildActivity(UploadNewPage.class, start).setup().get();
        // The language code is filled in from a backend reply, and the draft must store it, so the
        // save waits for it.
        StubBackend.waitFor("the language", () -> upload.selectedLanguageCode != null);
        upload.titleEdit.setText("Half-made dance");
        upload.findViewById(R.id.draft_ll).performClick();
        // Tapping the draft button brings up a dialog; its negative button is the choice that
        // leads to the saved draft and the drafts page, as the next assertions show.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the button posted, which starts DraftPage and finishes the upload page.
        shadowOf(Looper.getMainLooper()).idle();

        Intent openDrafts = shadowOf(upload).getNextStartedActivity();
        assertEquals(DraftPage.class.getName(), openDrafts.getComponent().getClassName());
        assertTrue(upload.isFinishing());
        DraftPage drafts = Robolectric.buildActivity(DraftPage.class, openDrafts).setup().get();
        RecyclerView list = draftList(drafts, 1);
        assertEquals("Half-made dance", ((TextView) list.getChildAt(0).findViewById(R.id.draft_title)).getText().toString());
        // Tapping the row resumes the draft on the upload page.
        list.getChildAt(0).performClick();

        Intent again = shadowOf(drafts).getNextStartedActivity();
        UploadNewPage continued = Robolectric.buildActivity(UploadNewPage.class, again).setup().get();
        assertEquals("Half-made dance", continued.titleEdit.getText().toString());
        assertEquals(upload.selectedLanguageCode, continued.selectedLanguageCode);
        assertEquals(video, continued.videoFile);
        // The comma-separated hashtags come back split into a list, in their original order.
        assertEquals(java.util.Arrays.asList("dance", "chai"), continued.hashtagsList);
        // The thumbnail went in as 72 wide and 128 high, and the resumed intent carries 128 as
        // width and 72 as height.
        assertEquals(128, again.getIntExtra("width", 0));   // as the cover page gives them to the upload
        assertEquals(72, again.getIntExtra("height", 0));
    }

    @Test
    public void recordingSavedAsDraftContinuesOnTheCoverPageAndCanBeDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = CreateTestSupport.video(app, "rec_kept.mp4", 2048);
        // Makes the video readable as 9000 ms long, which the list later shows as 00:09.
        CreateTestSupport.decoders(video, 9000);
        // The recorder starts without an intent and no sign-in, as from the camera button.
        PortraitCameraPage recorder = Robolectric.buildActivity(PortraitCameraPage.class).setup().get();
        editor.VideoClip clip = new editor.VideoClip();
        clip.filePath = video.getAbsolutePath();
        clip.durationMillis = 9000;
        clip.sourceType = 1;
        java.util.ArrayList<editor.VideoClip> clips = new java.util.ArrayList<>();
        clips.add(clip);
        recorder.findViewById(R.id.btn_gallery).performClick();
        // The gallery button starts a picker; answering it with one 9000 ms clip gives the
        // recorder something to save.
        shadowOf(recorder).receiveResult(shadowOf(recorder).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().putExtra("clips", clips));
        // Going back with a recorded clip asks whether to quit; the neutral button is the choice
        // that keeps the recording as a draft and finishes the recorder.
        recorder.onBackPressed();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        quit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recorder.isFinishing());

        // Built with no intent, as the drafts screen opens on its own.
        DraftPage drafts = Robolectric.buildActivity(DraftPage.class).setup().get();
        RecyclerView list = draftList(drafts, 1);
        assertEquals("00:09", ((TextView) list.getChildAt(0).findViewById(R.id.draft_duration)).getText().toString());
        list.getChildAt(0).performClick();
        // A recorder draft resumes on the cover page, not the upload page, and passes the video
        // path as filename.
        Intent cover = shadowOf(drafts).getNextStartedActivity();
        assertEquals(ThumbnailNewPage.class.getName(), cover.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), cover.getStringExtra("filename"));

        assertTrue(list.getChildAt(0).findViewById(R.id.draft_delete).getHeight() > 0);
        list.getChildAt(0).findViewById(R.id.draft_delete).performClick();
        // After the delete the stored drafts are the empty JSON list, read back as a string.
        assertEquals("[]", Paper.book().read("saved_draft_videos"));
    }
}
