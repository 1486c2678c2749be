/*
 * Drives WebViewPage under Robolectric against the stub backend, which is started once for the
 * class. Each test builds the activity with a "url" extra and takes the WebViewClient the page set
 * on its webView. It then calls shouldOverrideUrlLoading directly, to see which links the page
 * keeps and which it hands on, and checks the next started intent and whether the page finishes.
 */
package com.dorvovik.dorvovik.bolo_new.ui.helper_views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import com.dorvovik.dorvovik.EarningsUser;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.bolo_new.ui.orders.MyOrdersPage;
import com.dorvovik.dorvovik.splash_screen.SplashPage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web page opens its URL; the app's own links it meets are handed to the screens that show them. */
@RunWith(RobolectricTestRunner.class)
public class WebViewPageTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    private static WebViewPage open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewPage.class).putExtra("url", url);
        // setup() takes the activity through create, start and resume, so the page has already
        // loaded its URL when this helper returns.
        return Robolectric.buildActivity(WebViewPage.class, intent).setup().get();
    }

    @Test
    public void opensTheUrlAndHandsOrdersLinksToMyOrders() {
        EarningsUser.signIn("Orders Tester");
        WebViewPage page = open("https://www.videoapp.example/shop/checkout/7");
        assertEquals("https://www.videoapp.example/shop/checkout/7", shadowOf(page.webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // true means the page took the link itself; the last path segment, 42, comes back as the
        // "orders" extra of the MyOrdersPage intent.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "https://www.videoapp.example/orders/42"));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MyOrdersPage.class.getName(), next.getComponent().getClassName());
        assertEquals("42", next.getStringExtra("orders"));
        assertTrue(page.isFinishing());
        MyOrdersPage orders = Robolectric.buildActivity(MyOrdersPage.class, next).setup().get();
        // A height above zero shows the back button was laid out, not only inflated.
        assertTrue("back is on the screen", orders.findViewById(R.id.iv_back).getHeight() > 0);
        EarningsUser.signOut();
    }

    @Test
    public void appLinksRestartTheAppAndOtherLinksStayInThePage() {
        WebViewPage page = open("https://www.videoapp.example/help");
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // false leaves the link to the web view, so the page stays open.
        assertFalse(client.shouldOverrideUrlLoading(page.webView, "https://www.videoapp.example/help/faq"));
        assertFalse(page.isFinishing());

        assertTrue(client.shouldOverrideUrlLoading(page.webView, "https://videoapp.link.example/abc"));
        assertEquals(SplashPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
