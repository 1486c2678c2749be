package tasks;

import com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities.BaseActivity;

import timber.log.Timber;

/**
 * Runs on the UI thread for a network event the live screen only records: 0 last-mile probe
 * result, 1 a user's video mute changed, 2 remote audio stats.
 */
public class NetworkEventRunnable implements Runnable {

    public static final int LASTMILE_PROBE = 0;
    public static final int USER_MUTE_VIDEO = 1;
    public static final int REMOTE_AUDIO_STATS = 2;

    private final BaseActivity activity;
    private final int code;

    public NetworkEventRunnable(BaseActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        String event;
        switch (code) {
            case LASTMILE_PROBE:
                event = "onLastmileProbeResult";
                break;
            case USER_MUTE_VIDEO:
                event = "onUserMuteVideo";
                break;
            case REMOTE_AUDIO_STATS:
                event = "onRemoteAudioStats";
                break;
            default:
                event = "network event " + code;
        }
        Timber.tag("KichRuleAgoraBase2").d("%s %s", event, activity.getClass().getSimpleName());
    }
}
