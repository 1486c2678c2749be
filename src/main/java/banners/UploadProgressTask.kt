package banners

import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import io.paperdb.Paper
import com.dorvovik.dorvovik.R

/**
 * Shows the upload service's progress in the page's upload banner (download_progress), on the UI
 * thread. The banner appears with the video's thumbnail (imagePath) the first time; the title is
 * set each time; a progress above 0 fills the bar, 0 or less hides it. On completion the bar goes,
 * the close button shows, and the banner closes by itself after five seconds (kept closed through
 * "close_download", as the close button does).
 */
class UploadProgressTask(
    private val activity: Activity,
    private val imagePath: String?,
    private val title: String?,
    private val progress: Int,
    private val isComplete: Boolean
) : Runnable {

    companion object {
        const val AUTO_CLOSE_MS = 5000L
    }

    override fun run() {
        val banner = activity.findViewById<RelativeLayout?>(R.id.download_progress)
        if (banner != null && banner.visibility == View.GONE) {
            banner.visibility = View.VISIBLE
            if (!imagePath.isNullOrEmpty()) {
                activity.findViewById<ImageView?>(R.id.vb_image)?.setImageURI(Uri.parse(imagePath))
            }
        }
        activity.findViewById<TextView?>(R.id.upper_title)?.text = title
        val bar = activity.findViewById<ProgressBar?>(R.id.progress_uploading)
        if (bar != null) {
            if (progress > 0) {
                bar.visibility = View.VISIBLE
                bar.progress = progress
            } else {
                bar.visibility = View.INVISIBLE
            }
        }
        if (isComplete) {
            activity.findViewById<Button?>(R.id.close)?.visibility = View.VISIBLE
            bar?.visibility = View.GONE
            Handler(Looper.getMainLooper()).postDelayed({
                Paper.book().write("close_download", "yes")
                activity.findViewById<RelativeLayout?>(R.id.download_progress)?.visibility = View.GONE
            }, AUTO_CLOSE_MS)
        }
    }
}
