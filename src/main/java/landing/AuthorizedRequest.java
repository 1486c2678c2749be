package landing;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import io.paperdb.Paper;

/**
 * A text request of the landing screen that carries the stored access token as a bearer
 * Authorization header, read when the request is sent; without a token no header goes out.
 */
class AuthorizedRequest extends StringRequest {

    AuthorizedRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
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
