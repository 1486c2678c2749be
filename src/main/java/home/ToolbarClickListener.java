package home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.dorvovik.dorvovik.bolo_new.ui.chat.activity.ChatPage;
import com.dorvovik.dorvovik.bolo_new.ui.recharge.MakePurchaseActivity;
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;
import com.dorvovik.dorvovik.servies.UploadVideoService;

/**
 * Taps on the home screen's toolbar and banners, by the number the screen gives: 0 shows or hides
 * the streak days, 1 retries the failed upload, 2 closes the upload banner, 3 the diamond
 * recharge, 4 the chats, 5 starts voice search, 6 skips to the next campaign story (the last one
 * closes the stories). Recharge and chats need a login.
 */
public class ToolbarClickListener implements View.OnClickListener {

    /** The request code whose result (the recognised words) the home screen searches for. */
    public static final int SPEECH_REQUEST_CODE = 201;

    private final TrendingFollowingPage page;
    private final int action;

    public ToolbarClickListener(TrendingFollowingPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                boolean show = page.streaksList.getVisibility() != View.VISIBLE;
                page.streaksList.setVisibility(show ? View.VISIBLE : View.GONE);
                if (show && page.loggedIn && page.feedViewModel != null) {
                    page.feedViewModel.loadStreaks();
                }
                break;
            case 1:
                page.uploadButton.setVisibility(View.GONE);
                page.uploadStatusText.setText(UploadVideoService.defaultUploadTitle);
                UploadVideoService.retryUpload(page);
                break;
            case 2:
                page.closeDownloadBanner();
                break;
            case 3:
                if (!page.loggedIn) {
                    page.openLogin();
                    return;
                }
                page.startActivity(new Intent(page, MakePurchaseActivity.class));
                break;
            case 4:
                if (!page.loggedIn) {
                    page.openLogin();
                    return;
                }
                page.startActivity(new Intent(page, ChatPage.class));
                break;
            case 5:
                try {
                    page.startActivityForResult(page.speechIntent, SPEECH_REQUEST_CODE);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(page, "Voice search is not available", Toast.LENGTH_SHORT).show();
                }
                break;
            case 6:
                if (page.currentStoryIndex < page.storyCampaigns.size() - 1) {
                    page.currentStoryIndex++;
                    if (page.storiesView != null) {
                        page.storiesView.skip();
                    }
                    CampaignStories.showCurrent(page);
                } else if (page.campaignDialog != null) {
                    page.campaignDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }
}
