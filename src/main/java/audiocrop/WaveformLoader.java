package audiocrop;

import android.view.View;
import android.widget.Toast;

import com.dorvovik.dorvovik.video_edit.AudioCropPage;


/**
 * Decodes the crop screen's track (page.sourceFile) off the main thread, then on the main thread
 * shows its waveform with the whole track chosen and starts the playback ticker. A load stopped by
 * cancelling the dialog closes the screen; a file that cannot be read leaves a message.
 */
public class WaveformLoader extends Thread {

    public final AudioCropPage page;
    public final LoadCallback callback;

    public WaveformLoader(AudioCropPage page, LoadCallback callback) {
        this.page = page;
        this.callback = callback;
    }

    @Override
    public void run() {
        AudioData data = null;
        String error = null;
        try {
            data = AudioData.create(page.sourceFile.getAbsolutePath(), callback);
        } catch (Exception e) {
            error = e.toString();
        }
        final AudioData loaded = data;
        final String failure = error;
        page.runOnUiThread(() -> finishLoading(loaded, failure));
    }

    public void finishLoading(AudioData data, String error) {
        page.isLoading = false;
        if (page.loadingGif != null) {
            page.loadingGif.setVisibility(View.GONE);
        }
        if (page.progressDialog != null && page.progressDialog.isShowing()) {
            page.progressDialog.dismiss();
        }
        if (data == null) {
            if (page.wasCancelled) {
                page.finish();
            } else {
                Toast.makeText(page, "Could not read this audio" + (error != null ? ": " + error : ""), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        page.audioData = data;
        page.playbackState = new PlaybackState(data.getDurationMs());
        page.waveformView.setSoundFile(data);
        page.waveformView.recomputeHeights(page.mDensity);
        page.mMaxPos = page.waveformView.maxPos();
        page.mStartPos = 0;
        page.mEndPos = page.mMaxPos;
        page.mOffset = 0;
        page.mOffsetGoal = 0;
        page.startFrame = 0;
        page.endFrame = page.waveformView.pixelsToFrames(page.mEndPos);
        page.playbackState.setRange(page.startFrame, page.endFrame);
        page.updateDisplay();
        page.postHandler.removeCallbacks(page.updateRunnable);
        page.postHandler.post(page.updateRunnable);
    }
}
