package feedback;

import android.view.View;
import android.widget.Toast;

import com.dorvovik.dorvovik.feedback_form.FeedbackPage;

/**
 * Main-thread end of FeedbackPage's image upload: the progress is hidden and the user is told the
 * image was attached (its key stays in imageKey for the submit).
 */
public class RunnableUiUpdate implements Runnable {

    private final FeedbackPage page;

    public RunnableUiUpdate(FeedbackPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        page.progressBar.setVisibility(View.GONE);
        Toast.makeText(page, "Image uploaded", Toast.LENGTH_SHORT).show();
    }
}
