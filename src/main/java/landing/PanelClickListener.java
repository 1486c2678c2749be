package landing;

import android.view.View;

import com.dorvovik.dorvovik.landing.LandingPage;
import com.dorvovik.dorvovik.servies.UploadVideoService;

import models.Topic;

/**
 * Taps on the landing screen's panels, by the number the screen gives: 0 retries the failed
 * upload, 1 loads the next page of comments, 2 clears the comment selection, 3 (the comment bar
 * itself) only keeps the tap from reaching the video behind it.
 */
public class PanelClickListener implements View.OnClickListener {

    private final LandingPage page;
    private final int action;

    public PanelClickListener(LandingPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                try {
                    UploadVideoService.retryUpload(page);
                    page.retryUploadButton.setVisibility(View.GONE);
                    page.uploadTitleText.setText(UploadVideoService.defaultUploadTitle);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                Object next = page.loadNextButton.getTag();
                if (next != null) {
                    CommentRequests.loadLinkedPage(page, (String) next, false);
                } else if (page.currentVideo instanceof Topic) {
                    page.loadComments((Topic) page.currentVideo);
                }
                break;
            case 2:
                page.hideCommentPanel();
                break;
            default:
                break;
        }
    }
}
