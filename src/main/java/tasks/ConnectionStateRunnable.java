package tasks;

import com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities.BaseActivity;

import timber.log.Timber;

/**
 * Runs on the UI thread when the engine's connection state changes; records the state and reason
 * as the engine reports them.
 */
public class ConnectionStateRunnable implements Runnable {

    private final BaseActivity activity;
    private final int state;
    private final int reason;

    public ConnectionStateRunnable(BaseActivity activity, int state, int reason) {
        this.activity = activity;
        this.state = state;
        this.reason = reason;
    }

    @Override
    public void run() {
        Timber.tag("KichRuleAgoraBase2").d("onConnectionStateChanged state %s reason %s %s", state, reason,
                activity.getClass().getSimpleName());
    }
}
