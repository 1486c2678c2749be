package audiocrop;

import com.dorvovik.dorvovik.video_edit.AudioCropPage;

/**
 * Deferred steps of the crop screen, by action:
 * 0: redraws the waveform and markers (after a marker took focus);
 * 1: shows the start marker again after it was scrolled back into view;
 * 2: the same for the end marker.
 */
public class DelayedRunnable implements Runnable {

    public final AudioCropPage page;
    public final int action;

    public DelayedRunnable(AudioCropPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                page.updateDisplay();
                break;
            case 1:
                page.startMarkerVisible = true;
                page.startMarker.setAlpha(1.0f);
                break;
            case 2:
                page.endMarkerVisible = true;
                page.endMarker.setAlpha(1.0f);
                break;
            default:
                break;
        }
    }
}
