/*
 * Shows a two-tab leaderboard (streamers and gifters) and a banner that mirrors a background
 * upload service. onCreate requests a token, then builds the screen at once if logged in, or opens
 * login and builds it later in onLoginSuccess. setupLeaderboard inflates the layout, reads the
 * start page from the intent and wires the TabLayout to a ViewPager whose TabAdapter creates each
 * tab's fragment once and reuses it. A location result passes the token and optional location to
 * the view model to fetch leaderboard data. The activity sets itself as the service's static
 * upload listener in onResume and clears it in onDestroy, and upload callbacks are posted to the
 * UI thread.
 */
package com.dorvovik.dorvovik.bolo_new.ui.leaderboard

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.base.BaseMainActivity
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage
import com.dorvovik.dorvovik.servies.UploadVideoService
import com.google.android.material.tabs.TabLayout
import io.paperdb.Paper
import androidx.core.content.res.ResourcesCompat
import navigation.BackClickListener
import clicks.RetryOrReferClickListener
import banners.UploadProgressTask
import banners.UploadStatusTask
import utils.AppUtils
import leaderboard.CloseClickListener
import alerts.DialogHelper
import leaderboard.GiftersFragment
import leaderboard.LeaderboardViewModel
import leaderboard.StreamersFragment
import leaderboard.TabSelectedListener

class LeaderboardPage : BaseMainActivity(), UploadVideoService.UploadListener, DialogHelper.PasscodeListener {

    companion object {
        const val DEFAULT_PAGE = 0
    }

    /**
     * Resolved on first use and scoped to this activity through ViewModelProviders, so the same
     * instance survives configuration changes.
     */
    private val leaderboardViewModel: LeaderboardViewModel by lazy {
        ViewModelProviders.of(this).get(LeaderboardViewModel::class.java)
    }
    private val handler = Handler()
    private val runnable = Runnable { }

    private val requestCodeFirst = 9097
    private val requestCodeSecond = 9099

    /**
     * These two fields cache the tab fragments, so each getItem call for a position returns the
     * same instance.
     */
    private var giftersFragment: GiftersFragment? = null
    private var streamersFragment: StreamersFragment? = null

    /**
     * Index of the tab opened first: 0 is "Top Streamers", 1 is "Top Gifters". It stays 0 unless
     * the intent carries "start_page".
     */
    private var startPage = 0

    /**
     * Runs after openLoginPage succeeds and builds the screen that onCreate skipped.
     */
    override fun onLoginSuccess() {
        setupLeaderboard()
    }

    override fun getHostActivity(): Activity {
        return this
    }

    override fun initContent() {
    }


    override fun onBackPressed() {
        finish()
    }

