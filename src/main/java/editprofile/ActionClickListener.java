package editprofile;

import android.view.View;

import com.dorvovik.dorvovik.edit_profile.EditProfileNewPage;

/**
 * Clicks on the profile editor, by code: 0 the back arrow goes back as the back key (which asks
 * to save unsaved changes); 1 cancel closes the date-of-birth dialog without a change.
 */
public class ActionClickListener implements View.OnClickListener {

    private final EditProfileNewPage page;
    private final int code;

    public ActionClickListener(EditProfileNewPage page, int code) {
        this.page = page;
        this.code = code;
    }

    @Override
    public void onClick(View view) {
        if (code == 0) {
            page.onBackPressed();
        } else if (code == 1 && page.datePickerDialog != null) {
            page.datePickerDialog.dismiss();
        }
    }
}
