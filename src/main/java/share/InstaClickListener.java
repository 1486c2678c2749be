/*
 * One listener type serves two controls of ShareScreenPage, picked by the action number given at
 * construction. Action 0 passes the Instagram package name to the page's shareVideo; any other
 * value toggles the page's video player and swaps the play/pause icon.
 */
package share;

import android.view.View;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.ShareScreenPage;

/**
 * Clicks on the share screen:
 * 0: Instagram feed share;
 * 1: play/pause icon, starts the video over its thumbnail or pauses it.
 */
public class InstaClickListener implements View.OnClickListener {

    private final ShareScreenPage page;
    private final int action;

    public InstaClickListener(ShareScreenPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        if (action == 0) {
            page.shareVideo("com.instagram.android");
            return;
        }
        // Starting also hides the thumbnail and reveals the player; pausing leaves the player
        // visible, showing its paused frame.
        if (page.videoPlayer.isPlaying()) {
            page.videoPlayer.pause();
            page.playPauseIcon.setImageResource(R.drawable.ic_play_button_arrowhead);
        } else {
            page.thumbnail.setVisibility(View.GONE);
            page.videoPlayer.setVisibility(View.VISIBLE);
            page.videoPlayer.start();
            page.playPauseIcon.setImageResource(R.drawable.ic_pause_button);
        }
    }
}
