/*
 * Runs the recharge screen, with a Diamonds page and a Beans page in a CustomViewPager linked to a
 * TabLayout. The UI is built only in setupTabs, which runs from onCreate when the user is already
 * logged in, or from onLoginSuccess after login; a cancelled login leaves for
 * TrendingFollowingPage. Preset diamonds and beans values from the intent reach the two fragments
 * through dispatchSelection or the pager adapter, which creates the fragments and caches them in
 * fields. When either value is missing, offers are loaded in onStart and onRestart and observed
 * through PageResultObserver.
 */
package com.dorvovik.dorvovik.bolo_new.ui.recharge

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.location.Location
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.Utils.AcraApplication
import com.dorvovik.dorvovik.base.BaseLoginRequiredActivity
import com.dorvovik.dorvovik.bolo_new.ui.custom.CustomViewPager
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage
import com.google.android.material.tabs.TabLayout
import diamondshop.DiamondsFragment
import beanshop.BeansFragment
import listeners.PageResultObserver
import listeners.BackRetryClickListener
import wallet.RechargeTabListener
import wallet.RechargeViewModel
import timber.log.Timber

class MakePurchaseActivity : BaseLoginRequiredActivity() {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    var viewModel: RechargeViewModel? = null
    var diamondsFragment: DiamondsFragment? = null
    var beansFragment: BeansFragment? = null

    /**
     * Preset values read from intent extras; while either is null or empty, the activity loads
     * offers instead.
     */
    var diamonds: String? = null
    var beans: String? = null
    var startPage = DEFAULT_INDEX
    /**
     * Set in onRestart and passed to the diamonds fragment by dispatchSelection; the pager adapter
     * always passes false.
     */
    var restarted = false
    /**
     * When true, back presses go to the diamonds fragment's dismissPayment instead of leaving the
     * screen.
     */
    var paymentInProgress = false

    override fun onLoginCancelled() {
        Toast.makeText(this, "Login is required", Toast.LENGTH_SHORT).show()
        val intent = Intent(this, TrendingFollowingPage::class.java)

        // These flags clear the whole task, so back cannot return to this activity.
        intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_CLEAR_TOP
                or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    override fun initContent() {
    }

    override fun onLocationResult(requestId: String, result: Location) {

    }

    override fun getHostActivity(): Activity {
        return this
    }

    override fun onLoginSuccess() {
        setupTabs()
    }

    fun setupTabs() {
        // The layout is set here rather than in onCreate, so the views used by setLoading and
        // setInputEnabled exist only after this runs.
        setContentView(R.layout.layout_recharge)
        Timber.tag("RechargeTest").d("onCreate")

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(BackRetryClickListener(this))
        findViewById<TextView>(R.id.tv_heading_edit_prof).text = "Recharge"

        val repository = (application as AcraApplication).appComponent().repository
        val factory = RechargeViewModel.Factory(repository)
        viewModel = ViewModelProvider(this, factory).get(RechargeViewModel::class.java)

        if (intent != null) {
            val intent = intent
            if (intent.hasExtra("diamonds") && intent.getStringExtra("diamonds") != null)
                diamonds = intent.getStringExtra("diamonds")
            if (intent.hasExtra("beans") && intent.getStringExtra("beans") != null)
                beans = intent.getStringExtra("beans")
            // Only the pager adapter below creates the fragments, so on a first call both fields
            // are still null and this does nothing; the values then reach the fragments in
            // getItem.
            dispatchSelection()
            // 101 opens the beans tab
            if (intent.hasExtra("start_page"))
                // Only 101 selects the Beans page (index 1); any other value, such as 0 or 5,
                // falls back to Diamonds.
                startPage = if (intent.getIntExtra("start_page", 0) == 101)
                    1 else DEFAULT_INDEX
        }

        // Offers are observed only when a preset is missing, the same check onStart uses.
        if (diamonds.isNullOrEmpty() || beans.isNullOrEmpty()) {
            viewModel?.offers?.observe(this, PageResultObserver(this))
        }

        val viewPagerDiamonds: CustomViewPager? = findViewById(R.id.view_pager_diamonds)
        val tabsDiamonds: TabLayout? = findViewById(R.id.tabs_diamonds)

        viewPagerDiamonds?.offscreenPageLimit = 1
        tabsDiamonds?.tabMode = TabLayout.MODE_FIXED
        if (tabsDiamonds != null) {
            // The second argument selects the tab only while the layout is empty, so Diamonds
            // starts selected and Beans does not.
            tabsDiamonds.addTab(tabsDiamonds.newTab().setText(getString(R.string.diamonds)), tabsDiamonds.tabCount == DEFAULT_INDEX)
        }
        if (tabsDiamonds != null) {
            tabsDiamonds.addTab(tabsDiamonds.newTab().setText(getString(R.string.beans)), tabsDiamonds.tabCount == DEFAULT_INDEX)
        }

        if (viewPagerDiamonds != null)
            viewPagerDiamonds.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById(R.id.tabs_diamonds)))

