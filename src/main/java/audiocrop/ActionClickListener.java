package audiocrop;

import android.view.View;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.video_edit.AudioCropPage;


/**
 * Clicks of the crop screen, by action:
 * 0 (mark end): the range ends at the current playback position (the start moves along if it
 * was after it);
 * 1 (save): the same as the next button, the chosen range is saved and returned;
 * 2 (play/pause): pauses the track and the video, or plays them from the range start when the
 * position is outside the range.
 */
public class ActionClickListener implements View.OnClickListener {

    public final AudioCropPage page;
    public final int action;

    public ActionClickListener(AudioCropPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                markEnd(page);
                break;
            case 1:
                new AudioCropNextClickListener(page).onClick(view);
                break;
            case 2:
                togglePlayback(page);
                break;
            default:
                break;
        }
    }

    public static void markEnd(AudioCropPage page) {
        if (page.audioPlayer == null || page.waveformView == null || !page.waveformView.isInitialized()) {
            return;
        }
        int position;
        try {
            position = page.audioPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return;
        }
        page.mEndPos = page.clampPixel(page.waveformView.millisecsToPixels(position));
        if (page.mStartPos > page.mEndPos) {
            page.mStartPos = page.mEndPos;
        }
        page.startFrame = page.waveformView.pixelsToFrames(page.mStartPos);
        page.endFrame = page.waveformView.pixelsToFrames(page.mEndPos);
        page.updateDisplay();
    }

    public static void togglePlayback(AudioCropPage page) {
        if (page.audioPlayer == null) {
            return;
        }
        try {
            if (page.audioPlayer.isPlaying()) {
                page.audioPlayer.pause();
                if (page.videoView != null) {
                    page.videoView.pause();
                }
                page.playPauseIcon.setImageResource(R.drawable.ic_play_icon_transparent);
                if (page.playbackState != null) {
                    page.playbackState.playing = false;
                }
            } else {
                int position = page.audioPlayer.getCurrentPosition();
                if (position < page.startFrame || (page.endFrame > page.startFrame && position >= page.endFrame)) {
                    page.audioPlayer.seekTo(page.startFrame);
                }
                page.audioPlayer.start();
                if (page.videoView != null) {
                    page.videoView.start();
                }
                page.playPauseIcon.setImageResource(R.drawable.ic_pause_icon_transparent);
                if (page.playbackState != null) {
                    page.playbackState.setRange(page.startFrame, page.endFrame);
                    page.playbackState.playing = true;
                }
            }
        } catch (IllegalStateException e) {
            // the player was reset when the screen paused; it has no track to play
            e.printStackTrace();
        }
    }
}
