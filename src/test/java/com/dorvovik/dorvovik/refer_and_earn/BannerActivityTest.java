/*
 * Drives the refer-and-earn screen as a user signed in through EarningsUser, who is signed out
 * after each test. The first test waits for the invite link to be fetched into the static
 * Constants.INVITE_LINK. It checks that the link ends with the user's code from the backend, that
 * the WhatsApp share carries it, and that the sign-ups screen shows its no-users card. The second
 * test saves a Paytm number through the dialog's phone and OTP steps. It then signs two friends up
 * with the user's code and expects both in the sign-ups list.
 */
package com.dorvovik.dorvovik.refer_and_earn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.EarningsUser;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.SignedInUser;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.data.Constants;
import com.dorvovik.dorvovik.refer_sign_up.ReferSignUpActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.paperdb.Paper;

/** The older refer-and-earn screen: the user's invite link is fetched and shared to WhatsApp; the Paytm number is saved; sign-ups are counted and listed. */
@RunWith(RobolectricTestRunner.class)
public class BannerActivityTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @After
    public void signOut() {
        // Signs out after each test so the next one starts as a fresh user.
        EarningsUser.signOut();
    }

    @Test
    public void inviteLinkCarriesTheUsersCode() throws Exception {
        EarningsUser user = EarningsUser.signIn("Vikram");
        // INVITE_LINK is static, so it outlives the screen; clearing it makes the wait below see
        // only this user's link.
        Constants.INVITE_LINK = null;   // another user's link from an earlier screen must not be reused
        BannerActivity page = Robolectric.buildActivity(BannerActivity.class).setup().get();
        StubBackend.waitFor("the invite link", () -> Constants.INVITE_LINK != null);
        StubBackend.waitFor("the sign-up count", () -> "0".equals(((TextView) page.findViewById(R.id.no_of_signup)).getText().toString()));
        // referral_codes is keyed by the user id as a string.
        String code = StubBackend.state().getAsJsonObject("referral_codes").get(String.valueOf(user.id)).getAsString();
        // The link itself is the failure message, so a wrong link shows in the report.
        assertTrue(Constants.INVITE_LINK, Constants.INVITE_LINK.endsWith("/" + code));

        page.findViewById(R.id.ll_invite_via_wapp).performClick();
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(Constants.INVITE_LINK));

        // the sign-ups list opens and shows the backend's answer: nobody yet
        page.findViewById(R.id.ll_install).performClick();
        // Robolectric records the started intent without launching it, so the sign-ups screen is
        // built from that intent here.
        ReferSignUpActivity signUps = Robolectric.buildActivity(ReferSignUpActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        StubBackend.waitFor("the sign-ups", () -> signUps.findViewById(R.id.no_user_card).getVisibility() == View.VISIBLE);
    }

    @Test
    public void paytmNumberIsSavedAndSignUpsListTheFriendsWhoJoined() throws Exception {
        EarningsUser user = EarningsUser.signIn("Kavya");
        BannerActivity page = Robolectric.buildActivity(BannerActivity.class).setup().get();
        StubBackend.waitFor("the sign-up count", () -> "0".equals(((TextView) page.findViewById(R.id.no_of_signup)).getText().toString()));
        page.findViewById(R.id.ll_setup_payment).performClick();
        // The latest dialog is the one the payment tap just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_enter_your_phone)).setText("9876543210");
        dialog.findViewById(R.id.tv_save).performClick();
        // The OTP layout appears only after the backend accepts the number, hence the wait.
        StubBackend.waitFor("the OTP step", () -> dialog.findViewById(R.id.layout_enter_otp).getVisibility() == View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.otp_view)).setText(user.in("phone_otps").get("otp").getAsString());
        dialog.findViewById(R.id.tv_save_otp).performClick();
        // Paper's "user_paytm_no" is set only once the OTP step succeeds.
        StubBackend.waitFor("the number kept", () -> "9876543210".equals(Paper.book().read("user_paytm_no")));
        // A substring check on the serialised users array shows that the backend stored the number
        // too.
        assertTrue(StubBackend.state().getAsJsonArray("users").toString().contains("\"paytm_number\":\"9876543210\""));

        // two friends sign up with the code (as the login's invite step sends it): the sign-ups list shows them
        String code = StubBackend.state().getAsJsonObject("referral_codes").get(String.valueOf(user.id)).getAsString();
        // Each friend signs up and posts the user's code to invite-code/update, as the login's
        // invite step does.
        for (String friend : new String[] {"Zoya", "Anil"}) {
            SignedInUser.signUp(RuntimeEnvironment.getApplication(), friend).post("invite-code/update", "code=" + code);
        }
        // Puts the referrer's token back in Paper before the list opens, so that the sign-ups
        // request is made as the user whose code was used.
        Paper.book().write("access_token", user.access);
        page.findViewById(R.id.ll_install).performClick();
        ReferSignUpActivity signUps = Robolectric.buildActivity(ReferSignUpActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        RecyclerView rows = signUps.findViewById(R.id.user_sign_up_rv);
        // Both friends must be listed, with Anil, the second to join, in row 1.
        StubBackend.waitFor("the friends", () -> rows.getChildCount() == 2);
        assertEquals("Anil", ((TextView) rows.getChildAt(1).findViewById(R.id.username)).getText().toString());
    }
}
