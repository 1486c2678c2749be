package recording;

import com.dorvovik.dorvovik.BaseCameraActivity;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderListener;

import merge.UpdateTask;

/**
 * The transcoder's listener while it joins clips that include gallery clips. On success the joined
 * file goes on to the music step when music is chosen, else it is exported; on failure or cancel, and
 * when the transcoder found nothing to transcode and so wrote no file, the progress dialog closes so
 * the user can try again.
 */
public class ExportCallback implements TranscoderListener {

    private final BaseCameraActivity activity;
    private final String outputPath;

    public ExportCallback(BaseCameraActivity activity, String outputPath) {
        this.activity = activity;
        this.outputPath = outputPath;
    }

    @Override
    public void onTranscodeCompleted(int successCode) {
        if (successCode == Transcoder.SUCCESS_NOT_NEEDED) {
            onTranscodeFailed(new IllegalStateException("nothing to transcode, no joined file"));
            return;
        }
        if (activity.selectedMusic != null) {
            activity.addMusic(outputPath);
        } else {
            activity.progressDialog.dismiss();
            activity.exportAndFinish(outputPath);
        }
    }

    @Override
    public void onTranscodeFailed(Throwable exception) {
        timber.log.Timber.tag("BaseCameraActivity").e("join failed: %s %s", outputPath, exception.toString());
        onTranscodeCanceled();
    }

    @Override
    public void onTranscodeCanceled() {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
    }

    @Override
    public void onTranscodeProgress(double progress) {
        activity.mergeProgress = (int) (100 * Math.min(progress, 1.0));
        activity.runOnUiThread(new UpdateTask(activity));
    }
}
