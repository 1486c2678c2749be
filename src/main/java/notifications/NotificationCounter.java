package notifications;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Map;

import timber.log.Timber;
import config.AppConstants;

/**
 * Polls the signed-in user's unread notification count while the home screen is started, once
 * right away and then every minute, and shows it on the home screen's badge (popularText): the
 * number when above zero, hidden otherwise. schedule restarts the polling for the given page and
 * stop ends it.
 */
public class NotificationCounter {

    public static final long INTERVAL_MS = 60000L;

    private static NotificationCounter instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WeakReference<TrendingFollowingPage> pageRef = new WeakReference<>(null);
    private RequestQueue requestQueue;
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            fetchUnreadCount();
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    private NotificationCounter() {
    }

    public static synchronized NotificationCounter getInstance() {
        if (instance == null) {
            instance = new NotificationCounter();
        }
        return instance;
    }

    public void schedule(TrendingFollowingPage page) {
        stop();
        pageRef = new WeakReference<>(page);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(page.getApplicationContext());
        }
        handler.post(poll);
    }

    public void stop() {
        handler.removeCallbacks(poll);
    }

    private void fetchUnreadCount() {
        TrendingFollowingPage page = pageRef.get();
        if (page == null || page.isFinishing()) {
            stop();
            return;
        }
        StringRequest request = new StringRequest(Request.Method.GET,
                AppConstants.baseUrl + "api/v1/" + "notification/unread_count/",
                response -> {
                    try {
                        int count = new JSONObject(DorvoVikUtils.getLanguageResponse(response)).optInt("unread_count", 0);
                        showCount(count);
                    } catch (Exception e) {
                        Timber.tag("NotificationCounter").e("unread count %s", e.toString());
                    }
                },
                error -> DorvoVikUtils.getVolleyError(error, "NotificationCounter")) {
            @Override
            public Map<String, String> getHeaders() {
                return CacheUtils.getAuthHeader(page.getApplicationContext());
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2.0F));
        requestQueue.add(request);
    }

    private void showCount(int count) {
        TrendingFollowingPage page = pageRef.get();
        if (page == null || page.popularText == null) {
            return;
        }
        if (count > 0) {
            page.popularText.setText(count > 99 ? "99+" : String.valueOf(count));
            page.popularText.setVisibility(View.VISIBLE);
        } else {
            page.popularText.setVisibility(View.GONE);
        }
    }
}
