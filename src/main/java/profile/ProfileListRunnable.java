package profile;

import android.os.CountDownTimer;
import android.view.View;

import com.dorvovik.dorvovik.ProfilePage;

/**
 * Main-thread step of the profile page. Made with the page alone, it adds the loading row at the
 * end of the video list while a later page loads. Made with the page and its finished countdown
 * timer, it hides the scheduled-live card, as startLiveCountdown does when the start is reached.
 */
public class ProfileListRunnable implements Runnable {

    private final ProfilePage page;
    private final boolean countdownFinished;

    public ProfileListRunnable(ProfilePage page) {
        this.page = page;
        this.countdownFinished = false;
    }

    public ProfileListRunnable(ProfilePage page, CountDownTimer finishedTimer) {
        this.page = page;
        this.countdownFinished = true;
    }

    @Override
    public void run() {
        if (countdownFinished) {
            if (page.scheduledLayout != null) {
                page.scheduledLayout.setVisibility(View.GONE);
            }
        } else if (page.videoAdapter != null) {
            page.videoAdapter.addLoadingRow();
        }
    }
}
