/*
 * Robolectric tests of CurrentUserProfileActivity against StubBackend. The grid test signs up a
 * user, uploads two videos and checks that the grid lists them newest first. It then renames one
 * through its more menu and deletes the other, confirming each change in the backend's state. The
 * other test checks that the name loads, that the edit button starts EditProfileNewActivity
 * showing the username, and that its phone row starts EditPhoneNumActivity with the same number.
 * The Facebook SDK is initialised before each test and the Paper store is wiped after.
 */
package com.dorvovik.dorvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.edit_profile.EditPhoneNumActivity;
import com.dorvovik.dorvovik.edit_profile.EditProfileNewActivity;
import com.facebook.FacebookSdk;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import io.paperdb.Paper;

/** The older own profile, opened as the older notification list opens it; its edit button opens the older editor. */
@RunWith(RobolectricTestRunner.class)
public class CurrentUserProfileActivityTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    /** The screen holds a Facebook token tracker; the SDK is started as the app's manifest entry starts it (login area). */
    @Before
    public void facebookSdk() {
        // Skips a second initialisation when an earlier test in the same process already did it.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId("fb100000000000000");
            FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        }
    }

    @After
    public void forgetSession() {
        Paper.book().destroy();
    }

    /** A video the user uploaded: its file put into S3, then registered as the upload screens do. */
    private static void upload(SignedInUser me, String title) throws Exception {
        // The key combines the user id and the title's length, so titles must differ in length to
        // get separate files: "First upload" has 12 characters and "Second upload" 13.
        String video = "https://s3.amazonaws.com/media-bucket/" + me.id + "/" + title.length() + ".mp4";
        // The PUT goes over plain http, while the URL registered with the topic keeps https.
        HttpURLConnection put = (HttpURLConnection) new URL(video.replace("https:", "http:")).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(new byte[64]);
        }
        // The file must be stored before the topic refers to it, so a failed PUT stops the test
        // here.
        assertEquals(200, put.getResponseCode());
        // The title is URL-encoded because the body is form-encoded; every upload uses category 3.
        me.post("create_topic", "title=" + URLEncoder.encode(title, "UTF-8") + "&category_id=3&question_video=" + video);
    }

    private static JsonObject storedTopic(String title) {
        // Returns the first backend topic with exactly this title; null means no such topic
        // remains.
        for (JsonElement t : StubBackend.state().getAsJsonArray("topics")) {
            if (t.getAsJsonObject().get("title").getAsString().equals(title)) {
                return t.getAsJsonObject();
            }
        }
        return null;
    }

    /** The title shown in the grid's row ("" while the row is not laid out or is the loading row). */
    private static String title(RecyclerView grid, int position) {
        RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(position);
        TextView title = row == null ? null : row.itemView.findViewById(R.id.tv_vb_title_profile);
        return title == null ? "" : title.getText().toString();
    }

    /** The more button of the grid's row: the choice dialog it opens. */
    private static Dialog choices(RecyclerView grid, int position) {
        // Throws if the row is not laid out; the assertion requires the more button to be shown on
        // the user's own videos.
        View more = grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")   // a phone: the grid gets the height the page leaves it
    public void gridListsTheUploadsEditsATitleAndDeletesAVideo() throws Exception {
        SignedInUser me = SignedInUser.signUp(RuntimeEnvironment.getApplication(), "Grid Owner");
        upload(me, "First upload");
        upload(me, "Second upload");
        CurrentUserProfileActivity page = Robolectric.buildActivity(CurrentUserProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CurrentUserProfileActivity.class)).setup().get();
        RecyclerView grid = page.findViewById(R.id.topic_rv);
        // Both the count and the order are awaited: the later upload must sit at position 0.
        StubBackend.waitFor("the two videos", () -> grid.getAdapter().getItemCount() == 2
                && title(grid, 0).equals("Second upload") && title(grid, 1).equals("First upload"));
        // The error view must stay hidden once the list has loaded.
        assertEquals(View.GONE, page.findViewById(R.id.error_in_fetching_data).getVisibility());

        // the newest first: its title edited
        choices(grid, 0).findViewById(R.id.tv_edit_title).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.title)).setText("Renamed upload");
        edit.findViewById(R.id.yes).performClick();
        // The rename reaches the backend asynchronously, so its state is polled for the new title.
        StubBackend.waitFor("the new title at the backend", () -> storedTopic("Renamed upload") != null);

        // the other one deleted
        choices(grid, 1).findViewById(R.id.tv_delete_video).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the delete is confirmed, the grid must drop to one row holding the renamed video,
        // and the backend must no longer have the first upload.
        StubBackend.waitFor("the grid without it", () -> grid.getAdapter().getItemCount() == 1
                && title(grid, 0).equals("Renamed upload"));
        assertNull(storedTopic("First upload"));
    }

    @Test
    public void showsTheOwnProfileAndOpensTheEditor() throws Exception {
        SignedInUser me = SignedInUser.signUp(RuntimeEnvironment.getApplication(), "Older Self");
        CurrentUserProfileActivity page = Robolectric.buildActivity(CurrentUserProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CurrentUserProfileActivity.class)).setup().get();
        TextView name = page.findViewById(R.id.tv_name);
        // The profile loads asynchronously, so the name field is polled.
        StubBackend.waitFor("the own profile", () -> "Older Self".equals(name.getText().toString()));

        page.findViewById(R.id.edit_profile).performClick();
        // getNextStartedActivity takes the intent, which is then used to build the editor, so the
        // editor starts with the extras the profile passed.
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(EditProfileNewActivity.class.getName(), started.getComponent().getClassName());
        EditProfileNewActivity editor = Robolectric.buildActivity(EditProfileNewActivity.class, started).setup().get();
        assertEquals(me.username, ((TextView) editor.findViewById(R.id.tv_username)).getText().toString());

        // the phone row opens the number page with the number shown
        String phone = ((TextView) editor.findViewById(R.id.tv_phone_number)).getText().toString();
        editor.findViewById(R.id.rl_phone_number).performClick();
        // The number page is built from the intent the phone row started, so it receives the
        // editor's extras.
        EditPhoneNumActivity number = Robolectric.buildActivity(EditPhoneNumActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        assertEquals(phone, ((TextView) number.findViewById(R.id.et_phone)).getText().toString());
    }
}
