package audiocrop;

import android.media.MediaPlayer;

import com.dorvovik.dorvovik.video_edit.AudioCropPage;

/**
 * A player of the crop screen is ready, by source:
 * 0 (the video): its player is kept as the screen's video sound player, so the video volume
 * slider reaches it, and gets the current video volume;
 * 1 (the track): it is moved to the range start.
 */
public class PreparedHandler implements MediaPlayer.OnPreparedListener {

    public final AudioCropPage page;
    public final int source;

    public PreparedHandler(AudioCropPage page, int source) {
        this.page = page;
        this.source = source;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        switch (source) {
            case 0:
                page.videoAudioPlayer = mp;
                mp.setVolume(page.videoVolume, page.videoVolume);
                break;
            case 1:
                mp.seekTo(page.startFrame);
                break;
            default:
                break;
        }
    }
}
