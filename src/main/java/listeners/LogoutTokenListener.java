/*
 * Runs as the success callback of a Task<Void>. The tokens captured at construction feed a
 * form-encoded Volley request, which goes on a static queue built on first use. The profile page
 * then launches the home feed and finishes itself, so nothing here waits on the server.
 */
package listeners;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.CurrentUserProfilePage;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.HashMap;
import java.util.Map;

import config.AppConstants;

/**
 * Last step of logout, once the push token is deleted: the backend is told to end the session
 * (POST logout/ with user_id and refresh_token, authorised with the old access token; the answer is
 * not awaited) and the app starts over at the home feed in a fresh task.
 */
public class LogoutTokenListener implements OnSuccessListener<Void> {

    private final CurrentUserProfilePage page;
    private final String userId;
    private final String refreshToken;
    /**
     * May be null or empty; in that case getHeaders sends no Authorization header at all.
     */
    private final String accessToken;

    /**
     * Shared by every instance and created once from the application context, so it outlives the
     * profile page that finishes at the end of onSuccess.
     */
    private static RequestQueue queue;

    public LogoutTokenListener(CurrentUserProfilePage page, String userId, String refreshToken, String accessToken) {
        this.page = page;
        this.userId = userId;
        this.refreshToken = refreshToken;
        this.accessToken = accessToken;
    }

    @Override
    public void onSuccess(Void unused) {
        // The application context is taken for the queue and the intent because the page itself is
        // finished a few lines below.
        Context context = page.getApplicationContext();
        // The success lambda is empty, so the reply body is ignored, while any failure is only
        // reported through showVolleyError.
        StringRequest request = new StringRequest(Request.Method.POST,
                AppConstants.baseUrl + "api/v1/" + "logout/", response -> {
        }, DorvoVikUtils::showVolleyError) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("refresh_token", refreshToken);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                if (accessToken != null && !accessToken.isEmpty()) {
                    headers.put("Authorization", "Bearer " + accessToken);
                }
                return headers;
            }
        };
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        queue.add(request);
        Intent intent = new Intent(context, TrendingFollowingPage.class);
        // NEW_TASK with CLEAR_TASK empties the current task before the home feed starts, so back
        // cannot return to the logged-out profile.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        page.startActivity(intent);
        page.finish();
    }
}
