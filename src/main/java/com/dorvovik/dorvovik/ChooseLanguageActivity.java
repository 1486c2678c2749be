/*
 * Presents a language picker, stores the choice, and leads the user on to the ForYouActivity feed.
 * onCreate applies the stored theme, fetches the public IP once if none is cached, asks for
 * storage, audio and camera permissions, starts CheckVersionService if it is not running, and
 * highlights the stored language; onResume repeats that highlight. Tapping the continue arrow
 * saves the language, switches the push topic and locale, then either posts the choice for a user
 * who has an access token or registers a guest user, and navigates on to the feed. The fields
 * selected_language, ip and androidId are set by these steps and read later, when the POST bodies
 * are built, and every request goes through one static Volley queue.
 */
package com.dorvovik.dorvovik;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoDeviceHelper;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.CheckAppVersionUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.following_for_you.ForYouActivity;
import com.dorvovik.dorvovik.servies.CheckVersionService;
import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessaging;

import io.paperdb.Paper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseLanguageActivity extends AppCompatActivity implements View.OnClickListener{
    private static final String TAG = "ChooseLangAct" ;
    /**
     * chooseLanguage reads a view's tag as the language name, so a tag has to match one of the
     * case labels in changeButtonState, such as "Tamil"; any other text falls to the Hindi
     * default.
     */
    Button english, hindi,tamil,telugu,kannada,bengali,gujrati,malyalam,marathi,punjabi,oriya;
    /**
     * selected_language holds a display name such as "Hindi", not a code; it is "" until
     * setSelected_language fills it. androidId stays "" if the settings lookup throws, and that
     * empty value is then sent as android_did.
     */
    String selected_language = "", androidId = "";
    HelperMethods helperMethods = new HelperMethods();
    ProgressBar progress_bar;
    /**
     * Set once in onCreate from the stored "dark_mode" value and used only to pick the logo;
     * button styling asks CacheUtils.isDarkMode instead.
     */
    boolean isDarkMode = false;
    ImageView logo;
    Dialog exit_dialog;
    /**
     * The last view passed to chooseLanguage; while it is null, onClick falls back to the Hindi
     * button.
     */
    View view_selected_language;
     /**
      * Passed to requestPermissions; onRequestPermissionsResult does not compare it.
      */
     final int REQUEST_PERMISSION_CODE = 1000;
    /**
     * "" until a cached value is read in onCreate or getLocalIpAddress1's response arrives.
     */
    String ip="";
    RelativeLayout rl_continue_arrow;
    /**
     * Shared by every instance of this activity and built lazily from the application context, so
     * the queue does not keep a finished activity alive.
     */
    private static RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paper has to be initialised before any of the book reads below.
        Paper.init(this);
        String theme = Paper.book().read("dark_mode");
        // The theme must be applied before setContentView inflates the layout; only the exact
        // value "yes" selects the dark theme.
        if(theme != null && !theme.isEmpty() && theme.equals("yes")) {
            setTheme(R.style.darkTheme);
            isDarkMode = true;
        }
        else {
            setTheme(R.style.AppTheme);
            isDarkMode = false;
        }
        try {
            // requestWindowFeature is only accepted before content is set; a failure here is
            // logged and the screen still loads with a title.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            Log.e(TAG, "onCreate: ", e);
        }

        setContentView(R.layout.activity_choose_language);
        
        ip = Paper.book().read("ip");
        // The lookup is asynchronous, so ip is still "" when onCreate returns and stays "" if the
        // request fails.
        if(ip==null||ip.isEmpty()) {
            ip="";
            getLocalIpAddress1();
        }
        else {
            Log.d(TAG, "onCreate: "+ip);
        }
        
        
        try {
            // ANDROID_ID is sent to the server as android_did when a guest user is created.
            androidId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            androidId = "";
            e.printStackTrace();
        }
        String token = Paper.book().read("access_token");

        // Must follow setContentView, because it looks up views from that layout.
        initializeVariable();
        if(getSupportActionBar() != null)
            getSupportActionBar().hide();

        String perm_granted = Paper.book().read("has_permission_granted");
        // The prompt is skipped only when the stored flag holds something other than "yes"; this
        // class only ever writes "yes", so the check runs on each launch and asks again while any
        // of the four permissions is missing.
        if(perm_granted == null || perm_granted.isEmpty() || perm_granted.equals("yes")) {

            if (!checkPermission()) {
                requestPermission();
            } else {
                Paper.book().write("has_permission_granted", "yes");
            }
        }

        // Starting the service from the application context; startService can throw
        // IllegalStateException when the app is not allowed to start services in the background,
        // and that case is only printed.
        if(!DorvoVikUtils.isMyServiceRunning(CheckVersionService.class, this)) {
            Context applicationContext = getApplicationContext();
            Intent intent = new Intent(applicationContext, CheckVersionService.class);
            try {
                applicationContext.startService(intent);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        // Runs after initializeVariable, because highlighting needs the button fields to be bound.
        setSelected_language();


    }




    /**
     * Fetches the device's public address as JSON from a public lookup service; on success the
     * "ip" value is written to Paper and to the field, and on error only showVolleyError runs,
     * leaving ip as "".
     */
    public void getLocalIpAddress1(){

        RequestQueue reqLogin = getRequestQueue(this);
        final String url = "https://api6.ipify.org/?format=json";
        StringRequest strRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            JSONObject json = new JSONObject(response);
                            // The result is stored in Paper and copied to the field, so requests
                            // later in this session send it.
                            String ip = JsonUtils.getJsonValueFromKey(json,"ip");
                            Paper.book().write("ip", ip);
                            ChooseLanguageActivity.this.ip = ip;
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.showVolleyError(error);

            }
        });

        try {
            // 10 second timeout and zero retries, so the 2.0 backoff multiplier never takes
            // effect.
            strRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    0,
                    2.0F));

        } catch (Exception e) {
            e.printStackTrace();
        }
        reqLogin.add(strRequest);

    }











    /**
     * Binds the views, makes this activity the click listener for the continue arrow only, loads
     * the logo that matches isDarkMode, and starts the app version check.
     */
    private void initializeVariable() {
        english = findViewById(R.id.english);
        hindi = findViewById(R.id.hindi);
        tamil = findViewById(R.id.tamil);
        telugu = findViewById(R.id.telugu);
        kannada = findViewById(R.id.kannada);
        bengali = findViewById(R.id.bengali);
        gujrati = findViewById(R.id.gujrati);
        malyalam = findViewById(R.id.malayalam);
        marathi = findViewById(R.id.marathi);
        punjabi = findViewById(R.id.punjabi);
        oriya = findViewById(R.id.oriya);
        progress_bar = findViewById(R.id.progress_bar);
        logo = findViewById(R.id.logo);
        rl_continue_arrow = findViewById(R.id.rl_continue_arrow);
        rl_continue_arrow.setOnClickListener(this);

        if(isDarkMode)
            Glide.with(this).load(R.drawable.dorvovik_logo_new_white).into(logo);
        else
            Glide.with(this).load(R.drawable.dorvovik_logo_new).into(logo);
        new CheckAppVersionUtils().checkAppVersion(this);

    }



    /**
     * The language is written to Paper before anything else, so onResume restores it even if the
     * network step fails. With a stored access token the choice is posted as a settings change;
     * without one a guest user is registered. Example: a tag of "Tamil" leads to topic 3, locale
     * "ta" and language "3" in the POST body.
     */
    public void chooseLanguage(View view) {
        //changes button background red border
        this.view_selected_language = view;
        selected_language = view.getTag().toString();
        Paper.book().write("language",selected_language);
        changeButtonState();
        Jarvis.getInstance(this).setUser_languages(selected_language);
        String token = Paper.book().read("access_token");
        if(token!=null&&!token.isEmpty())
            updateProfileSettings();
        else{
            addGuestUser();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Resets all eleven buttons, moves the push subscription to the chosen language, and then
     * applies its locale and highlight. Because setSelected_language calls it on each onResume,
     * the unsubscribe and subscribe calls repeat every time the screen returns.
     */
    private void changeButtonState() {
        changeButtonBackgroundDefault(english);
        changeButtonBackgroundDefault(hindi);
        changeButtonBackgroundDefault(tamil);
        changeButtonBackgroundDefault(telugu);
        changeButtonBackgroundDefault(bengali);
        changeButtonBackgroundDefault(kannada);
        changeButtonBackgroundDefault(marathi);
        changeButtonBackgroundDefault(malyalam);
        changeButtonBackgroundDefault(gujrati);
        changeButtonBackgroundDefault(punjabi);
        changeButtonBackgroundDefault(oriya);
        // Each topic is left first so that at most one language topic stays subscribed; any
        // exception from the messaging calls is printed, and the styling below still runs.
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_language_1");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_language_2");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_language_3");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_language_4");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_language_5");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_language_6");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_language_7");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_language_8");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_language_9");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_language_10");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_language_11");
            // Topic numbers follow the same order as the numeric language ids in both getParams
            // methods, so a new language needs the same number in all three switches.
            switch (selected_language){
                case "English":
                    FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_language_1");
                    break;
                case "Hindi":
                    FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_language_2");
                    break;
                case "Tamil":
                    FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_language_3");
                    break;
                case "Telugu":
                    FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_language_4");
                    break;
                case "Bengali":
                    FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_language_5");
                    break;
                case "Kannada":
                    FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_language_6");
                    break;
                case "Malayalam":
                    FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_language_7");
                    break;
                case "Gujrati":
                    FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_language_8");
                    break;
                case "Marathi":
                    FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_language_9");
                    break;
                case "Punjabi":
                    FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_language_10");
                    break;
                case "Oriya":
                    FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_language_11");
                    break;
                default:
                    // An unknown or empty name subscribes to the Hindi topic, matching the Hindi
                    // fallback in setSelected_language.
                    FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_language_2");
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: "Malayalam" sets locale "ml" and highlights the malyalam button; an unmatched
        // name sets "hi" and highlights hindi.
        switch (selected_language) {
            case "English":
                setLocale("en");
                changeButtonToActive(english);
                break;
            case "Hindi":
                setLocale("hi");
                changeButtonToActive(hindi);
                break;
            case "Tamil":
                setLocale("ta");
                changeButtonToActive(tamil);
                break;
            case "Telugu":
                setLocale("te");
                changeButtonToActive(telugu);
                break;
            case "Bengali":
                setLocale("bn");
                changeButtonToActive(bengali);
                break;
            case "Kannada":
                setLocale("kn");
                changeButtonToActive(kannada);
                break;
            case "Malayalam":
                setLocale("ml");
                changeButtonToActive(malyalam);
                break;
            case "Gujrati":
                setLocale("gu");
                changeButtonToActive(gujrati);
                break;
            case "Marathi":
                setLocale("mr");
                changeButtonToActive(marathi);
                break;
            case "Punjabi":
                setLocale("pa");
                changeButtonToActive(punjabi);
                break;
            case "Oriya":
                setLocale("or");
                changeButtonToActive(oriya);
                break;
            default:
                setLocale("hi");
                changeButtonToActive(hindi);
                break;


        }
    }


    /**
     * Paper is initialised again because this can run without onCreate, for example when the user
     * returns to the screen. The STARTED time record pairs with PAUSED in onPause, and the
     * language is reloaded so the highlight matches the stored value.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Paper.init(this);
        Jarvis.getInstance(this).setTimeRecord(getClass().getSimpleName(), "STARTED");
        setSelected_language();

    }
    /**
     * Replaces the locale on this activity's Resources configuration and passes the result to
     * onConfigurationChanged directly. Resource lookups made afterwards through these Resources
     * use the new language; views already on screen keep the text they were given. Example: "ta"
     * becomes new Locale("ta").
     */
    private void setLocale(String languageCode) {
        Locale locale = new Locale(languageCode);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
        onConfigurationChanged(configuration);
    }

    /**
     * Falls back to "Hindi" when nothing is stored, so a first launch shows Hindi selected and
     * subscribes to topic 2.
     */
    public void setSelected_language() {

        String langauge = Paper.book().read("language");
        if(langauge != null && !langauge.isEmpty())
            selected_language = langauge;
        else
            selected_language = "Hindi";
        changeButtonState();
    }

    /**
     * The style depends on the dark mode setting at the moment of the call, not on the isDarkMode
     * field.
     */
    private void changeButtonBackgroundDefault(Button button) {

        if (CacheUtils.isDarkMode(this)) {
            button.setBackgroundResource(R.drawable.border_curved_white_outline);
            button.setTextColor(getResources().getColor(R.color.white));
            button.setTypeface(null, Typeface.NORMAL);
        } else {
            button.setBackgroundResource(R.drawable.border_curved_light_grey);
            button.setTextColor(getResources().getColor(R.color.black));
            button.setTypeface(null, Typeface.NORMAL);
        }

    }

    /**
     * Both modes use white bold text; only the red border drawable differs, thick outline in dark
     * mode.
     */
    private void changeButtonToActive(Button button){

        if(CacheUtils.isDarkMode(this)) {
            button.setBackgroundResource(R.drawable.border_curved_red_thick_outline);
            button.setTextColor(getResources().getColor(R.color.white));
            button.setTypeface(null, Typeface.BOLD);
        }
        else {
            button.setBackgroundResource(R.drawable.border_curved_red);
            button.setTextColor(getResources().getColor(R.color.white));
            button.setTypeface(null, Typeface.BOLD);
        }
    }

    /**
     * Shows the progress bar and posts activity=settings_changed with the numeric language id,
     * using CacheUtils' auth header. The response body is ignored: success and error both open
     * ForYouActivity, and NEW_TASK with CLEAR_TASK clears the existing task, so Back does not
     * return here.
     */
    private void updateProfileSettings() {

        progress_bar.setVisibility(View.VISIBLE);
        String url = "https://www.dorvovik.com/api/v1/fb_profile_settings/" ;
        RequestQueue reqLogin = getRequestQueue(this);
        StringRequest strRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Intent intent = new Intent(ChooseLanguageActivity.this, ForYouActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Intent intent = new Intent(ChooseLanguageActivity.this, ForYouActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                DorvoVikUtils.showVolleyError(error);

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("activity","settings_changed");
                // Volley builds the body when the request is sent, so the value of
                // selected_language at that moment is used. Example: "Gujrati" is sent as language
                // "8"; an unmatched name is sent as "2".
                switch (selected_language){
                    case "English":
                        params.put("language", "1");
                        break;
                    case "Hindi":
                        params.put("language", "2");
                        break;
                    case "Tamil":
                        params.put("language", "3");
                        break;
                    case "Telugu":
                        params.put("language", "4");
                        break;
                    case "Bengali":
                        params.put("language", "5");
                        break;
                    case "Kannada":
                        params.put("language", "6");
                        break;
                    case "Malayalam":
                        params.put("language", "7");
                        break;
                    case "Gujrati":
                        params.put("language", "8");
                        break;
                    case "Marathi":
                        params.put("language", "9");
                        break;
                    case "Punjabi":
                        params.put("language", "10");
                        break;
                    case "Oriya":
                        params.put("language", "11");
                        break;
                    default:
                        params.put("language", "2");
                        break;
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return CacheUtils.getAuthHeader(ChooseLanguageActivity.this);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };




        try {
            // Same 10 second, no-retry policy as the IP lookup.
            strRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    0,
                    2.0F));
        } catch (Exception e) {
            e.printStackTrace();
        }
        reqLogin.add(strRequest);


    }

    /**
     * Records PAUSED before handing on to the superclass.
     */
    @Override
    protected void onPause() {
        Jarvis.getInstance(this).setTimeRecord(getClass().getSimpleName(), "PAUSED");
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Only the continue arrow is handled. The arrow is disabled before the request starts, so
        // a second tap cannot send a duplicate; this class never enables it again.
        switch (view.getId()) {
            case R.id.rl_continue_arrow:
                if(view_selected_language == null){
                    view_selected_language = hindi;
                }
                    view.setEnabled(false);
                    chooseLanguage(view_selected_language);
                break;
        }

    }

    /**
     * True only when all four permissions are granted; one denial sends onCreate back to
     * requestPermission.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int result3 = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED &&
                result3 == PackageManager.PERMISSION_GRANTED&&
                result1 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // All four permissions are asked for in one system dialog, and the flag is written at
        // once, without waiting for the user's answer.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, REQUEST_PERMISSION_CODE);
        Paper.book().write("has_permission_granted", "yes");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is not read; the same "yes" flag is written whatever the user chose.
        Paper.book().write("has_permission_granted", "yes");
    }

    /**
     * Registers a guest account. The POST carries activity=android_login, empty profile fields,
     * the language id, the device id, an optional click_id and the public IP. A 40 second timeout
     * applies, and every outcome that starts ForYouActivity clears the task.
     */
    public void addGuestUser() {
        RequestQueue reqLogin = getRequestQueue(this);
        String url = "https://www.dorvovik.com/api/v1/fb_profile_settings/";
        StringRequest strRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body holds the new access and refresh tokens, so it is not written to logcat
                        Log.d(TAG, "onResponse: guest user response received");
                        try {
                           // getString throws if "username", "access" or "refresh" is missing.
                           // Because they are written in order, a response without "access" still
                           // leaves the username stored with no token, and the writes after that
                           // are skipped.
                           JSONObject loginResponse = new JSONObject(response);
                            Paper.book().write("username", loginResponse.getString("username"));
                            Paper.book().write("access_token", loginResponse.getString("access"));
                            Paper.book().write("refresh_token", loginResponse.getString("refresh"));
                            // The profile fields are optional. guest_user is set to "1" only when
                            // a "userprofile" object is present, even if none of its four keys
                            // are.
                            if (loginResponse.has("user")) {
                                JSONObject user_object = loginResponse.getJSONObject("user");
                                if (user_object.has("userprofile")) {
                                    JSONObject profile = user_object.getJSONObject("userprofile");
                                    if (profile.has("name"))
                                        Paper.book().write("name", profile.getString("name"));
                                    if (profile.has("user"))
                                        Paper.book().write("user_id", profile.getString("user"));
                                    if (profile.has("profile_pic"))
                                        Paper.book().write("user_image", profile.getString("profile_pic"));
                                    if (profile.has("d_o_b"))
                                        Paper.book().write("d_o_b", profile.getString("d_o_b"));

                                    Paper.book().write("guest_user", "1");
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Navigation runs even when parsing failed. In that case no access token
                        // is stored, and the next language choice goes through addGuestUser again.
                        Intent intent = new Intent(ChooseLanguageActivity.this, ForYouActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        // The body is logged to the server with its top-level access and refresh
                        // values removed.
                        sendErrorLogs(withoutTokens(response), "guest_user_data");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // No networkResponse means the request failed without an HTTP reply, such as a
                    // timeout or no connection. The failure is logged and the user is still sent
                    // on to the feed.
                    if(error == null || error.networkResponse == null) {
                        sendErrorLogs("no Response", "guest_user_data");
                        Intent intent = new Intent(ChooseLanguageActivity.this, ForYouActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        Log.d(TAG, "showVolleyError: "+"no Response");
                        return;
                    }
                    String response = null;

                    try {
                        // UTF-8 is a charset every Java platform must support, so the empty catch
                        // below is not expected to run; if it did, no navigation would happen.
                        response = new String(error.networkResponse.data, "UTF-8");
                        Log.e(TAG, "showVolleyError: " + response);
                        Intent intent = new Intent(ChooseLanguageActivity.this, ForYouActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        sendErrorLogs(response, "guest_user_data");
                    } catch (UnsupportedEncodingException e) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The profile fields are sent as empty strings; the guest profile itself is filled
                // in from the response.
                params.put("activity","android_login");
                params.put("profile_pic", "");
                params.put("name", "");
                params.put("categories", "");
                params.put("bio", "");
                params.put("about", "");
                params.put("extra_data", "");
                params.put("refrence", "");

                switch (selected_language){
                    case "English":
                        params.put("language", "1");
                        break;
                    case "Hindi":
                        params.put("language", "2");
                        break;
                    case "Tamil":
                        params.put("language", "3");
                        break;
                    case "Telugu":
                        params.put("language", "4");
                        break;
                    case "Bengali":
                        params.put("language", "5");
                        break;
                    case "Kannada":
                        params.put("language", "6");
                        break;
                    case "Malayalam":
                        params.put("language", "7");
                        break;
                    case "Gujrati":
                        params.put("language", "8");
                        break;
                    case "Marathi":
                        params.put("language", "9");
                        break;
                    case "Punjabi":
                        params.put("language", "10");
                        break;
                    case "Oriya":
                        params.put("language", "11");
                        break;
                    default:
                        params.put("language", "2");
                        break;
                }
                params.put("android_did", androidId);
                // click_id is added only when a non-empty "utm" value has been stored.
                String utm = Paper.book().read("utm");
                if(utm!=null&&!utm.isEmpty()){
                    params.put("click_id",utm);
                }
                // On first launch this is "" until the asynchronous lookup in getLocalIpAddress1
                // has returned and copied its result to this field.
                params.put("user_ip",ip);
                // The whole parameter map, including android_did and user_ip, is posted to the log
                // endpoint each time Volley asks for the body.
                sendErrorLogs(params.toString(), "guest_user_data");
                Log.d(TAG, "getParams: "+params.toString());
                return params;
            }



            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                int statusCode = response.statusCode;
                return super.parseNetworkResponse(response);
            }


        };
        Log.d(TAG, "addGuestUser: ");

        progress_bar.setVisibility(View.VISIBLE);
        // This timeout is longer than the 10 seconds used for the settings update; there are still
        // no retries.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                40000,
                0,
                2.0F));

        reqLogin.add(strRequest);
    }


    /**
     * Removes only the top-level "access" and "refresh" keys. Example:
     * {"username":"a","access":"x","refresh":"y"} becomes {"username":"a"}. Text that does not
     * parse as JSON is returned unchanged.
     */
    private String withoutTokens(String response) {
        try {
            JSONObject body = new JSONObject(response);
            body.remove("access");
            body.remove("refresh");
            return body.toString();
        } catch (JSONException e) {
            return response;
        }
    }

    /**
     * Synchronized so two callers cannot each create a queue. The application context outlives any
     * single activity that calls this.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    /**
     * Posts one diagnostic entry without waiting for a result: device name, SDK level and a fixed
     * app version string are prepended to the body. Both listeners are empty, so a failed upload
     * is silent. The timeout is 30 seconds with no retries.
     */
    private void sendErrorLogs(String body, String log_type) {

        String phoneInfo = "";
        try {
            phoneInfo = phoneInfo + android.os.Build.VERSION.SDK_INT;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example with SDK level 30: the body is preceded by "Device name : <name>", "Android
        // Version : 30" and the app version, each on its own line.
        String infoString = "\nDevice name : " + CognitoDeviceHelper.getDeviceName() + "\nAndroid Version : " + phoneInfo + "\nCurrent Apk Version : 3.1.7\n";

        try {
            RequestQueue testFeedBackQueue = getRequestQueue(this);
            final String url = "https://www.dorvovik.com/api/v1/save_android_logs/";

            StringRequest rechargeValueRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The token is read when Volley builds the headers, so a log sent right after
                    // addGuestUser stores new tokens carries the new access token. Without a
                    // stored token, the request goes without an Authorization header.
                    Paper.init(getApplicationContext());
                    String user_token = Paper.book().read("access_token");
                    Map<String, String> Header = new HashMap<String, String>();
                    if (user_token != null && !user_token.isEmpty())
                        Header.put("Authorization", "Bearer " + user_token);
                    return Header;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The device summary and the body are joined into one error_log field, and
                    // log_type tells the entries apart; this class only sends "guest_user_data".
                    params.put("error_log", infoString + body);
                    params.put("log_type", log_type);
                    return params;
                }
            };

            try {
                rechargeValueRequest.setRetryPolicy(new DefaultRetryPolicy(
                        30000,
                        0,
                        2.0F));

                testFeedBackQueue.add(rechargeValueRequest);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
