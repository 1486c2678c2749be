package tasks;

import android.view.View;

import com.dorvovik.dorvovik.discover.CampaignPage;

/**
 * Posted on CampaignPage's handler after a finished upload: hides the upload banner (it shows
 * again while another upload runs).
 */
public class UploadBannerHideTask implements Runnable {

    private final CampaignPage page;

    public UploadBannerHideTask(CampaignPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        if (page.downloadBanner != null) {
            page.downloadBanner.setVisibility(View.GONE);
        }
    }
}
