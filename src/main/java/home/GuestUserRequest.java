package home;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;

import java.util.HashMap;
import java.util.Map;

import io.paperdb.Paper;
import utils.LanguageUtils;

/**
 * Creates a guest account for a user without a login (fb_profile_settings/ with activity
 * "android_login" and an empty profile), for this device, its language and IP, and the install's
 * campaign click id when there is one.
 */
public class GuestUserRequest extends StringRequest {

    private final TrendingFollowingPage page;

    public GuestUserRequest(TrendingFollowingPage page, int method, String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.page = page;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("activity", "android_login");
        params.put("profile_pic", "");
        params.put("name", "");
        params.put("categories", "");
        params.put("bio", "");
        params.put("about", "");
        params.put("extra_data", "");
        params.put("refrence", "");
        params.put("language", LanguageUtils.getLanguageId(page.language == null ? "Hindi" : page.language));
        params.put("android_did", page.deviceId == null ? "" : page.deviceId);
        String utm = Paper.book().read("utm");
        if (utm != null && !utm.isEmpty()) {
            params.put("click_id", utm);
        }
        params.put("user_ip", page.ipAddress == null ? "" : page.ipAddress);
        return params;
    }
}
