package audiocrop;

import android.content.DialogInterface;

import com.dorvovik.dorvovik.video_edit.AudioCropPage;

/** Cancelling the crop screen's loading dialog stops the waveform load; the screen then closes. */
public class CancelListener implements DialogInterface.OnCancelListener {

    public final AudioCropPage page;

    public CancelListener(AudioCropPage page) {
        this.page = page;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        page.isLoading = false;
        page.wasCancelled = true;
    }
}
