package progress;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dorvovik.dorvovik.BaseCameraActivity;

/**
 * Brings the progress views up to date. While the export dialog shows, it shows the speed step's
 * overallProgress (0 to 99). Otherwise a clip was just deleted: its segment of the record bar goes
 * away; the first segment is never removed but is emptied and opened to the whole recording time.
 */
public class ProgressTask implements Runnable {

    private final BaseCameraActivity activity;

    public ProgressTask(BaseCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.exportProgressBar.setProgress(activity.overallProgress);
            activity.exportProgressText.setText(activity.overallProgress + "%");
            return;
        }
        if (activity.progressBars.size() > 1) {
            ProgressBar last = activity.progressBars.remove(activity.progressBars.size() - 1);
            activity.progressContainer.removeView(last);
            activity.progressBarCount -= 1;
        } else if (activity.progressBars.size() == 1) {
            ProgressBar first = activity.progressBars.get(0);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, 20);
            param.weight = activity.maxRecordSeconds;
            first.setLayoutParams(param);
            first.setMax(activity.maxRecordSeconds);
            first.setProgress(0);
            first.setVisibility(View.VISIBLE);
            activity.progressBarCount = 0;
        }
    }
}
