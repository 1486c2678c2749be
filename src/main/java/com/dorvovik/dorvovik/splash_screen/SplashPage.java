/*
 * Runs the launch screen: it plays the splash animation, records device and install-source data,
 * and reports install attribution to the backend and to tracking endpoints. onCreate sets the
 * locale and layout and starts a remote-config fetch. It then subscribes to messaging topics based
 * on stored login state, saves a JSON device dump, and opens an install-referrer connection. The
 * referrer callback onInstallReferrerSetupFinished parses the UTM query and routes it through
 * trackUtmParams to sendReferralCode. Each network call builds its own Volley queue with a
 * single-attempt retry policy, and most are gated by Paper store keys ("code", "sent_click"). The
 * fields deviceId, transactionId and utmParams carry state between the referrer callback, the
 * request bodies built later by Volley, and AdvertisingIdTask.
 */
package com.dorvovik.dorvovik.splash_screen;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.volley.Request;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.ReportErrorListeners;
import com.dorvovik.dorvovik.bolo_new.ui.leaderboard.LeaderboardPage;
import com.dorvovik.dorvovik.bolo_new.ui.recharge.MakePurchaseActivity;
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;
import com.bumptech.glide.load.DataSource;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import androidx.lifecycle.ViewModelKt;

import utils.UrlHelper;

import com.bumptech.glide.Glide;

import androidx.lifecycle.ViewModelProviders;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import io.branch.referral.Branch;
import io.paperdb.Paper;

import splash.ResponseListeners;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import utils.AnalyticsTracker;
import utils.ApiHelper;
import utils.AppUtils;
import splash.NetworkListeners;

import com.bumptech.glide.load.engine.GlideException;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import splash.DeviceUtils;

import splash.SplashBlock;
import splash.SplashViewModel;

import timber.log.Timber;

import splash.EmailListener;
import splash.ReferralListener;
import splash.SplashCallback;
import splash.SplashListener;

import config.AppConstants;
import models.UtmParams;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import kotlinx.coroutines.BuildersKt;

public class SplashPage extends AppCompatActivity implements InstallReferrerStateListener {

    /**
     * deviceId and transactionId are written by fetchProformicsTracking and read later by
     * AdvertisingIdTask.onPostExecute on the main thread; androidId is filled in onCreate and
     * copied into the device dump.
     */
    public String deviceId = "", transactionId = "", androidId = "";
    public GifImageView splashGif;
    public InstallReferrerClient referrerClient;
    public SplashViewModel viewModel;
    /**
     * notificationType and liveId are set only when the launching intent carries both the "type"
     * and "liveId" extras; otherwise they stay null.
     */
    public String notificationType;
    /**
     * Read when the device dump is built in onCreate; the token callback registered there runs
     * asynchronously, so the dump gets whatever value the field holds at that moment.
     */
    public String firebaseId;
    public String liveId;

    /**
     * Last parsed referrer parameters, set by trackUtmParams and appended to the referral_dump
     * body field; while it is null, toString throws inside getParams and the bodies fall back to
     * the dump alone.
     */
    public UtmParams utmParams;

    public FirebaseRemoteConfig mFirebaseRemoteConfig;

    public String extraData = "";


