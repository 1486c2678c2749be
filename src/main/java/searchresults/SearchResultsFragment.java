/*
 * Pages through video search results for one query. The host sets query, page, loggedIn and
 * listener and calls loadResults; onViewCreated also starts a load when a query is already set and
 * nothing has loaded. isLoading keeps one request in flight, page advances only after a non-empty
 * reply, and an empty reply sets reachedEnd, which stops scroll-triggered loads. Results are only
 * ever appended here, and a reply for a query that changed while it was loading is dropped.
 */
package searchresults;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.data.Topic;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

import adapters.VideoResultsAdapter;
import timber.log.Timber;
import utils.ApiHelper;
import config.AppConstants;

/**
 * Video results of SearchResultsPage's query, loaded page by page from
 * api/v1/solr/search/vb?term=&page=&language_id= (reply {"results": [video], "next"}). The page
 * sets query, page and loggedIn and calls loadResults; scrolling near the end loads the next page
 * until a page comes back empty. emptyView shows when a search found nothing.
 */
public class SearchResultsFragment extends Fragment {

    /** The screen hosting the results. */
    public interface SearchFragmentListener {
        /**
         * When this is false, loadResults returns without a request and leaves isLoading false, so
         * a later call can try again.
         */
        boolean isNetworkAvailable();

        void hideKeyboard();
    }

    /**
     * May be null, in which case the network check is skipped.
     */
    public SearchFragmentListener listener;
    public VideoResultsAdapter adapter;
    /**
     * Each page's videos are appended here; this list is handed to the adapter built in
     * onViewCreated.
     */
    public ArrayList<Topic> results = new ArrayList<>();
    public String query = "";
    /**
     * The next page to request, starting at 1.
     */
    public int page = 1;
    /**
     * True while a request is in flight; it blocks both scroll-triggered and direct calls to
     * loadResults.
     */
    public boolean isLoading = false;
    /**
     * Only read when the adapter is built in onViewCreated, so it must be set before the view is
     * created to take effect.
     */
    public boolean loggedIn = false;
    /**
     * Set by an empty page and cleared only when loadResults starts again at page 1.
     */
    public boolean reachedEnd = false;
    public View emptyView;
    public View progress;
    public RecyclerView recyclerView;
    private RequestQueue requestQueue;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_results, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.ll_no_results);
        progress = view.findViewById(R.id.progress_results);
        recyclerView = view.findViewById(R.id.rv_search_results);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        adapter = new VideoResultsAdapter(requireActivity(), results, loggedIn);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // Loads when scrolling down with the last visible position among the last three
                // results; with 20 results, position 17 or later triggers (17 >= 20 - 3).
                if (dy > 0 && !isLoading && !reachedEnd
                        && manager.findLastVisibleItemPosition() >= results.size() - 3) {
                    loadResults();
                }
            }
        });
        // Stays hidden until a reply decides whether anything was found.
        emptyView.setVisibility(View.INVISIBLE);
        // Covers a query set before the view existed.
        if (query != null && !query.isEmpty() && results.isEmpty()) {
            loadResults();
        }
    }

    public void loadResults() {
        // A null context means the fragment is not attached, and the requireContext calls below
        // would throw.
        if (isLoading || query == null || getContext() == null) {
            return;
        }
        // Starting a search from page 1 lets paging run again after an earlier search reached its
        // end.
        if (page == 1) {
            reachedEnd = false;
        }
        if (listener != null && !listener.isNetworkAvailable()) {
            return;
        }
        isLoading = true;
        if (progress != null) progress.setVisibility(View.VISIBLE);
        // Captured so the reply can be checked against the query current when it arrives and can
        // advance page from the page actually requested.
        final int requestedPage = page;
        final String requestedQuery = query;
        // Uri.encode escapes the term, so a space becomes %20.
        String url = AppConstants.baseUrl + "api/v1/solr/search/vb?term=" + Uri.encode(query)
                + "&page=" + page + "&language_id=" + ApiHelper.getLanguageId(requireContext());
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            isLoading = false;
            if (progress != null) progress.setVisibility(View.GONE);
            // isLoading is cleared before this check, so a discarded reply still frees the
            // fragment for the next load.
            if (!requestedQuery.equals(query) || getContext() == null) {
                return;
            }
            try {
                JSONArray array = new JSONObject(DorvoVikUtils.getLanguageResponse(response)).optJSONArray("results");
                HelperMethods helper = new HelperMethods();
                ArrayList<String> following = CacheUtils.getUsers_following(getContext());
                ArrayList<String> likes = helper.getUser_likes(getContext());
                String userId = CacheUtils.getUserIdFromCache(getContext());
                // A reply without a results array counts as an empty page and ends paging.
                int count = array == null ? 0 : array.length();
                for (int i = 0; i < count; i++) {
                    results.add(helper.getVideoByteFromJson(array.getJSONObject(i), following, likes, getContext(), userId));
                }
                if (count == 0) {
                    reachedEnd = true;
                } else {
                    // Derived from the requested page: a reply to page 2 sets page to 3.
                    page = requestedPage + 1;
                }
            } catch (Exception e) {
                // On a parse failure page and reachedEnd stay as they were, so the next trigger
                // asks for the same page again.
                Timber.tag("SearchResultsTest").e("results: %s", e.toString());
            }
            adapter.notifyDataSetChanged();
            // Depends on the whole list, so an empty later page does not bring the empty view
            // back.
            emptyView.setVisibility(results.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        }, error -> {
            // page and reachedEnd are left alone, so the next scroll near the end retries the same
            // page.
            isLoading = false;
            if (progress != null) progress.setVisibility(View.GONE);
            DorvoVikUtils.getVolleyError(error, "SearchResultsTest");
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return CacheUtils.getAuthHeader(requireContext());
            }
        };
        // A 15 s timeout with one retry; Volley grows the timeout by itself times the multiplier,
        // so the retry waits 45 s (15000 + 15000 × 2.0).
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 2.0f));
        // Built once with the application context and reused for every later page.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(requireContext().getApplicationContext());
        }
        requestQueue.add(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads with the fragment and forces a new queue if a load
        // ever runs again.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }
}
