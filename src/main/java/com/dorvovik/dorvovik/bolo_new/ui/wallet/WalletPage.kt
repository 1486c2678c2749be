/*
 * Hosts a three-page wallet screen: a tab strip above a swipeable pager whose pages are the
 * diamonds, beans and gift fragments. onCreate requests a Firebase token and reads the optional
 * start page from the intent. It then builds the tabs, attaches WalletPagerAdapter, and swaps each
 * tab's label for a bold text view coloured by whether that tab is the start page. The adapter
 * stores its fragments in this activity's nullable fields, so repeated getItem calls return the
 * same instances. The token flow ends in onLocationResult, which is reached from the base activity
 * or from onRequestPermissionsResult when request 1224 is denied.
 */
package com.dorvovik.dorvovik.bolo_new.ui.wallet

import android.content.pm.PackageManager
import android.graphics.Typeface
import android.location.Location
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProviders
import beans.BeansFragment
import beans.HistoryFragment
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.base.BaseActivity
import com.dorvovik.dorvovik.bolo_new.ui.custom.CustomViewPager
import com.google.android.material.tabs.TabLayout
import diamonds.DiamondsFragment
import gift.GiftFragment
import timber.log.Timber
import navigation.BackClickListener
import wallet.WalletTabListener
import wallet.WalletViewModel

class WalletPage : BaseActivity() {

    private val viewModel: WalletViewModel by lazy {
        ViewModelProviders.of(this@WalletPage).get(WalletViewModel::class.java)
    }

    /**
     * Only a non-null, non-empty token is forwarded to the view model, together with the location,
     * which is null after a denied or empty permission result.
     */
    override fun onLocationResult(firebaseToken: String?, location: Location?) {
        if (firebaseToken != null && firebaseToken.isNotEmpty())
            viewModel.updateFirebaseToken(firebaseToken,true,location)
    }

    companion object {
        const val DEFAULT_PAGE = 0
    }

    override fun initContent() {

    }

    /**
     * Index of the pager page and tab shown first. It comes from the "start_page" extra when
     * present, otherwise 0 (Diamonds).
     */
    var startPage: Int = DEFAULT_PAGE

    /**
     * Cached page fragments, created lazily by WalletPagerAdapter.getItem and reused on later
     * calls for the same position.
     */
    var diamondFragment: DiamondsFragment? = null
    var beansFragment: BeansFragment? = null
    var giftFragment: GiftFragment? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTheme(R.style.LightTheme2020)
        setContentView(R.layout.layout_recharge)

        // A failure while requesting the token is only logged at debug level, so the wallet still
        // opens.
        try {
            requestFirebaseToken()
        } catch (e: Exception) {
            Timber.tag("WalletPage").d("getFirebaseToken %s", e.toString())
        }



        if (intent != null) {
            if (intent.hasExtra("start_page")) {
                startPage = intent.getIntExtra("start_page", DEFAULT_PAGE)
            }
        }

        var viewPager: CustomViewPager? = this.findViewById(R.id.view_pager_diamonds)
        if (viewPager != null) {
            // With three pages, a limit of 2 keeps every page alive once created, so switching
            // tabs does not recreate fragments.
            viewPager.offscreenPageLimit = 2
        }

