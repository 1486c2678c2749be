/*
 * Activity hosting a WebView that loads the URL given in its intent, adding a bearer token header
 * when an access token is supplied. A WebViewClient intercepts navigation to certain recharge,
 * orders, redemptions, short-link and live URLs, and either closes the page or hands off to a
 * native screen. A WebChromeClient grants a page's permission requests only when the requesting
 * origin matches the start URL's host, scheme and port. Back press asks for confirmation with
 * dialog id 1055. Confirming destroys the WebView, opens the orders screen when "navigate_to" is
 * 2, and finishes.
 */
package com.dorvovik.dorvovik.bolo_new.ui.helper_views;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.base.BaseActivity;
import com.dorvovik.dorvovik.bolo_new.ui.brand_partnership.AllRedemptionsActivity;
import com.dorvovik.dorvovik.bolo_new.ui.orders.MyOrdersPage;
import com.dorvovik.dorvovik.splash_screen.SplashPage;

import java.util.HashMap;
import java.util.Map;

import helpers.DialogHelper;

import navigation.BackClickListener;

import timber.log.Timber;

public class WebViewPage extends BaseActivity implements DialogHelper.PasscodeListener {

    public WebView webView;
    /**
     * Default confirmation text, replaced by the "back_title" extra in onCreate.
     */
    public String backTitle = "Are you sure you want to leave the session?";

    @Override
    public void initContent() {

    }

    @Override
    public void onLocationResult(String str, Location location) {
    }

    @Override
    public void onBackPressed() {
        // Shows the dialog instead of calling super, so back only leaves once
        // onDialogPositiveClick receives the same id 1055.
        DialogHelper.showDialog(1055, this, this,
                "", backTitle, "Cancel", "Confirm",
                true, null, true, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ImageView iv = findViewById(R.id.iv_webview_back);
        iv.setOnClickListener(new BackClickListener(this));
        webView = findViewById(R.id.wv_webview);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is on, pages loaded from file URLs may not read other files or other origins,
        // and media may autoplay without a tap.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);


        webView.setWebViewClient(new WebViewClient() {
            // Returning true stops the WebView from loading the URL, and false lets it load
            // normally. The checks use contains() and run in order, so the first matching pattern
            // wins.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Timber.tag("WebViewPage").d("shouldOverrideUrlLoading url loading= %s", url);
                Timber.tag("WebViewPage").d("shouldOverrideUrlLoading AppLinks.INSTANCE.getAPP_LINK_GO_LIVE_ROOM()= %s", "https://www.videoapp.example/live/");
                if (url.contains("https://www.videoapp.example/recharge") ||
                        url.contains("https://www.liveapp.example/recharge")) {
                    finish();
                } else if (url.contains("https://www.videoapp.example/orders/") ||
                        url.contains("https://www.liveapp.example/orders/")) {
                    // For a videoapp URL such as ".../orders/42", the "orders" extra becomes "42".
                    String data = url.replace("https://www.videoapp.example/orders/", "");
                    Intent intent = new Intent(WebViewPage.this, MyOrdersPage.class);
                    // NEW_TASK with CLEAR_TASK empties the current task, so the target screen
                    // becomes its root. finish() then closes this page too.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("orders", data);
                    startActivity(intent);
                    finish();
                } else if (url.contains("https://www.videoapp.example/redemptions/") ||
                        url.contains("https://www.liveapp.example/redemptions/")) {
                    String data = url.replace("https://www.videoapp.example/redemptions/", "");
                    Intent intent = new Intent(WebViewPage.this, AllRedemptionsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("redemptions", data);
                    startActivity(intent);
                    finish();
                } else if ((url.contains("https://videoapp.link.example") ||
                        url.contains("https://liveapp.link.example"))) {
                    Intent intent = new Intent(WebViewPage.this, SplashPage.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else if (url.contains("https://www.videoapp.example/live/") ||
                        url.contains("https://www.liveapp.example/live/")) {
                    finish();
                } else {
                    return false;
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                Timber.tag("TAG").d("onPermissionRequest");
                // PermissionRequest exists only from API 21, so on older devices the request is
                // neither granted nor denied here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Grant the requested resources on the UI thread only to the page's own origin
                    WebViewPage.this.runOnUiThread(() -> {
                        if (isStartOrigin(request.getOrigin())) {
                            request.grant(request.getResources());
                        } else {
                            request.deny();
                        }
                    });
                }
            }

        });

        if (getIntent() != null) {
            if (getIntent().hasExtra("url")) {
                Timber.tag("WebViewPage").d("url= %s", getIntent().getStringExtra("url"));
                // The Authorization header goes with this initial load only, because loadUrl(url,
                // headers) applies headers to that one request.
                if (getIntent().hasExtra("access_token") && getIntent().getStringExtra("access_token") != null) {
                    Map<String, String> header = new HashMap<>();
                    header.put("Authorization", "Bearer " + getIntent().getStringExtra("access_token"));
                    // Logs only the header names, so the token never reaches the log.
                    Timber.tag("WebViewPage").d("header= %s", header.keySet());
                    webView.loadUrl(getIntent().getStringExtra("url"), header);
                } else {
                    webView.loadUrl(getIntent().getStringExtra("url"));
                }
            }

            if (getIntent().hasExtra("back_title")) {
                backTitle = getIntent().getStringExtra("back_title");
            }
        }

    }

    private boolean isStartOrigin(Uri origin) {
        String url = getIntent() != null ? getIntent().getStringExtra("url") : null;
        if (origin == null || url == null || origin.getHost() == null) {
            return false;
        }
        Uri start = Uri.parse(url);
        return origin.getHost().equalsIgnoreCase(start.getHost())
                && origin.getScheme() != null && origin.getScheme().equalsIgnoreCase(start.getScheme())
                && origin.getPort() == start.getPort();
    }

    @Override
    public void onDialogNegativeClick(int dialog_id) {

    }

    @Override
    public void onDialogPositiveClick(int dialog_id) {
        // Only the back-confirmation dialog is handled, and other ids are ignored.
        if (dialog_id == 1055) {
            // Stops loading, detaches children and destroys the WebView before leaving, then drops
            // the field so the destroyed instance is not used again.
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
            if (getIntent() != null && getIntent().hasExtra("navigate_to")) {
                int navigation = getIntent().getIntExtra("navigate_to", 0);
                if (navigation == 2) {
                    Intent intent = new Intent(this, MyOrdersPage.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
            finish();
            super.onBackPressed();
        }
    }
}
