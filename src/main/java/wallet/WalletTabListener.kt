package wallet

import android.widget.TextView
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.ui.wallet.WalletPage
import com.google.android.material.tabs.TabLayout

/**
 * Recolours the wallet tabs' text views: the selected tab gets the highlight colour, the one
 * left the default colour. The pager itself follows the tabs through setupWithViewPager.
 */
class WalletTabListener(private val page: WalletPage) : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab) {
        (tab.customView as? TextView)?.setTextColor(page.resources.getColor(R.color.leaderboard_tab_bg))
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        (tab.customView as? TextView)?.setTextColor(page.resources.getColor(R.color.wallet_tab_default))
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
    }
}
