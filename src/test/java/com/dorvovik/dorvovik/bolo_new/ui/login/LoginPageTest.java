/*
 * Exercises LoginPage's ways in against the stub backend: phone and OTP for a new user and for a
 * known user, Google sign-in, refusal of a short number and of a wrong code, and a guest whose
 * login is cancelled. The tests read SMS, token and user records straight from the backend state.
 * They drive the page step by step, clicking and then waiting for each next view. They then check
 * the stored Paper keys and the activity result and, where a calling screen opened the page, how
 * that caller reacts to the result.
 */
package com.dorvovik.dorvovik.bolo_new.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.bolo_new.ui.refer.ReferAndEarnPage;
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;
import com.dorvovik.dorvovik.splash_screen.SplashPage;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import io.paperdb.Paper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.PlayServices;

/** Phone and OTP log in on LoginPage, opened by a screen that needs a login (openLoginPage, request 1555). */
@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    /** Paper keeps its first book (and that test's files dir) for the whole run: each test starts logged out. */
    @Before
    @After
    public void loggedOut() {
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().destroy();
    }

    /** A number no other test uses: the backend keeps its users for the whole run. */
    static String newNumber() {
        // Takes the last nine decimal digits of nanoTime, zero-padded, behind a leading 9: a
        // nanoTime ending in 000042017 gives "9000042017", ten digits in all.
        return "9" + String.format("%09d", System.nanoTime() % 1000000000L);
    }

    /** The last code the stand-in's SMS gateway sent to the number (the code leads the text). */
    static String smsCode(String number) {
        // Scans every SMS in order and keeps the last one sent to the number, so a resent code
        // wins; if none went there it returns null.
        String code = null;
        for (JsonElement sms : StubBackend.state().getAsJsonArray("sms")) {
            if (sms.getAsJsonObject().get("to").getAsString().equals(number)) {
                // substring(0, 6) takes the six-character code, and a text shorter than six
                // characters would throw.
                code = sms.getAsJsonObject().get("text").getAsString().substring(0, 6);
            }
        }
        return code;
    }

    static void requestOtp(LoginPage page, String number) throws InterruptedException {
        View otpRow = page.findViewById(R.id.ll_otp);
        ((EditText) page.findViewById(R.id.et_phone)).setText(number);
        page.findViewById(R.id.btn_send_otp).performClick();
        // The OTP row becoming visible is the sign that the send request was answered.
        StubBackend.waitFor("the OTP row", () -> otpRow.getVisibility() == View.VISIBLE);
    }

    @Test
    public void newUserSignsUpByPhoneAndTheCallerIsLoggedIn() throws Exception {
        ActivityController<ReferAndEarnPage> caller = Robolectric.buildActivity(ReferAndEarnPage.class).setup();
        // Without a login, ReferAndEarnPage starts LoginPage for a result; the test takes that
        // intent and opens the page with it, as the caller would.
        Intent open = shadowOf(caller.get()).getNextStartedActivityForResult().intent;
        assertEquals(LoginPage.class.getName(), open.getComponent().getClassName());
        assertFalse(caller.get().loggedIn);

        LoginPage page = Robolectric.buildActivity(LoginPage.class, open).setup().get();
        String number = newNumber();
        requestOtp(page, number);
        ((EditText) page.findViewById(R.id.et_otp)).setText(smsCode(number));
        page.findViewById(R.id.btn_verify_otp).performClick();

        // a new user has no name yet: the profile step asks for it
        StubBackend.waitFor("the profile step", () -> page.findViewById(R.id.btn_save_profile) != null);
        ((EditText) page.findViewById(R.id.et_name)).setText("Nila Das");
        ((EditText) page.findViewById(R.id.et_email)).setText("nila@mail.example");
        page.findViewById(R.id.btn_save_profile).performClick();
        StubBackend.waitFor("the invite code step", () -> page.findViewById(R.id.et_invite_code) != null);
        ((EditText) page.findViewById(R.id.et_invite_code)).setText("ASHA1");
        page.findViewById(R.id.btn_continue).performClick();
        StubBackend.waitFor("the page to close", page::isFinishing);

        // RESULT_OK is the code the caller is handed below.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        String token = Paper.book().read("access_token");
        JsonObject state = StubBackend.state();
        // tokens maps each access token to a user id, so the stored token leads to the new user's
        // record.
        int userId = state.getAsJsonObject("tokens").get(token).getAsInt();
        assertEquals(String.valueOf(userId), Paper.book().read("user_id"));
        JsonObject user = null;
        for (JsonElement u : state.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsInt() == userId) {
                user = u.getAsJsonObject();
            }
        }
        // If no user had that id, user stays null and this line throws.
        JsonObject profile = user.getAsJsonObject("userprofile");
        assertEquals(number, profile.get("mobile_no").getAsString());
        assertEquals("Nila Das", profile.get("name").getAsString());
        assertEquals("nila@mail.example", user.get("email").getAsString());

        // The result is delivered by hand with the caller's own intent, in the way the system
        // returns to a caller.
        shadowOf(caller.get()).receiveResult(open, Activity.RESULT_OK, null);
        assertTrue(caller.get().loggedIn);
        // Once logged in, the caller shows its contact-sync label on the button.
        assertEquals("Sync Contacts", ((Button) caller.get().findViewById(R.id.synccontacts)).getText().toString());
    }

    /** The other way in: Google's account picker answers, Firebase Auth signs in with its id token, then the backend. */
    @Test
    public void googleSignInLogsTheUserIn() throws Exception {
        LoginPage page = Robolectric.buildActivity(LoginPage.class, new Intent(RuntimeEnvironment.getApplication(), LoginPage.class)).setup().get();
        page.findViewById(R.id.google_login_btn).performClick();
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        String claims = "{\"sub\":\"g-4711\",\"email\":\"mira@mail.example\",\"name\":\"Mira Sen\"}";
        // The token has three dot-separated parts, with the claims in the middle encoded as
        // base64url without padding, so sub, email and name can be read from it.
        String idToken = "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".sig";
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("tokenId", idToken).put("email", "mira@mail.example")
                .put("expirationTime", "0").put("grantedScopes", new JSONArray()).put("obfuscatedIdentifier", "g-4711").toString());
        // The account goes back under the googleSignInAccount extra as the picker's answer.
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));

        // The skip link appears only once the backend sign-in has finished and the invite step is
        // up.
        StubBackend.waitFor("the invite code step", () -> page.findViewById(R.id.tv_skip) != null);
        page.findViewById(R.id.tv_skip).performClick();
        StubBackend.waitFor("the page to close", page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        int userId = StubBackend.state().getAsJsonObject("tokens").get((String) Paper.book().read("access_token")).getAsInt();
        for (JsonElement u : StubBackend.state().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsInt() == userId) {
                assertEquals("mira@mail.example", u.getAsJsonObject().get("email").getAsString());
                assertEquals("Mira Sen", u.getAsJsonObject().getAsJsonObject("userprofile").get("name").getAsString());
            }
        }
        assertEquals(String.valueOf(userId), Paper.book().read("user_id"));
    }

    @Test
    public void shortNumberAndWrongCodeAreRefused() throws Exception {
        LoginPage page = Robolectric.buildActivity(LoginPage.class, new Intent(RuntimeEnvironment.getApplication(), LoginPage.class)).setup().get();
        // The SMS count before the attempt lets the test show that the short number sent nothing.
        int sent = StubBackend.state().getAsJsonArray("sms").size();
        ((EditText) page.findViewById(R.id.et_phone)).setText("98765");
        page.findViewById(R.id.btn_send_otp).performClick();
        // Five digits fail the page's own check, so no request goes out and the OTP row stays
        // hidden.
        assertEquals("Please enter a valid phone number", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.ll_otp).getVisibility());
        assertEquals(sent, StubBackend.state().getAsJsonArray("sms").size());

        String number = newNumber();
        requestOtp(page, number);
        // Picks a code that cannot match: 000000, unless that is the real code, in which case
        // 111111.
        String wrong = smsCode(number).equals("000000") ? "111111" : "000000";
        ((EditText) page.findViewById(R.id.et_otp)).setText(wrong);
        page.findViewById(R.id.btn_verify_otp).performClick();
        StubBackend.waitFor("the refusal", () -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
        // A refused code leaves no access token in the store.
        assertNull(Paper.book().read("access_token"));
    }

    /**
     * A known user with a full profile: only the invite step, then the device is registered with the push token
     * that the launcher stored from Play services (remote config show_gaana).
     */
    @Test
    public void knownUserLogsInAndTheDeviceIsRegistered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlayServices.install(app);
        // Running the launcher screen gets a push token from Play services and writes it to Paper
        // as firebase_token; PlayServices.install has to come first.
        Robolectric.buildActivity(SplashPage.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        StubBackend.waitFor("the push token", () -> Paper.book().contains("firebase_token"));
        String pushToken = Paper.book().read("firebase_token");
        assertFalse(pushToken.isEmpty());
        // The show_gaana default is set before the page is built, and the finally clears the
        // defaults again so the class's other tests see none.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("show_gaana", true));
        try {
            LoginPage page = Robolectric.buildActivity(LoginPage.class, new Intent(RuntimeEnvironment.getApplication(), LoginPage.class)).setup().get();
            assertEquals(View.VISIBLE, page.findViewById(R.id.group_gaana).getVisibility());
            // 9000000021 belongs to user 21, whom the backend already holds with a full profile,
            // so no profile step appears.
            requestOtp(page, "9000000021");
            ((EditText) page.findViewById(R.id.et_otp)).setText(smsCode("9000000021"));
            page.findViewById(R.id.btn_verify_otp).performClick();
            StubBackend.waitFor("the invite code step", () -> page.findViewById(R.id.tv_skip) != null);
            // The name is stored from the verify answer before the invite step shows.
            assertEquals("Kiran Shah", Paper.book().read("name"));
            page.findViewById(R.id.tv_skip).performClick();
            StubBackend.waitFor("the page to close", page::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        } finally {
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.emptyMap());
        }
        boolean registered = false;
        for (JsonElement d : StubBackend.state().getAsJsonArray("devices")) {
            JsonObject device = d.getAsJsonObject();
            // A device counts only if it carries user 21 and the same push token read earlier; |=
            // keeps a single match across the loop.
            registered |= device.has("user") && device.get("user").getAsInt() == 21
                    && device.get("reg_id").getAsString().equals(pushToken);
        }
        assertTrue("register_device for user 21", registered);
        // FirebaseInstanceId keeps the token for the class's other tests: deleted again (as at logout), they have none
        Task<Void> deleted = FirebaseMessaging.getInstance().deleteToken();
        // deleteToken completes asynchronously, so the test waits for its Task to succeed before
        // it ends.
        StubBackend.waitFor("the token deleted", deleted::isSuccessful);
    }

    /** Not logged in: the screen signs up a guest, and a login given up sends the user home. */
    @Test
    public void guestSessionThenCancelledLoginLeavesTheScreen() throws Exception {
        ActivityController<ReferAndEarnPage> caller = Robolectric.buildActivity(ReferAndEarnPage.class).setup();
        // The guest session is ready once Paper holds guest_user "1"; the token stored then maps
        // to a user flagged is_guest_user.
        StubBackend.waitFor("the guest session", () -> "1".equals(Paper.book().read("guest_user")));
        int guestId = StubBackend.state().getAsJsonObject("tokens").get((String) Paper.book().read("access_token")).getAsInt();
        for (JsonElement u : StubBackend.state().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsInt() == guestId) {
                assertTrue(u.getAsJsonObject().getAsJsonObject("userprofile").get("is_guest_user").getAsBoolean());
            }
        }

        Intent open = shadowOf(caller.get()).getNextStartedActivityForResult().intent;
        LoginPage page = Robolectric.buildActivity(LoginPage.class, open).setup().get();
        // Pressing back finishes the login page without RESULT_OK.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        // The caller gets whatever code the page set, here not OK, and answers with a "Login is
        // required" toast and a start of TrendingFollowingPage.
        shadowOf(caller.get()).receiveResult(open, shadowOf(page).getResultCode(), null);
        assertFalse(caller.get().loggedIn);
        assertEquals("Login is required", ShadowToast.getTextOfLatestToast());
        assertEquals(TrendingFollowingPage.class.getName(), shadowOf(caller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
