package com.dorvovik.dorvovik.refer_and_earn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorvovik.dorvovik.EarningsUser;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.data.Constants;
import com.dorvovik.dorvovik.refer_sign_up.ReferSignUpActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older refer-and-earn screen: the user's invite link is fetched and shared to WhatsApp; sign-ups are counted. */
@RunWith(RobolectricTestRunner.class)
public class BannerActivityTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @After
    public void signOut() {
        EarningsUser.signOut();
    }

    @Test
    public void inviteLinkCarriesTheUsersCode() throws Exception {
        EarningsUser user = EarningsUser.signIn("Vikram");
        Constants.INVITE_LINK = null;   // another user's link from an earlier screen must not be reused
        BannerActivity page = Robolectric.buildActivity(BannerActivity.class).setup().get();
        StubBackend.waitFor("the invite link", () -> Constants.INVITE_LINK != null);
        StubBackend.waitFor("the sign-up count", () -> "0".equals(((TextView) page.findViewById(R.id.no_of_signup)).getText().toString()));
        String code = StubBackend.state().getAsJsonObject("referral_codes").get(String.valueOf(user.id)).getAsString();
        assertTrue(Constants.INVITE_LINK, Constants.INVITE_LINK.endsWith("/" + code));

        page.findViewById(R.id.ll_invite_via_wapp).performClick();
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(Constants.INVITE_LINK));

        // the sign-ups list opens and shows the backend's answer: nobody yet
        page.findViewById(R.id.ll_install).performClick();
        ReferSignUpActivity signUps = Robolectric.buildActivity(ReferSignUpActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        StubBackend.waitFor("the sign-ups", () -> signUps.findViewById(R.id.no_user_card).getVisibility() == View.VISIBLE);
    }
}
