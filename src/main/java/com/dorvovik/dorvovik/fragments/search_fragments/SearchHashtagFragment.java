/*
 * Runs a paged hashtag search against the server and shows each result as a Challenge row in a
 * RecyclerView. A host sets the term with addSearchTerm and may set a login listener. onCreateView
 * reads the stored login state, builds the views and the list, and fetches the first page when a
 * term is already set. Later pages load from the scroll listener. fetchHashtags shares
 * next_page_number, no_more_results and isLoading with the scroll and refresh handlers, so only
 * one request runs at a time and paging stops once the server reports no further page.
 */
package com.dorvovik.dorvovik.fragments.search_fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.ApiKeyBasedOnLanguage;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.adapter.HashtagSearchArrayAdapter;
import com.dorvovik.dorvovik.data.Challenge;

import io.paperdb.Paper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A {@link Fragment} subclass.
 */
public class SearchHashtagFragment extends Fragment implements HashtagSearchArrayAdapter.OnItemClickListener {

    /**
     * Backing list owned by this fragment and handed to the adapter. Rows are only appended here
     * and then announced with notifyItemInserted, or wiped by clearList, so list and adapter stay
     * in step.
     */
    private ArrayList<Challenge> hashtagsList;
    HashtagSearchArrayAdapter hashtagSearchArrayAdapter;
    LinearLayoutManager linearLayoutManager;
    boolean isLoggedIn ;
    /**
     * Page to request next. It starts at 1 and is replaced by the server's next_page_number after
     * each successful response.
     */
    int next_page_number ;
    /**
     * Set when the user starts a touch drag and cleared once that drag triggers a fetch, so one
     * drag loads at most one page.
     */
    boolean isScrolling;
    /**
     * True while a request is in flight, which stops the scroll listener from sending a second
     * one.
     */
    boolean isLoading;
    RequestQueue requestQueue;
    int currentItems;
    int totalItems;
    int scrolledItems;
    String searched_term;
    CardView error_in_fetching_data;
    Button refresh;
    RelativeLayout no_hashtag_card;
    HelperMethods helperMethods;

    Context context;
    public static final String TAG ="SearchHashtagFrag";

    ProgressBar progressBar;
    /**
     * Set once the server returns an empty next_page_number or an empty results array. The scroll
     * listener then stops loading; refresh and clearList reset it.
     */
    boolean no_more_results;
    RecyclerView rv_hashtags_search;
    String auth;

    /**
     * Optional. When it is null, login requests from the adapter are dropped.
     */
    private LoginLHashistener loginListener;
    @Override
    public void login() {
        if (loginListener != null) {
            Log.d(TAG, "login: ");
            loginListener.showloginDialog();
        }
    }
    public interface LoginLHashistener {
        void showloginDialog();
    }

    public SearchHashtagFragment() {
        // Required empty public constructor
    }
    public void setLoginListener(SearchHashtagFragment.LoginLHashistener loginListener){
        this.loginListener = loginListener;
    }

