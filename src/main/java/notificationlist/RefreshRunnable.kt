package notificationlist

import com.dorvovik.dorvovik.bolo_new.ui.notification.NotificationPage

/**
 * Delayed refresh of NotificationPage (posted on the page's handler, dropped in onPause): loads
 * the list again from the first page.
 */
class RefreshRunnable(private val page: NotificationPage) : Runnable {

    override fun run() {
        page.getViewModel().refreshNotifications()
    }
}
