package editprofile;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.edit_profile.EditProfileNewPage;

/**
 * The profile editor's profile could not load: with no profile from the intent either, the user
 * is told; otherwise the intent's profile stays.
 */
public class ProfileErrorListener implements Response.ErrorListener {

    private final EditProfileNewPage page;

    public ProfileErrorListener(EditProfileNewPage page) {
        this.page = page;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DorvoVikUtils.showVolleyError(error);
        if (page.user == null) {
            Toast.makeText(page, "Could not load your profile", Toast.LENGTH_SHORT).show();
        }
    }
}
