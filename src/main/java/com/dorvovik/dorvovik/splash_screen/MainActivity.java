/*
 * Runs the launch screen: it applies the saved language and theme, sets up push-topic
 * subscriptions and device registration, reports install attribution and device details to the
 * backend, then after a one-second delay opens either the language picker or the main feed. Most
 * persistent state lives in the Paper book under keys such as access_token, language, code,
 * sent_click and android_dump; onCreate initialises Paper first, and request callbacks read it
 * again when Volley sends. Each network call builds its own Volley queue with a zero-retry policy,
 * and nearly every failure is swallowed so launch continues. Install-referrer parsing feeds
 * passUtmMediumWithClickId and, when utm_content supplies a click id, the click-id senders, which
 * share one sent_click flag.
 */
package com.dorvovik.dorvovik.splash_screen;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.ChooseLanguageActivity;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.Utils.UserUtils;
import com.dorvovik.dorvovik.data.AppVersion;
import com.dorvovik.dorvovik.data.Constants;
import com.dorvovik.dorvovik.data.UtmObject;
import com.dorvovik.dorvovik.following_for_you.ForYouActivity;
import com.fennedor.tracking.listener.FennedorConversionListener;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import io.paperdb.Paper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as its own install-referrer listener, so the startConnection call in onCreate reports back
 * to onInstallReferrerSetupFinished on this same instance.
 */
public class MainActivity extends AppCompatActivity implements InstallReferrerStateListener, FennedorConversionListener {
    private String TAG = "MainActivity";
    /**
     * Numeric language id set by the switch in onCreate; the default "2" matches the Hindi
     * fallback used when no language is stored, and any unmatched name leaves it at "2".
     */
    String selected_language_id = "2";
    /**
     * device_id and click_id are filled just before a Task is executed, and Task.onPostExecute
     * reads them from here to build its tracking URL.
     */
    String device_id = "";
    String click_id = "";
    /**
     * ANDROID_ID read once in onCreate and sent as android_id with the IP log request; it stays an
     * empty string if that read throws.
     */
    String androidId = "";

    /**
     * Parsed referrer kept so the referral_dump parameter can append its toString(); it stays null
     * on every path that reports NOTRACK without parsing.
     */
    UtmObject refer_utmObject;
    /**
     * Firebase instance-id token, set only inside the asynchronous completion callback and read by
     * sentFirebaseToken's getParams as reg_id.
     */
    String token;
    android.view.ViewGroup rl_overall_layout;
    GifImageView gif;
    TextView tv_har_bhasha;
    HelperMethods helperMethods = new HelperMethods();
    /**
     * Created in onCreate; getInstallReferrer is only valid between the OK setup callback and the
     * endConnection calls that follow it.
     */
    InstallReferrerClient mReferrerClient;

    /**
     * Filled from the IP echo response in getLocalIpAddress1 and read back when the follow-up log
     * request builds its params.
     */
    String ipAddress = "";
    /**
     * Created lazily on the first successful version response and reused on later calls, with
     * every field overwritten each time.
     */
    private AppVersion appVersion;

    /**
     * Built once on the first update prompt; later calls only show it again, so its title and hard
     * or soft settings come from the first call.
     */
    public Dialog update_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paper must be initialised before any read below; every later Paper access in this class
        // relies on it.
        Paper.init(MainActivity.this);
        String language = Paper.book().read("language");
        // A stored language is applied at once; otherwise the name falls back to Hindi for the id
        // mapping. The locale is applied again further down in both cases.
        if (language != null && !language.isEmpty())
            setLocale(language);
        else
            language = "Hindi";
        // Case-sensitive name-to-id mapping: "Tamil" gives "3", "Oriya" gives "11". A name outside
        // this list, or one spelled with different capitalisation such as "english", matches no
        // case and keeps "2".
        switch (language) {
            case "English":
                selected_language_id = "1";
                break;
            case "Hindi":
                selected_language_id = "2";
                break;
            case "Tamil":
                selected_language_id = "3";
                break;
            case "Telugu":
                selected_language_id = "4";
                break;
            case "Bengali":
                selected_language_id = "5";
                break;
            case "Kannada":
                selected_language_id = "6";
                break;
            case "Malayalam":
                selected_language_id = "7";
                break;
            case "Gujrati":
                selected_language_id = "8";
                break;
            case "Marathi":
                selected_language_id = "9";
                break;
            case "Punjabi":
                selected_language_id = "10";
                break;
            case "Oriya":
                selected_language_id = "11";
                break;
        }

