/*
 * Hosts a three-page live insights screen, with daily, monthly and lifetime views in a ViewPager
 * kept in step with a TabLayout. onCreate builds the tabs and attaches the pager adapter. It then
 * replaces each tab's label with a bold TextView, coloring the initial tab differently from the
 * others. The inner adapter creates each page's fragment lazily and keeps it in an activity field,
 * so later requests return the same instance. Location results from the base activity trigger an
 * insights fetch on the view model once a city name is known.
 */
package com.dorvovik.dorvovik.bolo_new.ui.insight

import android.content.pm.PackageManager
import android.graphics.Typeface
import android.location.Location
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.base.BaseActivity
import com.google.android.material.tabs.TabLayout
import insights.InsightFragment
import insights.InsightTabSelectedListener
import insights.LiveInsightViewModel
import kotlinx.android.synthetic.main.layout_live_insights.*
import lifetimeinsights.LifetimeInsightFragment
import timber.log.Timber
import navigation.BackClickListener

class LiveInsightPage : BaseActivity() {

    companion object {
        /**
         * Index of the page shown first; onCreate also uses it to pick which tab label gets the
         * highlight color.
         */
        const val INITIAL_INDEX = 0
    }

    /**
     * Created on first access and scoped to this activity, so the same view model survives
     * configuration changes.
     */
    private val viewModel: LiveInsightViewModel by lazy {
        ViewModelProvider(this).get(LiveInsightViewModel::class.java)
    }

    /**
     * Page fragments cached by InsightPagerAdapter.getItem; each stays null until its page is
     * first requested.
     */
    var dailyFragment: InsightFragment? = null
    var monthlyFragment: InsightFragment? = null
    var lifetimeFragment: LifetimeInsightFragment? = null

    override fun initContent() {}

    /**
     * Null or empty city names are ignored, so no fetch is made without a city; the location may
     * be null.
     */
    override fun onLocationResult(cityName: String?, location: Location?) {
        if (!cityName.isNullOrEmpty()) {
            viewModel.fetchInsights(cityName, true, location)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTheme(R.style.LightTheme2020)
        setContentView(R.layout.layout_live_insights)

        // A failure while requesting the token is only logged, so the rest of the screen still
        // builds.
        try {
            requestFirebaseToken()
        } catch (ex: Exception) {
            Timber.tag("LiveInsightPage").d("getFirebaseToken %s", ex.toString())
        }

        // With three pages, a limit of two keeps every page alive while any one of them is shown.
        view_pager_insights?.offscreenPageLimit = 2

        tabs_insights?.tabMode = TabLayout.MODE_FIXED
        // The second argument selects the tab only when no tab exists yet, so Daily starts
        // selected and the later tabs do not.
        tabs_insights?.addTab(
            tabs_insights?.newTab()?.apply {
                text = "Daily"
            }!!,
            tabs_insights?.tabCount == 0
        )

        tabs_insights?.addTab(
            tabs_insights?.newTab()?.apply {
                text = "Monthly"
            }!!,
            tabs_insights?.tabCount == 0
        )
        tabs_insights?.addTab(
            tabs_insights?.newTab()?.apply {
                text = "Lifetime"
            }!!,
            tabs_insights?.tabCount == 0
        )

        view_pager_insights?.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                tabs_insights
            )
        )
        tabs_insights?.setupWithViewPager(view_pager_insights)

        // The page count is read from the tabs added above, so this must run after them.
        view_pager_insights?.adapter =
            InsightPagerAdapter(supportFragmentManager, (tabs_insights?.tabCount!!))

        view_pager_insights.currentItem = INITIAL_INDEX

        // Each tab's text is copied into a bold 16sp TextView set as its custom view; the tab at
        // INITIAL_INDEX gets the campaign text color and the rest get black.
        for (i in 0 until (tabs_insights?.tabCount!!)) {
            val tab: TabLayout.Tab? = tabs_insights?.getTabAt(i)
            tab?.let {
                it.customView = TextView(this)
                it.customView!!.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                it.customView!!.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                (it.customView as TextView).text = it.text
                (it.customView as TextView).setTypeface(null, Typeface.BOLD)
                (it.customView as TextView).textSize = 16f
                if (i == INITIAL_INDEX) {
                    (it.customView as TextView).setTextColor(
                        resources.getColor(R.color.dark_campaign_text_color)
                    )
                } else {
                    (it.customView as TextView).setTextColor(
                        resources.getColor(R.color.black)
                    )
                }
            }
        }

        tabs_insights?.addOnTabSelectedListener(
            InsightTabSelectedListener(this)
        )

        iv_back?.setOnClickListener(BackClickListener(this))
        tv_heading_edit_prof.text = "Live Insights"
    }

    /**
     * Back closes this activity directly.
     */
    override fun onBackPressed() {
        finish()
    }

    inner class InsightPagerAdapter(manager: FragmentManager, private val count: Int) :
        FragmentPagerAdapter(manager) {

        /**
         * Positions 0 and 1 both use InsightFragment, with tabType 0 or 1; any other position gets
         * the lifetime fragment. Each fragment is built once and then reused from its field.
         */
        override fun getItem(position: Int): Fragment {
            val fragment = when (position) {
                0 -> {
                    if (dailyFragment == null) {
                        Timber.tag("LiveInsightPage").d("getDailyFrag: ")
                        dailyFragment = InsightFragment().apply {
                            tabType = 0
                        }
                    }
                    dailyFragment!!
                }
                1 -> {
                    if (monthlyFragment == null) {
                        Timber.tag("LiveInsightPage").d("getMonthlyFragment: ")
                        monthlyFragment = InsightFragment().apply {
                            tabType = 1
                        }
                    }
                    monthlyFragment!!
                }
                else -> {
                    if (lifetimeFragment == null) {
                        Timber.tag("LiveInsightPage").d("getLifetimeFrag: ")
                        lifetimeFragment = LifetimeInsightFragment()
                    }
                    lifetimeFragment!!
                }
            }
            return fragment
        }

        override fun getCount(): Int {
            return count
        }

        /**
         * Titles follow the same order as the tabs added in onCreate; positions past 2 have no
         * title.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> {
                    "Daily"
                }
                1 -> {
                    "Monthly"
                }
                2 -> {
                    "Lifetime"
                }
                else -> null
            }
        }

    }

    /**
     * For request code 1224, a grant in the first result fetches the last location; any other
     * outcome calls onLocationResult with no location.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 1224) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchLastLocation()
            } else {

                onLocationResult(firebaseToken, null)
            }
        }
    }


}
