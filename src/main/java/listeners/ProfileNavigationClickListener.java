package listeners;

import android.content.Intent;
import android.view.View;

import androidx.core.view.GravityCompat;

import com.dorvovik.dorvovik.CurrentUserProfilePage;
import com.dorvovik.dorvovik.bolo_new.ui.insight.LiveInsightPage;
import com.dorvovik.dorvovik.bolo_new.ui.wallet.WalletPage;
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;
import com.dorvovik.dorvovik.servies.UploadVideoService;

/**
 * Clicks on the own-profile page, by code:
 * <ol start="0">
 * <li>the actions link beside the points: the wallet;</li>
 * <li>insights text: the live insights;</li>
 * <li>(unused)</li>
 * <li>retry on the upload panel: the failed upload starts again;</li>
 * <li>share icon: the share dialog;</li>
 * <li>schedule-live text: the schedule screen;</li>
 * <li>home icon: the home feed;</li>
 * <li>chat coin icon: the chats (showChatPage);</li>
 * <li>"live" button of the add menu: the menu closes and the live screen opens as host;</li>
 * <li>(unused)</li>
 * <li>"view profile" in the drawer header: the drawer closes (this is the profile already).</li>
 * </ol>
 */
public class ProfileNavigationClickListener implements View.OnClickListener {

    private final CurrentUserProfilePage page;
    private final int code;

    public ProfileNavigationClickListener(CurrentUserProfilePage page, int code) {
        this.page = page;
        this.code = code;
    }

    @Override
    public void onClick(View view) {
        switch (code) {
            case 0:
                page.startActivity(new Intent(page, WalletPage.class));
                break;
            case 1:
                page.startActivity(new Intent(page, LiveInsightPage.class));
                break;
            case 3:
                page.retryUploadButton.setVisibility(View.GONE);
                UploadVideoService.retryUpload(page);
                break;
            case 4:
                page.showShareDialog();
                break;
            case 5:
                page.showScheduleFragment();
                break;
            case 6:
                page.startActivity(new Intent(page, TrendingFollowingPage.class));
                break;
            case 7:
                page.showChatPage();
                break;
            case 8:
                page.toggleMenu();
                page.openLivePage();
                break;
            case 10:
                page.dl_drawer_layout.closeDrawer(GravityCompat.END);
                break;
            default:
                break;
        }
    }
}
