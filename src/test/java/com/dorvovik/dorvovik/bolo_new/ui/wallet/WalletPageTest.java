package com.dorvovik.dorvovik.bolo_new.ui.wallet;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dorvovik.dorvovik.EarningsUser;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The wallet's Diamonds and Beans tabs show the balances the backend holds for the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class WalletPageTest {

    @BeforeClass
    public static void backend() {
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
        StubBackend.waitFor("the beans balance", () -> {
            TextView beans = page.findViewById(R.id.tv_beans_count);
            return beans != null && "500".equals(beans.getText().toString());
        });
        assertEquals("0", ((TextView) page.findViewById(R.id.tv_diamonds_count)).getText().toString());
        assertEquals("\u20B9 50.00", ((TextView) page.findViewById(R.id.tv_beans_value)).getText().toString());
    }
}
