package callbacks;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import timber.log.Timber;

/**
 * Error listener of requests whose failure the screen ignores (the guest account is created again
 * on the next start); it only logs.
 */
public class IgnoreErrorListener implements Response.ErrorListener {

    public static final IgnoreErrorListener INSTANCE = new IgnoreErrorListener();

    private IgnoreErrorListener() {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Timber.tag("IgnoreErrorListener").d("ignored: %s", error == null ? null : error.toString());
    }
}
