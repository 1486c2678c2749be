/*
 * Loads the privacy policy web page from the configured base URL into a WebView. The hidden action
 * bar is replaced by the layout's own back arrow, which runs the normal back action.
 */
package com.dorvovik.dorvovik;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import config.AppConstants;

/**
 * The privacy policy, shown from the app's web page (AppConstants.baseUrl + "privacy-policy/")
 * inside the screen; the back arrow closes it.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    public static final String PRIVACY_POLICY_PATH = "privacy-policy/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        ImageView back = findViewById(R.id.iv_back);
        back.setOnClickListener(v -> onBackPressed());
        WebView webView = findViewById(R.id.wv_privacy_policy);
        // A plain WebViewClient keeps links that are followed inside the WebView instead of
        // handing them to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(AppConstants.baseUrl + PRIVACY_POLICY_PATH);
    }
}
