/*
 * Covers the later KYC steps: a document picture picked from storage and a selfie taken with the
 * camera, both uploaded to S3 once the user-pool sign-in has completed. Each test writes the
 * earlier steps straight into the stub backend's state with saved(), asks CheckKYCStatus for the
 * next step, and builds the screen from the intent that step starts. passportSaved() drives the
 * document screen from its type dialog to the save and is shared with a third test, which reaches
 * the same screen from the older profile page after another dialog. inS3() checks the backend
 * state for a non-empty uploaded object whose key holds the expected path.
 */
package com.dorvovik.dorvovik.KYC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.dorvovik.dorvovik.CurrentUserProfileActivity;
import com.dorvovik.dorvovik.EarningsUser;
import com.dorvovik.dorvovik.KYC.Utils.CheckKYCStatus;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.facebook.FacebookSdk;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.StubServer;

/** KYC: a chosen document picture and a taken selfie go to S3 (after the user-pool sign-in); the status moves on past each step. */
@RunWith(RobolectricTestRunner.class)
public class DocumentSubmissionActivityTest {

    @BeforeClass
    public static void backend() {
        // Started once for the class; KYC state and S3 uploads are both recorded in it.
        StubBackend.start();
    }

    @After
    public void signOut() {
        // The user stored in Paper is removed after each test so the next one signs in anew.
        EarningsUser.signOut();
    }


