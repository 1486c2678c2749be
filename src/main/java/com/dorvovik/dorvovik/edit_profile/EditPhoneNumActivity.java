/*
 * Lets the user replace their stored phone number in two server steps: check the typed number,
 * POST it to request an OTP, then POST the number again with the six-digit code to confirm it. The
 * tick icon and the keyboard Done action both call sendOTP(), which checks the number and keeps it
 * in enteredNum. A successful reply shows the OTP panel, and that panel's submit button passes the
 * same enteredNum to verify_otp. Both requests share one lazily created Volley queue, add a Bearer
 * token from Paper when one is stored, and use progressBar to show they are busy. Once the number
 * is confirmed, it is written to Paper and the screen closes two seconds later.
 */
package com.dorvovik.dorvovik.edit_profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;

import io.paperdb.Paper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPhoneNumActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "EditPhoneNumAct";
    EditText et_phone_num, et_country_code, et_enter_your_number;
    ImageView iv_back, iv_tick;
    Context context;
    /**
     * enteredNum is set only by sendOTP() and is the number verify_otp confirms. oldNumber is the
     * starting value that onBackPressed compares against to find unsaved edits.
     */
    String enteredNum, oldNumber,country_code;
    View progressBar;   // the layout's progress_bar is the GIF view EditPhoneNumPage casts to
    private OtpView otpView;
    RelativeLayout rl_enter_otp;
    TextView tv_submit_otp;
    ImageView iv_verified;
    /**
     * Starts empty (set below), so pressing submit before any code is completed fails the length
     * check.
     */
    String otp_string;
    private RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be applied before setContentView inflates the views, so the layout
        // picks up dark or light colours.
        if (CacheUtils.isDarkMode(this)){
            setTheme(R.style.darkTheme);
        }else {
            setTheme(R.style.AppTheme);
        }

        // requestWindowFeature must run before setContentView. If it fails, the error is only
        // logged and the screen carries on with the default window.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }catch (Exception e){
            Log.e(TAG, "onCreate: ",e );
        }

        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_edit_phone_num);
        et_phone_num = findViewById(R.id.et_phone);
        iv_back = findViewById(R.id.iv_back);
        iv_tick=findViewById(R.id.iv_tick);
        otpView=findViewById(R.id.otp_view);
        tv_submit_otp=findViewById(R.id.tv_save_otp);
        rl_enter_otp=findViewById(R.id.rl_enter_otp);
        et_country_code=findViewById(R.id.et_country_code);
        iv_verified=findViewById(R.id.iv_verified);
        progressBar=findViewById(R.id.progress_bar);
        context = this;
        iv_back.setOnClickListener(this);
        iv_tick.setOnClickListener(this);

        // With no "phone" extra, oldNumber is null and the field is empty. Because equals(null) is
        // false, back then always asks for confirmation.
        if (getIntent() != null) {
            oldNumber = getIntent().getStringExtra("phone");
            et_phone_num.setText(oldNumber);
        }

        // Focusing the field and setting ALWAYS_VISIBLE opens the keyboard as soon as the screen
        // appears.
        if (et_phone_num.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        et_phone_num.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if(actionId == EditorInfo.IME_ACTION_DONE){

                    sendOTP();
                }
                // Returning false leaves the Done event unconsumed, so the keyboard's default
                // handling still runs after the OTP request starts.
                return false;
            }
        });
        otp_string="";
        // The library calls this only when every digit has been entered, so otp_string holds the
        // last completed code.
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String s) {
                otp_string=s;
                Log.d(TAG, "onOtpCompleted: "+s);
            }
        });
        tv_submit_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Anything shorter than six characters, such as the initial empty string, shows a
              // toast and sends no request.
              if(otp_string.length()<6){
                  Toast.makeText(EditPhoneNumActivity.this,"Please enter valid otp",Toast.LENGTH_SHORT).show();
              }else {
                  verify_otp(enteredNum,otp_string);
              }
            }
        });

    }

    private void sendOTP() {

        // The number is kept in a field, so the verify step sends the same number even if the text
        // is edited after the OTP was requested.
        enteredNum = et_phone_num.getText().toString();

        if (validateAndSaveNumber(enteredNum)) {
            sendOTP(enteredNum);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.iv_tick) {
            sendOTP();
        }
    }

    @Override
    public void onBackPressed() {
        // Compares the raw text with the number passed in, so any edit, even added whitespace,
        // brings up the dialog.
        if(!et_phone_num.getText().toString().equals(oldNumber)) {
            showExitDialog();
        } else {
            finish();
        }
    }

    private boolean validateAndSaveNumber(String phone) {

        // The length counts every character, separators included. For example, "+1 234-5678" is 11
        // characters and passes, while "98765" (5) and empty input fail. On failure the error is
        // shown on the field and no request is sent.
        if( phone.length()<10 || !isNumber(phone)) {
            et_phone_num.setError(getResources().getString(R.string.valid_phone));
            et_phone_num.requestFocus();
            return false;
        } else {
            et_phone_num.setError(null);
        }
        return true;
    }

    private boolean isNumber(String enteredNum) {
        for(int i=0; i< enteredNum.length();i++){
            char c = enteredNum.charAt(i);

            // Characters 48 to 57 are '0' to '9'. Besides digits, only '+', '-' and space are
            // accepted, so "98a7654321" is rejected at 'a'.
            if ((c < 48 || c > 57) && c != '+' && c != '-' && c != ' '){
                Log.d(TAG, "isNumber: " + "Invalid characters present");
                return false;
            }
        }
        return true;
    }

    /**
     * Created on the first request from the application context, then reused by both sendOTP and
     * verify_otp.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only if a request was made. Stopping it halts its dispatchers once the
        // screen is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Shows progress until a listener hides it. Every outcome (matching message, other message,
     * unparseable reply, network error) hides it again.
     */
    private void sendOTP(final String mobile_no) {
        progressBar.setVisibility(View.VISIBLE);
        // All calls on this screen share one RequestQueue.
        RequestQueue requestQueue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.app.example/api/v1/update_mobile_no/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: "+response);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            String message=jsonObject.getString("message");
                            // Success is detected only by the substring "otp send" in "message"; a
                            // reply without "message" throws JSONException, which hides the progress bar and shows an error.
                            if(message.contains("otp send")){
                                rl_enter_otp.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.INVISIBLE);
                                otpView.requestFocus();
                                showKeyboard();

                            }else{
                                progressBar.setVisibility(View.INVISIBLE);
                                Toast.makeText(context,getResources().getString(R.string.oops_looks_like_something_went_wrong),Toast.LENGTH_SHORT).show();

                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(context,getResources().getString(R.string.oops_looks_like_something_went_wrong),Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.getVolleyError(error,TAG);
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(EditPhoneNumActivity.this,getResources().getString(R.string.oops_looks_like_something_went_wrong),Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> parameters = new HashMap<>();
                parameters.put("mobile_no", mobile_no);
                return parameters;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is read from Paper on every request. If it is missing or empty, no
                // Authorization header is sent.
                String access_token= Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if (access_token != null && !access_token.isEmpty()) {
                    Log.d(TAG, "getAuthHeader: token present");
                    headers.put("Authorization", "Bearer " + access_token);
                }

                return headers;
            }
        };
        // No retry policy is set here, so Volley's default timeout and retries apply, unlike
        // verify_otp.
        requestQueue.add(stringRequest);
    }

    private void verify_otp(final String mobile_no, final String otp) {
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.app.example/api/v1/verify_otp_and_update_profile/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: "+response);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            String message=jsonObject.getString("message");
                           // The OTP panel is hidden for any reply that has a "message", success
                           // or not. After a rejected code, the user has to press tick again to
                           // request a new OTP, which reopens the panel.
                           rl_enter_otp.setVisibility(View.INVISIBLE);
                           if(message.contains("updated")){
                              // Stores the confirmed number under "user_phone_no" in Paper's
                              // default book.
                              Paper.book().write("user_phone_no",mobile_no);
                              progressBar.setVisibility(View.INVISIBLE);
                              hideKeyboard();
                              iv_verified.setVisibility(View.VISIBLE);
                               Runnable r = new Runnable() {
                                   @Override
                                   public void run() {
                                       finish();
                                   }
                               };
                               // The Handler is created on the main thread, where Volley delivers
                               // responses, so finish() runs on the UI thread 2000 ms later and
                               // the verified icon stays visible until then.
                               Handler h = new Handler();
                               h.postDelayed(r, 2000);
                            }else{
                                progressBar.setVisibility(View.INVISIBLE);
                                Toast.makeText(context,getResources().getString(R.string.oops_looks_like_something_went_wrong),Toast.LENGTH_SHORT).show();
                               Log.d(TAG, "onResponse: "+response);
                            }

                        } catch (JSONException e) {
                            // A reply without "message" fails before the panel is hidden, so the
                            // OTP panel stays open and the user can retry the same code.
                            e.printStackTrace();
                            progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(context,getResources().getString(R.string.oops_looks_like_something_went_wrong),Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.getVolleyError(error,TAG);
                rl_enter_otp.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(EditPhoneNumActivity.this,getResources().getString(R.string.oops_looks_like_something_went_wrong),Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> parameters = new HashMap<>();
                parameters.put("mobile_no", mobile_no);
                parameters.put("otp",otp);
                return parameters;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String access_token= Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if (access_token != null && !access_token.isEmpty()) {
                    Log.d(TAG, "getAuthHeader: token present");
                    headers.put("Authorization", "Bearer " + access_token);
                }

                return headers;
            }
        };
        // 3000 ms timeout with zero retries, so each verify is sent once and a slow server
        // produces the error path after about three seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * "Yes" discards the edit and closes the screen; "No" only dismisses the dialog, leaving the
     * typed number in place.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(EditPhoneNumActivity.this);

        builder.setMessage("Cancel phone number update?")
              .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {

                     finish();

                  }
              });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();


            }
        });

         builder.create().show();
    }
    public void hideKeyboard() {
        // Hide the keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(EditPhoneNumActivity.this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    private void showKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view attached to the window provides the token. SHOW_FORCED keeps the keyboard up
        // for OTP entry after sendOTP has focused otpView.
        imm.toggleSoftInputFromWindow(progressBar.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

}
