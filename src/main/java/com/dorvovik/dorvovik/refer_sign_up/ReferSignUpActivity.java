/*
 * Shows a scrolling list of users fetched page by page from a backend endpoint, and marks those
 * whose ids appear in a locally stored follow list. onCreate wires the list, a scroll listener,
 * pull-to-refresh and a retry link, which all call fetchData, and then loads the first page.
 * fetchData uses isLoading to avoid starting a request while one is pending. Its success handler
 * appends parsed users to the users list the adapter reads and advances page, and its error
 * handler shows the error view only for the first page. Requests are tagged with the activity so
 * that refresh can cancel them.
 */
package com.dorvovik.dorvovik.refer_sign_up;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.Utils.UserUtils;
import com.dorvovik.dorvovik.adapter.UsersArrayAdapter;
import com.dorvovik.dorvovik.data.User;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferSignUpActivity extends AppCompatActivity {

    RecyclerView user_sign_up_rv;
    private RequestQueue requestQueue;
    private UsersArrayAdapter usersArrayAdapter;
    /**
     * The page number starts at 1, goes up after each successful response and is reset to 1 by
     * pull-to-refresh.
     */
    private int page = 1;
    /**
     * Set when the user starts a touch drag and cleared when the bottom-of-list trigger fires, so
     * only a user-started scroll loads more.
     */
    private boolean isScrolling = false;
    /**
     * True while a request is in flight; fetchData returns at once while it is set.
     */
    private boolean isLoading = false;
    RelativeLayout view_errorInFetching;
    private ProgressBar progress_bar;
    TextView tv_retry;
    CardView no_user_card;
    /**
     * Ids of followed users as strings, taken from the comma-separated Paper value "follow_user";
     * the list stays empty when nothing is stored.
     */
    ArrayList<String> users_follow;
    private SwipeRefreshLayout pullToRefresh;
    /**
     * The same instance is handed to the adapter and changed in place, so the adapter sees every
     * add and clear.
     */
    private ArrayList<User> users;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be set before setContentView so the inflated views use it.
        if (CacheUtils.isDarkMode(this)) {
            setTheme(R.style.darkTheme);
        }
        else
        {
            setTheme(R.style.AppTheme);
        }

        setContentView(R.layout.activity_refer_sign_up);

        // Paper must be initialised before the reads below and the token read in getHeaders.
        Paper.init(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        users = new ArrayList<>();
        users_follow = new ArrayList<>();
        String follow_user = Paper.book().read("follow_user");
        if (follow_user != null) {
            // For example "12,40" becomes ["12", "40"]; wrapping the result in a new ArrayList
            // gives a list that can be resized.
            users_follow = new ArrayList<String>(Arrays.asList(follow_user.split(",")));
        }

        view_errorInFetching = findViewById(R.id.view_errorInFetching);
        user_sign_up_rv = findViewById(R.id.user_sign_up_rv);
        progress_bar = findViewById(R.id.progress_bar);
        no_user_card = findViewById(R.id.no_user_card);
        pullToRefresh = findViewById(R.id.pullToRefresh);
        tv_retry = findViewById(R.id.tv_retry);

        requestQueue = Volley.newRequestQueue(this);
        usersArrayAdapter = new UsersArrayAdapter(users, this);
        user_sign_up_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        user_sign_up_rv.setAdapter(usersArrayAdapter);

        user_sign_up_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // This AbsListView constant has the same value, 1, as RecyclerView's dragging
                // state.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();

                // For example, with 15 items, the first visible item at position 8 and 7 children
                // on screen, 8 + 7 == 15, so the last row is showing and the next page is
                // requested.
                if (isScrolling && (visibleItemCount + firstVisibleItemPosition == totalItemCount)) {
                    isScrolling = false;
                    fetchData();
                }
            }
        });

        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cancels pending requests tagged with this activity (see setTag in fetchData) so
                // a stale page cannot append to the cleared list; isLoading is reset by hand
                // because a cancelled request never reaches its listeners.
                requestQueue.cancelAll(ReferSignUpActivity.this);
                isLoading = false;
                page = 1;
                // The swipe spinner is hidden at once; progress_bar shows the load instead.
                pullToRefresh.setRefreshing(false);
                users.clear();
                usersArrayAdapter.notifyDataSetChanged();
                fetchData();
            }
        });

        tv_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view_errorInFetching.setVisibility(View.GONE);
                fetchData();
            }
        });

        fetchData();
    }

    private void fetchData()
    {
        if (isLoading) return;

        // Each request asks for 15 users on the current page.
        String url = "https://www.app-backend.example/api/v1/get_refer_earn_stat/?&page="+page+"&page_size=15";


        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            response = DorvoVikUtils.getLanguageResponse(response);
                try {
                    JSONObject mainResponse = new JSONObject(response);
                    if (mainResponse.has("users")) {
                        JSONArray jsonArray = mainResponse.getJSONArray("users");

                        // Each entry holds the profile under user.userprofile, while date_joined
                        // is read from the entry itself.
                        for (int i = 0; i < jsonArray.length(); i++) {
                           JSONObject jsonObject = jsonArray.getJSONObject(i);
                           JSONObject user1 =  jsonObject.getJSONObject("user");
                           JSONObject user = user1.getJSONObject("userprofile");
                            User user_obj = UserUtils.getUserDetailsFromJson(user);
                            // to set IsFollowing
                            for (String user_id : users_follow) {
                                // The profile's integer "user" field is compared as text with the
                                // stored ids; the first match marks the user as followed.
                                if (user_id.equals("" +user.getInt("user"))) {
                                    user_obj.setIs_following(true);
                                    break;
                                }
                            }
                             user_obj.setDate_joined(JsonUtils.getJsonValueFromKey(jsonObject, "date_joined"));
                            users.add(user_obj);

                            // Notifying one insertion at a time keeps the rows already shown from
                            // being rebound.
                            usersArrayAdapter.notifyItemInserted(users.size() - 1);

                        }

                        // Reached only when the response has a "users" key; the card shows only
                        // when no users are loaded at all, not when a later page comes back empty.
                        if (users.size() == 0) {
                            no_user_card.setVisibility(View.VISIBLE);
                        } else {
                            no_user_card.setVisibility(View.GONE);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // These steps run after the try/catch, so page advances and the spinner hides even
                // when parsing threw.
                page++;
                isLoading = false;
                progress_bar.setVisibility(View.GONE);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On later pages the rows already loaded stay visible and the error is only
                // reported through showVolleyError.
                if (page == 1) {
                    view_errorInFetching.setVisibility(View.VISIBLE);
                }
                isLoading = false;
                progress_bar.setVisibility(View.GONE);
                DorvoVikUtils.showVolleyError(error);

            }
        }

        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                String access_token = Paper.book().read("access_token");
                Map<String, String> params = new HashMap<>();
                // Without a stored, non-empty token the request is sent with no extra headers.
                if (access_token != null && !access_token.isEmpty())
                    params.put("Authorization", "Bearer " + access_token);

                return params;
            }
        };

        // Stale error and empty states are hidden and isLoading is set before the request is
        // queued, so the scroll listener cannot start a second one.
        view_errorInFetching.setVisibility(View.GONE);
        no_user_card.setVisibility(View.GONE);
        isLoading = true;
        progress_bar.setVisibility(View.VISIBLE);
        // The tag lets onRefresh cancel this request with cancelAll(this).
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The Up arrow behaves like Back; every selection returns true, so all menu items are
        // reported as handled.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }
}
