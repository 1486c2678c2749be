/*
 * Collects a user's name, date of birth, phone and email for the basic-info KYC step, validates
 * them and POSTs them as form fields with Volley. Tapping save runs isCompulsoryDone, which copies
 * the inputs into string fields, and only then does sendData queue a request whose getParams reads
 * those fields, so validation must come first. The date of birth is set only by the picker dialog
 * built in initDOBDialog, which writes the shared dob field. On a success reply the activity
 * either finishes or, when the "onks" extra allows, lets CheckKYCStatus decide between finishing
 * and showing a completion dialog.
 */
package com.dorvovik.dorvovik.KYC;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.KYC.Utils.CheckKYCStatus;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.following_for_you.ForYouActivity;
import com.dorvovik.dorvovik.fragments.SettingsFragment;

import io.paperdb.Paper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * One listener serves the form background, the save button and the date label, and onClick tells
 * them apart by view id.
 */
public class BasicInfoActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "KYC_BasicInfoAct";
    EditText et_firstname, et_midname, et_lastname, et_phone, et_email;
    TextView tv_dob;
    Button bt_save;
    /**
     * These are filled by isCompulsoryDone on each save tap and read later, when Volley builds the
     * request body, so they hold the values from the last successful validation.
     */
    String firstname, middlename, lastname, dob, phone, email;
    ProgressBar progressBar;
    LinearLayout ll_form_layout;
    /**
     * Taken from the "onks" extra; when it is false, a successful save just closes the screen.
     */
    boolean openNextKYCScreen;
    Dialog dialog1;
    /**
     * Created lazily on the first save and reused for later saves.
     */
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so that the inflated views pick it up.
        if(CacheUtils.isDarkMode(this))
            setTheme(R.style.darkTheme);
        else
            setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_basic_info);

        et_firstname= findViewById(R.id.et_firstname);
        et_midname= findViewById(R.id.et_midname);
        et_lastname= findViewById(R.id.et_lastname);
        tv_dob= findViewById(R.id.tv_dob);
        et_phone= findViewById(R.id.et_phone);
        et_email= findViewById(R.id.et_email);
        bt_save= findViewById(R.id.bt_save);
        progressBar= findViewById(R.id.progress_bar);

        ll_form_layout= findViewById(R.id.ll_form);
        ll_form_layout.setOnClickListener(this);
        bt_save.setOnClickListener(this);

        // The extra defaults to true, so a caller that passes nothing gets the continue-the-KYC
        // flow.
        openNextKYCScreen= getIntent().getBooleanExtra("onks", true);

        // Starts empty so the date check in isCompulsoryDone fails until a date is confirmed with
        // OK.
        dob= "";
        // The dialog is built once here; tapping the date label only shows it again.
        initDOBDialog();
        tv_dob.setOnClickListener(this);
        tv_dob.setPaintFlags(tv_dob.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // In dark mode the save button also gets an outlined background.
        if(CacheUtils.isDarkMode(this))
            bt_save.setBackground(getResources().getDrawable(R.drawable.border_white_outline));

        Jarvis.getInstance(BasicInfoActivity.this).setTimeRecord(getClass().getSimpleName(), "STARTED");
    }

    private void initDOBDialog() {
        dialog1 = new Dialog(BasicInfoActivity.this);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.dialog_date_picker);

        Button cancel_button = dialog1.findViewById(R.id.cancel);
        Button ok_button = dialog1.findViewById(R.id.ok);
        final DatePicker date_picker= dialog1.findViewById(R.id.date_picker);

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();
            }
        });

        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getMonth is zero-based, hence the +1, and the parts are not zero-padded: year
                // 2001, month index 2, day 5 gives "2001-3-5".
                dob = date_picker.getYear() + "-" + (date_picker.getMonth()+1)+"-" +date_picker.getDayOfMonth();
                tv_dob.setText(dob);
                // This clears the "compulsory" error left by an earlier save attempt without a
                // date.
                tv_dob.setError(null);
                dialog1.dismiss();
            }
        });

        // The picker starts at today's date unless the label already holds text. That text is
        // split on "/" and read as month/day/year, and any parse failure is caught, keeping today.
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        try {
            if(!tv_dob.getText().toString().isEmpty()) {
                String[] dob = tv_dob.getText().toString().split("/");
                year = Integer.valueOf(dob[2]);
                month = Integer.valueOf(dob[0]) - 1;
                day = Integer.valueOf(dob[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        date_picker.updateDate(year, month, day);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_form:
                SettingsFragment.thiseyboard(BasicInfoActivity.this);
                break;

            case R.id.bt_save:
                // The progress bar appears only after validation passes; both the success and the
                // error callbacks hide it again.
                if(isCompulsoryDone()) {
                    progressBar.setVisibility(View.VISIBLE);
                    sendData();
                }
                break;

            case R.id.tv_dob:
                dialog1.show();
                break;
        }
    }

    private void sendData() {
        if(queue == null)
            queue = Volley.newRequestQueue(this);

        final StringRequest mStringRequest = new StringRequest(Request.Method.POST,
                "https://www.app.example/api/v1/save_kyc_basic_info/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(TAG, "onResponse: "+response);
                        progressBar.setVisibility(View.INVISIBLE);

                        // Success is detected by a substring match on the raw body. Any other
                        // reply gets the same toast as a network error.
                        if(response.contains("basic_info_saved")) {
                            if(openNextKYCScreen) {
                                // The boolean result alone decides whether this screen finishes or
                                // shows the completion dialog.
                                boolean openNextScreen = CheckKYCStatus.openNextActivity(0, getApplicationContext());

                                // no further KYC screen was opened, so the whole KYC is done
                                if (openNextScreen)
                                    finish();
                                else
                                    createKYCDoneDialog();
                            }

                            else
                                finish();
                        }

                        else {
                            DorvoVikUtils.showToast(BasicInfoActivity.this, "Please check your internet connection and try again.");
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        DorvoVikUtils.showToast(BasicInfoActivity.this, "Please check your internet connection and try again.");
                        progressBar.setVisibility(View.INVISIBLE);
                        Log.d(TAG, "onErrorResponse: "+DorvoVikUtils.getVolleyError(error, TAG));
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Middle and last name are not validated, so they may be sent as empty strings.
                Map<String, String> map = new HashMap<>();
                map.put("first_name", firstname);
                map.put("middle_name", middlename);
                map.put("last_name", lastname);
                map.put("d_o_b", dob);
                map.put("mobile_no", phone);
                map.put("email", email);

                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is read from Paper storage when the headers are built; if it is
                // missing or empty, no Authorization header is sent.
                String token= (String) Paper.book().read("access_token");
                Map<String, String> map= new HashMap<>();
                if(token!=null && !token.isEmpty())
                    map.put("Authorization", "Bearer "+ token);
                return map;
            }
        };

        // The timeout starts at 15 s, with up to 3 retries. Each retry adds twice the current
        // timeout, giving 15 s, 45 s, 135 s and 405 s, so a request can take up to four attempts.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                3,
                2.0f
        ));
        queue.add(mStringRequest);
    }

    /**
     * Checks run in a fixed order: first name, date of birth, phone, email. It stops at the first
     * failure, puts an error on that field and focuses it, so only one error shows per tap.
     */
    private boolean isCompulsoryDone() {
        firstname= et_firstname.getText().toString();
        email= et_email.getText().toString();
        phone= et_phone.getText().toString();
        middlename= et_midname.getText().toString();
        lastname= et_lastname.getText().toString();

        if(TextUtils.isEmpty(firstname)) {
            et_firstname.setError(getResources().getString(R.string.compulsory_field));
            et_firstname.requestFocus();
            return false;
        }

        else if(TextUtils.isEmpty(dob)) {
            tv_dob.setError(getResources().getString(R.string.compulsory_field));
            tv_dob.requestFocus();
            return false;
        }

        else if(TextUtils.isEmpty(phone)) {
            et_phone.setError(getResources().getString(R.string.compulsory_field));
            et_phone.requestFocus();
            return false;
        }

        else if(phone.length() < 10 || !isNumber(phone)) {
            et_phone.setError(getResources().getString(R.string.valid_phone));
            et_phone.requestFocus();
            return false;
        }

        else if(TextUtils.isEmpty(email)) {
            et_email.setError(getResources().getString(R.string.compulsory_field));
            et_email.requestFocus();
            return false;
        }

        else if(!email.contains("@")) {
            et_email.requestFocus();
            et_email.setError(getResources().getString(R.string.valid_email_id));
            return false;
        }

        return true;
    }

    /**
     * Only the characters '0' to '9' count. An empty string returns true, but isCompulsoryDone
     * rejects an empty phone before calling this.
     */
    private boolean isNumber(String s) {
        for(int i=0; i<s.length(); i++) {
            char character= s.charAt(i);
            if(character < '0' || character > '9')
                return false;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void showExitDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BasicInfoActivity.this);

        alertDialog.setMessage(getResources().getString(R.string.leave_this_page))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Calling the superclass handler goes around the onBackPressed override
                        // above.
                        BasicInfoActivity.super.onBackPressed();
                    }
                });
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // do nothing
            }
        });

        AlertDialog unsaveChanges = alertDialog.create();
        unsaveChanges.show();

        // Button colors are set after show(), because AlertDialog hands out its buttons only once
        // the dialog is shown.
        unsaveChanges.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
        unsaveChanges.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
    }

    private void createKYCDoneDialog() {
        // Both branches build the same dialog; dark mode only adds a style. Because it is not
        // cancelable, the user must press Ok to leave.
        if(CacheUtils.isDarkMode(this)) {
            new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                    .setTitle("KYC Submitted")
                    .setMessage("Your KYC responses have been submitted, you will be notified once the verification is complete.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent= new Intent(getApplicationContext(), ForYouActivity.class);
                            // With CLEAR_TOP, if ForYouActivity is already in the task, the
                            // activities above it are cleared, and finish() removes this screen as
                            // well.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }

        else
            new AlertDialog.Builder(this)
                    .setTitle("KYC Submitted")
                    .setMessage("Your KYC responses have been submitted, you will be notified once the verification is complete.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent= new Intent(getApplicationContext(), ForYouActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the "STARTED" record in onResume, so each pause and return to the screen is
        // logged.
        Jarvis.getInstance(BasicInfoActivity.this).setTimeRecord(getClass().getSimpleName(), "PAUSED");
    }

    @Override
    protected void onResume() {
        Jarvis.getInstance(BasicInfoActivity.this).setTimeRecord(getClass().getSimpleName(), "STARTED");
        super.onResume();
    }
}
