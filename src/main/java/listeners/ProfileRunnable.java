package listeners;

import com.dorvovik.dorvovik.CurrentUserProfilePage;

/**
 * Timed work of the own-profile page, by code:
 * <ol start="0">
 * <li>posted 5 s after the page pauses: if it is still paused, the cached-segment walk stops (its
 * running download is cancelled); onResume starts the walk again from the playlist;</li>
 * <li>the playback tick, rescheduled every second while a video plays
 * (checkPlaybackProgress).</li>
 * </ol>
 */
public class ProfileRunnable implements Runnable {

    private final CurrentUserProfilePage page;
    private final int code;

    public ProfileRunnable(CurrentUserProfilePage page, int code) {
        this.page = page;
        this.code = code;
    }

    @Override
    public void run() {
        if (code == 1) {
            CurrentUserProfilePage.checkPlaybackProgress(page);
            return;
        }
        if (!page.paused) {
            return;
        }
        try {
            if (page.downloadTsCall != null && !page.downloadTsCall.isCanceled()) {
                page.downloadTsCall.cancel();
            }
            if (page.segmentDownloadTask != null) {
                page.segmentDownloadTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
