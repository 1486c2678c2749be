/*
 * Login-gated screen that lists redemptions in a vertical RecyclerView with a paging scroll
 * listener. onCreate applies the theme, inflates the layout and sets the heading and back button.
 * initContent either wires the adapter, starts viewModel.load() and observes redemptions, or opens
 * the login page when no user is logged in. onBackPressed sends the user to CurrentUserProfilePage
 * when this screen is the only activity in its task, so back does not simply exit.
 */
package com.dorvovik.dorvovik.bolo_new.ui.brand_partnership

import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import brandpartnership.RedemptionsAdapter
import brandpartnership.RedemptionsScrollListener
import brandpartnership.RedemptionsViewModel
import com.dorvovik.dorvovik.CurrentUserProfilePage
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.base.BaseLoginRequiredActivity
import listeners.PageResultObserver
import listeners.BackRetryClickListener
import timber.log.Timber

class AllRedemptionsActivity : BaseLoginRequiredActivity() {
    private var pending = false
    private val viewModelLazy = kotlin.lazy { ViewModelProviders.of(this).get(RedemptionsViewModel::class.java)}
    private lateinit var adapter: RedemptionsAdapter

    override fun initContent() {
        if (intent.action != null) {
            val data: Uri? = intent.data
            if (data.toString().contains("redemptions/")) {
                val uuid: String = data.toString().replace(
                    "https://www.app.example/redemptions/",
                    ""
                )
            }
        }
        if (intent.hasExtra("redemptions")) intent.getStringExtra("redemptions")
        // When logged out, none of the list views are wired and only openLoginPage runs.
        if (loggedIn) {
            (Timber.tag(AllRedemptionsActivity::class.java.simpleName).i("onClick: logged in"))
            adapter = RedemptionsAdapter(this)
            val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            (findViewById<View>(R.id.rv_shows) as RecyclerView).layoutManager = layoutManager
            (findViewById<View>(R.id.rv_shows) as RecyclerView).adapter = adapter
            (findViewById<View>(R.id.rv_shows) as RecyclerView).addOnScrollListener(RedemptionsScrollListener(this, layoutManager))

            // The load starts before observing, but LiveData delivers its latest value when the
            // observer attaches, so no result is missed.
            viewModel.load()
            viewModel.redemptions.observe(this, PageResultObserver(this))
        } else {
            openLoginPage()
        }
    }
    private val viewModel : RedemptionsViewModel
        get() =viewModelLazy.value
    override fun onBackPressed() {
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // The first entry of the running-task list is treated as this activity's task.
        val list = activityManager.getRunningTasks(10)
        // A task with one activity means back would leave the app, so a fresh task is started on
        // the profile page, with CLEAR_TASK | NEW_TASK, and this activity is finished.
        if (list[ZERO].numActivities == 1) {
            val topActivity = list[ZERO].topActivity
            if (topActivity!!.className == AllRedemptionsActivity::class.java.name) {
                val intent = Intent(this, CurrentUserProfilePage::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }
        }
        super.onBackPressed()
    }
    override fun onLoginSuccess() {
    }

    override fun onLoginCancelled() {
    }

    override fun onLocationResult(value: String?, location: Location?) {

    }

    override fun getHostActivity(): Activity {
        return this@AllRedemptionsActivity
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Set before setContentView so the inflated layout picks up this theme.
        setTheme(R.style.DarkTheme2020)
        setContentView(R.layout.activity_booked_shows)
        (findViewById<View>(R.id.tv_heading_edit_prof) as TextView).text = getString(R.string.all_redemptions)
        (findViewById<View>(R.id.iv_back) as ImageView).setOnClickListener(BackRetryClickListener(this))
    }
    companion object {
        /**
         * Index of the first entry in the running-task list.
         */
        private const val ZERO = 0
    }
}