        // Window features must be requested before setContentView, which Android enforces by
        // throwing; the fullscreen flag hides the status bar for the splash.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The theme is set before the layout is inflated so the views pick up its attributes; the
        // colours below are still forced explicitly on the root and the text.
        if (CacheUtils.isDarkMode(MainActivity.this)) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_main);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        rl_overall_layout = findViewById(R.id.rl_overall_layout);
        tv_har_bhasha = findViewById(R.id.tv_har_bhasha);
        if (CacheUtils.isDarkMode(MainActivity.this)) {
            rl_overall_layout.setBackgroundColor(getResources().getColor(R.color.black));
            tv_har_bhasha.setTextColor(getResources().getColor(R.color.white));

        } else {
            rl_overall_layout.setBackgroundColor(getResources().getColor(R.color.white));
            tv_har_bhasha.setTextColor(getResources().getColor(R.color.black));

        }

        // Screen size is cached in the global Constants fields for other screens; if measuring
        // throws, those fields keep whatever values they already had.
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            Constants.SCREEN_HEIGHT = metrics.heightPixels;
            Constants.SCREEN_WIDTH = metrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "onCreate: ");

        try {
            // Every launch subscribes to the "all" topic whatever the login state.
            FirebaseMessaging.getInstance().subscribeToTopic("all");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This local token hides the field of the same name; a non-empty stored access token is
        // treated as a logged-in session.
        String token = Paper.book().read("access_token");
        String guest_user = Paper.book().read("guest_user");
        if (token != null && !token.isEmpty()) {
            // The cache request fires only for sessions; its response is ignored.
            hitCacheData();
            // A missing or empty guest_user flag takes the outer else branch and is handled like a
            // registered user; only the exact string "1" counts as a guest.
            if (guest_user != null && !guest_user.isEmpty()) {
                if (guest_user.equals("1")) {
                    // guest users are subscribed to the dorvovik_install topic
                    try {
                        FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_install");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // registered users move to the dorvovik_signup topic
                    try {
                        FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_signup");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_install");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {
                // Same topic switch as the registered-user branch: join the signup topic and leave
                // the install topic.
                try {
                    FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_signup");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_install");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The email is written to Paper only after saveEmail gets a response, so these lookups
            // repeat on each launch until one of them succeeds.
            String email = Paper.book().read("email");
            if (email == null) {
                try {
                    // Only a current, unexpired Facebook token triggers the Graph lookup; an
                    // absent or expired one silently skips it.
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    if (accessToken != null && !accessToken.isExpired()) {
                        loadUserProfile(accessToken);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // getCurrentUser returns null when no Firebase user is signed in, and the
                    // resulting NullPointerException is caught, so no email is sent.
                    FirebaseAuth mAuth = FirebaseAuth.getInstance();
                    String email1 = mAuth.getCurrentUser().getEmail();
                    if (email1 != null) {
                        saveEmail(email1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            // Without a session the device joins the install topic only.
            try {
                FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_install");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        DorvoVikUtils.update_user_time("0", MainActivity.this);

        // Applied on every launch: the stored name, or "Hindi", is converted by
        // HelperMethods.getLocaleLanguage before building the Locale.
        setLocale(HelperMethods.getLocaleLanguage(language));
        // Reports the public IP, but enqueues only when an access token is stored.
        getLocalIpAddress1();

        // The token arrives asynchronously, after onCreate has returned; device registration
        // happens only from this callback.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<InstanceIdResult> task) {
                        // A failed token fetch is ignored, so the device is not registered this
                        // launch.
                        if (!task.isSuccessful()) {
                            return;
                        }

                        if (task.getResult() != null) {
                            // Get new Instance ID token
                            String token = task.getResult().getToken();
                            token = task.getResult().getToken();

                            // Stored on the field because sentFirebaseToken takes no argument and
                            // its getParams reads the field when Volley sends.
                            MainActivity.this.token = token;
                            sentFirebaseToken();
                        }


                    }
                });

        try {
            // The connection is asynchronous and its result arrives in
            // onInstallReferrerSetupFinished; if building or connecting throws, attribution is
            // reported as NOTRACK straight away.
            mReferrerClient = InstallReferrerClient.newBuilder(this).build();
            mReferrerClient.startConnection(this);
        } catch (Exception e) {
            e.printStackTrace();
            passUtmMedium("NOTRACK", "", "");
        }
        String version = "";
        try {
            // Appending the int to an empty string yields text such as "29" for SDK level 29.
            version = version + Build.VERSION.SDK_INT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject jsonObject = new JSONObject();

        try {
            androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The device dump is stored under android_dump, and the referral requests read it back
            // into referral_dump. firebaseID holds the field, which is set only by the
            // asynchronous callback above, so it has a value here only if that callback has
            // already run.
            jsonObject.put("date_and_time", DorvoVikUtils.getDateTime());
            jsonObject.put("device_name", DorvoVikUtils.getDeviceName());
            jsonObject.put("android_version", version);
            // The literal "3.1.7" is also compared in checkAppVersion and sent as current_version
            // in sentFirebaseToken, so all three need to change together.
            jsonObject.put("app_version_name", "3.1.7");
            jsonObject.put("androidId", androidId);
            jsonObject.put("Pseudo_UniqueID", DorvoVikUtils.UUid(MainActivity.this));
            jsonObject.put("firebaseID", MainActivity.this.token);
            Paper.book().write("android_dump", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Starts the S3 transfer service as an ordinary started service on the application
            // context; a failure is printed and ignored.
            getApplicationContext().startService(new Intent(getApplicationContext(), TransferService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Paper.book().write("app_just_started", true);
        final Handler handler = new Handler();
        // After one second the splash leaves regardless of progress; none of the requests started
        // above are awaited before startActivityFromCache runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivityFromCache();
            }
        }, 1000);
    }

    /**
     * Fire-and-forget GET for session users: the body and any error are both ignored, so nothing
     * here affects navigation.
     */
    private void hitCacheData() {
        RequestQueue volleyQueue = Volley.newRequestQueue(getApplicationContext());
        StringRequest strRequest = new StringRequest(Request.Method.GET,
                "https://www.app-backend.example/api/v1/cache_user_data/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built when Volley sends, so the token is read at send time and the
                // Authorization header is left out when none is stored.
                String jwt_token = Paper.book().read("access_token");
                Map<String, String> params = new HashMap<>();
                if (jwt_token != null && !jwt_token.isEmpty()) {
                    params.put("Authorization", "Bearer " + jwt_token);
                }
                return params;
            }
        };

        // Arguments are a 30000 ms timeout, 0 retries and a 2.0 backoff multiplier; with zero
        // retries the multiplier never applies, so the request gets one attempt.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0, 2.0F));

        volleyQueue.add(strRequest);
    }

    /**
     * Fetches the server's version record; each outcome either continues to the next screen or
     * shows the update prompt, so exactly one of those happens per response.
     */
    public void checkAppVersion(final Context context) {
        RequestQueue volleyQueue = Volley.newRequestQueue(context);
        StringRequest strRequest = new StringRequest(Request.Method.POST,
                "https://www.app-backend.example/api/v1/my_app_version/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The raw body goes through DorvoVikUtils.getLanguageResponse before
                        // parsing, and only its result is read as JSON.
                        String response_from_method = DorvoVikUtils.getLanguageResponse(response);
                        try {
                            JSONObject mRootObject = new JSONObject(response_from_method);

                            // All four fields are required; any missing or wrongly typed one
                            // throws JSONException, and the catch continues without a prompt.
                            JSONObject version_object = mRootObject.getJSONObject("app_version");
                            String app_version = version_object.getString("app_version");
                            String version_to_be_pushed = version_object.getString("version_to_be_pushed");
                            String changes_title = version_object.getString("changes_title");
                            Boolean is_hard_push = version_object.getBoolean("is_hard_push");
                            if (appVersion == null) {
                                appVersion = new AppVersion();
                            }
                            appVersion.setApp_version(app_version);
                            appVersion.setVersion_to_be_pushed(version_to_be_pushed);
                            appVersion.setChanges_title(changes_title);
                            appVersion.setIs_hard_push(is_hard_push);
                            // The record is cached in Paper as Gson JSON under app_version, before
                            // any comparison is made.
                            Paper.book().write("app_version", new Gson().toJson(appVersion));
                            // With app_version "3.2.0" and version_to_be_pushed "3.1.7", the inner
                            // check matches and launch continues; with "3.2.0" and "3.2.0",
                            // neither check matches and the prompt is shown.
                            if (app_version.equals("3.1.7")) {
                                startActivityFromCache();
                            } else {
                                if (version_to_be_pushed.equals("3.1.7")) {
                                    startActivityFromCache();
                                } else {
                                    alertDialogForUpdate(is_hard_push, changes_title, context);
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed body is treated like an up-to-date app and launch
                            // continues.
                            startActivityFromCache();
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures also continue, so an unreachable server never blocks
                        // launch.
                        startActivityFromCache();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String jwt_token = Paper.book().read("access_token");
                Map<String, String> params = new HashMap<>();
                if (jwt_token != null && !jwt_token.isEmpty()) {
                    params.put("Authorization", "Bearer " + jwt_token);
                }
                return params;
            }
        };

        strRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0, 2.0F));

        volleyQueue.add(strRequest);
    }

    /**
     * Shows the update prompt. A soft push is throttled by the last_update_time stored in Paper,
     * while a hard push always shows and leaves the store button as the only action.
     */
    private void alertDialogForUpdate(Boolean isHardPush,
                                      String changesTitle, final Context context) {
        // Initialises Paper against the passed context, since this may run with a context other
        // than this activity.
        Paper.init(context);
        // Only soft pushes read and write the timestamp; a hard push skips the throttle entirely.
        if (!isHardPush) {
            Calendar c = Calendar.getInstance();
            Date date = c.getTime();

            String last_update_time = Paper.book().read("last_update_time");
            if (last_update_time != null && !last_update_time.isEmpty()) {
                try {
                    // Elapsed milliseconds since the last prompt: stored "1000000" with now at
                    // 61000000 gives 60000000, about 16.7 hours, which
                    // DorvoVikUtils.isUpdateDialogPastOneDay then judges.
                    Long difference = date.getTime() - Long.parseLong(last_update_time);

                    // Too soon since the last prompt means launch continues without any dialog.
                    if (!DorvoVikUtils.isUpdateDialogPastOneDay(difference)) {
                        startActivityFromCache();
                        return;
                    }
                } catch (NumberFormatException e) {
                    // A stored value that is not a number continues launch here, yet execution
                    // still falls through to rewrite the timestamp and build the dialog below.
                    startActivityFromCache();
                    e.printStackTrace();
                }
            }
            // The timestamp is written before the dialog is built, so a prompt counts as shown
            // even if the dialog then fails.
            Paper.book().write("last_update_time", String.valueOf(date.getTime()));
        }
        try {
            // An existing dialog is only shown again if hidden; none of its views or flags are
            // updated for the new arguments.
            if (update_dialog != null) {
                if (!update_dialog.isShowing()) {
                    update_dialog.show();
                }
            } else {
                update_dialog = new Dialog(context);
                update_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                update_dialog.setContentView(R.layout.dialog_update);
                ImageView logo = update_dialog.findViewById(R.id.logo);
                // In dark mode the logo is swapped for the white variant; otherwise the layout's
                // own image stays.
                if (CacheUtils.isDarkMode(context)) {
                    logo.setImageDrawable(context.getResources().getDrawable(R.drawable.dorvovik_logo_new_white));
                }
                TextView title = update_dialog.findViewById(R.id.title);
                TextView update_body = update_dialog.findViewById(R.id.update_body);
                Button update_now = update_dialog.findViewById(R.id.update_now);
                Button update_later = update_dialog.findViewById(R.id.update_later);
                title.setText(changesTitle);
                update_body.setText("We have made your experience better in new version, you would surely like it.");
                update_now.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the Play Store listing with ACTION_VIEW; the dialog stays open and
                        // no navigation happens inside the app.
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.dorvovik.dorvovik")));
                    }
                });
                update_later.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Choosing later continues to the next screen first and then dismisses the
                        // dialog.
                        startActivityFromCache();
                        update_dialog.dismiss();
                    }
                });
                update_later.setPaintFlags(update_later.getPaintFlags() | TextPaint.UNDERLINE_TEXT_FLAG);
                // For a hard push the dialog cannot be dismissed and the later button is gone, so
                // the store link is the only way out of it.
                if (isHardPush) {
                    update_dialog.setCancelable(false);
                    update_later.setVisibility(View.GONE);
                } else {
                    update_dialog.setCancelable(true);
                }
                update_dialog.show();
            }
        } catch (Exception e) {
            // Any failure while building or showing the dialog falls back to continuing launch.
            startActivityFromCache();
            e.printStackTrace();
        }

    }

    /**
     * Posts the email as a form field with a bearer header; Paper caches the email only once a
     * response arrives, and errors are dropped silently.
     */
    private void saveEmail(final String email) {
        try {
            RequestQueue volleyQueue = Volley.newRequestQueue(getApplicationContext());

            StringRequest strRequest = new StringRequest(Request.Method.POST,
                    "https://www.app-backend.example/api/v1/set_user_email/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Paper.book().write("email", email);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<>();
                    params.put("email", email);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    String jwt_token = Paper.book().read("access_token");
                    Map<String, String> params = new HashMap<>();
                    if (jwt_token != null && !jwt_token.isEmpty()) {
                        // Logs only that a token exists, never its value.
                        Log.d(TAG, "getAuthHeader: token present");
                        params.put("Authorization", "Bearer " + jwt_token);
                    }

                    return params;
                }
            };

            try {
                // Arguments are a 10000 ms timeout and zero retries, so one attempt is made.
                strRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                        0, 2.0F));
            } catch (Exception e) {
                e.printStackTrace();
            }

            volleyQueue.add(strRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asynchronous Graph "me" request; when it returns an object with an email field, that email
     * goes through saveEmail.
     */
    private void loadUserProfile(AccessToken newAccessToken) {
        try {
            GraphRequest request = GraphRequest.newMeRequest(
                    newAccessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            // A null object shows a retry toast; an object without an email key
                            // does nothing.
                            if (object != null) {
                                Log.d(TAG, "onCompleted: " + object.toString());
                                try {
                                    if (object.has("email")) {
                                        saveEmail(object.getString("email"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                DorvoVikUtils.showToast(MainActivity.this, "Please Try Again !");
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            // The Graph fields parameter is sent as this exact comma-separated text.
            parameters.putString("fields", "id,name,email,gender, birthday");
            request.setParameters(parameters);
            request.executeAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Asks a public IP echo service for this device's address, caches it under "ip", then posts it
     * to the backend log endpoint in a second request.
     */
    public void getLocalIpAddress1() {
        RequestQueue volleyQueue = Volley.newRequestQueue(MainActivity.this);
        // The service answers with JSON whose "ip" field holds the address.
        String import_contacts_url = "https://api6.ipify.org/?format=json";
        StringRequest import_contacts = new StringRequest(Request.Method.GET, import_contacts_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject mRootObject = new JSONObject(response);
                    // The parsed address is stored on the field too, because the nested request's
                    // getParams reads it from there.
                    ipAddress = JsonUtils.getJsonValueFromKey(mRootObject, "ip");
                    Paper.book().write("ip", ipAddress);
                    // A second queue is created just for the log request.
                    RequestQueue volleyQueue = Volley.newRequestQueue(MainActivity.this);

                    StringRequest sendAndroidLogs = new StringRequest(Request.Method.POST,
                            "https://www.app-backend.example/api/v1/save_android_logs/",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            String jwt_token = Paper.book().read("access_token");
                            Map<String, String> params = new HashMap<>();
                            if (jwt_token != null && !jwt_token.isEmpty()) {
                                params.put("Authorization", "Bearer " + jwt_token);
                            }
                            return params;
                        }

                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {

                            Map<String, String> params = new HashMap<>();
                            // The address travels in the error_log field, tagged with log_type
                            // user_ip, together with the ANDROID_ID captured in onCreate.
                            params.put("error_log", ipAddress);
                            params.put("log_type", "user_ip");
                            params.put("android_id", androidId);

                            return params;
                        }
                    };
                    try {
                        sendAndroidLogs.setRetryPolicy(new DefaultRetryPolicy(30000,
                                0, 2.0F));
                        volleyQueue.add(sendAndroidLogs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // The echo request is enqueued only for sessions; without a stored access token neither
        // request runs and the IP is never cached.
        String jwt_token = Paper.book().read("access_token");
        if (jwt_token != null && !jwt_token.isEmpty()) {
            import_contacts.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0, 2.0F));
            volleyQueue.add(import_contacts);
        }
    }


    /**
     * Registers the Firebase token with the backend; it is called only from the instance-id
     * completion callback, once per launch.
     */
    private void sentFirebaseToken() {
        RequestQueue volleyQueue = Volley.newRequestQueue(this);

        StringRequest strRequest = new StringRequest(Request.Method.POST,
                "https://www.app-backend.example/api/v1/register_device/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DorvoVikUtils.showVolleyError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // reg_id comes from the token field set just before this request was queued.
                params.put("reg_id", token);
                try {
                    // ANDROID_ID is read again when Volley sends; if that throws, dev_id is simply
                    // left out of the form.
                    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    params.put("dev_id", android_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // device_type "1" and current_version "3.1.7" are fixed literals sent as-is.
                params.put("device_type", "1");
                params.put("device_model", DorvoVikUtils.getDeviceModel());
                params.put("manufacturer", DorvoVikUtils.getDeviceManufacture());
                params.put("current_version", "3.1.7");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String jwt_token = Paper.book().read("access_token");
                Map<String, String> params = new HashMap<>();
                if (jwt_token != null && !jwt_token.isEmpty()) {
                    Log.d(TAG, "getAuthHeader: token present");
                    params.put("Authorization", "Bearer " + jwt_token);
                }

                return params;
            }
        };

        try {
            strRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    0, 2.0F));
        } catch (Exception e) {
            e.printStackTrace();
        }

        volleyQueue.add(strRequest);
    }

    /**
     * Picks the referral code from the parsed referrer: utm_source if non-empty, else utm_campaign
     * if non-empty, else NOTRACK. For example, source "" with campaign "summer" sends "summer".
     */
    private void passUtmMediumWithClickId(UtmObject utmObject) {
        // Stored first so the referral_dump built later can include the whole parsed object.
        refer_utmObject = utmObject;
        try {
            if (utmObject.getUtm_source().isEmpty()) {
                if (utmObject.getUtm_campaign().isEmpty()) {
                    passUtmMedium("NOTRACK", utmObject.getClickId(), utmObject.getpId());
                } else {
                    passUtmMedium(utmObject.getUtm_campaign(), utmObject.getClickId(), utmObject.getpId());
                }
            } else {
                passUtmMedium(utmObject.getUtm_source(), utmObject.getClickId(), utmObject.getpId());
            }
        } catch (Exception e) {
            // If a getter returns null, isEmpty throws and the fallback reports NOTRACK with the
            // same click id and pid.
            passUtmMedium("NOTRACK", utmObject.getClickId(), utmObject.getpId());
            e.printStackTrace();
        }
    }

    /**
     * Reports attribution once per install: the request is sent only when no code is stored in
     * Paper, and any failure or rejected code triggers one NOTRACK resend through
     * passUtmMediumOnceMore.
     */
    private void passUtmMedium(final String utm_medium, final String clickId, final String pId) {
        // Read before the request is built; this value decides whether anything is sent at all.
        final String code = Paper.book().read("code");
        RequestQueue volleyQueue = Volley.newRequestQueue(MainActivity.this);

        StringRequest strRequest = new StringRequest(Request.Method.POST,
                "https://www.app-backend.example/referral-code/update/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject mRootObject = new JSONObject(response);
                            // Only this exact server message triggers the NOTRACK resend; any
                            // other message, or none, is accepted as it is.
                            if (mRootObject.has("message")) {
                                String message = JsonUtils.getJsonValueFromKey(mRootObject, "message");
                                if (message.equals("Invalid referral code! Please try again.")) {
                                    passUtmMediumOnceMore("NOTRACK", clickId, pId);
                                }
                            }
                            // Hardware details follow every parseable response, including one with
                            // the invalid-code message.
                            sendHardwareInformation(CacheUtils.getUserIdFromCache(getApplicationContext()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparseable body is handled like a rejected code.
                            passUtmMediumOnceMore("NOTRACK", clickId, pId);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // on failure send again as 'NOTRACK'
                        passUtmMediumOnceMore("NOTRACK", clickId, pId);
                        DorvoVikUtils.showVolleyError(error);

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String android_dump = Paper.book().read("android_dump");
                // referral_dump is the stored device JSON, then " : ", then the parsed referrer
                // text. When refer_utmObject is null, as on the direct NOTRACK paths, toString
                // throws and the catch sends the device JSON alone.
                if (android_dump != null && !android_dump.isEmpty()) {
                    try {
                        params.put("referral_dump", android_dump + " : " + refer_utmObject.toString());

                    } catch (Exception e) {
                        params.put("referral_dump", android_dump);
                        e.printStackTrace();
                    }
                }
                // code carries the chosen utm value or NOTRACK, not the stored Paper code.
                params.put("code", utm_medium);
                params.put("click_id", clickId);
                params.put("pid", pId);
                try {
                    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    params.put("android_id", android_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        // Once any code is stored, later calls return without sending, so attribution goes out
        // once unless the OnceMore path runs.
        if (code == null || code.isEmpty()) {
            try {
                strRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                        0, 2.0F));
            } catch (Exception e) {
                e.printStackTrace();
            }

            volleyQueue.add(strRequest);
            // The code is stored right after enqueueing, before any response, so a failed send
            // still blocks this method on later launches.
            Paper.book().write("code", utm_medium);
        }
    }

    /**
     * Unguarded resend used after a failed or rejected report: it always enqueues and then
     * overwrites the stored code.
     */
    private void passUtmMediumOnceMore(final String utm_medium, final String clickId, final String pId) {
        RequestQueue volleyQueue = Volley.newRequestQueue(MainActivity.this);
        StringRequest strRequest = new StringRequest(Request.Method.POST,
                "https://www.app-backend.example/referral-code/update/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DorvoVikUtils.showVolleyError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String android_dump = Paper.book().read("android_dump");
                if (android_dump != null && !android_dump.isEmpty()) {
                    try {
                        params.put("referral_dump", android_dump + " : " + refer_utmObject.toString());

                    } catch (Exception e) {
                        params.put("referral_dump", android_dump);
                        e.printStackTrace();
                    }
                }
                params.put("code", utm_medium);
                params.put("click_id", clickId);
                // click_id and pid are persisted inside getParams, so they are written only when
                // Volley actually builds the request.
                Paper.book().write("click_id", clickId);
                Paper.book().write("pid", pId);
                params.put("pid", pId);
                try {
                    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    params.put("android_id", android_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        try {
            strRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    0, 2.0F));
        } catch (Exception e) {
            e.printStackTrace();
        }

        volleyQueue.add(strRequest);
        // Stores the code sent here, normally NOTRACK, in place of the one passUtmMedium wrote.
        Paper.book().write("code", utm_medium);
    }

    /**
     * Posts the phone configuration string to the dump endpoint, wrapped in a JSON object keyed by
     * user id, for example {"42":"<config text>"}.
     */
    private void sendHardwareInformation(String userId) {
        String hardwareInformation = UserUtils.getPhoneConfiguration();
        final JSONObject jsonObject = new JSONObject();
        try {
            // If this put throws, the catch leaves the object empty and "{}" is sent as the dump.
            jsonObject.put(userId, hardwareInformation);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestQueue volleyQueue = Volley.newRequestQueue(getApplicationContext());

        StringRequest strRequest = new StringRequest(Request.Method.POST,
                "https://www.app-backend.example/api/v1/sync/dump/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "onErrorResponse: ", error);
                        DorvoVikUtils.showVolleyError(error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Initialises Paper again with the application context before reading the token on
                // the request path.
                Paper.init(getApplicationContext());
                String jwt_token = Paper.book().read("access_token");
                Map<String, String> params = new HashMap<>();
                if (jwt_token != null && !jwt_token.isEmpty()) {
                    params.put("Authorization", "Bearer " + jwt_token);
                }
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("dump", jsonObject.toString());
                // dump_type "3" is a fixed literal sent as-is.
                params.put("dump_type", "3");
                return params;
            }

        };
        try {
            strRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    0, 2.0F));
        } catch (Exception e) {
            e.printStackTrace();
        }

        volleyQueue.add(strRequest);
    }

    /**
     * Chooses the next screen: a session goes to the feed, no session and no stored language goes
     * to the language picker, and no session with a stored language also goes to the feed.
     */
    private void startActivityFromCache() {
        final String token = Paper.book().read("access_token");
        String language = Paper.book().read("language");
        // Every call starts a new activity and finishes this one; the methods above call it from
        // several paths, such as the timer, version checks and the dialog.
        if (token != null && !token.isEmpty()) {
            fetchVideoBytes();
        } else if (language == null) {
            startActivity(new Intent(MainActivity.this, ChooseLanguageActivity.class));
            finish();
        } else {
            fetchVideoBytes();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records STARTED under this class's simple name; onPause records PAUSED under the same
        // name.
        Jarvis.getInstance(this).setTimeRecord(this.getClass().getSimpleName(), "STARTED");
    }

    /**
     * Builds a Locale from the given text, writes it into this Resources' configuration and then
     * calls onConfigurationChanged directly so this activity sees the change at once.
     */
    private void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        onConfigurationChanged(conf);
    }


    /**
     * Reads the referrer once the Play install-referrer connection resolves; every non-OK result
     * or exception is reported as NOTRACK, so some referral report goes out on each path.
     */
    @Override
    public void onInstallReferrerSetupFinished(int i) {
        try {
            switch (i) {
                case InstallReferrerClient.InstallReferrerResponse.OK:
                    // Connection established.
                    try {
                        ReferrerDetails response = mReferrerClient.getInstallReferrer();
                        try {
                            // Only a referrer string containing "utm_source" anywhere is parsed;
                            // any other string, including an empty one, is reported as NOTRACK.
                            if (response.getInstallReferrer().toString().contains("utm_source")) {
                                String str = response.getInstallReferrer().toString();
                                // "utm_source=ads&utm_medium=cpc&utm_content=987" splits into
                                // three parts; each part then splits on "=" into a name and a
                                // value.
                                String[] arrOfStr = str.split("&");
                                // Starts from eight empty strings so getters return "" rather than
                                // null for fields the referrer omits.
                                UtmObject utmObject = new UtmObject("", "", "", "", "", "", "", "");

                                if (arrOfStr.length > 0) {
                                    try {
                                        for (String a : arrOfStr) {
                                            String[] secondStr = a.split("=");
                                            // A part with no "=" is skipped, "a=b=c" keeps "b",
                                            // values are stored without URL decoding, and a
                                            // repeated name overwrites its earlier value.
                                            if (secondStr.length > 1) {
                                                // Only the listed names are kept; "p" fills the pid
                                                // and "c" fills cId, and anything else is ignored.
                                                switch (secondStr[0]) {
                                                    case "utm_medium": {
                                                        utmObject.setUtm_medium(secondStr[1]);
                                                        break;
                                                    }
                                                    case "utm_source": {
                                                        utmObject.setUtm_source(secondStr[1]);
                                                        break;
                                                    }
                                                    case "utm_term": {
                                                        utmObject.setTerm(secondStr[1]);
                                                        break;
                                                    }
                                                    case "utm_content": {
                                                        utmObject.setUtm_content(secondStr[1]);
                                                        break;
                                                    }
                                                    case "utm_campaign": {
                                                        utmObject.setUtm_campaign(secondStr[1]);
                                                        break;
                                                    }
                                                    case "p": {
                                                        utmObject.setpId(secondStr[1]);
                                                        break;
                                                    }
                                                    case "c": {
                                                        utmObject.setcId(secondStr[1]);
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        Log.d(TAG, "onInstallReferrerSetupFinished: " + utmObject.toString());
                                        // When the click id is still empty, utm_content becomes
                                        // the click id: with utm_content "987" the click id
                                        // becomes "987" and the acquisition sender is called with
                                        // it.
                                        if(utmObject.getClickId()!=null && utmObject.getClickId().isEmpty()){
                                            if(utmObject.getUtm_content()!=null && !utmObject.getUtm_content().isEmpty()){
                                                utmObject.setClickId(utmObject.getUtm_content());
                                                sentClickIdToOptimidea(utmObject.getUtm_content());
                                                // Matching ignores case. The first name literal is
                                                // tested against medium, source and campaign in
                                                // turn, then the second literal against the same
                                                // three, and only the first match sends; source
                                                // "pocketmoney" matches the first literal.
                                                if (utmObject.getUtm_medium() != null && utmObject.getUtm_medium().toLowerCase().equals("PocketMoney".toLowerCase())) {
                                                    sentClickIdToPocketMoney(utmObject.getUtm_content());
                                                } else if (utmObject.getUtm_source() != null && utmObject.getUtm_source().toLowerCase().equals("PocketMoney".toLowerCase())) {
                                                    sentClickIdToPocketMoney(utmObject.getUtm_content());
                                                } else if (utmObject.getUtm_campaign() != null && utmObject.getUtm_campaign().toLowerCase().equals("PocketMoney".toLowerCase())) {
                                                    sentClickIdToPocketMoney(utmObject.getUtm_content());
                                                } else if (utmObject.getUtm_medium() != null && utmObject.getUtm_medium().toLowerCase().equals("PROFORMICS".toLowerCase())) {
                                                    sentClickIdToPROFORMICS(utmObject.getUtm_content());
                                                } else if (utmObject.getUtm_source() != null && utmObject.getUtm_source().toLowerCase().equals("PROFORMICS".toLowerCase())) {
                                                    sentClickIdToPROFORMICS(utmObject.getUtm_content());
                                                } else if (utmObject.getUtm_campaign() != null && utmObject.getUtm_campaign().toLowerCase().equals("PROFORMICS".toLowerCase())) {
                                                    sentClickIdToPROFORMICS(utmObject.getUtm_content());
                                                }
                                            }
                                        }
                                        // Parsed referrers are always reported, whether or not a
                                        // click id was found.
                                        passUtmMediumWithClickId(utmObject);
                                    } catch (Exception e) {
                                        passUtmMedium("NOTRACK", "", "");
                                        e.printStackTrace();
                                    }
                                } else {
                                    passUtmMedium("NOTRACK", "", "");
                                }
                            } else {
                                passUtmMedium("NOTRACK", "", "");
                            }
                        } catch (Exception e) {
                            passUtmMedium("NOTRACK", "", "");
                            e.printStackTrace();
                        }
                        // The connection is closed once the referrer has been read and reported;
                        // the RemoteException path closes it too before reporting NOTRACK.
                        mReferrerClient.endConnection();
                    } catch (RemoteException e) {
                        mReferrerClient.endConnection();
                        passUtmMedium("NOTRACK", "", "");
                        e.printStackTrace();
                    }

                    break;
                case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                    // API not available on the current Play Store app.
                    passUtmMedium("NOTRACK", "", "");
                    break;
                case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                    // Connection couldn't be established.
                    passUtmMedium("NOTRACK", "", "");
                    break;
                // Any other response code, such as developer or permission errors, is reported as
                // NOTRACK.
                default:
                    passUtmMedium("NOTRACK", "", "");
                    break;
            }
        } catch (Exception e) {
            // An exception anywhere in the switch still produces a NOTRACK report.
            passUtmMedium("NOTRACK", "", "");
            e.printStackTrace();
        }

    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
    }

    @Override
    protected void onPause() {
        Jarvis.getInstance(this).setTimeRecord(this.getClass().getSimpleName(), "PAUSED");
        super.onPause();
    }

    /**
     * Sends the click id to the acquisition endpoint with a GET whose query holds the id
     * unencoded. It is skipped when sent_click is already set, and a success sets that flag.
     */
    private void sentClickIdToOptimidea(String clickId) {
        RequestQueue volleyQueue = Volley.newRequestQueue(MainActivity.this);

        StringRequest strRequest = new StringRequest(Request.Method.GET,
                "https://optimidea.vnative.co/acquisition?" + "click_id="
                        + clickId
                        + "&security_token=OPTIMIDEA_SECURITY_TOKEN",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // sent_click is shared by all three click-id senders, so one success stops
                        // all of them on later launches.
                        Paper.book().write("sent_click", "sent");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DorvoVikUtils.showVolleyError(error);
                    }
                });

        // The flag is checked at enqueue time, not on response, so two senders called in the same
        // launch both send before either success is recorded.
        final String sent_click = Paper.book().read("sent_click");
        if (sent_click == null || sent_click.isEmpty()) {
            try {
                strRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                        0, 2.0F));
            } catch (Exception e) {
                e.printStackTrace();
            }

            volleyQueue.add(strRequest);
        }
    }

    /**
     * Same guard and flag as the acquisition sender, but it passes the click id as the tid
     * parameter to its own endpoint.
     */
    private void sentClickIdToPocketMoney(String clickId) {
        RequestQueue volleyQueue = Volley.newRequestQueue(MainActivity.this);

        StringRequest strRequest = new StringRequest(Request.Method.GET,
                "http://api.the-pocket-money.com/pokktapi/callPokktApiWithTId?" + "tid="
                        + clickId
                        + "&pocket_security_token="
                        + "POCKET_MONEY_SECURITY_TOKEN",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Paper.book().write("sent_click", "sent");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DorvoVikUtils.showVolleyError(error);
                    }
                });

        final String sent_click = Paper.book().read("sent_click");
        if (sent_click == null || sent_click.isEmpty()) {
            try {
                strRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                        0, 2.0F));
            } catch (Exception e) {
                e.printStackTrace();
            }

            volleyQueue.add(strRequest);
        }
    }

    /**
     * Captures ANDROID_ID and the click id into fields and then runs a Task, because the
     * advertising id must be fetched off the main thread before the URL can be built.
     */
    private void sentClickIdToPROFORMICS(String click_id) {
        try {
            device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.click_id = click_id;
        // A fresh Task is created on each call, since one AsyncTask instance can execute only
        // once.
        new Task().execute();
    }

    /**
     * Returns the first non-loopback address found in the interface enumeration order, which may
     * be IPv4 or IPv6, and returns "" when none exists or enumeration throws.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress();
                        return ip;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Only opens ForYouActivity with from_home set to "yes" and finishes this screen; it fetches
     * nothing itself.
     */
    public void fetchVideoBytes() {
        startActivity(new Intent(MainActivity.this, ForYouActivity.class).putExtra("from_home", "yes"));
        finish();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Inner task that reads the outer device_id and click_id fields, looks up the advertising id
     * in the background and then sends the tracking GET from the main thread.
     */
    public class Task extends AsyncTask<Void, Void, String> {

        /**
         * Stays "" whenever the advertising id cannot be read.
         */
        String google_aid = "";
        @Override
        protected String doInBackground(Void... voids) {
            try {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The getId() is the advertising id.

                try {
                    // If every lookup above failed, adInfo is still null, this call throws, and
                    // the catch leaves google_aid as "".
                    google_aid = adInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return google_aid;
        }

        @Override
        protected void onPostExecute(String google_aid) {
            try {
                RequestQueue volleyQueue = Volley.newRequestQueue(MainActivity.this);

                StringRequest strRequest = new StringRequest(Request.Method.GET,
                        "https://tracking.proformics.com/aff_lsr?adv_sub=" + click_id +
                                "&transaction_id="
                                + click_id
                                + "&ip=" + getLocalIpAddress()
                                + "&android_id=" + DorvoVikUtils.UUid(MainActivity.this)
                                + "&device_id=" + device_id
                                + "&google_aid=" + google_aid,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Paper.book().write("sent_click", "sent");
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                DorvoVikUtils.showVolleyError(error);
                            }
                        });

                // Uses the same shared sent_click guard as the other senders, checked when the
                // request is enqueued.
                final String sent_click = Paper.book().read("sent_click");
                if (sent_click == null || sent_click.isEmpty()) {
                    try {
                        strRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                                0, 2.0F));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    volleyQueue.add(strRequest);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
