package upload;

import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.dorvovik.dorvovik.edit_profile.EditProfileNewPage;

import io.paperdb.Paper;
import resource.Resource;
import config.AppConstants;

/**
 * Result of a picture upload on the profile editor ("profile" or "cover"). While it runs the
 * progress shows. The uploaded picture's URL becomes the user's picture (kept in memory for the
 * other screens and stored) and counts as a change, so the update button shows. A failure is
 * told to the user.
 */
public class ProfileUploadObserver implements Observer<Resource<String>> {

    private final EditProfileNewPage page;
    private final String type;

    public ProfileUploadObserver(EditProfileNewPage page, String type) {
        this.page = page;
        this.type = type;
    }

    @Override
    public void onChanged(Resource<String> resource) {
        if (resource == null) {
            return;
        }
        if (resource.status == Resource.Status.LOADING) {
            page.progressBar.setVisibility(View.VISIBLE);
            return;
        }
        page.progressBar.setVisibility(View.GONE);
        if (resource.status != Resource.Status.SUCCESS || resource.data == null || resource.data.isEmpty()) {
            Toast.makeText(page, "Upload failed, please try again", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = resource.data;
        Paper.init(page);
        if ("cover".equals(type)) {
            if (page.user != null) {
                page.user.coverPic = url;
            }
            AppConstants.coverPic = url;
            Paper.book().write("cover_pic", url);
        } else {
            if (page.user != null) {
                page.user.profilePic = url;
            }
            AppConstants.profilePic = url;
            Paper.book().write("user_image", url);
        }
        page.hasChanges = true;
        page.updateButton.setVisibility(View.VISIBLE);
    }
}
