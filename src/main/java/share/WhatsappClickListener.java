/*
 * Sends the share screen's video to another app. Action 0 hands off to page.shareVideo with the
 * WhatsApp package, and any other value opens an Instagram story.
 */
package share;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import com.dorvovik.dorvovik.ShareScreenPage;

import java.io.File;

/**
 * Share targets of the share screen:
 * 0: WhatsApp;
 * 1: Instagram story (the video is offered as the story's background).
 */
public class WhatsappClickListener implements View.OnClickListener {

    private final ShareScreenPage page;
    private final int action;

    public WhatsappClickListener(ShareScreenPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // Any action other than 0 takes the Instagram path, not only 1.
        if (action == 0) {
            page.shareVideo("com.whatsapp");
            return;
        }
        File file = new File(page.filePath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(page.getApplicationContext(), "com.dorvovik.dorvovik.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent story = new Intent("com.instagram.share.ADD_TO_STORY");
        story.setDataAndType(uri, "video/*");
        story.setPackage("com.instagram.android");
        // Without this read grant Instagram could not open the content URI.
        story.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            page.startActivity(story);
        } catch (Exception e) {
            timber.log.Timber.tag(page.logTag).e("instagram story %s", e.toString());
        }
    }
}
