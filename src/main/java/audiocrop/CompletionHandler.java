package audiocrop;

import android.media.MediaPlayer;

import com.dorvovik.dorvovik.video_edit.AudioCropPage;

/**
 * End of playback on the crop screen, by source:
 * 0 (the video): the video starts again, so it loops under the music;
 * 1 (the track): the track starts again from the range start.
 */
public class CompletionHandler implements MediaPlayer.OnCompletionListener {

    public final AudioCropPage page;
    public final int source;

    public CompletionHandler(AudioCropPage page, int source) {
        this.page = page;
        this.source = source;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        switch (source) {
            case 0:
                if (page.videoView != null) {
                    page.videoView.start();
                }
                break;
            case 1:
                mp.seekTo(page.startFrame);
                mp.start();
                break;
            default:
                break;
        }
    }
}
