/*
 * Updates the user's phone number in two server steps. The number comes from typing, or from the
 * Google Credentials phone-number hint picker launched in onCreate. It is checked with
 * libphonenumber and then sent with the selected country code to the update endpoint. OTP
 * verification is a second POST, verifyOtpAndUpdateProfile. The OTP can be typed or filled in from
 * SMSBroadcastReceiver. Both requests use one lazily created Volley RequestQueue, which onDestroy
 * stops, and each reads the bearer token from Paper storage when it is sent. Callbacks are handled
 * by separate listener classes that receive this activity.
 */
package com.dorvovik.dorvovik.edit_profile;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.bolo_new.utils.SMSBroadcastReceiver;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hbb20.CountryCodePicker;
import com.mukesh.OtpView;

import io.paperdb.Paper;

import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

import helpers.DialogHelper;

import timber.log.Timber;

import config.AppConstants;

import editor.PhoneEditorActionListener;

import otp.ErrorListener;
import otp.OtpCompletionHandler;

import phone.PhoneUpdateListener;

import verify.VerifyListener;

import clicks.MultiActionClickListener;

public class EditPhoneNumPage extends AppCompatActivity implements View.OnClickListener,
        DialogHelper.PasscodeListener,
        SMSBroadcastReceiver.OtpListener {
    public OtpView otpView;
    /**
     * Number passed in by the caller; onBackPressed compares the input with it to decide whether
     * to ask before leaving.
     */
    public String savedPhone;
    public EditText phoneInput;
    public ImageView backButton;
    public ImageView saveButton;
    public Context context;
    public String fullPhoneNumber;
    public PhoneNumberUtil phoneUtil;
    public TextView errorText;
    public GifImageView progressBar;
    public CountryCodePicker countryPicker;
    /**
     * countryCode holds the caller's code with "+" removed and is used to preset the picker;
     * phoneNumber holds the national digits last sent for update.
     */
    public String countryCode, phoneNumber;
    public TextView saveOtpText;
    public String otpValue;
    public RelativeLayout otpLayout;
    public ImageView verifiedIcon;
    public SMSBroadcastReceiver smsReceiver;
    public static final int MAX_CODE_NONE = 0;
    /**
     * Created on first use by getRequestQueue and stopped in onDestroy, so requests queued from
     * this page do not outlive it.
     */
    private RequestQueue requestQueue;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.LightTheme2020);
        try {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            Timber.tag("EditPhoneNumAct").e("onCreate: %s", e.toString());
        }


        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_edit_phone_num);

        phoneInput = findViewById(R.id.et_phone);
        backButton = findViewById(R.id.back);
        saveButton = findViewById(R.id.iv_save);
        otpView = findViewById(R.id.otp_view);
        saveOtpText = findViewById(R.id.tv_save_otp);
        otpLayout = findViewById(R.id.rl_enter_otp);
        verifiedIcon=findViewById(R.id.iv_verified);
        progressBar = findViewById(com.facebook.common.R.id.progress_bar);
        errorText = findViewById(R.id.tv_error);
        countryPicker = findViewById(R.id.country_code_picker);

        context=this;
        // Construct a request for phone numbers and show the picker
        HintRequest hintRequest=new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();

        PendingIntent intent = Credentials.getClient(this).getHintPickerIntent(hintRequest);
        try {
            // Request code 1000 is what onActivityResult matches to read the picked credential. If
            // sending the intent fails, the error is printed and the page works with manual entry.
            startIntentSenderForResult(intent.getIntentSender(),1000, null,0,0,0,null);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        if (getIntent() != null) {

            savedPhone = getIntent().getStringExtra("phone");
            // The literal text "null" is skipped along with a real null, so the field is left
            // empty in either case.
            if (savedPhone != null && !savedPhone.equals("null")) {
                phoneInput.setText(savedPhone);
            }
            if(getIntent().hasExtra("country_code"))
                countryCode = getIntent().getStringExtra("country_code");

        }

        if(countryCode!=null && !countryCode.isEmpty()){
            // Example: "+91" becomes "91" and then the integer 91 for the picker. A code that is
            // not numeric fails to parse, is logged, and leaves the picker's default country.
            countryCode=countryCode.replace("+","");
            try{
                int countryCodeNum = Integer.parseInt(countryCode);
                countryPicker.setCountryForPhoneCode(countryCodeNum);
            }catch (Exception e){
                Timber.tag("EditPhoneNumAct").d("onCreate: %s",e.toString());
            }

        }
        if (phoneInput.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        phoneUtil=PhoneNumberUtil.getInstance();

        phoneInput.setOnEditorActionListener(new PhoneEditorActionListener(this));
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing after a failed validation turns the underline blue again and hides the
                // error, so a stale error is not shown while the user corrects the number.
                if (errorText.getVisibility() == View.VISIBLE) {
                    phoneInput.getBackground().setColorFilter(getResources().getColor(R.color.blue),
                            PorterDuff.Mode.SRC_ATOP);
                    errorText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        otpValue = "";
        // The second argument selects the handler's role: 0 here for OTP completion, and 1 where
        // updateMobileNumber uses the same class as its error listener.
        otpView.setOtpCompletionListener(new OtpCompletionHandler(this, 0));
        saveOtpText.setOnClickListener(new MultiActionClickListener(this));
    }

    @Override
    public void onOtpReceived(String otp) {
        // Fills the OTP view with the code delivered by SMSBroadcastReceiver; the null check
        // covers a callback that arrives when the view is not set.
        if (otpView != null) {
            otpView.setText(otp);
        }
    }

    @Override
    public void onTimeout() {
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue and clearing the reference before super.onDestroy keeps later
        // getRequestQueue calls from reusing a stopped queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }


    @Override
    public void onBackPressed() {
        // When the caller passed no phone, savedPhone is null, the input never equals it, and the
        // confirmation dialog is always shown.
        if(!phoneInput.getText().toString().equals(savedPhone)) {
            DialogHelper.showDialog(
                    1234,EditPhoneNumPage.this,
                    EditPhoneNumPage.this,
                    "",
                    "Cancel phone number update?",
                    "No",
                    "Yes",
                    true,
                    null,
                    false,
                    null);
        } else {
            finish();
        }
    }

    @Override
    public void onDialogPositive(int dialogId) {
        if (dialogId == 1234) {
            // Confirming the dialog returns RESULT_CANCELED with an empty intent and closes the
            // page.
            Intent i = new Intent();
            setResult(RESULT_CANCELED, i);
            finish();
        }
    }

    @Override
    public void onDialogNegative(int dialogId) {
        if(dialogId == 1234) {
            setResult(RESULT_OK);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1000 is read; a dismissed picker leaves the
        // field as it was.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                // Obtain the phone number from the result
                try{
                    Credential credential =data.getParcelableExtra(Credential.EXTRA_KEY);
                    if(credential!=null) {
                        String id = credential.getId();
                        if(!id.isEmpty()) {
                            // replaceFirst treats the string resource as a regular expression and
                            // removes its first match from the picked id before the digits go into
                            // the field.
                            id = id.replaceFirst(getString(R.string.phone_num), "");
                            phoneInput.setText(id);
                            // The picked number is submitted at once, but only while the OTP
                            // section is still invisible, so a pick made during OTP entry just
                            // fills the field.
                            if(otpLayout.getVisibility()==View.INVISIBLE) {
                                submitPhoneFromHint(id);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    }

    public final void submitPhoneFromHint(String id) {
        // "+", the country code digits and the number are joined, e.g. "+" + "91" + "9876543210"
        // = "+919876543210", so the selected country code decides the region.
        boolean validNum = isValidPhoneNumber("+" + countryPicker.getSelectedCountryCode() + id);

        if (validNum) {
            // fullPhoneNumber receives only "+" and the country code, for example "+91"; the
            // national digits are kept in phoneNumber, and both are passed separately to the
            // server.
            fullPhoneNumber = "+" + countryPicker.getSelectedCountryCode();
            phoneNumber = id;
            errorText.setVisibility(View.INVISIBLE);
            updateMobileNumber(fullPhoneNumber, phoneNumber);
        } else {
            errorText.setVisibility(View.VISIBLE);
            phoneInput.getBackground().setColorFilter(getResources().getColor(R.color.red),
                    PorterDuff.Mode.SRC_ATOP);
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            phoneInput.startAnimation(shake);
            countryPicker.startAnimation(shake);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.iv_save:
                // Saving submits the number only while the OTP section is invisible, so a number
                // is not sent again during OTP entry.
                if(otpLayout.getVisibility()==View.INVISIBLE){
                    submitPhoneNumber();
                }
                break;
            default:
                break;
        }
    }


    public final void submitPhoneNumber() {
        // Example: country code 91 and input "9876543210" are checked as "+919876543210". On
        // failure the field turns red and both the field and the picker shake.
        boolean validNum = isValidPhoneNumber("+" + countryPicker.getSelectedCountryCode() + phoneInput.getText().toString());

        if (validNum) {
            fullPhoneNumber = "+" + countryPicker.getSelectedCountryCode();
            phoneNumber = phoneInput.getText().toString();
            errorText.setVisibility(View.INVISIBLE);
            updateMobileNumber(fullPhoneNumber, phoneNumber);
        } else {
            errorText.setVisibility(View.VISIBLE);
            phoneInput.getBackground().setColorFilter(getResources().getColor(R.color.red),
                    PorterDuff.Mode.SRC_ATOP);
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            phoneInput.startAnimation(shake);
            countryPicker.startAnimation(shake);
        }
    }

    public final boolean isValidPhoneNumber(String phoneNumberWithCountryCode) {
        try {
            // Because the input always starts with "+", libphonenumber reads the country from the
            // digits after it, not from the "IN" default region. Any parse exception is logged and
            // treated as an invalid number.
            Phonenumber.PhoneNumber phone = phoneUtil.parse(phoneNumberWithCountryCode, "IN");
            return phoneUtil.isValidNumber(phone);
        } catch (Exception e) {
            Timber.tag("EditPhoneNumAct").d("isValidNumber: %s", e.getMessage());
            return false;
        }
    }

    /**
     * The first argument is sent as country_code and the one named otp as mobile_no. Each call
     * uses the page's shared Volley RequestQueue.
     */
    public final void updateMobileNumber(String country_code, String otp) {
        // The progress indicator is shown here, and the response listeners are left to hide it.
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue queue = getRequestQueue();
        Request<String> stringRequest = new StringRequest(
                Request.Method.POST, AppConstants.BASE_URL + "api/v1/update_mobile_no_with_cc/",
                new PhoneUpdateListener(this),
                new OtpCompletionHandler(this, 1)) {
            @Override
            public Map<String, String> getHeaders() {
                // The token is read each time the request is built for sending, so a token stored
                // after the request was queued is still used; without a token the Authorization
                // header is left out.
                String authKey = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if (authKey != null && !authKey.isEmpty()) {
                    headers.put("Authorization", "Bearer " + authKey);
                }
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Form fields sent as the POST body: the national digits go in mobile_no and the
                // "+"-prefixed code goes in country_code.
                params.put("mobile_no", otp);
                params.put("country_code", country_code);

                return params;
            }
        };

        queue.add(stringRequest);
    }

    /**
     * Sends the country code, mobile number and entered OTP to the verification endpoint.
     * VerifyListener gets the phone and code to act on success, and ErrorListener handles
     * failures.
     */
    public final void verifyOtpAndUpdateProfile(String code, String phone, String finalOtp) {
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue queue = getRequestQueue();
        Request<String> vrequest = new StringRequest(
                Request.Method.POST, AppConstants.BASE_URL + "api/v1/verify_otp_and_update_profile_with_cc/",
                new VerifyListener(this, phone, code),
                new ErrorListener(this)) {
            @Override
            public Map<String, String> getHeaders() {
                String authKey = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if (authKey != null && !authKey.isEmpty()) {
                    headers.put("Authorization", "Bearer " + authKey);
                }
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("country_code", code);
                params.put("mobile_no", phone);
                params.put("otp", finalOtp);
                return params;
            }
        };

        // Timeout of 3000 ms with zero retries and a backoff multiplier of 1.0, so the OTP is
        // submitted exactly once per call and a slow reply fails after about three seconds.
        vrequest.setRetryPolicy(new DefaultRetryPolicy(3 * 1000, 0, 1.0f));
        queue.add(vrequest);

    }

}
