package upload;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dorvovik.dorvovik.Utils.CacheUtils;

import java.util.Map;

/** The upload screen's request for the language of the user's last video, sent with the user's token. */
public class LastLanguageRequest extends StringRequest {

    public final Context context;

    public LastLanguageRequest(Context context, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.context = context.getApplicationContext();
    }

    @Override
    public Map<String, String> getHeaders() {
        return CacheUtils.getAuthHeader(context);
    }
}
