package api;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dorvovik.dorvovik.base.BaseLoginRequiredActivity;

import java.util.HashMap;
import java.util.Map;

import io.paperdb.Paper;
import utils.ApiHelper;
import utils.AppUtils;

/**
 * Guest sign-up on fb_profile_settings/: an empty "android_login" profile in the screen's language
 * with the device id, the stored click id ("utm", only when set) and the stored IP. The server
 * answers with a guest session (tokens), which the listener stores.
 */
public class GuestUserRequest extends StringRequest {

    private final BaseLoginRequiredActivity activity;

    public GuestUserRequest(BaseLoginRequiredActivity activity, int method, String url,
                            Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("activity", "android_login");
        params.put("profile_pic", "");
        params.put("name", "");
        params.put("categories", "");
        params.put("bio", "");
        params.put("about", "");
        params.put("extra_data", "");
        params.put("refrence", "");
        params.put("language", ApiHelper.getLanguageId(activity));
        params.put("android_did", AppUtils.getPseudoUniqueId(activity));
        String utm = Paper.book().read("utm");
        if (utm != null && !utm.isEmpty()) {
            params.put("click_id", utm);
        }
        params.put("user_ip", activity.ipAddress == null ? "" : activity.ipAddress);
        return params;
    }
}
