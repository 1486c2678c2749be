package audiocrop;

import com.dorvovik.dorvovik.video_edit.AudioCropPage;

import audio.SoundFile;

/**
 * Progress of the crop screen's waveform load: moves the loading dialog's bar (at most every
 * 100 ms) and keeps the load going until the dialog is cancelled.
 */
public class LoadCallback implements SoundFile.ProgressListener {

    public final AudioCropPage page;

    public LoadCallback(AudioCropPage page) {
        this.page = page;
    }

    @Override
    public boolean reportProgress(double fractionComplete) {
        long now = page.nowMillis();
        if (now - page.loadStartTime > 100) {
            page.loadStartTime = now;
            page.runOnUiThread(() -> {
                if (page.progressDialog != null) {
                    page.progressDialog.setProgress((int) (page.progressDialog.getMax() * fractionComplete));
                }
            });
        }
        return page.isLoading && !page.wasCancelled;
    }
}
