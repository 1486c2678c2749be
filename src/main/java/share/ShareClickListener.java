package share;

import android.view.View;

import com.dorvovik.dorvovik.ShareScreenPage;

/**
 * Share targets of the share screen:
 * 0: WhatsApp direct (the video goes to a chat picked in WhatsApp);
 * 1: Telegram.
 */
public class ShareClickListener implements View.OnClickListener {

    private final ShareScreenPage page;
    private final int action;

    public ShareClickListener(ShareScreenPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        page.shareVideo(action == 0 ? "com.whatsapp" : "org.telegram.messenger");
    }
}
