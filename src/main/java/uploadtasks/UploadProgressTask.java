package uploadtasks;

import android.net.Uri;
import android.view.View;

import com.dorvovik.dorvovik.search.SearchResultsPage;

/**
 * Shows an upload's progress on SearchResultsPage's banner: the banner is shown with the status
 * text and the percentage, the thumbnail (imagePath) when showImage is set, and the action button
 * hidden while uploading.
 */
public class UploadProgressTask implements Runnable {

    private final SearchResultsPage page;
    private final String imagePath;
    private final String text;
    private final int progress;
    private final boolean showImage;

    public UploadProgressTask(SearchResultsPage page, String imagePath, String text, int progress, boolean showImage) {
        this.page = page;
        this.imagePath = imagePath;
        this.text = text;
        this.progress = progress;
        this.showImage = showImage;
    }

    @Override
    public void run() {
        if (page.uploadLayout == null) {
            return;
        }
        page.uploadLayout.setVisibility(View.VISIBLE);
        if (page.uploadButton != null) page.uploadButton.setVisibility(View.GONE);
        if (page.uploadActionButton != null) page.uploadActionButton.setVisibility(View.GONE);
        if (page.uploadStatusText != null) page.uploadStatusText.setText(text);
        if (page.uploadProgress != null) page.uploadProgress.setProgress(progress);
        if (page.uploadThumb != null) {
            page.uploadThumb.setVisibility(showImage ? View.VISIBLE : View.GONE);
            if (showImage && imagePath != null && !imagePath.isEmpty()) {
                page.uploadThumb.setImageURI(Uri.parse(imagePath));
            }
        }
    }
}
