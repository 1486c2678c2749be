package progress;

import com.dorvovik.dorvovik.bolo_new.ui.create_video.UseAudioPage;

/** One tick of the "use audio" page's progress bar (it reposts itself through the page). */
public class ProgressUpdateRunnable implements Runnable {

    public final UseAudioPage page;

    public ProgressUpdateRunnable(UseAudioPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        UseAudioPage.updateProgressBar(page);
    }
}
