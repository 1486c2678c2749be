package recording;

import com.dorvovik.dorvovik.BaseCameraActivity;

/**
 * Posted after a clip has passed the speed step: goes on with the next clip.
 */
public class DelayedSetClipTask implements Runnable {

    private final BaseCameraActivity activity;
    private final int index;

    public DelayedSetClipTask(BaseCameraActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        activity.addRateToVideo(index + 1);
    }
}
