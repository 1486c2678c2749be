package landing;

import com.android.volley.Response;
import com.dorvovik.dorvovik.landing.LandingPage;

/**
 * Fetches one page of a topic's comments, e.g. the page holding the comment a notification names. The stored access token goes along as the Authorization header.
 */
public class CommentsRequest extends AuthorizedRequest {

    public CommentsRequest(LandingPage page, int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
