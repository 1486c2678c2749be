package com.dorvovik.dorvovik.landing;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.adapter.CommentArrayAdapter;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.full_screen_with_up_next.UpNextFragment;
import com.dorvovik.dorvovik.login.LoginFragment;
import com.dorvovik.dorvovik.servies.DwonloadVideoService;
import com.dorvovik.dorvovik.servies.UploadVideoService;
import com.dorvovik.dorvovik.vertical_player_recycler.PlayerAdapter;
import com.facebook.CallbackManager;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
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
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Landing screen that also completes Google sign-in: the Google account goes to Firebase, then the
 * Firebase user is logged in on the backend, and the returned tokens and profile are stored with
 * Paper.
 */
public class LandingActivity extends AppCompatActivity
        implements UpNextFragment.VideoClickListener,
        PlayerAdapter.OnItemClickListener, DwonloadVideoService.OnProgressUpdateListener,
        CommentArrayAdapter.CommentDeleteListener, CommentArrayAdapter.CommentReplyListener,
        Player.EventListener, View.OnClickListener, LoginFragment.LoginFragmentListener, CommentArrayAdapter.ShowLoginListener,
        UploadVideoService.OnProgressUpdateListener {
    private String TAG = "popularVideoPl";
    private String token;
    private boolean isLoggedIn;
    private LoginFragment loginFragment;
    private PlayerAdapter playerAdapter;
    private String auth;
    private String user_ip;
    private CommentArrayAdapter commentArrayAdapter;
    private EditText edit_title_et;
    FirebaseAuth mAuth;
    GoogleSignInClient mGoogleSignInClient;
    Topic vidToDownload;
    String user_id = "";
    private String referal_code;

    /**
     * Request code 101 must match the check in onActivityResult, or the Google result is never
     * handled.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 101);
    }

    RequestQueue requestQueue;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook callback manager first, and it only acts on requests
        // it started. The Google branch below then picks out its own request code.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in was cancelled or failed. That is only
                // logged, so the screen's login state stays as it was.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                Log.w(TAG, "Google sign in failed", e);
            }
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {

        // Only the Google ID token is passed; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = mAuth.getCurrentUser();
                            updateUI(user);
                        } else {
                            // updateUI ignores null, so a failed Firebase sign-in sends nothing to
                            // the backend.
                            updateUI(null);
                        }
                    }
                });
    }

    // Logs the Google user in on the server and stores the returned profile locally.
    private void updateUI(final FirebaseUser user) {
        if (user != null) {
            // A new request queue is built on every call, separate from the ones used for the
            // device and referral requests.
            requestQueue = Volley.newRequestQueue(this);
            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.app-backend.example/api/v1/fb_profile_settings/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                final JSONObject jsonObject = new JSONObject(response);
                                // Tokens and profile are stored only when the body has "message".
                                // Then getString throws if username, access or refresh is missing,
                                // which skips the rest of this block. Fields written before that
                                // stay written.
                                if (jsonObject.has("message")) {
                                    Paper.book().write("username", jsonObject.getString("username"));
                                    Paper.book().write("access_token", jsonObject.getString("access"));
                                    Paper.book().write("refresh_token", jsonObject.getString("refresh"));
                                    // auth must be set before the player adapter receives it
                                    // further down. If parsing failed, the adapter gets whatever
                                    // auth held before.
                                    auth = JsonUtils.getJsonValueFromKey(jsonObject, "access");


                                    sentFirebaseToken(jsonObject.getString("access"));
                                    if (jsonObject.has("user")) {
                                        JSONObject user = jsonObject.getJSONObject("user");
                                        if (user.has("userprofile")) {
                                            JSONObject userprofile = user.getJSONObject("userprofile");


                                            if (userprofile.has("name")) {
                                                Paper.book().write("name", userprofile.getString("name"));

                                            }
                                            if (userprofile.has("user")) {
                                                Paper.book().write("user_id", userprofile.getString("user"));
                                                // user_id must be set before saveReferCode below,
                                                // which reads it when its request is sent.
                                                user_id = JsonUtils.getJsonValueFromKey(userprofile, "user");

                                            }
                                            if (userprofile.has("profile_pic")) {
                                                Paper.book().write("user_image", userprofile.getString("profile_pic"));

                                            }

                                            if (userprofile.has("d_o_b")) {
                                                Paper.book().write("d_o_b", userprofile.getString("d_o_b"));

                                            }
                                            if (userprofile.has("sub_category")) {
                                                JSONArray cat = userprofile.getJSONArray("sub_category");
                                                String catString = "";
                                                for (int j = 0; j < cat.length(); j++) {

                                                    // Every entry gets a trailing comma, so ["12","15"]
                                                    // is stored as "12,15,".
                                                    catString = catString + cat.get(j).toString() + ",";
                                                }
                                                Paper.book().write("categories", catString);
                                            }
                                            String language = JsonUtils.getStringValueFromJsonKey(userprofile, "language");
                                            // Server language codes map to locales. Any other
                                            // code, including "2" and a missing value, falls back
                                            // to Hindi.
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
                                                    break;
                                            }


                                        }
                                    }
                                    String msg = jsonObject.getString("message");
                                    // The referral code is sent only for a newly created account,
                                    // not on a repeat login.
                                    if (msg.equals("User created")) {
                                        saveReferCode();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // This runs even when the body failed to parse or had no "message":
                            // the login UI is closed and the user is marked logged in either way.
                            if (loginFragment != null)
                                loginFragment.dismiss();
                            isLoggedIn = true;
                            Paper.book().write("guest_user", "");

                            if (playerAdapter != null)
                                playerAdapter.setAuth(auth);


                            try {

                                // Any exception here, including edit_title_et being null, is only
                                // logged, so the remaining login steps still run.
                                edit_title_et.setInputType(InputType.TYPE_CLASS_TEXT);
                            } catch (Exception e) {
                                e.printStackTrace();

                            }


                            try {
                                if (commentArrayAdapter != null)
                                    commentArrayAdapter.setLoggedIn(true);
                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The error path calls hideDialog, not dismiss, and leaves isLoggedIn
                    // unchanged.
                    if (loginFragment != null)
                        loginFragment.hideDialog();
                    try {
                        if (error != null && error.networkResponse != null) {

                            try {
                                // When the error body is JSON with a "message", that server text
                                // is shown. Otherwise the body is only logged.
                                String responseBody = new String(error.networkResponse.data, "UTF-8");
                                try {
                                    JSONObject jsonObject = new JSONObject(responseBody);
                                    showToast(jsonObject.getString("message"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Log.e("error_message", "showVolleyError: " + responseBody);
                            } catch (UnsupportedEncodingException e) {

                                // Java platforms must support UTF-8, so this branch is not
                                // expected to run.
                                showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                            }
                        } else {
                            showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                            Log.d("error_message", "showVolleyError: no Response");

                        }
                    } catch (Exception e) {
                        showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                        e.printStackTrace();
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // The stored language name is turned into the server's numeric code. A missing
                    // or empty value, or a name not listed, sends "2" (Hindi).
                    String language = Paper.book().read("language");
                    if (language == null || language.isEmpty()) {
                        language = "Hindi";
                    }
                    String en = "2";
                    switch (language) {

                        case "Hindi":
                            en = "2";
                            break;
                        case "English":
                            en = "1";
                            break;
                        case "Tamil":
                            en = "3";
                            break;
                        case "Telugu":
                            en = "4";
                            break;
                        case "Bengali":
                            en = "5";
                            break;
                        case "Kannada":
                            en = "6";
                            break;
                        case "Malayalam":
                            en = "7";
                            break;
                        // The case label must match the stored name exactly as written here.
                        case "Gujrati":
                            en = "8";
                            break;
                        case "Marathi":
                            en = "9";
                            break;
                        case "Punjabi":
                            en = "10";
                            break;
                        case "Oriya":
                            en = "11";
                            break;
                    }


                    // Photo, name and uid default to "" so the request never sends a null for
                    // them.
                    String photoUrl = "";
                    if (user.getPhotoUrl() != null) {
                        photoUrl = user.getPhotoUrl().toString();
                    }
                    String name = "";
                    if (user.getDisplayName() != null) {
                        name = user.getDisplayName();
                    }
                    String id = "";
                    if (user.getUid() != null) {
                        id = user.getUid();
                    }

                    JSONObject jsonobj = new JSONObject();
                    try {


                        jsonobj.put("google_id", id);
                        jsonobj.put("first_name", name);
                        jsonobj.put("profile_pic", photoUrl);
                        jsonobj.put("last_name", "");
                        // The display name is sent with a trailing space, both here and in the
                        // "name" param.
                        jsonobj.put("name", name + " ");
                        try {
                            String email = user.getEmail();

                            // JSONObject.put with a null value removes the key, so "email" is left
                            // out of extra_data when the account has none.
                            jsonobj.put("email", email);

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Map<String, String> params = new HashMap<String, String>();

                    params.put("activity", "google_login");
                    params.put("profile_pic", photoUrl);
                    params.put("name", name + " ");
                    params.put("categories", "");
                    params.put("bio", "");
                    params.put("about", "");
                    params.put("extra_data", jsonobj.toString());
                    params.put("refrence", "google");
                    params.put("language", en);
                    // The "utm" value is sent as click_id only when present and non-empty.
                    String utm = Paper.book().read("utm");
                    if (utm != null && !utm.isEmpty()) {
                        params.put("click_id", utm);
                    }
                    params.put("user_ip", user_ip);

                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    int mStatusCode = response.statusCode;
                    return super.parseNetworkResponse(response);
                }
            };
            // 120 s timeout with one retry. A backoff multiplier of 1 gives the retry the same 120
            // s.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1));

            requestQueue.add(postRequest);

        }

    }

    private void saveReferCode() {
        RequestQueue queue = Volley.newRequestQueue(LandingActivity.this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.app-backend.example/referral-code/update/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {


                Map<String, String> params = new HashMap<String, String>();


                // referal_code and user_id are read when the request is sent, not when it is
                // built.
                params.put("code", referal_code);
                params.put("user_id", user_id);
                // Optional attribution values are added only when present and non-empty.
                String clickId = Paper.book().read("click_id");
                if (clickId != null && !clickId.isEmpty()) {
                    params.put("click_id", clickId);
                }
                String pid = Paper.book().read("pid");
                if (pid != null && !pid.isEmpty()) {
                    params.put("pid", pid);
                }

                try {
                    params.put("android_id", Settings.Secure.getString(LandingActivity.this.getContentResolver(),
                            Settings.Secure.ANDROID_ID));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String androidDump = Paper.book().read("android_dump");
                if (androidDump != null && !androidDump.isEmpty()) {
                    params.put("referral_dump", androidDump);
                }
                return params;
            }

        };

        try {
            // 10 s timeout and no retries, so the multiplier never applies. A failure is dropped
            // silently, since both listeners are empty.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 2f));
        } catch (Exception e) {
            e.printStackTrace();
        }
        queue.add(postRequest);
    }

    private void sentFirebaseToken(String access_token) {
        // This local queue shadows the requestQueue field.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.app-backend.example/api/v1/register_device/",
                new Response.Listener<String>() {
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

                Map<String, String> params = new HashMap<String, String>();
                // token is read when the request is sent, after the listener below has stored the
                // fresh instance-ID token.
                params.put("reg_id", token);
                try {
                    params.put("dev_id", Settings.Secure.getString(LandingActivity.this.getContentResolver(),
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
                Map<String, String> headers = new HashMap<String, String>();
                // The access token from the login response is passed in directly rather than read
                // from storage.
                headers.put("Authorization", "Bearer " + access_token);
                return headers;
            }
        };

        // The device is registered only once the Firebase token is known.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // If the instance ID cannot be fetched, the device is not registered and
                        // nothing retries it.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }
                        token = task.getResult().getToken();
                        try {
                            // Same policy as the referral request: 10 s timeout, no retries.
                            // Errors are handed to DorvoVikUtils.showVolleyError.
                            postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 2f));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        requestQueue.add(postRequest);
                    }
                });
    }

    CallbackManager callbackManager;


    /**
     * True only when storage, microphone and camera are all granted. One missing permission makes
     * it false.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {

        // Results for request code 1000 arrive in onRequestPermissionsResult, which acts only on
        // code 10101.
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA}, 1000);
        // The flag is written when the request is made, before the user has answered.
        Paper.book().write("has_permission_granted", "yes");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The flag is written for every permission result, whatever the request code or outcome.
        Paper.book().write("has_permission_granted", "yes");


        if (requestCode == 10101) {

            // Only the first result is checked. An empty array, which a cancelled request gives,
            // counts as denied and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // vidToDownload holds the video picked before the permission prompt. With none
                // pending, a grant does nothing.
                if (vidToDownload != null) {
                    startVideoDownload(vidToDownload);

                }

            } else {
                Toast.makeText(LandingActivity.this, "Please give storage permission to download and share the video.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
