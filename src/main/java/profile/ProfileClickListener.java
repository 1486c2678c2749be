package profile;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dorvovik.dorvovik.ProfilePage;
import com.dorvovik.dorvovik.activity.FullScreenImagePage;

/**
 * Clicks on the profile page, by code:
 * <ol start="0">
 * <li>back arrow: back, as the back key;</li>
 * <li>profile picture: the picture full screen;</li>
 * <li>unfollow: the follow toggle (followUser);</li>
 * <li>"followers" label: the followers list;</li>
 * <li>"following" label: the following list;</li>
 * <li>Instagram icon: the user's Instagram link in the browser, when the user has one.</li>
 * </ol>
 */
public class ProfileClickListener implements View.OnClickListener {

    private final ProfilePage page;
    private final int code;

    public ProfileClickListener(ProfilePage page, int code) {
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
                if (page.user != null) {
                    page.startActivity(new Intent(page, FullScreenImagePage.class).putExtra("user", page.user));
                }
                break;
            case 2:
                page.followUser();
                break;
            case 3:
                if (page.user != null) {
                    page.showFollowersDialog();
                }
                break;
            case 4:
                if (page.user != null) {
                    page.showFollowingDialog();
                }
                break;
            case 5:
                if (page.user != null && page.user.instaLink != null && !page.user.instaLink.isEmpty()) {
                    page.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page.user.instaLink)));
                }
                break;
            default:
                break;
        }
    }
}
