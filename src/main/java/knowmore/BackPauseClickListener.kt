package knowmore

import android.view.View
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.ui.wallet.KnowMorePage
import com.google.android.exoplayer2.ui.PlayerView

/**
 * Clicks of the know-more page. Mode 0 is the back arrow (the page's own back handling). Mode 1
 * is the area over the playing video: it pauses playback (the page then shows the play icon).
 */
class BackPauseClickListener(private val page: KnowMorePage, private val mode: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (mode) {
            0 -> page.onBackPressed()
            1 -> page.findViewById<PlayerView>(R.id.simpleExoPlayer)?.player?.playWhenReady = false
        }
    }
}
