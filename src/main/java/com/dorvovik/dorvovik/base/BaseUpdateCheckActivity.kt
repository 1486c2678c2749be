/*
 * Runs an app update check each time the activity starts, and offers a restart once an update has
 * downloaded. On API 21 and above it first fetches Firebase Remote Config when
 * AppConstants.lastUpdateCheck is 0, and otherwise asks the Play update manager directly. Below
 * API 21 it posts the app version to the server through Volley. All update calls share one lazily
 * created update manager, and popup id 1993 links showUpdateSnackbar to onPopupAction.
 */
package com.dorvovik.dorvovik.base

import android.content.Intent
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.google.android.play.core.install.InstallStateUpdatedListener
import updatecheck.AppVersionListener
import updatecheck.DefaultErrorListener
import updatecheck.UpdateAndLoginObserver
import updatecheck.UpdateCompleteListener
import updatecheck.AppVersionResult
import updatecheck.AppUpdateReferObserver
import com.google.android.play.core.tasks.TaskExecutors
import alerts.DialogHelper
import config.AppConstants
import updatecheck.AppVersionHandler
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

open class BaseUpdateCheckActivity: AppCompatActivity(), DialogHelper.PopupListener {

    companion object {
        const val DEFAULT_FLAGS = 0
    }
    /**
     * Created on first access; onStop unregisters it from the update manager every time the
     * activity stops.
     */
    private val installStateListener: InstallStateUpdatedListener by lazy { InstallStateListener(this) }
    /**
     * When true, onResume queries the update info again and passes it to UpdateAndLoginObserver;
     * it starts as false.
     */
    private var appUpdateProcessStarted: Boolean = false
    /**
     * Built on the first checkForAppVersion call and reused by later calls.
     */
    private var requestQueue: RequestQueue? = null

    override fun onResume() {
        super.onResume()
        val logString = "checkForAppUpdate onResume appUpdateProcessStarted $appUpdateProcessStarted"
        logUpdateMessage(logString)
        if (appUpdateProcessStarted) {
            getAppUpdateManager().appUpdateInfo.addOnSuccessListener(TaskExecutors.MAIN_THREAD, UpdateAndLoginObserver(this))
        }
    }

    override fun onStart() {
        super.onStart()
        logUpdateMessage("checkForAppUpdate onStart")
        if (Build.VERSION.SDK_INT >= 21) {
            // A value of 0 fetches Remote Config with zero cache expiration, and
            // UpdateCompleteListener decides the next step; any other value goes straight to the
            // update-info query.
            if (AppConstants.lastUpdateCheck == 0L) {
                val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
                mFirebaseRemoteConfig.fetch(0L)
                        .addOnCompleteListener(this, UpdateCompleteListener(mFirebaseRemoteConfig, this))
            } else {
                requestAppUpdateInfo()
            }
        } else {
            // Below API 21 the Play update path is skipped and the server version check runs
            // instead.
            checkForAppVersion()
        }
    }

    override fun onStop() {
        super.onStop()
        getAppUpdateManager().unregisterListener(installStateListener)
    }


    private fun requestAppUpdateInfo() {
        getAppUpdateManager()
                .appUpdateInfo
                .addOnSuccessListener(TaskExecutors.MAIN_THREAD, AppUpdateReferObserver(this))
    }

    /**
     * Open so subclasses can replace it; each call creates a fresh handler and result holder for
     * the listener.
     */
    open fun checkForAppVersion() {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this)
        val appVersionHandler = AppVersionHandler()
        val appVersionResult = AppVersionResult()
        val url = AppConstants.BASE_URL + "api/v1/my_app_version/"
        val volleyStringRequest = AppVersionRequest(url, AppVersionListener(this,
                appVersionHandler, appVersionResult, this),
                DefaultErrorListener)

        // A 30000 ms timeout with 0 retries means one attempt that gives up after 30 seconds, so
        // the 2.0 backoff multiplier is never applied.
        volleyStringRequest.retryPolicy = DefaultRetryPolicy(30000,
                0,
                2.0f)
        requestQueue?.add(volleyStringRequest)
    }

    /**
     * The synchronized lazy hands every caller the same manager, created with this activity as
     * context on first use.
     */
    private val appUpdateManagerLazy = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { AppUpdateManagerFactory.create(this) }

    private fun getAppUpdateManager() = appUpdateManagerLazy.value

    private fun logUpdateMessage(msg: String){
        Log.i("BaseUpdateCheckTest", "updateTest $msg")
    }

    fun showUpdateSnackbar() {
        logUpdateMessage("checkForAppUpdate popupSnackbarForCompleteUpdate")
        // The popup id is matched in onPopupAction, so pressing the action there completes the
        // update.
        DialogHelper.showPopup(
                1993,
                this,
                this,
                "",
                "An update has just been downloaded.",
                "RESTART",
                true,
                null,
                null)
    }


    override fun onPopupAction(action: Int) {
        when(action) {
            // Installs the downloaded update and restarts the app; other action ids are ignored.
            1993 -> getAppUpdateManager().completeUpdate()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1991) {
            logUpdateMessage("checkForAppUpdate onActivityResult resultCode $resultCode")
            val logString = "App Update failed, please try again later!"
            // For request code 1991, any result other than RESULT_OK, including a cancel, shows a
            // short failure toast.
            if (resultCode != RESULT_OK) {
                Toast.makeText(
                    this,
                    logString,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
