package home;

import android.content.Intent;
import android.view.View;

import com.dorvovik.dorvovik.CurrentUserProfilePage;
import com.dorvovik.dorvovik.bolo_new.ui.notification.NotificationPage;
import com.dorvovik.dorvovik.bolo_new.ui.refer.ReferAndEarnPage;
import com.dorvovik.dorvovik.bolo_new.ui.wallet.WalletPage;
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;
import com.dorvovik.dorvovik.upload_video.UploadVideoPage;

/**
 * Taps on the home screen, by the number the screen gives: 0 refer and earn, 1 the add menu's
 * video button (upload a video), 2 the wallet, 3 the notifications, 4 the user's own profile,
 * 5 opens the search, 6 closes the campaign stories. Guests are sent to log in for everything but
 * notifications and search.
 */
public class ActionClickListener implements View.OnClickListener {

    private final TrendingFollowingPage page;
    private final int action;

    public ActionClickListener(TrendingFollowingPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                openWhenLoggedIn(ReferAndEarnPage.class);
                break;
            case 1:
                page.toggleAddMenu(false);
                openWhenLoggedIn(UploadVideoPage.class);
                break;
            case 2:
                openWhenLoggedIn(WalletPage.class);
                break;
            case 3:
                page.startActivity(new Intent(page, NotificationPage.class));
                break;
            case 4:
                openWhenLoggedIn(CurrentUserProfilePage.class);
                break;
            case 5:
                page.searchActive = true;
                page.searchLayout.setVisibility(View.VISIBLE);
                page.searchView.setIconified(false);
                page.searchView.requestFocus();
                page.showSearchLayout();
                break;
            case 6:
                if (page.campaignDialog != null) {
                    page.campaignDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    private void openWhenLoggedIn(Class<?> screen) {
        if (!page.loggedIn) {
            page.openLogin();
            return;
        }
        page.startActivity(new Intent(page, screen));
    }
}
