package tasks;

import com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities.BaseActivity;

import timber.log.Timber;

/**
 * Runs on the UI thread for a channel event the live screen only records: 0 left the channel,
 * 1 a user went offline, 2 local video stats, 3 remote video stats. The engine's payload is not
 * passed on; a screen that needs it overrides the callback itself.
 */
public class ChannelEventRunnable implements Runnable {

    public static final int LEAVE_CHANNEL = 0;
    public static final int USER_OFFLINE = 1;
    public static final int LOCAL_VIDEO_STATS = 2;
    public static final int REMOTE_VIDEO_STATS = 3;

    private final BaseActivity activity;
    private final int code;

    public ChannelEventRunnable(BaseActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        String event;
        switch (code) {
            case LEAVE_CHANNEL:
                event = "onLeaveChannel";
                break;
            case USER_OFFLINE:
                event = "onUserOffline";
                break;
            case LOCAL_VIDEO_STATS:
                event = "onLocalVideoStats";
                break;
            case REMOTE_VIDEO_STATS:
                event = "onRemoteVideoStats";
                break;
            default:
                event = "channel event " + code;
        }
        Timber.tag("KichRuleAgoraBase2").d("%s %s", event, activity.getClass().getSimpleName());
    }
}
