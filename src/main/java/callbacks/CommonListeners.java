package callbacks;

import com.android.volley.Response;

import com.dorvovik.dorvovik.Utils.DorvoVikUtils;

/**
 * Shared listeners of background requests whose failure is only logged.
 */
public class CommonListeners {

    /** The follow and like lists keep their stored copy when the refresh fails. */
    public static final Response.ErrorListener FOLLOW_LIST_ERROR = error -> DorvoVikUtils.getVolleyError(error, "followLikeList");

    private CommonListeners() {
    }
}
