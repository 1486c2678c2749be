package splash;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.splash_screen.SplashPage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers of SplashPage.sendReferralCode: 0 is the reply, 1 the error. A rejected code (the
 * server's "Invalid referral code! Please try again." message), a reply that is not JSON, or a
 * failed request make the page report the install again as "NOTRACK" with the same click id and
 * pid (sendNoTrackRecord).
 */
public class ReferralListener implements Response.Listener<String>, Response.ErrorListener {

    public static final String INVALID_CODE_MESSAGE = "Invalid referral code! Please try again.";

    private final SplashPage page;
    private final String clickId;
    private final String pid;
    private final int action;

    public ReferralListener(SplashPage page, String clickId, String pid, int action) {
        this.page = page;
        this.clickId = clickId;
        this.pid = pid;
        this.action = action;
    }

    @Override
    public void onResponse(String response) {
        if (action != 0) {
            return;
        }
        try {
            JSONObject root = new JSONObject(response);
            if (root.has("message") && INVALID_CODE_MESSAGE.equals(JsonUtils.getJsonValueFromKey(root, "message"))) {
                page.sendNoTrackRecord(clickId, pid);
            }
        } catch (JSONException e) {
            page.sendNoTrackRecord(clickId, pid);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DorvoVikUtils.showVolleyError(error);
        if (action == 1) {
            page.sendNoTrackRecord(clickId, pid);
        }
    }
}
