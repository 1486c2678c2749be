package landing;

import android.net.Uri;
import android.view.View;

import com.dorvovik.dorvovik.landing.LandingPage;

/**
 * Shows an upload's progress on the landing screen's upload banner: the message, the percentage
 * and the video's thumbnail. When the upload is finished the close button appears.
 */
public class UploadProgressRunnable implements Runnable {

    private final LandingPage page;
    private final String thumbnailPath;
    private final String message;
    private final int progress;
    private final boolean finished;

    public UploadProgressRunnable(LandingPage page, String thumbnailPath, String message, int progress, boolean finished) {
        this.page = page;
        this.thumbnailPath = thumbnailPath;
        this.message = message;
        this.progress = progress;
        this.finished = finished;
    }

    @Override
    public void run() {
        if (page.uploadLayout == null) {
            return;
        }
        page.uploadLayout.setVisibility(View.VISIBLE);
        page.retryUploadButton.setVisibility(View.GONE);
        page.uploadTitleText.setText(message);
        page.uploadProgress.setProgress(finished ? 100 : progress);
        page.cancelUploadButton.setVisibility(finished ? View.VISIBLE : View.GONE);
        if (thumbnailPath != null && !thumbnailPath.isEmpty()) {
            page.uploadThumbnail.setImageURI(Uri.parse(thumbnailPath));
        }
    }
}
