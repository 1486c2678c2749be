/*
 * Hands FeedbackPage a camera photo through onActivityResult, waits for the picture's key to
 * appear in the backend's s3 list, then submits the form. It checks that the feedback row names
 * the same key and that the page closes with a thank-you toast. A second test shows that an
 * invalid email or number is refused with a toast. has() searches one list of StubBackend.state()
 * for a row whose field equals a value.
 */
package com.dorvovik.dorvovik.feedback_form;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Button;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feedback with a picture: the picture goes to the media bucket, then the feedback names it. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackPageTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @Test
    public void feedbackWithImageReachesTheBackend() throws Exception {
        FeedbackPage page = Robolectric.buildActivity(FeedbackPage.class).setup().get();
        // the camera hands back a photo for request 20
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Calls onActivityResult directly with request code 20, with the photo as the "data"
        // extra, in place of a real camera.
        page.onActivityResult(20, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The key is read right after onActivityResult returns and before the upload is awaited.
        String key = page.imageKey;
        // The bucket's record stores the key behind the bucket's host prefix.
        StubBackend.waitFor("the picture in the bucket", () -> has("s3", "key", "media-bucket.example/" + key));

        page.descriptionField.setText("Video stops after two seconds");
        page.contactEmail.setText("asha@example.com");
        page.contactNumber.setText("9876543210");
        ((Button) page.findViewById(R.id.submit)).performClick();
        // The feedback row must carry the same key the picture was uploaded under.
        StubBackend.waitFor("the feedback at the backend", () -> has("feedbacks", "image_key", key));
        StubBackend.waitFor("the page to close", page::isFinishing);
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void incompleteFeedbackIsNotSent() {
        FeedbackPage page = Robolectric.buildActivity(FeedbackPage.class).setup().get();
        page.descriptionField.setText("Crash on upload");
        page.contactEmail.setText("not-an-email");
        page.contactNumber.setText("9876543210");
        ((Button) page.findViewById(R.id.submit)).performClick();
        // The number is valid here, so this refusal comes from the email alone.
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());

        page.contactEmail.setText("ravi@example.com");
        // A five-digit number is refused even with a valid email.
        page.contactNumber.setText("12345");
        ((Button) page.findViewById(R.id.submit)).performClick();
        assertEquals("Please enter a valid number", ShadowToast.getTextOfLatestToast());
    }

    private static boolean has(String list, String field, String value) {
        JsonObject state = StubBackend.state();
        // Before anything has been uploaded or submitted the list may be absent. Returning false
        // then lets the waits poll without throwing.
        if (!state.has(list)) {
            return false;
        }
        for (JsonElement row : state.getAsJsonArray(list)) {
            if (value.equals(row.getAsJsonObject().get(field).getAsString())) {
                return true;
            }
        }
        return false;
    }
}
