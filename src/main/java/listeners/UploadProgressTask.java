package listeners;

import android.net.Uri;
import android.view.View;

import com.dorvovik.dorvovik.CurrentUserProfilePage;

/**
 * Shows an upload progress update on the own-profile page's upload panel (on the main thread):
 * the panel appears with the thumbnail when it was hidden, the status text and progress are set,
 * and a finished upload offers the close button instead of the bar.
 */
public class UploadProgressTask implements Runnable {

    private final CurrentUserProfilePage page;
    private final String thumbnailPath;
    private final String message;
    private final int progress;
    private final boolean finished;

    public UploadProgressTask(CurrentUserProfilePage page, String thumbnailPath, String message,
                              int progress, boolean finished) {
        this.page = page;
        this.thumbnailPath = thumbnailPath;
        this.message = message;
        this.progress = progress;
        this.finished = finished;
    }

    @Override
    public void run() {
        if (page.uploadProgress != null && page.uploadProgress.getVisibility() != View.VISIBLE) {
            page.uploadProgress.setVisibility(View.VISIBLE);
            if (page.uploadThumb != null && thumbnailPath != null) {
                page.uploadThumb.setImageURI(Uri.parse(thumbnailPath));
            }
        }
        if (page.retryTextView != null) {
            page.retryTextView.setText(message);
        }
        if (page.retryUploadButton != null) {
            page.retryUploadButton.setVisibility(View.GONE);
        }
        if (page.uploadStatusProgressBar != null) {
            if (progress > 0) {
                page.uploadStatusProgressBar.setVisibility(View.VISIBLE);
                page.uploadStatusProgressBar.setProgress(progress);
            } else {
                page.uploadStatusProgressBar.setVisibility(View.INVISIBLE);
            }
        }
        if (finished) {
            if (page.cancelUploadButton != null) {
                page.cancelUploadButton.setVisibility(View.VISIBLE);
            }
            if (page.uploadStatusProgressBar != null) {
                page.uploadStatusProgressBar.setVisibility(View.GONE);
            }
        }
    }
}
