package j3;

import com.android.volley.Response;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;

/**
 * Error listener of the profile page's username search: the failure is only logged.
 */
public class s0_2 {

    public static final Response.ErrorListener b = DorvoVikUtils::showVolleyError;
}