    /**
     * The flags clear the existing task before TrendingFollowingPage starts, so pressing back from
     * there does not return to this leaderboard.
     */
    override fun onLoginCancelled() {
        Toast.makeText(this, "Login is required", Toast.LENGTH_SHORT).show()
        val intent = Intent(this, TrendingFollowingPage::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    override fun onLocationResult(token: String?, location: Location?) {
        // A null or empty token ends here with no fetch. The location may be null, as when
        // location permission is denied.
        if (token.isNullOrEmpty()) return
        leaderboardViewModel.fetchLeaderboard(token, this.loggedIn, location)
    }

    private fun obtainStreamersFragment(): StreamersFragment {
        if (streamersFragment == null) {
            timber.log.Timber.tag("LeaderboardPage").i("streamersFragment: ")
            streamersFragment = StreamersFragment()
        }
        return streamersFragment!!
    }

    /**
     * Called from onCreate or onLoginSuccess, and each call sets the content view again. It must
     * run before any findViewById below, which all look up views in this layout.
     */
    fun setupLeaderboard() {
        setContentView(R.layout.layout_leaderboard)
        intent?.let {
            if (it.hasExtra("start_page")) {
                startPage = it.getIntExtra("start_page", DEFAULT_PAGE)
            }
        }
        // With only two pages, a limit of 1 keeps both fragments alive while swiping.
        findViewById<ViewPager>(R.id.view_pager_leaderboard)?.offscreenPageLimit = 1
        findViewById<TabLayout>(R.id.tabs_leaderboard)?.tabMode = TabLayout.MODE_FIXED
        // The second argument selects the tab only while the count is still 0, so only the first
        // tab added starts selected.
        findViewById<TabLayout>(R.id.tabs_leaderboard)
            ?.addTab(findViewById<TabLayout>(R.id.tabs_leaderboard).newTab().setText("Top Streamers"), findViewById<TabLayout>(R.id.tabs_leaderboard).tabCount == 0)
        findViewById<TabLayout>(R.id.tabs_leaderboard)
            ?.addTab(findViewById<TabLayout>(R.id.tabs_leaderboard).newTab().setText("Top Gifters"), findViewById<TabLayout>(R.id.tabs_leaderboard).tabCount == 0)

        findViewById<ViewPager>(R.id.view_pager_leaderboard)
            ?.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById<TabLayout>(R.id.tabs_leaderboard)))
        findViewById<TabLayout>(R.id.tabs_leaderboard)?.setupWithViewPager(findViewById<ViewPager>(R.id.view_pager_leaderboard))
        // The adapter's page count is read from the tab layout at this moment, and getPageTitle
        // supplies the tab titles.
        findViewById<ViewPager>(R.id.view_pager_leaderboard)?.adapter = TabAdapter(supportFragmentManager, findViewById<TabLayout>(R.id.tabs_leaderboard).getTabCount())
        findViewById<ViewPager>(R.id.view_pager_leaderboard).currentItem = startPage
        // Replace each tab with a text view, highlighting the start page
        for (i in 0 until findViewById<TabLayout>(R.id.tabs_leaderboard).tabCount) {

            val tab = findViewById<TabLayout>(R.id.tabs_leaderboard).getTabAt(i)
            // A TextView is created only when the tab exists; for a null tab every following step
            // is skipped by the safe calls.
            val customView = tab?.let { TextView(this) }
            tab?.customView = customView
            customView?.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            customView?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            customView?.text = tab?.text
            customView?.textSize = 16f
            // Only the start page gets the dark colour here. For example, start_page = 1 colours
            // "Top Gifters" dark and "Top Streamers" grey.
            if (i == startPage)
                customView?.setTextColor(ResourcesCompat.getColor(resources, R.color.dark_campaign_text_color, theme))
            else
                customView?.setTextColor(ResourcesCompat.getColor(resources, R.color.grey_text_color, theme))
        }

        findViewById<TabLayout>(R.id.tabs_leaderboard)?.addOnTabSelectedListener(TabSelectedListener(this))
        findViewById<ImageView>(R.id.iv_back)?.setOnClickListener(BackClickListener(this))

        findViewById<TextView>(R.id.tv_heading_edit_prof).text = "Leaderboard"

        findViewById<Button>(R.id.close).setOnClickListener(CloseClickListener(this))
        findViewById<Button>(R.id.retry_upload).setOnClickListener(RetryOrReferClickListener(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setupLeaderboard inflates the layout, so the views pick it up.
        setTheme(R.style.LightTheme2020)
        // A failed token request is only logged, so the screen still opens.
        try {
            requestFirebaseToken()
        } catch (e: Exception) {
            timber.log.Timber.tag("LeaderboardPage").d("getFirebaseToken %s", e.toString())
        }
        if (loggedIn) {
            setupLeaderboard()
        } else {
            openLoginPage()
        }
    }

    override fun onDestroy() {
        // The listener is cleared only while it is still this instance, so a newer screen that
        // registered itself stays hooked up.
        if (UploadVideoService.uploadListener === this) UploadVideoService.uploadListener = null
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Location permission result
        if (requestCode == 1224) {
            // Empty results (a cancelled request) are handled like a denial, so the leaderboard is
            // still fetched, without a location. A grant goes on to fetchLastLocation.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                onLocationResult(firebaseToken, null)
            } else {
                fetchLastLocation()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // "yes" is written by closeDownloadBanner. The banner is hidden here first, but if the
        // service is running the block below makes it visible again.
        val download = Paper.book().read<String>("close_download")
        if (download != null && download == "yes") {
            findViewById<RelativeLayout>(R.id.download_progress)?.visibility = View.GONE
        }
        UploadVideoService.uploadListener = this
        try {
            if (AppUtils.isServiceRunning(UploadVideoService::class.java, this)) {
                findViewById<RelativeLayout>(R.id.download_progress)?.visibility = View.VISIBLE
                findViewById<Button>(R.id.retry_upload)?.visibility = View.GONE
                // An error message takes priority: it replaces the title and shows the close
                // button, and the progress bar is not updated.
                if (UploadVideoService.last_error_message != null && UploadVideoService.last_error_message.isNotEmpty()) {
                    findViewById<TextView>(R.id.upper_title)?.text = UploadVideoService.last_error_message
                    findViewById<Button>(R.id.close)?.visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.upper_title)?.text = UploadVideoService.uploadTitle
                    findViewById<ProgressBar>(R.id.progress_uploading)?.progress = UploadVideoService.uploadProgress
                }
                val vbImage = findViewById<ImageView>(R.id.vb_image)
                if (vbImage != null) {
                    if (UploadVideoService.thumbUri != null) {
                        val uri = Uri.parse(UploadVideoService.thumbUri)
                        vbImage.setImageURI(uri)
                    }

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The fm!! assertion throws if no fragment manager is given.
     */
    internal inner class TabAdapter(fm: FragmentManager?, private var count: Int) : FragmentPagerAdapter(fm!!) {
        override fun getItem(position: Int): Fragment {
            // Any position other than 0 or 1 falls back to the streamers fragment, while
            // getPageTitle returns null for it.
            return if (position == 0) {
                obtainStreamersFragment()
            } else if (position == 1) {
                if (giftersFragment == null) {
                    timber.log.Timber.tag("LeaderboardPage").i("giftersFragment: ")
                    giftersFragment = GiftersFragment()
                }
                giftersFragment!!
            } else {
                obtainStreamersFragment()
            }
        }

        override fun getCount(): Int {
            return count
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return if (position == 0) {
                "Top Streamers"
            } else if (position == 1) {
                "Top Gifters"
            } else {
                null
            }
        }
    }

    override fun onUploadStatusChanged(status: Int, thumb: String?, isImage: Boolean, error: String?) {
        try {
            // Service callbacks may arrive off the main thread. runOnUiThread queues the task, or
            // runs it at once when already on the UI thread.
            runOnUiThread(UploadProgressTask(this, error, thumb, status, isImage))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onVideoUploadUpdate(message: String, isViewVisible: Boolean) {
        try {
            runOnUiThread(UploadStatusTask(this, message, isViewVisible))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Required by the listener interface; this screen ignores the event.
     */
    override fun onSeekForwardIncrementChanged(position: Int) {

    }

    /**
     * Required by the listener interface; this screen ignores the event.
     */
    override fun onAudioSessionChanged(id: Int) {

    }

    fun closeDownloadBanner() {
        // The flag persists, so later onResume calls also hide the banner unless an upload service
        // is running.
        Paper.book().write("close_download", "yes")
        findViewById<RelativeLayout>(R.id.download_progress)?.visibility = View.GONE
    }
}
