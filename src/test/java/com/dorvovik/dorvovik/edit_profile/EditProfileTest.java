/*
 * Tests the profile editor's pages. EditNamePage refuses an empty username on its own;
 * EditProfileNewPage shows the backend's refusal of a taken name; EditPhoneNumPage runs its code
 * check and sends the chosen country's code; a new profile picture and cover are uploaded and
 * saved. Each test signs a fresh user up through SignedInUser and reads the outcome back from
 * StubBackend.state(). Pages opened for a result are never run by Robolectric, so the test either
 * builds the page from the recorded intent or delivers its result with receiveResult. Paper's book
 * is destroyed after each test so no session carries over.
 */
package com.dorvovik.dorvovik.edit_profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.dorvovik.dorvovik.ChangeCoverPage;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.SignedInUser;
import com.dorvovik.dorvovik.bolo_new.ui.go_live.thumbnail.CropImagePage;
import com.dorvovik.dorvovik.StubBackend;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import io.paperdb.Paper;

/** The profile editor's rules (the username field's own check, then the backend's) and the change of phone number by code. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @After
    public void forgetSession() {
        // Clears the stored session after each test, so the next sign-up starts from empty
        // storage.
        Paper.book().destroy();
    }

    private static EditNamePage usernameField(Intent intent) {
        // Builds the field page from whatever intent is given: a fresh one, or the one the editor
        // recorded.
        return Robolectric.buildActivity(EditNamePage.class, intent).setup().get();
    }

    @Test
    public void emptyUsernameIsRefusedByTheField() {
        EditNamePage field = usernameField(new Intent(RuntimeEnvironment.getApplication(), EditNamePage.class)
                .putExtra("field_name", "Username").putExtra("field_value", "someone"));
        field.nameInput.setText("");
        field.saveButton.performClick();
        // An empty name gets the same message as bad characters, and the page stays open, so
        // nothing is returned to the editor.
        assertEquals("Username can only contain letters, numbers, dot and underscore", ShadowToast.getTextOfLatestToast());
        assertFalse(field.isFinishing());
    }

    @Test
    public void takenUsernameIsRefusedByTheBackend() throws Exception {
        SignedInUser me = SignedInUser.signUp(RuntimeEnvironment.getApplication(), "Taken Tester");
        EditProfileNewPage editor = Robolectric.buildActivity(EditProfileNewPage.class,
                new Intent(RuntimeEnvironment.getApplication(), EditProfileNewPage.class)).setup().get();
        // The editor's user is set only once the profile has loaded, so clicks before that would
        // act on no profile.
        StubBackend.waitFor("the profile", () -> editor.user != null);

        editor.usernameText.performClick();
        // The field page is only recorded, and the next line builds it from that recorded intent.
        ShadowActivity.IntentForResult toField = shadowOf(editor).getNextStartedActivityForResult();
        EditNamePage field = usernameField(toField.intent);
        field.nameInput.setText("ravi");
        field.saveButton.performClick();
        // Feeds the field page's result code and intent back to the editor; receiveResult matches
        // them to the request through the recorded intent.
        shadowOf(editor).receiveResult(toField.intent, shadowOf(field).getResultCode(), shadowOf(field).getResultIntent());

        // Only the update sends the new name to the backend; the field page just hands it back.
        editor.updateButton.performClick();
        StubBackend.waitFor("the backend's answer", () -> "This username is already taken".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(editor.isFinishing());
        // The refusal must leave the backend's stored username the same as the one the user signed
        // up with.
        for (JsonElement u : StubBackend.state().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsInt() == me.id) {
                assertEquals(me.username, u.getAsJsonObject().get("username").getAsString());
            }
        }
    }

    @Test
    public void phoneNumberChangesOnceTheCodeSentToItIsEntered() throws Exception {
        SignedInUser me = SignedInUser.signUp(RuntimeEnvironment.getApplication(), "Phone Tester");
        EditPhoneNumPage phone = Robolectric.buildActivity(EditPhoneNumPage.class,
                new Intent(RuntimeEnvironment.getApplication(), EditPhoneNumPage.class).putExtra("phone", "")).setup().get();
        // Calling code 91, so the backend should record the country code "+91".
        phone.countryPicker.setCountryForPhoneCode(91);
        phone.phoneInput.setText("9876543210");
        phone.saveButton.performClick();
        StubBackend.waitFor("the code panel", () -> phone.otpLayout.getVisibility() == View.VISIBLE);

        // The code the backend issued for this user, stored under the user's id as a string key.
        String code = StubBackend.state().getAsJsonObject("phone_otps").getAsJsonObject("" + me.id).get("otp").getAsString();
        // Picks a code that surely differs from the real one: if the real code is 000000 it enters
        // 111111, otherwise 000000.
        phone.otpView.setText("000000".equals(code) ? "111111" : "000000");
        phone.saveOtpText.performClick();
        // Waits for the spinner to go, then checks that the tick stayed hidden after the wrong
        // code.
        StubBackend.waitFor("the refusal of a wrong code", () -> phone.progressBar.getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, phone.verifiedIcon.getVisibility());

        // A second send issues a new code, so the code is read from the backend again.
        phone.saveButton.performClick();
        StubBackend.waitFor("the code panel again", () -> phone.otpLayout.getVisibility() == View.VISIBLE);
        code = StubBackend.state().getAsJsonObject("phone_otps").getAsJsonObject("" + me.id).get("otp").getAsString();
        phone.otpView.setText(code);
        phone.saveOtpText.performClick();
        StubBackend.waitFor("the verified tick", () -> phone.verifiedIcon.getVisibility() == View.VISIBLE);
        for (JsonElement u : StubBackend.state().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsInt() == me.id) {
                assertEquals("9876543210", u.getAsJsonObject().getAsJsonObject("userprofile").get("mobile_no").getAsString());
                assertEquals("+91", u.getAsJsonObject().getAsJsonObject("userprofile").get("country_code").getAsString());
            }
        }
        // The accepted number is also stored locally in Paper.
        assertEquals("9876543210", Paper.book().read("user_phone_no"));
    }

    @Test
    public void aNumberOfAnotherCountryIsSentWithThatCountrysCode() throws Exception {
        SignedInUser me = SignedInUser.signUp(RuntimeEnvironment.getApplication(), "Abroad Tester");
        EditPhoneNumPage phone = Robolectric.buildActivity(EditPhoneNumPage.class,
                new Intent(RuntimeEnvironment.getApplication(), EditPhoneNumPage.class).putExtra("phone", "")).setup().get();
        // Calling code 44, so the backend should record "+44" with the code it issues.
        phone.countryPicker.setCountryForPhoneCode(44);
        phone.phoneInput.setText("7911123456");
        phone.saveButton.performClick();
        StubBackend.waitFor("the code panel", () -> phone.otpLayout.getVisibility() == View.VISIBLE);
        assertEquals("+44", StubBackend.state().getAsJsonObject("phone_otps").getAsJsonObject("" + me.id).get("country_code").getAsString());
    }

    @Test
    public void newPictureAndCoverAreUploadedAndSaved() throws Exception {
        SignedInUser me = SignedInUser.signUp(RuntimeEnvironment.getApplication(), "Picture Tester");
        EditProfileNewPage editor = Robolectric.buildActivity(EditProfileNewPage.class,
                new Intent(RuntimeEnvironment.getApplication(), EditProfileNewPage.class)).setup().get();
        StubBackend.waitFor("the profile", () -> editor.user != null);

        editor.findViewById(R.id.iv_edit_profile_pic).performClick();
        ShadowActivity.IntentForResult toCrop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CropImagePage.class.getName(), toCrop.intent.getComponent().getClassName());
        // the crop page's result: the cropped picture saved as a PNG file
        File cropped = new File(editor.getFilesDir(), "live_thumbnail_1.png");
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(cropped));
        // Delivers the crop page's result, with the file as the "thumbnail_file" extra.
        shadowOf(editor).receiveResult(toCrop.intent, Activity.RESULT_OK, new Intent().putExtra("thumbnail_file", cropped));
        // The upload is done once the profile picture URL switches to the uploaded-media prefix.
        StubBackend.waitFor("the picture's upload", () -> editor.user.profilePic.startsWith("https://media.example/profile/upload/"));

        editor.findViewById(R.id.iv_edit_cover_pic).performClick();
        // The cover click opens a picker for a result, and its result carries the picked file as a
        // data Uri.
        ShadowActivity.IntentForResult toPicker = shadowOf(editor).getNextStartedActivityForResult();
        File picked = new File(editor.getFilesDir(), "picked.png");
        Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picked));
        shadowOf(editor).receiveResult(toPicker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Picking leads to a second page opened for a result, the cover preview, which receives
        // the picked Uri as "path".
        ShadowActivity.IntentForResult toPreview = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ChangeCoverPage.class.getName(), toPreview.intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(picked), toPreview.intent.getParcelableExtra("path"));
        // the preview's result (its ImageView cannot decode a picture under Robolectric's legacy graphics)
        shadowOf(editor).receiveResult(toPreview.intent, Activity.RESULT_OK, new Intent().putExtra("file", picked));
        // As with the profile picture, the cover counts as uploaded once its URL has the
        // uploaded-media prefix.
        StubBackend.waitFor("the cover's upload", () -> editor.user.coverPic.startsWith("https://media.example/profile/upload/"));

        editor.updateButton.performClick();
        // The page finishes only after a successful save.
        StubBackend.waitFor("the save", editor::isFinishing);
        for (JsonElement u : StubBackend.state().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsInt() == me.id) {
                JsonObject profile = u.getAsJsonObject().getAsJsonObject("userprofile");
                // The backend must hold exactly the URLs the editor ended up with.
                assertEquals(editor.user.profilePic, profile.get("profile_pic").getAsString());
                assertEquals(editor.user.coverPic, profile.get("cover_pic").getAsString());
            }
        }
    }
}
