/*
 * Shows the user's notifications as grouped rows in a RecyclerView, backed by a
 * NotificationViewModel that onCreate asks for the first page and onStart refreshes. The same
 * notificationList object is handed to the adapter and later indexed by onItemClicked, and
 * scrolling near the end of the list requests more from the view model. The page also restores an
 * upload banner from UploadVideoService's static fields. onPause stores a timestamp that onResume
 * compares with AppConstants.PAUSE_TIMEOUT to decide whether to restart at TrendingFollowingPage.
 */
package com.dorvovik.dorvovik.bolo_new.ui.notification

import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorvovik.dorvovik.CurrentUserProfilePage
import com.dorvovik.dorvovik.ProfilePage
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.base.BaseActivity
import com.dorvovik.dorvovik.edit_profile.EditProfileNewPage
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage
import com.dorvovik.dorvovik.landing.LandingPage
import com.dorvovik.dorvovik.servies.UploadVideoService
import com.dorvovik.dorvovik.wrapper.WrapContentLinearLayoutManager
import notificationlist.NotificationGroup
import notificationlist.NotificationItem
import io.paperdb.Paper
import banners.UploadProgressTask
import banners.UploadStatusTask
import utils.AnalyticsTracker
import utils.ApiHelper
import utils.AppUtils
import kotlinx.coroutines.launch
import alerts.DialogHelper
import timber.log.Timber
import notificationlist.RefreshRunnable
import config.AppConstants
import notificationlist.NotificationListCallback
import notificationlist.NotificationActionListener
import notificationlist.NotificationAdapter
import notificationlist.NotificationClickListener
import notificationlist.NotificationRefreshListener
import notificationlist.NotificationViewModel

