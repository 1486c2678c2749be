package notificationlist

import android.view.View
import com.dorvovik.dorvovik.bolo_new.ui.notification.NotificationPage

/**
 * NotificationPage's other buttons by number: 0 "retry" after a failed load (loads from the first
 * page again), 1 the upload banner's close button (hides the banner for good).
 */
class NotificationClickListener(private val page: NotificationPage, private val action: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            0 -> page.getViewModel().refreshNotifications()
            1 -> page.hideDownloadProgress()
        }
    }
}
