package com.dorvovik.dorvovik.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;

import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.bolo_new.ui.helper_views.WebViewPage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import io.paperdb.Paper;
import stubs.StubServer;
import config.AppConstants;

/** The version check every screen runs on start: an update popup only when the backend has a newer version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    /** Sets the backend's version record, as its operators would. */
    private static void backendVersion(String version) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + StubServer.address() + "/__stub/state").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"app_version\": {\"app_version\": \"" + version + "\", \"version_to_be_pushed\": \"" + version
                    + "\", \"changes_title\": \"Stickers in comments\", \"is_hard_push\": false}}").getBytes(StandardCharsets.UTF_8));
        }
        c.getResponseCode();
    }

    /** Opens a screen (a web page, as the shop opens it) on a fresh start of the app. */
    private static WebViewPage openScreen() {
        AppConstants.lastUpdateCheck = 0L;
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().delete("app_version");   // Paper's book outlives a test in this JVM
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewPage.class)
                .putExtra("url", "https://www.videoapp.example/shop/");
        return Robolectric.buildActivity(WebViewPage.class, intent).setup().get();
    }

    @Test
    public void newerVersionAtTheBackendOffersTheUpdate() throws Exception {
        backendVersion("6.2.0");
        openScreen();
        StubBackend.waitFor("the update popup", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Stickers in comments", org.robolectric.Shadows.shadowOf(popup).getMessage().toString());
        assertEquals("UPDATE", popup.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void sameVersionAtTheBackendShowsNothing() throws Exception {
        backendVersion("6.1.34");
        WebViewPage screen = openScreen();
        StubBackend.waitFor("the version record", () -> Paper.book().contains("app_version"));
        // a late reply to the previous test's screen may still show its popup there; this screen shows none
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown == null || ((ContextWrapper) shown.getContext()).getBaseContext() != screen);
    }
}
