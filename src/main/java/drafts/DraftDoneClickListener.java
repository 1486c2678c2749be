package drafts;

import android.app.Activity;
import android.content.DialogInterface;

import com.dorvovik.dorvovik.upload_video.activities.UploadNewPage;

/** "Done" after saving a draft: the upload screen closes with RESULT_OK, so the editor closes too. */
public class DraftDoneClickListener implements DialogInterface.OnClickListener {

    public final UploadNewPage page;

    public DraftDoneClickListener(UploadNewPage page) {
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        page.setResult(Activity.RESULT_OK);
        page.finish();
    }
}
