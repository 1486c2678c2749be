package beans

import android.app.Activity
import android.view.View

/**
 * Back arrow of the passcode pages: goes back exactly as the system back key does, so the page's
 * own back handling (stepping through its fragments) applies.
 */
class PasscodeBackClickListener(private val activity: Activity) : View.OnClickListener {

    override fun onClick(view: View?) {
        activity.onBackPressed()
    }
}
