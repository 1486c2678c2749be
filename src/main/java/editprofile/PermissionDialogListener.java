package editprofile;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.dorvovik.dorvovik.edit_profile.EditProfileNewPage;

/**
 * "Enable Permissions" of the permission prompt: opens this app's settings page, where the
 * permissions can be granted.
 */
public class PermissionDialogListener implements DialogInterface.OnClickListener {

    private final EditProfileNewPage page;

    public PermissionDialogListener(EditProfileNewPage page) {
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", page.getPackageName(), null));
        page.startActivity(intent);
    }
}
