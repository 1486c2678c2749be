package listeners;

import android.content.Intent;
import android.view.View;

import androidx.core.view.GravityCompat;

import com.dorvovik.dorvovik.CurrentUserProfilePage;
import com.dorvovik.dorvovik.bolo_new.ui.insight.LiveInsightPage;
import com.dorvovik.dorvovik.bolo_new.ui.wallet.WalletPage;
import com.dorvovik.dorvovik.upload_video.UploadVideoPage;

/**
 * Clicks on the own-profile page, by code:
 * <ol start="0">
 * <li>back arrow: back, as the back key;</li>
 * <li>insights icon: the live insights;</li>
 * <li>(unused)</li>
 * <li>(unused)</li>
 * <li>message: the chats (showChatPage);</li>
 * <li>schedule-live icon: the schedule screen;</li>
 * <li>close on the upload panel: the panel is closed for good;</li>
 * <li>wallet icon: the wallet;</li>
 * <li>"video" button of the add menu: the menu closes and the video upload opens;</li>
 * <li>name in the drawer header: the drawer closes (this is the profile already).</li>
 * </ol>
 */
public class ProfileActionClickListener implements View.OnClickListener {

    private final CurrentUserProfilePage page;
    private final int code;

    public ProfileActionClickListener(CurrentUserProfilePage page, int code) {
        this.page = page;
        this.code = code;
    }

    @Override
    public void onClick(View view) {
        switch (code) {
            case 0:
                page.onBackPressed();
                break;
            case 1:
                page.startActivity(new Intent(page, LiveInsightPage.class));
                break;
            case 4:
                page.showChatPage();
                break;
            case 5:
                page.showScheduleFragment();
                break;
            case 6:
                page.dismissDownloadPanel();
                break;
            case 7:
                page.startActivity(new Intent(page, WalletPage.class));
                break;
            case 8:
                page.toggleMenu();
                page.startActivity(new Intent(page, UploadVideoPage.class));
                break;
            case 9:
                page.dl_drawer_layout.closeDrawer(GravityCompat.END);
                break;
            default:
                break;
        }
    }
}
