package tasks

import android.view.View
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.ui.wallet.KnowMorePage

/**
 * Posted by the know-more page once the player is ready: the loading spinner goes away.
 */
class PlaybackReadyTask(private val page: KnowMorePage) : Runnable {

    override fun run() {
        page.findViewById<View>(R.id.progress_bar)?.visibility = View.GONE
    }
}