    /**
     * Chooses the code to report by priority: utm source if non-empty, otherwise campaign,
     * otherwise "NOTRACK". With source "" and campaign "summer", the code sent is "summer". A null
     * source or campaign throws inside the try, and the catch then reports "NOTRACK" with the same
     * click id and pid. The object is stored first so request bodies built later can include it.
     */
    public final void trackUtmParams(UtmParams utmObject) {
        Timber.tag("MainActivity").d("passUtmMediumWithClickId utmObject %s", utmObject);

        utmParams = utmObject;

        try {
            if (utmObject.source.isEmpty()) {
                if (utmObject.campaign.isEmpty()) {
                    sendReferralCode("NOTRACK", utmObject.clickId, utmObject.pid);
                } else {
                    sendReferralCode(utmObject.campaign, utmObject.clickId, utmObject.pid);

                }


            } else {
                sendReferralCode(utmObject.source, utmObject.clickId, utmObject.pid);
            }


        } catch (Exception ex) {
            sendReferralCode("NOTRACK", utmObject.clickId, utmObject.pid);
            ex.printStackTrace();

        }

    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Runs the launch sequence synchronously. The remote-config fetch, token lookup, IP lookup,
     * install-referrer connection and stored-language coroutine all finish later through their
     * callbacks, in no fixed order relative to each other.
     */
    @Override
    public void onCreate(Bundle save_instance) {
        super.onCreate(save_instance);
        setTheme(R.style.LightTheme2020);
        Paper.init(this);
        viewModel = ViewModelProviders.of(this).get(SplashViewModel.class);
        // The English code is applied and persisted on every launch, so the "language" key is
        // overwritten each time; this must run before setContentView so the layout resolves
        // strings in that locale.
        setAppLanguage(ApiHelper.getLanguageCode("English"));
        Paper.book().write("language", "English");
        requestWindowFeature(1);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        ConstraintLayout mainLayout = findViewById(R.id.rl_overall_layout);
        splashGif = findViewById(R.id.av_splash);

        // Returning false from both listener methods lets Glide continue with its default
        // handling, so on success the drawable is still set into splashGif after the hooks run.
        Glide.with(this)
                .asGif()
                .load(R.drawable.splash_screen_gif)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        // A loop count of 2 plays the animation twice; the registered callback is
                        // then notified of this drawable's animation events.
                        resource.setLoopCount(2);

                        resource.registerAnimationCallback(new SplashAnimationCallback(SplashPage.this));


                        return false;
                    }
                })
                .into(splashGif);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Screen size is stored in static AppConstants fields for other screens to read; if
        // reading the metrics fails, those fields keep their previous values.
        try {
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            AppConstants.screenHeight = displayMetrics.heightPixels;
            AppConstants.screenWidth = displayMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An expiration of zero seconds asks for fresh values rather than cached ones; passing the
        // activity to addOnCompleteListener ties SplashListener (mode 1) to this activity's
        // lifecycle.
        final long cacheExpiration = 0;
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new SplashListener(this, 1));

        Timber.tag("MainActivity").i("Splash onCreate ");

        if (getIntent() != null && getIntent().hasExtra("type") && getIntent().hasExtra("liveId")) {
            notificationType = getIntent().getStringExtra("type");
            liveId = getIntent().getStringExtra("liveId");
            Timber.tag("MainActivity").i("onCreate extras2: " + notificationType + " " + liveId);

        }

        try {
            FirebaseMessaging.getInstance().subscribeToTopic("all");
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // A non-empty stored token marks an existing session. A guest_user value of exactly "1"
        // keeps the device on the install topic; any other value moves it to the signup topic and
        // leaves the install topic. Without a token only the install topic is joined.
        String access_token = Paper.book().read("access_token");
        Timber.tag("MainActivity").d("access_token present= %s", access_token != null && !access_token.isEmpty());
        String guest_user = Paper.book().read("guest_user");
        if (access_token != null && !access_token.isEmpty()) {


            try {
                if (guest_user != null && !guest_user.isEmpty() && guest_user.equals("1")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_install");
                } else {
                    FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_signup");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_install");

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            // The email is sent only while the store has no "email" entry and the signed-in
            // Firebase user has one.
            String email = Paper.book().read("email");

            if (email == null) { // email not stored yet
                try {
                    FirebaseAuth mAuth = FirebaseAuth.getInstance();
                    if (mAuth.getCurrentUser() != null && mAuth.getCurrentUser().getEmail() != null) {
                        mAuth.getCurrentUser().getEmail();
                        sendUserEmail(mAuth.getCurrentUser().getEmail());
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } else {
            try {
                FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_install");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        // The IP lookup is always built but queued only for a stored session, with a 30-second
        // timeout and zero retries, so exactly one attempt; success goes to SplashCallback mode 1.
        RequestQueue queue = Volley.newRequestQueue(SplashPage.this);
        Request<String> request = new StringRequest(Request.Method.GET, "https://api6.ipify.org/?format=json", new SplashCallback(this, 1),
                NetworkListeners.ipErrorListener);
        String user_id = Paper.book().read("access_token");
        if (user_id != null && !user_id.isEmpty()) {
            request.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    2.0F));
            queue.add(request);
        }
        // The messaging token arrives asynchronously through SplashCallback mode 0; failures have
        // no listener here.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new SplashCallback(this, 0));


        Timber.tag("MainActivity").d("passUtmMedium onCreate");
        try {
            // The result arrives in onInstallReferrerSetupFinished; if building the client or
            // connecting throws, "NOTRACK" is reported at once with empty click id and pid.
            referrerClient = InstallReferrerClient.newBuilder(this).build();
            referrerClient.startConnection(this);

        } catch (Exception e) {
            e.printStackTrace();
            sendReferralCode("NOTRACK", "", "");
        }




        String os_version_str = "";
        try {
            int os_version = Build.VERSION.SDK_INT;
            os_version_str = "" + os_version;
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // The dump is saved under "android_dump" so the referral requests can attach it when
        // Volley builds their bodies; a JSONException skips the write and keeps any previously
        // stored dump.
        JSONObject dump = new JSONObject();
        try {
            androidId = DeviceUtils.getDeviceId(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            dump.put("date_and_time", time);
            dump.put("device_name", AppUtils.getDeviceName());
            dump.put("android_version", os_version_str);
            dump.put("app_version_name", "6.1.34");
            dump.put("androidId", androidId);
            dump.put("Pseudo_UniqueID", AppUtils.getPseudoUniqueId(this));
            // If firebaseId is still null here, JSONObject.put with a null value removes the key,
            // so the dump is saved without "firebaseID".
            dump.put("firebaseID", firebaseId);

            Paper.book().write("android_dump", dump.toString());

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        Paper.book().write("app_just_started", Boolean.valueOf(true));


        // ShortcutManager exists only from API 26. setDynamicShortcuts replaces the app's entire
        // dynamic set, so these four entries are rewritten on each launch rather than
        // accumulating.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            shortcutManager.setDynamicShortcuts(Arrays.asList(
                    // Adding shortcut for home page
                    new ShortcutInfo.Builder(this, "shortcut1")
                            .setShortLabel(getString(R.string.home))
                            .setLongLabel(getString(R.string.home))
                            .setIcon(Icon.createWithResource(this, R.mipmap.ic_shortcut_home))
                            .setIntents(new Intent[]{
                                    new Intent(Intent.ACTION_VIEW,
                                            Uri.EMPTY,
                                            this,
                                            TrendingFollowingPage.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            })
                            .build(),

                    // Adding shortcut to Go live
                    new ShortcutInfo.Builder(this, "shortcut2")
                            .setShortLabel(getString(R.string.go_live))
                            .setLongLabel(getString(R.string.go_live))
                            .setIcon(Icon.createWithResource(this, R.mipmap.ic_shortcut_camera))
                            .setIntents(new Intent[]{
                                    new Intent(Intent.ACTION_VIEW,
                                            Uri.EMPTY,
                                            this,
                                            TrendingFollowingPage.class).putExtra("open_live", "open_live").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            })
                            .build(),

                    // Adding shortcut for leaderboard page
                    new ShortcutInfo.Builder(this, "shortcut3")
                            .setShortLabel(getString(R.string.leaderboard))
                            .setLongLabel(getString(R.string.leaderboard))
                            .setIcon(Icon.createWithResource(this, R.mipmap.ic_shortcut_leaderboard))
                            .setIntents(new Intent[]{
                                    new Intent(Intent.ACTION_VIEW,
                                            Uri.EMPTY,
                                            this,
                                            LeaderboardPage.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            })
                            .build(),

                    // Adding shortcut for recharge page
                    new ShortcutInfo.Builder(this, "shortcut4")
                            .setShortLabel(getString(R.string.recharge))
                            .setLongLabel(getString(R.string.recharge))
                            .setIcon(Icon.createWithResource(this, R.mipmap.ic_shortcut_recharge))
                            .setIntents(new Intent[]{
                                    new Intent(Intent.ACTION_VIEW,
                                            Uri.EMPTY,
                                            this,
                                            MakePurchaseActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

                            })
                            .build()));
        }

        // The view-model coroutine starts only when a non-empty stored value exists; it runs in
        // the view model scope, so it is cancelled when the view model is cleared.
        SplashViewModel splashViewModel = viewModel;
        String language_str = DeviceUtils.getStoredValue(splashViewModel.appContext);
        boolean
                languageExists = (language_str.length() <= 0) ? false : true;
        if (languageExists) {
            BuildersKt.launch(
                    ViewModelKt.getViewModelScope(splashViewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new SplashBlock(splashViewModel, null));
        }
    }



    /**
     * Builds a Locale from the code and writes it into the shared Resources configuration.
     * onConfigurationChanged is then called by hand because updateConfiguration alone does not
     * notify the activity.
     */
    public final void setAppLanguage(String languageCode) {
        Locale locale = new Locale(languageCode);
        Resources res = getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        Configuration configuration = res.getConfiguration();
        configuration.locale = locale;
        res.updateConfiguration(configuration, metrics);
        onConfigurationChanged(configuration);
    }
    /**
     * Every outcome other than a parsed referrer reports "NOTRACK" with empty ids. Because
     * sendReferralCode sends nothing once a code is stored, later "NOTRACK" calls on this path
     * after a successful report, such as the one after a failed endConnection, have no effect.
     */
    @Override
    public void onInstallReferrerSetupFinished(int i) {

        Timber.tag("MainActivity").d("passUtmMedium onInstallReferrerSetupFinished i %s", i);

        try {
            switch (i) {
                case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                    sendReferralCode("NOTRACK", "", "");
                    break;
                case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                    sendReferralCode("NOTRACK", "", "");
                    break;
                case InstallReferrerClient.InstallReferrerResponse.OK:
                    // Connection established.
                    ReferrerDetails response = null;
                    try {
                        response = referrerClient.getInstallReferrer();

                        Timber.tag("MainActivity").d("passUtmMedium onInstallReferrerSetupFinished response %s", response);

                    } catch (RemoteException e) {
                        e.printStackTrace();
                        sendReferralCode("NOTRACK", "", "");
                        // Closes the connection before returning when reading the referrer fails.
                        referrerClient.endConnection();
                        return;
                    }

                    try {
                        // Only referrer strings containing "utm_source" are parsed. For
                        // "utm_source=ads&utm_medium=cpc&utm_content=77&c=x=y" the result is
                        // source "ads", medium "cpc", content "77" and cValue "x", since
                        // split("=") keeps only the text between the first and second "=". Pairs
                        // with no value split to length 1 and are skipped; unknown keys are
                        // ignored.
                        if (response.getInstallReferrer().contains("utm_source")) {
                            String referrer = response.getInstallReferrer();
                            String[] params = referrer.split("&");
                            UtmParams utmObject = new UtmParams("", "", "",
                                    "", "", "",
                                    "", "");
                            try {
                                if (params.length > 0) {
                                    for (int j = 0; j < params.length; j++) {
                                        String param = params[j];
                                        String[] vals = param.split("=");
                                        if (vals.length > 1) {
                                            switch (vals[0]) {
                                                case "utm_source":
                                                    utmObject.source = vals[1];
                                                    break;
                                                case "utm_medium":
                                                    utmObject.medium = vals[1];
                                                    break;
                                                case "utm_term":
                                                    String term = vals[1];
                                                    break;
                                                case "utm_content":
                                                    utmObject.content = vals[1];
                                                    break;
                                                case "utm_campaign":
                                                    utmObject.campaign = vals[1];
                                                    break;
                                                case "p":
                                                    utmObject.pid = vals[1];
                                                    break;
                                                case "c":
                                                    utmObject.cValue = vals[1];
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }


                                    Timber.tag("MainActivity").d("passUtmMedium onInstallReferrerSetupFinished utmObject %s", utmObject);

                                    Timber.tag("MainActivity").i("onInstallReferrerSetupFinished: %s", utmObject.toString());
                                    // The loop never sets clickId, so it keeps the value the
                                    // constructor gave it. When that is empty and content is not,
                                    // content becomes the click id and an acquisition click is
                                    // sent. Medium, source and campaign are then compared
                                    // case-insensitively, in that order, against the first keyword
                                    // and then the second; the first match wins. For medium "cpc"
                                    // and source "pocketmoney", only sendPocketMoneyCall runs.
                                    if(utmObject.clickId!=null && utmObject.clickId.isEmpty() && utmObject.content!=null && !utmObject.content.isEmpty()){
                                        utmObject.clickId= utmObject.content;
                                        sendAcquisitionClick(utmObject.content);
                                        if (utmObject.medium != null && utmObject.medium.toLowerCase().equals("PocketMoney".toLowerCase())) {
                                            sendPocketMoneyCall(utmObject.content);
                                        } else if (utmObject.source != null && utmObject.source.toLowerCase().equals("PocketMoney".toLowerCase())) {
                                            sendPocketMoneyCall(utmObject.content);
                                        } else if (utmObject.campaign != null && utmObject.campaign.toLowerCase().equals("PocketMoney".toLowerCase())) {
                                            sendPocketMoneyCall(utmObject.content);
                                        } else if (utmObject.medium != null && utmObject.medium.toLowerCase().equals("PROFORMICS".toLowerCase())) {
                                            fetchProformicsTracking(utmObject.content);
                                        } else if (utmObject.source != null && utmObject.source.toLowerCase().equals("PROFORMICS".toLowerCase())) {
                                            fetchProformicsTracking(utmObject.content);
                                        } else if (utmObject.campaign != null && utmObject.campaign.toLowerCase().equals("PROFORMICS".toLowerCase())) {
                                            fetchProformicsTracking(utmObject.content);
                                        }
                                    }

                                    // Runs whether or not a partner call was made, so the backend
                                    // referral report always follows a parsed referrer.
                                    trackUtmParams(utmObject);

                                } else {
                                    sendReferralCode("NOTRACK", "", "");
                                }
                            } catch (Exception ex) {
                                sendReferralCode("NOTRACK", "", "");
                                ex.printStackTrace();
                            }
                        } else {
                            sendReferralCode("NOTRACK", "", "");
                        }
                    } catch (Exception ex) {
                        sendReferralCode("NOTRACK", "", "");
                        ex.printStackTrace();
                    }

                    // The connection is closed after the referrer is handled; if closing throws,
                    // "NOTRACK" is reported, which is ignored when a code is already stored.
                    try {
                        referrerClient.endConnection();

                    } catch (Exception e) {
                        e.printStackTrace();
                        sendReferralCode("NOTRACK", "", "");
                    }
                    break;
                // Any other response code also reports "NOTRACK" with empty ids.
                default:
                    sendReferralCode("NOTRACK", "", "");
                    break;
            }
        } catch (Exception ex) {
            sendReferralCode("NOTRACK", "", "");
            ex.printStackTrace();
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {

    }


    /**
     * Posts the code, click id, pid and device id to the invite-code update endpoint, but only
     * while no "code" is stored. The code is written right after queuing, not on success, so the
     * first caller wins; a failed request is not resent by this method on a later launch.
     * ReferralListener handles success in mode 0 and errors in mode 1, and both modes receive the
     * click id and pid.
     */
    public final void sendReferralCode(String code, String clickId, String pid) {

        String referral = Paper.book().read("code");
        Request<String> request = new StringRequest(Request.Method.POST,
                UrlHelper.build(new StringBuilder(), AppConstants.baseUrl, "api/v1/", "api/v1/invite-code/update/"),
                new ReferralListener(this, clickId, pid, 0),
                new ReferralListener(this, clickId, pid, 1)) {

            // Volley calls getParams when it builds the body, so the dump and utmParams are read
            // at send time rather than when the request is created; device_id is omitted if the
            // lookup throws.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                String android_dump = Paper.book().read("android_dump");
                if (android_dump != null && !android_dump.isEmpty()) {
                    try {
                        params.put("referral_dump", android_dump + " : " + utmParams.toString());
                    } catch (Exception ex) {
                        params.put("referral_dump", android_dump);
                        ex.printStackTrace();
                    }
                }
                params.put("code", code);
                params.put("click_id", clickId);
                params.put("pid", pid);
                try {
                    params.put("device_id", DeviceUtils.getDeviceId(SplashPage.this));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return params;
            }

        };
        // Timeout of 10 seconds and zero retries, so exactly one attempt is made.
        if (referral == null || referral.isEmpty()) {
            try {
                request.setRetryPolicy(new DefaultRetryPolicy(
                        10000,
                        0,
                        2.0F));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Each call gets its own queue; stopping it once its single request finishes ends its
            // dispatcher threads so queues do not pile up.
            final RequestQueue queue = Volley.newRequestQueue(SplashPage.this);
            queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<String>() {
                @Override
                public void onRequestFinished(Request<String> finished) {
                    queue.stop();
                }
            });
            queue.add(request);
            Paper.book().write("code", code);
        }

    }


    /**
     * Unlike sendReferralCode, this has no stored-code check; it always posts "NOTRACK" and
     * overwrites the stored code. The click id and pid are persisted inside getParams, so those
     * writes happen only when Volley builds the body.
     */
    public final void sendNoTrackRecord(String clickId, String pid) {
        RequestQueue queue = Volley.newRequestQueue(SplashPage.this);
        Request<String> request = new StringRequest(Request.Method.POST,
                UrlHelper.build(new StringBuilder(), AppConstants.baseUrl, "api/v1/", "api/v1/invite-code/update/"),
                NetworkListeners.referralSuccessListener, ResponseListeners.referralErrorListener) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                String android_dump = Paper.book().read("android_dump");
                if (android_dump != null && !android_dump.isEmpty()) {
                    try {
                        params.put("referral_dump", android_dump + " : " + utmParams.toString());
                    } catch (Exception ex) {
                        params.put("referral_dump", android_dump);
                        ex.printStackTrace();
                    }
                }
                params.put("code", "NOTRACK");
                params.put("click_id", clickId);
                Paper.book().write("click_id", clickId);
                Paper.book().write("pid", pid);
                params.put("pid", pid);

                try {
                    params.put("device_id", DeviceUtils.getDeviceId(SplashPage.this));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return params;
            }

        };
        try {
            request.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    0,
                    2.0F));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        queue.add(request);
        Paper.book().write("code", "NOTRACK");
    }


    /**
     * The queue uses the application context. A bearer Authorization header is added only when a
     * token is stored, and the body carries just the email. EmailListener mode 0 receives the
     * email on success, and any exception while building or queuing is swallowed.
     */
    public final void sendUserEmail(final String email) {
        try {
            RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
            String URL = AppConstants.baseUrl + "api/v1/set_user_email/";
            Request<String> stringRequest = new StringRequest(Request.Method.POST, URL,
                    new EmailListener(email, 0),
                    ResponseListeners.emailErrorListener) {

                @Override
                public Map<String, String> getHeaders() {
                    String accessToken = Paper.book().read("access_token");
                    HashMap<String, String> headers = new HashMap<String, String>();
                    if (accessToken != null && !accessToken.isEmpty()) {
                        Timber.tag("MainActivity").i("getAuthHeader");
                        headers.put("Authorization", "Bearer " + accessToken);
                    }
                    return headers;
                }


                @Override
                public Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("email", email);
                    return params;
                }
            };
            try {
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        10000,
                        0,
                        2.0F));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            queue.add(stringRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }


    /**
     * Sends the click id as a query parameter with a single 10-second attempt, but only while
     * "sent_click" is empty; this class reads that key but never writes it.
     */
    public final void sendAcquisitionClick(String clickId) {
        RequestQueue queue = Volley.newRequestQueue(this);
        String securityToken = "YOUR_VNATIVE_SECURITY_TOKEN";
        String url = "https://optimidea.vnative.co/acquisition?click_id=" + clickId + "&security_token=" + securityToken;
        Request<String> request = new StringRequest(Request.Method.GET, url, ResponseListeners.acquisitionSuccessListener, ReportErrorListeners.acquisitionErrorListener);
        String sent_click = Paper.book().read("sent_click");
        if (sent_click == null || sent_click.isEmpty()) {
            try {
                request.setRetryPolicy(new DefaultRetryPolicy(
                        10000,
                        0,
                        2.0F));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            queue.add(request);
        }
    }


    /**
     * The device id and transaction id are stored in fields before the task starts, because
     * onPostExecute reads them later. A second call before the first task finishes changes
     * transactionId for both tasks.
     */
    public final void fetchProformicsTracking(String trId) {
        try {
            deviceId = DeviceUtils.getDeviceId(SplashPage.this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        transactionId = trId;
        new AdvertisingIdTask().execute();
    }

    // First non-loopback address of this device, or "" if none is found
    private String getLocalIpAddress() {
        // Interfaces and their addresses are taken in enumeration order, so the first match can be
        // an IPv6 or link-local address; any exception ends the search and "" is returned.
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }


    /**
     * doInBackground runs off the main thread because the advertising-id lookup blocks; it yields
     * "" when the lookup fails or returns null. onPostExecute then runs on the main thread with
     * that result.
     */
    public class AdvertisingIdTask extends AsyncTask<Void, Void, String> {


        @Override
        public String doInBackground(Void... voids) {
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (adInfo == null)
                return "";

            try {
                return adInfo.getId();

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return "";
        }

        @Override
        public void onPostExecute(String adId) {
            try {
                RequestQueue queue = Volley.newRequestQueue(SplashPage.this);
                // Both adv_sub and transaction_id carry transactionId. The IP is looked up here on
                // the main thread, and google_aid is empty when the background lookup failed.
                String url = "https://tracking.proformics.com/aff_lsr?adv_sub=" + transactionId + "&transaction_id=" + transactionId + "&ip=" + getLocalIpAddress() + "&android_id=" + AppUtils.getPseudoUniqueId(SplashPage.this) + "&device_id=" + deviceId + "&google_aid=" + adId;
                Request<String> request = new StringRequest(Request.Method.GET, url,
                        ReportErrorListeners.trackingSuccessListener, NetworkListeners.trackingErrorListener);

                // The same "sent_click" gate as sendAcquisitionClick applies, with a single
                // 10-second attempt.
                String sent_click = Paper.book().read("sent_click");
                if (sent_click == null || sent_click.isEmpty()) {
                    try {
                        request.setRetryPolicy(new DefaultRetryPolicy(
                                10000,
                                0,
                                2.0F));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    queue.add(request);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }
    }


    /**
     * Sends the transaction id as a query parameter in a single 10-second attempt, queued only
     * while "sent_click" is empty.
     */
    public final void sendPocketMoneyCall(String tid) {
        RequestQueue queue = Volley.newRequestQueue(this);

        String pocketSecurityToken = "YOUR_POCKET_SECURITY_TOKEN";

        String url = "http://api.the-pocket-money.com/pokktapi/callPokktApiWithTId?tid=" + tid + "&pocket_security_token=" + pocketSecurityToken;
        Request<String> request = new StringRequest(Request.Method.GET, url, ReportErrorListeners.pocketSuccessListener, NetworkListeners.pocketErrorListener);
        String sent_click = Paper.book().read("sent_click");
        if (sent_click == null || sent_click.isEmpty()) {
            try {
                request.setRetryPolicy(new DefaultRetryPolicy(
                        10000,
                        0,
                        2.0F));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            queue.add(request);
        }
    }


    /**
     * Analytics failures here are logged and swallowed, whereas onPause has no such guard.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            AnalyticsTracker.getInstance(this).trackEvent(getClass().getSimpleName(), "STARTED");
        } catch (Exception ex) {
            Timber.tag("MainActivity").e("onResume %s" , ex.toString());
        }
    }

    @Override
    public void onPause() {
        Timber.tag("MainActivity").i("onPause called");
        AnalyticsTracker.getInstance(this).trackEvent(this.getClass().getSimpleName(), "PAUSED");
        super.onPause();
    }

    /**
     * setIntent makes later getIntent calls, including the one in onStart, see the new intent;
     * reInit restarts the Branch session with the same callback.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Branch.sessionBuilder(this).withCallback(branchCallback).reInit();
    }

    /**
     * The intent's data URI, or null when there is no intent, is handed to the Branch session
     * before init.
     */
    @Override
    public void onStart() {
        super.onStart();
        Branch.sessionBuilder(this).withCallback(branchCallback).withData(this.getIntent() != null ? this.getIntent().getData() : null).init();
    }

    /**
     * Field initializers run at construction, before onStart, so this callback is non-null
     * whenever the Branch session is started; SplashListener runs in mode 0 here.
     */
    public final Branch.BranchReferralInitListener branchCallback = new SplashListener(this, 0);
}
