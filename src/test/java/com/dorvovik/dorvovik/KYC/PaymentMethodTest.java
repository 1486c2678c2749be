/*
 * Checks the KYC payment screen against the stub backend. A save with the account number empty
 * must flag that field. A complete form must lead to a "KYC Submitted" dialog, with the number
 * stored in the user's kyc bank_details. Tapping the method label opens a picker whose second
 * option shows the Paytm layout and closes the picker. The signed-in user is signed out after each
 * test.
 */
package com.dorvovik.dorvovik.KYC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.dorvovik.dorvovik.EarningsUser;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** KYC payment step: bank details are checked before sending, then saved; the method picker offers Paytm. */
@RunWith(RobolectricTestRunner.class)
public class PaymentMethodTest {

    @BeforeClass
    public static void backend() {
        // Started once, before the first test, and shared by every test in the class.
        StubBackend.start();
    }

    @After
    public void signOut() {
        EarningsUser.signOut();
    }

    @Test
    public void bankDetailsAreSavedOnceComplete() throws Exception {
        EarningsUser user = EarningsUser.signIn("Sunil");
        PaymentMethod page = Robolectric.buildActivity(PaymentMethod.class).setup().get();
        ((EditText) page.findViewById(R.id.et_account_name)).setText("Sunil Das");
        ((EditText) page.findViewById(R.id.et_ifsc)).setText("SBIN0000001");
        // A zero height would mean the button is not laid out where a user could see it.
        // performClick would still fire, so only this check catches that.
        assertTrue("save is on the page", page.findViewById(R.id.bt_save).getHeight() > 0);
        page.findViewById(R.id.bt_save).performClick();
        // Name and IFSC are filled but the account number is not, so the click must stop at
        // validation and set an error on that field instead of submitting.
        assertNotNull(((EditText) page.findViewById(R.id.et_account_number)).getError());

        ((EditText) page.findViewById(R.id.et_account_number)).setText("001122334455");
        page.findViewById(R.id.bt_save).performClick();
        // The submission finishes asynchronously against the stub backend. The dialog is therefore
        // polled for, not expected right after the click.
        StubBackend.waitFor("the KYC done message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("KYC Submitted", shadowTitle(ShadowAlertDialog.getLatestAlertDialog()));
        // The number typed into the form must reach the signed-in user's stored KYC record.
        assertEquals("001122334455", user.in("kyc").getAsJsonObject("bank_details").get("account_number").getAsString());
    }

    @Test
    public void pickerSwitchesToThePaytmForm() {
        PaymentMethod page = Robolectric.buildActivity(PaymentMethod.class).setup().get();
        page.findViewById(R.id.tv_selected_method).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((RadioGroup) picker.findViewById(R.id.rg_list)).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_paytm).getVisibility());
        assertFalse(picker.isShowing());
    }

    private static String shadowTitle(AlertDialog dialog) {
        // String.valueOf turns a missing title into the text "null", so assertEquals fails with a
        // message instead of throwing.
        return String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getTitle());
    }
}