    /**
     * Can be called before the view exists. The value is kept and passed to the adapter once the
     * adapter is built.
     */
    public void setLoggedIn(boolean loggedIn) {
        isLoggedIn = loggedIn;
        if (hashtagSearchArrayAdapter != null) {
            hashtagSearchArrayAdapter.setLoggedIn(loggedIn);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_hashtag, container, false);

        context = inflater.getContext();
        Paper.init(context);
        String access_token = Paper.book().read("access_token");
        String guest_user = Paper.book().read("guest_user");

        // The user counts as logged in only with a non-empty token and guest_user not equal to
        // "1". A token plus guest_user "1" keeps auth set but isLoggedIn false.
        if (access_token == null || access_token.isEmpty()) {
            isLoggedIn = false;
            this.auth = "";
        } else {
            this.auth = access_token;
            isLoggedIn = true;
            if (guest_user != null && !guest_user.isEmpty() && guest_user.equals("1")) {
                isLoggedIn = false;
            }
        }

        initViews(root);


        rv_hashtags_search.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                // Child count is the number of rows on screen and scrolledItems is the first
                // visible index. Their sum equals the total only when the last row is visible.
                // Example: with 10 rows loaded and 6 visible starting at index 4, 4 + 6 = 10
                // triggers the next page.
                currentItems = linearLayoutManager.getChildCount();
                totalItems = linearLayoutManager.getItemCount();
                scrolledItems = linearLayoutManager.findFirstVisibleItemPosition();

                if (!no_more_results && !isLoading && isScrolling && (currentItems + scrolledItems == totalItems)) {
                    isScrolling = false;
                    fetchHashtags();
                }
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                error_in_fetching_data.setVisibility(View.GONE);
                // Starts again from page 1 after a failure. Rows already in the list are kept.
                next_page_number = 1;
                no_more_results = false;
                fetchHashtags();
            }
        });

        next_page_number = 1;
        return root;
    }

    private void initViews(View view) {
        progressBar = view.findViewById(R.id.progress_bar);
        rv_hashtags_search = view.findViewById(R.id.search_hashtag_rv);
        error_in_fetching_data = view.findViewById(R.id.error_in_fetching_data);
        refresh = view.findViewById(R.id.refresh);
        no_hashtag_card = view.findViewById(R.id.no_hashtag_card);
        if(CacheUtils.isDarkMode(context)){
            no_hashtag_card.setBackground(getResources().getDrawable(R.drawable.border_white_outline));
        }else{
            no_hashtag_card.setBackground(getResources().getDrawable(R.drawable.border_black_outline));
        }
        initRecyclerAndOtherVariables();
    }


    /**
     * Resets the paging state and wires a new adapter to the list. Fetching starts only if
     * addSearchTerm ran before the view was created.
     */
    private void initRecyclerAndOtherVariables() {
        helperMethods = new HelperMethods();
        isScrolling = false;
        isLoading = false;
        no_more_results = false;
        scrolledItems = 0;
        totalItems = 0;
        currentItems = 0;
        next_page_number = 1;
        hashtagsList = new ArrayList<>();
        hashtagSearchArrayAdapter = new HashtagSearchArrayAdapter(hashtagsList, context);

        linearLayoutManager = new LinearLayoutManager(context);
        rv_hashtags_search.setLayoutManager(linearLayoutManager);
        rv_hashtags_search.setAdapter(hashtagSearchArrayAdapter);
        hashtagSearchArrayAdapter.setLoggedIn(isLoggedIn);
        hashtagSearchArrayAdapter.setOnItemClicklistener(this);
        if (searched_term != null && !no_more_results) {
            fetchHashtags();
        }
    }

    /**
     * Hides the list until the next successful response shows it again, and lets the next search
     * page again.
     */
    public void clearList() {
        next_page_number = 1;
        no_more_results = false;
        rv_hashtags_search.setVisibility(View.INVISIBLE);
        hashtagsList.clear();
        hashtagSearchArrayAdapter.notifyDataSetChanged();

    }

    /**
     * Sends one GET for the current term and page. On success it appends the rows and advances the
     * page. On failure it shows the error card only when nothing has loaded yet. Either way it
     * clears isLoading and hides the progress bar, except when the response cannot be parsed,
     * which is only logged.
     */
    public void fetchHashtags() {

        progressBar.setVisibility(View.VISIBLE);
        isLoading = true;
        if (searched_term == null)
            searched_term = "";
        // One request queue is kept for the fragment and reused.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);
        RequestQueue queue = requestQueue;

        String encodedTerm;
        try {
            // URL-encodes the term so characters such as '#' and spaces reach the server as query
            // data.
            encodedTerm = URLEncoder.encode(searched_term, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedTerm = searched_term
                    .replaceAll(" ", "+")
                    .replaceAll("#", "%23");
        }

        String url = "https://www.dorvovik.com/api/v1/solr/search/hash_tag?term="
                + encodedTerm + "&page=" + next_page_number;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        isLoading = false;

                        try {
                            // Takes the response text as ISO-8859-1 bytes and decodes those bytes
                            // again as UTF-8. If that fails, the text is parsed as received.
                            response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray results = jsonObject.getJSONArray("results");
                            String next_page_number_str = jsonObject.getString("next_page_number");
                            // An empty next_page_number means this is the last page. Otherwise it
                            // is parsed as the next page to request. A non-numeric value throws,
                            // which the outer catch logs before any row is added.
                            if (next_page_number_str.isEmpty())
                                SearchHashtagFragment.this.no_more_results = true;
                            else
                                SearchHashtagFragment.this.next_page_number = Integer.parseInt(next_page_number_str);

                            if (results.length() == 0)
                                SearchHashtagFragment.this.no_more_results = true;
                            for (int i = 0 ; i < results.length(); i++) {
                                JSONObject currObj = results.getJSONObject(i);

                                Challenge challenge = new Challenge();
                                challenge.setTitle(JsonUtils.getJsonValueFromKey(currObj, "hash_tag"));
                                challenge.setAll_seen(JsonUtils.getJsonValueFromKey(currObj, "total_views"));
                                challenge.setVb_count(JsonUtils.getJsonValueFromKey(currObj, "total_videos_count"));

                                challenge.setPic_url(JsonUtils.getJsonValueFromKey(currObj, "picture"));

                                // The description key comes from the cached language. Bengali and
                                // Kannada read their own field and fall back to the English one
                                // when that field is empty.
                                String currentLanguage = CacheUtils.getLanguageFromCache(context);
                                String key = ApiKeyBasedOnLanguage.getChallengeKeyFromLanguage(currentLanguage);
                                String keyValue = JsonUtils.getJsonValueFromKey(currObj, key);
                                if (currentLanguage.equals("Bengali")) {
                                    boolean boolVar = JsonUtils.getJsonValueFromKey(currObj, "bn_descpription").isEmpty();
                                    keyValue = (boolVar) ?
                                            JsonUtils.getJsonValueFromKey(currObj, "en_descpription")
                                            : JsonUtils.getJsonValueFromKey(currObj, "bn_descpription");
                                } else if (currentLanguage.equals("Kannada")) {
                                    boolean boolVar = JsonUtils.getJsonValueFromKey(currObj, "kn_descpription").isEmpty();
                                    keyValue = (boolVar) ?
                                            JsonUtils.getJsonValueFromKey(currObj, "en_descpription")
                                            : JsonUtils.getJsonValueFromKey(currObj, "kn_descpription");
                                }
                                challenge.setDescription(keyValue);

                                hashtagsList.add(challenge);
                                hashtagSearchArrayAdapter.notifyItemInserted(hashtagsList.size() - 1);
                            }
                            progressBar.setVisibility(View.GONE);
                            rv_hashtags_search.setVisibility(View.VISIBLE);

                            /*if search result is zero*/
                            if (hashtagsList.size()==0){
                                no_hashtag_card.setVisibility(View.VISIBLE);
                            }
                            else{
                                no_hashtag_card.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                if (hashtagsList.size() == 0)
                    error_in_fetching_data.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                DorvoVikUtils.showVolleyError(error);
            }
        });

        error_in_fetching_data.setVisibility(View.GONE);
        // Volley's DefaultRetryPolicy adds timeout × 2 after each try. Starting at 1500 ms, the
        // four attempts wait 1500, 4500, 13500 and 40500 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1500, 3, 2));

        queue.add(stringRequest);

    }

    @Override
    public void onPause() {
        super.onPause();
        Jarvis.getInstance(context).setTimeRecord("HashtagSearchFragment", "PAUSED");
    }

    @Override
    public void onResume() {
        super.onResume();
        Jarvis.getInstance(context).setTimeRecord("HashtagSearchFragment", "STARTED");
    }

    @Override
    public void onDestroy() {
        // Stops the shared queue and drops the reference, so a later fetch builds a new queue.
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    /**
     * Only stores the term. It takes effect when the view is created or on the next fetch. Paging
     * is not reset, so callers changing the term should call clearList first.
     */
    public void addSearchTerm(String solrSearchTerm) {
        this.searched_term= solrSearchTerm;
    }
}
