package landing;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.landing.LandingPage;


/**
 * Follows the landing screen's pager: when a swipe settles on another video it becomes the
 * current one and plays (its row is rebound, which asks the screen to play it), and when the
 * settled video is among the last three the next page of the feed is requested (the category's
 * when the screen shows a category, else the popular one).
 */
public class PlayerScrollListener extends RecyclerView.OnScrollListener {

    private final LandingPage page;

    public PlayerScrollListener(LandingPage page) {
        this.page = page;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        settle(page, recyclerView);
        if (page.videoPosition >= page.videoList.size() - 3) {
            if (page.category != null) {
                page.fetchCategoryVideos();
            } else {
                page.fetchPopularVideos();
            }
        }
    }

    /**
     * Makes the fully visible row the current video, if it is another one than before.
     */
    static void settle(LandingPage page, RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) {
            return;
        }
        int position = ((LinearLayoutManager) manager).findFirstCompletelyVisibleItemPosition();
        if (position < 0 || position >= page.videoList.size() || position == page.videoPosition) {
            return;
        }
        page.videoPosition = position;
        page.currentVideo = page.videoList.get(position);
        page.playerAdapter.setCurrentVideoId(PlayerAdapter.idOf(page.currentVideo));
        page.playerAdapter.notifyItemChanged(position);
    }
}
