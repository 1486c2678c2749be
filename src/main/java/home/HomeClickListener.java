package home;

import android.content.Intent;
import android.view.View;

import com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities.LivePage;
import com.dorvovik.dorvovik.bolo_new.ui.insight.LiveInsightPage;
import com.dorvovik.dorvovik.bolo_new.ui.leaderboard.LeaderboardPage;
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;

/**
 * Taps on the home screen, by the number the screen gives: 0 the add menu's live button (goes
 * live as host), 1 the leaderboard, 2 the live insights, 3 the add button (the add menu or the
 * upload), 4 closes the search, 5 goes back one campaign story. Guests are sent to log in for
 * going live, insights and adding.
 */
public class HomeClickListener implements View.OnClickListener {

    private final TrendingFollowingPage page;
    private final int action;

    public HomeClickListener(TrendingFollowingPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                page.toggleAddMenu(false);
                if (!page.loggedIn) {
                    page.openLogin();
                    return;
                }
                Intent live = new Intent(page, LivePage.class);
                live.putExtra("key_client_role", 1);
                page.startActivity(live);
                break;
            case 1:
                page.startActivity(new Intent(page, LeaderboardPage.class));
                break;
            case 2:
                if (!page.loggedIn) {
                    page.openLogin();
                    return;
                }
                page.startActivity(new Intent(page, LiveInsightPage.class));
                break;
            case 3:
                if (page.recordingActive) {
                    page.toggleAddMenu(true);
                } else if (!page.loggedIn) {
                    page.openLogin();
                } else {
                    page.openLiveOrUpload();
                }
                break;
            case 4:
                page.closeSearch();
                break;
            case 5:
                if (page.storiesView != null && page.currentStoryIndex > 0) {
                    page.currentStoryIndex--;
                    page.storiesView.reverse();
                    CampaignStories.showCurrent(page);
                }
                break;
            default:
                break;
        }
    }
}
