/*
 * Exercises UploadNewPage, the caption, hashtag and category step before posting. open builds the
 * page from the extras EditImagePage sends and waits until the stub backend has delivered
 * categories and a language code; topicOf finds a posted video by a user in the stub backend's
 * state. The tests post a captioned video through UploadVideoService run by hand, refuse a blank
 * caption, restore a draft's category ids and enforce hashtag suggestions, a refused word and a
 * cap of four. Paper storage is wiped before each test.
 */
package com.dorvovik.dorvovik.upload_video.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.servies.UploadVideoService;
import com.dorvovik.dorvovik.upload_video.CreateTestSupport;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import io.paperdb.Paper;

/** The last step of making a video: caption, hashtags, category and language, then the upload. */
@RunWith(RobolectricTestRunner.class)
public class UploadNewPageTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @Before
    public void noStoredState() {   // Paper's book outlives a test in this JVM (an app language another class saved)
        Paper.init(RuntimeEnvironment.getApplication());
        // Destroying the default book after init drops anything stored, so each test starts with
        // nothing saved.
        Paper.book().destroy();
    }

    /** The screen as EditImagePage opens it, with the recorded video and the chosen cover. */
    private static UploadNewPage open(File video, File cover) throws Exception {
        // Video path, 00:12 duration, cover file and address, a 72 by 128 size, the DEFAULT filter
        // and an empty audio path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadNewPage.class)
                .putExtra("filename", video.getAbsolutePath())
                .putExtra("duration", "00:12")
                .putExtra("thumbnail_address", "/" + cover.getName())
                .putExtra("thumbnail_file", cover)
                .putExtra("thumb_width", 72)
                .putExtra("thumb_height", 128)
                .putExtra("filter", "DEFAULT")
                .putExtra("audio_path", "");
        ActivityController<UploadNewPage> controller = Robolectric.buildActivity(UploadNewPage.class, intent).setup();
        UploadNewPage page = controller.get();
        // Both arrive from the stub backend after setup, so the page is not ready when setup
        // returns.
        StubBackend.waitFor("categories and the last language", () -> !page.categoryList.isEmpty() && page.selectedLanguageCode != null);
        return page;
    }

    /**
     * Returns the first topic whose user_id equals the given id, or null when none is registered
     * yet; the waits poll on that null.
     */
    private static JsonObject topicOf(int user) {
        for (JsonElement t : StubBackend.state().getAsJsonArray("topics")) {
            if (t.getAsJsonObject().get("user_id").getAsInt() == user) {
                return t.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void uploadedVideoIsOnTheProfileWithItsCaption() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // signIn returns the new user's id, used later to find the posted topic.
        int user = CreateTestSupport.signIn(app, "Uploader One");
        UploadNewPage page = open(CreateTestSupport.video(app, "rec1.mp4", 4096), CreateTestSupport.cover(app, "img1.jpg"));

        page.titleEdit.setText("Rain on the roof");
        page.findViewById(R.id.ll_add_hashtags).performClick();
        // The sheet's input exists only once its view is created.
        StubBackend.waitFor("hashtag sheet", () -> page.hashtagDialog.hashtagInput != null);
        page.hashtagDialog.hashtagInput.setText("monsoon");
        page.hashtagDialog.getView().findViewById(R.id.tv_add_hashtag).performClick();
        page.findViewById(R.id.ll_add_category).performClick();
        StubBackend.waitFor("category sheet", () -> page.categoryDialog.getView() != null);
        RecyclerView categories = page.categoryDialog.getView().findViewById(R.id.rv_categories);
        // More than one chip is needed so position 1 exists to tap.
        StubBackend.waitFor("category chips", () -> categories.getChildCount() > 1);
        categories.getChildAt(1).performClick();
        page.categoryDialog.getView().findViewById(R.id.tv_done).performClick();
        page.findViewById(R.id.iv_post).performClick();

        // Post starts the upload service rather than an activity, and the page finishes.
        Intent upload = StubBackend.nextStartedService();
        assertEquals(UploadVideoService.class.getName(), upload.getComponent().getClassName());
        assertTrue(page.isFinishing());
        // Robolectric records started services without running them, so the service is built from
        // the captured intent and given one start command (flags 0, start id 1).
        Robolectric.buildService(UploadVideoService.class, upload).create().startCommand(0, 1);
        // Polls until the backend lists a topic for this user.
        StubBackend.waitFor("the video on the uploader's profile", () -> topicOf(user) != null);

        JsonObject topic = topicOf(user);
        // The posted title is the caption, a space, then the chosen hashtag with its #.
        assertEquals("Rain on the roof #monsoon", topic.get("title").getAsString());
        // Chip position 1 is the Music category in the stub backend's list.
        assertEquals("Music", topic.getAsJsonArray("m2mcategory").get(0).getAsJsonObject().get("title").getAsString());
        // The id of the language the page loaded before the test went on.
        assertEquals("2", topic.get("language_id").getAsString());
    }

    @Test
    public void uploadWithoutCaptionIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CreateTestSupport.signIn(app, "Uploader Two");
        UploadNewPage page = open(CreateTestSupport.video(app, "rec2.mp4", 1024), CreateTestSupport.cover(app, "img2.jpg"));
        // Caption field, category row and Post must be on screen, not merely inflated.
        for (int id : new int[] {R.id.et_vid_title, R.id.ll_add_category, R.id.iv_post}) {
            assertTrue(page.findViewById(id).getGlobalVisibleRect(new Rect()));   // on the screen
        }

        // A caption of only spaces counts as none.
        page.titleEdit.setText("   ");
        page.findViewById(R.id.iv_post).performClick();

        assertEquals("Please provide a title to the video", page.titleEdit.getError().toString());
        // No upload service is started for the refused post.
        assertNull(StubBackend.nextStartedService());
        assertTrue(!page.isFinishing());
    }

    /**
     * A draft with category ids but no names yet: the id list is comma-separated with a trailing
     * comma and the names string is empty.
     */
    @Test
    public void draftSavedBeforeTheCategoriesLoadedOpensWithItsCategories() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cover = CreateTestSupport.cover(app, "img4.jpg");
        Intent draft = new Intent(app, UploadNewPage.class).putExtra("draft_video", true)
                .putExtra("filename", CreateTestSupport.video(app, "rec4.mp4", 1024).getAbsolutePath())
                .putExtra("thumbnail_file", cover).putExtra("thumbnail_address", "/" + cover.getName())
                .putExtra("categ_id_vid_draft", "3,5,").putExtra("categ_lang_vid_draft", "");   // no names known yet

        // No wait: the ids are checked straight after setup.
        UploadNewPage page = Robolectric.buildActivity(UploadNewPage.class, draft).setup().get();

        // The trailing comma adds no empty id, so 3,5, becomes just {3, 5}.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("3", "5")), page.selectedCategs);
    }

    /**
     * Waits for the earlier sheet to detach first, because the dialog object is reused and its old
     * view would otherwise satisfy the next wait at once.
     */
    private static void openHashtagSheet(UploadNewPage page) throws InterruptedException {
        StubBackend.waitFor("the hashtag sheet closed", () -> !page.hashtagDialog.isAdded());
        page.findViewById(R.id.ll_add_hashtags).performClick();
        StubBackend.waitFor("the hashtag sheet", () -> page.hashtagDialog.getView() != null);
    }

    @Test
    public void hashtagsComeFromSuggestionsAndKeepToTheRules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CreateTestSupport.signIn(app, "Uploader Three");
        UploadNewPage page = open(CreateTestSupport.video(app, "rec3.mp4", 1024), CreateTestSupport.cover(app, "img3.jpg"));
        // Three hashtags are already in the caption, so one chosen hashtag reaches the cap of
        // four.
        page.titleEdit.setText("Steps #one #two #three");

        openHashtagSheet(page);
        page.hashtagDialog.hashtagInput.setText("#dan");
        RecyclerView suggestions = page.hashtagDialog.getView().findViewById(R.id.rv_hashtag_suggestions);
        // Suggestions load from the stub backend after typing.
        StubBackend.waitFor("the suggestions", () -> suggestions.getChildCount() > 0);
        View dance = null;
        for (int i = 0; i < suggestions.getChildCount(); i++) {
            android.widget.TextView tag = suggestions.getChildAt(i).findViewById(R.id.tv_hashtag);
            // Every suggestion shown starts with the typed #dan.
            assertTrue(tag.getText().toString().startsWith("#dan"));
            dance = tag.getText().toString().equals("#dance") ? suggestions.getChildAt(i) : dance;
        }
        dance.performClick();
        // The chosen suggestion is stored without its #.
        assertEquals(java.util.Arrays.asList("dance"), page.hashtagsList);

        openHashtagSheet(page);
        page.hashtagDialog.hashtagInput.setText("trending");
        page.hashtagDialog.getView().findViewById(R.id.tv_add_hashtag).performClick();
        assertEquals("This hashtag can not be used", ShadowToast.getTextOfLatestToast());

        page.hashtagDialog.hashtagInput.setText("extra");
        page.hashtagDialog.getView().findViewById(R.id.tv_add_hashtag).performClick();
        // Three caption tags plus dance make four, so a fifth is refused and the list still holds
        // only dance.
        assertEquals("You can only select upto 4 hashtags, make sure they are relevant.", ShadowToast.getTextOfLatestToast());
        assertEquals(java.util.Arrays.asList("dance"), page.hashtagsList);
    }
}
