package audio;

import android.media.MediaPlayer;

import com.dorvovik.dorvovik.bolo_new.ui.create_video.UseAudioPage;

/** The "use audio" page's sound is ready: its length becomes the track length and the bar's end. */
public class AudioPreparedListener implements MediaPlayer.OnPreparedListener {

    public final UseAudioPage page;

    public AudioPreparedListener(UseAudioPage page) {
        this.page = page;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        page.trackDuration = mp.getDuration();
        page.progressSeekBar.setMax(page.trackDuration);
    }
}
