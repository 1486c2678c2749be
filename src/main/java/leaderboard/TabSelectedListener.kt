/*
 * Recolours tab labels as the selection changes, resolving each colour against the page's
 * resources and theme.
 */
package leaderboard

import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.ui.leaderboard.LeaderboardPage
import com.google.android.material.tabs.TabLayout

/**
 * Highlights the leaderboard's selected tab: its text turns the dark highlight colour and the
 * others grey.
 */
class TabSelectedListener(private val page: LeaderboardPage) : TabLayout.OnTabSelectedListener {

    /**
     * Only tabs whose custom view is a TextView are recoloured; others are left as they are.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        (tab.customView as? TextView)?.setTextColor(
            ResourcesCompat.getColor(page.resources, R.color.dark_campaign_text_color, page.theme)
        )
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        (tab.customView as? TextView)?.setTextColor(
            ResourcesCompat.getColor(page.resources, R.color.grey_text_color, page.theme)
        )
    }

    /**
     * Nothing to do here, since the tab already has its selected colour.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {
    }
}
