package playback;

import com.dorvovik.dorvovik.bolo_new.ui.create_video.UseAudioPage;

/**
 * One tick of the "use audio" page's progress bar, the runnable the page makes when it starts
 * again after being stopped (it reposts itself through the page).
 */
public class RestartedProgressRunnable implements Runnable {

    public final UseAudioPage page;

    public RestartedProgressRunnable(UseAudioPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        UseAudioPage.updateProgressBar(page);
    }
}
