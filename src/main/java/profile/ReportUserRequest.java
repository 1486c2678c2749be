package profile;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dorvovik.dorvovik.ProfilePage;
import com.dorvovik.dorvovik.Utils.CacheUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The profile page's report of the shown user: POST report/ with report_type "report",
 * target_type "user" and target_id the user's id, sent with the viewer's token.
 */
public class ReportUserRequest extends StringRequest {

    private final ProfilePage page;

    public ReportUserRequest(ProfilePage page, int method, String url, Response.Listener<String> listener,
                Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.page = page;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("report_type", "report");
        params.put("target_id", page.user != null ? "" + page.user.id : page.userId);
        params.put("target_type", "user");
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        return CacheUtils.getAuthHeader(page);
    }
}