        tabsDiamonds?.setupWithViewPager(viewPagerDiamonds)
        // The page count is read from the tab layout; the !! throws if tabs_diamonds is absent
        // from the layout.
        viewPagerDiamonds?.adapter = PurchasePagerAdapter(supportFragmentManager, tabsDiamonds?.tabCount!!)
        viewPagerDiamonds?.currentItem = startPage

        for (i in 0 until tabsDiamonds?.tabCount!!) {
            val tabSelected = tabsDiamonds.getTabAt(i)
            if (tabSelected != null) {
                val textView = TextView(this)
                // The custom view is attached before its layoutParams are touched, because a new
                // TextView has none until it is added to a parent.
                tabSelected.customView = textView
                textView.layoutParams.width = WRAP_CONTENT
                textView.layoutParams.height = WRAP_CONTENT
                textView.text = tabSelected.text
                textView.setTypeface(null, Typeface.BOLD)
                textView.textSize = 16f
                // Only the tab matching startPage gets the highlight colour; for example,
                // start_page 101 colours the Beans tab.
                textView.setTextColor(if (i == startPage) resources.getColor(R.color.leaderboard_tab_bg) else resources.getColor(R.color.wallet_tab_default))
            }
        }

        tabsDiamonds.addOnTabSelectedListener(RechargeTabListener(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.LightTheme2020)
        if (loggedIn)
            setupTabs()
        else
            openLoginPage()
    }

    fun setLoading(show: Boolean) {
        if (show) {
            findViewById<LottieAnimationView>(R.id.animationView).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.animationView).playAnimation()
        } else findViewById<LottieAnimationView>(R.id.animationView).visibility = View.GONE
    }

    fun setInputEnabled(captureInput: Boolean) {
        if (captureInput) findViewById<View>(R.id.viewDisableLayout).visibility = View.VISIBLE else findViewById<View>(R.id.viewDisableLayout).visibility = View.GONE
    }

    /**
     * Payment in progress with a diamonds fragment dismisses the payment and keeps the screen
     * open; a fragment still processing shows a toast and blocks back; otherwise back works as
     * usual.
     */
    override fun onBackPressed() {
        if (paymentInProgress) {
            if (diamondsFragment != null) {
                diamondsFragment?.dismissPayment()
                return
            }
        }
        if (diamondsFragment != null && diamondsFragment?.processing == true) {
            Toast.makeText(this, "Wait for the payment to be completed.", Toast.LENGTH_SHORT).show()
        } else super.onBackPressed()
    }

    override fun onRestart() {
        super.onRestart()
        restarted = true
        // Reloads on every restart regardless of presets, and marks restarted so the next
        // dispatchSelection passes it to the diamonds fragment.
        viewModel?.load(this)
    }

    /**
     * The Beans fragment needs both beans and diamonds; the ?: return guards exist because mutable
     * properties cannot be smart-cast after a null check.
     */
    fun dispatchSelection() {
        if (diamondsFragment != null && diamonds != null) diamondsFragment?.updateSelection(diamonds
                ?: return, restarted)
        if (beansFragment != null && beans != null && diamonds != null)
            beansFragment?.updateSelection(beans ?: return, diamonds ?: return)
    }

    override fun onStart() {
        super.onStart()
        if (diamonds.isNullOrEmpty() || beans.isNullOrEmpty())
            viewModel?.load(this)
    }

    inner class PurchasePagerAdapter(
            fm: FragmentManager?,
            var pageCount: Int
    ) : FragmentStatePagerAdapter(fm!!, 0) {
        /**
         * Position 0 is Diamonds and every other position is Beans. Each fragment is created only
         * while its field is null and is kept there, so dispatchSelection and onBackPressed reach
         * the same instance. It is then given the current presets with restarted set to false.
         */
        override fun getItem(position: Int): Fragment {
            return if (position == DEFAULT_INDEX) {
                if (diamondsFragment == null) {
                    Timber.tag("RechargeTest").i("getDiamondsFragment: ")
                    diamondsFragment = DiamondsFragment()
                }
                if (diamonds != null) diamondsFragment?.updateSelection(diamonds
                        ?: return diamondsFragment!!, false)
                diamondsFragment!!
            } else {
                if (beansFragment == null) {
                    Timber.tag("RechargeTest").i("getBeansFragment: ")
                    beansFragment = BeansFragment()
                }
                if (beans != null && diamonds != null) beansFragment?.updateSelection(beans
                        ?: return beansFragment!!, diamonds ?: return beansFragment!!)
                beansFragment!!
            }
        }

        override fun getCount(): Int {
            return pageCount
        }

        override fun getPageTitle(position: Int): CharSequence {
            return if (position == DEFAULT_INDEX) "Diamonds" else "Beans"
        }
    }
}
