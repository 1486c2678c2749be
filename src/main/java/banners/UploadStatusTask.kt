package banners

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.dorvovik.dorvovik.R

/**
 * Shows a message of the upload service in the page's upload banner, on the UI thread: the banner
 * appears with the message and the close button. A success message also removes the progress bar;
 * an error keeps it as it was.
 */
class UploadStatusTask(
    private val activity: Activity,
    private val message: String?,
    private val success: Boolean
) : Runnable {

    override fun run() {
        val banner = activity.findViewById<RelativeLayout?>(R.id.download_progress)
        if (banner != null && banner.visibility == View.GONE) {
            banner.visibility = View.VISIBLE
        }
        activity.findViewById<TextView?>(R.id.upper_title)?.text = message
        activity.findViewById<Button?>(R.id.close)?.visibility = View.VISIBLE
        if (success) {
            activity.findViewById<ProgressBar?>(R.id.progress_uploading)?.visibility = View.GONE
        }
    }
}
