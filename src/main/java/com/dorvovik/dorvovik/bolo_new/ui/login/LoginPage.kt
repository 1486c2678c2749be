/*
 * Runs the login screen as an activity that swaps fragments over a background video sized to the
 * screen, and decides when login ends. onCreate either jumps to the second step, when the session
 * is logged in but the profile is incomplete, or shows the phone login fragment and observes the
 * view model's login result. openProfileStep, continueLogin and showRewardDialog chain together,
 * and a completed flow ends in finishLogin, which returns RESULT_OK. The shouldFinish flag set in
 * onCreate cuts that chain short with a plain finish, and the dialog callbacks feed back into the
 * chain by dialog id.
 */
package com.dorvovik.dorvovik.bolo_new.ui.login

import android.content.ClipData
import android.content.ClipboardManager
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.constraintlayout.widget.Group
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProviders
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.base.BaseActivity
import com.google.android.gms.location.LocationServices
import updatecheck.UpdateAndLoginObserver
import navigation.BackClickListener
import alerts.DialogHelper
import utils.StorageUtils
import login.SessionUtils
import timber.log.Timber
import config.AppConstants
import login.PhoneLoginFragment
import login.LoginCallback
import login.ProfileFragment
import login.SecondStepFragment
import login.LoginViewModel
import login.VideoPreparedListener

