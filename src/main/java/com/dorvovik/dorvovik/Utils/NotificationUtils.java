package com.dorvovik.dorvovik.Utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class NotificationUtils {
    public static final String TAG = "NotificationUtils";

    private static RequestQueue sRequestQueue;

    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sRequestQueue;
    }

    /**
     * Reports that the notification with this id was opened, the same click report that the
     * notification list sends when a row is tapped; the server then holds it as read. The reply is
     * not used; a failure only shows the Volley error.
     */
    public static void openNotification(final String notification_id, final Context context) {
        RequestQueue requestQueue = getRequestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/notification/click",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DorvoVikUtils.showVolleyError(error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return CacheUtils.getAuthHeader(context);
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", notification_id);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
}
