package audiocrop;

import android.view.View;

import com.dorvovik.dorvovik.video_edit.AudioCropPage;

/**
 * Clicks of the crop screen, by action:
 * 0 (mark start): the range starts at the current playback position (the end moves along if it
 * was before it);
 * 1 (close): leaves the screen without a result.
 */
public class ClickHandler implements View.OnClickListener {

    public final AudioCropPage page;
    public final int action;

    public ClickHandler(AudioCropPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                markStart(page);
                break;
            case 1:
                page.onBackPressed();
                break;
            default:
                break;
        }
    }

    public static void markStart(AudioCropPage page) {
        if (page.audioPlayer == null || page.waveformView == null || !page.waveformView.isInitialized()) {
            return;
        }
        int position;
        try {
            position = page.audioPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return;
        }
        page.mStartPos = page.clampPixel(page.waveformView.millisecsToPixels(position));
        if (page.mEndPos < page.mStartPos) {
            page.mEndPos = page.mStartPos;
        }
        page.startFrame = page.waveformView.pixelsToFrames(page.mStartPos);
        page.endFrame = page.waveformView.pixelsToFrames(page.mEndPos);
        page.updateDisplay();
    }
}
