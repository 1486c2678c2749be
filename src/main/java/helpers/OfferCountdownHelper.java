package helpers;

import android.os.CountDownTimer;

import java.util.Locale;

/**
 * Drives a product offer's header for its screen: start shows the product picture, then counts
 * down to the end of the offer once a second, handing the remaining time as text ("2d 03:04:05",
 * or "03:04:05" within the last day) and, when the time is up (or already was), the ended state.
 * An offer without an end time (0) shows no countdown.
 */
public class OfferCountdownHelper {

    public interface CountDownCallback {
        void loadProductImage(String imgUrl);

        void setOfferEndsText(String text);

        void showOfferEnded();
    }

    private final CountDownCallback callback;
    private CountDownTimer timer;

    public OfferCountdownHelper(CountDownCallback callback) {
        this.callback = callback;
    }

    public void start(String imageUrl, long offerEndsAtMillis) {
        cancel();
        if (imageUrl != null && !imageUrl.isEmpty()) {
            callback.loadProductImage(imageUrl);
        }
        if (offerEndsAtMillis <= 0) {
            return;
        }
        long remaining = offerEndsAtMillis - System.currentTimeMillis();
        if (remaining <= 0) {
            callback.showOfferEnded();
            return;
        }
        callback.setOfferEndsText(format(remaining));
        timer = new CountDownTimer(remaining, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                callback.setOfferEndsText(format(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                callback.showOfferEnded();
            }
        };
        timer.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    static String format(long millis) {
        long totalSeconds = millis / 1000;
        long days = totalSeconds / 86400;
        long hours = (totalSeconds % 86400) / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        String time = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        return days > 0 ? days + "d " + time : time;
    }
}
