package draftactions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.dorvovik.dorvovik.DraftPage;
import com.dorvovik.dorvovik.upload_video.activities.UploadNewPage;

/**
 * "Go to Drafts" after saving a draft: opens the drafts screen and closes the upload screen with
 * RESULT_OK, so the editor closes too.
 */
public class OpenDraftsClickListener implements DialogInterface.OnClickListener {

    public final UploadNewPage page;

    public OpenDraftsClickListener(UploadNewPage page) {
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        page.startActivity(new Intent(page, DraftPage.class));
        page.setResult(Activity.RESULT_OK);
        page.finish();
    }
}
