package recording;

import android.os.SystemClock;
import android.view.View;

import com.dorvovik.dorvovik.BaseCameraActivity;

/**
 * UI steps of the recording screen run on the main thread:
 * 0: the export is handed on, so the delete button hidden by Done shows again;
 * 1: the join starts, so the export progress starts again from 0;
 * 2: a clip was deleted, so the chronometer shows the time that is still recorded.
 */
public class ActivityTask implements Runnable {

    private final BaseCameraActivity activity;
    private final int action;

    public ActivityTask(BaseCameraActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                activity.deleteButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                activity.exportProgressBar.setProgress(0);
                activity.exportProgressText.setText("0%");
                break;
            case 2:
                activity.chronometer.setBase(SystemClock.elapsedRealtime() - activity.recordedMillis);
                break;
        }
    }
}
