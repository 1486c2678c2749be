package landing;

import com.android.volley.Response;
import com.dorvovik.dorvovik.landing.LandingPage;

/**
 * Fetches the user's follow and like lists (get_user_follow_and_like_list/), sent as a POST with no body. The stored access token goes along as the Authorization header.
 */
public class FollowLikeListRequest extends AuthorizedRequest {

    public FollowLikeListRequest(LandingPage page, int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
