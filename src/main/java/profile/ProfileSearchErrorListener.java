package profile;

import com.android.volley.Response;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;

/**
 * Error listener of the profile page's username search: the failure is only logged.
 */
public class ProfileSearchErrorListener {

    public static final Response.ErrorListener LOG_ONLY = DorvoVikUtils::showVolleyError;
}
