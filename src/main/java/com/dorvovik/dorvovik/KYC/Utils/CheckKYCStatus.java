/*
 * Asks the server for the user's KYC progress with an authorised Volley POST, reduces the JSON
 * reply to one integer code for an optional listener, and stores per-screen submitted flags in
 * static fields. openNextActivity later reads those static flags to launch the first unsubmitted
 * KYC screen after a given index. Its choice therefore depends on the most recent response, and
 * every flag is false if no response has been parsed yet. The request queue is created lazily once
 * and shared by every instance.
 */
package com.dorvovik.dorvovik.KYC.Utils;

import android.content.Context;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.KYC.BasicInfoActivity;
import com.dorvovik.dorvovik.KYC.DocumentSubmissionActivity;
import com.dorvovik.dorvovik.KYC.PANCardSubmissionActivity;
import com.dorvovik.dorvovik.KYC.PaymentMethod;
import com.dorvovik.dorvovik.KYC.TakeSelfieActivity;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;

import io.paperdb.Paper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckKYCStatus {
    public static final String TAG = "KYC_CheckStatus";
    KYCStatusListener listener;
    /**
     * Screen indices are 0 basic info, 1 document, 2 PAN, 3 selfie and 4 bank/payment, matching
     * the switch in openNextActivity.
     */
    private static final int KYC_SCREENS = 5;
    /**
     * Static, so all instances share one queue; it is built from the application context so that
     * it does not hold on to a short-lived Activity.
     */
    private static RequestQueue requestQueue;
    private Context context;
    /**
     * Null until the first response or the first openNextActivity call, then replaced by a fresh
     * all-false array on every response.
     */
    public static boolean[] isSubmitted = null;
    /**
     * Updated only when KYC is not yet accepted; otherwise it keeps its previous value.
     */
    public static boolean kyc_pan_info_submitted = false;
    public interface KYCStatusListener {
        public void onStatusReceived(int status);
    }

    public void setListener(KYCStatusListener listener) {
        this.listener = listener;
    }

    public CheckKYCStatus(Context context) {
        this.context = context;
    }

    public void checkKYCStatus() {
        String url = "https://www.dorvovik.com/api/v1/get_kyc_status/";
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        RequestQueue rq = requestQueue;

        /*
         *  Request for fetching the KYC status
         */
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers responses on the main thread, so the static flags are
                        // written there before the listener is notified.
                        int status = checkData(response);
                        if (listener != null) {
                            listener.onStatusReceived(status);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.showVolleyError(error);
                if (listener != null) {
                    // A network failure reports 0, the same code as an unparseable reply.
                    listener.onStatusReceived(0);
                }
                DorvoVikUtils.getVolleyError(error, CheckKYCStatus.TAG);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String accessToken;
                // The token is read from Paper storage when Volley builds the headers, so the
                // value stored at send time is used.
                accessToken = Paper.book().read("access_token");
                Map<String, String> params = new HashMap<>();
                // With no stored token, the request is sent without an Authorization header.
                if (accessToken != null && !accessToken.isEmpty()) {
                    params.put("Authorization", "Bearer " + accessToken);
                }
                return params;
            }
        };
        rq.add(stringRequest);
    }

    /**
     * Codes returned are 0 for a parse failure, 1 for accepted, and 2 for completed or all tracked
     * steps submitted. Codes 3, 4, 6 and 8 mean the first missing step is basic info, document,
     * selfie or bank details. The PAN flag fills isSubmitted but never picks the code.
     */
    private int checkData(String response) {
        int count = 0;
        // The array is reset before parsing, so a failed parse leaves every screen marked
        // unsubmitted.
        isSubmitted = new boolean[KYC_SCREENS];
        try {
            JSONObject json = new JSONObject(response);
            JSONObject data = json.getJSONObject("user_kyc");
            if (data.getBoolean("is_kyc_accepted")) {
                count = 1;
            } else {
                // getBoolean throws when a key is missing or not boolean; count is assigned only
                // after all reads, so that case returns 0.
                boolean completed = data.getBoolean("is_kyc_completed");
                kyc_pan_info_submitted = data.getBoolean("kyc_pan_info_submitted");

                if (!completed) {
                    boolean basicInfo = data.getBoolean("kyc_basic_info_submitted");
                    boolean documentInfo = data.getBoolean("kyc_document_info_submitted");
                    boolean selfieInfo = data.getBoolean("kyc_selfie_info_submitted");
                    boolean additionalInfo = data.getBoolean("kyc_additional_info_submitted");
                    boolean bankDetails = data.getBoolean("kyc_bank_details_submitted");

                    isSubmitted[0] = basicInfo;
                    isSubmitted[1] = documentInfo;
                    // The PAN screen follows its own submitted flag.
                    isSubmitted[2] = kyc_pan_info_submitted;
                    isSubmitted[3] = selfieInfo;
                    isSubmitted[4] = bankDetails;

                    // Example: basic true and document false gives 4, whatever the selfie and bank
                    // flags are.
                    if (!basicInfo) {
                        count = 3;
                    } else if (!documentInfo) {
                        count = 4;
                    } else if (!selfieInfo) {
                        count = 6;
                    } else if (!bankDetails) {
                        count = 8;
                    } else {
                        count = 2;
                    }
                } else {
                    count = 2;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Scans from currentActivity + 1, so passing -1 starts at basic info. Example: currentActivity
     * 1 with flags {t,t,t,f,f} skips index 2 and opens TakeSelfieActivity. Returns false when
     * currentActivity is 4 or more, or when every later screen is submitted.
     */
    public static boolean openNextActivity(int currentActivity, Context context) {
        if (isSubmitted == null) {
            isSubmitted = new boolean[KYC_SCREENS ];
        }
        Intent intent = null;
        for (int i = currentActivity + 1; i < isSubmitted.length; i++) {
            if (!isSubmitted[i]) {
                switch (i) {
                    case 0 :
                        intent = new Intent(context, BasicInfoActivity.class);
                        break;
                    case 1 :
                        intent = new Intent(context, DocumentSubmissionActivity.class );
                        break;
                    case 2 :
                        intent = new Intent(context, PANCardSubmissionActivity.class );
                        break;
                    case 3 :
                        intent = new Intent(context, TakeSelfieActivity.class );
                        break;
                    case 4 :
                        intent = new Intent(context, PaymentMethod.class);
                        break;
                }
                // Stops at the first unsubmitted index, so only one screen is opened.
                break;
            }
        }
        if (intent != null) {
            // The context may not be an Activity, and starting an activity from such a context
            // requires NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }
}
