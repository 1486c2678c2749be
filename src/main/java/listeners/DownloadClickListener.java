package listeners;

import android.view.View;
import android.widget.Toast;

import com.dorvovik.dorvovik.activity.FullScreenImagePage;

import helpers.NameUtils;

/**
 * Download button of the full-screen picture: saves the shown picture (profile or cover) as
 * "&lt;display name&gt;.jpeg" through the page's presenter.
 */
public class DownloadClickListener implements View.OnClickListener {

    private final FullScreenImagePage page;

    public DownloadClickListener(FullScreenImagePage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        if (page.imageUrl == null || page.imageUrl.isEmpty()) {
            return;
        }
        page.presenter.download(page.imageUrl, NameUtils.getDisplayName(page.userInfo) + ".jpeg");
        Toast.makeText(page, "Saving", Toast.LENGTH_SHORT).show();
    }
}
