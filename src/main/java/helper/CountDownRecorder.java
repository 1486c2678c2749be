package helper;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.CountDownTimer;

/**
 * The countdown before a timed recording. A DelayTimer shows the seconds left through
 * onTextChanged ("3", "2", "1"), clears the text at the end and then calls onTickFinish, where the
 * screen starts recording. The running timer is kept in timer so that the screen can cancel it.
 */
public class CountDownRecorder {

    public interface CountDownCallback {
        void onTickFinish();

        void onTextChanged(String text);
    }

    public final CountDownCallback callback;
    public CountDownTimer timer;

    public CountDownRecorder(CountDownCallback callback) {
        this.callback = callback;
    }

    /**
     * Counts down delayMillis in steps of one second. With beep set, each second also sounds a
     * short tone.
     */
    public class DelayTimer extends CountDownTimer {

        private ToneGenerator tone;

        public DelayTimer(long delayMillis, boolean beep) {
            super(delayMillis, 1000);
            if (beep) {
                tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            }
            timer = this;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Rounded up, so 2999 ms left shows "3".
            callback.onTextChanged(String.valueOf((millisUntilFinished + 999) / 1000));
            if (tone != null) {
                tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            }
        }

        @Override
        public void onFinish() {
            if (tone != null) {
                tone.release();
                tone = null;
            }
            callback.onTextChanged("");
            callback.onTickFinish();
        }
    }
}
