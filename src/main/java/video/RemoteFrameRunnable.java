package video;

import com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities.BaseActivity;

import timber.log.Timber;

/**
 * Runs on the UI thread when the first frame of a remote user's video has been decoded.
 */
public class RemoteFrameRunnable implements Runnable {

    private final BaseActivity activity;
    private final int uid;

    public RemoteFrameRunnable(BaseActivity activity, int uid) {
        this.activity = activity;
        this.uid = uid;
    }

    @Override
    public void run() {
        Timber.tag("KichRuleAgoraBase2").d("onFirstRemoteVideoFrame uid %s %s", uid, activity.getClass().getSimpleName());
    }
}
