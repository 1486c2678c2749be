/*
 * Sends one POST per call to the ad_event endpoint, with the event name, target id and target type
 * as form fields and the stored auth header. Success is only logged, and errors go to the shared
 * Volley error helper.
 */
package analytics;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;
import config.AppConstants;

/**
 * Reports what the user did with an ad ("skipped", "clicked", "viewed") to the backend, for the ad
 * or brand partner with the given id. The reply is only logged.
 */
public class AdEventTracker {

    public static void track(Context context, String event, long targetId, String targetType) {
        StringRequest request = new StringRequest(Request.Method.POST,
                AppConstants.baseUrl + "api/v1/" + "ad_event/",
                response -> Timber.tag("AdEventTracker").d("track %s %s: %s", event, targetId, response),
                error -> DorvoVikUtils.getVolleyError(error, "AdEventTracker")) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("event", event);
                params.put("target_id", String.valueOf(targetId));
                params.put("target_type", targetType);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                // Built when Volley sends the request, so it uses the credentials stored at that
                // moment.
                return CacheUtils.getAuthHeader(context);
            }
        };
        // The timeout is 30 seconds, and with zero retries an event is posted at most once; the
        // 2.0 backoff then never applies.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2.0F));
        // Every call creates and starts a new request queue rather than sharing one.
        Volley.newRequestQueue(context.getApplicationContext()).add(request);
    }

    private AdEventTracker() {
    }
}
