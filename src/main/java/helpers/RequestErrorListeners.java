package helpers;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;

/** Error listeners of requests whose failure the screen only logs (the upload screen's categories). */
public final class RequestErrorListeners {

    private RequestErrorListeners() {
    }

    public static final Response.ErrorListener ERROR_LISTENER = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            DorvoVikUtils.showVolleyError(error);
        }
    };
}
