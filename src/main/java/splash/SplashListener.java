package splash;

import com.dorvovik.dorvovik.splash_screen.SplashPage;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import timber.log.Timber;
import config.AppConstants;

/**
 * SplashPage's start-up callbacks: 0 is the Branch session (the opening link's parameters are
 * kept in the page's extraData; a failed session is only logged), 1 the Remote Config fetch (a
 * successful fetch is activated and "show_gaana" / "show_diamonds" copied into AppConstants).
 */
public class SplashListener implements Branch.BranchReferralInitListener, OnCompleteListener<Void> {

    private final SplashPage page;
    private final int action;

    public SplashListener(SplashPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void onInitFinished(JSONObject referringParams, BranchError error) {
        if (action != 0) {
            return;
        }
        if (error != null) {
            Timber.tag("MainActivity").e("branch init: %s", error.getMessage());
            return;
        }
        if (referringParams != null) {
            page.extraData = referringParams.toString();
        }
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (action != 1 || !task.isSuccessful()) {
            return;
        }
        page.mFirebaseRemoteConfig.activate().addOnCompleteListener(activated -> {
            AppConstants.SHOW_GAANA = page.mFirebaseRemoteConfig.getBoolean("show_gaana");
            String diamonds = page.mFirebaseRemoteConfig.getString("show_diamonds");
            AppConstants.SHOW_DIAMONDS = diamonds == null ? "" : diamonds;
        });
    }
}
