package tasks;

import com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities.BaseActivity;

import timber.log.Timber;

/**
 * Runs on the UI thread for a video frame event. Code 0: the first local frame, the three values
 * being width, height and rotation. Code 1: a video size change, the values being uid, width and
 * height.
 */
public class VideoFrameEventRunnable implements Runnable {

    public static final int FIRST_LOCAL_FRAME = 0;
    public static final int VIDEO_SIZE_CHANGED = 1;

    private final BaseActivity activity;
    private final int first;
    private final int second;
    private final int third;
    private final int code;

    public VideoFrameEventRunnable(BaseActivity activity, int first, int second, int third, int code) {
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.third = third;
        this.code = code;
    }

    @Override
    public void run() {
        if (code == FIRST_LOCAL_FRAME) {
            Timber.tag("KichRuleAgoraBase2").d("onFirstLocalVideoFrame %sx%s rotation %s %s", first, second, third,
                    activity.getClass().getSimpleName());
        } else {
            Timber.tag("KichRuleAgoraBase2").d("onVideoSizeChanged uid %s %sx%s %s", first, second, third,
                    activity.getClass().getSimpleName());
        }
    }
}
