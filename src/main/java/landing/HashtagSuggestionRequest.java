package landing;

import com.android.volley.Response;
import com.dorvovik.dorvovik.landing.LandingPage;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for hashtags starting with the word being typed. The word goes out as "term" with every
 * '#' removed, e.g. "#da" is sent as "da". The stored access token goes along as the
 * Authorization header.
 */
public class HashtagSuggestionRequest extends AuthorizedRequest {

    private final String query;

    public HashtagSuggestionRequest(LandingPage page, int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener, String query) {
        super(method, url, listener, errorListener);
        this.query = query;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("term", query.replaceAll("#", ""));
        return params;
    }
}
