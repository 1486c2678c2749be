package share;

import android.media.MediaPlayer;
import android.view.View;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.ShareScreenPage;

/**
 * End of playback on the share screen: the thumbnail shows again with the play icon.
 */
public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    private final ShareScreenPage page;

    public VideoCompletionListener(ShareScreenPage page) {
        this.page = page;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        page.thumbnail.setVisibility(View.VISIBLE);
        page.playPauseIcon.setImageResource(R.drawable.ic_play_button_arrowhead);
    }
}
