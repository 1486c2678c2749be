package listeners;

import android.view.View;

import com.dorvovik.dorvovik.CurrentUserProfilePage;

/**
 * Shows an upload result message on the own-profile page's upload panel (on the main thread). A
 * failure offers retry; either way the panel can be closed.
 */
public class UploadMessageTask implements Runnable {

    private final CurrentUserProfilePage page;
    private final String message;
    private final boolean success;

    public UploadMessageTask(CurrentUserProfilePage page, String message, boolean success) {
        this.page = page;
        this.message = message;
        this.success = success;
    }

    @Override
    public void run() {
        if (page.uploadProgress != null) {
            page.uploadProgress.setVisibility(View.VISIBLE);
        }
        if (page.retryTextView != null) {
            page.retryTextView.setText(message);
        }
        if (page.retryUploadButton != null) {
            page.retryUploadButton.setVisibility(success ? View.GONE : View.VISIBLE);
        }
        if (page.cancelUploadButton != null) {
            page.cancelUploadButton.setVisibility(View.VISIBLE);
        }
        if (page.uploadStatusProgressBar != null) {
            page.uploadStatusProgressBar.setVisibility(View.GONE);
        }
    }
}
