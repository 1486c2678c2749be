package com.dorvovik.dorvovik;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;

import io.paperdb.Paper;

/**
 * Shared Volley listeners of requests whose answer the screen does not read.
 * <ul>
 * <li>ERROR_LISTENER and acquisitionErrorListener log the failure.</li>
 * <li>pocketSuccessListener and trackingSuccessListener answer a partner click report: a
 * successful report marks partner click reporting as done for this install ("sent_click" =
 * "sent"), so none of the partner calls is queued again.</li>
 * </ul>
 */
public final class ReportErrorListeners {

    private ReportErrorListeners() {
    }

    public static final Response.ErrorListener ERROR_LISTENER = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            DorvoVikUtils.showVolleyError(error);
        }
    };

    public static final Response.ErrorListener acquisitionErrorListener = ERROR_LISTENER;

    public static final Response.Listener<String> pocketSuccessListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Paper.book().write("sent_click", "sent");
        }
    };

    public static final Response.Listener<String> trackingSuccessListener = pocketSuccessListener;
}
