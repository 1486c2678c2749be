package home;

import androidx.appcompat.widget.SearchView;

import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;

import models.SearchItem;

/**
 * The home screen's search field. Typing narrows the list to the past searches that contain the
 * text (all of them when it is empty); submitting moves the search to the top of the history and
 * opens the results.
 */
public class SearchQueryListener implements SearchView.OnQueryTextListener {

    private final TrendingFollowingPage page;

    public SearchQueryListener(TrendingFollowingPage page) {
        this.page = page;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        String text = query == null ? "" : query.trim();
        if (text.isEmpty()) {
            return true;
        }
        SearchItem item = new SearchItem(text, 1);
        page.searchHistory.remove(item);
        page.searchHistory.add(0, item);
        page.saveSearchHistory();
        page.openSearchResults(text);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        String text = newText == null ? "" : newText.trim().toLowerCase();
        page.searchResults.clear();
        for (SearchItem item : page.searchHistory) {
            if (text.isEmpty() || (item.text != null && item.text.toLowerCase().contains(text))) {
                page.searchResults.add(item);
            }
        }
        page.searchAdapter.notifyDataSetChanged();
        return true;
    }
}
