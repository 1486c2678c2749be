package join;

import com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities.BaseActivity;

import timber.log.Timber;

/**
 * Runs on the UI thread once the engine has joined a channel: keeps the uid the engine joined with
 * in the engine config.
 */
public class JoinSuccessRunnable implements Runnable {

    private final BaseActivity activity;
    private final String channel;
    private final int uid;

    public JoinSuccessRunnable(BaseActivity activity, String channel, int uid) {
        this.activity = activity;
        this.channel = channel;
        this.uid = uid;
    }

    @Override
    public void run() {
        Timber.tag("KichRuleAgoraBase2").d("onJoinChannelSuccess channel %s uid %s", channel, uid);
        activity.getAgoraConfig().uid = uid;
    }
}
