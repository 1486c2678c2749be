package knowmore

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.View
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.ui.wallet.KnowMorePage
import com.google.android.exoplayer2.ui.PlayerView

/**
 * Clicks of the know-more page. Mode 0 is the play icon: playback resumes. Mode 1 is the full
 * screen button: the page turns to landscape, or back to portrait when it already is landscape.
 */
class PlayFullScreenClickListener(private val page: KnowMorePage, private val mode: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (mode) {
            0 -> page.findViewById<PlayerView>(R.id.simpleExoPlayer)?.player?.playWhenReady = true
            1 -> {
                page.requestedOrientation =
                    if (page.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
    }
}
