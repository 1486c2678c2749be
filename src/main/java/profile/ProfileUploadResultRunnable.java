package profile;

import android.view.View;

import com.dorvovik.dorvovik.ProfilePage;

/**
 * Shows an upload result message on the profile page's upload banner (on the main thread). A
 * failure offers retry; either way the banner can be closed.
 */
public class ProfileUploadResultRunnable implements Runnable {

    private final ProfilePage page;
    private final String message;
    private final boolean success;

    public ProfileUploadResultRunnable(ProfilePage page, String message, boolean success) {
        this.page = page;
        this.message = message;
        this.success = success;
    }

    @Override
    public void run() {
        if (page.uploadLayout != null) {
            page.uploadLayout.setVisibility(View.VISIBLE);
        }
        if (page.uploadStatusText != null) {
            page.uploadStatusText.setText(message);
        }
        if (page.retryButton != null) {
            page.retryButton.setVisibility(success ? View.GONE : View.VISIBLE);
        }
        if (page.ignoreButton != null) {
            page.ignoreButton.setVisibility(View.VISIBLE);
        }
        if (page.uploadProgressBar != null) {
            page.uploadProgressBar.setVisibility(View.GONE);
        }
    }
}
