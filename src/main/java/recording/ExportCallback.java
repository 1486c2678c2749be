package recording;

import com.dorvovik.dorvovik.BaseCameraActivity;

import a.i_2;
import merge.UpdateTask;

/**
 * Result of joining clips that include gallery clips. On success the joined file goes on to the
 * music step when music is chosen, else it is exported; on failure the progress dialog closes so
 * the user can try again.
 */
public class ExportCallback implements i_2 {

    private final BaseCameraActivity activity;
    private final String outputPath;

    public ExportCallback(BaseCameraActivity activity, String outputPath) {
        this.activity = activity;
        this.outputPath = outputPath;
    }

    @Override
    public void onSuccess() {
        if (activity.selectedMusic != null) {
            activity.addMusic(outputPath);
        } else {
            activity.progressDialog.dismiss();
            activity.exportAndFinish(outputPath);
        }
    }

    @Override
    public void a() {
        timber.log.Timber.tag("BaseCameraActivity").e("join failed: %s", outputPath);
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
    }

    @Override
    public void b(float progress) {
        activity.mergeProgress = (int) (100 * Math.min(progress, 1.0f));
        activity.runOnUiThread(new UpdateTask(activity));
    }
}
