package landing;

import android.view.View;

import com.dorvovik.dorvovik.landing.LandingPage;

/**
 * Shows an upload's outcome on the landing screen's upload banner: the message, with the retry
 * button when it failed; the close button lets the user dismiss the banner either way.
 */
public class UploadStatusRunnable implements Runnable {

    private final LandingPage page;
    private final String message;
    private final boolean failed;

    public UploadStatusRunnable(LandingPage page, String message, boolean failed) {
        this.page = page;
        this.message = message;
        this.failed = failed;
    }

    @Override
    public void run() {
        if (page.uploadLayout == null) {
            return;
        }
        page.uploadLayout.setVisibility(View.VISIBLE);
        page.uploadTitleText.setText(message);
        page.retryUploadButton.setVisibility(failed ? View.VISIBLE : View.GONE);
        page.cancelUploadButton.setVisibility(View.VISIBLE);
        if (!failed) {
            page.uploadProgress.setProgress(100);
        }
    }
}
