/*
 * Runs the sign-in screen and offers three ways in: a phone number posted for an OTP and then
 * handed to PinCodeActivity, Facebook through the SDK LoginButton and a Graph "me" request, and
 * Google through a Firebase credential sign-in. The Facebook and Google paths post a profile to
 * the same backend endpoint, and both handle its JSON reply the same way: store tokens and profile
 * fields in Paper, register the device with the Firebase instance token, set the app locale, then
 * route to the referral checks, CategoryActivity or LandingActivity. A stored access token skips
 * the screen and opens LandingActivity instead. Before any of this, onCreate clears cached files
 * under the external storage folder and starts DownloadVideosService. Every network call goes
 * through one lazily built Volley queue, and the fields user_id, category_count and please_wait
 * carry state from the login reply to the referral requests and the wait dialog.
 */
package com.dorvovik.dorvovik.login;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.CategoryActivity;
import com.dorvovik.dorvovik.EarnMoneyActivity;
import com.dorvovik.dorvovik.PrivacyPolicyActivity;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.TermsOfServicePage;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CheckAppVersionUtils;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.landing.LandingActivity;
import com.dorvovik.dorvovik.servies.DownloadVideosService;
import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.paperdb.Paper;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields below are shared between the click handlers and the asynchronous Volley and Firebase
 * callbacks, which read and write them after onCreate has returned.
 */
public class LoginActivity extends AppCompatActivity {

    //  Facebook login implementation
    LoginButton loginButton;
    Button custom_fb_button;
    RequestQueue requestQueue;
    /**
     * Counts the sub_category entries of the latest login reply; it is reset before each Facebook
     * Graph request and again inside the Google reply handler, and compared with 3 when routing.
     */
    int category_count = 0;
    /**
     * Wait dialog shown while the Facebook profile is sent; hideDialogPleaseWait dismisses it and
     * sets the field back to null.
     */
    Dialog please_wait;
    /**
     * Firebase instance token, filled in by sentFirebaseToken just before the device registration
     * request is queued; it stays empty until that lookup succeeds.
     */
    String token = "";
    /**
     * Request code that pairs the Google sign-in intent started in signIn with its result in
     * onActivityResult.
     */
    private static final int RC_SIGN_IN = 101;
    /**
     * Referral code posted to both referral endpoints; onCreate replaces this default with the
     * value stored under "code" when that value is non-empty.
     */
    private String referal_code = "NOTRACK";
    /**
     * Chosen in onCreate from the stored "dark_mode" value before initViews runs, and initViews
     * uses it to pick the white or the normal logo.
     */
    boolean isDarkMode = false;
    ImageView logo;
    public static final String TAG = "LoginActivity";

    //  Facebook login implementation
    CallbackManager callbackManager;
    private static final String EMAIL = "email";
    private static final String PUBLIC_PROFILE = "public_profile";
    Button terms_of_service;
    Button privacy_policy;
    TextView share_and_earn;
    Button google_login_btn;
    GoogleSignInClient mGoogleSignInClient;

    Button continue_to_otp;
    TextView number;
    EditText phone_no;

    // Firebase
    private FirebaseAuth mAuth;
    private int count = 0;
    /**
     * Read only when the OTP request's timeout is built, as 100 * timer milliseconds.
     */
    private int timer = 30;
    /**
     * Backend user id copied from the login reply's userprofile "user" field; saveReferCode sends
     * it, and the reply handlers assign it before they call checkReferCode, so it is set by the
     * time the referral update runs.
     */
    String user_id = "";
    Dialog dialog_whatsapp_otp;

