/*
 * A Volley string request for the profile editor that differs only in its headers. Volley asks for
 * them when it needs them, and they are built then from CacheUtils.getAuthHeader for the editor
 * page rather than at construction.
 */
package editprofile;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.edit_profile.EditProfileNewPage;

import java.util.Map;

/**
 * The profile editor's request for the signed-in user's profile, sent with the user's token.
 */
public class ProfileRequest extends StringRequest {

    /**
     * Kept only to build the headers.
     */
    private final EditProfileNewPage page;

    public ProfileRequest(EditProfileNewPage page, int method, String url, Response.Listener<String> listener,
                          Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.page = page;
    }

    @Override
    public Map<String, String> getHeaders() {
        return CacheUtils.getAuthHeader(page);
    }
}
