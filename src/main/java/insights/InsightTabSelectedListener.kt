/*
 * Recolours a tab's custom TextView when selection changes, resolving each colour through the
 * page's resources and theme; a tab whose custom view is not a TextView is left untouched.
 */
package insights

import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.ui.insight.LiveInsightPage
import com.google.android.material.tabs.TabLayout

/**
 * Highlights the live insights' selected tab: its text turns the dark highlight colour and the
 * others black.
 */
class InsightTabSelectedListener(private val page: LiveInsightPage) : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab) {
        (tab.customView as? TextView)?.setTextColor(
            ResourcesCompat.getColor(page.resources, R.color.dark_campaign_text_color, page.theme)
        )
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        (tab.customView as? TextView)?.setTextColor(
            ResourcesCompat.getColor(page.resources, R.color.black, page.theme)
        )
    }

    /**
     * Reselecting keeps the colour onTabSelected already set, so nothing is done.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {
    }
}
