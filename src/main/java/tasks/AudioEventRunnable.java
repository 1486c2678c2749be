package tasks;

import com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities.BaseActivity;

import timber.log.Timber;

/**
 * Runs on the UI thread for an audio event the live screen only records: 0 a user's audio mute
 * changed, 1 call stats arrived, 2 a volume indication arrived.
 */
public class AudioEventRunnable implements Runnable {

    public static final int USER_MUTE_AUDIO = 0;
    public static final int RTC_STATS = 1;
    public static final int VOLUME_INDICATION = 2;

    private final BaseActivity activity;
    private final int code;

    public AudioEventRunnable(BaseActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        String event;
        switch (code) {
            case USER_MUTE_AUDIO:
                event = "onUserMuteAudio";
                break;
            case RTC_STATS:
                event = "onRtcStats";
                break;
            case VOLUME_INDICATION:
                event = "onAudioVolumeIndication";
                break;
            default:
                event = "audio event " + code;
        }
        Timber.tag("KichRuleAgoraBase2").d("%s %s", event, activity.getClass().getSimpleName());
    }
}
