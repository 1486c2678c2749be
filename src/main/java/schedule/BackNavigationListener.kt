package schedule

import android.app.Activity
import android.view.View

/**
 * The back arrow of the schedule screen: goes back as the system back key does.
 */
class BackNavigationListener(private val activity: Activity) : View.OnClickListener {

    override fun onClick(view: View?) {
        activity.onBackPressed()
    }
}
