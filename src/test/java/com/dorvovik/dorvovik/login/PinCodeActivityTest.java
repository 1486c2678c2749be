/*
 * Runs the phone login from end to end: LoginActivity sends the number, the backend records an
 * SMS, smsCode reads the code from it, and typeCode fills the six boxes of PinCodeActivity and
 * presses verify. requestOtp joins the two screens by building PinCodeActivity from the Intent
 * LoginActivity started, so it comes before typeCode. Each test starts and ends logged out with an
 * Android id set, and checks the outcome in Paper, in the next started screen or in the backend's
 * tokens and referrals.
 */
package com.dorvovik.dorvovik.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvovik.dorvovik.CategoryActivity;
import com.dorvovik.dorvovik.EarnMoneyActivity;
import com.dorvovik.dorvovik.PrivacyPolicyActivity;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.TermsOfServicePage;
import com.dorvovik.dorvovik.landing.LandingActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import io.paperdb.Paper;

/** The older phone login: LoginActivity sends the OTP, PinCodeActivity checks it and signs the user up. */
@RunWith(RobolectricTestRunner.class)
public class PinCodeActivityTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    /** Paper keeps its first book for the whole run: each test starts logged out. */
    @Before
    @After
    public void loggedOut() {
        // Runs before and after each test: a token left behind would make the next test's user
        // look signed in.
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().destroy();
        // a device has an Android id; the referral update sends it
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /**
     * Keeps the last SMS to the number, so a repeat request wins; the code is the first six
     * characters of its text, and null until a message arrives, which requestOtp waits for.
     */
    static String smsCode(String number) {
        String code = null;
        for (JsonElement sms : StubBackend.state().getAsJsonArray("sms")) {
            if (sms.getAsJsonObject().get("to").getAsString().equals(number)) {
                code = sms.getAsJsonObject().get("text").getAsString().substring(0, 6);
            }
        }
        return code;
    }

    /** LoginActivity: the number is sent for an OTP and the pin code screen opens for it. */
    static PinCodeActivity requestOtp(String number) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_no)).setText(number);
        login.findViewById(R.id.continue_to_otp).performClick();
        // Peeking waits without removing the Intent; the get below then takes it.
        StubBackend.waitFor("the pin code screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent pin = shadowOf(login).getNextStartedActivity();
        assertEquals(PinCodeActivity.class.getName(), pin.getComponent().getClassName());
        StubBackend.waitFor("the SMS", () -> smsCode(number) != null);
        // PinCodeActivity is built from LoginActivity's own Intent, so it gets whatever extras the
        // login screen put in.
        return Robolectric.buildActivity(PinCodeActivity.class, pin).setup().get();
    }

    /**
     * code must have at least six characters: one goes into each box, then verify is pressed;
     * callers check the outcome.
     */
    static void typeCode(PinCodeActivity pin, String code) {
        int[] boxes = {R.id.otp_1, R.id.otp_2, R.id.otp_3, R.id.otp_4, R.id.otp_5, R.id.otp_6};
        for (int i = 0; i < 6; i++) {
            ((EditText) pin.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        pin.findViewById(R.id.verify_otp).performClick();
    }

    @Test
    public void newUserSignsUpWithTheReferralCodeAndPicksCategories() throws Exception {
        // The referral code is written to Paper before the OTP, under code, so the sign-up can
        // send it.
        Paper.book().write("code", "RAVI2");
        // A new ten-digit number each run, e.g. nanoTime mod 1e9 of 42 gives 8000000042.
        String number = "8" + String.format("%09d", System.nanoTime() % 1000000000L);
        PinCodeActivity pin = requestOtp(number);
        typeCode(pin, smsCode(number));
        StubBackend.waitFor("the categories screen", () -> {
            Intent next = shadowOf(pin).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(CategoryActivity.class.getName());
        });

        String userId = Paper.book().read("user_id");
        JsonObject state = StubBackend.state();
        // The token in Paper must map to the same user id in the backend's tokens table.
        assertEquals(Integer.parseInt(userId), state.getAsJsonObject("tokens").get((String) Paper.book().read("access_token")).getAsInt());
        boolean referred = false;
        for (JsonElement r : state.getAsJsonArray("referrals")) {
            JsonObject row = r.getAsJsonObject();
            // |= keeps true once any referral row names this user with referred_by 2.
            referred |= row.has("user_id") && row.get("user_id").getAsString().equals(userId)
                    && row.get("referred_by").getAsInt() == 2;
        }
        assertTrue("the sign-up is linked to the code's owner", referred);
    }

    /** A known user who follows three categories goes straight to the feed. */
    @Test
    public void knownUserWithThreeCategoriesGoesToTheFeed() throws Exception {
        // This fixed number belongs to a known user.
        PinCodeActivity pin = requestOtp("9000000021");
        typeCode(pin, smsCode("9000000021"));
        StubBackend.waitFor("the next screen", () -> shadowOf(pin).peekNextStartedActivity() != null);
        Intent next = shadowOf(pin).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        // A known user with three categories goes to LandingActivity with from_home yes, and the
        // categories are stored comma-terminated, as 1,2,3,.
        assertEquals("yes", next.getStringExtra("from_home"));
        assertEquals("1,2,3,", Paper.book().read("categories"));
        assertEquals("21", Paper.book().read("user_id"));
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        String number = "7" + String.format("%09d", System.nanoTime() % 1000000000L);
        PinCodeActivity pin = requestOtp(number);
        // Picks whichever of two codes is not the real one.
        String wrong = smsCode(number).equals("000000") ? "111111" : "000000";
        typeCode(pin, wrong);
        // verify_otp enabled again marks that the answer has come back.
        StubBackend.waitFor("the answer", () -> pin.findViewById(R.id.verify_otp).isEnabled());

        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        // A refused code leaves no token and starts no screen.
        assertNull(Paper.book().read("access_token"));
        assertNull(shadowOf(pin).getNextStartedActivity());
    }

    /** A number the server refuses gets no code: the login screen stays and asks to try again. */
    @Test
    public void refusedNumberKeepsTheLoginScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_no)).setText("98765-4321");
        login.findViewById(R.id.continue_to_otp).performClick();
        StubBackend.waitFor("the answer", () -> "Please Try Again !".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** LoginActivity's other ways: its text pages open, and the Google and Facebook buttons hand over to their SDKs. */
    @Test
    public void linksAndSignInButtonsOpenTheirScreens() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.terms_of_service).performClick();
        // Each link starts its screen, taken from the queue in click order.
        Intent terms = shadowOf(login).getNextStartedActivity();
        assertEquals(TermsOfServicePage.class.getName(), terms.getComponent().getClassName());
        TermsOfServicePage page = Robolectric.buildActivity(TermsOfServicePage.class, terms).setup().get();
        assertEquals(page.getString(R.string.terms_of_service), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        login.findViewById(R.id.privacy_policy).performClick();
        Intent privacy = shadowOf(login).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        // The privacy page is only built, to check it sets up.
        Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup();
        login.findViewById(R.id.share_and_earn).performClick();
        assertEquals(EarnMoneyActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        login.findViewById(R.id.google_login_btn).performClick();
        // The Google button starts a screen for a result with request code 101.
        ShadowActivity.IntentForResult google = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(101, google.requestCode);
        // the sign-in is given up: the screen stays, nobody is logged in
        shadowOf(login).receiveResult(google.intent, Activity.RESULT_CANCELED, null);
        assertFalse(login.isFinishing());
        assertNull(Paper.book().read("access_token"));

        login.findViewById(R.id.custom_fb_button).performClick();
        Intent facebook = shadowOf(login).getNextStartedActivityForResult().intent;
        // The Facebook button must hand over to a com.facebook. activity; the message shows the
        // Intent if not.
        assertTrue(String.valueOf(facebook), facebook.getComponent().getClassName().startsWith("com.facebook."));
    }
}
