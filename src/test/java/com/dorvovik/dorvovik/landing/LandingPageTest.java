/*
 * Drives LandingPage under Robolectric against the backend that StubBackend starts once per class,
 * and checks both the screen and the backend's JSON state after each action. Each test begins from
 * an emptied Paper book, so it is a guest unless it calls signIn, which creates an account by a
 * form POST and writes the returned token and user id into Paper. open builds the page for a video
 * id and waits until the feed is loaded and the first row is bound. row, text, openComments and
 * post then act on that row and the comment panel, while topic and commentAt read the backend
 * state to compare values before and after.
 */
package com.dorvovik.dorvovik.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.servies.DwonloadVideoService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import io.paperdb.Paper;
import stubs.StubServer;
import utils.StorageUtils;

/** The player as notifications, campaigns and search open it: LandingPage with the video's "id". */
@RunWith(RobolectricTestRunner.class)
public class LandingPageTest {

    /**
     * All tests share one backend, so counts can already have changed; each test reads its own
     * before value and checks relative to it.
     */
    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @Before
    public void freshDevice() {
        // Destroying the book logs the device out and drops lists kept in Paper, such as
        // like_topic, so no test inherits another's sign-in.
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().destroy();   // Paper keeps its book across the tests of one class
    }

    /** A new account at the backend, signed in on the device as the login screen leaves it. */
    private static String signIn() throws Exception {
        // Sends activity=google_login with a name as a form-encoded POST; the JSON reply carries
        // access and a user object with an id.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + StubServer.address() + "/api/v1/fb_profile_settings/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body must be written and closed before getInputStream, which sends the request and
        // reads the reply.
        try (OutputStream out = c.getOutputStream()) {
            out.write("activity=google_login&name=Tester".getBytes(StandardCharsets.UTF_8));
        }
        JsonObject reply;
        try (InputStream in = c.getInputStream()) {
            reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // access_token and user_id are the Paper keys the later checks read; the returned id lets
        // tests match backend rows by user.
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().write("access_token", reply.get("access").getAsString());
        String id = reply.getAsJsonObject("user").get("id").getAsString();
        Paper.book().write("user_id", id);
        return id;
    }

    /**
     * Reads a fresh snapshot of backend state on each call; an unknown id fails the test at once
     * instead of returning null, so callers chain get(...) directly.
     */
    private static JsonObject topic(String id) {
        for (JsonElement t : StubBackend.state().getAsJsonArray("topics")) {
            if (t.getAsJsonObject().get("id").getAsString().equals(id)) {
                return t.getAsJsonObject();
            }
        }
        throw new AssertionError("no topic " + id);
    }

    /**
     * Returns the first comment whose text matches exactly, or null; the delete test waits for
     * that null, and texts carry System.nanoTime so a match is this test's own.
     */
    private static JsonObject commentAt(String text) {
        for (JsonElement c : StubBackend.state().getAsJsonArray("comments")) {
            if (c.getAsJsonObject().get("comment").getAsString().equals(text)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The language is written before the activity is built, and setup runs create, start and
     * resume with the id extra.
     */
    private static LandingPage open(String id) throws Exception {
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().write("language", "English");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandingPage.class).putExtra("id", id);
        LandingPage page = Robolectric.buildActivity(LandingPage.class, intent).setup().get();
        // More than one video means the linked one plus at least one feed item after it, which
        // playNextVideo in the first test needs.
        StubBackend.waitFor("the linked video and the feed after it", () -> page.videoList.size() > 1);
        StubBackend.waitFor("the first row", () -> row(page, 0) != null);
        return page;
    }

    /**
     * Returns null while that position has no bound holder, so callers wait on it rather than use
     * it at once.
     */
    private static View row(LandingPage page, int position) {
        RecyclerView.ViewHolder holder = ((RecyclerView) page.findViewById(R.id.player_rv)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The screens the page started, the startup permission prompt left out. */
    private static java.util.List<Intent> started(LandingPage page) {
        java.util.List<Intent> list = new java.util.ArrayList<>();
        // Each getNextStartedActivity call removes one Intent from the queue, so a second call of
        // started returns only screens started since the first.
        for (Intent i; (i = shadowOf(page).getNextStartedActivity()) != null; ) {
            // The permission prompt also arrives as a started activity with this action; dropping
            // it leaves the screen the test caused at index 0.
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) {
                list.add(i);
            }
        }
        return list;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void openComments(LandingPage page) throws Exception {
        row(page, 0).findViewById(R.id.iv_comment).performClick();
        // Both conditions are required: the progress view hidden and commentPage above zero, so a
        // hidden spinner before any page is fetched does not count as loaded.
        StubBackend.waitFor("the comments", () -> page.findViewById(R.id.progress).getVisibility() == View.GONE
                && page.commentPage > 0);
    }

    private static void post(LandingPage page, String text) throws Exception {
        ((EditText) page.findViewById(R.id.edit_title_et)).setText(text);
        page.findViewById(R.id.submit).performClick();
        // Returns once replyPending is false, whether the backend took or refused the comment; the
        // duplicate case depends on that.
        StubBackend.waitFor("the comment posted", () -> !page.replyPending);
    }

    @Test
    public void linkedVideoOpensFirstAndPlaysThenTheNextOne() throws Exception {
        LandingPage page = open("102");
        // Title of 102 at position 0 shows the linked video, not the feed's first item, opens
        // first.
        assertEquals("Five minute dal #cooking", text(row(page, 0), R.id.tv_title));
        View details = row(page, 0).findViewById(R.id.ll_details);   // title and buttons over the video
        // The details block must be laid out and end inside the row's height, so it overlays the
        // video rather than falling below it.
        assertTrue(details.getHeight() > 0 && details.getBottom() <= row(page, 0).getHeight());
        StubBackend.waitFor("the player on the video", () -> page.currentUri != null);
        assertEquals("/video/102/index.m3u8", page.currentUri.getPath());

        page.playNextVideo();
        // Waiting for a path without 102 confirms the player moved on; then position is 1 and the
        // path follows /video/<id>/index.m3u8 for the adapter's current id.
        StubBackend.waitFor("the next video plays", () -> page.currentUri != null && !page.currentUri.getPath().contains("102"));
        assertEquals(1, page.videoPosition);
        assertEquals("/video/" + page.playerAdapter.currentVideoId + "/index.m3u8", page.currentUri.getPath());
    }

    @Test
    public void likeThenUnlike() throws Exception {
        String me = signIn();
        LandingPage page = open("101");
        long before = Long.parseLong(topic("101").get("likes_count").getAsString());
        View like = row(page, 0).findViewById(R.id.iv_like);

        like.performClick();
        // Example: likes_count "7" must become "8" after the first click, and the second click
        // below returns it to "7".
        StubBackend.waitFor("the like at the backend", () -> topic("101").get("likes_count").getAsString().equals("" + (before + 1)));
        assertEquals(String.valueOf(before + 1), text(row(page, 0), R.id.tv_like_count));
        // The liked id is also kept in Paper under like_topic, read with an empty default until it
        // is written.
        StubBackend.waitFor("the liked list kept", () -> ((String) Paper.book().read("like_topic", "")).contains("101"));
        // The topic_likes row is matched by its JSON text, with user and topic as numbers side by
        // side.
        assertTrue(StubBackend.state().getAsJsonArray("topic_likes").toString().contains("\"user\":" + me + ",\"topic\":101"));

        like.performClick();
        StubBackend.waitFor("the unlike at the backend", () -> topic("101").get("likes_count").getAsString().equals("" + before));
        assertEquals(String.valueOf(before), text(row(page, 0), R.id.tv_like_count));
    }

    @Test
    public void guestIsSentToLoginInsteadOfLiking() throws Exception {
        // No signIn: the emptied book makes this a guest.
        LandingPage page = open("101");
        long before = Long.parseLong(topic("101").get("likes_count").getAsString());
        row(page, 0).findViewById(R.id.iv_like).performClick();
        // The login screen must be the first started screen, and the backend count must be
        // unchanged.
        assertEquals("com.dorvovik.dorvovik.bolo_new.ui.login.LoginPage", started(page).get(0).getComponent().getClassName());
        assertEquals(before, Long.parseLong(topic("101").get("likes_count").getAsString()));
    }

    @Test
    public void commentIsPostedThenCountAndListChange() throws Exception {
        signIn();
        LandingPage page = open("104");
        openComments(page);
        int shown = page.commentList.size();
        long before = Long.parseLong(topic("104").get("comment_count").getAsString());
        // nanoTime makes the text new at the backend, so it is not refused as a duplicate and
        // commentAt finds only this one.
        String text = "Great one " + System.nanoTime();

        // One post must raise the backend count, the list size and the row's count by one, put the
        // comment first and clear the input.
        post(page, text);
        assertNotNull("the backend holds it", commentAt(text));
        assertEquals(String.valueOf(before + 1), topic("104").get("comment_count").getAsString());
        assertEquals(shown + 1, page.commentList.size());
        assertEquals(text, page.commentList.get(0).comment);
        assertEquals(String.valueOf(before + 1), text(row(page, 0), R.id.tv_comment_count));
        assertEquals("", ((EditText) page.findViewById(R.id.edit_title_et)).getText().toString());

        post(page, text);   // the same words again are refused, and the screen says so
        assertEquals(View.VISIBLE, page.findViewById(R.id.text_duplicate).getVisibility());
        // The size staying at shown + 1 shows the refused comment was not added to the list.
        assertEquals(shown + 1, page.commentList.size());
    }

    @Test
    public void emptyCommentIsNotSent() throws Exception {
        signIn();
        LandingPage page = open("103");
        openComments(page);
        long before = Long.parseLong(topic("103").get("comment_count").getAsString());
        ((EditText) page.findViewById(R.id.edit_title_et)).setText("   ");
        page.findViewById(R.id.submit).performClick();
        // Only blanks are typed, so no request should start; instead of waitFor the main looper is
        // run idle and the state checked at once.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(page.replyPending);
        assertEquals(View.GONE, page.findViewById(R.id.tv_posting_comment).getVisibility());
        assertEquals(before, Long.parseLong(topic("103").get("comment_count").getAsString()));
    }

    @Test
    public void mentionIsSuggestedThenReplyLinksIt() throws Exception {
        signIn();
        LandingPage page = open("101");
        openComments(page);
        EditText input = page.findViewById(R.id.edit_title_et);
        // Typing @ and a partial name brings suggestions; tapping the first must replace the
        // partial name with @ravi and a trailing space.
        input.setText("Thanks @ra");
        RecyclerView suggestions = page.findViewById(R.id.suggetions_rv);
        StubBackend.waitFor("the mention suggestions", () -> suggestions.getVisibility() == View.VISIBLE
                && suggestions.findViewHolderForAdapterPosition(0) != null);
        suggestions.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Thanks @ravi ", input.getText().toString());

        String text = "Thanks @ravi " + System.nanoTime();
        post(page, text);
        JsonObject stored = commentAt(text);
        assertNotNull(stored);
        // The newest comment's commentHtml must carry the mention as an anchor to /user/ravi.
        assertTrue(page.commentList.get(0).commentHtml.contains("<a href=\"/user/ravi\">@ravi</a>"));
    }

    @Test
    public void replyStartsWithTheWritersName() throws Exception {
        signIn();
        LandingPage page = open("102");
        openComments(page);
        RecyclerView comments = page.findViewById(R.id.comment_rv);
        StubBackend.waitFor("the comment rows", () -> comments.findViewHolderForAdapterPosition(0) != null);
        String writer = page.commentList.get(0).username;
        // Reply on the first row fills the input with @, that row's username and a space.
        comments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_reply).performClick();
        assertEquals("@" + writer + " ", ((EditText) page.findViewById(R.id.edit_title_et)).getText().toString());
    }

    @Test
    public void ownCommentIsEditedThenDeleted() throws Exception {
        signIn();
        LandingPage page = open("103");
        openComments(page);
        String text = "First take " + System.nanoTime();
        post(page, text);
        // The backend id is kept so the edit can be shown to change this same record and the
        // delete to remove it.
        int id = commentAt(text).get("id").getAsInt();
        // count is read after the post, so the delete must bring it one lower, e.g. 4 to 3.
        long count = Long.parseLong(topic("103").get("comment_count").getAsString());
        RecyclerView comments = page.findViewById(R.id.comment_rv);
        StubBackend.waitFor("the new comment's row", () -> comments.findViewHolderForAdapterPosition(0) != null);

        // A long click on one's own row shows the edit and delete icons on the page.
        assertTrue(comments.findViewHolderForAdapterPosition(0).itemView.performLongClick());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_edit_comment).getVisibility());
        page.findViewById(R.id.iv_edit_comment).performClick();
        // The edit dialog is the latest one shown; its title field takes the new text and yes
        // confirms it.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.title)).setText("Second take");
        edit.findViewById(R.id.yes).performClick();
        StubBackend.waitFor("the edit at the backend", () -> commentAt("Second take") != null
                && commentAt("Second take").get("id").getAsInt() == id);
        StubBackend.waitFor("the edit on screen", () -> page.commentList.get(0).comment.equals("Second take"));

        // The row is long-clicked again so the delete icon is shown before it is clicked.
        comments.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        page.findViewById(R.id.iv_delete_comment).performClick();
        StubBackend.waitFor("the delete at the backend", () -> commentAt("Second take") == null);
        assertEquals(String.valueOf(count - 1), topic("103").get("comment_count").getAsString());
        StubBackend.waitFor("the delete on screen", () -> page.commentList.stream().noneMatch(c -> c.id == id));
    }

    @Test
    public void reportIsSentAfterConfirming() throws Exception {
        String me = signIn();
        LandingPage page = open("103");
        row(page, 0).findViewById(R.id.iv_report).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.yes).performClick();
        // Only the first report row by this user is judged; it must target video 103 with type
        // report.
        StubBackend.waitFor("the report at the backend", () -> {
            for (JsonElement r : StubBackend.state().getAsJsonArray("reports")) {
                JsonObject report = r.getAsJsonObject();
                if (report.get("user").getAsString().equals(me)) {
                    return report.get("target_id").getAsString().equals("103") && report.get("target_type").getAsString().equals("video")
                            && report.get("report_type").getAsString().equals("report");
                }
            }
            return false;
        });
        StubBackend.waitFor("the thanks", () -> "Thank you for your feedback!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shareCountsThenDownloadsWithProgressAndHandsTheFileToWhatsapp() throws Exception {
        signIn();
        // Storage write permission is granted before the page starts so the download can save its
        // file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LandingPage page = open("102");
        long before = Long.parseLong(topic("102").get("whatsapp_share_count").getAsString());

        row(page, 0).findViewById(R.id.iv_whatsapp).performClick();
        StubBackend.waitFor("the share at the backend", () -> topic("102").get("whatsapp_share_count").getAsString().equals("" + (before + 1)));
        assertEquals(String.valueOf(before + 1), text(row(page, 0), R.id.tv_share_count));

        // The share click starts DwonloadVideoService and shows a progress dialog; Robolectric
        // does not run the service, so the test builds it from that Intent and runs one start
        // command.
        Intent service = StubBackend.nextStartedService();
        assertEquals(DwonloadVideoService.class.getName(), service.getComponent().getClassName());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Robolectric.buildService(DwonloadVideoService.class, service).create().startCommand(0, 1);
        StubBackend.waitFor("the download done", () -> !progress.isShowing());
        // Done means the dialog closed with the bar at 100 and its label 100%.
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progress_bar_uploading)).getProgress());
        assertEquals("100%", text(progress.getWindow().getDecorView(), R.id.progress_bar_uploading_precent));
        // The video is saved under dorvovik/Videos, named by the topic id.
        File saved = new File(StorageUtils.getStorageDir(page).getAbsolutePath() + "/dorvovik/Videos/102.mp4");
        assertTrue(saved.length() > 0);
        // Then a send Intent is started for the package com.whatsapp.
        Intent shared = started(page).get(0);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.whatsapp", shared.getPackage());
    }

    @Test
    public void downloadFailureClosesTheDialog() throws Exception {
        LandingPage page = open("101");
        // A topic whose URL the backend serves no file for, started directly through startDownload
        // without a share click.
        models.Topic broken = new models.Topic();
        broken.id = "999";
        broken.videoUrl = "https://media.example/missing/999.bin";
        page.startDownload(broken);
        Dialog progress = ShadowDialog.getLatestDialog();
        Intent service = StubBackend.nextStartedService();
        Robolectric.buildService(DwonloadVideoService.class, service).create().startCommand(0, 1);
        StubBackend.waitFor("the failure", () -> !progress.isShowing());
        // After the failure no file for the id is left and no screen is started.
        assertFalse(new File(StorageUtils.getStorageDir(page).getAbsolutePath() + "/dorvovik/Videos/999.mp4").exists());
        assertTrue("nothing is shared", started(page).isEmpty());
    }
}
