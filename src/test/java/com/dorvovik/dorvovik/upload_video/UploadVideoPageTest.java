/*
 * Opens UploadVideoPage with a hashtag and checks that setup alone hands over to
 * PortraitCameraPage, passing the hashtag on and finishing the entry page.
 */
package com.dorvovik.dorvovik.upload_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorvovik.dorvovik.PortraitCameraPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Starting to make a video: UploadVideoPage as the home feed, push type 5 and a campaign open it. */
@RunWith(RobolectricTestRunner.class)
public class UploadVideoPageTest {

    @Test
    public void startingToCreateOpensTheRecorder() {
        UploadVideoPage entry = Robolectric.buildActivity(UploadVideoPage.class,
                new Intent(RuntimeEnvironment.getApplication(), UploadVideoPage.class).putExtra("hash_tag", "#kite")).setup().get();

        // Nothing is tapped: the recorder is what the page starts during setup.
        Intent recorder = shadowOf(entry).getNextStartedActivity();
        assertEquals(PortraitCameraPage.class.getName(), recorder.getComponent().getClassName());
        assertEquals("#kite", recorder.getStringExtra("hash_tag"));
        assertTrue(entry.isFinishing());
    }
}
