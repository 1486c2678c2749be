package home;

import android.view.View;

import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;

/**
 * Focus on the home screen's search field opens the search: the history list shows and the tabs
 * and banners step aside.
 */
public class SearchFocusListener implements View.OnFocusChangeListener {

    private final TrendingFollowingPage page;

    public SearchFocusListener(TrendingFollowingPage page) {
        this.page = page;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            page.searchActive = true;
            page.showSearchLayout();
        }
    }
}
