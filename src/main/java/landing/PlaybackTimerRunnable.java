package landing;

import com.dorvovik.dorvovik.landing.LandingPage;

/**
 * The landing screen's playback tick: each run refreshes the remaining-time label (and an ad's
 * countdown) and posts the next tick. Both numbers the screen uses (0 at start, 2 when the player
 * is ready) run the same tick.
 */
public class PlaybackTimerRunnable implements Runnable {

    private final LandingPage page;
    private final int action;

    public PlaybackTimerRunnable(LandingPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void run() {
        LandingPage.updatePlaybackTimer(page);
    }
}
