/*
 * One class serves three kinds of callback, a location task, a LiveData observer and a Volley
 * reply. Each instance is built with an action number and ignores every callback that does not
 * match it, so the screen makes one instance per use. Every path writes straight into the page's
 * public fields (userLocation, videoList, accessToken, loggedIn). The feed path then tells
 * trendingFragment, and the guest path also saves the reply's tokens and profile values in Paper
 * storage.
 */
package home;

import android.location.Location;

import androidx.lifecycle.Observer;

import com.android.volley.Response;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;
import com.google.android.gms.tasks.OnSuccessListener;

import org.json.JSONObject;

import java.util.ArrayList;

import io.paperdb.Paper;
import resource.Resource;
import timber.log.Timber;

/**
 * Results for the home screen, by the number the screen gives: 0 the last known location
 * (handed to the view model as "latitude,longitude"), 1 the feed (each loaded page is added to
 * the Clips list, skipping videos already in it), 2 the guest account reply (its tokens are
 * stored and the user stays a guest).
 */
public class HomeCallback implements OnSuccessListener<Object>, Observer<Object>, Response.Listener<String> {

    private static final String TAG = "TrendingLiveTest";

    private final TrendingFollowingPage page;
    private final int action;

    public HomeCallback(TrendingFollowingPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void onSuccess(Object result) {
        // A null result, when no last location is known, fails the instanceof check and is skipped
        // like any other action.
        if (action != 0 || !(result instanceof Location)) {
            return;
        }
        Location location = (Location) result;
        // Plain string concatenation of the two doubles, e.g. 28.61 and 77.2 give "28.61,77.2".
        page.userLocation = location.getLatitude() + "," + location.getLongitude();
        if (page.feedViewModel != null) {
            page.feedViewModel.updateLocation(page.userLocation, page.loggedIn, null);
        }
    }

    @Override
    public void onChanged(Object value) {
        if (action != 1 || !(value instanceof Resource)) {
            return;
        }
        Resource<?> resource = (Resource<?>) value;
        // Errors are only logged; the list keeps the items it already had.
        if (resource.status == Resource.Status.ERROR) {
            Timber.tag(TAG).e("feed error %s", resource.message);
            return;
        }
        // Statuses other than SUCCESS, such as LOADING, and data that is not an ArrayList leave
        // the list unchanged.
        if (resource.status != Resource.Status.SUCCESS || !(resource.data instanceof ArrayList)) {
            return;
        }
        // Ids of the current items are collected first, and each id that gets added joins the same
        // list. This drops repeats from earlier pages and from within this page: list [A,B] with
        // page [B,C,C] becomes [A,B,C].
        ArrayList<String> ids = new ArrayList<>();
        for (FeedItem item : page.videoList) {
            ids.add(page.getVideoId(item));
        }
        for (Object entry : (ArrayList<?>) resource.data) {
            if (!(entry instanceof FeedItem)) {
                continue;
            }
            FeedItem item = (FeedItem) entry;
            String id = page.getVideoId(item);
            if (!ids.contains(id)) {
                ids.add(id);
                page.videoList.add(item);
            }
        }
        // The fragment is told after every successful page, even when nothing new was added.
        if (page.trendingFragment != null) {
            page.trendingFragment.onFeedUpdated();
        }
    }

    @Override
    public void onResponse(String response) {
        if (action != 2) {
            return;
        }
        try {
            // The reply is passed through getLanguageResponse before parsing. Any failure lands in
            // the catch and is only logged; values written before the failure stay in storage.
            JSONObject json = new JSONObject(DorvoVikUtils.getLanguageResponse(response));
            // Missing keys are stored as ""; the same token goes under both access_token and
            // guest_access_token.
            String access = json.optString("access", "");
            Paper.book().write("username", json.optString("username", ""));
            Paper.book().write("access_token", access);
            Paper.book().write("guest_access_token", access);
            Paper.book().write("refresh_token", json.optString("refresh", ""));
            JSONObject user = json.optJSONObject("user");
            JSONObject profile = user != null ? user.optJSONObject("userprofile") : null;
            // Each profile value is written only when its key is present, so a missing one leaves
            // the older stored value in place.
            if (profile != null) {
                if (profile.has("name")) {
                    Paper.book().write("name", profile.getString("name"));
                }
                if (profile.has("user")) {
                    Paper.book().write("user_id", profile.getString("user"));
                }
                if (profile.has("profile_pic")) {
                    Paper.book().write("user_image", profile.getString("profile_pic"));
                }
            }
            // The user is marked as a guest and loggedIn stays false even with a token, so the
            // screens' login checks still send this user to log in.
            Paper.book().write("guest_user", "1");
            page.accessToken = access;
            page.loggedIn = false;
        } catch (Exception e) {
            Timber.tag(TAG).e("addGuestUser %s", e.toString());
        }
    }
}
