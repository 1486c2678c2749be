package listeners;

import android.content.ActivityNotFoundException;
import android.view.View;

import com.dorvovik.dorvovik.search.SearchResultsPage;

/**
 * SearchResultsPage's buttons by number: 0 the upload banner's action button (closes the banner
 * for good), 1 "Search" (searches the text in the box), 2 the microphone (speech input, answered
 * in onActivityResult under request 201).
 */
public class SearchPageClickListener implements View.OnClickListener {

    private final SearchResultsPage page;
    private final int action;

    public SearchPageClickListener(SearchResultsPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                page.hideDownloadBanner();
                break;
            case 1:
                page.searchView.setQuery(page.searchView.getQuery(), true);
                break;
            case 2:
                try {
                    page.startActivityForResult(page.speechIntent, 201);
                } catch (ActivityNotFoundException e) {
                    page.showToast("Voice search is not available on this device");
                }
                break;
        }
    }
}
