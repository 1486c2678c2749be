/*
 * Loads home screen data over Volley, sends the user's auth header with each request, and
 * publishes each result as a Resource on LiveData. The feed is paged: loadFeed keeps page, items,
 * hasMore and a loading flag between calls, so a caller simply calls it again to get the next
 * page. Only one feed request is in flight at a time, and starting over cancels it. refreshUser
 * always ends by calling loadStreaks once its response arrives. All requests share one lazily
 * created queue, which is stopped when the view model is cleared.
 */
package live;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import home.AdItem;
import home.FeedItem;
import io.paperdb.Paper;
import models.UserInfo;
import models.VideoByte;
import resource.Resource;
import timber.log.Timber;
import utils.LanguageUtils;
import config.AppConstants;

/**
 * Data of the home screen, loaded from the backend and handed out as LiveData:
 * feed, the Clips videos page by page (each SUCCESS carries the page just loaded, items keeps
 * them all); user, the signed-in user's profile; streaks, the user's streak days.
 */
public class HomeViewModel extends AndroidViewModel {

    /**
     * Used both as the Timber tag and as the tag passed to getVolleyError.
     */
    private static final String TAG = "HomeViewModel";

    public final MutableLiveData<Resource<ArrayList<FeedItem>>> feed = new MutableLiveData<>();
    public final MutableLiveData<Resource<UserInfo>> user = new MutableLiveData<>();
    /**
     * Filled by loadStreaks, which also runs after every refreshUser response that reaches the
     * success callback.
     */
    public final MutableLiveData<Resource<ArrayList<StreaksAdapter.StreakDay>>> streaks = new MutableLiveData<>();
    /**
     * Set to start the feed over: the next load begins at page 1 with no items.
     */
    public boolean resetPending = false;
    /**
     * The feed page the next load asks for.
     */
    public long page = 1L;
    /**
     * All pages loaded since the last start-over, in server order. A reset replaces this with a
     * new list instead of clearing it, so a list taken earlier keeps its old contents.
     */
    public ArrayList<FeedItem> items = new ArrayList<>();
    /**
     * False once the server said there is no next page.
     */
    public boolean hasMore = true;
    /**
     * True while a feed request is in flight; it is cleared in both callbacks and on start-over.
     * It stops overlapping calls from requesting the same page twice.
     */
    private boolean feedLoading = false;
    /**
     * Kept only so a start-over can cancel the page still loading.
     */
    private StringRequest feedRequest;
    private RequestQueue requestQueue;

