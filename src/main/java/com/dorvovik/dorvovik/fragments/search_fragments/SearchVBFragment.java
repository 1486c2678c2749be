/*
 * Builds a three-column grid over a list it shares with its adapter and fills it one results page
 * at a time. The first page is fetched when the view is created with an empty list, and later
 * pages when a downward scroll nears the end. Each reply appends its videos and advances the page
 * counter. The fields loading and reachedEnd keep requests to one at a time and stop them after an
 * empty page. A reply for a term that changed while it was in flight is thrown away and the fetch
 * repeats with the current term.
 */
package com.dorvovik.dorvovik.fragments.search_fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.dorvovik.dorvovik.adapter.VBSearchAdapter;
import com.dorvovik.dorvovik.data.Topic;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * "Videos" tab of the legacy search: the videos matching the searched term, in a grid, page by
 * page from api/v1/solr/search/vb?term=&page=&language_id= (reply {"results": [video]}); scrolling
 * near the end loads the next page until an empty page. The host sets the term (addSearchTerm),
 * clears the list and fetches again when the term changes. The grid plays nothing inline, so
 * there is no player to pause.
 */
public class SearchVBFragment extends Fragment {

    private static final String TAG = "SearchVBFragment";
    private static RequestQueue requestQueue;

    /**
     * The adapter holds this same list, so appends show up after each notifyItemInserted without
     * handing over a new list.
     */
    private final ArrayList<Topic> videos = new ArrayList<>();
    private String searchedTerm = "";
    private int page = 1;
    private boolean loading = false;
    private boolean reachedEnd = false;
    private VBSearchAdapter adapter;
    private View progressBar;
    private View noResults;
    private Context context;

    public SearchVBFragment() {
    }

    /**
     * A null term becomes the empty string; nothing is cleared or fetched here, so the host calls
     * clearList and fetchVideos itself.
     */
    public void addSearchTerm(String term) {
        searchedTerm = term == null ? "" : term;
    }

    /** Nothing plays inline in the grid; the player opens on its own screen. */
    public void pauseMediaPlayer() {
    }

    /**
     * Resetting page to 1 and reachedEnd lets the next fetch start over from the first page of the
     * new term.
     */
    public void clearList() {
        videos.clear();
        page = 1;
        reachedEnd = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_vb, container, false);
        context = view.getContext();
        progressBar = view.findViewById(R.id.progress_bar);
        noResults = view.findViewById(R.id.rl_no_results_card);
        RecyclerView recyclerView = view.findViewById(R.id.rv_search_vb);
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(manager);
        adapter = new VBSearchAdapter(context, videos, CacheUtils.getUserIdFromCache(context));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // Only downward scrolls count, and the fetch starts three rows early: with 30
                // videos, a last visible position of 27 triggers it.
                if (dy > 0 && manager.findLastVisibleItemPosition() >= videos.size() - 3) {
                    fetchVideos();
                }
            }
        });
        // A view recreated over a list that already has videos keeps them instead of fetching page
        // 1 again.
        if (videos.isEmpty()) {
            fetchVideos();
        }
        return view;
    }

    public void fetchVideos() {
        // Context is set only in onCreateView, so calls made before the view exists return here.
        if (context == null || loading || reachedEnd) {
            return;
        }
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        // The term is captured so the reply can tell whether the search changed while it was in
        // flight.
        final String term = searchedTerm;
        String url = "https://www.videoapp.example/api/v1/solr/search/vb?term=" + Uri.encode(term)
                + "&page=" + page + "&language_id=" + HelperMethods.getLangugaeID(context);
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            loading = false;
            progressBar.setVisibility(View.INVISIBLE);
            // The loading flag is already reset, so this new fetch passes the guard and asks for
            // the current term.
            if (!term.equals(searchedTerm)) {
                fetchVideos();
                return;
            }
            try {
                JSONArray array = new JSONObject(DorvoVikUtils.getLanguageResponse(response)).optJSONArray("results");
                HelperMethods helper = new HelperMethods();
                ArrayList<String> following = CacheUtils.getUsers_following(context);
                ArrayList<String> likes = helper.getUser_likes(context);
                String userId = CacheUtils.getUserIdFromCache(context);
                // A missing "results" array counts as an empty page and ends paging.
                int count = array == null ? 0 : array.length();
                for (int i = 0; i < count; i++) {
                    try {
                        videos.add(helper.getVideoByteFromJson(array.getJSONObject(i), following, likes, context, userId));
                        adapter.notifyItemInserted(videos.size() - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Count is the raw array length, so a page whose entries all fail to parse still
                // moves the page forward.
                if (count == 0) {
                    reachedEnd = true;
                } else {
                    page++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            noResults.setVisibility(videos.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        }, error -> {
            // Page and reachedEnd stay unchanged, so the next qualifying scroll asks for the same
            // page again.
            loading = false;
            progressBar.setVisibility(View.INVISIBLE);
            DorvoVikUtils.getVolleyError(error, TAG);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return CacheUtils.getAuthHeader(context);
            }
        };
        // Volley grows each timeout by itself times 2.0, so the waits are 15 s, 45 s and 135 s,
        // with up to 3 retries.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 2.0f));
        // The queue is static and built on the application context, so every instance shares one
        // queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        requestQueue.add(request);
    }
}
