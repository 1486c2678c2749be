package requests;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/** A Volley request whose answer is read as text; screens subclass it to add headers or params. */
public class PlainRequest extends StringRequest {

    public PlainRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
