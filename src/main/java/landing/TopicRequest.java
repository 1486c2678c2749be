package landing;

import com.android.volley.Response;
import com.dorvovik.dorvovik.landing.LandingPage;

/**
 * Fetches the topic a notification or shared link names (notification_topic/?topic_id=...). The stored access token goes along as the Authorization header.
 */
public class TopicRequest extends AuthorizedRequest {

    public TopicRequest(LandingPage page, int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
