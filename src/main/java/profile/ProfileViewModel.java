package profile;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.JsonUtils;

import org.json.JSONObject;

import java.util.Map;

import live.ScheduledLive;
import resource.Resource;
import config.AppConstants;

/**
 * Live state of the user shown on the profile page, loaded from the backend with Volley.
 */
public class ProfileViewModel extends AndroidViewModel {

    private final RequestQueue requestQueue;

    public ProfileViewModel(@NonNull Application application) {
        super(application);
        requestQueue = Volley.newRequestQueue(application);
    }

    @Override
    protected void onCleared() {
        requestQueue.stop();
        super.onCleared();
    }

    /**
     * The user's next scheduled live: LOADING, then SUCCESS with the scheduled live (null data
     * when none is scheduled) or ERROR. GET get_scheduled_live/?user_id=, reply
     * {"scheduled_live": {"id", "title", "start_time"} | null}.
     */
    public LiveData<Resource<ScheduledLive>> checkLiveStatus(String userId) {
        MutableLiveData<Resource<ScheduledLive>> result = new MutableLiveData<>();
        result.setValue(new Resource<>(Resource.Status.LOADING, null, null, null, null));
        String url = AppConstants.baseUrl + "api/v1/" + "get_scheduled_live/?user_id=" + userId;
        get(url, response -> {
            try {
                JSONObject scheduled = new JSONObject(response).optJSONObject("scheduled_live");
                ScheduledLive live = scheduled == null ? null : ScheduledLive.fromJson(scheduled);
                result.setValue(new Resource<>(Resource.Status.SUCCESS, live, null, null, null));
            } catch (Exception e) {
                result.setValue(new Resource<>(Resource.Status.ERROR, null, e.getMessage(), null, e));
            }
        }, result);
        return result;
    }

    /**
     * The user's running live, posted into liveEvent: SUCCESS with the live's id, or with null
     * data when the user is not live; ERROR when the request fails. GET get_live_event/?user_id=,
     * reply {"is_live": bool, "live_id": "..."}.
     */
    public void fetchLiveEvent(String userId, MutableLiveData<Resource<String>> liveEvent) {
        String url = AppConstants.baseUrl + "api/v1/" + "get_live_event/?user_id=" + userId;
        get(url, response -> {
            try {
                JSONObject object = new JSONObject(response);
                String liveId = JsonUtils.getBooleanValueFromJsonKey(object, "is_live")
                        ? JsonUtils.getJsonValueFromKey(object, "live_id") : null;
                liveEvent.setValue(new Resource<>(Resource.Status.SUCCESS, liveId, null, null, null));
            } catch (Exception e) {
                liveEvent.setValue(new Resource<>(Resource.Status.ERROR, null, e.getMessage(), null, e));
            }
        }, liveEvent);
    }

    private <T> void get(String url, com.android.volley.Response.Listener<String> listener,
                         MutableLiveData<Resource<T>> target) {
        StringRequest request = new StringRequest(Request.Method.GET, url, listener, error -> {
            String message = DorvoVikUtils.getVolleyError(error, "ProfileViewModel");
            target.setValue(new Resource<>(Resource.Status.ERROR, null, message, null, error));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return CacheUtils.getAuthHeader(getApplication());
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 2.0f));
        requestQueue.add(request);
    }
}
