/*
 * Collects the parents' first and last names plus a profession and a status for a KYC step, then
 * submits them. On creation it fetches the option lists from the server. parseData turns the JSON
 * into spinner labels and label-to-key maps, and the spinner listeners keep profession_id and
 * status_id in step with the selection. The continue button posts the four names with the two
 * selected keys and shows a non-cancellable progress dialog until the reply arrives; a reply
 * containing "saved" moves on to PaymentMethod. Both requests share one lazily created Volley
 * queue that is stopped in onDestroy, and both send a bearer token from Paper storage when one is
 * stored.
 */
package com.dorvovik.dorvovik.KYC;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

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
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.fragments.SettingsFragment;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdditionalInfo extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "KYC_AdditionalInfo";
    /**
     * Maps each status label shown in the spinner back to the server key it came from; parseData
     * rebuilds it from scratch on every call, as it does hm_profession.
     */
    HashMap<String, String> hm_status;
    HashMap<String, String> hm_profession;
    Spinner sp_profession;
    /**
     * profession_id and status_id hold the server keys that sendData posts and stay null until the
     * option lists load. profession and status are only set to empty strings in onCreate.
     */
    String profession, status, profession_id, status_id;
    EditText et_mother_fn, et_mother_ln, et_father_fn, et_father_ln, et_profession;
    String mother_fn, mother_ln, father_fn, father_ln;
    Button bt_continue;
    List<String> list_prof;
    List<String> list_status;
    LinearLayout ll_form;
    /**
     * Each sendData call creates a new progress dialog here, and the save callbacks dismiss
     * whichever one the field holds when they run.
     */
    Dialog dialog_uploading;
    Spinner sp_status;
    /**
     * Null until first use, so reach it through getRequestQueue rather than reading this field
     * directly.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional_info);
        // The option request is queued before the views below are looked up. Volley delivers its
        // reply on the main thread, which can happen only after onCreate returns, so sp_status and
        // sp_profession are assigned by the time parseData uses them.
        fetchSpinnerItems();
        ll_form = findViewById(R.id.ll_form);
        et_mother_fn = findViewById(R.id.et_mother_firstname);
        et_mother_ln = findViewById(R.id.et_mother_lastname);
        et_father_fn = findViewById(R.id.et_father_firstname);
        et_father_ln = findViewById(R.id.et_father_lastname);
        sp_profession = findViewById(R.id.spinner_select_profession);
        sp_status = findViewById(R.id.spinner_status);
        bt_continue = findViewById(R.id.bt_continue);

        // Taps on the form background reach onClick, which passes this activity to
        // SettingsFragment.thiseyboard.
        ll_form.setOnClickListener(this);
        bt_continue.setOnClickListener(this);

        profession = "";
        status = "";

    }

    /**
     * Expects status_option and profession_option objects, each mapping a server key to an array
     * whose first element is the label. For example, {"status_option":{"2":["Single"]}} adds
     * "Single" to list_status and maps it to "2". If either object or any array is missing, the
     * JSONException is logged and neither spinner is filled, because both setters run only after
     * both loops finish.
     */
    private void parseData(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jsonObjStatus = jsonObject.getJSONObject("status_option");
            JSONObject jsonObjProf = jsonObject.getJSONObject("profession_option");
            hm_status = new HashMap<>();
            hm_profession = new HashMap<>();
            list_prof = new ArrayList<>();
            list_status = new ArrayList<>();
            Iterator<String> iterator_status = jsonObjStatus.keys();
            Iterator<String> iterator_prof = jsonObjProf.keys();

            while (iterator_status.hasNext()) {
                String key = iterator_status.next();
                JSONArray jsonArray = jsonObjStatus.getJSONArray(key);
                String temp = jsonArray.get(0).toString();
                list_status.add(temp);
                // A label that appears under two keys is listed twice, but both entries map to the
                // key read last.
                hm_status.put(temp, key);

            }
            while (iterator_prof.hasNext()) {
                String key = iterator_prof.next();
                JSONArray jsonArray = jsonObjProf.getJSONArray(key);
                String temp = jsonArray.get(0).toString();
                list_prof.add(temp);
                hm_profession.put(temp, key);
            }
            // Spinners are wired only after both maps are complete, because each setter reads its
            // map to seed the initial selection.
            setStatusSpinner();
            setProfessionSpinner();
        } catch (JSONException e) {
            Log.e(TAG, "onResponse: ", e);
        }
    }

    private void fetchSpinnerItems() {


        RequestQueue queue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://www.app-server.example/api/v1/kyc_profession_status/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        parseData(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DorvoVikUtils.showVolleyError(error);
                    }
                }
        ) {

            // Sends the stored token as a bearer credential. With no stored token, or an empty
            // one, the request goes out without an Authorization header.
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
        queue.add(stringRequest);
    }

    private void setStatusSpinner() {
        // The same custom row layout is used for the closed spinner and for its drop-down rows.
        ArrayAdapter aa = new ArrayAdapter<>(this, R.layout.layout_dropdown_kyc, list_status);
        aa.setDropDownViewResource(R.layout.layout_dropdown_kyc);
        Log.d(TAG, "onCreate: " + hm_status);
        sp_status.setAdapter(aa);
        sp_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Turns the selected label back into its server key through hm_status.
                String item = adapterView.getItemAtPosition(i).toString();
                status_id = hm_status.get(item);
                Log.d(TAG, "onItemSelected: " + status_id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        sp_status.setAdapter(aa);
        // Seeds status_id with the first option's key, which matches the spinner's default
        // selection, so a key is sent even if the user never opens the spinner.
        status_id = hm_status.get(list_status.get(0));
    }

    private void setProfessionSpinner() {
        ArrayAdapter aa = new ArrayAdapter<>(this, R.layout.layout_dropdown_kyc, list_prof);
        aa.setDropDownViewResource(R.layout.layout_dropdown_kyc);
        Log.d(TAG, "onCreate: " + hm_profession);
        sp_profession.setAdapter(aa);
        sp_profession.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String item = adapterView.getItemAtPosition(i).toString();
                // Looks the label up in hm_profession to get the key that sendData posts.
                profession_id = hm_profession.get(item);
                Log.d(TAG, "onItemSelected: " + profession_id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        sp_profession.setAdapter(aa);
        // Same default as for status: the first profession's key.
        profession_id = hm_profession.get(list_prof.get(0));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_form:
                SettingsFragment.thiseyboard(this);
                break;
            case R.id.bt_continue:
                sendData();
                break;

        }
    }

    /**
     * Copies the four names from the text fields into fields that getParams reads later, shows the
     * progress dialog, then queues the save request. params1 is built only for the log line; the
     * body actually sent is rebuilt in getParams from the same fields.
     */
    private void sendData() {

        mother_fn = et_mother_fn.getText().toString();
        mother_ln = et_mother_ln.getText().toString();
        father_fn = et_father_fn.getText().toString();
        father_ln = et_father_ln.getText().toString();
        Map<String, String> params1 = new HashMap<>();
        params1.put("father_firstname", father_fn);
        params1.put("father_lastname", father_ln);
        params1.put("mother_firstname", mother_fn);
        params1.put("mother_lastname", mother_ln);
        params1.put("profession", profession_id);
        params1.put("status", status_id);
        Log.d(TAG, "getParams: " + params1);
        createUploadingDialog();
        RequestQueue queue = getRequestQueue();

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://www.app-server.example/api/v1/save_kyc_additional_info/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        // Success is decided by the text alone: any body that contains "saved" in
                        // any letter case opens PaymentMethod, and any other body shows a retry
                        // message. The dialog is dismissed on both paths.
                        if (response.toLowerCase().contains("saved")) {
                            dialog_uploading.dismiss();
                            Intent intent = new Intent(AdditionalInfo.this, PaymentMethod.class);
                            startActivity(intent);
                        } else {
                            DorvoVikUtils.showToast(AdditionalInfo.this, "There was some problem updating your info, please try again.");
                            dialog_uploading.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors also dismiss the dialog, so the user is not left
                        // stuck behind the non-cancellable dialog.
                        DorvoVikUtils.showToast(AdditionalInfo.this, "Please check your internet connection and try again.");
                        dialog_uploading.dismiss();
                        DorvoVikUtils.showVolleyError(error);
                    }
                }
        ) {
            // Volley calls this when it builds the form-encoded body, so the request sends
            // whatever the fields hold at that moment.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("father_firstname", father_fn);
                params.put("father_lastname", father_ln);
                params.put("mother_firstname", mother_fn);
                params.put("mother_lastname", mother_ln);
                params.put("profession", profession_id);
                params.put("status", status_id);
                Log.d(TAG, "getParams: " + params);

                return params;
            }

            // Same header rule as the option request: the bearer token is added only when a
            // non-empty one is stored.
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
        // The first timeout is 15000 ms with up to 3 retries. Volley grows each timeout by itself
        // times the 2.0 multiplier, so the attempts wait 15000, 45000, 135000 and 405000 ms before
        // the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
                3,
                2.0f));
        queue.add(stringRequest);
    }

    private void createUploadingDialog() {
        dialog_uploading = new Dialog(this);
        dialog_uploading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_uploading.setContentView(R.layout.layout_uploading_dialog);
        // Back presses and outside taps cannot close the dialog; only the request callbacks
        // dismiss it.
        dialog_uploading.setCancelable(false);
        dialog_uploading.show();
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted so that leaving needs the confirmation in showExitDialog.
        showExitDialog();
    }

    public void showExitDialog() {

        // The two branches differ only in the dialog style: dark mode passes
        // AppCompatAlertDialogStyle to the builder.
        if (CacheUtils.isDarkMode(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setMessage(getResources().getString(R.string.leave_this_page)).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // Calls the superclass behaviour directly, because calling this class's
                    // onBackPressed would just show the dialog again.
                    AdditionalInfo.super.onBackPressed();


                }
            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.leave_this_page)).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    AdditionalInfo.super.onBackPressed();


                }
            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }).show();

        }
    }
    @Override
    protected void onPause() {
        // Records the session end time through the Jarvis instance each time the activity leaves
        // the foreground, before the superclass pause runs.
        Jarvis.getInstance(getApplicationContext()).setSession_end_time();
        super.onPause();
    }

    /**
     * Creates the queue on first use and returns the same instance afterwards, so the option
     * request and the save request share it.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers so no queued request runs after the activity is
        // gone; the null check covers a queue that was never created.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
