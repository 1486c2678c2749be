/*
 * Each instance keeps one action number fixed at construction, and onClick switches on it to act
 * on the shared LandingPage: hiding its views, calling its comment and login methods, or handing
 * the delete to CommentRequests. Any number outside 0 to 4 does nothing.
 */
package landing;

import android.view.View;

import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.landing.LandingPage;

/**
 * Taps on the landing screen, by the number the screen gives: 0 closes the upload banner, 1 closes
 * the comment panel, 2 deletes the selected comment, 3 posts the typed comment, 4 (the comment
 * input) asks a guest to log in.
 */
public class LandingClickListener implements View.OnClickListener {

    private final LandingPage page;
    private final int action;

    public LandingClickListener(LandingPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                page.closeDownloadBanner();
                break;
            // The adapter is told first so the playing row shows its title and buttons again; then
            // the selection bar, suggestions, input and list are hidden and the keyboard
            // dismissed.
            case 1:
                if (page.playerAdapter != null) {
                    page.playerAdapter.onCommentsClosed();
                }
                page.commentsOpen = false;
                page.selectedCommentLayout.setVisibility(View.INVISIBLE);
                page.suggestionsRecyclerView.setVisibility(View.GONE);
                page.userCommentLayout.setVisibility(View.GONE);
                page.commentLayout.setVisibility(View.GONE);
                DorvoVikUtils.hideKeyboard(page);
                break;
            case 2:
                CommentRequests.deleteSelected(page);
                break;
            case 3:
                if (!page.isLoggedIn) {
                    page.showLoginDialog();
                    return;
                }
                // Nothing is sent for blank input, e.g. "   " trims to empty, or while
                // replyPending is set, so a second tap cannot post again before the first answer.
                if (page.commentInput.getText().toString().trim().isEmpty() || page.replyPending) {
                    return;
                }
                page.postingCommentText.setVisibility(View.VISIBLE);
                page.postReply();
                break;
            case 4:
                // A logged-in user's tap on the input needs nothing extra here.
                if (!page.isLoggedIn) {
                    page.showLoginDialog();
                }
                break;
            default:
                break;
        }
    }
}
