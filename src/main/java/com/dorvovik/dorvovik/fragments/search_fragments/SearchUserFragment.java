/*
 * Shows paged user-search results from a remote endpoint in a RecyclerView and lets the user
 * follow or unfollow them. onCreateView reads the stored token and guest flag to decide the
 * logged-in state, then binds views and builds the adapter, fetching at once if a term was already
 * set. fetchUsers requests the page held in next_page_number, appends parsed users to the list the
 * adapter shares, and takes the next page number from the response. A scroll listener loads
 * further pages until no_more_result_for_user is set. Item clicks post a follow request and, on
 * success, flip the user's state and the cached list of followed ids.
 */
package com.dorvovik.dorvovik.fragments.search_fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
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

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.adapter.UsersArrayAdapter;
import com.dorvovik.dorvovik.data.User;

import io.paperdb.Paper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the adapter's listener, so the adapter's item clicks reach onItemClick1 and its
 * login requests reach login.
 */
public class SearchUserFragment extends Fragment implements UsersArrayAdapter.OnItemClickListener {
    ProgressBar progress_bar;
    RecyclerView search_user_rv;
    Context context;
    boolean isLoggedIn;
    String auth;

    /**
     * Ids of followed users as strings, reread from CacheUtils for each parsed result and later
     * edited by the follow handler.
     */
    private ArrayList<String> users_follow;
    /**
     * The same list instance the adapter was built on; it is only mutated in place, so the notify
     * calls keep the adapter in step with it.
     */
    private ArrayList<User> users;
    private RequestQueue requestQueue;
    UsersArrayAdapter usersArrayAdapter;
    LinearLayoutManager linearLayoutManager;
    CardView  error_in_fetching_data;
    RelativeLayout no_user_card;
    Button refresh;
    /**
     * Set only when a touch drag starts and cleared when a page fetch fires, so scroll callbacks
     * from layout changes alone do not load pages.
     */
    boolean isScrolling;
    /**
     * Set when a response has an empty next page or no results; it stops scroll paging until
     * clearList or the refresh button resets it.
     */
    boolean no_more_result_for_user;
    HelperMethods helperMethods;
    int currentItems, scrolledItems, totalItems;
    String searched_term  ;

    /**
     * user_page counts handled responses; next_page_number is sent as the page parameter and
     * starts at 1.
     */
    int user_page, next_page_number;

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    private LoginListener loginListener;

    /**
     * May run before the view exists, when the adapter is still null; the field is then used when
     * the adapter is built.
     */
    public void setLoggedIn(boolean loggedIn) {
        isLoggedIn = loggedIn;
        if (usersArrayAdapter != null){
            usersArrayAdapter.setLoggedIn(isLoggedIn);
        }
    }
    /**
     * Only stores the term; results change only when fetchUsers runs, or on view creation if the
     * term is set by then.
     */
    public void addSearchTerm(String search_term) { this.searched_term = search_term; }