    /**
     * IP string read from storage key "ip" in onCreate and sent as user_ip with both social login
     * requests; empty when nothing is stored.
     */
    String user_ip = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paper must be initialised before any Paper.book() read, and the theme must be set before
        // setContentView so the layout inflates with it; only the exact stored value "yes" selects
        // the dark theme.
        Paper.init(this);
        String theme = Paper.book().read("dark_mode");
        if (theme != null && !theme.isEmpty() && theme.equals("yes")){
            setTheme(R.style.darkTheme);
            isDarkMode = true;
        }else{
            setTheme(R.style.AppTheme);
            isDarkMode = false;
        }
        setContentView(R.layout.activity_login);
        // The callback manager must exist before the LoginButton callback is registered and before
        // onActivityResult forwards results to it.
        callbackManager = CallbackManager.Factory.create();
        // initViews looks up the widgets the listeners below use and reads isDarkMode, so it has
        // to run after the theme choice and after setContentView.
        initViews();
        // Creates the cache folder with owner-only read and write if it is missing, then clears
        // it.
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath() + "/dorvovik/.content");
        if (!dir.exists()) {
            dir.mkdirs();
            dir.setWritable(true, true);
            dir.setReadable(true, true);
        }
        // deleteRecursive removes only the plain files directly inside the folder it is given, so
        // each subfolder is cleared by its own call; the subfolders themselves are kept.
        deleteRecursive(dir);
        deleteRecursive(new File(dir,"/hls2000k"));
        deleteRecursive(new File(dir,"/hlsAudio"));
        Context context = getApplicationContext();
        // startService throws IllegalStateException when the app is not allowed to start a
        // background service at that moment; it is caught and printed so the login screen still
        // opens.
        Intent newIntent = new Intent(context, DownloadVideosService.class);
        try {
            context.startService(newIntent);
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
        }
        new CheckAppVersionUtils().checkAppVersion(LoginActivity.this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        String refer_code = Paper.book().read("code");
        if (refer_code != null && !refer_code.isEmpty()) {
            referal_code = refer_code;
        }else {
            referal_code = "NOTRACK";
        }

        String ip = Paper.book().read("ip");
        if (ip != null && !ip.isEmpty()) {
            user_ip = ip;
        }else {
            user_ip = "";
        }

        // The visible Facebook button logs out any earlier Facebook session first, then clicks the
        // SDK LoginButton so the SDK flow runs with the read permissions set below.
        custom_fb_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    LoginManager.getInstance().logOut();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loginButton.performClick();
            }
        });
        // Asks for email and public profile access. Loading the profile happens in tokenTracker
        // once the SDK sets a new current access token.
        loginButton.setReadPermissions(Arrays.asList(EMAIL, PUBLIC_PROFILE));
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {

            }
        });
        // A stored access token means the user is already signed in, so LandingActivity opens at
        // once. finish() only schedules the close, so the rest of onCreate still runs and wires up
        // the listeners.
        Paper.init(this);
        String success = Paper.book().read("access_token");
        if (success != null && !success.isEmpty()) {
            startActivity(new Intent(LoginActivity.this, LandingActivity.class).putExtra("from_home", "yes"));
            finish();
        }

        // Requests an ID token for the configured web client plus the email;
        // firebaseAuthWithGoogle needs that ID token to build the Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        terms_of_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, TermsOfServicePage.class));
            }
        });

        privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, PrivacyPolicyActivity.class));
            }
        });

        share_and_earn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, EarnMoneyActivity.class));
            }
        });
        number = findViewById(R.id.number);

        // Signs out of Firebase and the Google client before each attempt, so every tap starts
        // with no signed-in account, then launches the Google sign-in intent; mAuth is first
        // obtained here.
        google_login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAuth = FirebaseAuth.getInstance();
                if (mAuth != null) {
                    mAuth.signOut();
                }
                if (mGoogleSignInClient != null) {
                    mGoogleSignInClient.signOut();
                }
                signIn();
            }
        });

        continue_to_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DorvoVikUtils.hideKeyboard(LoginActivity.this);
                // Fewer than 8 characters in the field is rejected with a toast and no request is
                // sent.
                if (phone_no.getText().toString().length() < 8) {
                    DorvoVikUtils.showToast(LoginActivity.this, "Please Enter Valid Mobile Number");
                } else {
                    requestQueue = getRequestQueue();
                    // Any successful reply, whatever its body, opens PinCodeActivity with the
                    // trimmed number; this screen is not finished and stays on the back stack.
                    Response.Listener<String> responseListener = new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            startActivity(new Intent(LoginActivity.this, PinCodeActivity.class).putExtra("mobile_no", phone_no.getText().toString().trim()));
                        }
                    };
                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DorvoVikUtils.showVolleyError(error);
                            DorvoVikUtils.showToast(LoginActivity.this, "Please Try Again !");
                        }
                    };
                    // The number is posted as form field mobile_no; getParams reads the EditText
                    // when Volley builds the request body, not when the request object is created.
                    StringRequest request = new StringRequest(Request.Method.POST, "https://www.app.example/api/v1/otp/send/", responseListener, errorListener) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("mobile_no", phone_no.getText().toString().trim());
                            return params;
                        }

                        @Override
                        protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
                            int statusCode = response.statusCode;
                            return super.parseNetworkResponse(response);
                        }
                    };
                    // Without a connection nothing is queued and only a toast is shown.
                    if (DorvoVikUtils.amIConnect(LoginActivity.this)) {
                        int socketTimeout = 100 * timer; // 3 seconds
                        // Zero retries: a reply slower than the 3000 ms timeout goes straight to
                        // the error listener and its "Please Try Again !" toast.
                        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                        request.setRetryPolicy(policy);
                        requestQueue.add(request);
                    } else {
                        DorvoVikUtils.showToast(LoginActivity.this, "No Internet.Please try again!");
                    }
                }
            }
        });
    }


    /**
     * Asks for RECEIVE_SMS with request code 1 only when the permission is not already granted.
     */
    private void requestSmsPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) { // We have not permission

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, 1);
        }
    }

    /**
     * Deletes the plain files directly inside a directory and logs each path. Subdirectories and
     * their contents are left alone, and a path that is not a directory is ignored. Any exception,
     * including the one raised when listFiles returns null for an unreadable folder, is caught and
     * printed, so the method does not throw.
     */
    public void deleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    if (child.isFile()) {
                        child.delete();
                        Log.d(TAG, "deleteRecursive: " + child.getAbsolutePath());
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace() ;
        }

    }

    //  Facebook login implementation
    AccessTokenTracker tokenTracker = new AccessTokenTracker() {
        @Override
        protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            if (currentAccessToken != null) {
                loadUserProfile(currentAccessToken);
            }
        }
    };

    /**
     * Restyles the OTP button in one step. drawableColor is a drawable resource id passed to
     * setBackgroundResource, and textColor must be a string that Color.parseColor accepts, such as
     * "#FFFFFF", or an IllegalArgumentException is thrown.
     */
    private void changeContinueMobileStateAndText(String message, boolean isEnabled, int drawableColor, String textColor) {
        continue_to_otp.setText(message);
        continue_to_otp.setEnabled(isEnabled);
        continue_to_otp.setBackgroundResource(drawableColor);
        continue_to_otp.setTextColor(Color.parseColor(textColor));
    }

    /**
     * Binds the widgets held in fields; it must run after setContentView, because findViewById
     * finds nothing before the layout is set. The logo drawable depends on isDarkMode.
     */
    private void initViews() {
        loginButton = (LoginButton) findViewById(R.id.login_button);
        custom_fb_button = (Button) findViewById(R.id.custom_fb_button);
        terms_of_service = (Button) findViewById(R.id.terms_of_service);
        privacy_policy = (Button) findViewById(R.id.privacy_policy);
        share_and_earn = (TextView) findViewById(R.id.share_and_earn);
        continue_to_otp = (Button) findViewById(R.id.continue_to_otp);
        phone_no = (EditText) findViewById(R.id.phone_no);
        google_login_btn = (Button) findViewById(R.id.google_login_btn);
        logo = (ImageView) findViewById(R.id.image_logo);
        if (isDarkMode) {
            Glide.with(this).load(R.drawable.dorvovik_logo_new_white).into(logo);
        } else {
            Glide.with(this).load(R.drawable.dorvovik_logo_new).into(logo);
        }

    }

    /**
     * Validates referal_code with the backend after the login reply reports a new account. Only a
     * JSON reply whose status is "success" leads on to saveReferCode; a different status, a
     * missing status key, unparsable JSON or a network error each open CategoryActivity and finish
     * this screen.
     */
    private void checkReferCode() {
        RequestQueue queue = getRequestQueue();
        final StringRequest request = new StringRequest(Request.Method.POST, "https://www.app.example/referral-code/validate/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("status")) {
                        String status = JsonUtils.getJsonValueFromKey(jsonObject, "status");
                        if (status.equals("success")) {
                            saveReferCode();
                        } else {
                            startActivity(new Intent(LoginActivity.this, CategoryActivity.class));
                            finish();
                        }
                    } else {
                        startActivity(new Intent(LoginActivity.this, CategoryActivity.class));
                        finish();
                    }

                } catch (JSONException e) {
                    startActivity(new Intent(LoginActivity.this, CategoryActivity.class));
                    finish();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.showVolleyError(error);
                startActivity(new Intent(LoginActivity.this, CategoryActivity.class));
                finish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("code", referal_code);
                return params;
            }
        };
        try {
            // 10 second timeout and no retries; with zero retries the 2.0 backoff multiplier never
            // comes into play.
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 2.0F));
        } catch (Exception e) {
            e.printStackTrace();
        }
        queue.add(request);
    }

    /**
     * Records the validated referral against the new user. Every reply case, whether success,
     * another status, bad JSON or a network error, opens CategoryActivity and finishes this
     * screen.
     */
    private void saveReferCode() {
        RequestQueue queue = getRequestQueue();
        final StringRequest request = new StringRequest(Request.Method.POST, "https://www.app.example/referral-code/update/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("status")) {
                        String status = JsonUtils.getJsonValueFromKey(jsonObject, "status");
                        String message = JsonUtils.getJsonValueFromKey(jsonObject, "message");
                        if (status.equals("success")) {
                            startActivity(new Intent(LoginActivity.this, CategoryActivity.class));
                            finish();
                        } else {
                            startActivity(new Intent(LoginActivity.this, CategoryActivity.class));
                            finish();
                        }
                    } else {
                        startActivity(new Intent(LoginActivity.this, CategoryActivity.class));
                        finish();
                    }

                } catch (JSONException e) {
                    startActivity(new Intent(LoginActivity.this, CategoryActivity.class));
                    finish();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.showVolleyError(error);
                startActivity(new Intent(LoginActivity.this, CategoryActivity.class));
                finish();
            }
        }) {
            // user_id must already hold the id from the login reply. click_id, pid and the stored
            // android_dump, which is sent as referral_dump, are added only when non-empty, and
            // android_id is left out if reading it throws.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("code", referal_code);
                params.put("user_id", user_id);
                String click_id = Paper.book().read("click_id");
                if (click_id != null && !click_id.isEmpty()){
                    params.put("click_id", click_id);
                }

                String pid = Paper.book().read("pid");
                if (pid != null && !pid.isEmpty()){
                    params.put("pid", pid);
                }
                try{
                    params.put("android_id", Settings.Secure.getString(LoginActivity.this.getContentResolver(),
                            Settings.Secure.ANDROID_ID));
                }catch (Exception e){
                    e.printStackTrace();
                }

                String android_dump = Paper.book().read("android_dump");
                if (android_dump != null && !android_dump.isEmpty()){
                    params.put("referral_dump", android_dump);
                }
                return params;
            }
        };
        try {
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 2.0F));
        } catch (Exception e) {
            e.printStackTrace();
        }
        queue.add(request);
    }


    /**
     * Launches Google's sign-in intent; mGoogleSignInClient is built in onCreate before any click
     * can reach here, and the result returns through onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Jarvis.getInstance(this).setTimeRecord(getClass().getSimpleName(),"STARTED");
        Paper.init(this);
        String success = Paper.book().read("access_token");
        if (success != null && !success.isEmpty()) {
            startActivity(new Intent(LoginActivity.this, LandingActivity.class).
                    putExtra("from_home", "yes"));
        }
    }

    //  Facebook login implementation
    private void loadUserProfile(AccessToken newAccessToken) {
        // Fetches the Facebook profile for the new token, then posts it to the backend to sign in
        // or create the account. The wait dialog is created right after executeAsync, and the
        // error paths in the callback close it with a toast.
        GraphRequest request = GraphRequest.newMeRequest(newAccessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(final JSONObject object, GraphResponse response) {
                // A null profile object means the Graph call brought back no profile; the user
                // gets a toast and the dialog closes.
                if (object != null) {
                    try {
                        requestQueue = getRequestQueue();
                        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.app.example/api/v1/fb_profile_settings/", new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // Only replies with a "message" key count as a sign-in.
                                    // username, access and refresh are read with getString in that
                                    // order, so a missing field throws JSONException at that point
                                    // and the catch below runs, with the values written before it
                                    // left stored.
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.has("message")) {
                                        Paper.book().write("username", jsonObject.getString("username"));
                                        Paper.book().write("access_token", jsonObject.getString("access"));
                                        Paper.book().write("refresh_token", jsonObject.getString("refresh"));
                                        // Registers this device using the new access token; that
                                        // request runs on its own and does not hold up the routing
                                        // below.
                                        sentFirebaseToken(jsonObject.getString("access"));
                                        String category = "";

                                        if (jsonObject.has("user")) {
                                            JSONObject object1 = jsonObject.getJSONObject("user");
                                            if (object1.has("userprofile")) {
                                                JSONObject object2 = object1.getJSONObject("userprofile");
                                                if (object2.has("name"))
                                                    Paper.book().write("name", object2.getString("name"));
                                                if (object2.has("user")) {
                                                    Paper.book().write("user_id", object2.getString("user"));
                                                    // Also kept in the field because saveReferCode sends
                                                    // it if this reply turns out to be a new account.
                                                    user_id = JsonUtils.getJsonValueFromKey(object2, "user");
                                                }
                                                if (object2.has("profile_pic"))
                                                    Paper.book().write("user_image", object2.getString("profile_pic"));
                                                if (object2.has("d_o_b"))
                                                    Paper.book().write("d_o_b", object2.getString("d_o_b"));
                                                if (object2.has("sub_category")) {
                                                    // Builds a comma-terminated list from sub_category:
                                                    // [4, 7, 9] gives "4,7,9," and category_count 3,
                                                    // which is enough to go to LandingActivity below.
                                                    JSONArray subCategories = object2.getJSONArray("sub_category");
                                                    for (int i = 0; i < subCategories.length(); i++) {
                                                        category = category + subCategories.get(i).toString() + ",";
                                                        category_count++;
                                                    }
                                                    Paper.book().write("categories", category);
                                                }

                                                // Maps the profile's language code back to a locale:
                                                // 1 en, 3 ta, 4 te, 5 bn, 6 kn, 7 ml, 8 gu, 9 mr;
                                                // any other string, including "2", "10" and "11",
                                                // falls back to hi.
                                                String language = JsonUtils.getStringValueFromJsonKey(object2, "language");

                                                switch (language) {
                                                    case "1":
                                                        setLocale("en");
                                                        break;
                                                    case "3":
                                                        setLocale("ta");
                                                        break;
                                                    case "4":
                                                        setLocale("te");
                                                        break;
                                                    case "5":
                                                        setLocale("bn");
                                                        break;
                                                    case "6":
                                                        setLocale("kn");
                                                        break;
                                                    case "7":
                                                        setLocale("ml");
                                                        break;
                                                    case "8":
                                                        setLocale("gu");
                                                        break;
                                                    case "9":
                                                        setLocale("mr");
                                                        break;
                                                    default:
                                                        setLocale("hi");
                                                }
                                            }
                                        }

                                        hideDialogPleaseWait();

                                        // A message of exactly "User created" marks a new account
                                        // and goes through the referral check. A returning user
                                        // with a non-empty list and at least 3 categories goes to
                                        // LandingActivity; anyone else goes to CategoryActivity,
                                        // so two categories ("4,7,") lead to CategoryActivity.
                                        if (jsonObject.getString("message").equals("User created")) {
                                            checkReferCode();
                                        } else {
                                            if (!category.isEmpty() && category_count >= 3) {
                                                startActivity(new Intent(LoginActivity.this,
                                                        LandingActivity.class).
                                                        putExtra("from_home", "yes"));
                                                finish();
                                            } else {
                                                startActivity(new Intent(LoginActivity.this,
                                                        CategoryActivity.class));
                                                finish();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A reply that is not valid JSON, or lacks one of the fields
                                    // read with getString, lands here: a toast, and the dialog
                                    // closes.
                                    DorvoVikUtils.showToast(LoginActivity.this, "Please Try Again !");
                                    hideDialogPleaseWait();
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                DorvoVikUtils.showToast(LoginActivity.this, "Please Try Again !");
                                hideDialogPleaseWait();
                                DorvoVikUtils.showVolleyError(error);
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                // Converts the stored language name to the backend's code. A
                                // missing or empty value counts as Hindi, and any name not listed
                                // keeps the default "2"; for example "Tamil" becomes "3" and
                                // "Oriya" "11". Only the exact spelling "Gujrati" maps to "8".
                                String language_int = "2";
                                String language = Paper.book().read("language");
                                if (language == null || language.isEmpty()) {
                                    language = "Hindi";
                                }
                                switch (language) {
                                    case "English":
                                        language_int = "1";
                                        break;
                                    case "Hindi":
                                        language_int = "2";
                                        break;
                                    case "Tamil":
                                        language_int = "3";
                                        break;
                                    case "Telugu":
                                        language_int = "4";
                                        break;
                                    case "Bengali":
                                        language_int = "5";
                                        break;
                                    case "Kannada":
                                        language_int = "6";
                                        break;
                                    case "Malayalam":
                                        language_int = "7";
                                        break;
                                    case "Gujrati":
                                        language_int = "8";
                                        break;
                                    case "Marathi":
                                        language_int = "9";
                                        break;
                                    case "Punjabi":
                                        language_int = "10";
                                        break;
                                    case "Oriya":
                                        language_int = "11";
                                        break;
                                }
                                // Each value starts as an empty string, so every form field sent
                                // is non-null even when the Graph object lacks that key.
                                String perProfile_link = "";
                                String first_name = "";
                                String last_name = "";
                                String id = "";
                                try {

                                    if (object.has("picture"))
                                        perProfile_link = object.getJSONObject("picture").getJSONObject("data").getString("url");

                                    if (object.has("first_name"))
                                        first_name = object.getString("first_name");

                                    if (object.has("last_name"))
                                        last_name = object.getString("last_name");

                                    if (object.has("id"))
                                        id = object.getString("id");

                                    // the full name replaces the first name when present
                                    if (object.has("name"))
                                        first_name = object.getString("name");

                                } catch (JSONException e) {
                                    // fields after the failing one keep their empty defaults
                                }
                                // extra_data carries the Facebook id and the names as a JSON
                                // string. When "name" has replaced first_name and there is no
                                // last_name, both name values end in a space, so "A B" is sent as
                                // "A B ".
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("id", id);
                                    jsonObject.put("first_name", first_name);
                                    jsonObject.put("last_name", last_name);
                                    jsonObject.put("name", first_name + " " + last_name);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Map<String, String> params = new HashMap<>();
                                // activity and refrence mark this as the Facebook flow at the
                                // shared endpoint; categories, bio and about are sent empty, and
                                // the stored "utm" value goes out as click_id only when present.
                                params.put("activity", "facebook_login");
                                params.put("profile_pic", perProfile_link);
                                params.put("name", first_name + " " + last_name);
                                params.put("categories", "");
                                params.put("bio", "");
                                params.put("about", "");
                                params.put("extra_data", jsonObject.toString());
                                params.put("refrence", "facebook");
                                params.put("language", language_int);
                                String utm = Paper.book().read("utm");
                                if (utm != null && !utm.isEmpty()){
                                    params.put("click_id", utm);
                                }
                                params.put("user_ip",user_ip);
                                return params;
                            }

                            @Override
                            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                                int statusCode = response.statusCode;
                                return super.parseNetworkResponse(response);
                            }
                        };
                        // Two minute timeout with one retry. With Volley's default backoff
                        // multiplier of 1 the retry gets 120000 + 120000 = 240000 ms, so a slow
                        // backend can keep the dialog up for about six minutes in all.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        requestQueue.add(stringRequest);
                    } catch (Exception e) {
                        DorvoVikUtils.showToast(LoginActivity.this, "Please Try Again !");
                        hideDialogPleaseWait();
                        e.printStackTrace();
                    }
                } else {
                    DorvoVikUtils.showToast(LoginActivity.this, "Please Try Again !");
                    hideDialogPleaseWait();
                }
            }
        });

        // The fields string decides what the callback's object holds; picture arrives as a nested
        // picture.data.url object, which getParams reads.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture,email,gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
        try {
            // category_count is reset here, before the reply arrives, so a count from an earlier
            // attempt does not carry over. The dialog has no title and a transparent window
            // background, so only the dialog_please_wait layout is visible.
            category_count = 0;
            please_wait = new Dialog(LoginActivity.this);
            please_wait.requestWindowFeature(Window.FEATURE_NO_TITLE);
            please_wait.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            please_wait.setContentView(R.layout.dialog_please_wait);
            please_wait.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Can be called repeatedly: once a dismiss succeeds the field is null and later calls do
     * nothing. If dismiss throws IllegalArgumentException, as it can once the window is detached,
     * the exception is printed and the field keeps its dialog.
     */
    private void hideDialogPleaseWait() {
        if (please_wait != null) {
            try {
                please_wait.dismiss();
                please_wait = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers the device with the backend using the given access token. The request object is
     * built first but queued only after the Firebase instance token arrives and is stored in
     * token, because getParams reads token when Volley sends the body. If fetching the instance id
     * fails, a warning is logged and nothing is sent.
     */
    private void sentFirebaseToken(final String success) {
        final RequestQueue requestQueue = getRequestQueue();
        final StringRequest request = new StringRequest(Request.Method.POST, "https://www.app.example/api/v1/register_device/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.showVolleyError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("reg_id", token);
                try {
                    params.put("dev_id", Settings.Secure.getString(LoginActivity.this.getContentResolver(),
                            Settings.Secure.ANDROID_ID));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                params.put("device_model", DorvoVikUtils.getDeviceModel());
                params.put("manufacturer", DorvoVikUtils.getDeviceManufacture());
                params.put("current_version", "3.1.7");
                params.put("device_type", "1");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + success);
                return headers;
            }
        };

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }
                        // Get new Instance ID token
                        String token_ = task.getResult().getToken();
                        token = token_;
                        requestQueue.add(request);
                    }
                });

    }


    // Google sign in Implementation
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook's callback manager sees every result first, so the LoginButton flow completes
        // and sets the current token that tokenTracker watches; only RC_SIGN_IN results are then
        // read as a Google sign-in.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when the user cancels or Google sign-in fails;
                // that case is only logged and the user stays on this screen.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                Log.w(TAG, "Google sign in failed", e);
            }
        }
    }

    /**
     * Exchanges the Google ID token for a Firebase credential and signs in, fetching mAuth here if
     * the Google button handler has not set it. The listener is tied to this activity, so it is
     * removed when the activity stops; success passes the current Firebase user to updateUI and
     * failure passes null, which sends nothing.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        if (mAuth == null) {
            mAuth = FirebaseAuth.getInstance();
        }
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = mAuth.getCurrentUser();
                            updateUI(user);
                        } else {
                            updateUI(null);
                        }
                    }
                });
    }

    /**
     * Posts the Firebase user's profile to the same endpoint as the Facebook flow and handles the
     * reply the same way: store tokens and profile, register the device, set the locale, then
     * route by "User created" and the category count. A null user sends nothing.
     */
    private void updateUI(FirebaseUser user) {
        if (user != null) {
            requestQueue = getRequestQueue();
            final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.app.example/api/v1/fb_profile_settings/", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("message")) {
                            Paper.book().write("username", jsonObject.getString("username"));
                            Paper.book().write("access_token", jsonObject.getString("access"));
                            Paper.book().write("refresh_token", jsonObject.getString("refresh"));
                            sentFirebaseToken(jsonObject.getString("access"));
                            String category = "";
                            // Reset inside the handler, so only this reply's sub_category entries
                            // count toward the threshold of 3.
                            category_count = 0;
                            if (jsonObject.has("user")) {
                                JSONObject object1 = jsonObject.getJSONObject("user");
                                if (object1.has("userprofile")) {
                                    JSONObject object2 = object1.getJSONObject("userprofile");
                                    if (object2.has("name"))
                                        Paper.book().write("name", object2.getString("name"));
                                    if (object2.has("user")) {
                                        Paper.book().write("user_id", object2.getString("user"));
                                        user_id = JsonUtils.getJsonValueFromKey(object2, "user");
                                    }
                                    if (object2.has("profile_pic"))
                                        Paper.book().write("user_image", object2.getString("profile_pic"));
                                    if (object2.has("d_o_b"))
                                        Paper.book().write("d_o_b", object2.getString("d_o_b"));
                                    if (object2.has("sub_category")) {
                                        JSONArray subCategories = object2.getJSONArray("sub_category");
                                        for (int i = 0; i < subCategories.length(); i++) {
                                            category = category + subCategories.get(i).toString() + ",";
                                            category_count++;
                                        }
                                        Paper.book().write("categories", category);
                                    }

                                    String language = JsonUtils.getStringValueFromJsonKey(object2, "language");

                                    switch (language) {
                                        case "1":
                                            setLocale("en");
                                            break;
                                        case "3":
                                            setLocale("ta");
                                            break;
                                        case "4":
                                            setLocale("te");
                                            break;
                                        case "5":
                                            setLocale("bn");
                                            break;
                                        case "6":
                                            setLocale("kn");
                                            break;
                                        case "7":
                                            setLocale("ml");
                                            break;
                                        case "8":
                                            setLocale("gu");
                                            break;
                                        case "9":
                                            setLocale("mr");
                                            break;
                                        default:
                                            setLocale("hi");
                                    }
                                }
                            }
                            hideDialogPleaseWait();
                            if (jsonObject.getString("message").equals("User created")) {
                                checkReferCode();
                            } else {
                                if (!category.isEmpty() && category_count >= 3) {
                                    startActivity(new Intent(LoginActivity.this,
                                            LandingActivity.class).
                                            putExtra("from_home", "yes"));
                                    finish();
                                } else {
                                    startActivity(new Intent(LoginActivity.this,
                                            CategoryActivity.class));
                                    finish();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply closes the dialog without a toast and leaves the user
                        // on this screen.
                        hideDialogPleaseWait();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideDialogPleaseWait();
                    DorvoVikUtils.showVolleyError(error);
                }
            }) {


                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    String language_int = "2";
                    String language = Paper.book().read("language");
                    if (language == null || language.isEmpty()) {
                        language = "Hindi";
                    }
                    switch (language) {
                        case "English":
                            language_int = "1";
                            break;
                        case "Hindi":
                            language_int = "2";
                            break;
                        case "Tamil":
                            language_int = "3";
                            break;
                        case "Telugu":
                            language_int = "4";
                            break;
                        case "Bengali":
                            language_int = "5";
                            break;
                        case "Kannada":
                            language_int = "6";
                            break;
                        case "Malayalam":
                            language_int = "7";
                            break;
                        case "Gujrati":
                            language_int = "8";
                            break;
                        case "Marathi":
                            language_int = "9";
                            break;
                        case "Punjabi":
                            language_int = "10";
                            break;
                        case "Oriya":
                            language_int = "11";
                            break;
                    }
                    String perProfile_link = "";
                    String first_name = "";
                    String last_name = "";
                    String id = "";

                    // The Google display name fills first_name and last_name stays empty, so name
                    // is sent with a trailing space: "A B" becomes "A B ".
                    if (user.getPhotoUrl() != null)
                        perProfile_link = user.getPhotoUrl().toString();

                    if (user.getDisplayName() != null)
                        first_name = user.getDisplayName();

                    if (user.getUid() != null)
                        id = user.getUid();

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("google_id", id);
                        jsonObject.put("first_name", first_name);
                        jsonObject.put("profile_pic", perProfile_link);
                        jsonObject.put("last_name", last_name);
                        jsonObject.put("name", first_name + " " + last_name);
                        // org.json removes the key when put receives a null value, so a user
                        // without an email just has no email entry in extra_data.
                        try {
                            jsonObject.put("email", user.getEmail());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Map<String, String> params = new HashMap<>();
                    // google_login and google mark this as the Google flow at the shared endpoint;
                    // the other fields mirror the Facebook request.
                    params.put("activity", "google_login");
                    params.put("profile_pic", perProfile_link);
                    params.put("name", first_name + " " + last_name);
                    params.put("categories", "");
                    params.put("bio", "");
                    params.put("about", "");
                    params.put("extra_data", jsonObject.toString());
                    params.put("refrence", "google");
                    params.put("language", language_int);
                    String utm = Paper.book().read("utm");
                    if (utm != null && !utm.isEmpty()){
                        params.put("click_id", utm);
                    }
                    params.put("user_ip",user_ip);
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    int statusCode = response.statusCode;
                    return super.parseNetworkResponse(response);
                }
            };
            // Same two minute timeout with one retry as the Facebook request, up to about six
            // minutes in total.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);
        }
    }

    @Override
    protected void onPause() {
        // Records PAUSED for this screen before the superclass pause, pairing with the STARTED
        // record in onResume.
        Jarvis.getInstance(this).setTimeRecord(getClass().getSimpleName(),"PAUSED");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the Facebook token tracker so a later token change no longer calls loadUserProfile
        // on a destroyed activity.
        tokenTracker.stopTracking();
        super.onDestroy();
    }

    /**
     * Builds the Volley queue on first use and reuses it for every later request from this
     * activity; the click handlers that assign the field go through here too, so only one queue is
     * created.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(LoginActivity.this);
        }
        return requestQueue;
    }

    /**
     * Switches this activity's resources to the given language code by setting the locale on the
     * current configuration and applying it, then calls onConfigurationChanged directly with it.
     * The reply handlers call it before routing away, so strings loaded from these resources
     * afterwards use the new language.
     */
    private void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
        onConfigurationChanged(conf);
    }
}
