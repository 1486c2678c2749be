package updatecheck;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.base.BaseUpdateCheckActivity;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;

import refer.ReferDetails;

import java.lang.reflect.Field;

import kotlin.Lazy;
import timber.log.Timber;
import wallet.Resource;

/**
 * Listener of two screens:
 * <ul>
 * <li>The update-info answer of BaseUpdateCheckActivity.requestAppUpdateInfo. An update that has
 * already been downloaded is offered for restart at once. An available update that allows the
 * flexible flow is started under request code 1991 (the result reaches onActivityResult): the
 * screen's own install-state listener is registered on the screen's own update manager (the same
 * instances onStop unregisters) and the screen is marked as having started the flow, so onResume
 * looks for the finished download.</li>
 * <li>The referral data of ReferAndEarnPage: LOADING shows the progress view, SUCCESS hides it and
 * shows the referral link, the friends who joined with it and the beans they earned, ERROR hides it
 * and shows the message.</li>
 * </ul>
 * The screen keeps the update manager, the install-state listener and the started flag private
 * (they were reached from code inside the screen), so they are read here by their field names.
 */
public class AppUpdateReferObserver implements OnSuccessListener<AppUpdateInfo>, Observer<Resource<Object>> {

    public static final int UPDATE_REQUEST_CODE = 1991;

    private final Activity activity;

    public AppUpdateReferObserver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(AppUpdateInfo info) {
        BaseUpdateCheckActivity screen = (BaseUpdateCheckActivity) activity;
        if (info.installStatus() == InstallStatus.DOWNLOADED) {
            screen.showUpdateSnackbar();
            return;
        }
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            try {
                AppUpdateManager manager = (AppUpdateManager) lazyValue(screen, "appUpdateManagerLazy");
                manager.registerListener((InstallStateUpdatedListener) lazyValue(screen, "installStateListener$delegate"));
                Field started = BaseUpdateCheckActivity.class.getDeclaredField("appUpdateProcessStarted");
                started.setAccessible(true);
                started.setBoolean(screen, true);
                manager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, screen, UPDATE_REQUEST_CODE);
            } catch (Exception e) {
                Timber.tag("BaseUpdateCheckTest").e("startUpdateFlow failed: %s", e.toString());
            }
        }
    }

    private static Object lazyValue(BaseUpdateCheckActivity screen, String fieldName) throws Exception {
        Field field = BaseUpdateCheckActivity.class.getDeclaredField(fieldName);
        field.setAccessible(true);
        return ((Lazy<?>) field.get(screen)).getValue();
    }

    @Override
    public void onChanged(Resource<Object> value) {
        if (value == null) {
            return;
        }
        View progress = activity.findViewById(R.id.progress_bar);
        switch (value.status) {
            case LOADING:
                if (progress != null) progress.setVisibility(View.VISIBLE);
                break;
            case SUCCESS:
                if (progress != null) progress.setVisibility(View.GONE);
                if (value.data instanceof ReferDetails) {
                    ReferDetails details = (ReferDetails) value.data;
                    ((TextView) activity.findViewById(R.id.tv_referral_link)).setText(details.getReferralLink());
                    ((TextView) activity.findViewById(R.id.tv_friends_added)).setText(String.valueOf(details.getFriendsAdded()));
                    ((TextView) activity.findViewById(R.id.tv_beans_earned)).setText(String.valueOf(details.getBeans()));
                }
                break;
            default:
                if (progress != null) progress.setVisibility(View.GONE);
                if (value.message != null && !value.message.isEmpty()) {
                    Toast.makeText(activity, value.message, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
