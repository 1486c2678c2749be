/*
 * Collects payout details for the KYC flow and posts them to the server. The user picks one of two
 * methods from a radio dialog and fills the matching form, then taps Save. onCreate builds the
 * dialog and starts on the bank form with selectedMethod 0, so the dialog is only needed to switch
 * methods. selectedMethod is shared by the radio listeners and onClick, and it picks which
 * validate method runs. Each validate method checks its fields, shows a blocking upload dialog and
 * queues a form POST, with an auth header taken from the Paper store. A reply with either accepted
 * marker opens a confirmation dialog that returns to ForYouActivity; any other reply or a network
 * error shows a toast and leaves the form open for another try.
 */
package com.dorvovik.dorvovik.KYC;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.following_for_you.ForYouActivity;
import com.dorvovik.dorvovik.fragments.SettingsFragment;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentMethod extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "KYC_PaymentMethodAct";
    Button bt_save;
    EditText et_acc_name, et_acc_number, et_ifsc, et_paytm_number;
    private boolean openNextKYCScreen;
    /**
     * -1 means no method is chosen, and Save then opens the picker instead of validating. 0
     * selects the bank form and 1 the phone-number form, matching the order of the radio buttons.
     */
    int selectedMethod = -1;
    Dialog payMethodDialog, dialog_uploading;
    TextView tv_dialog_title, tv_select_method;
    LinearLayout ll_buttons, ll_preferred_method;
    RadioButton rb_bank, rb_paytm;
    RadioGroup rg_paymethods_list;
    View layout_bank, layout_paytm;
    FrameLayout fl_form_layout, fl_placeholder;
    /**
     * Created on first use by getRequestQueue and stopped in onDestroy, so both submit paths share
     * one queue for the life of the activity.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated views take on the dark or
        // light style.
        if (CacheUtils.isDarkMode(this)) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_payment_method);

        tv_select_method = findViewById(R.id.tv_selected_method);
        et_acc_name = findViewById(R.id.et_account_name);
        et_acc_number = findViewById(R.id.et_account_number);
        et_ifsc = findViewById(R.id.et_ifsc);
        et_paytm_number = findViewById(R.id.et_paytm);
        bt_save = findViewById(R.id.bt_save);
        fl_placeholder = findViewById(R.id.fl_select_paymethod_placeholder);
        layout_bank = findViewById(R.id.layout_bank);
        layout_paytm = findViewById(R.id.layout_paytm);
        fl_form_layout = findViewById(R.id.fl_paymethod_layout);
        ll_preferred_method = findViewById(R.id.ll_preffered_method);
        ll_preferred_method.setVisibility(View.GONE);

        // Taps on the form background, the placeholder and the selected-method label all come to
        // the single onClick below and are told apart by view id.
        fl_form_layout.setOnClickListener(this);
        bt_save.setOnClickListener(this);
        fl_placeholder.setOnClickListener(this);
        tv_select_method.setOnClickListener(this);

        bt_save.setOnClickListener(this);

        // Starting on method 0 keeps the Save branch in step with the bank form that
        // showBankDetailsForm shows below, with no need to open the picker.
        selectedMethod = 0;
        // When the launching intent has no "onks" extra, the value defaults to true.
        openNextKYCScreen = getIntent().getBooleanExtra("onks", true);

        // Pairs with the "PAUSED" record written in onPause.
        Jarvis.getInstance(this).setTimeRecord(this.getClass().getSimpleName(), "STARTED");
        // initializeDialog must run first, because showBankDetailsForm calls hide on
        // payMethodDialog and that would throw on a null dialog.
        initializeDialog();
        showBankDetailsForm();
    }

    /**
     * Builds the picker dialog once and reuses it on every show. The button row is hidden because
     * each radio button acts as soon as it is clicked, with no confirm step. Both buttons are
     * created in code and added to rg_list in list order, so index 0 is bank and index 1 the
     * phone-number option, the same values stored in selectedMethod.
     */
    private void initializeDialog() {
        payMethodDialog = new Dialog(this);
        payMethodDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        payMethodDialog.setContentView(R.layout.dialog_select_options);

        ll_buttons = payMethodDialog.findViewById(R.id.ll_buttons);
        ll_buttons.setVisibility(View.GONE);

        tv_dialog_title = payMethodDialog.findViewById(R.id.tv_dialog_title);
        tv_dialog_title.setText(getResources().getString(R.string.select_payment_method_dialog));

        // The list is final so that the anonymous click listeners below can read it.
        final List<String> payMethodsList = new ArrayList<>();
        payMethodsList.add("To Bank Account");
        payMethodsList.add("To PayTm");

        rg_paymethods_list = payMethodDialog.findViewById(R.id.rg_list);
        rb_bank = new RadioButton(this);
        rb_bank.setText(payMethodsList.get(0));
        rb_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: Bank selected");
                // The form is shown before selectedMethod is updated, so the log line in
                // showBankDetailsForm prints the previous choice. For example, switching from the
                // phone form logs 1.
                tv_select_method.setText(payMethodsList.get(0));
                showBankDetailsForm();
                selectedMethod = 0;
            }
        });

        rb_paytm = new RadioButton(this);
        rb_paytm.setText(payMethodsList.get(1));
        rb_paytm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: Paytm selected");
                tv_select_method.setText(payMethodsList.get(1));
                showPaytmDetailsForm();
                selectedMethod = 1;
            }
        });

        rg_paymethods_list.addView(rb_bank);
        rg_paymethods_list.addView(rb_paytm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_save:
                // With 0 the bank validation runs and with 1 the phone-number one. Any other value
                // that is not -1 matches no inner case, and Save does nothing.
                if (selectedMethod != -1) {
                    switch (selectedMethod) {
                        case 0: //Bank
                            validateBankDetails();
                            break;
                        case 1: //Paytm
                            validatePaytmDetails();
                            break;
                    }
                } else {
                    Log.d(TAG, "onClick: Selected method -1");
                    payMethodDialog.show();
                }
                break;

            case R.id.fl_select_paymethod_placeholder:
                payMethodDialog.show();
                break;

            case R.id.tv_selected_method:
                payMethodDialog.show();
                break;

            case R.id.fl_paymethod_layout:
                // Passes this activity to SettingsFragment.thiseyboard when the form background is
                // tapped.
                SettingsFragment.thiseyboard(this);
                break;
        }
    }

    /**
     * Hides the placeholder and the other form, then shows the bank form. INVISIBLE keeps the
     * hidden views' layout space. hide closes the picker without discarding it, so the same dialog
     * can be shown again later.
     */
    private void showBankDetailsForm() {
        Log.d(TAG, "onCheckedChanged:  SELECTED BANK = " + selectedMethod);
        fl_placeholder.setVisibility(View.INVISIBLE);
        layout_paytm.setVisibility(View.INVISIBLE);
        layout_bank.setVisibility(View.VISIBLE);
        payMethodDialog.hide();
    }

    private void showPaytmDetailsForm() {
        Log.d(TAG, "onCheckedChanged:  SELECTED PAYTM = " + selectedMethod);
        fl_placeholder.setVisibility(View.INVISIBLE);
        layout_bank.setVisibility(View.INVISIBLE);
        layout_paytm.setVisibility(View.VISIBLE);
        payMethodDialog.hide();
    }

    /**
     * Checks account number, holder name and IFSC in that order and stops at the first empty one,
     * putting the error and focus on that field. With all three empty, only the account number is
     * flagged. Only zero length counts as empty, so text made of spaces passes. The method returns
     * true once the request is queued, not once the server has saved it.
     */
    private boolean validateBankDetails() {
        // Declared final so that getParams in the anonymous request subclass can capture them.
        final String acc_number = et_acc_number.getText().toString();
        final String acc_holder_name = et_acc_name.getText().toString();
        final String acc_ifsc_code = et_ifsc.getText().toString();

        if (TextUtils.isEmpty(acc_number)) {
            et_acc_number.setError("This field is compulsory.");
            et_acc_number.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(acc_holder_name)) {
            et_acc_name.setError("This field is compulsory.");
            et_acc_name.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(acc_ifsc_code)) {
            et_ifsc.setError("This field is compulsory.");
            et_ifsc.requestFocus();
            return false;
        }

        Log.d(TAG, "validateBankDetails: Sending bank details");
        // The dialog is created before the request is queued, so dialog_uploading is set when
        // either listener dismisses it. It cannot be cancelled, so the user waits for one of the
        // two callbacks.
        createUploadingDialog();

        RequestQueue queue = getRequestQueue();
        StringRequest sr = new StringRequest(Request.Method.POST, "https://www.api-host.example/api/v1/save_bank_details_info/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);

                // Success is decided by a substring test: any reply body that contains either
                // marker counts, whatever its structure. Both branches dismiss the upload dialog.
                if (response.contains("saved") || response.contains("paytm")) {
                    dialog_uploading.dismiss();
                    createKYCDoneDialog();
                } else {
                    DorvoVikUtils.showToast(PaymentMethod.this, "There was some problem updating your info, please try again.");
                    dialog_uploading.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.showToast(PaymentMethod.this, "Please check your internet connection and try again.");
                dialog_uploading.dismiss();
                // Hands the error and this screen's TAG to DorvoVikUtils.getVolleyError after the
                // dialog is gone.
                DorvoVikUtils.getVolleyError(error, TAG);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the POST body. Every key is sent each time, with
                // the other method's fields left empty, and mode "1" marks a bank transfer.
                Map<String, String> params = new HashMap<>();
                params.put("mode_of_transaction", "1"); // Bank transfer
                params.put("bank_name", "");
                params.put("account_name", acc_holder_name);
                params.put("account_number", acc_number);
                params.put("IFSC_code", acc_ifsc_code);
                params.put("paytm_number", "");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is read from the Paper store each time the request is sent. When it is
                // missing or empty, the request goes out with no Authorization header.
                String token = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if (token != null && !token.isEmpty()) {
                    headers.put("Authorization", "Bearer " + token);
                }
                return headers;
            }
        };
        queue.add(sr);
        return true;
    }

    /**
     * Requires a value that is not empty and has at least 10 characters. Only the length is
     * checked, so "98765" fails with the valid-number error while any ten characters pass. Unlike
     * the bank form, focus is not moved to the field.
     */
    private boolean validatePaytmDetails() {
        final String paytm_number = et_paytm_number.getText().toString();

        if (TextUtils.isEmpty(paytm_number)) {
            et_paytm_number.setError("This field is compulsory.");
            return false;
        }
        if (paytm_number.length() < 10) {
            et_paytm_number.setError("Please enter a valid phone number.");
            return false;
        }

        Log.d(TAG, "validatePaytmDetails: Sending paytm details");
        createUploadingDialog();

        RequestQueue queue = getRequestQueue();
        StringRequest sr = new StringRequest(Request.Method.POST, "https://www.api-host.example/api/v1/save_bank_details_info/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);

                if (response.contains("saved") || response.contains("paytm")) {
                    dialog_uploading.dismiss();
                    createKYCDoneDialog();
                } else {
                    DorvoVikUtils.showToast(PaymentMethod.this, "There was some problem updating your info, please try again.");
                    dialog_uploading.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.showToast(PaymentMethod.this, "Please check your internet connection and try again.");
                dialog_uploading.dismiss();
                // This path only logs the error message, where the bank path hands the error to
                // DorvoVikUtils.getVolleyError.
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Mode "2" marks this method. The bank fields are sent as empty strings, so the
                // server gets the same set of keys as it does from the bank form.
                params.put("mode_of_transaction", "2"); // Paytm
                params.put("bank_name", "");
                params.put("account_name", "");
                params.put("account_number", "");
                params.put("IFSC_code", "");
                params.put("paytm_number", paytm_number);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String token = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if (token != null && !token.isEmpty()) {
                    headers.put("Authorization", "Bearer " + token);
                }
                return headers;
            }
        };
        queue.add(sr);

        return true;
    }

    /**
     * Each submit makes a new dialog and overwrites the field. The response listeners dismiss
     * whichever dialog the field holds when they run.
     */
    private void createUploadingDialog() {
        dialog_uploading = new Dialog(this);
        dialog_uploading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_uploading.setContentView(R.layout.layout_uploading_dialog);
        dialog_uploading.setCancelable(false);
        dialog_uploading.show();
    }


    /**
     * The dialog cannot be cancelled, so Ok is the only way out. Ok starts ForYouActivity with
     * FLAG_ACTIVITY_CLEAR_TOP and then finishes this screen. The button colour is set after show
     * because getButton returns the button only once the dialog has been shown.
     */
    private void createKYCDoneDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("KYC Submitted");
        builder.setMessage("Your KYC responses have been submitted, you will be notified once the verification is complete.");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent i = new Intent(PaymentMethod.this, ForYouActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * "Yes" runs the default back behaviour through PaymentMethod.super, which skips the override
     * above and so avoids asking again. "No" only closes the prompt.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(getResources().getString(R.string.leave_this_page)).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                PaymentMethod.super.onBackPressed();
            }
        });
        builder1.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert1 = builder1.create();
        alert1.show();
        alert1.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
        alert1.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs every time the screen leaves the foreground, not only when it finishes, so a
        // session end time is written on each pause.
        Jarvis.getInstance(this).setTimeRecord(this.getClass().getSimpleName(), "PAUSED");
        Jarvis.getInstance(getApplicationContext()).setSession_end_time();
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    /**
     * The null check is needed because the queue exists only after a first submit. Stopping it
     * halts its dispatch threads before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
