package recording;

import android.os.CountDownTimer;
import android.widget.ProgressBar;

import com.dorvovik.dorvovik.BaseCameraActivity;

/**
 * Runs while a clip records, for the recording time that is left. Each tick fills the clip's
 * segment of the progress bar with the seconds recorded so far; at the end the recording limit is
 * reached.
 */
public class RecordCountDownTimer extends CountDownTimer {

    private final BaseCameraActivity activity;
    private final long millisInFuture;

    public RecordCountDownTimer(BaseCameraActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.millisInFuture = millisInFuture;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (activity.progressBars.isEmpty()) {
            return;
        }
        ProgressBar current = activity.progressBars.get(activity.progressBars.size() - 1);
        current.setProgress((int) ((millisInFuture - millisUntilFinished) / 1000L));
    }

    @Override
    public void onFinish() {
        activity.captureLimitReached();
    }
}
