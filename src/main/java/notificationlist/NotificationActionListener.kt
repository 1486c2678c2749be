package notificationlist

import android.content.Intent
import android.view.View
import android.widget.Button
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.ui.notification.NotificationPage
import com.dorvovik.dorvovik.servies.UploadVideoService

/**
 * NotificationPage's buttons by number: 0 back arrow (goes back), 1 "read all" (marks every
 * notification read), 2 upload retry (hides the button and starts the upload service again).
 */
class NotificationActionListener(private val page: NotificationPage, private val action: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            0 -> page.onBackPressed()
            1 -> page.getViewModel().markAllRead()
            2 -> {
                page.findViewById<Button?>(R.id.retry_upload)?.visibility = View.GONE
                page.startService(Intent(page, UploadVideoService::class.java))
            }
        }
    }
}
