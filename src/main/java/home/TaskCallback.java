/*
 * Implements four callback interfaces in one class, and every callback first checks the action
 * number it was built with, returning at once when the number is not its own. Results land in
 * fields of the held home screen: the remote config, the campaigns-requested flag, and the streak
 * adapter and icon. The push token goes on to a separate POST sent through a queue made for it.
 */
package home;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import live.StreaksAdapter;
import resource.Resource;
import timber.log.Timber;
import utils.AppUtils;
import config.AppConstants;

/**
 * Results for the home screen, by the number the screen gives: 0 the remote config fetch (the
 * fetched values are activated), 1 a failed follow list request (only logged), 2 the push token
 * (registered with the backend once per process), 3 a failed campaigns request (may be asked
 * again), 4 the streak days (shown in the streak grid, whose icon shows when there are any).
 */
public class TaskCallback implements OnCompleteListener<Void>, OnSuccessListener<Object>, Response.ErrorListener,
        Observer<Object> {

    private static final String TAG = "TrendingLiveTest";

    private final TrendingFollowingPage page;
    private final int action;

    public TaskCallback(TrendingFollowingPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        // A result for another action, or a screen that has no remote config yet, is ignored, so
        // activate is never called on a null config.
        if (action != 0 || page.remoteConfig == null) {
            return;
        }
        if (task.isSuccessful()) {
            page.remoteConfig.activate();
        } else {
            Timber.tag(TAG).d("remote config fetch failed");
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every action logs the Volley error, but only action 3 changes state: clearing the flag
        // lets the screen send the campaigns request again, while action 1 stops at the log.
        DorvoVikUtils.getVolleyError(error, TAG);
        if (action == 3) {
            page.campaignsRequested = false;
        }
    }

    @Override
    public void onSuccess(Object result) {
        // The token must arrive as a String; any other result type, or a success on another
        // action, sends nothing.
        if (action != 2 || !(result instanceof String)) {
            return;
        }
        registerDevice((String) result);
    }

    @Override
    public void onChanged(Object value) {
        if (action != 4 || !(value instanceof Resource)) {
            return;
        }
        Resource<?> resource = (Resource<?>) value;
        // Loading and error states, or data that is not a list, leave the grid and icon as they
        // were.
        if (resource.status != Resource.Status.SUCCESS || !(resource.data instanceof ArrayList)) {
            return;
        }
        ArrayList<StreaksAdapter.StreakDay> days = new ArrayList<>();
        // Elements that are not streak days are dropped, so a list of three days and one other
        // object passes three days on.
        for (Object day : (ArrayList<?>) resource.data) {
            if (day instanceof StreaksAdapter.StreakDay) {
                days.add((StreaksAdapter.StreakDay) day);
            }
        }
        if (page.streaksAdapter != null) {
            page.streaksAdapter.setDays(days);
        }
        if (page.streaksIcon != null) {
            page.streaksIcon.setVisibility(days.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Sends the push token (register_device/: reg_id, dev_id, device_model, manufacturer,
     * device_type "1"); once the server accepts it, later starts do not send it again.
     */
    private void registerDevice(String token) {
        // Each call builds its own queue, and both response handlers stop it so its worker threads
        // do not keep running after this one request.
        RequestQueue queue = Volley.newRequestQueue(page.getApplicationContext());
        StringRequest request = new StringRequest(Request.Method.POST, AppConstants.baseUrl + "api/v1/" + "register_device/",
                response -> {
                    AppConstants.tokenUpdated = true;
                    queue.stop();
                },
                error -> {
                    DorvoVikUtils.getVolleyError(error, TAG);
                    queue.stop();
                }) {
            @Override
            public Map<String, String> getParams() {
                // Volley asks for these when it encodes the form body; a missing device id is sent
                // as an empty string rather than left out.
                Map<String, String> params = new HashMap<>();
                params.put("reg_id", token);
                params.put("dev_id", page.deviceId == null ? "" : page.deviceId);
                params.put("device_model", AppUtils.getDeviceModel());
                params.put("manufacturer", AppUtils.getManufacturer());
                params.put("device_type", "1");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return CacheUtils.getAuthHeader(page);
            }
        };
        queue.add(request);
    }
}
