/*
 * Checks the share screen for a saved video passed in the "file_path" extra. The Instagram and
 * Telegram rows start hidden. Tapping the WhatsApp row starts an ACTION_SEND intent aimed at the
 * WhatsApp package, carrying the video as a content URI from the app's FileProvider.
 */
package com.dorvovik.dorvovik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dorvovik.dorvovik.upload_video.CreateTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Sharing a saved video: ShareScreenPage with the video's "file_path". */
@RunWith(RobolectricTestRunner.class)
public class ShareScreenPageTest {

    @Test
    public void videoGoesToWhatsappAndMissingAppsAreHidden() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Creates a 2048-byte video file for the screen to share.
        File video = CreateTestSupport.video(app, "saved_share.mp4", 2048);
        ShareScreenPage page = Robolectric.buildActivity(ShareScreenPage.class,
                new Intent(app, ShareScreenPage.class).putExtra("file_path", video.getAbsolutePath())).setup().get();

        assertEquals(View.GONE, page.findViewById(R.id.insta_ll).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.telegram_ll).getVisibility());
        page.findViewById(R.id.whatsapp_direct_ll).performClick();

        // The intent is taken from the activity's shadow, so nothing actually has to handle it.
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream's authority shows the file goes out as a FileProvider content URI rather than
        // a raw file path.
        assertEquals("com.dorvovik.dorvovik.fileprovider", stream.getAuthority());
    }
}
