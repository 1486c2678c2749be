package playback;

import android.media.MediaPlayer;

import com.dorvovik.dorvovik.video_edit.EditImagePage;

/**
 * End of the editor's music track: it starts again from the beginning, so the music keeps
 * playing along with the looping video preview.
 */
public class AudioCompletionListener implements MediaPlayer.OnCompletionListener {

    public final EditImagePage page;

    public AudioCompletionListener(EditImagePage page) {
        this.page = page;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.seekTo(0);
        mp.start();
    }
}