class LoginPage : BaseActivity(), DialogHelper.DialogListener,
    DialogHelper.PasscodeListener {

    /**
     * Created lazily on first access and scoped to this activity through the view model provider,
     * so it survives configuration changes.
     */
    val viewModel by lazy {
        ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }
    /**
     * Playback position in milliseconds, saved in onPause and restored in onResume; 0 means start
     * without seeking.
     */
    var videoPosition = 0
    var loginFragment: PhoneLoginFragment? = null
    /**
     * Set only when onCreate enters the second step for an already logged-in session;
     * continueLogin then finishes without calling setResult(RESULT_OK).
     */
    var shouldFinish = false

    override fun initContent() {
        if (AppConstants.SHOW_GAANA) {
            if (loginFragment?.isViewCreated == true) {
                (loginFragment?.view?.findViewById<View>(R.id.group_gaana) as Group).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Checks three cases in order: finish when shouldFinish is set, start viewModel.login()
     * observed by LoginCallback when SHOW_GAANA is on, or else go to the reward dialog.
     */
    fun continueLogin() {
        if (shouldFinish) {
            finish()
        } else if (AppConstants.SHOW_GAANA) {
            viewModel.login()
                .observe(this, LoginCallback(this, 0))
        } else {
            showRewardDialog()
        }
    }

    /**
     * The reward dialog appears only when SHOW_DIAMONDS is non-empty and the phone or email result
     * succeeded; finishLogin is then left to the confirm or dismiss callback for id 105, and in
     * every other case it runs at once.
     */
    fun showRewardDialog() {
        if (AppConstants.SHOW_DIAMONDS.isNotEmpty()) {
            if (viewModel.phoneResult?.isSuccess == true || viewModel.emailResult?.isSuccess == true) {
                DialogHelper.showDialog(
                    105,
                    this,
                    this,
                    "Congratulations!!",
                    AppConstants.SHOW_DIAMONDS,
                    null,
                    "Awesome",
                    true,
                    null,
                    true,
                    ResourcesCompat.getDrawable(resources, R.drawable.noto_party_popper, theme)
                )
                // Returning here keeps finishLogin from running before the user closes the dialog.
                return
            }
        }
        finishLogin()
    }

    /**
     * A profile counts as complete only when basic info, email and avatar are all present;
     * otherwise the background views are hidden and ProfileFragment takes over.
     */
    fun openProfileStep() {
        val hasProfile = viewModel.hasBasicInfo() && viewModel.hasEmail() && viewModel.hasAvatar()
        if (hasProfile) {
            Timber.tag("LoginPage").d("openUpdateProfileFragment profile updated")
            viewModel.saveProfile()
            // After saving, a successful phone or email result leads to the second step; without
            // one the flow goes straight to continueLogin.
            if (viewModel.phoneResult?.isSuccess == true || viewModel.emailResult?.isSuccess == true) {
                showSecondStep()
            } else {
                continueLogin()
            }
        } else {
            Timber.tag("LoginPage").d("openUpdateProfileFragment update profile")
            findViewById<ImageView>(R.id.iv_cross).visibility = View.GONE
            findViewById<TextView>(R.id.tv_account).visibility = View.GONE
            findViewById<VideoView>(R.id.videoView).visibility = View.GONE
            replaceFragment(
                ProfileFragment::class.java.getSimpleName(),
                ProfileFragment(),
                true,
                1
            )
        }
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        setTheme(R.style.LightTheme2020)
        setContentView(R.layout.page_login)
        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Builds an android.resource URI from the package name and raw resource id, so the video
        // is played from inside the app package.
        val uri = Uri.parse(("android.resource://" + packageName + "/" + R.raw.loginbackground))
        findViewById<VideoView>(R.id.videoView).setVideoURI(uri)
        var screenWidth: Int
        // API 30 and later read the window bounds; older versions use the deprecated display
        // metrics. SCREEN_HEIGHT only grows, so a stored 2000 becomes 2200 but stays 2000 against
        // 1800, while SCREEN_WIDTH is always overwritten.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bounds = getSystemService(WindowManager::class.java).currentWindowMetrics.bounds
            if (AppConstants.SCREEN_HEIGHT < bounds.height()) {
                AppConstants.SCREEN_HEIGHT = bounds.height()
            }
            screenWidth = bounds.width()
        } else {
            val metrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getMetrics(metrics)
            if (AppConstants.SCREEN_HEIGHT < metrics.heightPixels) {
                AppConstants.SCREEN_HEIGHT = metrics.heightPixels
            }
            screenWidth = metrics.widthPixels
        }
        AppConstants.SCREEN_WIDTH = screenWidth
        // Stretches the video view to the stored screen size so it fills the window behind the
        // fragments.
        val parameter = findViewById<VideoView>(R.id.videoView).getLayoutParams()
        parameter.width = AppConstants.SCREEN_WIDTH
        parameter.height = AppConstants.SCREEN_HEIGHT
        findViewById<VideoView>(R.id.videoView).setLayoutParams(parameter)
        findViewById<VideoView>(R.id.videoView).setOnPreparedListener(VideoPreparedListener(this))
        findViewById<ImageView>(R.id.iv_logo).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_cross).setOnClickListener(BackClickListener(this))
        // Requests the last known location once; only a successful result reaches LoginCallback,
        // which gets 1 as its second argument.
        LocationServices.getFusedLocationProviderClient(this).getLastLocation()
            .addOnSuccessListener(this, LoginCallback(this, 1))
        // This branch skips both the phone login fragment and the login result observer.
        if (SessionUtils.isLoggedIn(this) && !SessionUtils.isProfileComplete(this)) {
            shouldFinish = true
            showSecondStep()
        } else {
            viewModel.loginResultLiveData.observe(
                this,
                UpdateAndLoginObserver(this)
            )
            loginFragment = PhoneLoginFragment()
            replaceFragment(
                PhoneLoginFragment::class.java.getSimpleName(),
                loginFragment,
                true,
                1
            )
        }
    }

    /**
     * Location results delivered through this override are ignored.
     */
    override fun onLocationResult(locationType: String, location: Location) {
    }

    /**
     * Updates online state and checks the region before reporting RESULT_OK, so the caller
     * receives success only after both calls return.
     */
    fun finishLogin() {
        Timber.tag("LoginPage").d("updateOnlineState")
        StorageUtils.updateOnlineState(this)
        checkRestrictedRegion()
        setResult(RESULT_OK)
        finish()
    }

    fun hideProgressBar() {
        findViewById<View>(R.id.progress_bar).visibility = View.GONE
    }

    fun showProgressBar() {
        findViewById<View>(R.id.progress_bar).visibility = View.VISIBLE
    }

    fun showSecondStep() {
        findViewById<ImageView>(R.id.iv_cross).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_account).visibility = View.GONE
        findViewById<VideoView>(R.id.videoView).visibility = View.GONE
        replaceFragment(
            SecondStepFragment::class.java.getSimpleName(),
            SecondStepFragment(),
            true,
            1
        )
    }

    /**
     * dialogId is not used; any dialog's code goes to the clipboard as plain text.
     */
    override fun onCopyCode(dialogId: Int, text: String) {
        val clipboard: ClipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Code Copied", text)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, "Code Copied", Toast.LENGTH_SHORT).show();
    }

    /**
     * Only dialog 105, the one showRewardDialog opens, completes login here; other ids are
     * ignored.
     */
    override fun onDialogConfirm(dialogID: Int) {
        if (dialogID == 105) {
            finishLogin()
        }
    }

    /**
     * Cancelling dialog 101 moves on to the reward dialog, which may itself finish login at once.
     */
    override fun onDialogCancel(dialogID: Int) {
        if (dialogID == 101) {
            showRewardDialog()
        }
    }

    override fun onDialogDismiss(dialogID: Int) {
        if (dialogID == 105) {
            finishLogin()
        }
    }

    /**
     * With one back-stack entry, back closes the activity. On a visible second step it clears the
     * session and continues login. A visible profile step ignores back, and any other state pops
     * one entry and logs a failed pop instead of rethrowing it.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.getBackStackEntryCount() == 1) {
            finish()
        } else {
            val f = supportFragmentManager.findFragmentByTag(SecondStepFragment::class.java.getSimpleName()) as SecondStepFragment?
            if (f != null && f.isVisible()) {
                // Because the session is cleared first, skipping the second step leaves no
                // logged-in session; when shouldFinish is set, the activity then simply finishes.
                SessionUtils.clearSession(this)
                continueLogin()
            } else {
                val f = supportFragmentManager.findFragmentByTag(ProfileFragment::class.java.getSimpleName()) as ProfileFragment?
                if (f == null || !f.isVisible) {
                    try {
                        supportFragmentManager.popBackStack()
                    } catch (e: Exception) {
                        Timber.tag("LoginPage").e("onBackPressed " + e)
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The position is read before pausing so onResume can seek back to it.
        videoPosition = findViewById<VideoView>(R.id.videoView).getCurrentPosition()
        findViewById<VideoView>(R.id.videoView).pause()
    }

    override fun onResume() {
        super.onResume()
        // A saved position of 0 skips seeking and plays from the start.
        if (videoPosition != 0) {
            findViewById<VideoView>(R.id.videoView).seekTo(videoPosition)
        }
        findViewById<VideoView>(R.id.videoView).start()
    }
}
