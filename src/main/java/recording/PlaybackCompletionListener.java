package recording;

import android.media.MediaPlayer;

import com.dorvovik.dorvovik.BaseCameraActivity;

/**
 * Completion of the recording screen's music player. 0: the music ran out while a clip was
 * recording, so the clip stops there.
 */
public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    private final BaseCameraActivity activity;
    private final int action;

    public PlaybackCompletionListener(BaseCameraActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (action == 0 && activity.isRecording) {
            activity.recordBtnClicked();
        }
    }
}
