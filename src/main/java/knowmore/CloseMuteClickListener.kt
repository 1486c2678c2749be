package knowmore

import android.view.View
import android.widget.ImageView
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.ui.wallet.KnowMorePage
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView

/**
 * Clicks of the know-more page. Mode 0 is the cross: it closes the page. Mode 1 is the sound
 * button: it mutes a playing video or turns its sound back on, switching the button's icon.
 */
class CloseMuteClickListener(private val page: KnowMorePage, private val mode: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (mode) {
            0 -> page.finish()
            1 -> {
                val player = page.findViewById<PlayerView>(R.id.simpleExoPlayer)?.player as? SimpleExoPlayer ?: return
                val muteButton = page.findViewById<ImageView>(R.id.iv_mute)
                if (player.volume > 0f) {
                    player.volume = 0f
                    muteButton.setImageResource(R.drawable.ic_bi_volume_up_fill)
                } else {
                    player.volume = 1f
                    muteButton.setImageResource(R.drawable.ic_bi_volume_mute_fill)
                }
            }
        }
    }
}
