package listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.view.GravityCompat;

import com.dorvovik.dorvovik.CurrentUserProfilePage;
import com.dorvovik.dorvovik.activity.FullScreenImagePage;
import com.dorvovik.dorvovik.bolo_new.ui.recharge.MakePurchaseActivity;
import com.dorvovik.dorvovik.edit_profile.EditProfileNewPage;

/**
 * Clicks on the own-profile page, by code:
 * <ol start="0">
 * <li>profile picture: the picture full screen (once the profile has loaded);</li>
 * <li>(unused)</li>
 * <li>edit profile: the profile editor with the loaded profile ("current_user"), request 352,
 * whose result refreshes the header;</li>
 * <li>Instagram icon: the user's Instagram link in the browser, when set;</li>
 * <li>menu icon: the drawer opens;</li>
 * <li>diamond icon: the diamond purchase;</li>
 * <li>add button: the add menu opens or closes;</li>
 * <li>picture in the drawer header: the drawer closes (this is the profile already).</li>
 * </ol>
 */
public class ProfileHeaderClickListener implements View.OnClickListener {

    private final CurrentUserProfilePage page;
    private final int code;

    public ProfileHeaderClickListener(CurrentUserProfilePage page, int code) {
        this.page = page;
        this.code = code;
    }

    @Override
    public void onClick(View view) {
        switch (code) {
            case 0:
                if (page.essentials != null) {
                    page.startActivity(new Intent(page, FullScreenImagePage.class).putExtra("user", page.essentials));
                }
                break;
            case 2: {
                Intent intent = new Intent(page, EditProfileNewPage.class);
                if (page.essentials != null) {
                    intent.putExtra("current_user", page.essentials);
                }
                page.startActivityForResult(intent, 352);
                break;
            }
            case 3:
                if (page.essentials != null && page.essentials.instaLink != null
                        && !page.essentials.instaLink.isEmpty()) {
                    page.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page.essentials.instaLink)));
                }
                break;
            case 4:
                page.dl_drawer_layout.openDrawer(GravityCompat.END);
                break;
            case 5:
                page.startActivity(new Intent(page, MakePurchaseActivity.class));
                break;
            case 6:
                page.toggleMenu();
                break;
            case 7:
                page.dl_drawer_layout.closeDrawer(GravityCompat.END);
                break;
            default:
                break;
        }
    }
}
