/*
 * Walks through redeeming beans. With no passcode, a redeem option leads to setting one through a
 * phone number and an OTP. Once a passcode exists, the option opens a passcode check: a wrong
 * passcode is refused, the right one deducts beans and opens the payout step, and a payout to a
 * UPI id is recorded. The stub backend's tables are read back to find the OTP that was sent, the
 * stored passcode, the wallet balance and the payouts. Every page is built by Robolectric from the
 * intent the page before it started.
 */
package com.dorvovik.dorvovik.bolo_new.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.EarningsUser;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.bolo_new.ui.wallet.redeem.RedeemPage;
import com.dorvovik.dorvovik.bolo_new.ui.wallet.set_passcode.SetPasscodePage;
import com.dorvovik.dorvovik.bolo_new.ui.wallet.verify_passcode.VerifyPasscodePage;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import wallet.PayoutFragment;

/**
 * Redeeming beans: the wallet passcode is set through the OTP sent to the user's phone; the backend
 * then refuses a wrong passcode and redeems with the right one, and the payout step pays the amount to a UPI id.
 */
@RunWith(RobolectricTestRunner.class)
public class RedeemPasscodeTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @After
    public void signOut() {
        EarningsUser.signOut();
    }

    /** Opens the redeem page and taps the option at the position; returns the activity it starts. */
    private static Intent chooseOption(int position) throws InterruptedException {
        // A new redeem page is built on each call, so every choice starts from the screen the user
        // would open.
        RedeemPage redeem = Robolectric.buildActivity(RedeemPage.class).setup().get();
        RecyclerView options = redeem.findViewById(R.id.rv_redeem_options);
        StubBackend.waitFor("the redeem options", () -> options.findViewHolderForAdapterPosition(position) != null);
        options.findViewHolderForAdapterPosition(position).itemView.performClick();
        // A tap may start the next activity directly or first show a confirmation dialog; the wait
        // ends on whichever comes first.
        StubBackend.waitFor("the next step", () -> shadowOf(redeem).peekNextStartedActivity() != null
                || ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // If no activity has started yet, a dialog is showing, and confirming it is what starts
        // the next step.
        if (shadowOf(redeem).peekNextStartedActivity() == null) {
            confirm();
        }
        // Takes the started intent off the queue. It is null if even the confirmed dialog started
        // nothing.
        return shadowOf(redeem).getNextStartedActivity();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the button posted to the main looper, so its effects are visible when
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
        // Every form step here is submitted through a btn_submit in the page's current layout, so
        // the button is looked up fresh each time.
        page.findViewById(R.id.btn_submit).performClick();
    }

    /** The field of the user's latest row in the backend's table (the OTPs sent, the payouts). */
    private static String latest(String table, EarningsUser user, String field) {
        // Later rows overwrite earlier ones, so the value comes from the user's newest row. It is
        // null when the user has no row in the table yet.
        String value = null;
        for (JsonElement row : StubBackend.state().getAsJsonArray(table)) {
            if (row.getAsJsonObject().get("user").getAsInt() == user.id) {
                value = row.getAsJsonObject().get(field).getAsString();
            }
        }
        return value;
    }

    private static String otpSentTo(EarningsUser user) {
        return latest("passcode_otps", user, "otp");
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")  // a phone-sized screen, where the payout step must show its field and button
    public void passcodeSetByOtpThenWrongOneRefusedRightOneRedeems() throws Exception {
        EarningsUser user = EarningsUser.signIn("Meera");

        // no passcode yet: choosing an option leads to setting one, for a phone number
        Intent set = chooseOption(0);
        assertEquals(SetPasscodePage.class.getName(), set.getComponent().getClassName());
        SetPasscodePage phonePage = Robolectric.buildActivity(SetPasscodePage.class, set).setup().get();
        type(phonePage, R.id.et_phone_number, "9812345678");
        confirm();
        Intent withPhone = shadowOf(phonePage).getNextStartedActivity();

        SetPasscodePage page = Robolectric.buildActivity(SetPasscodePage.class, withPhone).setup().get();
        StubBackend.waitFor("the OTP", () -> otpSentTo(user) != null);
        // Picks an OTP that always differs from the one sent: 111111 if the sent OTP is 000000,
        // and 000000 otherwise.
        type(page, R.id.et_otp, "000000".equals(otpSentTo(user)) ? "111111" : "000000");
        StubBackend.waitFor("the OTP refused", () -> "Wrong OTP".equals(ShadowToast.getTextOfLatestToast()));
        type(page, R.id.et_otp, otpSentTo(user));
        StubBackend.waitFor("the passcode entry", () -> page.findViewById(R.id.et_passcode) != null);
        type(page, R.id.et_passcode, "246810");
        // The passcode is entered a second time as a confirmation of the first entry.
        type(page, R.id.et_passcode, "246810");
        StubBackend.waitFor("the passcode set", () -> page.findViewById(R.id.btn_done) != null);
        assertEquals("246810", user.in("passcodes").get("passcode").getAsString());

        // with a passcode, the option opens the passcode check
        Intent verify = chooseOption(0);
        assertEquals(VerifyPasscodePage.class.getName(), verify.getComponent().getClassName());
        VerifyPasscodePage check = Robolectric.buildActivity(VerifyPasscodePage.class, verify).setup().get();
        type(check, R.id.et_passcode, "135790");
        StubBackend.waitFor("the refusal", () -> "Wrong passcode".equals(ShadowToast.getTextOfLatestToast()));
        // A refused passcode must leave the starting 500 beans untouched.
        assertEquals(500, user.in("wallets").get("beans").getAsInt());

        type(check, R.id.et_passcode, "246810");
        StubBackend.waitFor("the payout step", () -> check.getSupportFragmentManager()
                .findFragmentByTag(PayoutFragment.class.getSimpleName()) != null);
        // The right passcode takes 100 beans, leaving 400.
        assertEquals(400, user.in("wallets").get("beans").getAsInt());
        // Lets 100 ms of main-looper time pass so the payout fragment is measured and laid out
        // before the heights are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));  // a layout pass
        assertTrue("the UPI field is shown", check.findViewById(R.id.et_upi_id).getHeight() > 0);
        assertTrue("Payout is shown", check.findViewById(R.id.btn_payout).getHeight() > 0);
        ((EditText) check.findViewById(R.id.et_upi_id)).setText("meera@upi");
        check.findViewById(R.id.btn_payout).performClick();
        StubBackend.waitFor("the payout", () -> "meera@upi".equals(latest("payouts", user, "upi_id")));
        StubBackend.waitFor("the payout's reply", () -> "View request".contentEquals(
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText()));
        confirm();
        TextView request = check.findViewById(R.id.tv_request_status);
        // The request status shows ₹10 and the UPI id typed above.
        assertEquals("\u20B9 10 will be paid to meera@upi", request.getText().toString());

        // 500 beans asked, 400 held: refused, nothing taken
        VerifyPasscodePage again = Robolectric.buildActivity(VerifyPasscodePage.class, chooseOption(1)).setup().get();
        // Option 1 needs 500 beans, more than the 400 held, so the refusal toast is expected and
        // the balance must stay at 400.
        type(again, R.id.et_passcode, "246810");
        StubBackend.waitFor("the refusal", () -> "You do not have enough beans".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(400, user.in("wallets").get("beans").getAsInt());
    }
}
