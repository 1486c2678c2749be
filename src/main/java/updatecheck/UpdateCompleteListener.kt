package updatecheck

import com.dorvovik.dorvovik.base.BaseUpdateCheckActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import config.AppConstants

/**
 * End of the first Remote Config fetch of the process (BaseUpdateCheckActivity.onStart with no
 * check recorded yet): the fetched values are activated, the time of this check is recorded in
 * AppConstants.lastUpdateCheck, so later screens go straight to the update manager, and the
 * server version check runs now.
 */
class UpdateCompleteListener(
    private val remoteConfig: FirebaseRemoteConfig,
    private val activity: BaseUpdateCheckActivity
) : OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            remoteConfig.activate()
        }
        AppConstants.lastUpdateCheck = System.currentTimeMillis()
        activity.checkForAppVersion()
    }
}
