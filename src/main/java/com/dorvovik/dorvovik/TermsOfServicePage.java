/*
 * Shows one named HTML text page inside a WebView. onCreate picks the page name from the "page"
 * extra or from defaultPage(), sets the title through titleOf and calls load, which fetches the
 * HTML with Volley and fills the WebView. Subclasses such as EarnMoneyActivity change only
 * defaultPage and titleOf. The request queue is made on first load and stopped in onDestroy.
 */
package com.dorvovik.dorvovik;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.JsonUtils;

import org.json.JSONObject;

import navigation.BackClickListener;
import config.AppConstants;

/**
 * Shows one of the app's text pages, named by the "page" extra: "terms_and_conditions" (the
 * default) or "privacy_policy". The page's HTML comes from GET get-html-content-app/?name=<page>,
 * reply {"description": "<html>"}, as the refer-and-earn terms do.
 */
public class TermsOfServicePage extends AppCompatActivity {

    protected WebView content;
    protected View progressBar;
    private RequestQueue queue;

    /** The text page shown when the intent names none. */
    protected String defaultPage() {
        // Used when the "page" extra is missing or empty. Subclasses override it to show another
        // page by default.
        return "terms_and_conditions";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_service);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        content = findViewById(R.id.wv_content);
        progressBar = findViewById(R.id.progress_bar);
        findViewById(R.id.iv_back).setOnClickListener(new BackClickListener(this));
        String page = getIntent().getStringExtra("page");
        if (page == null || page.isEmpty()) {
            page = defaultPage();
        }
        ((TextView) findViewById(R.id.tv_title)).setText(titleOf(page));
        load(page);
    }

    /**
     * Subclasses add their own names and pass the rest here. An unknown name gets an empty title,
     * while its content is still requested.
     */
    protected String titleOf(String page) {
        switch (page) {
            case "privacy_policy":
                return getString(R.string.privacy_policy);
            case "terms_and_conditions":
                return getString(R.string.terms_of_service);
            default:
                return "";
        }
    }

    private void load(String page) {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.GET,
                AppConstants.baseUrl + "get-html-content-app/?name=" + page, response -> {
            progressBar.setVisibility(View.GONE);
            try {
                // The reply goes through DorvoVikUtils.getLanguageResponse before its
                // "description" field is parsed as JSON.
                String html = JsonUtils.getJsonValueFromKey(
                        new JSONObject(DorvoVikUtils.getLanguageResponse(response)), "description");
                // A null base URL loads the HTML as data, so relative links in it have nothing to
                // resolve against.
                content.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            } catch (Exception e) {
                // A reply that cannot be parsed leaves the WebView blank, and only a stack trace
                // is printed.
                e.printStackTrace();
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            DorvoVikUtils.showVolleyError(error);
        });
        // A single queue is kept for the activity, so repeated loads reuse it.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        if (queue != null) {
            // Stopping the queue in onDestroy halts its dispatchers, so no further queued requests
            // are processed after the screen is gone.
            queue.stop();
        }
        super.onDestroy();
    }
}
