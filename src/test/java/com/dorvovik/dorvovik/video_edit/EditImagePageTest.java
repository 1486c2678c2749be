/*
 * Covers EditImagePage, the editing layer between the cover page and UploadNewPage. The first test
 * picks the Sepia look and checks that Done passes the video, cover and filter name on. The second
 * runs cover page, editor, upload page and upload service on ffmpeg-made media. It then downloads
 * the uploaded object named in the stub backend's state and uses ffmpeg to check the audio length
 * and count pixels drawn over the blue frames. frame and notBlue read one decoded frame and score
 * it.
 */
package com.dorvovik.dorvovik.video_edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.PortraitCameraPageTest;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.add_music.ChooseMusicWithTab;
import com.dorvovik.dorvovik.servies.UploadVideoService;
import com.dorvovik.dorvovik.upload_video.CreateTestSupport;
import com.dorvovik.dorvovik.upload_video.activities.ThumbnailNewPage;
import com.dorvovik.dorvovik.upload_video.activities.UploadNewPage;
import com.google.gson.JsonElement;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

/** The editing layer over the video: EditImagePage as the cover page opens it. */
@RunWith(RobolectricTestRunner.class)
public class EditImagePageTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @Test
    public void doneHandsVideoCoverAndFilterToTheUploadPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = CreateTestSupport.video(app, "rec_edit.mp4", 4096);
        File cover = CreateTestSupport.cover(app, "img_edit.jpg");
        // The extras the cover page sends, with a 72 by 128 thumbnail and language id 1.
        Intent start = new Intent(app, EditImagePage.class).putExtra("filename", video.getAbsolutePath())
                .putExtra("duration", "00:12").putExtra("thumb_width", 72).putExtra("thumb_height", 128)
                .putExtra("height", 72).putExtra("width", 128).putExtra("thumbnail_address", "/img_edit.jpg")
                .putExtra("thumbnail_file", cover).putExtra("languageId", "1");
        EditImagePage page = Robolectric.buildActivity(EditImagePage.class, start).setup().get();

        RecyclerView looks = page.findViewById(R.id.rvFilterView);
        // Adapter positions follow EffectType order, so Sepia's ordinal is its row; scrolling
        // brings it into view so it gets a view holder.
        looks.scrollToPosition(effects.EffectType.SEPIA.ordinal());
        // Holders exist only after layout, so this polls until Sepia's is bound.
        StubBackend.waitFor("the Sepia look in the list", () -> looks.findViewHolderForAdapterPosition(effects.EffectType.SEPIA.ordinal()) != null);
        looks.findViewHolderForAdapterPosition(effects.EffectType.SEPIA.ordinal()).itemView.performClick();
        page.findViewById(R.id.doneButton).performClick();

        Intent upload = shadowOf(page).getNextStartedActivity();
        assertEquals(UploadNewPage.class.getName(), upload.getComponent().getClassName());
        // The filter is passed on by its enum constant name.
        assertEquals("SEPIA", upload.getStringExtra("filter"));
        assertEquals(video.getAbsolutePath(), upload.getStringExtra("filename"));
        assertEquals(cover, upload.getSerializableExtra("thumbnail_file"));
    }

    /**
     * Cover page, editor (a text, a music), upload page, Post: the video in the bucket carries the text
     * over its frames and the music as its sound.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the editor's layer is drawn
    public void textAndMusicPickedInTheEditorAreInTheUploadedVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CreateTestSupport.signIn(app, "Editor Uploader");
        // The recorded file, the song and the downloaded upload all live in this folder under the
        // app's external files.
        File dir = new File(app.getExternalFilesDir(null), "dorvovik/Videos");
        dir.mkdirs();
        // the recorder's file: 3 s of plain blue, no sound; the music: 6 s of a tone
        File video = PortraitCameraPageTest.media(new File(dir, "rec_text.mp4"), "-f", "lavfi", "-i", "color=c=blue:size=72x128:rate=10:duration=3");
        File song = PortraitCameraPageTest.media(new File(dir, "song.m4a"), "-f", "lavfi", "-i", "sine=duration=6");
        // The recorded bytes are kept to show later that the upload is a new file, not the
        // recording sent as it was.
        byte[] recorded = Files.readAllBytes(video.toPath());
        // 3000 ms for the 3 s color clip.
        CreateTestSupport.decoders(video, 3000);
        Intent start = new Intent(app, ThumbnailNewPage.class).putExtra("filename", video.getAbsolutePath())
                .putExtra("duration", "00:03").putExtra("storage_path", video.getAbsolutePath()).putExtra("height", 128)
                .putExtra("trending_hashtags_list", "").putExtra("hash_tag", "");
        ThumbnailNewPage cover = Robolectric.buildActivity(ThumbnailNewPage.class, start).setup().get();
        // Next with the default cover, no frame tapped, opens the editor.
        cover.findViewById(R.id.next_icon).performClick();
        EditImagePage page = Robolectric.buildActivity(EditImagePage.class, shadowOf(cover).getNextStartedActivity()).setup().get();

        RecyclerView tools = page.findViewById(R.id.rvConstraintTools);
        tools.findViewHolderForAdapterPosition(0).itemView.performClick();   // Text
        // The text editor opens as a dialog fragment, found by its tag.
        StubBackend.waitFor("the text editor", () -> page.getSupportFragmentManager().findFragmentByTag(TextEditorDialog.TAG) != null);
        TextEditorDialog text = (TextEditorDialog) page.getSupportFragmentManager().findFragmentByTag(TextEditorDialog.TAG);
        text.textInput.setText("Monsoon chai");
        text.getView().findViewById(R.id.add_text_done_tv).performClick();
        // Waits until the newest child on the photo layer, the added text, has a width from
        // layout.
        StubBackend.waitFor("the text on the layer", () -> page.photoEditorView.getChildAt(page.photoEditorView.getChildCount() - 1).getWidth() > 0);
        tools.findViewHolderForAdapterPosition(3).itemView.performClick();   // Music
        Intent picker = shadowOf(page).getNextStartedActivity();
        assertEquals(ChooseMusicWithTab.class.getName(), picker.getComponent().getClassName());
        models.MusicItem music = new models.MusicItem();
        music.path = song.getAbsolutePath();
        // The picker's answer is delivered by hand: a local file, both volumes at 1.0.
        shadowOf(page).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putExtra("music_item", music)
                .putExtra("audio_volume", 1f).putExtra("video_volume", 1f).putExtra("type", "local"));
        page.findViewById(R.id.doneButton).performClick();

        UploadNewPage upload = Robolectric.buildActivity(UploadNewPage.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // The same wait as open: the upload page needs its categories and language first.
        StubBackend.waitFor("categories and the last language", () -> !upload.categoryList.isEmpty() && upload.selectedLanguageCode != null);
        upload.titleEdit.setText("Monsoon chai");
        upload.findViewById(R.id.ll_add_category).performClick();
        StubBackend.waitFor("category chips", () -> upload.categoryDialog.getView() != null
                && ((RecyclerView) upload.categoryDialog.getView().findViewById(R.id.rv_categories)).getChildCount() > 1);
        ((RecyclerView) upload.categoryDialog.getView().findViewById(R.id.rv_categories)).getChildAt(1).performClick();
        upload.categoryDialog.getView().findViewById(R.id.tv_done).performClick();
        upload.findViewById(R.id.iv_post).performClick();
        // Robolectric does not run started services, so the captured intent is run by hand.
        Robolectric.buildService(UploadVideoService.class, StubBackend.nextStartedService()).create().startCommand(0, 1);
        // Polls until a topic holding the caption is registered, meaning the upload finished.
        StubBackend.waitFor("the video registered", () -> StubBackend.state().get("topics").toString().contains("Monsoon chai"));

        String key = null;
        // Scans every stored object and keeps the last key containing video_bytes/.
        for (JsonElement o : StubBackend.state().getAsJsonArray("s3")) {
            key = o.getAsJsonObject().get("key").getAsString().contains("video_bytes/") ? o.getAsJsonObject().get("key").getAsString() : key;
        }
        File uploaded = new File(dir, "uploaded.mp4");
        // The key is appended to the S3 host to fetch the uploaded bytes.
        Files.write(uploaded.toPath(), new URL("http://s3.amazonaws.com" + key).openStream().readAllBytes());
        // Different bytes show the editor produced a new file.
        assertTrue("not the recorded file", !java.util.Arrays.equals(recorded, Files.readAllBytes(uploaded.toPath())));
        // The 6 s tone is cut to the 3 s video, so the audio stream lasts about 3.0 s, within 0.2
        // s.
        assertEquals("the music's sound, cut to the video", 3.0, PortraitCameraPageTest.seconds(uploaded.getPath(), "a"), 0.2);
        // More than 20 off-blue pixels at 1 s means the text was drawn onto the frames; a plain
        // blue frame scores near 0.
        assertTrue("the text over the blue frames", notBlue(frame(uploaded)) > 20);
    }

    /** The video's frame at 1 s as RGB bytes, as ffmpeg decodes it. */
    private static byte[] frame(File video) throws Exception {
        // Seeks to 1 s and decodes one frame to stdout as packed RGB, three bytes per pixel; -v
        // error limits logging to errors.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", "1", "-i", video.getPath(), "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        // Read until ffmpeg closes its output; a 72 by 128 frame is 27648 bytes.
        return p.getInputStream().readAllBytes();
    }

    /** Pixels of an RGB frame that are far from the recorded blue. */
    private static int notBlue(byte[] rgb) {
        int far = 0;
        // Steps one pixel at a time and stops before any partial pixel at the end.
        for (int i = 0; i + 2 < rgb.length; i += 3) {
            // Scores red + green + (255 − blue): pure blue (0, 0, 255) gives 0 and white gives
            // 510; a score above 96 counts as far from blue.
            far += (rgb[i] & 0xff) + (rgb[i + 1] & 0xff) + 255 - (rgb[i + 2] & 0xff) > 96 ? 1 : 0;
        }
        return far;
    }
}
