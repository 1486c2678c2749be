/*
 * Sends one diagnostic log to the backend as a POST form, through a single Volley queue that every
 * call shares. sendLogs builds a StringRequest that takes its headers from
 * CacheUtils.getAuthHeader and its form fields from the method's arguments, turns off retries and
 * enqueues it. Volley then sends it on its own threads, and the empty listeners drop whatever
 * comes back.
 */
package com.dorvovik.dorvovik.Utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Fire-and-forget upload of one log text to the backend's save_android_logs endpoint.
 */
public class SendAndroidLogs {
    public static final String TAG = "SendAndroidLogs";

    private static final String LOGS_URL = "https://www.api-host.example/api/v1/save_android_logs/";

    /**
     * Created on first use and kept for the life of the process, so each log does not start a new
     * set of Volley dispatcher threads.
     */
    private static RequestQueue sRequestQueue;

    /**
     * Synchronized so that two first calls from different threads cannot each build a queue. The
     * application context is used so the queue does not keep an Activity alive.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sRequestQueue;
    }

    /**
     * Posts error_log, log_type and android_id as form fields, with the bearer token when one is
     * stored. The response and any error are ignored, and the log is sent at most once (no
     * retries).
     */
    public static void sendLogs(final Context context, final String error_log, final String log_type, final String android_id) {
        try {
            RequestQueue requestQueue = getRequestQueue(context);
            StringRequest postRequest = new StringRequest(Request.Method.POST, LOGS_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return CacheUtils.getAuthHeader(context);
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("error_log", error_log);
                    params.put("log_type", log_type);
                    params.put("android_id", android_id);
                    return params;
                }
            };
            // A 30000 ms timeout with 0 retries and a backoff multiplier of 2.0. With no retries
            // the multiplier has no effect, so a slow or failed upload is simply dropped.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2.0f));
            requestQueue.add(postRequest);
        } catch (Exception e) {
            // Failures while building or enqueuing are only printed, so a log upload does not pass
            // an exception back to its caller.
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to be kept
            // from reaching the caller.
            e.printStackTrace();
        }
    }
}
