/*
 * Full-screen notice shown when there is no connection. Its retry button is handled by
 * RetryOrReferClickListener. Each resume and pause is reported to AnalyticsTracker under the
 * class's simple name.
 */
package com.dorvovik.dorvovik;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import clicks.RetryOrReferClickListener;

import utils.AnalyticsTracker;

public class NoInternetPage extends AppCompatActivity {

    public static final int defaultCode = 0;
    public Toast toast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Window features must be requested before setContentView. If this throws, the error
            // is logged and the page still loads, possibly with a title bar and without full
            // screen.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        catch (Exception e){
            timber.log.Timber.tag("NoInternetAct").e("onCreate: %s", e.toString());
        }
        setTheme(R.style.LightTheme2020);
        setContentView(R.layout.activity_no_internet);
        Button retry_btn = findViewById(R.id.retry_btn);
        retry_btn.setOnClickListener(new RetryOrReferClickListener(this));
    }

    @Override
    public void onResume() {
        // "STARTED" and "PAUSED" events bracket each visible period, so every return to the page
        // logs another pair.
        AnalyticsTracker.getInstance(this).trackEvent(this.getClass().getSimpleName(), "STARTED");
        super.onResume();
    }

    @Override
    public void onPause() {
        AnalyticsTracker.getInstance(this).trackEvent(this.getClass().getSimpleName(), "PAUSED");
        super.onPause();
    }

}
