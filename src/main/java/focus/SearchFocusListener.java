package focus;

import android.view.View;

import com.dorvovik.dorvovik.search.SearchResultsPage;

/**
 * Focus of SearchResultsPage's search box: while it has focus the whole search history is listed
 * under the box; when it loses focus the list is hidden again.
 */
public class SearchFocusListener implements View.OnFocusChangeListener {

    private final SearchResultsPage page;

    public SearchFocusListener(SearchResultsPage page) {
        this.page = page;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            page.displayedItems.clear();
            page.displayedItems.addAll(page.searchHistory);
            page.searchAdapter.notifyDataSetChanged();
            page.resultsRecycler.setVisibility(View.VISIBLE);
        } else {
            page.resultsRecycler.setVisibility(View.INVISIBLE);
        }
    }
}
