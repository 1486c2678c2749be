package com.dorvovik.dorvovik.landing;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import landing.PlayerAdapter;

/**
 * Follows the landing screen's pager while it shows one user's videos: when a swipe settles on
 * another video it becomes the current one and plays (its row is rebound, which asks the screen
 * to play it), and when it is among the last three the user's next page is requested, once per
 * page number.
 */
public class UserVideosScrollListener extends RecyclerView.OnScrollListener {

    private final LandingPage page;
    private int requestedPage = -1;

    public UserVideosScrollListener(LandingPage page) {
        this.page = page;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) {
            return;
        }
        int position = ((LinearLayoutManager) manager).findFirstCompletelyVisibleItemPosition();
        if (position >= 0 && position < page.videoList.size() && position != page.videoPosition) {
            page.videoPosition = position;
            page.currentVideo = page.videoList.get(position);
            page.playerAdapter.setCurrentVideoId(PlayerAdapter.idOf(page.currentVideo));
            page.playerAdapter.notifyItemChanged(position);
        }
        if (page.videoPosition >= page.videoList.size() - 3 && requestedPage != page.pageNumber) {
            requestedPage = page.pageNumber;
            page.fetchUserVideos();
        }
    }
}
