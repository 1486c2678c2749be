package countdown;

import android.view.View;

import com.dorvovik.dorvovik.CurrentUserProfilePage;

/**
 * Runs when the own-profile page's countdown to its scheduled live reaches zero: the scheduled
 * card is hidden, as startCountdown does when the start is already reached.
 */
public class CountdownFinishRunnable implements Runnable {

    private final CurrentUserProfilePage page;

    public CountdownFinishRunnable(CurrentUserProfilePage page) {
        this.page = page;
    }

    @Override
    public void run() {
        if (page.item_scheduled != null) {
            page.item_scheduled.setVisibility(View.GONE);
        }
    }
}
