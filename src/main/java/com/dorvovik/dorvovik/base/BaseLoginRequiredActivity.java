/*
 * Adds language and login handling on top of the base activity. During creation it reads the
 * stored language, user id, IP and access token from Paper storage, and applies the language to
 * the activity's resources. With no stored token it subscribes to an install topic and sends a
 * guest-user registration request; with a token it counts the user as logged in unless the guest
 * flag is set. openLoginPage and onActivityResult work as a pair: the result of the login screen
 * is turned into onLoginSuccess or onLoginCancelled.
 */
package com.dorvovik.dorvovik.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.android.volley.Request;
import com.dorvovik.dorvovik.bolo_new.ui.login.LoginPage;
import com.google.firebase.messaging.FirebaseMessaging;

import com.android.volley.RequestQueue;
import com.android.volley.DefaultRetryPolicy;

import com.android.volley.toolbox.Volley;

import io.paperdb.Paper;

import java.util.Locale;

import utils.ApiHelper;
import helpers.BaseResponseHandler;
import helpers.DefaultErrorListener;

import api.GuestUserRequest;

import timber.log.Timber;

import config.AppConstants;

import utils.AppUtils;

public abstract class BaseLoginRequiredActivity extends BaseActivity {

    public static final int DEFAULT_CODE = 0;
    /**
     * True only when a token is stored and the guest flag is not "1", or after the login screen
     * returns RESULT_OK.
     */
    public boolean loggedIn = false;
    public String deviceInfo = "";
    public String ipAddress;
    public String accessToken;
    public String language;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.tag("BaseLoginActivity").d("onCreate");
        Paper.init(this);
        String lang = Paper.book().read("language");
        // A missing or empty stored language falls back to "Hindi". ApiHelper.getLanguageCode then
        // maps the stored name to the code used for the Locale.
        if (lang == null || lang.isEmpty()) lang = "Hindi";
        language = lang;
        String languageToLoad = ApiHelper.getLanguageCode(language);
        Locale locale = new Locale(languageToLoad);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        // Updating this activity's Resources makes strings loaded afterwards use the chosen
        // locale. Calling onConfigurationChanged directly lets subclass overrides see the new
        // configuration.
        resources.updateConfiguration(config, dm);
        onConfigurationChanged(config);

        String userID = Paper.book().read("user_id");
        // Null is turned into an empty string so the equals checks below cannot throw.
        if (null == userID || userID.isEmpty()) {
            userID = "";
        }

        // Only these stored user ids are also subscribed to the test messaging topic; every other
        // id, including the empty one, skips it.
        if (userID.equals("41") || userID.equals("19") || userID.equals("40") || userID.equals("328") || userID.equals("1492") || userID.equals("39342")) {
            try {
                FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_test");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String ip = Paper.book().read("ip");
        if (ip != null && !ip.isEmpty()) {
            // After this block ipAddress is never null; it is either the stored value or an empty
            // string.
            ipAddress = ip;
        } else ipAddress = "";

        try {
            // getHostActivity is abstract and runs here, inside the subclass's super.onCreate
            // call. An override must therefore not depend on fields the subclass sets later in its
            // own onCreate.
            deviceInfo = AppUtils.getDeviceInfo(getHostActivity());
        } catch (Exception e) {
            deviceInfo = "";
            e.printStackTrace();
        }

        String access = Paper.book().read("access_token");
        String guest_user = Paper.book().read("guest_user");
        // With no stored token the user is treated as a new guest, and a guest profile request is
        // sent before any screen content loads.
        if (access == null || access.isEmpty()) {
            try {
                FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_install");

            } catch (Exception e) {
                e.printStackTrace();
            }
            accessToken = "";
            loggedIn = false;
            RequestQueue volley = Volley.newRequestQueue(getApplicationContext());
            // Method 1 is Volley's POST. The response goes to BaseResponseHandler and errors go to
            // the shared DefaultErrorListener.
            Request<String> stringRequest = new GuestUserRequest(this, 1, AppConstants.baseUrl + "api/v1/" + "fb_profile_settings/", new BaseResponseHandler(this), DefaultErrorListener.INSTANCE);
            Timber.tag("BaseLoginActivity").i("addGuestUser: ");
            // A 40000 ms timeout with zero retries means a single attempt that waits up to 40
            // seconds. The backoff multiplier therefore has no effect.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(40000, 0, 2f));
            volley.add(stringRequest);
        } else {
            accessToken = access;
            loggedIn = true;
            // A stored token flagged as guest ("1") keeps accessToken for requests but leaves
            // loggedIn false, and re-subscribes to the install topic.
            if (guest_user != null && !guest_user.isEmpty() && guest_user.equals("1")) {
                loggedIn = false;
                try {
                    FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_install");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public abstract void onLoginCancelled();

    public abstract Activity getHostActivity();

    public abstract void onLoginSuccess();

    public void openLoginPage() {
        // Request code 1555 is the value onActivityResult checks to recognise the login result.
        startActivityForResult(new Intent(this, LoginPage.class), 1555);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes fall through untouched after the superclass call. For 1555, any
        // result other than RESULT_OK counts as a cancel, including a back press.
        if (requestCode == 1555) {
            if (resultCode == RESULT_OK) {
                loggedIn = true;
                onLoginSuccess();
            } else {
                onLoginCancelled();
            }
        }
    }
}