    public HomeViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Created from the application context on first use and shared by every request of this view
     * model.
     */
    private RequestQueue queue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplication());
        }
        return requestQueue;
    }

    @Override
    protected void onCleared() {
        // Null when no request was ever made, so there is then nothing to stop.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onCleared();
    }

    /**
     * Loads the next feed page (popular videos of the user's language). firstPage (or a pending
     * reset) starts over from page 1. Only one page is loaded at a time.
     */
    public void loadFeed(boolean firstPage) {
        // Cancelling the old request keeps its late response from appending a stale page. Clearing
        // feedLoading lets the page 1 request below go out at once.
        if (firstPage || resetPending) {
            page = 1L;
            items = new ArrayList<>();
            hasMore = true;
            resetPending = false;
            if (feedRequest != null) {
                feedRequest.cancel();
                feedRequest = null;
            }
            feedLoading = false;
        }
        // After a start-over both checks pass, so this only stops repeated calls while a page is
        // loading or once the end was reached.
        if (feedLoading || !hasMore) {
            return;
        }
        feedLoading = true;
        // Captured so the response advances from the page actually requested: asking for page 3
        // sets page to 4 on success.
        final long requestedPage = page;
        String url = AppConstants.baseUrl + "api/v3/" + "get_popular_video_bytes/?language_id="
                + LanguageUtils.getCurrentLanguageId(getApplication()) + "&page=" + requestedPage;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    feedLoading = false;
                    ArrayList<FeedItem> loaded = new ArrayList<>();
                    try {
                        JSONObject json = new JSONObject(DorvoVikUtils.getLanguageResponse(response));
                        JSONArray results = json.getJSONArray("results");
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject item = results.getJSONObject(i);
                            // Entries carrying "ad_id" become ad items and the rest become video
                            // bytes, in server order.
                            loaded.add(item.has("ad_id") ? AdItem.fromJson(item) : VideoByte.fromJson(item));
                        }
                        String next = JsonUtils.getJsonValueFromKey(json, "next");
                        // No more pages when this page is empty, or when a "next" key is present
                        // but reads as empty. For example, 10 items with a non-empty next gives
                        // true, 10 items with no next key gives true, and 0 items gives false.
                        hasMore = !loaded.isEmpty() && (!json.has("next") || !next.isEmpty());
                    } catch (Exception e) {
                        // On a parse error, page, items and hasMore keep their old values, so the
                        // next call asks for the same page again.
                        Timber.tag(TAG).e("feed %s", e.toString());
                        feed.setValue(new Resource<>(Resource.Status.ERROR, null, e.toString(), null, e));
                        return;
                    }
                    // page and items change only here, after the whole page parsed.
                    page = requestedPage + 1;
                    items.addAll(loaded);
                    feed.setValue(new Resource<>(Resource.Status.SUCCESS, loaded, null, 200, null));
                },
                error -> {
                    feedLoading = false;
                    String message = DorvoVikUtils.getVolleyError(error, TAG);
                    // Null when no HTTP response came back, such as on a timeout.
                    Integer code = error.networkResponse != null ? error.networkResponse.statusCode : null;
                    feed.setValue(new Resource<>(Resource.Status.ERROR, null, message, code, error));
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return CacheUtils.getAuthHeader(getApplication());
            }
        };
        // 15 second initial timeout and up to 3 retries; Volley grows the timeout by the backoff
        // multiplier on each retry.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 2.0F));
        feedRequest = request;
        queue().add(request);
    }

    /**
     * Reloads the signed-in user's profile (get_profile), stores name, username, picture and
     * creator flag where the other screens read them, and then reloads the streaks.
     */
    public void refreshUser() {
        // LOADING is published before the request so observers can show progress right away.
        user.setValue(new Resource<>(Resource.Status.LOADING, null, null, null, null));
        StringRequest request = new StringRequest(Request.Method.GET, AppConstants.baseUrl + "api/v1/" + "get_profile",
                response -> {
                    try {
                        // Only the first entry of results is used; an empty array throws and ends
                        // in ERROR.
                        JSONObject first = new JSONObject(DorvoVikUtils.getLanguageResponse(response))
                                .getJSONArray("results").getJSONObject(0);
                        UserInfo info = UserInfo.fromJson(first.getJSONObject("userprofile"),
                                JsonUtils.getJsonValueFromKey(first, "username"));
                        Paper.init(getApplication());
                        // A blank id leaves the stored user_id as it was, while the other four
                        // keys are always overwritten.
                        if (!info.userId.isEmpty()) {
                            Paper.book().write("user_id", info.userId);
                        }
                        Paper.book().write("name", info.name);
                        Paper.book().write("username", info.username);
                        Paper.book().write("user_image", info.profilePic);
                        Paper.book().write("is_business", info.isCreator);
                        user.setValue(new Resource<>(Resource.Status.SUCCESS, info, null, 200, null));
                    } catch (Exception e) {
                        Timber.tag(TAG).e("refreshUser %s", e.toString());
                        user.setValue(new Resource<>(Resource.Status.ERROR, null, e.toString(), null, e));
                    }
                    // Runs after both success and a parse failure, but the network error path does
                    // not load streaks.
                    loadStreaks();
                },
                error -> {
                    String message = DorvoVikUtils.getVolleyError(error, TAG);
                    user.setValue(new Resource<>(Resource.Status.ERROR, null, message, null, error));
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return CacheUtils.getAuthHeader(getApplication());
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 2.0F));
        queue().add(request);
    }

    /**
     * Loads the user's streak days (user_streaks/: {"results": [{"day", "completed", "reward"}]}).
     */
    public void loadStreaks() {
        StringRequest request = new StringRequest(Request.Method.GET, AppConstants.baseUrl + "api/v1/" + "user_streaks/",
                response -> {
                    ArrayList<StreaksAdapter.StreakDay> days = new ArrayList<>();
                    try {
                        JSONArray results = new JSONObject(response).getJSONArray("results");
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject day = results.getJSONObject(i);
                            // A missing "day" falls back to the 1-based position, so a third entry
                            // without one becomes day 3. A missing "completed" counts as not done.
                            days.add(new StreaksAdapter.StreakDay(day.optInt("day", i + 1),
                                    day.optBoolean("completed", false), JsonUtils.getJsonValueFromKey(day, "reward")));
                        }
                        streaks.setValue(new Resource<>(Resource.Status.SUCCESS, days, null, 200, null));
                    } catch (Exception e) {
                        streaks.setValue(new Resource<>(Resource.Status.ERROR, null, e.toString(), null, e));
                    }
                },
                error -> streaks.setValue(new Resource<>(Resource.Status.ERROR, null,
                        DorvoVikUtils.getVolleyError(error, TAG), null, error))) {
            @Override
            public Map<String, String> getHeaders() {
                return CacheUtils.getAuthHeader(getApplication());
            }
        };
        queue().add(request);
    }

    /**
     * Keeps the user's location ("user_location") and, for a signed-in user, sends it to the
     * server (update_user_location/). The last argument is not used.
     */
    public void updateLocation(String location, boolean loggedIn, Object unused) {
        // The location is stored locally even when signed out; only sending it to the server needs
        // sign-in.
        Paper.init(getApplication());
        Paper.book().write("user_location", location);
        if (!loggedIn) {
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, AppConstants.baseUrl + "api/v1/" + "update_user_location/",
                response -> Timber.tag(TAG).d("updateLocation %s", response),
                error -> DorvoVikUtils.getVolleyError(error, TAG)) {
            @Override
            public Map<String, String> getParams() {
                // Sent as the form field "location" of the POST body.
                Map<String, String> params = new HashMap<>();
                params.put("location", location);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return CacheUtils.getAuthHeader(getApplication());
            }
        };
        queue().add(request);
    }

    /**
     * Loads the user's referral link (get_refer_earn_url/: {"user_refer_url"}) into target.
     */
    public void loadReferral(MutableLiveData<Resource<String>> target) {
        // The result goes only to the caller's target and is not kept on this view model, so each
        // caller supplies its own LiveData.
        StringRequest request = new StringRequest(Request.Method.POST, AppConstants.baseUrl + "api/v1/" + "get_refer_earn_url/",
                response -> {
                    try {
                        String url = JsonUtils.getStringValueFromJsonKey(new JSONObject(response), "user_refer_url");
                        target.setValue(new Resource<>(Resource.Status.SUCCESS, url, null, 200, null));
                    } catch (Exception e) {
                        target.setValue(new Resource<>(Resource.Status.ERROR, null, e.toString(), null, e));
                    }
                },
                error -> target.setValue(new Resource<>(Resource.Status.ERROR, null,
                        DorvoVikUtils.getVolleyError(error, TAG), null, error))) {
            @Override
            public Map<String, String> getHeaders() {
                return CacheUtils.getAuthHeader(getApplication());
            }
        };
        queue().add(request);
    }
}
