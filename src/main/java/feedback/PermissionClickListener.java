package feedback;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.dorvovik.dorvovik.feedback_form.FeedbackPage;

/**
 * "Enable Permissions" of FeedbackPage's permission dialog: opens this app's system settings page,
 * where the permissions can be granted.
 */
public class PermissionClickListener implements DialogInterface.OnClickListener {

    private final FeedbackPage page;

    public PermissionClickListener(FeedbackPage page) {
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
