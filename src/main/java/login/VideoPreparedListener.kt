package login

import android.media.MediaPlayer
import com.dorvovik.dorvovik.bolo_new.ui.login.LoginPage

/**
 * The login background video is ready: it loops without sound.
 */
class VideoPreparedListener(private val page: LoginPage) : MediaPlayer.OnPreparedListener {

    override fun onPrepared(mp: MediaPlayer) {
        mp.isLooping = true
        mp.setVolume(0f, 0f)
        if (page.videoPosition != 0) mp.seekTo(page.videoPosition)
        mp.start()
    }
}
