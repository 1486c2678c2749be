package clips;

import android.media.MediaPlayer;

import com.dorvovik.dorvovik.upload_video.activities.ThumbnailNewPage;

/**
 * The cover page's video is ready: it plays in a loop behind the cover choices.
 */
public class OnPreparedListener implements MediaPlayer.OnPreparedListener {

    private final ThumbnailNewPage page;

    public OnPreparedListener(ThumbnailNewPage page) {
        this.page = page;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setLooping(true);
        page.videoPlayer.start();
    }
}
