package splash;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;

/**
 * Volley listeners of SplashPage's requests whose answer needs no handling: the error listeners
 * of the IP lookup and of the partner reports log the failure; referralSuccessListener answers the
 * "NOTRACK" referral report, after which nothing more is sent.
 */
public final class NetworkListeners {

    private NetworkListeners() {
    }

    public static final Response.ErrorListener ipErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            DorvoVikUtils.showVolleyError(error);
        }
    };

    public static final Response.ErrorListener pocketErrorListener = ipErrorListener;

    public static final Response.ErrorListener trackingErrorListener = ipErrorListener;

    public static final Response.Listener<String> referralSuccessListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
        }
    };
}
