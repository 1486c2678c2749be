/*
 * Lets the user pick interests from a three-column grid, tracks how many are chosen with a
 * progress view and a count label, and moves on when the Next or Update button is pressed. Each
 * click toggles an Interest's isSelected flag and restyles its icon and label, then countSelected
 * recomputes the progress. The button appears once three interests are chosen and moves onto the
 * progress view when all are chosen. onCreate also asks for storage, audio and camera permissions,
 * starts the update-check service, and turns two phrases in the terms text into clickable links.
 */
package com.dorvovik.dorvovik.bolo_new.ui.interest

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.base.BaseUpdateCheckActivity
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage
import com.dorvovik.dorvovik.servies.CheckVersionService
import interests.InterestAdapter
import interests.InterestViewModel
import interests.PrivacyPolicySpan
import interests.TermsOfUseSpan
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_interest_new.*
import kotlinx.coroutines.launch
import listeners.PageResultObserver
import listeners.NextClickListener
import models.Interest
import utils.AppUtils

class InterestPage : BaseUpdateCheckActivity(), InterestAdapter.InterestClickListener {

    companion object {
        const val INITIAL_COUNT = 0
    }

    private val viewModel: InterestViewModel by lazy {
        ViewModelProvider(this).get(InterestViewModel::class.java)
    }

    var adapter: InterestAdapter? = null
    /**
     * Null until assigned; onInterestClick and countSelected read it, and onInterestClick needs it
     * non-null.
     */
    var interests: List<Interest>? = null
    /**
     * Holds the isFromProfile extra, or stays empty when the extra is absent; "1" labels the
     * button Update, and the value is passed to getInterests.
     */
    var fromProfile = ""

    override fun onInterestClick(interest: Interest, ivIcon: ImageView, tvInterest: TextView) {
        // isSelected must be non-null here. An unselected item turns sky blue and becomes
        // selected; a selected one goes back to white and grey and is deselected.
        if (!interest.isSelected!!) {
            ivIcon.background =
                ResourcesCompat.getDrawable(this.resources, R.drawable.ic_skyblue_circle_bg, theme)
            tvInterest.setTextColor(
                ResourcesCompat.getColor(
                    this.resources,
                    R.color.interest_item_bg,
                    theme
                )
            )
            interest.isSelected = true
        } else {
            ivIcon.background =
                ResourcesCompat.getDrawable(this.resources, R.drawable.ic_white_circle_bg, theme)
            tvInterest.setTextColor(
                ResourcesCompat.getColor(
                    this.resources,
                    R.color.light_grey,
                    theme
                )
            )
            interest.isSelected = false
        }
        // countSelected returns one more than the number selected, hence the minus one, and it
        // also redraws the progress. Example: with 3 of 8 chosen it returns 4, so 4 - 1 = 3 shows
        // the button.
        if (countSelected() - 1 >= 3) {
            tv_next.visibility = View.VISIBLE
        } else {
            tv_next.visibility = View.GONE
        }
        // A second call redraws the progress again. With all 8 chosen it returns 9, and 9 - 1 == 8
        // centers the button over the progress view; otherwise the count label shows and the
        // button is pinned beside it.
        if (countSelected() - 1 == interests!!.size)
            completeProgress()
        else {
            tv_progress.visibility = View.VISIBLE
            // Clears all four anchors first so the startToStart set by completeProgress does not
            // linger. It then pins the button to the progress view's end and centers it
            // vertically; reassigning layoutParams applies the change.
            with(tv_next.layoutParams as ConstraintLayout.LayoutParams) {
                startToStart = ConstraintLayout.LayoutParams.UNSET
                endToEnd = ConstraintLayout.LayoutParams.UNSET
                bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                topToTop = ConstraintLayout.LayoutParams.UNSET

                endToEnd = progress_view.id
                bottomToBottom = progress_view.id
                topToTop = progress_view.id
                tv_next.layoutParams = this
            }
        }
    }

    /**
     * Counts selected interests, updating progress_view and tv_progress after each match, and
     * returns the count plus one. With none selected the loop sets nothing, so progress is reset
     * to 0 and the label shows 0 over the total.
     */
    fun countSelected(): Int {
        var count = INITIAL_COUNT
        interests?.forEach { interest ->
            if (interest.isSelected == true) {
                count++
                progress_view.setMin(0f)
                progress_view.setMax(interests!!.size.toFloat())
                progress_view.setProgress(count.toFloat())
                tv_progress.text = "$count/${interests!!.size}"
            }
        }
        if (count == INITIAL_COUNT) {
            progress_view.setProgress(count.toFloat())
            tv_progress.text = "$count/${interests!!.size}"
        }

        return ++count
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.LightTheme2020)
        setContentView(R.layout.activity_interest_new)