    /** The user's KYC steps as the earlier screens leave them at the backend. */
    private static void saved(EarningsUser user, String steps) throws Exception {
        // Posts a JSON fragment that places the given steps under this user's id in the backend's
        // kyc map, e.g. steps "\"basic_info\": {...}" for user 7 become {"kyc": {"7":
        // {"basic_info": {...}}}}.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + StubServer.address() + "/__stub/state").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"kyc\": {\"" + user.id + "\": {" + steps + "}}}").getBytes(StandardCharsets.UTF_8));
        }
        // A reply other than 200 means the state was not set, and the test stops here instead of
        // failing later on a wrong status.
        assertEquals(200, c.getResponseCode());
    }

    /**
     * True when any uploaded object's key contains keyPart and its size is above zero; an empty
     * upload does not count.
     */
    private static boolean inS3(String keyPart) {
        JsonElement s3 = StubBackend.state().get("s3");
        // The state has no s3 entry until something has been uploaded.
        if (s3 == null) {
            return false;
        }
        for (JsonElement o : s3.getAsJsonArray()) {
            if (o.getAsJsonObject().get("key").getAsString().contains(keyPart) && o.getAsJsonObject().get("size").getAsInt() > 0) {
                return true;
            }
        }
        return false;
    }

    /** The document types arrive in a dialog: the one-sided "Passport" is picked, a photo of its front chosen, and saved. */
    private static void passportSaved(DocumentSubmissionActivity page) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The document types come from the backend and appear in a dialog, so the wait holds until
        // the newest dialog has a radio list with at least one entry.
        StubBackend.waitFor("the document types", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.rg_list) != null
                && ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.rg_list)).getChildCount() > 0);
        Dialog types = ShadowDialog.getLatestDialog();
        RadioGroup list = types.findViewById(R.id.rg_list);
        // Every button labelled Passport is clicked; with no such label none is chosen and the
        // save below has no type.
        for (int i = 0; i < list.getChildCount(); i++) {
            RadioButton b = (RadioButton) list.getChildAt(i);
            if (b.getText().toString().equals("Passport")) {
                b.performClick();
            }
        }
        types.findViewById(R.id.bt_ok_dialog).performClick();

        // front side: choose a photo; the picker hands back a picture file
        page.findViewById(R.id.fl_front_side_layout).performClick();
        // The picture area opens a small dialog; choosing a photo starts a picker for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo).performClick();
        // The result request is recorded on the page, while the chooser wrapping it is also
        // recorded on the application; that second record is taken off so it does not look like
        // the next KYC screen.
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        // A real 32 by 20 PNG in the cache directory gives the screen an image to read and upload.
        File picked = new File(app.getCacheDir(), "passport.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(32, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's answer is the file's uri, delivered under the request intent the screen
        // used.
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        page.findViewById(R.id.bt_save).performClick();
    }

    @Test
    public void chosenDocumentIsUploadedAndTheStatusMovesOn() throws Exception {
        EarningsUser user = EarningsUser.signIn("Meera");
        // Only basic info is stored, which puts the user at the documents step.
        saved(user, "\"basic_info\": {\"first_name\": \"Meera\"}");
        assertEquals(4, EarningsUser.kycStatus());   // the documents are next
        Application app = RuntimeEnvironment.getApplication();
        CheckKYCStatus.openNextActivity(-1, app);
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(DocumentSubmissionActivity.class.getName(), start.getComponent().getClassName());
        passportSaved(Robolectric.buildActivity(DocumentSubmissionActivity.class, start).setup().get());
        // Peeking waits for the next screen without taking its intent off the list, so the
        // following line can still read it.
        StubBackend.waitFor("the next KYC screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent pan = shadowOf(app).getNextStartedActivity();
        assertEquals(PANCardSubmissionActivity.class.getName(), pan.getComponent().getClassName());
        // The uploads start only after the user-pool sign-in, so the S3 check waits for it.
        StubBackend.waitFor("the user-pool sign-in", () -> AWSMobileClient.getInstance().isSignedIn());
        // The expected key contains the user id as a folder and again at the start of the file
        // name, followed by the side and the chosen type.
        assertTrue("the front picture in S3", inS3("YOUR_BUCKET_NAME/kyc/" + user.id + "/" + user.id + "_front_Passport"));
        // The passport choice is stored at the backend as type "3".
        assertEquals("3", user.in("kyc").getAsJsonArray("documents").get(0).getAsJsonObject().get("document_type").getAsString());
        assertEquals(6, EarningsUser.kycStatus());   // documents in: the selfie is next
        // The picked picture must not be copied to a saved_images folder in external storage.
        assertFalse("no document picture in shared storage",
                new File(android.os.Environment.getExternalStorageDirectory(), "saved_images").exists());

        // the PAN card step opens with its picture area and save button on screen
        PANCardSubmissionActivity panPage = Robolectric.buildActivity(PANCardSubmissionActivity.class, pan).setup().get();
        assertTrue(panPage.findViewById(R.id.fl_front_side_layout).getHeight() > 0);
        assertTrue(panPage.findViewById(R.id.bt_save).getHeight() > 0);
    }

    @Test
    public void takenSelfieIsUploadedAndTheStatusMovesOn() throws Exception {
        EarningsUser user = EarningsUser.signIn("Asha");
        // Basic info and one document are stored, so the selfie is the next step.
        saved(user, "\"basic_info\": {\"first_name\": \"Asha\"}, \"documents\": [{\"document_type\": \"3\", \"frontside_url\": \"x\"}]");
        assertEquals(6, EarningsUser.kycStatus());   // the selfie is next
        Application app = RuntimeEnvironment.getApplication();
        CheckKYCStatus.openNextActivity(1, app);
        assertEquals(PANCardSubmissionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());   // no PAN card yet
        // The number passed selects the step to move on from; with 2 the helper starts the selfie
        // screen.
        CheckKYCStatus.openNextActivity(2, app);   // as the PAN step goes on
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(TakeSelfieActivity.class.getName(), start.getComponent().getClassName());
        // Registers a camera activity with an image-capture filter in the default category, so the
        // selfie screen's capture intent resolves to an installed app.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        TakeSelfieActivity page = Robolectric.buildActivity(TakeSelfieActivity.class, start).setup().get();

        // a cancelled camera leaves nothing to upload
        page.findViewById(R.id.rl_selfie_placeholder).performClick();
        // The camera is cancelled with no data, leaving no picture behind.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // The capture intent is also recorded on the application, and is taken off here so the
        // later check sees only the next KYC screen.
        shadowOf(app).getNextStartedActivity();   // the camera
        page.findViewById(R.id.bt_continue).performClick();
        assertEquals("Please capture a selfie where your face is visible for verification.", ShadowToast.getTextOfLatestToast());

        // the camera app writes the picture where the screen asked (EXTRA_OUTPUT)
        page.findViewById(R.id.rl_selfie_placeholder).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(page).getNextStartedActivityForResult();
        // The screen passes an output uri with the capture request; the test writes a 24 by 32
        // JPEG there as a camera app would.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(24, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A camera that writes to EXTRA_OUTPUT returns no data, so the result carries none and the
        // screen must read the uri it passed.
        shadowOf(page).receiveResult(capture.intent, Activity.RESULT_OK, null);
        shadowOf(app).getNextStartedActivity();   // the camera

        page.findViewById(R.id.bt_continue).performClick();
        // The screen starts the next step only after the upload and the backend update.
        StubBackend.waitFor("the next KYC screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(PaymentMethod.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue("the selfie in S3", inS3("YOUR_BUCKET_NAME/kyc/" + user.id + "/" + user.id + "_front_selfie"));
        assertEquals(8, EarningsUser.kycStatus());   // selfie in: the bank details are next
    }

    /** The older own profile's KYC step list: the payment step (its own choice dialog) first, then the documents step. */
    @Test
    public void documentTypeIsTheOnePickedAfterAnotherDialog() throws Exception {
        // The SDK is set up only once per run, since it may already be initialised by an earlier
        // test.
        if (!FacebookSdk.isInitialized()) {   // the profile's token tracker needs the SDK (login area)
            FacebookSdk.setApplicationId("fb100000000000000");
            FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        }
        EarningsUser user = EarningsUser.signIn("Kiran");
        saved(user, "\"basic_info\": {\"first_name\": \"Kiran\"}");
        // The older profile page is built with no intent; its drawer holds the KYC item.
        CurrentUserProfileActivity profile = Robolectric.buildActivity(CurrentUserProfileActivity.class).setup().get();
        ((NavigationView) profile.findViewById(R.id.nav_view_dashboard)).getMenu().performIdentifierAction(R.id.kyc, 0);
        // The KYC dialog's edit option opens a second dialog listing the steps.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit_submission).performClick();
        Dialog steps = ShadowDialog.getLatestDialog();
        // the check's reply opens the next step by itself as well; the user goes on in the step list
        StubBackend.waitFor("the KYC check", () -> shadowOf(profile).getNextStartedActivity() != null);

        steps.findViewById(R.id.ll_payment_submit).performClick();
        Intent payment = shadowOf(profile).getNextStartedActivity();
        assertEquals(PaymentMethod.class.getName(), payment.getComponent().getClassName());
        // The extra defaults to true when absent, so reading false proves the step list set it to
        // false.
        assertFalse(payment.getBooleanExtra("onks", true));
        // Building the payment screen shows its own choice dialog, so passportSaved has to wait
        // for the document types dialog that comes after it.
        Robolectric.buildActivity(PaymentMethod.class, payment).setup();

        steps.findViewById(R.id.ll_doc_submit).performClick();
        Intent documents = shadowOf(profile).getNextStartedActivity();
        assertEquals(DocumentSubmissionActivity.class.getName(), documents.getComponent().getClassName());
        DocumentSubmissionActivity page = Robolectric.buildActivity(DocumentSubmissionActivity.class, documents).setup().get();
        passportSaved(page);
        // The document screen finishes once the save is done, after which the stored type is
        // checked.
        StubBackend.waitFor("the step done", page::isFinishing);
        assertEquals("3", user.in("kyc").getAsJsonArray("documents").get(0).getAsJsonObject().get("document_type").getAsString());
    }
}
