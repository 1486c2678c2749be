package wallet

import android.widget.TextView
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.ui.recharge.MakePurchaseActivity
import com.google.android.material.tabs.TabLayout

/**
 * Recolours the recharge tabs' text views on selection (highlight for the selected tab, default
 * for the one left) and hands the current amounts to the shown fragments again.
 */
class RechargeTabListener(private val activity: MakePurchaseActivity) : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab) {
        (tab.customView as? TextView)?.setTextColor(activity.resources.getColor(R.color.leaderboard_tab_bg))
        activity.dispatchSelection()
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        (tab.customView as? TextView)?.setTextColor(activity.resources.getColor(R.color.wallet_tab_default))
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
    }
}
