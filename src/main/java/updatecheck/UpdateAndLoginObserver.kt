package updatecheck

import android.widget.Toast
import androidx.lifecycle.Observer
import com.dorvovik.dorvovik.base.BaseUpdateCheckActivity
import com.dorvovik.dorvovik.bolo_new.ui.login.LoginPage
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.tasks.OnSuccessListener
import resource.Resource

/**
 * Listener of two screens:
 * - BaseUpdateCheckActivity.onResume, after an update flow has started: when the update has been
 *   downloaded meanwhile, the restart offer is shown (showUpdateSnackbar).
 * - LoginPage, observing the login result of its view model: LOADING shows the progress bar;
 *   SUCCESS hides it and moves on to the profile step (openProfileStep); ERROR hides it and shows
 *   the server's message.
 */
class UpdateAndLoginObserver private constructor(
    private val updateActivity: BaseUpdateCheckActivity?,
    private val loginPage: LoginPage?
) : OnSuccessListener<AppUpdateInfo>, Observer<Resource<*>> {

    constructor(activity: BaseUpdateCheckActivity) : this(activity, null)

    constructor(page: LoginPage) : this(null, page)

    override fun onSuccess(info: AppUpdateInfo) {
        if (info.installStatus() == InstallStatus.DOWNLOADED) {
            updateActivity?.showUpdateSnackbar()
        }
    }

    override fun onChanged(value: Resource<*>) {
        val page = loginPage ?: return
        when (value.status) {
            Resource.Status.LOADING -> page.showProgressBar()
            Resource.Status.SUCCESS -> {
                page.hideProgressBar()
                page.openProfileStep()
            }
            else -> {
                page.hideProgressBar()
                Toast.makeText(page, value.message ?: "Something went wrong", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
