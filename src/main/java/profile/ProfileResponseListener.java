/*
 * One class serves three callback interfaces. Each callback acts for a single code and returns at
 * once for any other. Results are written into the page's public fields (user, userId,
 * scheduledLive, visibility of views), and then page methods such as bindProfileDetails or
 * startLiveCountdown redraw from them.
 */
package profile;

import android.view.View;

import androidx.lifecycle.Observer;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.dorvovik.dorvovik.ProfilePage;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import core.UserProfileInfo;
import live.ScheduledLive;
import resource.Resource;

/**
 * Replies of the profile page, by code:
 * <ol>
 * <li>search/users (opened with a username): {"results": [{"username", "userprofile"}]}; the
 * result with exactly that username is shown, else the first one;</li>
 * <li>get_vb_list/ failed: the loading row goes and, with nothing loaded, the error view
 * shows;</li>
 * <li>the user's scheduled live arrived (checkLiveStatus): a future start shows the scheduled
 * card with its countdown, otherwise the card stays hidden.</li>
 * </ol>
 */
public class ProfileResponseListener implements Response.Listener<String>, Response.ErrorListener, Observer<Object> {

    private final ProfilePage page;
    private final int code;

    public ProfileResponseListener(ProfilePage page, int code) {
        this.page = page;
        this.code = code;
    }

    @Override
    public void onResponse(String response) {
        // Only the username search (code 1) handles a success reply. Other codes ignore it.
        if (code != 1) {
            return;
        }
        try {
            JSONArray results = new JSONObject(DorvoVikUtils.getLanguageResponse(response)).getJSONArray("results");
            JSONObject match = null;
            for (int i = 0; i < results.length(); i++) {
                JSONObject item = results.getJSONObject(i);
                // The first item is kept as a fallback, and an exact username match replaces it.
                // Example: searching "asha" over ["ash", "asha", "asha2"] keeps "ash" at i=0, then
                // takes "asha" at i=1 and breaks. With no exact match, "ash" is shown.
                if (match == null || page.searchName.equals(JsonUtils.getJsonValueFromKey(item, "username"))) {
                    match = item;
                }
                if (page.searchName.equals(JsonUtils.getJsonValueFromKey(item, "username"))) {
                    break;
                }
            }
            if (match != null) {
                UserProfileInfo user = UserProfileInfo.fromJson(match.getJSONObject("userprofile"),
                        JsonUtils.getJsonValueFromKey(match, "username"));
                // When the nested profile yields id 0, the outer result's "id" is used instead.
                if (user.id == 0) {
                    user.id = JsonUtils.getIntegerValueFromJsonKey(match, "id");
                }
                page.user = user;
                page.userId = "" + user.id;
                page.bindProfileDetails();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The error is reported for every code before the code filter below.
        DorvoVikUtils.showVolleyError(error);
        if (code != 2) {
            return;
        }
        // The load flag is cleared so the list no longer counts a page request as running.
        page.isLoading = false;
        page.progressGif.setVisibility(View.GONE);
        if (page.videoAdapter != null) {
            page.videoAdapter.removeLoadingRow();
        }
        // The error view replaces the list only when nothing has loaded. Videos from earlier pages
        // stay visible.
        if (page.videos == null || page.videos.isEmpty()) {
            page.errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onChanged(Object value) {
        if (code != 3 || !(value instanceof Resource)) {
            return;
        }
        Resource<?> resource = (Resource<?>) value;
        // LOADING and ERROR leave the card as it is. Only SUCCESS changes it.
        if (resource.status != Resource.Status.SUCCESS) {
            return;
        }
        ScheduledLive live = resource.data instanceof ScheduledLive ? (ScheduledLive) resource.data : null;
        // Stored even when null, so a live scheduled earlier is forgotten.
        page.scheduledLive = live;
        // startTime is compared with System.currentTimeMillis(), so it is read as epoch
        // milliseconds. A start at or before now hides the card, just as a missing one does.
        if (live == null || live.startTime == null || live.startTime <= System.currentTimeMillis()) {
            page.scheduledLayout.setVisibility(View.GONE);
            return;
        }
        page.scheduledLayout.setVisibility(View.VISIBLE);
        if (page.user != null) {
            page.scheduledUserName.setText(page.user.getName());
            if (page.user.profilePic != null && !page.user.profilePic.isEmpty()) {
                Glide.with(page).load(page.user.profilePic).into(page.scheduledUserImage);
            }
        }
        // Any earlier countdown is cancelled before a new one starts, so only one timer drives the
        // card.
        if (page.countDownTimer != null) {
            page.countDownTimer.cancel();
        }
        page.startLiveCountdown();
    }
}
