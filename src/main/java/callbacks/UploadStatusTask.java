package callbacks;

import android.net.Uri;
import android.view.View;

import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;

/**
 * Shows an upload's progress on the home screen's upload banner: the message, the percentage and
 * the video's thumbnail. When the upload is finished the close button appears.
 */
public class UploadStatusTask implements Runnable {

    private final TrendingFollowingPage page;
    private final String thumbnailPath;
    private final String message;
    private final int progress;
    private final boolean finished;

    public UploadStatusTask(TrendingFollowingPage page, String thumbnailPath, String message, int progress, boolean finished) {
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
        page.uploadButton.setVisibility(View.GONE);
        page.uploadStatusText.setText(message);
        page.uploadProgress.setVisibility(View.VISIBLE);
        page.uploadProgress.setProgress(finished ? 100 : progress);
        page.uploadActionButton.setVisibility(finished ? View.VISIBLE : View.GONE);
        if (thumbnailPath != null && !thumbnailPath.isEmpty()) {
            page.uploadThumb.setImageURI(Uri.parse(thumbnailPath));
        }
    }
}
