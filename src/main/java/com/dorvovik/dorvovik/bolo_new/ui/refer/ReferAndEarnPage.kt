/*
 * Shows the refer-and-earn screen: once the user is logged in, it starts a coroutine that loads
 * referral data into a LiveData, attaches an observer to display it, and wires the screen's
 * buttons. onCreate asks for a Firebase token, then either builds the views or opens login.
 * onLoginSuccess builds the same views, and onLoginCancelled replaces the task with
 * TrendingFollowingPage. A granted contacts permission stores a synced flag with Paper and opens
 * SyncContacts with the view model's share message and referral object.
 */
package com.dorvovik.dorvovik.bolo_new.ui.refer

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.base.BaseLoginRequiredActivity
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage
import refer.FetchReferDataCoroutine
import refer.ReferClickListener
import refer.ReferViewModel
import io.paperdb.Paper
import clicks.RetryOrReferClickListener
import refer.ReferActionClickListener
import kotlinx.coroutines.launch
import updatecheck.AppUpdateReferObserver
import timber.log.Timber
import wallet.Resource

class ReferAndEarnPage : BaseLoginRequiredActivity() {
    /**
     * Created on first access through the provider, so the same ReferViewModel is kept across
     * configuration changes of this activity.
     */
    val viewModel by lazy {
        ViewModelProviders.of(this).get(ReferViewModel::class.java)
    }

    override fun getHostActivity(): Activity {
        return this;
    }

    override fun onLoginSuccess() {
        initViews()
    }
    /**
     * NEW_TASK together with CLEAR_TASK empties the current task before starting
     * TrendingFollowingPage, so Back cannot return to this login-required page.
     */
    override fun onLoginCancelled() {
        Toast.makeText(this, "Login is required", Toast.LENGTH_SHORT).show()
        val intent = Intent(this, TrendingFollowingPage::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    override fun initContent() {

    }

    /**
     * Reached either from onCreate when already logged in or from onLoginSuccess, so it must stay
     * safe to run for a freshly created activity.
     */
    fun initViews() {
        var referData: MutableLiveData<Resource<Any?>> = MutableLiveData<Resource<Any?>>()
        // The LiveData starts in LOADING, so the observer's first delivery is the loading state,
        // before the coroutine posts a result.
        referData.value = Resource<Any?>(Resource.ResourceStatus.LOADING, null, null, null, null)
        // Runs in viewModelScope, so the fetch is cancelled only when the view model is cleared,
        // not when the activity is recreated.
        viewModel.viewModelScope.launch(
            block = FetchReferDataCoroutine(
                viewModel, referData
            )
        )
        // Attaching after launch loses nothing, because LiveData hands the newest value to an
        // observer once it becomes active.
        referData.observe(this, AppUpdateReferObserver(this))
        val back_btn: ImageButton = findViewById(R.id.iv_back)
        // The second argument separates the back button (0) from the contacts button (1) set up
        // below.
        back_btn.setOnClickListener(ReferClickListener(this, 0))
        val copyLink: ImageButton = findViewById(R.id.copylink)
        copyLink.setOnClickListener(ReferActionClickListener(this))
        val referNow: Button = findViewById(R.id.refer_now)
        referNow.setOnClickListener(RetryOrReferClickListener(this))
        // Paper must be initialised before book() is read.
        Paper.init(this)
        val isContactsSynced = Paper.book().read<Boolean>("is_contacts_synced")
        Timber.tag("a").d("getIsContactsSynced: %s", isContactsSynced)
        // A missing flag (null) counts as false, so the label reads "Sync Contacts" until the
        // permission for request code 100 has been granted once.
        if (isContactsSynced ?: false) {
            val syncContacts: Button = findViewById(R.id.synccontacts)
            syncContacts.setText("Invite Contacts")
        } else {
            val syncContacts: Button = findViewById(R.id.synccontacts)
            syncContacts.setText("Sync Contacts")
        }
        val syncContacts: Button = findViewById(R.id.synccontacts)
        syncContacts.setOnClickListener(
            ReferClickListener(this, 1)
        )
    }

    /**
     * SyncContacts reads these keys and casts "referral_data" to ReferDetails, so referObject has
     * to be a serialisable ReferDetails.
     */
    fun openSyncContacts() {
        val intent: Intent = Intent(this, SyncContacts::class.java)
            .putExtra("share_msg", viewModel.shareMessage)
            .putExtra("referral_data", viewModel.referObject)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.LightTheme2020)
        setContentView(R.layout.layout_refer)

        // A failure here is only logged, so the page still loads without a token.
        try {
            requestFirebaseToken()
        } catch (exception: Exception) {
            Timber.tag("ReferAndEarnPage").d("getFirebaseToken %s", exception.toString())
        }

        if (loggedIn) {
            initViews()
        } else {
            openLoginPage()
        }
    }

    /**
     * A null or empty token ends the call early, so the view model gets no location update.
     */
    override fun onLocationResult(firebaseToken: String?, lastLocation: Location?) {
        if (firebaseToken == null || firebaseToken.isEmpty()) {
            return
        }
        viewModel.updateLocation(firebaseToken, loggedIn, lastLocation)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A result of 0 is PackageManager.PERMISSION_GRANTED; if it is denied or the result is
        // empty, the token is still sent with a null location.
        if (requestCode == 1224) {
            if (grantResults.isNotEmpty() && grantResults[0] == 0) {
                fetchLastLocation()
            } else {
                onLocationResult(firebaseToken, null)
            }
        }
        // The flag is written before SyncContacts opens, so the next initViews labels the button
        // "Invite Contacts".
        if (requestCode == 100) {
            if (grantResults.isNotEmpty() && grantResults[0] == 0) {
                Paper.init(this)
                Timber.tag("a").d("setIsContactsSynced")
                Paper.book().write("is_contacts_synced", true)
                val syncContacts: Button = findViewById(R.id.synccontacts)
                syncContacts.setText("Invite Contacts")
                openSyncContacts()
            } else {
                Toast.makeText(this, "Contact Permission Denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        const val DEFAULT_MODE = 0
    }

}
