/*
 * A single onResponse switches on the code given at construction. Codes 0 and 1 share showUser and
 * differ only in the top-level key that holds the user. followToggled does not read the reply. It
 * flips the locally held follow state, then updates the cached list of followed ids, the follower
 * count and the follow buttons together.
 */
package profile;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.dorvovik.dorvovik.ProfilePage;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.Utils.JsonUtils;

import org.json.JSONObject;

import java.util.ArrayList;

import core.UserProfileInfo;
import utils.AnalyticsTracker;

/**
 * Successful replies of the profile page's requests, by code:
 * <ol start="0">
 * <li>get_userprofile/: {"result": {"userprofile": {...}, "username"?}} becomes the shown user;</li>
 * <li>get_user_details_from_topic_id/: {"data": {"username", "userprofile": {...}}} becomes the
 * shown user;</li>
 * <li>report/: thanks the viewer;</li>
 * <li>follow_user/: the follow state of the shown user flips (the server toggles it).</li>
 * </ol>
 */
public class ProfileSuccessListener implements Response.Listener<String> {

    private final ProfilePage page;
    private final int code;

    public ProfileSuccessListener(ProfilePage page, int code) {
        this.page = page;
        this.code = code;
    }

    @Override
    public void onResponse(String response) {
        switch (code) {
            case 0:
                showUser(response, "result");
                break;
            case 1:
                showUser(response, "data");
                break;
            case 2:
                if (page.user != null) {
                    AnalyticsTracker.getUserActions(page).setProfile_report("" + page.user.id);
                }
                Toast.makeText(page, "Thank you for your feedback!", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                followToggled();
                break;
            default:
                break;
        }
    }

    private void showUser(String response, String key) {
        try {
            JSONObject root = new JSONObject(DorvoVikUtils.getLanguageResponse(response));
            JSONObject holder = root.getJSONObject(key);
            JSONObject profile = holder.getJSONObject("userprofile");
            UserProfileInfo user = UserProfileInfo.fromJson(profile, JsonUtils.getJsonValueFromKey(holder, "username"));
            // When the profile object gives id 0, the holder's own "id" is used instead.
            if (user.id == 0) {
                user.id = JsonUtils.getIntegerValueFromJsonKey(holder, "id");
            }
            page.user = user;
            page.userId = "" + user.id;
            // Hidden in case an earlier failed load had shown it.
            page.errorLayout.setVisibility(View.GONE);
            page.bindProfileDetails();
        } catch (Exception e) {
            e.printStackTrace();
            page.progressGif.setVisibility(View.GONE);
            page.loadingAnimation.setVisibility(View.GONE);
            if (page.user == null) {
                page.errorLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void followToggled() {
        // Cleared first, even when no user is loaded, so the follow button works again.
        page.followRequested = false;
        UserProfileInfo user = page.user;
        if (user == null) {
            return;
        }
        // The viewer's followed ids come from the cache, are edited here, and are written back
        // through updateUserFollowers below.
        ArrayList<String> following = CacheUtils.getUsers_following(page);
        int followers = 0;
        try {
            // followerCount is a string. A non-numeric value counts as 0. Example: "12" becomes 13
            // on follow and 11 on unfollow, while "" followed becomes "1".
            followers = Integer.parseInt(user.followerCount);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (user.isFollowing) {
            user.isFollowing = false;
            following.remove("" + user.id);
            // Keeps the count non-negative: unfollowing at "0" stays "0".
            followers = Math.max(0, followers - 1);
            page.followButton.setVisibility(View.VISIBLE);
            page.unfollowButton.setVisibility(View.GONE);
            AnalyticsTracker.getUserActions(page).setProfile_unfollow("" + user.id);
        } else {
            user.isFollowing = true;
            // Prevents a duplicate id when the cache already lists this user.
            if (!following.contains("" + user.id)) {
                following.add("" + user.id);
            }
            followers++;
            page.followButton.setVisibility(View.GONE);
            page.unfollowButton.setVisibility(View.VISIBLE);
            AnalyticsTracker.getUserActions(page).setProfile_follow("" + user.id);
        }
        user.followerCount = "" + followers;
        page.followerCountText.setText(user.followerCount);
        HelperMethods.updateUserFollowers(page, following);
        // The page keeps the same list object that was just saved to the cache.
        page.followingIds = following;
    }
}
