package profile;

import android.content.Intent;
import android.view.View;

import com.dorvovik.dorvovik.ProfilePage;
import com.dorvovik.dorvovik.activity.FullScreenImagePage;
import com.dorvovik.dorvovik.servies.UploadVideoService;

import core.UserProfileInfo;
import helpers.DialogHelper;
import utils.AnalyticsTracker;

/**
 * Clicks on the profile page, by code:
 * <ol start="0">
 * <li>share: the profile link (".../user/&lt;id&gt;/&lt;username with hyphens&gt;") to any app;</li>
 * <li>retry on the upload banner: the failed upload starts again;</li>
 * <li>report: signed-out viewers log in first, others confirm in dialog 9077, whose confirm
 * sends the report (onDialogConfirm);</li>
 * <li>followers count: the followers list;</li>
 * <li>cover picture: the cover full screen.</li>
 * </ol>
 */
public class ProfileOptionClickListener implements View.OnClickListener {

    private final ProfilePage page;
    private final int code;

    public ProfileOptionClickListener(ProfilePage page, int code) {
        this.page = page;
        this.code = code;
    }

    @Override
    public void onClick(View view) {
        UserProfileInfo user = page.user;
        switch (code) {
            case 0:
                if (user != null) {
                    String url = "https://www.videoapp.example/user/" + user.id + "/"
                            + user.username.replaceAll(" ", "-");
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, url);
                    page.startActivity(Intent.createChooser(share, "Share profile"));
                    AnalyticsTracker.getUserActions(page).setProfile_share("" + user.id, "other");
                }
                break;
            case 1:
                page.retryButton.setVisibility(View.GONE);
                UploadVideoService.retryUpload(page);
                break;
            case 2:
                if (!page.isLoggedIn) {
                    page.openLoginPage();
                } else if (user != null) {
                    DialogHelper.showDialog(9077, page, page, "",
                            "Do you want to report @" + user.username + "?", "Cancel", "Report",
                            true, null, true, null);
                }
                break;
            case 3:
                if (user != null) {
                    page.showFollowersDialog();
                }
                break;
            case 4:
                if (user != null) {
                    page.startActivity(new Intent(page, FullScreenImagePage.class)
                            .putExtra("user", user).putExtra("is_cover_pic", true));
                }
                break;
            default:
                break;
        }
    }
}
