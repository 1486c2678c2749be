package com.dorvovik.dorvovik.base

import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus

/**
 * Progress of a flexible in-app update: once the update has been downloaded, the screen offers to
 * restart with it (BaseUpdateCheckActivity.showUpdateSnackbar).
 */
class InstallStateListener(private val activity: BaseUpdateCheckActivity) : InstallStateUpdatedListener {

    override fun onStateUpdate(state: InstallState) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            activity.showUpdateSnackbar()
        }
    }
}
