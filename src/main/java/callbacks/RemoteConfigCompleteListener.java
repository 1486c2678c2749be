package callbacks;

import com.dorvovik.dorvovik.base.BaseActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;

import timber.log.Timber;
import config.AppConstants;

/**
 * Completes the Remote Config fetch started in BaseActivity.onCreate. A successful fetch is
 * activated and its values copied into the shared AppConstants flags: "restricted_regions" (comma
 * separated country codes), "show_gaana" and "show_diamonds" (reward text shown after login). The
 * restricted-region check is then run again and the screen's initContent is called, whether the
 * fetch succeeded or not, so screens build their content with the values they have.
 */
public class RemoteConfigCompleteListener implements OnCompleteListener<Void> {

    private final BaseActivity activity;
    private final FirebaseRemoteConfig remoteConfig;

    public RemoteConfigCompleteListener(BaseActivity activity, FirebaseRemoteConfig remoteConfig) {
        this.activity = activity;
        this.remoteConfig = remoteConfig;
    }

    @Override
    public void onComplete(Task<Void> task) {
        Timber.tag("Base").d("remote config fetched %s", task.isSuccessful());
        if (task.isSuccessful()) {
            remoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> activated) {
                    String regions = remoteConfig.getString("restricted_regions");
                    ArrayList<String> list = new ArrayList<>();
                    if (regions != null) {
                        for (String region : regions.split(",")) {
                            if (!region.trim().isEmpty()) {
                                list.add(region.trim());
                            }
                        }
                    }
                    AppConstants.restrictedRegions = list;
                    AppConstants.SHOW_GAANA = remoteConfig.getBoolean("show_gaana");
                    String diamonds = remoteConfig.getString("show_diamonds");
                    AppConstants.SHOW_DIAMONDS = diamonds == null ? "" : diamonds;
                    activity.checkRestrictedRegion();
                    activity.initContent();
                }
            });
            return;
        }
        activity.initContent();
    }
}
