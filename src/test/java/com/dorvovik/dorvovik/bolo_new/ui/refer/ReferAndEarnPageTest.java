package com.dorvovik.dorvovik.bolo_new.ui.refer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.StubServer;

/** Refer and earn: the page shows the user's referral link with its code; a sign-up with the code counts. */
@RunWith(RobolectricTestRunner.class)
public class ReferAndEarnPageTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @After
    public void signOut() {
        EarningsUser.signOut();
    }

    private static ReferAndEarnPage open() throws InterruptedException {
        ReferAndEarnPage page = Robolectric.buildActivity(ReferAndEarnPage.class).setup().get();
        TextView link = page.findViewById(R.id.tv_referral_link);
        StubBackend.waitFor("the referral link", () -> link.getText().length() > 0);
        return page;
    }

    /** Another phone installs the app from the link: its start reports the code (as SplashPage does). */
    private static void installWith(String code) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + StubServer.address() + "/api/v1/invite-code/update/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("code=" + code + "&click_id=&pid=").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void pageShowsTheReferralCodeAndCountsSignUps() throws Exception {
        EarningsUser user = EarningsUser.signIn("Nisha");
        ReferAndEarnPage page = open();
        String code = StubBackend.state().getAsJsonObject("referral_codes").get(String.valueOf(user.id)).getAsString();
        String link = ((TextView) page.findViewById(R.id.tv_referral_link)).getText().toString();
        assertTrue(link, link.endsWith("/" + code));
        assertEquals("0", ((TextView) page.findViewById(R.id.tv_friends_added)).getText().toString());

        page.findViewById(R.id.copylink).performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(code));

        installWith(code);
        ReferAndEarnPage again = open();
        assertEquals("1", ((TextView) again.findViewById(R.id.tv_friends_added)).getText().toString());
        assertEquals("50", ((TextView) again.findViewById(R.id.tv_beans_earned)).getText().toString());
    }
}
