package helpers;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import timber.log.Timber;

/**
 * Error listener of requests whose failure the screen does not act on (the guest sign-up of
 * BaseLoginRequiredActivity): the error is only logged, with the body when the server sent one.
 */
public class DefaultErrorListener implements Response.ErrorListener {

    public static final DefaultErrorListener INSTANCE = new DefaultErrorListener();

    private DefaultErrorListener() {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String body = "no Response";
        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
            body = new String(error.networkResponse.data);
        }
        Timber.tag("BaseLoginActivity").e("request failed: %s", body);
    }
}
