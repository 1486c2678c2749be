/*
 * Follows a new user through the first KYC step: CheckKYCStatus reports the step, openNextActivity
 * starts the matching screen, and saving basic info on it moves the status from 3 to 4. Screens
 * started by the status helper come from the application context, so their intents are read from
 * the application's shadow. Saving without a date of birth must send nothing; once a date is
 * picked, the save reaches the backend and finishes the screen. A second test checks that the
 * status is 0 when no token is stored.
 */
package com.dorvovik.dorvovik.KYC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.dorvovik.dorvovik.EarningsUser;
import com.dorvovik.dorvovik.KYC.Utils.CheckKYCStatus;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** KYC: the status routes to the first missing step; saving basic info moves the status on to the documents. */
@RunWith(RobolectricTestRunner.class)
public class BasicInfoActivityTest {

    @BeforeClass
    public static void backend() {
        // Started once for the class; the KYC status and the saved basic info live in its state.
        StubBackend.start();
    }

    @After
    public void signOut() {
        // Removes the signed-in user stored in Paper so the next test starts without a session.
        EarningsUser.signOut();
    }


    /**
     * The KYC helper starts its screens from the application context, not from an activity, so
     * their intents are recorded on the application's shadow.
     */
    private static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void savedBasicInfoMovesTheStatusToTheDocuments() throws Exception {
        EarningsUser user = EarningsUser.signIn("Kiran");
        assertEquals(3, EarningsUser.kycStatus());   // nothing submitted: basic info first
        // Started with -1 and the application, the helper starts the basic info screen for a user
        // at status 3.
        CheckKYCStatus.openNextActivity(-1, RuntimeEnvironment.getApplication());
        Intent start = nextStarted();
        assertEquals(BasicInfoActivity.class.getName(), start.getComponent().getClassName());

        BasicInfoActivity page = Robolectric.buildActivity(BasicInfoActivity.class, start).setup().get();
        ((EditText) page.findViewById(R.id.et_firstname)).setText("Kiran");
        ((EditText) page.findViewById(R.id.et_phone)).setText("9876543210");
        ((EditText) page.findViewById(R.id.et_email)).setText("kiran@example.com");
        // The name, phone and email are filled but no date of birth has been picked, so this first
        // save must be held back.
        page.findViewById(R.id.bt_save).performClick();
        assertFalse("no date of birth yet: nothing is sent", user.in("kyc").has("basic_info"));

        page.findViewById(R.id.tv_dob).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Accepting the picker unchanged sets the date of birth it shows, which is enough to let
        // the save go through.
        picker.findViewById(R.id.ok).performClick();
        page.findViewById(R.id.bt_save).performClick();
        // The screen finishes only after the backend has accepted the save.
        StubBackend.waitFor("the next KYC step", page::isFinishing);

        Intent next = nextStarted();
        assertEquals(DocumentSubmissionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9876543210", user.in("kyc").getAsJsonObject("basic_info").get("mobile_no").getAsString());
        assertEquals(4, EarningsUser.kycStatus());   // basic info in: the documents are next
    }

    @Test
    public void statusWithoutSignInIsAFailure() throws Exception {
        // Paper is initialised and the token deleted, so the status request is made without a
        // signed-in user.
        io.paperdb.Paper.init(RuntimeEnvironment.getApplication());
        io.paperdb.Paper.book().delete("access_token");
        assertEquals(0, EarningsUser.kycStatus());
    }
}
