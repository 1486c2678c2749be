package upload;

import android.view.View;

import com.dorvovik.dorvovik.discover.CampaignPage;

/**
 * Shows an upload's progress on CampaignPage's banner: the banner and its bar with the percentage.
 * The text and thumbnail the service reports are not shown on this page's banner.
 */
public class UploadProgressTask implements Runnable {

    private final CampaignPage page;
    private final String imagePath;
    private final String text;
    private final int progress;
    private final boolean showImage;

    public UploadProgressTask(CampaignPage page, String imagePath, String text, int progress, boolean showImage) {
        this.page = page;
        this.imagePath = imagePath;
        this.text = text;
        this.progress = progress;
        this.showImage = showImage;
    }

    @Override
    public void run() {
        if (page.downloadBanner != null) page.downloadBanner.setVisibility(View.VISIBLE);
        if (page.progressBar != null) {
            page.progressBar.setVisibility(View.VISIBLE);
            page.progressBar.setProgress(progress);
        }
    }
}