class NotificationPage : BaseActivity(), UploadVideoService.UploadListener,
    NotificationListCallback.ItemListener, DialogHelper.PasscodeListener {
    var adapter: NotificationAdapter? = null
    /**
     * Set when the RecyclerView reports scroll state 1 (dragging) and cleared when a page fetch
     * fires, so only a user drag can trigger loading the next page.
     */
    var userScrolling = false
    /**
     * Replaced in onCreate before the adapter is built; the adapter and onItemClicked both use
     * this same object, so reassigning it later would leave the adapter holding the old list.
     */
    var notificationList = mutableListOf<NotificationGroup>()
    /**
     * Built on first access through getViewModel and scoped to this activity, so it outlives
     * configuration changes.
     */
    private val viewModelLazy by lazy {
        ViewModelProviders.of(this).get(NotificationViewModel::class.java)
    }
    var handler: Handler? = Handler()
    var refreshRunnable: Runnable? = RefreshRunnable(this)

    override fun initContent() {
    }

    /**
     * For request code 1224, a grant fetches the last location. A denial or an empty result, as
     * when the request is cancelled, calls onLocationResult with the Firebase token and no
     * Location, so the fetch still runs without coordinates.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1224) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchLastLocation()
            } else {
                onLocationResult(firebaseToken, null)
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Paper.init(this)
        setContentView(R.layout.activity_notification)
        // A token failure is only logged, so the rest of the page is still set up.
        try { requestFirebaseToken() } catch (e: Exception) { Timber.tag("NotificationPage").d("getFirebaseToken %s", e.toString()) }

        findViewById<Button>(R.id.close).setOnClickListener(NotificationClickListener(this, 1))
        findViewById<Button>(R.id.retry_upload).setOnClickListener(NotificationActionListener(this, 2))

        val str2 = ApiHelper.getLanguage(this)
        // Maps the stored language code to the field the adapter reads titles from. Codes 1 and 3
        // to 11 have their own field, and any other value, including 2 or null, falls back to
        // hindi_title.
        val buildTitleLanguageVR = when (str2) {
            "1" -> "title"
            "3" -> "tamil_title"
            "4" -> "telgu_title"
            "5" -> "bengali_title"
            "6" -> "kannada_title"
            "7" -> "malayalam_title"
            "8" -> "gujrati_title"
            "9" -> "marathi_title"
            "10" -> "punjabi_title"
            "11" -> "odia_title"
            else -> "hindi_title"
        }

        notificationList= mutableListOf()
        adapter = NotificationAdapter(notificationList, this, buildTitleLanguageVR, this)
        findViewById<RecyclerView?>(R.id.notification_rv)?.layoutManager = WrapContentLinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
        findViewById<RecyclerView?>(R.id.notification_rv)?.adapter = adapter

        // Observes notificationsLiveData through a NotificationRefreshListener, then asks for the
        // first page.
        getViewModel().notificationsLiveData.observe(this, NotificationRefreshListener(this, 2))
        getViewModel().fetchNotifications()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(NotificationActionListener(this, 0))
        findViewById<SwipeRefreshLayout?>(R.id.pullToRefresh)
            ?.setOnRefreshListener(NotificationRefreshListener(this, 0))
        findViewById<TextView?>(R.id.tv_retry)?.setOnClickListener(NotificationClickListener(this, 0))

        findViewById<TextView>(R.id.tv_read_all).setOnClickListener(NotificationActionListener(this, 1))
        findViewById<RecyclerView?>(R.id.notification_rv)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newScrollState: Int) {
                super.onScrollStateChanged(recyclerView, newScrollState)
                if (newScrollState == 1) userScrolling = true
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val itemLM = recyclerView.layoutManager as WrapContentLinearLayoutManager?
                if (itemLM == null) return
                // Worked example: with 10 visible rows starting at position 38 of 50 items, 10 +
                // 38 = 48 >= 50 - 2, so the next page is requested. Starting at position 37 gives
                // 47, and nothing happens.
                val visibleCount = itemLM.childCount
                val totalCount = itemLM.itemCount
                val firstVisible = itemLM.findFirstVisibleItemPosition()
                // Load the next page once the user has scrolled close to the end of the list
                if (userScrolling
                    && visibleCount + firstVisible >= totalCount - 2
                ) {
                    // Cleared before the fetch so further onScrolled calls from the same gesture
                    // send no duplicate requests until the user drags again.
                    userScrolling = false
                    getViewModel().fetchNotifications()
                }
                // Pull-to-refresh is enabled only while the first item is the top visible row, so
                // a downward swipe in mid-list scrolls instead of refreshing.
                findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).setEnabled(itemLM.findFirstVisibleItemPosition() == 0)
            }
        })
    }

    override fun onStart() {
        super.onStart()

        // Runs each time the page becomes visible, including on return from a screen opened by a
        // notification. notifyDataSetChanged then redraws whatever notificationList currently
        // holds.
        getViewModel().refreshNotifications()
        adapter?.notifyDataSetChanged()

    }

    fun getViewModel(): NotificationViewModel {
        return viewModelLazy
    }

    override fun isFollowing(pk: Long): Boolean {
        // followingIds holds ids as strings, so pk is converted before the lookup. A null
        // collection counts as not following.
        return getViewModel().followingIds?.contains(pk.toString() + "") ?: false
    }

    override fun onPause() {
        AnalyticsTracker.getInstance(this).logEvent("NotificationPage", "PAUSED")
        // Cancels any pending refreshRunnable callback so it cannot run while the page is paused.
        if (handler != null && refreshRunnable != null) handler?.removeCallbacks(refreshRunnable!!)
        // Stored as a string; onResume parses it back to measure how long the page was away.
        Paper.book().write("paused_time", "" + System.currentTimeMillis())
        super.onPause()
    }

    /**
     * A stored "yes" under close_download hides the banner first. If the upload service is
     * running, the banner is shown again with the retry button hidden. With no upload title, the
     * default title and current progress are shown. With a title, that title and the close button
     * are shown. The thumbnail is set only when thumbPath is non-null.
     */
    fun restoreUploadState() {
        val closeDownload = Paper.book().read<String?>("close_download")
        if (closeDownload != null && "yes" == closeDownload) findViewById<RelativeLayout?>(R.id.download_progress)?.setVisibility(View.GONE)
        // Registered before the service check so later progress and status calls reach this page
        // even if no upload is running yet.
        UploadVideoService.uploadListener = this
        try {
            if (AppUtils.isServiceRunning(UploadVideoService::class.java, this)) {
                findViewById<RelativeLayout?>(R.id.download_progress)?.setVisibility(View.VISIBLE)
                findViewById<Button?>(R.id.retry_upload)?.setVisibility(View.GONE)
                if (UploadVideoService.uploadTitle == null || UploadVideoService.uploadTitle == "") {
                    findViewById<TextView?>(R.id.upper_title)?.setText(UploadVideoService.defaultUploadTitle)
                    findViewById<ProgressBar?>(R.id.progress_uploading)?.setProgress(UploadVideoService.uploadProgress)
                } else {
                    findViewById<TextView?>(R.id.upper_title)?.setText(UploadVideoService.uploadTitle)
                    findViewById<Button?>(R.id.close)?.setVisibility(View.VISIBLE)
                }
                if (findViewById<ImageView?>(R.id.vb_image) != null && UploadVideoService.thumbPath != null) findViewById<ImageView?>(R.id.vb_image)?.setImageURI(Uri.parse(UploadVideoService.thumbPath))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        // Clears the static listener only if it still points here, so another page that registered
        // itself since then stays attached.
        if (UploadVideoService.uploadListener === this) UploadVideoService.uploadListener = null
        super.onDestroy()
    }

    override fun onUploadProgress(progress: Int) {
    }

    override fun onUploadError(error: Int) {
    }

    override fun showMessage(message: String, success: Boolean) {
        try {
            // runOnUiThread makes the view update run on the main thread whichever thread calls
            // this. showUploadStatus posts its task the same way.
            runOnUiThread(UploadStatusTask(this, message, success))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showUploadStatus(uploadStatus: Int, upper_title_text: String, uploadImageVisibility: Boolean, image_path: String) {
        try {
            runOnUiThread(UploadProgressTask(this, image_path, upper_title_text, uploadStatus, uploadImageVisibility))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        Paper.init(this)
        val pausedTime = Paper.book().read<String?>("paused_time")
        // A stored value that is not a number makes toLong throw; the catch skips the timeout
        // check and the page stays.
        if (pausedTime != null && pausedTime.isNotEmpty()) {
            try {
                // After a long pause the app starts over from the feed
                if (System.currentTimeMillis() - pausedTime.toLong() > AppConstants.PAUSE_TIMEOUT) {
                    val mainIntent = Intent(this, TrendingFollowingPage::class.java)
                    mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(mainIntent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        AnalyticsTracker.getInstance(this).logEvent("NotificationPage", "STARTED")
        try { restoreUploadState() } catch (e: java.lang.Exception) { Timber.tag("NotificationPage").e("exception $e") }
    }

    override fun onLocationResult(location: String?, loc: Location?) {
        // Only a non-empty token string triggers fetchWithLocation; a null or empty token fetches
        // nothing.
        location?.let {
            if (it.isNotEmpty()) getViewModel()!!.fetchWithLocation(it, true, loc)
        }
    }
    /**
     * fpos indexes the group in notificationList and pos the item inside that group, and the
     * clicked item is written back at that slot. The read mark is launched before navigation.
     * Types 2, 3 and 10 open LandingPage with the comment and video ids, 4 opens ProfilePage, 7
     * opens CurrentUserProfilePage, and 9 opens EditProfileNewPage and returns. Any other type
     * opens LandingPage with the target id. A null item or a bad index throws, and the catch only
     * prints it, so nothing opens.
     */
    override fun onItemClicked(notificationItem: NotificationItem?, pos: Int, fpos: Int) {
        try {
            Timber.tag("NotificationPage").d("onItemClick notification = %s %s %s", pos, fpos, notificationItem)
            val action = notificationItem!!.type
            val targetId = ""+notificationItem.targetId
            val notificationTypeGroup = notificationList[fpos]
            notificationTypeGroup.items?.set(pos, notificationItem)
            val notiId = ""+notificationItem.notificationId
            val notificationViewModel = getViewModel()
            notificationViewModel.viewModelScope.launch {
                notificationViewModel.markNotificationRead(notiId)
            }
            var intentTH: Intent? = Intent(this, LandingPage::class.java).putExtra("id", targetId)
            when (action) {
                "2", "3", "10" -> {
                    intentTH = Intent(this, LandingPage::class.java).putExtra("comment_id", targetId).putExtra("id", ""+notificationItem.videoId)
                }
                "4" -> {
                    intentTH = Intent(this, ProfilePage::class.java).putExtra("user_id_following", targetId).putExtra("from_notification", true)
                }
                "7" -> {
                    intentTH = Intent(this, CurrentUserProfilePage::class.java)
                }
                "9" -> {
                    startActivity(Intent(this, EditProfileNewPage::class.java))
                    return
                }

            }
            startActivity(intentTH)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hideDownloadProgress() {
        // Persists the flag so restoreUploadState keeps the banner hidden on later resumes.
        Paper.book().write("close_download", "yes")
        if (findViewById<RelativeLayout?>(R.id.download_progress) != null) findViewById<RelativeLayout?>(R.id.download_progress)?.setVisibility(View.GONE)
    }
    override fun onFollowClicked(notificationItem: NotificationItem?, pos: Int, fpos: Int) {
        // The toast is shown on every tap, even when no follow request is started.
        Toast.makeText(this, "Followed", Toast.LENGTH_SHORT).show()
        val notificationViewModel = getViewModel()
        if (!notificationViewModel.followInProgress) {
            // Set before launching, so further taps while the flag is set start no second request.
            notificationViewModel.followInProgress = true
            notificationViewModel.viewModelScope.launch {
                notificationViewModel.followNotificationUser(notificationItem)
            }
        }
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = menuInflater
        // Adds the mark_all_read menu entries to the options menu.
        inflater.inflate(R.menu.mark_all_read, menu)
        return super.onCreateOptionsMenu(menu)
    }
    companion object {
        const val DEFAULT_FLAG = 0
    }
}
