package upload;

import android.view.View;
import android.widget.Toast;

import com.dorvovik.dorvovik.discover.CampaignPage;

/**
 * Shows how an upload ended on CampaignPage: the message as a toast; after a success the bar is
 * full and the banner hides after 3 seconds (the page's refreshRunnable); after a failure the
 * banner stays.
 */
public class UploadStatusTask implements Runnable {

    public static final long HIDE_DELAY_MS = 3000;

    private final CampaignPage page;
    private final String message;
    private final boolean success;

    public UploadStatusTask(CampaignPage page, String message, boolean success) {
        this.page = page;
        this.message = message;
        this.success = success;
    }

    @Override
    public void run() {
        if (message != null && !message.isEmpty()) {
            Toast.makeText(page, message, Toast.LENGTH_SHORT).show();
        }
        if (success) {
            if (page.progressBar != null) page.progressBar.setProgress(100);
            page.handler.removeCallbacks(page.refreshRunnable);
            page.handler.postDelayed(page.refreshRunnable, HIDE_DELAY_MS);
        } else if (page.downloadBanner != null) {
            page.downloadBanner.setVisibility(View.VISIBLE);
        }
    }
}