        var tabLayout: TabLayout? = this.findViewById(R.id.tabs_diamonds)
        if (tabLayout != null) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED)
        }

        if (tabLayout != null) {
            // The second argument selects only the first tab added, since tabCount is 0 just for
            // that call.
            tabLayout.addTab(
                findViewById<TabLayout>(R.id.tabs_diamonds)?.newTab()
                    ?.setText("Diamonds")!!,
                tabLayout.tabCount == 0
            )
        }
        if (tabLayout != null) {
            tabLayout.addTab(
                findViewById<TabLayout>(R.id.tabs_diamonds)?.newTab()
                    ?.setText("Beans")!!,
                tabLayout.tabCount == 0
            )
        }
        if (tabLayout != null) {
            tabLayout.addTab(
                findViewById<TabLayout>(R.id.tabs_diamonds)?.newTab()
                    ?.setText("History")!!,
                tabLayout.tabCount == 0
            )
        }
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(this.findViewById(R.id.tabs_diamonds)))
        }
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(this.findViewById(R.id.view_pager_diamonds))
        }
        if (viewPager != null) {
            // The page count is taken from the three tabs added above, so it is 3 and lines up
            // with the titles returned by getPageTitle.
            viewPager.adapter = WalletPagerAdapter(this.supportFragmentManager, tabLayout?.tabCount!!)
        }

        // Example: start_page = 1 opens the Beans page. The loop below then gives tab 1 the
        // highlight colour and tabs 0 and 2 the default colour.
        viewPager!!.setCurrentItem(startPage)

        // Each tab gets a bold text view; the start page's tab is highlighted
        var tabsCount = tabLayout?.tabCount!!
        if(tabsCount > 0) {
            for (i in 0..(tabsCount-1))
            {
                val tabView = findViewById<TabLayout>(R.id.tabs_diamonds)?.getTabAt(i)
                if(tabView != null) {
                    val textView = TextView(this)
                    tabView.setCustomView(textView)
                    // -2 is the WRAP_CONTENT layout size, so each label sizes itself to its text.
                    textView.getLayoutParams().width = -2
                    textView.getLayoutParams().height = -2
                    textView.setText(tabView.text)
                    textView.setTypeface(null, Typeface.BOLD)
                    textView.setTextSize(16f)
                    textView.setTextColor(resources.getColor(if(startPage == i) R.color.leaderboard_tab_bg else R.color.wallet_tab_default))
                }
            }
        }

        var tabListener: WalletTabListener? = null
        if(tabLayout != null) {
            // WalletTabListener receives every tab selection after setup; the colours set in the
            // loop above reflect only the start page.
            tabListener = WalletTabListener(this)
            tabLayout?.addOnTabSelectedListener(tabListener!!)
        }

        findViewById<ImageView>(R.id.iv_back)?.setOnClickListener(BackClickListener(this))

        findViewById<TextView>(R.id.tv_heading_edit_prof).setText("Wallet")


    }

    override fun onBackPressed() {

        // If no HistoryFragment is registered under its class-name tag, the elvis branch finishes
        // the activity and returns. Otherwise one back-stack entry is popped and the page stays
        // open.
        val historyFragment: HistoryFragment =
            supportFragmentManager.findFragmentByTag(HistoryFragment::class.java.simpleName) as HistoryFragment?
                ?: return finish()
        supportFragmentManager.popBackStack()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // For request code 1224, a granted first result fetches the last location. A denied or
        // empty result still delivers the stored token, but with a null location.
        if (requestCode == 1224) {
            if(grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchLastLocation()
            }
            else
                onLocationResult(firebaseToken,null)
        }
    }

    /**
     * Supplies the pager's pages. pageCount is fixed at construction, and getItem hands out the
     * cached fragments held by the enclosing activity.
     */
    inner class WalletPagerAdapter(fm: FragmentManager?, var pageCount: Int) :FragmentStatePagerAdapter(fm!!, 0) {

        override fun getCount(): Int { return pageCount; }

        override fun getPageTitle(position: Int): CharSequence? {
            // Titles match the tab labels by position; positions outside 0..2 get no title.
            when (position)
            {
                0 -> return "Diamonds";
                1 -> return "Beans";
                2 -> return "History";
                else -> return null
            }
        }
        override fun getItem(position: Int): Fragment {
            when (position) {
                0 -> {
                    if (diamondFragment == null) {
                        Timber.tag("WalletPage").d("diamondFragment: ");
                        diamondFragment =
                            DiamondsFragment()
                    }
                    return diamondFragment!!
                }
                1 -> {
                    if (beansFragment == null) {
                        Timber.tag("WalletPage").d("beansFragment: ");
                        beansFragment =
                            BeansFragment()
                    }
                    return beansFragment!!
                }
                else -> {
                    // Any position other than 0 or 1 returns the gift fragment.
                    if (giftFragment == null) {
                        Timber.tag("WalletPage").d("giftFragment: ");
                        giftFragment =
                            GiftFragment()
                    }
                    return giftFragment!!
                }
            }
        }
    }
}
