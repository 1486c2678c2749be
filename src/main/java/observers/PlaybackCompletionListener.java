package observers;

import android.media.MediaPlayer;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.bolo_new.ui.create_video.UseAudioPage;

/** The "use audio" page's sound played to its end: back to the start, showing the play icon. */
public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    public final UseAudioPage page;

    public PlaybackCompletionListener(UseAudioPage page) {
        this.page = page;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (page.progressHandler != null && page.progressUpdater != null) {
            page.progressHandler.removeCallbacks(page.progressUpdater);
        }
        mp.seekTo(UseAudioPage.DEFAULT_STATE);
        page.progressSeekBar.setProgress(0);
        page.playPauseIcon.setImageResource(R.drawable.ic_play_icon_transparent);
    }
}
