package com.dorvovik.dorvovik.video_edit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.upload_video.CreateTestSupport;
import com.dorvovik.dorvovik.upload_video.activities.UploadNewPage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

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
        Intent start = new Intent(app, EditImagePage.class).putExtra("filename", video.getAbsolutePath())
                .putExtra("duration", "00:12").putExtra("thumb_width", 72).putExtra("thumb_height", 128)
                .putExtra("height", 72).putExtra("width", 128).putExtra("thumbnail_address", "/img_edit.jpg")
                .putExtra("thumbnail_file", cover).putExtra("languageId", "1");
        EditImagePage page = Robolectric.buildActivity(EditImagePage.class, start).setup().get();

        RecyclerView looks = page.findViewById(R.id.rvFilterView);
        looks.scrollToPosition(effects.EffectType.SEPIA.ordinal());
        StubBackend.waitFor("the Sepia look in the list", () -> looks.findViewHolderForAdapterPosition(effects.EffectType.SEPIA.ordinal()) != null);
        looks.findViewHolderForAdapterPosition(effects.EffectType.SEPIA.ordinal()).itemView.performClick();
        page.findViewById(R.id.doneButton).performClick();

        Intent upload = shadowOf(page).getNextStartedActivity();
        assertEquals(UploadNewPage.class.getName(), upload.getComponent().getClassName());
        assertEquals("SEPIA", upload.getStringExtra("filter"));
        assertEquals(video.getAbsolutePath(), upload.getStringExtra("filename"));
        assertEquals(cover, upload.getSerializableExtra("thumbnail_file"));
    }
}
