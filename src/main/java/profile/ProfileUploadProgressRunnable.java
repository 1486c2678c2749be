package profile;

import android.net.Uri;
import android.view.View;

import com.dorvovik.dorvovik.ProfilePage;

/**
 * Shows an upload progress update on the profile page's upload banner (on the main thread): the
 * banner appears with the thumbnail when it was hidden, the status text and progress are set, and
 * a finished upload offers the close button instead of the bar.
 */
public class ProfileUploadProgressRunnable implements Runnable {

    private final ProfilePage page;
    private final String thumbnailPath;
    private final String message;
    private final int progress;
    private final boolean finished;

    public ProfileUploadProgressRunnable(ProfilePage page, String thumbnailPath, String message, int progress, boolean finished) {
        this.page = page;
        this.thumbnailPath = thumbnailPath;
        this.message = message;
        this.progress = progress;
        this.finished = finished;
    }

    @Override
    public void run() {
        if (page.uploadLayout != null && page.uploadLayout.getVisibility() != View.VISIBLE) {
            page.uploadLayout.setVisibility(View.VISIBLE);
            if (page.uploadThumbnail != null && thumbnailPath != null) {
                page.uploadThumbnail.setImageURI(Uri.parse(thumbnailPath));
            }
        }
        if (page.uploadStatusText != null) {
            page.uploadStatusText.setText(message);
        }
        if (page.retryButton != null) {
            page.retryButton.setVisibility(View.GONE);
        }
        if (page.uploadProgressBar != null) {
            if (progress > 0) {
                page.uploadProgressBar.setVisibility(View.VISIBLE);
                page.uploadProgressBar.setProgress(progress);
            } else {
                page.uploadProgressBar.setVisibility(View.INVISIBLE);
            }
        }
        if (finished) {
            if (page.ignoreButton != null) {
                page.ignoreButton.setVisibility(View.VISIBLE);
            }
            if (page.uploadProgressBar != null) {
                page.uploadProgressBar.setVisibility(View.GONE);
            }
        }
    }
}
