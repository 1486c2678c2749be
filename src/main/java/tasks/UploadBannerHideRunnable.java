package tasks;

import android.view.View;

import com.dorvovik.dorvovik.search.SearchResultsPage;

/**
 * Posted on SearchResultsPage's progressHandler after a finished upload: hides the upload banner
 * (it shows again while another upload runs).
 */
public class UploadBannerHideRunnable implements Runnable {

    private final SearchResultsPage page;

    public UploadBannerHideRunnable(SearchResultsPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        if (page.uploadLayout != null) {
            page.uploadLayout.setVisibility(View.GONE);
        }
    }
}
