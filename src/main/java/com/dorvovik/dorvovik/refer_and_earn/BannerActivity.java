/*
 * Runs a refer-and-earn screen. It picks the theme from the cached dark-mode flag, then uses
 * separate Volley requests to load a terms HTML block, the signed-up count and, only when it is
 * missing, the shared invite link. Clicks go through onClick to a share intent, a sign-up list
 * screen, closing the screen, or a payment-number dialog. That dialog is a two-step flow that
 * relies on the shared fields stored_mobile_no and otp_string. A number equal to the stored one is
 * saved directly; any other number first asks the server to send an OTP, then switches the dialog
 * to an OTP layout whose submit button verifies the code. Successful save responses write the
 * returned payment number to Paper storage under "user_paytm_no".
 */
package com.dorvovik.dorvovik.refer_and_earn;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.data.Constants;
import com.dorvovik.dorvovik.data.User;
import com.dorvovik.dorvovik.refer_sign_up.ReferSignUpActivity;
import com.bumptech.glide.Glide;
import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;

import io.paperdb.Paper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerActivity extends AppCompatActivity implements View.OnClickListener {
    LinearLayout ll_setup_payment, ll_invite_via_wapp, ll_install;
    ImageView iv_back_arrow,iv_people;
    WebView tv_terms;
    public static final String TAG="BannerAct";
    TextView no_of_signup;
    ProgressBar progress_bar;
    String stored_mobile_no;
    Dialog savePaytmNumDialog;
    private OtpView otpView;

    String otp_string;
    TextView tv_save, tv_submit_otp;
    Button close;
    TextView tv_cancel;
    EditText et_enter_your_number,et_placeholder;
    View layout_enter_num, layout_enter_otp;
    LinearLayout tv_terms_ll;
    /**
     * Overwritten in onCreate before any read. Its only use is choosing the text colour of the
     * terms HTML.
     */
    boolean dark_mode = true;
    private RequestQueue dialogRequestQueue;

    /**
     * Creates one queue lazily, on the application context, and reuses it for the three dialog
     * requests. fetchShareLink, the terms load and getInstallAndSignUpData each build a fresh
     * queue instead.
     */
    private RequestQueue getDialogRequestQueue() {
        if (dialogRequestQueue == null)
            dialogRequestQueue = Volley.newRequestQueue(getApplicationContext());
        return dialogRequestQueue;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any Paper.book() call, such as the reads in fetchStoredNumber and in the
        // signed-up count request's headers.
        Paper.init(this);
        // The theme has to be set before setContentView so the inflated layout resolves the
        // matching theme attributes.
        if(CacheUtils.isDarkMode(this)) {
            dark_mode = true;
            setTheme(R.style.darkTheme);
        }
        else {
            dark_mode = false;
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_banner);
        if(getSupportActionBar()!=null)
            getSupportActionBar().hide();

        ll_invite_via_wapp = findViewById(R.id.ll_invite_via_wapp);
        ll_setup_payment = findViewById(R.id.ll_setup_payment);
        iv_back_arrow = findViewById(R.id.iv_back_arrow);
        iv_people = findViewById(R.id.iv_people);
        tv_terms = findViewById(R.id.tv_terms);
        ll_install = findViewById(R.id.ll_install);
        tv_terms_ll = findViewById(R.id.tv_terms_ll);
        no_of_signup = findViewById(R.id.no_of_signup);
        progress_bar = findViewById(R.id.progress_bar);
        ll_setup_payment.setOnClickListener(this);
        ll_invite_via_wapp.setOnClickListener(this);
        iv_back_arrow.setOnClickListener(this);
        iv_people.setOnClickListener(this);
        ll_install.setOnClickListener(this);

        // Reads the cached flag again rather than dark_mode. Both give the same answer here, since
        // dark_mode was just set from this call.
        if(CacheUtils.isDarkMode(this)){
            Glide.with(this)
                    .load(getResources().getDrawable(R.drawable.ic_back_arrow))
                    .into(iv_back_arrow);
            Glide.with(this)
                    .load(getResources().getDrawable(R.drawable.refer_earn_banner_people_black))
                    .into(iv_people);
            tv_terms_ll.setBackground(getResources().getDrawable(R.drawable.border_curved_white_outline));
        }else{
            Glide.with(this)
                    .load(getResources().getDrawable(R.drawable.ic_back_arrow_black))
                    .into(iv_back_arrow);
            Glide.with(this)
                    .load(getResources().getDrawable(R.drawable.refer_earn_banner_people_white))
                    .into(iv_people);
            tv_terms_ll.setBackground(getResources().getDrawable(R.drawable.border_curved_black_outline));
        }

        // invite link not available. if this is the case we have to try to fetch
        // invite link again
        if ((Constants.INVITE_LINK == null) || Constants.INVITE_LINK.isEmpty()) {
            ll_invite_via_wapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(BannerActivity.this, "Please wait while we generate your sharing link.", Toast.LENGTH_SHORT).show();
                }
            });
            fetchShareLink();
        }


        tv_terms.setBackgroundColor(Color.TRANSPARENT);

        // Captured by the response listener below, so the injected CSS colour matches the theme
        // chosen above.
        String color = dark_mode ? "#fff" : "#000";

        try {
            RequestQueue requestQueue = Volley.newRequestQueue(BannerActivity.this);
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    "https://www.app-server.example/get-html-content-app/?name=refer_and_earn",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            String html_string = "";
                            try {
                                JSONObject res = new JSONObject(response);
                                html_string = res.getString("description");
                                // The base URL is null, and a style block plus a centred heading
                                // are put in front of the server's HTML so the text colour follows
                                // the theme. A response without "description" throws here and
                                // leaves the WebView empty.
                                tv_terms.loadDataWithBaseURL(null,"<style>body{font-size:14px;color:"+color+"}.heading{font-weight:600;text-align:center;}</style><div class='heading'>Terms and Conditions</div>" + html_string, "text/html","UTF-8",null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs after the catch, so the spinner is hidden even when parsing
                            // fails.
                            progress_bar.setVisibility(View.GONE);
                        }
                    },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress_bar.setVisibility(View.GONE);
                    DorvoVikUtils.showVolleyError(error);
                }
            });

            // Shown only just before queueing; each of the two listeners hides it again.
            progress_bar.setVisibility(View.VISIBLE);
            requestQueue.add(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Starts independently of the terms request. The two responses may arrive in either order,
        // and each one touches different views.
        getInstallAndSignUpData();

    }


    /**
     * Reads the stored Paytm number, falling back to the
     * user's phone number; empty if neither is stored
     */
    private String fetchStoredNumber() {
        // now fetching user paytm phone num
        stored_mobile_no = (String) Paper.book().read("user_paytm_no");
        // Both null and the literal text "null" count as absent. Example: a payment number of
        // "null" with a phone number of "9876543210" returns "9876543210"; if neither value is
        // usable, the result is "". The result is also kept in stored_mobile_no, which the dialog
        // uses to pre-fill the field and to decide between the direct save and the OTP path.
        if (stored_mobile_no ==null) stored_mobile_no = "";
        if (stored_mobile_no.isEmpty() || stored_mobile_no.equals("null")) {
            stored_mobile_no = (String) Paper.book().read("user_phone_no");
        }
        if (stored_mobile_no ==null) stored_mobile_no = "";
        if (stored_mobile_no.isEmpty() || stored_mobile_no.equals("null")) {
            stored_mobile_no = "";
        }

        return stored_mobile_no;

    }

    private void fetchShareLink() {
        // POSTs with no body parameters and only the auth header. The link is stored in the static
        // Constants.INVITE_LINK, so later openings of this screen skip the fetch.
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.app-server.example/api/v1/get_refer_earn_url/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: "+response);
                        try {
                            JSONObject res = new JSONObject(response);
                            Constants.INVITE_LINK = JsonUtils.getStringValueFromJsonKey(res, "user_refer_url");
                            // Replaces the activity-level listener on this view with one that
                            // calls openWapp directly; the effect is the same as the switch case
                            // in onClick.
                            ll_invite_via_wapp.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openWapp();
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only a toast is shown. The button keeps its waiting toast and there
                // is no retry.
                DorvoVikUtils.getVolleyError(error,TAG);
                Toast.makeText(BannerActivity.this, getResources().getString(R.string.oops_looks_like_something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return CacheUtils.getAuthHeader(BannerActivity.this);
            }

        };
        queue.add(stringRequest);
    }

    @Override
    public void onClick(View view) {
        // The invite case is reached only while the view still has the activity as its listener,
        // which means the link was already present in onCreate.
        switch (view.getId()) {
            case R.id.ll_setup_payment:
                // Called for its side effect on stored_mobile_no (the return value is ignored),
                // and it must run before showPaytmDialog so the pre-fill and the later comparison
                // see the current value.
                fetchStoredNumber();
                showPaytmDialog();
                break;
            case R.id.ll_invite_via_wapp:
                openWapp();
                break;
            case R.id.iv_back_arrow:
                finish();
                break;
            case R.id.ll_install:
                Intent intent = new Intent(BannerActivity.this, ReferSignUpActivity.class);
                startActivity(intent);
                break;

        }
    }

    private void openWapp() {
        try {
            // The intent starts as ACTION_MAIN but ends up as an ACTION_SEND of plain text limited
            // to one package. If that package is not installed, startActivity throws
            // ActivityNotFoundException, which the catch turns into the "not found" toast.
            Intent waIntent = new Intent(Intent.ACTION_MAIN);
            waIntent.putExtra(Intent.EXTRA_TEXT, DorvoVikUtils.getMessage());
            waIntent.setAction(Intent.ACTION_SEND);
            waIntent.setPackage("com.whatsapp");
            waIntent.setType("text/plain");
            startActivity(waIntent);
        } catch (Exception e) {
            Toast.makeText(this, "Whatsapp Not Found", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void showPaytmDialog(){
        // A new Dialog is built on every click, and all the dialog view fields below are
        // re-pointed at that dialog's views. Earlier dialogs are not referenced again.
        savePaytmNumDialog = new Dialog(this);
        savePaytmNumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        savePaytmNumDialog.setContentView(R.layout.layout_save_paytm_num_dialog);

        et_enter_your_number = savePaytmNumDialog.findViewById(R.id.et_enter_your_phone);
        tv_save = savePaytmNumDialog.findViewById(R.id.tv_save);
        close = savePaytmNumDialog.findViewById(R.id.close);
        tv_cancel = savePaytmNumDialog.findViewById(R.id.tv_cancel);
        tv_submit_otp = savePaytmNumDialog.findViewById(R.id.tv_save_otp);
        layout_enter_num = savePaytmNumDialog.findViewById(R.id.layout_enter_num);
        layout_enter_otp = savePaytmNumDialog.findViewById(R.id.layout_enter_otp);
        et_placeholder = savePaytmNumDialog.findViewById(R.id.et_placeholder);
        et_placeholder.setVisibility(View.INVISIBLE);
        et_enter_your_number.setVisibility(View.VISIBLE);
        et_placeholder.setFocusable(false);

        // Reset so that a code from an earlier dialog is never submitted. The completion listener
        // sets it only once the OtpView is full, so pressing submit before that still sees "" and
        // gets the length check's toast.
        otp_string = "";
        otpView = savePaytmNumDialog.findViewById(R.id.otp_view);
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                otp_string = otp;
                Log.d(TAG, "onOtpCompleted");
            }
        });

        // Pre-fills the field only when fetchStoredNumber found a usable number.
        if (stored_mobile_no != null && !stored_mobile_no.isEmpty())
            et_enter_your_number.setText(stored_mobile_no);

        tv_submit_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (otp_string.length() < 6) {
                    Toast.makeText(BannerActivity.this, "Please enter valid otp", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The number is read again from the entry field. That field is hidden once the OTP
                // layout shows, but it keeps the text that updateMobileNo sent.
                String mobile_no = et_enter_your_number.getText().toString();
                verify_otp(mobile_no, otp_string);
            }
        });

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String mobile_no = et_enter_your_number.getText().toString();
                    // Despite its name, validateAndSaveNumber stores nothing; it only sets or
                    // clears the field's error and focuses the field.
                    if (!validateAndSaveNumber(mobile_no)) {
                        // the entered number is invalid
                        Toast.makeText(BannerActivity.this, "Please enter a valid phone number.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // we will compare the fetched and entered mobile no(s)
                    if (mobile_no.equals(stored_mobile_no)) {
                        // entered mobile number and earlier number
                        // are same so we save number directly without otp
                        savePaytmWithoutOTP();
                    } else {
                        if (validateAndSaveNumber(mobile_no)) {
                            // request to update mobile no; the otp
                            // layout is shown once the otp is sent
                            updateMobileNo(mobile_no);

                        } else {
                            Toast.makeText(BannerActivity.this, "Please enter a valid phone number.", Toast.LENGTH_SHORT).show();

                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "onClick: " + e.toString());
                }

            }
        });


        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePaytmNumDialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePaytmNumDialog.dismiss();
            }
        });
        // Back presses and outside touches do nothing. Only cancel, close, or the end of a save
        // request dismisses the dialog.
        savePaytmNumDialog.setCancelable(false);

        savePaytmNumDialog.show();
    }

    /**
     * POSTs the new number with the auth header. Only a "message" containing "otp send" switches
     * the dialog to the OTP layout; any other message shows the generic error toast and leaves the
     * number layout showing.
     */
    private void updateMobileNo(String mobile_no) {

        RequestQueue requestQueue = getDialogRequestQueue();
        StringRequest req = new StringRequest(Request.Method.POST,
                "https://www.app-server.example/api/v1/update_mobile_no/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: "+response);
                try {
                    JSONObject res = new JSONObject(response);
                    String msg = res.getString("message");
                    if (msg.contains("otp send")) {
                        // The layout fields belong to the most recently built dialog, so they are
                        // only touched once a dialog has been created.
                        if (savePaytmNumDialog != null) {
                            try {
                                // updating dialog state to show otp
                                // layout
                                layout_enter_num.setVisibility(View.GONE);
                                layout_enter_otp.setVisibility(View.VISIBLE);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Toast.makeText(BannerActivity.this, getResources().getString(R.string.oops_looks_like_something_went_wrong), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.getVolleyError(error,TAG);
                Toast.makeText(BannerActivity.this, getResources().getString(R.string.oops_looks_like_something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("mobile_no", mobile_no);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return CacheUtils.getAuthHeader(BannerActivity.this);
            }
        };
        // Sets a 3000 ms timeout with zero retries, so Volley sends the request, and the OTP it
        // triggers, at most once. A slow reply ends in the error toast.
        req.setRetryPolicy(new DefaultRetryPolicy(3000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);
    }

    /**
     * POSTs the number and code with the auth header. Success is judged only by the "message" text
     * containing "updated". A reply without "message" throws before the dismiss, so the dialog
     * stays open.
     */
    private void verify_otp(String phone_num, String otp_string) {
        RequestQueue queue = getDialogRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.app-server.example/api/v1/verify_otp_and_update_paytm_number/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: "+response);
                        try {
                            JSONObject res = new JSONObject(response);
                            String msg = res.getString("message");

                            // Kept in its own try so that a JSON error while reading "user" still
                            // lets the toast and dismiss below run. When "user" is present, the
                            // number is stored even if the message does not say "updated".
                            try {
                                // fetching updated user details
                                User user = HelperMethods.getUserFromJson(
                                        new JSONObject(response).getJSONObject("user"),
                                        CacheUtils.getUsers_follower(BannerActivity.this)
                                );
                                Paper.book().write("user_paytm_no", user.getPaytm_no());
                                Log.d(TAG, "onResponse: " + user.getPaytm_no());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            if (msg.contains("updated")) {
                                // show success message
                                Toast.makeText(BannerActivity.this, "Successfully updated Paytm number.", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(BannerActivity.this, getResources().getString(R.string.oops_looks_like_something_went_wrong), Toast.LENGTH_SHORT).show();
                                Log.d(TAG, "onResponse: "+response);
                            }
                            // Dismissed in both branches, so a rejected code means reopening the
                            // dialog and requesting a new OTP.
                            savePaytmNumDialog.dismiss();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.getVolleyError(error,TAG);
                Toast.makeText(BannerActivity.this, getResources().getString(R.string.oops_looks_like_something_went_wrong), Toast.LENGTH_SHORT).show();
                // Also dismissed on a network error; retrying starts from the number step again.
                savePaytmNumDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("mobile_no", phone_num);
                params.put("otp", otp_string);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return CacheUtils.getAuthHeader(BannerActivity.this);
            }

        };
        queue.add(stringRequest);

    }


    /**
     * To validate entered mobile number
     * while submitting through et_num dialog
     *
     * @param num - the number entered in et_num dialog
     * @return true - if num is valid otherwise false
     */
    private boolean validateAndSaveNumber(String num) {
        // Needs at least 10 characters, all of them digits, '+', '-' or spaces, and the symbols
        // count toward the length. Example: "+91 98765-43210" passes; "12345" fails on length;
        // "98765abcde" fails in isNumber.
        if (num.length() < 10 || !isNumber(num)) {
            et_enter_your_number.setError(getResources().getString(R.string.valid_phone));
            et_enter_your_number.requestFocus();
            return false;
        } else {
            et_enter_your_number.setError(null);
            // return true to indicate success
            return true;
        }
    }

    /**
     * To check for invalid characters
     * in an entered input
     *
     * @param input - entered by the user
     * @return true if input has just numbers and allowed symbols
     * or spaces otherwise false
     */
    private boolean isNumber(String input) {
        for (int index = 0; index < input.length(); index++) {
            char ch = input.charAt(index);
            // check for nondigits
            if (ch < 48 || ch > 57) {
                // we need to exclude some symbols
                // since they are allowed while setting paytm num
                if (ch != '+' && ch != '-' && ch != ' ') {
                    Log.d(TAG, "isNumber: Invalid characters present");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * POSTs no body parameters at all, only the auth header, so the number itself is not sent. The
     * payment number the server returns in "user" is written to Paper storage.
     */
    private void savePaytmWithoutOTP() {
        RequestQueue queue = getDialogRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.app-server.example/api/v1/userprofile_update_paytm_number/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: "+response);
                        try {
                            User user = HelperMethods.getUserFromJson(
                                    new JSONObject(response).getJSONObject("user"),
                                    CacheUtils.getUsers_follower(BannerActivity.this)
                            );
                            Paper.book().write("user_paytm_no", user.getPaytm_no());
                            Log.d(TAG, "onResponse: " + user.getPaytm_no());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Success is judged by a case-sensitive search for "Success" in the raw
                        // response text, separately from whether the user parse above worked.
                        if (response.contains("Success")) {
                            // show success message
                            Toast.makeText(BannerActivity.this, "Successfully updated Paytm number.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(BannerActivity.this, getResources().getString(R.string.oops_looks_like_something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                        // Dismissed whatever the outcome, since this runs after both the parse and
                        // the toast.
                        savePaytmNumDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.getVolleyError(error,TAG);
                Toast.makeText(BannerActivity.this, getResources().getString(R.string.oops_looks_like_something_went_wrong), Toast.LENGTH_SHORT).show();
                savePaytmNumDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return CacheUtils.getAuthHeader(BannerActivity.this);
            }

        };
        queue.add(stringRequest);

    }
    /**
     * Loads the signed-up count with a POST whose paging values sit in the query string, asking
     * for one page of size one. The body goes through getLanguageResponse before it is parsed.
     */
    private void getInstallAndSignUpData() {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.app-server.example/api/v1/get_refer_earn_stat/?" +
                        "&page=1&page_size=1",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        response = DorvoVikUtils.getLanguageResponse(response);
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            // Any parsing failure is caught, so the count view then keeps whatever
                            // text the layout gave it.
                            no_of_signup.setText(JsonUtils.getStringValueFromJsonKey(mainObject,"signedup_count"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only the shared error display runs; the count is left unchanged.
                DorvoVikUtils.showVolleyError(error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Builds its own Bearer header from the stored access token and omits it when the
                // token is null or empty, unlike the other requests, which call
                // CacheUtils.getAuthHeader.
                String token = (String) Paper.book().read("access_token");
                HashMap<String, String> mHeader = new HashMap<String, String>();
                if (token != null && !token.isEmpty()) {
                    mHeader.put("Authorization", "Bearer " + token);
                }
                return mHeader;
            }
        };
        queue.add(stringRequest);
    }
}
