package home;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;

import java.util.HashMap;
import java.util.Map;

import io.paperdb.Paper;

/**
 * Fetches the user's follow and like lists (get_user_follow_and_like_list/) with the stored
 * access token as the Authorization header, read when the request is sent.
 */
public class FollowLikeListRequest extends StringRequest {

    public FollowLikeListRequest(TrendingFollowingPage page, int method, String url, Response.Listener<String> listener,
                             Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        String token = Paper.book().read("access_token");
        Map<String, String> headers = new HashMap<>();
        if (token != null && !token.isEmpty()) {
            headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }
}
