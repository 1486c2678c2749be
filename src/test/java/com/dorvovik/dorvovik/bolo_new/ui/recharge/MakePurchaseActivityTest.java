/*
 * Checks that buying a diamond pack opens a web payment page for a new order, and that coming back
 * without paying grants nothing. The test signs a user in through EarningsUser and taps the first
 * pack once the packs have loaded. It then finds that user's order in the stub backend and
 * compares the payment intent's url extra with the order id. Finally it replays the activity
 * lifecycle to imitate returning from the payment page.
 */
package com.dorvovik.dorvovik.bolo_new.ui.recharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.EarningsUser;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.bolo_new.ui.helper_views.WebViewPage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Buying diamonds: a pack opens the order's payment page; with no payment the order stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class MakePurchaseActivityTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @After
    public void signOut() {
        // Signs the user out after each test so the next test starts with no session.
        EarningsUser.signOut();
    }

    @Test
    public void startedPurchaseLeavesTheUserUnpaid() throws Exception {
        EarningsUser user = EarningsUser.signIn("Ravi");
        ActivityController<MakePurchaseActivity> controller = Robolectric.buildActivity(MakePurchaseActivity.class).setup();
        MakePurchaseActivity page = controller.get();
        RecyclerView packs = page.findViewById(R.id.rv_packs);
        // Waits until the first pack has a bound view holder, because the packs arrive from the
        // backend asynchronously.
        StubBackend.waitFor("the diamond packs", () -> packs.findViewHolderForAdapterPosition(0) != null);
        packs.findViewHolderForAdapterPosition(0).itemView.performClick();
        StubBackend.waitFor("the payment page", () -> shadowOf(page).peekNextStartedActivity() != null);

        Intent payment = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewPage.class.getName(), payment.getComponent().getClassName());
        JsonObject order = null;
        // Keeps the last order of this user, so the newest order wins if there are several. If
        // none matches, order stays null and the next assertion throws.
        for (JsonElement o : StubBackend.state().getAsJsonArray("recharge_orders")) {
            if (o.getAsJsonObject().get("user").getAsInt() == user.id) {
                order = o.getAsJsonObject();
            }
        }
        assertEquals(payment.getStringExtra("url"), "https://www.app.example/recharge/pay/" + order.get("order_id").getAsString() + "/");
        assertEquals("created", order.get("status").getAsString());

        // back from the payment page without paying: the payment is over, nothing was granted
        controller.pause().stop().restart().start().resume();
        // After the lifecycle replay, the page is expected to clear its payment-in-progress flag
        // on its own, and both the on-screen count and the backend wallet must still show zero
        // diamonds.
        StubBackend.waitFor("the payment dismissed", () -> !page.getPaymentInProgress());
        assertEquals("0", ((TextView) page.findViewById(R.id.tv_diamonds_count)).getText().toString());
        assertEquals(0, user.in("wallets").get("diamonds").getAsInt());
    }
}
