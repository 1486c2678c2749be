/*
 * Signs a user in, opens the wallet page and checks its diamond and bean fields against the values
 * StubBackend holds, and checks that the tab strip and body are laid out. It then follows the
 * Recharge button into MakePurchaseActivity and waits for a pack to be bound. A second test opens
 * the know-more page, checks that its player view has a player, and closes the page with the
 * cross. StubBackend is started once for the class, and EarningsUser.signOut runs after every test
 * so that no test starts signed in.
 */
package com.dorvovik.dorvovik.bolo_new.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.EarningsUser;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.bolo_new.ui.recharge.MakePurchaseActivity;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wallet's Diamonds and Beans tabs show the balances the backend holds for the signed-in user; Recharge opens the packs; the know-more video page. */
@RunWith(RobolectricTestRunner.class)
public class WalletPageTest {

    @BeforeClass
    public static void backend() {
        // Runs once for the whole class, so every test here talks to the same backend and sees
        // whatever earlier tests left in it.
        StubBackend.start();
    }

    @After
    public void signOut() {
        EarningsUser.signOut();
    }

    @Test
    public void tabsShowTheBackendsBalances() throws Exception {
        EarningsUser.signIn("Lata");
        WalletPage page = Robolectric.buildActivity(WalletPage.class).setup().get();
        // The beans count is filled in only after the backend replies, so the test waits on that
        // field before it reads any other field. The null check lets the condition be tested
        // before the view exists.
        StubBackend.waitFor("the beans balance", () -> {
            TextView beans = page.findViewById(R.id.tv_beans_count);
            return beans != null && "500".equals(beans.getText().toString());
        });
        assertEquals("0", ((TextView) page.findViewById(R.id.tv_diamonds_count)).getText().toString());
        assertEquals("\u20B9 50.00", ((TextView) page.findViewById(R.id.tv_beans_value)).getText().toString());
        // the tabs and the pages under them take room on screen; the beans page links its history
        assertTrue(page.findViewById(R.id.tabs_diamonds).getHeight() > 0);
        assertTrue(page.findViewById(R.id.container_body).getHeight() > 0);
        assertEquals("History", ((TextView) page.findViewById(R.id.tv_history)).getText().toString());

        // Recharge opens the recharge page with its diamond packs
        page.findViewById(R.id.btn_recharge).performClick();
        // Robolectric records a started activity but does not launch it. The intent the click
        // recorded is taken from the shadow, and the recharge page is built from it by hand.
        MakePurchaseActivity recharge = Robolectric.buildActivity(MakePurchaseActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        RecyclerView packs = recharge.findViewById(R.id.rv_packs);
        // The packs arrive asynchronously. A view holder at adapter position 0 shows that at least
        // one pack was bound and laid out.
        StubBackend.waitFor("the diamond packs", () -> packs.findViewHolderForAdapterPosition(0) != null);
    }

    @Test
    public void knowMorePlaysItsVideoAndTheCrossCloses() {
        KnowMorePage page = Robolectric.buildActivity(KnowMorePage.class,
                new Intent(RuntimeEnvironment.getApplication(), KnowMorePage.class)).setup().get();
        // A non-null player on the view means the page attached a player to it during setup.
        assertNotNull(((PlayerView) page.findViewById(R.id.simpleExoPlayer)).getPlayer());
        page.findViewById(R.id.iv_cross).performClick();
        // isFinishing turns true once finish() has been called, which the cross's click is
        // expected to trigger.
        assertTrue(page.isFinishing());
    }
}
