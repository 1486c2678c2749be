package com.dorvovik.dorvovik.Utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.data.UserActions;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the one UserActions object that records this session's user events. Screens record
 * through getInstance(context).setXxx(...); CacheUtils.saveLocalJarvis stores its JSON under
 * "stored_user_actions", and syncJarvisToServer posts that stored JSON to the log endpoint.
 */
public class Jarvis {
    public static final String TAG = "Jarvis";

    private static final String LOGS_URL = "https://www.api-host.example/api/v1/save_android_logs/";

    private static UserActions userActions;

    private static RequestQueue requestQueue;

    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * The first call creates the recorder for this process; later calls return the same object,
     * whatever context they pass.
     */
    public static synchronized UserActions getInstance(Context context) {
        if (userActions == null) {
            userActions = new UserActions(context);
        }
        return userActions;
    }

    /**
     * Drops every recorded event by starting a fresh recorder (new session start time, user id
     * and language read again from the cache).
     */
    public static synchronized void clearAllLogs(Context context) {
        userActions = new UserActions(context);
        Log.d(TAG, "clearAllLogs: " + userActions.toString());
    }

    /**
     * Posts the locally stored snapshot as error_log with log_type "jarvis". Nothing is sent when
     * no snapshot is stored. Only after the server accepts it is the snapshot deleted (which also
     * clears the recorder through CacheUtils.deleteLocalJarvis); on error it stays for the next
     * sync.
     */
    public static void syncJarvisToServer(final Context context) {
        final String stored_user_actions = CacheUtils.getLocalJarvis(context);
        if (stored_user_actions == null || stored_user_actions.isEmpty()) {
            Log.d(TAG, "syncJarvisToServer: nothing to sync");
            return;
        }
        try {
            RequestQueue requestQueue = getRequestQueue(context);
            StringRequest postRequest = new StringRequest(Request.Method.POST, LOGS_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "syncJarvisToServer: onResponse " + response);
                            CacheUtils.deleteLocalJarvis(context);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "syncJarvisToServer: onErrorResponse ", error);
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
                    params.put("error_log", stored_user_actions);
                    params.put("log_type", "jarvis");
                    return params;
                }
            };
            postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2.0f));
            requestQueue.add(postRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
