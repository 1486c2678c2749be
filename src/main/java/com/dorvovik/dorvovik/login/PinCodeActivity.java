/*
 * Verifies a six-digit one-time code for the phone number passed in by the previous screen, then
 * sends the user on. Six single-character fields share one TextWatcher and have their own key
 * listeners, which move focus forward on input and back on delete. The verify button joins the
 * fields into the otp field and posts it with the stored language, push token and IP. The server's
 * message picks the path: a new account stores tokens and runs referral validate and update before
 * category selection, while a returning login restores profile data and locale and then opens
 * either category selection or the landing screen. A resend label is locked by a countdown that
 * grows by 30 seconds each time it ends, and every network call uses one lazily created Volley
 * queue kept in a field.
 */
package com.dorvovik.dorvovik.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.CategoryActivity;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CheckAppVersionUtils;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.landing.LandingActivity;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.paperdb.Paper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the TextWatcher for all six code fields, so afterTextChanged below runs for
 * edits in any of them and has to inspect every field to decide where focus goes.
 */
public class PinCodeActivity extends AppCompatActivity implements TextWatcher {

    private static final String TAG = "PincodeAct";
    /**
     * otp_1 to otp_6 hold one digit each, from left to right; their text is read again on every
     * verify tap.
     */
    EditText otp_1, otp_2, otp_3, otp_4, otp_5, otp_6;
    /**
     * phone_number comes from the launching intent's mobile_no extra and stays null when that
     * extra is absent. otp is overwritten on every verify tap and read later, when Volley builds
     * the request body.
     */
    String phone_number, otp;
    /**
     * Shared queue, created by getRequestQueue on first use; the referral and device-registration
     * helpers fetch it through the same method instead of building their own.
     */
    RequestQueue requestQueue;
    Button verify_otp;
    TextView number;
    Dialog update_dialog, update_dimmer, dialog_whatsapp_otp;
    /**
     * Filled only from a new-account response and sent by saveReferCode; stays empty if that
     * response lacks user.userprofile.user.
     */
    String user_id = "";
    LinearLayout trouble_in_api_ll;
    /**
     * Counts the sub-categories in a login response; fewer than three sends the user to category
     * selection instead of the landing screen.
     */
    int category_count = 0;
    ImageView logo;
    boolean isDarkMode = false;
    /**
     * Referral code posted to the validate and update endpoints; onCreate replaces it with the
     * stored code when one exists.
     */
    private String referal_code = "NOTRACK";
    /**
     * Number of resend requests made while connected; when it equals 2 just before being
     * incremented, the help number view is revealed.
     */
    private int count = 0;
    /**
     * Countdown length in seconds. It starts at 30 and each finished countdown adds 30, so the
     * resend waits run 30, 60, 90 seconds and so on; the resend request timeout is also derived
     * from it.
     */
    private int timer = 30;
    /**
     * Stored IP sent with the verify request; empty when none is stored.
     */
    String user_ip = "";
    View layout;
    TextView resent_otp;
    /**
     * Blocking progress shown while a verify request is in flight; hidden on response, on error
     * and in onPause.
     */
    ProgressDialog progressDialog;
    ProgressBar progress_update_checking;
    /**
     * Push token set by sentFirebaseToken's completion callback before the registration request is
     * queued, so that request's getParams sees the real value.
     */
    String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paper must be initialised before any book read below, starting with the dark-mode flag.
        Paper.init(this);
        String isNightMode = Paper.book().read("dark_mode");
        // Only the exact string "yes" selects the dark theme; null, empty or any other value falls
        // back to the light theme. The theme is applied before setContentView so the inflated
        // views pick it up.
        if (isNightMode == null || isNightMode.isEmpty() || !isNightMode.equals("yes")) {
            setTheme(R.style.AppTheme);
            isDarkMode = false;
        } else {
            setTheme(R.style.darkTheme);
            isDarkMode = true;
        }
        setContentView(R.layout.activity_pin_code);
        resent_otp = findViewById(R.id.resent_otp);
        // Guarded so that a launch without the extra leaves phone_number null instead of failing
        // here.
        if (getIntent() != null && getIntent().hasExtra("mobile_no")) {
            phone_number = getIntent().getStringExtra("mobile_no");
        }
        // First resend wait: 30 seconds at one-second ticks. While it runs, the label shows the
        // remaining time, and that also blocks the resend click, because the click handler only
        // acts when the label equals the bare resend string.
        new CountDownTimer(timer * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Whole seconds remaining, split into minutes and seconds: 29,400 ms gives 29,
                // shown as 00:29; 89,500 ms gives 89, shown as 01:29.
                long min = millisUntilFinished / 1000;
                resent_otp.setText(getResources().getString(R.string.resent_otp) + " In " +
                        String.format("%02d:%02d", min / 60, min % 60));
            }
            public void onFinish() {
                resent_otp.setText(getResources().getString(R.string.resent_otp));
                // Lengthens the next wait by 30 seconds, so after this first countdown the first
                // resend wait is 60 seconds.
                timer = timer + 30;
            }
        }.start();
        // A missing or empty stored code keeps NOTRACK for the referral calls.
        String utm = (String) Paper.book().read("code");
        Log.d(TAG, "onCreate: "+utm);
        if (utm == null || utm.isEmpty()) {
            referal_code = "NOTRACK";
        } else {
            referal_code  = utm;
        }
        String ip = (String) Paper.book().read("ip");
        if (ip == null || ip.isEmpty()) {
            user_ip = "";
        } else {
            user_ip  = ip;
        }
        otp_1 = PinCodeActivity.this.findViewById(R.id.otp_1);
        otp_2 = PinCodeActivity.this.findViewById(R.id.otp_2);
        otp_3 = PinCodeActivity.this.findViewById(R.id.otp_3);
        otp_4 = PinCodeActivity.this.findViewById(R.id.otp_4);
        otp_5 = PinCodeActivity.this.findViewById(R.id.otp_5);
        otp_6 = PinCodeActivity.this.findViewById(R.id.otp_6);
        logo = PinCodeActivity.this.findViewById(R.id.image_logo);
        // Picks the logo variant that matches the theme chosen above.
        if (isDarkMode) {
            Glide.with(PinCodeActivity.this).load(R.drawable.dorvovik_logo_new_white).into(logo);
        } else {
            Glide.with(PinCodeActivity.this).load(R.drawable.dorvovik_logo_new).into(logo);
        }
        new CheckAppVersionUtils().checkAppVersion(PinCodeActivity.this);
        // All six fields share this activity as watcher; afterTextChanged decides where focus
        // lands after each edit.
        otp_1.addTextChangedListener(PinCodeActivity.this);
        otp_2.addTextChangedListener(PinCodeActivity.this);
        otp_3.addTextChangedListener(PinCodeActivity.this);
        otp_4.addTextChangedListener(PinCodeActivity.this);
        otp_5.addTextChangedListener(PinCodeActivity.this);
        otp_6.addTextChangedListener(PinCodeActivity.this);

        // On a non-delete key in a field that already holds one character, focus moves to the next
        // field. Returning false leaves the key for the field's own handling. The key action is
        // not checked, so both press and release reach this code.
        otp_1.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (otp_1.getText().toString().length() == 1) {
                    if(i != KeyEvent.KEYCODE_DEL){
                        otp_2.requestFocus();
                    }
                }
                return false;
            }
        });
        // A delete in an already empty field steps back to the previous one, so the next delete
        // clears that digit; the forward check then runs in the same call.
        otp_2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (otp_2.getText().toString().isEmpty()){
                    if(i == KeyEvent.KEYCODE_DEL){
                        otp_1.requestFocus();
                    }
                }
                if (otp_2.getText().toString().length() == 1) {
                    if(i != KeyEvent.KEYCODE_DEL){
                        otp_3.requestFocus();
                    }
                }
                return false;
            }
        });
        otp_3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (otp_3.getText().toString().isEmpty()){
                    if(i == KeyEvent.KEYCODE_DEL){
                        otp_2.requestFocus();
                    }
                }
                if (otp_3.getText().toString().length() == 1) {
                    if(i != KeyEvent.KEYCODE_DEL){
                        otp_4.requestFocus();
                    }
                }
                return false;
            }
        });
        otp_4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (otp_4.getText().toString().isEmpty()){
                    if(i == KeyEvent.KEYCODE_DEL){
                        otp_3.requestFocus();
                    }
                }
                if (otp_4.getText().toString().length() == 1) {
                    if(i != KeyEvent.KEYCODE_DEL){
                        otp_5.requestFocus();
                    }
                }
                return false;
            }
        });
        otp_5.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (otp_5.getText().toString().isEmpty()){
                    if(i == KeyEvent.KEYCODE_DEL){
                        otp_4.requestFocus();
                    }
                }
                if (otp_5.getText().toString().length() == 1) {
                    if(i != KeyEvent.KEYCODE_DEL){
                        otp_6.requestFocus();
                    }
                }
                return false;
            }
        });
        // The last field only moves focus back, since there is no field after it.
        otp_6.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (otp_6.getText().toString().isEmpty()){
                    if(i == KeyEvent.KEYCODE_DEL){
                        otp_5.requestFocus();
                    }
                }

                return false;
            }
        });
        // Cleared here; the real code is assembled from the fields on each verify tap.
        otp = "";
        verify_otp = (Button) findViewById(R.id.verify_otp);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Focus plus an implicit soft-keyboard request on the first field let the user start
        // typing at once.
        otp_1.requestFocus();
        otp_1.performClick();
        number = findViewById(R.id.number);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(otp_1, InputMethodManager.SHOW_IMPLICIT);

        verify_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String otp1, otp2, otp3, otp4, otp5, otp6;
                otp1 = otp_1.getText().toString();
                otp2 = otp_2.getText().toString();
                otp3 = otp_3.getText().toString();
                otp4 = otp_4.getText().toString();
                otp5 = otp_5.getText().toString();
                otp6 = otp_6.getText().toString();
                // Empty fields add nothing: with fields 1 to 5 holding 1,2,3,4,5 and field 6
                // empty, the code sent is the five characters 12345. No length check runs before
                // posting.
                otp = otp1 + otp2 + otp3 + otp4 + otp5 + otp6;
                // Dismisses any dialog left from an earlier tap before creating a new one, so only
                // one stays attached to the window.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = new ProgressDialog(PinCodeActivity.this);
                progressDialog.setMessage("Please Wait Verifying Otp");
                // A non-cancelable dialog and a disabled button stop the user from submitting
                // again until the response or error listener re-enables the button.
                progressDialog.setCancelable(false);
                progressDialog.show();
                verify_otp.setEnabled(false);
                // The field's request queue is created on first use and reused by later taps.
                requestQueue = getRequestQueue();
                // Verify endpoint. Volley delivers both listeners on the main thread, so they
                // update views and start activities directly.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shortvideo.example/api/v1/otp/verify/",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // The message string selects the flow. A response without
                                    // message skips the switch and only hides the dialog and
                                    // re-enables the button.
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.has("message")) {
                                        switch (jsonObject.getString("message")) {
                                            // New account: tokens are stored and the device is
                                            // registered with the new access token, then the user
                                            // id is pulled from user.userprofile.user. Navigation
                                            // happens later, inside checkReferCode's callbacks,
                                            // not here.
                                            case "User created":

                                                Paper.book().write("username", jsonObject.getString("username"));
                                                Paper.book().write("access_token", jsonObject.getString("access_token"));
                                                Paper.book().write("refresh_token", jsonObject.getString("refresh_token"));
                                                sentFirebaseToken(jsonObject.getString("access_token"));
                                                if (jsonObject.has("user")) {
                                                    JSONObject jsonObject1 = jsonObject.getJSONObject("user");
                                                    if (jsonObject1.has("userprofile")) {
                                                        JSONObject jsonObject2 = jsonObject1.getJSONObject("userprofile");
                                                        if (jsonObject2.has("user")) {
                                                            // Kept in the field as well as in storage because
                                                            // saveReferCode reads the field when it builds its
                                                            // parameters.
                                                            Paper.book().write("user_id", jsonObject2.getString("user"));
                                                            user_id = jsonObject2.getString("user");
                                                        }
                                                    }
                                                }
                                                checkReferCode();
                                                break;
                                            // Returning login: besides the tokens and device
                                            // registration, the profile name, user id, picture and
                                            // date of birth are copied into Paper when present.
                                            case "User Logged In":

                                                Paper.book().write("username", jsonObject.getString("username"));
                                                Paper.book().write("access_token", jsonObject.getString("access_token"));
                                                Paper.book().write("refresh_token", jsonObject.getString("refresh_token"));
                                                sentFirebaseToken(jsonObject.getString("access_token"));
                                                String categories = "";
                                                if (jsonObject.has("user")) {
                                                    JSONObject jsonObject1 = jsonObject.getJSONObject("user");
                                                    if (jsonObject1.has("userprofile")) {
                                                        JSONObject jsonObject2 = jsonObject1.getJSONObject("userprofile");
                                                        if (jsonObject2.has("name")) {
                                                            Paper.book().write("name", jsonObject2.getString("name"));
                                                        }
                                                        if (jsonObject2.has("user")) {
                                                            Paper.book().write("user_id", jsonObject2.getString("user"));
                                                            jsonObject2.getString("user");
                                                        }
                                                        if (jsonObject2.has("profile_pic")) {
                                                            Paper.book().write("user_image", jsonObject2.getString("profile_pic"));
                                                        }
                                                        if (jsonObject2.has("d_o_b")) {
                                                            Paper.book().write("d_o_b", jsonObject2.getString("d_o_b"));
                                                        }
                                                        if (jsonObject2.has("sub_category")) {
                                                            // Joins the ids with a trailing comma and counts
                                                            // them: an array of 4, 7 and 9 stores "4,7,9," and
                                                            // leaves category_count at 3.
                                                            JSONArray jsonArray = jsonObject2.getJSONArray("sub_category");
                                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                                categories = categories + jsonArray.get(i).toString() + ",";
                                                                category_count = category_count + 1;
                                                            }
                                                            // Written only when the array is present; otherwise
                                                            // any earlier stored value is left as it is.
                                                            Paper.book().write("categories", categories);
                                                        }
                                                        // Maps the server's numeric language back to a
                                                        // locale: "3" gives ta, "9" gives mr, and any value
                                                        // not listed, including "2", falls to Hindi.
                                                        String language = JsonUtils.getStringValueFromJsonKey(jsonObject2, "language");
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
                                                // In the example above, three categories go to the
                                                // landing screen; a missing array or fewer than
                                                // three go to category selection. Both intents clear
                                                // the task, so back does not return here.
                                                if (categories.isEmpty() || category_count < 3) {
                                                    Intent intent = new Intent(PinCodeActivity.this, CategoryActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                            Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                } else {
                                                    Intent intent = new Intent(PinCodeActivity.this, LandingActivity.class).putExtra("from_home", "yes");
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                                            Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                }
                                                finish();
                                                break;
                                            // Code accepted without a create or login result:
                                            // tokens are stored and category selection opens on
                                            // top of the existing task. No device registration
                                            // runs on this path.
                                            case "OTP Validated":

                                                Paper.book().write("username", jsonObject.getString("username"));
                                                Paper.book().write("access_token", jsonObject.getString("access_token"));
                                                Paper.book().write("refresh_token", jsonObject.getString("refresh_token"));
                                                startActivity(new Intent(PinCodeActivity.this, CategoryActivity.class));
                                                finish();
                                                break;
                                            // Any other message asks the user to retry and leaves
                                            // them on this screen.
                                            default:
                                                DorvoVikUtils.showToast(PinCodeActivity.this, "Please Try Again.");
                                                break;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Runs after the switch and after a JSON error, so the button is
                                // re-enabled even when the activity is finishing.
                                if(progressDialog != null && progressDialog.isShowing()){
                                    progressDialog.hide();
                                }
                                verify_otp.setEnabled(true);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog and button are restored first, so the user can retry whatever
                        // the error was.
                        if(progressDialog != null && progressDialog.isShowing()){
                            progressDialog.hide();
                        }
                        verify_otp.setEnabled(true);
                        try {
                            // A server reply body is decoded as UTF-8 and its message field is
                            // toasted; a body that is not JSON or lacks message is only logged. No
                            // reply at all, as with a timeout or no connection, gives the generic
                            // slow-connection toast.
                            if ((error != null) && (error.networkResponse != null)) {
                                try {
                                    String errorStr = new String(error.networkResponse.data, "UTF-8");
                                    try {
                                        JSONObject jsonObject = new JSONObject(errorStr);
                                        DorvoVikUtils.showToast(PinCodeActivity.this, jsonObject.getString("message"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Log.e("error_message", "showVolleyError: " + errorStr);
                                } catch (UnsupportedEncodingException e) {
                                    DorvoVikUtils.showToast(PinCodeActivity.this, "Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                                }
                            } else {
                                DorvoVikUtils.showToast(PinCodeActivity.this, "Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                                Log.d("error_message", "showVolleyError: " + "no Response");
                            }
                        } catch (Exception e) {
                            DorvoVikUtils.showToast(PinCodeActivity.this, "Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                            e.printStackTrace();
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Converts the stored language name to the server's numeric code: missing
                        // or empty means Hindi, so "2"; "Tamil" gives "3"; a name not listed also
                        // keeps "2".
                        String lang = (String) Paper.book().read("language");
                        if (lang == null || lang.isEmpty()) {
                            lang = "Hindi";
                        }
                        String language = "2";
                        switch (lang) {
                            case "English":
                                language = "1";
                                break;
                            case "Hindi":
                                language = "2";
                                break;
                            case "Tamil":
                                language = "3";
                                break;
                            case "Telugu":
                                language = "4";
                                break;
                            case "Bengali":
                                language = "5";
                                break;
                            case "Kannada":
                                language = "6";
                                break;
                            case "Malayalam":
                                language = "7";
                                break;
                            case "Gujrati":
                                language = "8";
                                break;
                            case "Marathi":
                                language = "9";
                                break;
                            case "Punjabi":
                                language = "10";
                                break;
                            case "Oriya":
                                language = "11";
                                break;
                        }
                        // Volley calls this when it builds the form body at dispatch, so it reads
                        // the otp assembled on this tap. mobile_no, otp, language, dev_id and
                        // user_ip are always put, with user_ip possibly empty.
                        Map<String, String> params = new HashMap<>();
                        params.put("mobile_no", phone_number);
                        params.put("otp", otp);
                        params.put("language", language);
                        // No push token yet gives null, which Volley refuses as a value: the
                        // verify would never be sent. Sent empty instead.
                        String devId = FirebaseInstanceId.getInstance().getToken();
                        params.put("dev_id", devId == null ? "" : devId);
                        // The value stored under utm is sent as click_id only when it is present
                        // and non-empty.
                        String click_id = (String) Paper.book().read("utm");
                        if (click_id != null && !click_id.isEmpty()) {
                            params.put("click_id", click_id);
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
                // 60 s first timeout and one retry. With multiplier 1 Volley adds the current
                // timeout to itself, so the retry waits 120 s.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                        1, 1));
                requestQueue.add(stringRequest);
            }
        });

        resent_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only when the label shows the bare resend text, which is after a countdown
                // has finished; taps while the time is shown do nothing.
                if(resent_otp.getText().equals(getResources().getString(R.string.resent_otp))){
                    requestQueue = getRequestQueue();
                    // Resend posts only the phone number; success just shows a toast, and errors
                    // are reported the same way as in the verify call.
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shortvideo.example/api/v1/otp/send/", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            DorvoVikUtils.showToast(PinCodeActivity.this,"OTP Sent!");
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                if ((error != null) && (error.networkResponse != null)) {
                                    try {
                                        String errorStr = new String(error.networkResponse.data, "UTF-8");
                                        try {
                                            JSONObject jsonObject = new JSONObject(errorStr);
                                            DorvoVikUtils.showToast(PinCodeActivity.this, jsonObject.getString("message"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Log.e("error_message", "showVolleyError: " + errorStr);
                                    } catch (UnsupportedEncodingException e) {
                                        DorvoVikUtils.showToast(PinCodeActivity.this, "Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                                    }
                                } else {
                                    DorvoVikUtils.showToast(PinCodeActivity.this, "Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                                    Log.d("error_message", "showVolleyError send: " + "no Response");
                                }
                            } catch (Exception e) {
                                DorvoVikUtils.showToast(PinCodeActivity.this, "Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                                e.printStackTrace();
                            }
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("mobile_no", phone_number);
                            return params;
                        }

                        @Override
                        protected Response<String> parseNetworkResponse(NetworkResponse response) {
                            int mStatusCode = response.statusCode;
                            return super.parseNetworkResponse(response);
                        }
                    };
                    // Connectivity is checked before anything changes: an offline tap shows the
                    // toast and leaves count and timer untouched.
                    if (amIConnect()) {
                        // On the third connected resend (count 0, then 1, then 2) the help number
                        // view appears. Tapping it hides the view and opens a chat link with a
                        // prefilled message through the messaging app's package; a launch failure,
                        // such as the app not being installed, is caught and only logged.
                        if (count == 2) {
                            try {
                                number.setVisibility(View.VISIBLE);
                                number.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        number.setVisibility(View.GONE);
                                        try {
                                            String url = "";
                                            // The prefilled text is URL-encoded as UTF-8 before it
                                            // is appended to the link.
                                            url = "https://api.whatsapp.com/send?phone=+915550100100&text=" + URLEncoder.encode("Didn't get any otp", "UTF-8");

                                            Intent i = new Intent();
                                            i.setPackage("com.whatsapp");
                                            i.setData(Uri.parse(url));
                                            startActivity(i);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        count = count + 1;
                        // Restarts the wait with the current timer, 60 s on the first resend, and
                        // the label counts down again.
                        new CountDownTimer(timer * 1000, 1000) {
                            public void onTick(long millisUntilFinished) {
                                long min = millisUntilFinished / 1000;
                                resent_otp.setText(getResources().getString(R.string.resent_otp) + " In " +
                                        String.format("%02d:%02d", min / 60, min % 60));
                            }
                            public void onFinish() {
                                // Grows the next wait by 30 s, for example from 60 to 90 after the
                                // first resend's countdown.
                                timer = timer + 30;
                                resent_otp.setText(getResources().getString(R.string.resent_otp));
                            }
                        }.start();
                        // Request timeout is timer × 100 ms with no retries, so timer 60 gives
                        // 6,000 ms. timer is read before this countdown finishes, so it is the
                        // same value the countdown just started with.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(timer * 100,
                                0, 1));
                        requestQueue.add(stringRequest);
                    } else {
                        DorvoVikUtils.showToast(PinCodeActivity.this, "Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                    }
                }
            }
        });
    }

    /**
     * Validates the stored referral code once the account exists. A success status continues to
     * saveReferCode; another status, a missing status, an unparsable body or a network error each
     * open category selection and finish.
     */
    private void checkReferCode() {
        RequestQueue requestQueue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shortvideo.example/referral-code/validate/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("status")) {
                        String status = JsonUtils.getJsonValueFromKey(jsonObject, "status");
                        if (status.equals("success")) {
                            saveReferCode();
                        } else {
                            Intent intent = new Intent(PinCodeActivity.this, CategoryActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Intent intent = new Intent(PinCodeActivity.this, CategoryActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Intent intent = new Intent(PinCodeActivity.this, CategoryActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error goes through the shared reporter, then navigation continues so the
                // user does not stay on this screen.
                DorvoVikUtils.showVolleyError(error);
                Intent intent = new Intent(PinCodeActivity.this, CategoryActivity.class);
                startActivity(intent);
                finish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Posts only the referral code, which is NOTRACK when none was stored.
                params.put("code", referal_code);
                return params;
            }
        };
        try {
            // 10 s timeout and no retries; the multiplier has no effect without a retry.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    0, 2.0f));
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Records the referral against the new user id. The result does not change where the user
     * goes: success, another status, a parse failure and a network error all open category
     * selection and finish.
     */
    private void saveReferCode() {
        RequestQueue requestQueue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shortvideo.example/referral-code/update/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("status")) {
                        String status = JsonUtils.getJsonValueFromKey(jsonObject, "status");
                        String message = JsonUtils.getJsonValueFromKey(jsonObject, "message");
                        if (status.equals("success")) {
                            Intent intent = new Intent(PinCodeActivity.this, CategoryActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(PinCodeActivity.this, CategoryActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Intent intent = new Intent(PinCodeActivity.this, CategoryActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Intent intent = new Intent(PinCodeActivity.this, CategoryActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.showVolleyError(error);
                Intent intent = new Intent(PinCodeActivity.this, CategoryActivity.class);
                startActivity(intent);
                finish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Code and user id are always put. click_id (from the Paper key click_id), pid and
                // referral_dump are added only when stored and non-empty.
                Map<String, String> params = new HashMap<>();
                params.put("code", referal_code);
                params.put("user_id", user_id);
                String click_id = (String) Paper.book().read("click_id");
                if (click_id != null && !click_id.isEmpty()) {
                    params.put("click_id", click_id);
                }
                String pid = (String) Paper.book().read("pid");
                if (pid != null && !pid.isEmpty()) {
                    params.put("pid", pid);
                }

                try {
                    // ANDROID_ID is read from secure settings; if reading it throws, the field is
                    // skipped and the request still goes out.
                    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    params.put("android_id", android_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String android_dump = (String) Paper.book().read("android_dump");
                if (android_dump != null && !android_dump.isEmpty()) {
                    params.put("referral_dump", android_dump);
                }
                return params;
            }
        };
        try {
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    0, 2.0f));
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Builds one queue bound to this activity the first time it is asked for and keeps it in the
     * field, so the verify, resend, referral and registration calls share its dispatch threads and
     * cache.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(PinCodeActivity.this);
        }
        return requestQueue;
    }

    private void closeKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Reports whether an active network exists and is connected; it is used only to gate the
     * resend request.
     */
    private boolean amIConnect() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // null when there is no active network
        return (activeNetwork != null && activeNetwork.isConnected());
    }


    @Override
    protected void onResume() {
        // Records STARTED under this class's simple name through the shared Jarvis instance before
        // the base resume runs.
        Jarvis.getInstance(PinCodeActivity.this).setTimeRecord(getClass().getSimpleName(), "STARTED");
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // hide keeps the dialog object; the next verify tap or onDestroy dismisses it.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.hide();
        }
        Jarvis.getInstance(PinCodeActivity.this).setTimeRecord(getClass().getSimpleName(), "PAUSED");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here detaches the dialog's window before the activity goes away, which avoids
        // a leaked-window error.
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    /**
     * Registers this device for push, sending the given access token as a Bearer header. The
     * request is built first but queued only once the instance-ID task succeeds, because getParams
     * reads the token field at dispatch. If the task fails, nothing is sent and only a warning is
     * logged.
     */
    private void sentFirebaseToken(final String auth) {
        final RequestQueue requestQueue = getRequestQueue();
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shortvideo.example/api/v1/register_device/",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("response_from_firebase", response);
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
                params.put("reg_id", token);
                try {
                    String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    params.put("dev_id", deviceId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Device model and manufacturer come from the shared utilities; device_type is
                // fixed at "1".
                params.put("device_type", "1");
                params.put("device_model", DorvoVikUtils.getDeviceModel());
                params.put("manufacturer", DorvoVikUtils.getDeviceManufacture());
                params.put("current_version", "3.1.7");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // auth is the access token that the verify response has just stored.
                headers.put("Authorization", "Bearer " + auth);
                return headers;
            }

        };
        // Asynchronous: onComplete runs after this method has returned, possibly after the verify
        // handler has already started the next screen.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        token = task.getResult().getToken();
                        Log.d(TAG, "onComplete: "+token);
                        // The only place the registration request is queued, right after token is
                        // set.
                        requestQueue.add(stringRequest);
                    }
                });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // s is the text of whichever field changed. A field gaining one character runs every
        // forward check in order, and the last true one wins: with fields 1 to 3 filled and 4 to 6
        // empty, focus goes 2, 3, then 4 and stays there; if field 5 was already filled too, it
        // ends on 6.
        if (s.length() == 1) {
            if (otp_1.length() == 1) {
                otp_2.requestFocus();
            }
            if(otp_2.length()==1){
                otp_3.requestFocus();
            }
            if(otp_3.length()==1){
                otp_4.requestFocus();
            }
            if(otp_4.length()==1){
                otp_5.requestFocus();
            }
            if(otp_5.length()==1){
                otp_6.requestFocus();
            }
        } else if (s.length() == 0) {
            if(otp_6.length()==0){
                otp_5.requestFocus();
            }
            if(otp_5.length()==0){
                otp_4.requestFocus();
            }
            if(otp_4.length()==0){
                otp_3.requestFocus();
            }
            if(otp_4.length()==0){
                otp_3.requestFocus();
            }
            if(otp_3.length()==0){
                otp_2.requestFocus();
            }
            if(otp_2.length()==0){
                otp_1.requestFocus();
            }
        }

    }

    /**
     * Replaces the locale in the activity's resource configuration so later string lookups use it,
     * for example ta for language 3. The updated configuration is then passed to this activity's
     * onConfigurationChanged.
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
}
