/*
 * Each instance handles one view, fixed by the code passed to its constructor, and onClick
 * switches on that code. It reads the page's shared fields (isLoggedIn, user) at click time, not
 * at construction, so the same listener acts on whatever profile has loaded by then. The ban
 * request goes through one static Volley queue that every instance shares.
 */
package profile;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.ProfilePage;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.bolo_new.ui.chat.activity.ChatPage;
import com.dorvovik.dorvovik.data.User;
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;

import java.util.HashMap;
import java.util.Map;

import core.UserProfileInfo;
import config.AppConstants;

/**
 * Clicks on the profile page, by code:
 * <ol start="0">
 * <li>ban (ban admins only): POST ban_user/ with the user's id;</li>
 * <li>"go to trending": the trending page in a fresh task;</li>
 * <li>ignore on the upload banner: the banner is closed for good;</li>
 * <li>follow: signed-out viewers log in first, others send the follow toggle;</li>
 * <li>message: signed-out viewers log in first, others open the chat with this user;</li>
 * <li>following count: the following list.</li>
 * </ol>
 */
public class ProfileActionClickListener implements View.OnClickListener {

    private final ProfilePage page;
    private final int code;

    /**
     * Static, so all instances share it. It is built on the first ban from the application context
     * rather than the page, because the field outlives any single page.
     */
    private static RequestQueue queue;

    public ProfileActionClickListener(ProfilePage page, int code) {
        this.page = page;
        this.code = code;
    }

    @Override
    public void onClick(View view) {
        switch (code) {
            case 0:
                banUser();
                break;
            case 1: {
                Intent intent = new Intent(page, TrendingFollowingPage.class);
                // NEW_TASK together with CLEAR_TASK empties the current task, so the trending page
                // becomes its only activity. finish() then ends this page as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                page.startActivity(intent);
                page.finish();
                break;
            }
            case 2:
                page.hideDownloadBanner();
                break;
            case 3:
                if (page.isLoggedIn) {
                    page.followUser();
                } else {
                    page.openLoginPage();
                }
                break;
            case 4:
                openChat();
                break;
            case 5:
                // The following list needs a loaded profile, so a click before the profile arrives
                // does nothing.
                if (page.user != null) {
                    page.showFollowingDialog();
                }
                break;
            default:
                break;
        }
    }

    private void openChat() {
        // The login check comes before the user check, so a signed-out viewer is sent to login
        // even while the profile is still loading.
        if (!page.isLoggedIn) {
            page.openLoginPage();
            return;
        }
        UserProfileInfo user = page.user;
        if (user == null) {
            return;
        }
        if (!AppConstants.chatEnabled) {
            Toast.makeText(page, "Coming soon!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The profile's fields are copied into a chat User, which travels as the "chat" extra.
        // putExtra with an object only compiles for Serializable or Parcelable types.
        User chatUser = new User(user.profilePic, user.getName(), user.username, user.bio, user.bio, "",
                user.id, user.followingCount, user.followerCount);
        page.startActivity(new Intent(page, ChatPage.class).putExtra("chat", chatUser));
    }

    private void banUser() {
        UserProfileInfo user = page.user;
        // With no profile loaded there is no id to send, so nothing is posted.
        if (user == null) {
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST,
                AppConstants.baseUrl + "api/v1/" + "ban_user/",
                response -> Toast.makeText(page, "User banned", Toast.LENGTH_SHORT).show(),
                DorvoVikUtils::showVolleyError) {
            @Override
            public Map<String, String> getParams() {
                // Volley form-encodes these params into the POST body, so the id goes as the
                // string "user_id".
                Map<String, String> params = new HashMap<>();
                params.put("user_id", "" + user.id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                // The request carries the signed-in viewer's auth header from the cache.
                return CacheUtils.getAuthHeader(page);
            }
        };
        // Ten-second timeout and zero retries, so the ban POST is sent at most once. With no
        // retries the backoff multiplier never applies.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 2.0f));
        // Lazy creation: the queue is built on the first ban and reused after that.
        if (queue == null) {
            queue = Volley.newRequestQueue(page.getApplicationContext());
        }
        queue.add(request);
    }
}
