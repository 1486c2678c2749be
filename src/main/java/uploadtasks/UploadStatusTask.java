package uploadtasks;

import android.view.View;

import com.dorvovik.dorvovik.search.SearchResultsPage;

/**
 * Shows how an upload ended on SearchResultsPage's banner: the message and the action button
 * (which closes the banner). A successful upload fills the bar and the banner hides by itself
 * after 3 seconds (the page's progressRunnable).
 */
public class UploadStatusTask implements Runnable {

    public static final long HIDE_DELAY_MS = 3000;

    private final SearchResultsPage page;
    private final String message;
    private final boolean success;

    public UploadStatusTask(SearchResultsPage page, String message, boolean success) {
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
        if (page.uploadStatusText != null) page.uploadStatusText.setText(message);
        if (page.uploadActionButton != null) page.uploadActionButton.setVisibility(View.VISIBLE);
        if (success) {
            if (page.uploadProgress != null) page.uploadProgress.setProgress(100);
            page.progressHandler.removeCallbacks(page.progressRunnable);
            page.progressHandler.postDelayed(page.progressRunnable, HIDE_DELAY_MS);
        }
    }
}
