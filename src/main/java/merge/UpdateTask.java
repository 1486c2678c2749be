package merge;

import com.dorvovik.dorvovik.BaseCameraActivity;

/**
 * Shows the join progress (mergeProgress, 0 to 100) in the export dialog.
 */
public class UpdateTask implements Runnable {

    private final BaseCameraActivity activity;

    public UpdateTask(BaseCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.exportProgressBar.setProgress(activity.mergeProgress);
        activity.exportProgressText.setText(activity.mergeProgress + "%");
    }
}
