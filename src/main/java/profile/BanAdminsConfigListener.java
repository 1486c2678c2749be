package profile;

import com.dorvovik.dorvovik.ProfilePage;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;

import config.AppConstants;

/**
 * Completes the profile page's Remote Config fetch: a successful fetch is activated and its
 * "ban_admin_ids" (comma-separated user ids allowed to ban users) become AppConstants.banAdminIds;
 * then the page shows or hides its ban button for the signed-in user.
 */
public class BanAdminsConfigListener implements OnCompleteListener<Void> {

    private final ProfilePage page;
    private final FirebaseRemoteConfig remoteConfig;

    public BanAdminsConfigListener(ProfilePage page, FirebaseRemoteConfig remoteConfig) {
        this.page = page;
        this.remoteConfig = remoteConfig;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            remoteConfig.activate().addOnCompleteListener(activated -> {
                String ids = remoteConfig.getString("ban_admin_ids");
                ArrayList<String> list = new ArrayList<>();
                if (ids != null) {
                    for (String id : ids.split(",")) {
                        if (!id.trim().isEmpty()) {
                            list.add(id.trim());
                        }
                    }
                }
                AppConstants.banAdminIds = list;
                page.updateBanVisibility();
            });
            return;
        }
        page.updateBanVisibility();
    }
}
