package listeners;

import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.data.SearchItem;
import com.dorvovik.dorvovik.search.SearchResultsPage;

/**
 * Search box of SearchResultsPage. Submitting a non-empty text puts it at the top of the history
 * (once: a text already there is not added again), saves the history, closes the keyboard and
 * searches. Typing filters the history list shown under the box to the entries containing the
 * text (all of them for an empty box).
 */
public class SearchQueryListener implements SearchView.OnQueryTextListener {

    private final SearchResultsPage page;

    public SearchQueryListener(SearchResultsPage page) {
        this.page = page;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        String text = query == null ? "" : query.trim();
        if (text.isEmpty()) {
            return true;
        }
        if (!DorvoVikUtils.searchListContains(page.searchHistory, text)) {
            page.searchHistory.add(0, new SearchItem(text, 1));
            page.saveSearchHistory();
        }
        page.hideKeyboard();
        page.performSearch(text);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        String text = newText == null ? "" : newText.trim().toLowerCase();
        page.displayedItems.clear();
        for (SearchItem item : page.searchHistory) {
            if (text.isEmpty() || item.getText().toLowerCase().contains(text)) {
                page.displayedItems.add(item);
            }
        }
        page.searchAdapter.notifyDataSetChanged();
        if (!text.isEmpty() || page.searchView.hasFocus()) {
            page.resultsRecycler.setVisibility(View.VISIBLE);
        }
        return true;
    }
}
