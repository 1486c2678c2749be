package splash;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;

import io.paperdb.Paper;

/**
 * Volley listeners of SplashPage's reports.
 * <ul>
 * <li>acquisitionSuccessListener: a successful acquisition click report marks partner click
 * reporting as done for this install ("sent_click" = "sent").</li>
 * <li>emailErrorListener and referralErrorListener log the failure; a failed email report is
 * sent again on a later start because the email is stored only on success.</li>
 * </ul>
 */
public final class ResponseListeners {

    private ResponseListeners() {
    }

    public static final Response.Listener<String> acquisitionSuccessListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Paper.book().write("sent_click", "sent");
        }
    };

    public static final Response.ErrorListener emailErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            DorvoVikUtils.showVolleyError(error);
        }
    };

    public static final Response.ErrorListener referralErrorListener = emailErrorListener;
}
