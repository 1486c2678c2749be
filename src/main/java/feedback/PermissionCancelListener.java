package feedback;

import android.content.DialogInterface;

/**
 * "Go back" of the permission dialog: just closes it.
 */
public class PermissionCancelListener implements DialogInterface.OnClickListener {

    public static final PermissionCancelListener INSTANCE = new PermissionCancelListener();

    private PermissionCancelListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
