/*
 * Activity that lists blocked users and lets the user open a profile or unblock someone. The list
 * comes from the view model's blockedUsers live data, with a scroll listener attached to the
 * recycler, and it is refreshed on every resume. Unblocking is a two-step flow tied to dialog
 * request code 1256: confirmUnblock stores the user in selectedUser and shows the dialog. The
 * dialog callbacks then either clear selectedUser or launch the view model's unblockUser in its
 * scope. That call reports into a fresh MutableLiveData that this page observes.
 */
package com.dorvovik.dorvovik.bolo_new.ui.block

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import blocking.BlockedUsersAdapter
import blocking.BlockedUsersScrollListener
import blocking.BlockedUsersViewModel
import com.dorvovik.dorvovik.ProfilePage
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.base.BaseActivity
import dialogs.DialogHelper
import dialogs.DialogHelper.PasscodeListener
import blocking.BlockedUser
import kotlinx.coroutines.launch
import listeners.PageResultObserver
import listeners.BackRetryClickListener
import navigation.BackClickListener
import observers.BaseScreenCallback
import resource.Resource
import timber.log.Timber

class BlockedUsersPage : BaseActivity(), BlockedUsersAdapter.Listener,PasscodeListener {
    /**
     * Holds the user between confirmUnblock and the dialog callback; null means no unblock is
     * pending.
     */
    var selectedUser = null as BlockedUser?
    private var pending = false

    override fun openProfile(user: BlockedUser?) {
        // user!! throws if the adapter passes null, so callers must supply a user.
        startActivity(Intent(this@BlockedUsersPage, ProfilePage::class.java).putExtra("user_id", user!!.id))
    }
    /**
     * The view model is created lazily on first access, after the activity exists, and
     * ViewModelProviders keeps the same instance across configuration changes.
     */
    private val viewModelLazy = kotlin.lazy { ViewModelProviders.of(this).get(BlockedUsersViewModel::class.java)}
    private lateinit var adapter: BlockedUsersAdapter

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        setContentView(R.layout.layout_block)

        try {
            // A failure here is only logged, so the rest of the screen setup still runs.
            requestFirebaseToken()
        } catch (exception: Exception) {
            Timber.tag("BlockedUsersTest").d("getFirebaseToken %s", exception.toString())
        }

        (findViewById<View>(R.id.iv_back) as ImageView?)?.setOnClickListener(BackClickListener(this))
        (findViewById<View>(R.id.tv_heading_edit_prof) as TextView).text = "Block List"

        // A span count of 1 makes the grid a single column.
        val gridLayoutManager = GridLayoutManager(this, 1)
        this.adapter = BlockedUsersAdapter(this, this)
        (findViewById<View>(R.id.rv_block) as RecyclerView).adapter = this.adapter
        (findViewById<View>(R.id.rv_block) as RecyclerView).layoutManager = gridLayoutManager
        (findViewById<View>(R.id.rv_block) as RecyclerView).addOnScrollListener(
            BlockedUsersScrollListener(
                this,
                gridLayoutManager
            )
        )
        viewModel.blockedUsers.observe(this, BaseScreenCallback(this@BlockedUsersPage))
        (findViewById<View>(R.id.tv_retry) as TextView).setOnClickListener(
            BackRetryClickListener(
                this
            )
        )
    }

    private val viewModel: BlockedUsersViewModel
        private get() = viewModelLazy.value

    override fun initContent() {}
    override fun onLocationResult(value: String?, location: Location?) {
        // A search runs only for a non-null, non-empty value; the location may be null.
        if (value != null && value.isNotEmpty()) {
            viewModel.searchUsers(value, true, location)
        }
    }

    override fun onResume() {
        super.onResume()
        Timber.tag("BlockedUsersTest").d("onResume")
        // Runs on every resume, including the first one after onCreate, so the list reloads
        // whenever the page comes back to the foreground.
        viewModel.refresh(true)
    }

    private fun showProgress() {
        (findViewById<View>(R.id.progress_bar) as View).visibility = View.VISIBLE
        (findViewById<View>(R.id.retry) as View).visibility = View.GONE
    }

    override fun confirmUnblock(user: BlockedUser) {
        selectedUser = user
        // Request code 1256 is the value that onDialogConfirmed and onDialogCancelled check, so it
        // must stay in sync with them.
        DialogHelper.show(
            1256,
            this,
            this,
            "",
            "Are you sure you want to unblock @" + user.name + "?",
            "Cancel",
            "Confirm",
            true,
            null,
            true,
            null
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1224) {
            // An empty result array happens when the request is interrupted; 0 is
            // PackageManager.PERMISSION_GRANTED. On denial, the search falls back to firebaseToken
            // with no location.
            if (grantResults.size != 0 && grantResults[0] == 0) {
                fetchLastLocation()
            } else {
                onLocationResult(this@BlockedUsersPage.firebaseToken, null)
            }
        }
    }

    override fun onDialogCancelled(requestCode: Int) {
        if (requestCode == 1256) {
            selectedUser = null
        }
    }

    override fun onDialogConfirmed(requestCode: Int) {
        if (requestCode == 1256) {
            // Both a null user and a user with a null id are skipped, so no request is made
            // without an id.
            if (!(selectedUser == null || selectedUser!!.id == null)) {
                val viewModel = this.viewModel
                val user = selectedUser
                val selectedId = user?.id!!
                val scope = viewModel.viewModelScope
                val mutableLiveData = MutableLiveData<Resource<Any>>()
                // The live data starts in LOADING so the observer's first delivery shows progress
                // before unblockUser reports its result.
                mutableLiveData.value = Resource(Resource.Status.LOADING, null, null, null, null)
                // The unblock request runs in the view model's scope and reports into mutableLiveData
                scope.launch {
                    viewModel.unblockUser(selectedId, mutableLiveData, user)
                }
                // LiveData keeps its latest value, so this observer, attached after the launch,
                // still receives whatever state unblockUser has already set.
                mutableLiveData.observe(this, PageResultObserver(this))
            }
        }
    }

    companion object {
        private const val ZERO = 0
    }
}
