package callbacks;

import android.view.View;

import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;

/**
 * Shows an upload's outcome on the home screen's upload banner: the message, with the retry
 * button when it failed; the close button lets the user dismiss the banner either way.
 */
public class UploadResultTask implements Runnable {

    private final TrendingFollowingPage page;
    private final String message;
    private final boolean success;

    public UploadResultTask(TrendingFollowingPage page, String message, boolean success) {
        this.page = page;
        this.message = message;
        this.success = success;
    }

    @Override
    public void run() {
        if (page.uploadLayout == null) {
            return;
        }
        page.uploadLayout.setVisibility(View.VISIBLE);
        page.uploadStatusText.setText(message);
        page.uploadButton.setVisibility(success ? View.GONE : View.VISIBLE);
        page.uploadActionButton.setVisibility(View.VISIBLE);
        if (success) {
            page.uploadProgress.setProgress(100);
        }
    }
}
