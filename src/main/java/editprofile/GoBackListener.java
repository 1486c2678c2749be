package editprofile;

import android.content.DialogInterface;

/**
 * "Go back" of the permission prompt: the prompt closes and the editor stays open without the
 * permissions (it asks again on the next resume).
 */
public class GoBackListener implements DialogInterface.OnClickListener {

    public static final GoBackListener INSTANCE = new GoBackListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
