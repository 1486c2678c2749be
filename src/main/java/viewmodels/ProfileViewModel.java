package viewmodels;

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

import io.paperdb.Paper;
import prefs.UserPrefs;
import config.AppConstants;

/**
 * Values of the own-profile page that do not come with the profile itself.
 */
public class ProfileViewModel extends AndroidViewModel {

    private RequestQueue requestQueue;

    public ProfileViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The user's stored profile picture URL ("" when none is stored), so the page can show it
     * before the profile loads.
     */
    public LiveData<String> getAvatarUrl(String userId) {
        MutableLiveData<String> result = new MutableLiveData<>();
        result.setValue(UserPrefs.getProfilePic(getApplication()));
        return result;
    }

    /**
     * The viewing session's id for this user: GET get_session_id/?user_id=, reply
     * {"session_id": "..."}. The id is stored under "session_id" (read by
     * LanguageUtils.getSessionId) and posted; a failed request leaves the value unset.
     */
    public LiveData<String> getSessionId(String userId) {
        MutableLiveData<String> result = new MutableLiveData<>();
        String url = AppConstants.baseUrl + "api/v1/" + "get_session_id/?user_id=" + userId;
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            try {
                String sessionId = JsonUtils.getJsonValueFromKey(new JSONObject(response), "session_id");
                if (!sessionId.isEmpty()) {
                    Paper.init(getApplication());
                    Paper.book().write("session_id", sessionId);
                    result.setValue(sessionId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, DorvoVikUtils::showVolleyError) {
            @Override
            public java.util.Map<String, String> getHeaders() {
                return CacheUtils.getAuthHeader(getApplication());
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 2.0f));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplication());
        }
        requestQueue.add(request);
        return result;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }
}