        // Paper must be initialised before the book reads and writes below.
        Paper.init(this)

        // Without an access token, saveInterests is launched in the view model's scope, so
        // onCreate does not wait for it.
        if (viewModel.accessToken.isEmpty()) {
            viewModel.viewModelScope.launch {
                viewModel.saveInterests()
            }
        }

        if (intent != null && intent.hasExtra("isFromProfile")) {
            fromProfile = intent.getStringExtra("isFromProfile").toString()
        }

        /**Permission handling*/
        var permission: String? = Paper.book().read("has_permission_granted")
        // The check runs when nothing is stored or the stored value is yes. If any of the four
        // permissions is missing, all four are requested with request code 1000.
        if (permission == null || permission.isEmpty() ||
            permission == "yes"
        ) {
            val permissionStore = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            val permissionRead = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            val permissionAudio =
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
            val permissionCamera =
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            if (permissionStore != PackageManager.PERMISSION_GRANTED ||
                permissionAudio != PackageManager.PERMISSION_GRANTED ||
                permissionCamera != PackageManager.PERMISSION_GRANTED ||
                permissionRead != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA
                    ),
                    1000
                )
                Paper.book().write("has_permission_granted", "yes")
            } else {
                Paper.book().write("has_permission_granted", "yes")
            }
        }

        // Starts CheckVersionService only when it is not already running; an IllegalStateException
        // from startService is printed and otherwise ignored.
        if (!AppUtils.isServiceRunning(CheckVersionService::class.java, this)) {//checking for updates
            val intent = Intent(applicationContext, CheckVersionService::class.java)
            try {
                applicationContext.startService(intent)
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }

        // Three interests per row.
        val layoutManager = GridLayoutManager(this, 3)
        adapter = InterestAdapter(this, this)
        rv_interest.adapter = adapter
        rv_interest.layoutManager = layoutManager
        // Results go to PageResultObserver, which is tied to this activity's lifecycle.
        viewModel.getInterests(fromProfile)
            .observe(this, PageResultObserver(this))

        if (fromProfile == "1") {
            tv_next.text = "Update"
        } else {
            tv_next.text = "Next"
        }
        tv_next.setOnClickListener(
            NextClickListener(
                this@InterestPage
            )
        )

        // Each phrase is located in the text's current content and covered by its span, so both
        // phrases must be present, because a missing one gives index -1. LinkMovementMethod is
        // needed for the spans to receive clicks.
        val termsSpan = TermsOfUseSpan(this)
        val privacySpan = PrivacyPolicySpan(this)
        tv_terms_text.let {
            val terms = arrayOf("Terms of Use", "Privacy Policy")
            val spans = arrayOf<ClickableSpan>(
                termsSpan, privacySpan
            )
            val string = SpannableString(it.text)
            (0..1).forEach { i ->
                val span = spans[i]
                val term = terms[i]

                val fromIndex = it.text.indexOf(term)
                string.setSpan(span, fromIndex, (fromIndex + term.length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            it.movementMethod = LinkMovementMethod.getInstance()
            it.setText(string, TextView.BufferType.SPANNABLE)
        }
    }

    /**
     * Hides the count label and anchors the button on all four sides of the progress view,
     * centering it there.
     */
    fun completeProgress() {
        tv_progress.visibility = View.GONE
        with(tv_next.layoutParams as ConstraintLayout.LayoutParams)
        {
            startToStart = progress_view.id
            endToEnd = progress_view.id
            bottomToBottom = progress_view.id
            topToTop = progress_view.id
            tv_next.layoutParams = this
        }
    }

    /**
     * Passes login_required along only when this page received it as true. The flags start the
     * trending page in a fresh task and clear this one, so back does not return here.
     */
    fun openTrendingPage() {
        val intent = Intent(this, TrendingFollowingPage::class.java)
        if (this.intent != null) {
            if (this.intent.getBooleanExtra("login_required", false)) {
                intent.putExtra("login_required", true)
            }
        }
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    /**
     * Shows a short toast and hides the loading spinner that showProgress makes visible.
     */
    fun showError() {
        Toast.makeText(this,"Something is wrong!",Toast.LENGTH_SHORT).show()
        progress_bar.visibility = View.GONE
    }

    fun showProgress() {
        progress_bar.visibility = View.VISIBLE
    }

    /**
     * Stores yes whether the permissions were granted or denied.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Paper.book().write("has_permission_granted", "yes")
    }
}