    public SearchUserFragment() {
        // Required empty public constructor
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * The queue is stopped and dropped, so a later getRequestQueue call builds a fresh one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    /**
     * Built lazily from the application context and reused by every request this fragment sends.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_user, container, false);
        // Stores the inflater's context in the context field and initializes Paper with it, which
        // must happen before the book is read.
        Paper.init(context = inflater.getContext());
        String authToken=(String) Paper.book().read("access_token");
        String isGuestUser = (String) Paper.book().read("guest_user");
        // With no token the user is logged out. With a token but guest_user equal to "1", auth
        // keeps the token yet isLoggedIn is false.
        if (authToken==null || authToken.isEmpty()) {
            isLoggedIn=false;
            auth="";
        }else{
            auth=authToken;
            isLoggedIn=true;
            if (isGuestUser !=null && !isGuestUser.isEmpty()){
                if (isGuestUser.equals("1")){
                    isLoggedIn = false;
                }
            }
        }
        initializeView(v);
        search_user_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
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
                // Example: 5 visible children starting at position 15 with 20 items in total gives
                // 5 + 15 = 20, so the last item is on screen and the next page is fetched.
                currentItems = linearLayoutManager.getChildCount();
                totalItems = linearLayoutManager.getItemCount();
                scrolledItems = linearLayoutManager.findFirstVisibleItemPosition();

                if (!no_more_result_for_user) {
                    if (isScrolling && (currentItems + scrolledItems == totalItems)) {
                        //fetch data
                        isScrolling = false;
                        fetchUsers();
                    }
                }
            }
        });
        // Shown after a failed fetch with an empty list; it restarts paging at page 1 and clears
        // the end flag before fetching again.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                error_in_fetching_data.setVisibility(View.GONE);
                next_page_number=1;
                no_more_result_for_user=false;
                fetchUsers();
            }
        });
        return v;
    }



    private void initializeView(View v) {
        progress_bar = v.findViewById(R.id.progress_bar);
        search_user_rv = v.findViewById(R.id.search_user_rv);
        error_in_fetching_data = v.findViewById(R.id.error_in_fetching_data);
        refresh = v.findViewById(R.id.refresh);
        no_user_card = v.findViewById(R.id.no_user_card);
        // The card's outline color follows the cached dark-mode setting.
        if (CacheUtils.isDarkMode(context)){
            no_user_card.setBackground(getResources().getDrawable(R.drawable.border_white_outline));
        } else {
            no_user_card.setBackground(getResources().getDrawable(R.drawable.border_black_outline));
        }
        initializeRecyclerAndOtherVariables();
    }

    /**
     * Resets all paging state and builds a new empty list and adapter on every view creation, so a
     * recreated view starts again from page 1.
     */
    private void initializeRecyclerAndOtherVariables() {
        helperMethods = new HelperMethods();
        isScrolling = false;
        no_more_result_for_user = false;
        user_page=0;
        scrolledItems=0;
        totalItems=0;
        currentItems=0;
        next_page_number = 1;

        users = new ArrayList<>();
        usersArrayAdapter = new UsersArrayAdapter(users, context, isLoggedIn);
        linearLayoutManager = new LinearLayoutManager(context);
        search_user_rv.setLayoutManager(linearLayoutManager);
        search_user_rv.setAdapter(usersArrayAdapter);
        usersArrayAdapter.setOnItemClicklistener(this);

        if (searched_term!=null && !no_more_result_for_user){
            fetchUsers();
        }
    }

    /**
     * Prepares for a new term: paging restarts at 1 and the list is emptied. The view is
     * INVISIBLE, keeping its layout, until the next response shows it again.
     */
    public void clearList(){
        next_page_number = 1;
        no_more_result_for_user = false;
        search_user_rv.setVisibility(View.INVISIBLE);
        users.clear();
        usersArrayAdapter.notifyDataSetChanged();
    }


    /**
     * Appends one page to the list. A null term is sent as an empty string. Responses arrive on
     * the main thread, where the views are updated.
     */
    public void fetchUsers(){
        progress_bar.setVisibility(View.VISIBLE);
        if (searched_term == null){
            searched_term = "";
        }
        // Instantiate the RequestQueue.
        RequestQueue queue = getRequestQueue();
        // The term is percent-encoded, so reserved characters such as '#' or '&' stay part of the
        // term and do not cut off the term and page.
        String url ="https://www.search-app.example/api/v1/solr/search/users?term=" + Uri.encode(searched_term) +"&page="+next_page_number;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Volley decodes the body with the charset from the headers,
                            // ISO-8859-1 by default. Re-encoding those chars as ISO-8859-1 gives
                            // back the raw bytes, which are then read as UTF-8 so multi-byte names
                            // come through. On failure the text stays as Volley decoded it.
                            response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONArray jsonArray = obj.getJSONArray("results");
                            // getString throws if the key is missing, which goes to the catch
                            // below. An empty value ends paging; otherwise, for example, "3" makes
                            // the next request ask for page=3.
                            String next_page_number_string = obj.getString("next_page_number");
                            if (next_page_number_string.isEmpty()){
                                no_more_result_for_user=true;
                            } else {
                                next_page_number = Integer.parseInt(next_page_number_string);
                            }
                            // An empty results array also ends paging, even when a next page
                            // number was given.
                            if (jsonArray.length() == 0){
                                no_more_result_for_user=true;
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject user_complete = jsonArray.getJSONObject(i);
                                JSONObject user_obj = user_complete.getJSONObject("userprofile");
                                // Fields read with getString, getInt or getBoolean throw when
                                // missing and abort the loop, while JsonUtils reads tolerate
                                // absent keys. Users added before a failing entry stay in the
                                // list.
                                User user = new User(user_obj.getString("profile_pic"),user_obj.getString("name"),user_complete.getString("username"),user_obj.getString("bio"),user_obj.getString("about"),JsonUtils.getJsonValueFromKey(user_obj, "bolo_score"),user_obj.getInt("user"),JsonUtils.getJsonValueFromKey(user_obj, "follow_count"),JsonUtils.getJsonValueFromKey(user_obj, "follower_count"));
                                user.setCover_pic(JsonUtils.getJsonValueFromKey(user_obj, "cover_pic"));
                                user.setViews_count(JsonUtils.getJsonValueFromKey(user_obj, "view_count"));
                                user.setIs_super_star(JsonUtils.getBooleanValueFromJsonKey(user_obj,"is_superstar"));
                                user.setIs_business(JsonUtils.getBooleanValueFromJsonKey(user_obj,"is_business"));
                                user.setIs_expert(user_obj.getBoolean("is_popular"));
                                user.setVb_count(JsonUtils.getIntegerValueFromJsonKey(user_obj,"vb_count"));
                                // The counts are kept as strings and set only when the key exists.
                                if(user_obj.has("question_count")){
                                    user.setQuestion_count(""+user_obj.getInt("question_count"));
                                }
                                if(user_obj.has("answer_count")){
                                    user.setAnswer_count(""+user_obj.getInt("answer_count"));

                                }
                                user.setTotal_views_count(JsonUtils.getStringValueFromJsonKey(user_obj,"own_vb_view_count"));
                                // A user is marked as followed when its numeric id, as a string,
                                // matches an id in the cached follow list, for example 42 matches
                                // "42".
                                users_follow = CacheUtils.getUsers_following(context);
                                if (users_follow != null) {
                                    for (String s : users_follow) {
                                        if (s.equals(user_obj.getInt("user") + "")) {
                                            user.setIs_following(true);
                                            break;
                                        }
                                    } }
                                users.add(user);
                                // Each user gets its own insert notification at the end of the
                                // list, so rows already shown are not rebound.
                                usersArrayAdapter.notifyItemInserted(users.size() - 1);
                            }

                        } catch (JSONException e) {
                            // With an empty list a parse failure shows the error card and returns
                            // with the list still hidden. With users already shown it falls
                            // through and displays them.
                            e.printStackTrace();
                            if (users.size() == 0){
                                error_in_fetching_data.setVisibility(View.VISIBLE);
                                progress_bar.setVisibility(View.GONE);
                                return;
                            }
                        }

                        search_user_rv.setVisibility(View.VISIBLE);
                        // The no-users card shows only when the list is still empty after a
                        // response that parsed.
                        if (users.size()==0){
                            no_user_card.setVisibility(View.VISIBLE);
                        } else {
                            no_user_card.setVisibility(View.GONE);
                        }
                        user_page++;
                        if (users.size()>0){
                            error_in_fetching_data.setVisibility(View.GONE);
                        }
                        progress_bar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error card replaces the list only when nothing is shown; existing results
                // stay visible after a failed page.
                if (users.size() ==0){
                    error_in_fetching_data.setVisibility(View.VISIBLE);
                }

                progress_bar.setVisibility(View.GONE);
                DorvoVikUtils.showVolleyError(error);
            }
        });
        // Hidden as soon as the request is queued, before any response arrives.
        error_in_fetching_data.setVisibility(View.GONE);
        // Volley's policy: 15 s first timeout and up to 3 retries, each adding the current timeout
        // times 2, so 15 s, 45 s, 135 s, then 405 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 2f));
        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    /**
     * The same request is posted for follow and unfollow. The local state is flipped from its
     * current value only when the server answers with success.
     */
    @Override
    public void onItemClick1(final int position) {
        final User clicked = users.get(position);
        RequestQueue queue = getRequestQueue();
        String url = "https://www.search-app.example/api/v1/follow_user/";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Each branch updates the model, the shared follow-id list and the Jarvis
                        // record, then the whole list is saved through helperMethods.
                        if (clicked.isIs_following()) {
                            clicked.setIs_following(false);
                            users_follow.remove("" + clicked.getUser_id());
                            Jarvis.getInstance(context).setProfile_unfollow(clicked.getUser_id()+"");
                        } else {
                            users_follow.add("" + clicked.getUser_id());
                            clicked.setIs_following(true);
                            Jarvis.getInstance(context).setProfile_follow(clicked.getUser_id()+"");
                        }
                        helperMethods.updateUserLikes(context,users_follow);
                        }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both branches keep the value the user already had, so a failed request leaves
                // the row as it was.
                if (clicked.isIs_following()) {
                    clicked.setIs_following(true);
                } else {
                    clicked.setIs_following(false);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_following_id", clicked.getUser_id() + "");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String authToken=(String) Paper.book().read("access_token");
                Map<String, String> header = new HashMap<>();
                if (authToken != null && !authToken.isEmpty()) {
                    header.put("Authorization", "Bearer " + authToken);
                }
                return header;
            }
        };
        // Zero retries, so the follow request is sent only once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 2f));
        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    @Override
    public void login() {
        if (loginListener != null){
            loginListener.loginDialog();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume log time records with Jarvis under this fragment's name.
        Jarvis.getInstance(context).setTimeRecord("SearchUserFragment","PAUSED");
    }

    @Override
    public void onResume() {
        super.onResume();
        Jarvis.getInstance(context).setTimeRecord("SearchUserFragment","STARTED");
    }

    /**
     * Set by the host through setLoginListener to open its login dialog.
     */
    public interface LoginListener {
        void loginDialog();
    }
}
