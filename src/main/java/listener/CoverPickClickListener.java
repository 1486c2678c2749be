package listener;

import android.view.View;

import com.dorvovik.dorvovik.edit_profile.EditProfileNewPage;

/**
 * Click listener of the empty cover picture on the profile editor (attached only while the user
 * has no cover): opens the image picker, the first step of setting a cover, as the edit-cover
 * button does.
 */
public class CoverPickClickListener implements View.OnClickListener {

    private final EditProfileNewPage page;

    public CoverPickClickListener(EditProfileNewPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        page.openImagePicker();
    }
}
