package helpers;

import android.view.View;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.bolo_new.ui.create_video.UseAudioPage;

/**
 * Play/pause of the "use audio" page's sound. Playing starts the progress ticks; the track
 * length is taken from the player the first time. A player reset by onStop is prepared again
 * first.
 */
public class PlayPauseClickListener implements View.OnClickListener {

    public final UseAudioPage page;

    public PlayPauseClickListener(UseAudioPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        if (page.mediaPlayer == null) {
            return;
        }
        if (page.mediaPlayer.isPlaying()) {
            page.mediaPlayer.pause();
            page.playPauseIcon.setImageResource(R.drawable.ic_play_icon_transparent);
            if (page.progressHandler != null && page.progressUpdater != null) {
                page.progressHandler.removeCallbacks(page.progressUpdater);
            }
            return;
        }
        try {
            page.mediaPlayer.start();
        } catch (IllegalStateException e) {
            if (page.musicItem == null) {
                return;
            }
            page.mediaPlayer.reset();
            page.prepareAudio(page.musicItem);
            try {
                page.mediaPlayer.start();
            } catch (IllegalStateException again) {
                return;
            }
        }
        if (page.trackDuration <= 0) {
            page.trackDuration = page.mediaPlayer.getDuration();
        }
        page.playPauseIcon.setImageResource(R.drawable.ic_pause_icon_transparent);
        UseAudioPage.updateProgressBar(page);
    }
}
