package audiocrop;

import android.media.MediaPlayer;

import com.dorvovik.dorvovik.video_edit.AudioCropPage;

import java.util.Locale;

/**
 * Ticks every 100 ms while the crop screen lives: while the track plays it shows the position
 * within the chosen range (progress bar and mm:ss), moves the waveform's playback line, and jumps
 * back to the range start once the range end is passed, so the range loops.
 */
public class UpdateRunnable implements Runnable {

    public static final long INTERVAL_MS = 100;

    public final AudioCropPage page;

    public UpdateRunnable(AudioCropPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        if (page.isFinishing() || page.isDestroyed()) {
            return;
        }
        try {
            MediaPlayer player = page.audioPlayer;
            if (player != null && player.isPlaying()) {
                int position = player.getCurrentPosition();
                if (page.endFrame > page.startFrame && position >= page.endFrame) {
                    player.seekTo(page.startFrame);
                    position = page.startFrame;
                }
                if (page.videoProgressBar != null) {
                    page.videoProgressBar.setMax(Math.max(0, page.endFrame - page.startFrame));
                    page.videoProgressBar.setProgress(Math.max(0, position - page.startFrame));
                }
                if (page.durationView != null) {
                    int seconds = Math.max(0, position - page.startFrame) / 1000;
                    page.durationView.setText(String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));
                }
                if (page.waveformView != null && page.waveformView.isInitialized()) {
                    page.waveformView.setPlayback(page.waveformView.millisecsToPixels(position));
                    page.waveformView.invalidate();
                }
            }
        } catch (IllegalStateException e) {
            // the player was reset (onPause); nothing to show until it plays again
        }
        page.postHandler.postDelayed(this, INTERVAL_MS);
    }
}
