package editprofile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.android.volley.Response;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.edit_profile.EditProfileNewPage;

import io.paperdb.Paper;
import models.User;
import resource.Resource;

/**
 * Results on the profile editor, by code:
 * <ol start="0">
 * <li>the save (updateUserProfile): on success the editor closes with RESULT_OK and the saved
 * profile as "changed_user"; a failure shows its message and the editor stays;</li>
 * <li>get_profile answered ({"results": [{"username", "userprofile": {...}}]}): the profile
 * becomes the edited one (unless the user already changed something) and its date of birth,
 * gender and phone number are stored for the fields that read them.</li>
 * </ol>
 */
public class ProfileCallback implements Response.Listener<String>, Observer<Resource<String>> {

    private final EditProfileNewPage page;
    private final int code;

    public ProfileCallback(EditProfileNewPage page, int code) {
        this.page = page;
        this.code = code;
    }

    @Override
    public void onResponse(String response) {
        if (code != 1) {
            return;
        }
        try {
            User user = User.fromProfileResponse(DorvoVikUtils.getLanguageResponse(response));
            Paper.init(page);
            if (!user.dob.isEmpty()) {
                Paper.book().write("d_o_b", user.dob);
            }
            if (!user.gender.isEmpty()) {
                Paper.book().write("gender", user.gender);
            }
            if (!user.mobileNo.isEmpty()) {
                Paper.book().write("user_phone_no", user.mobileNo);
                Paper.book().write("user_country_code", user.countryCode);
            }
            if (!page.hasChanges) {
                page.user = user;
                page.populateUserDetails();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (page.user == null) {
                Toast.makeText(page, "Could not load your profile", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onChanged(Resource<String> resource) {
        if (code != 0 || resource == null || resource.status == Resource.Status.LOADING) {
            return;
        }
        page.progressBar.setVisibility(View.GONE);
        if (resource.status == Resource.Status.SUCCESS) {
            page.hasChanges = false;
            page.setResult(Activity.RESULT_OK, new Intent().putExtra("changed_user", page.user));
            page.finish();
        } else {
            String message = resource.message != null && !resource.message.isEmpty()
                    ? resource.message : "Could not save your profile";
            Toast.makeText(page, message, Toast.LENGTH_SHORT).show();
        }
    }
}
