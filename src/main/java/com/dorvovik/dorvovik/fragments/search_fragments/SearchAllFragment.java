/*
 * Runs a combined top search for one term and shows three result groups: videos in a two-column
 * grid and users and hashtags in vertical lists. Each group is hidden when its array is empty, and
 * a no-results card appears when all three lists end up empty. The host passes the term through
 * setSearchTerm before the view exists, or calls fetchData later; fetchData only appends, so
 * clearLists must run first to replace earlier results. Login state comes from the stored access
 * token and guest flag and is pushed into the user and hashtag adapters, and see-more taps and
 * login requests go to the host through SeeMoreClickListener.
 */
package com.dorvovik.dorvovik.fragments.search_fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.dorvovik.dorvovik.Utils.ApiKeyBasedOnLanguage;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.adapter.HashtagSearchArrayAdapter;
import com.dorvovik.dorvovik.adapter.UsersArrayAdapter;
import com.dorvovik.dorvovik.adapter.VBSearchAdapter;
import com.dorvovik.dorvovik.data.Challenge;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.data.User;

import io.paperdb.Paper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAllFragment extends Fragment implements View.OnClickListener, UsersArrayAdapter.OnItemClickListener, HashtagSearchArrayAdapter.OnItemClickListener {
    public static final String TAG = "SearchAllFragment";

    RecyclerView rv_hashtag_results, rv_users_results, rv_vb_results;
    TextView tv_hashtag_see_more, tv_user_see_more, tv_vb_see_more;
    LinearLayout ll_users_results, ll_hashtags_results, ll_search_results, ll_vb_results;
    RelativeLayout rl_no_results_card;
    HelperMethods helperMethods;
    ProgressBar progress_bar;
    ArrayList<Challenge> list_hashtags;
    ArrayList<User> list_user;
    ArrayList<Topic> list_vb;
    ArrayList<String> users_like;
    ArrayList<String> users_follow;
    String current_user_id;
    Context context;
    boolean isLoggedIn;
    HashtagSearchArrayAdapter adapter_hashtag_search;
    VBSearchAdapter adapter_vb_search;
    UsersArrayAdapter adapter_users_search;
    /**
     * searched_term holds the last term given to setSearchTerm or fetchData; auth holds the stored
     * token or an empty string, while request headers read the token from Paper again.
     */
    String searched_term, auth;
    SeeMoreClickListener seeMoreClickListener;
    RequestQueue requestQueue;

    /**
     * Implemented by the host: seeMoreClicked gets the section code of the tapped see-more link,
     * and loginDialog is called when a login request arrives through login().
     */
    public interface SeeMoreClickListener {
        // 0 = videos, 1 = users, 2 = hashtags
        void seeMoreClicked(int section);
        void loginDialog();
    }

    public void setSeeMoreClickListener(SeeMoreClickListener seeMoreClickListener) {
        this.seeMoreClickListener = seeMoreClickListener;
    }

    /**
     * The adapters exist only after onCreateView, so an earlier call only stores the flag, and
     * onCreateView then recomputes it from Paper and overwrites it.
     */
    public void setLoggedIn(boolean isLoggedIn) {
        this.isLoggedIn = isLoggedIn;
        if (adapter_hashtag_search != null) {
            adapter_hashtag_search.setLoggedIn(this.isLoggedIn);
        }
        if (adapter_users_search != null) {
            adapter_users_search.setLoggedIn(this.isLoggedIn);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_all, container, false);
        context = inflater.getContext();
        // Paper has to be initialised with a context before book() is read.
        Paper.init(context);
        String access_token = Paper.book().read("access_token");
        String guest_user_id = Paper.book().read("guest_user");
        // With no token the user is logged out and auth is empty; with a token and guest_user
        // equal to "1", auth keeps the token but the user still counts as logged out.
        if (access_token == null || access_token.isEmpty()) {
            isLoggedIn = false;
            auth = "";
        } else {
            auth = access_token;
            isLoggedIn = true;
            if (guest_user_id != null && !guest_user_id.isEmpty() && guest_user_id.equals("1")) {
                isLoggedIn = false;
                //if user is a guest
            }
        }
        // Read before initViews because the video adapter is built with this id.
        current_user_id = CacheUtils.getUserIdFromCache(context);
        initViews(v);
        // Uses the term set through setSearchTerm before the view was created; fetchData turns
        // null into an empty search.
        fetchData(searched_term);
        return v;
    }


    /**
     * Must run before any parse, clear or fetch method, since it creates the lists and adapters
     * those methods use; the follow and like lists read at its end are the ones parseVideos passes
     * along for every video.
     */
    private void initViews(View v) {
        helperMethods = new HelperMethods();
        ll_vb_results = v.findViewById(R.id.ll_vb_results);
        ll_hashtags_results = v.findViewById(R.id.ll_hashtags_results);
        ll_users_results = v.findViewById(R.id.ll_users_results);
        rv_vb_results = v.findViewById(R.id.rv_vb_results);
        rv_users_results = v.findViewById(R.id.rv_users_results);
        rv_hashtag_results = v.findViewById(R.id.rv_hashtag_results);
        tv_hashtag_see_more = v.findViewById(R.id.tv_hashtag_view_more);
        tv_vb_see_more = v.findViewById(R.id.tv_vb_view_more);
        tv_user_see_more = v.findViewById(R.id.tv_users_view_more);
        tv_hashtag_see_more.setOnClickListener(this);
        tv_user_see_more.setOnClickListener(this);
        tv_vb_see_more.setOnClickListener(this);
        rl_no_results_card = v.findViewById(R.id.rl_no_results_card);
        progress_bar = v.findViewById(R.id.progress_bar);
        ll_search_results = v.findViewById(R.id.ll_search_results);
        list_vb = new ArrayList<>();
        list_user = new ArrayList<>();
        list_hashtags = new ArrayList<>();
        adapter_vb_search = new VBSearchAdapter(context, list_vb, current_user_id);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        rv_vb_results.setLayoutManager(layoutManager);
        rv_vb_results.setAdapter(adapter_vb_search);
        adapter_hashtag_search = new HashtagSearchArrayAdapter(list_hashtags, context);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        rv_hashtag_results.setLayoutManager(linearLayoutManager);
        rv_hashtag_results.setAdapter(adapter_hashtag_search);
        adapter_hashtag_search.setLoggedIn(isLoggedIn);
        adapter_hashtag_search.setOnItemClicklistener(this);
        adapter_users_search = new UsersArrayAdapter(list_user, context);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        rv_users_results.setLayoutManager(llm);
        rv_users_results.setAdapter(adapter_users_search);
        adapter_users_search.setLoggedIn(isLoggedIn);
        adapter_users_search.setOnItemClicklistener(this);
        users_follow = CacheUtils.getUsers_following(context);
        users_like = helperMethods.getUser_likes(context);
    }

    public void setSearchTerm(String searchTerm) {
        this.searched_term = searchTerm;
    }

    /**
     * An empty array hides the video section; otherwise each item is appended and reported to the
     * adapter, and a JSONException ends the loop, keeping the items already added.
     */
    private void parseVideos(JSONArray mainArray) {
        try {
            if (mainArray.length() == 0) {
                ll_vb_results.setVisibility(View.GONE);
            } else {
                for (int i = 0; i < mainArray.length(); i++) {
                    JSONObject childObject = mainArray.getJSONObject(i);
                    Topic topic = helperMethods.getVideoByteFromJson(childObject, users_follow, users_like, context, current_user_id);
                    list_vb.add(topic);
                    adapter_vb_search.notifyItemInserted(list_vb.size() - 1);
                }
                ll_vb_results.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void parseHashtags(JSONArray mainArray) {
        try {
            if (mainArray.length() == 0) {
                ll_hashtags_results.setVisibility(View.GONE);
            } else {
                // Any exception, not only a JSON error, ends this loop; hashtags appended before
                // it stay listed and the section stays visible.
                for (int i = 0; i < mainArray.length(); i++) {
                    JSONObject childObject = mainArray.getJSONObject(i);
                    Challenge challenge = new Challenge();
                    challenge.setTitle(JsonUtils.getJsonValueFromKey(childObject, "hash_tag"));
                    challenge.setAll_seen(JsonUtils.getJsonValueFromKey(childObject, "total_views"));
                    challenge.setVb_count(JsonUtils.getJsonValueFromKey(childObject, "total_videos_count"));
                    challenge.setPic_url(JsonUtils.getJsonValueFromKey(childObject, "picture"));
                    String language = CacheUtils.getLanguageFromCache(context);
                    // The language-mapped key gives the default description; Bengali and Kannada
                    // then replace it with their own field and fall back to the English one when
                    // that field is empty, so an empty bn_descpription yields the en_descpription
                    // text.
                    String challenge_desc_key = ApiKeyBasedOnLanguage.getChallengeKeyFromLanguage(language);
                    String desc = JsonUtils.getJsonValueFromKey(childObject, challenge_desc_key);
                    if (language.equals("Bengali")) {
                        desc = JsonUtils.getJsonValueFromKey(childObject, "bn_descpription").isEmpty() ? JsonUtils.getJsonValueFromKey(childObject, "en_descpription") : JsonUtils.getJsonValueFromKey(childObject, "bn_descpription");
                    } else if (language.equals("Kannada")) {
                        desc = JsonUtils.getJsonValueFromKey(childObject, "kn_descpription").isEmpty() ? JsonUtils.getJsonValueFromKey(childObject, "en_descpription") : JsonUtils.getJsonValueFromKey(childObject, "kn_descpription");
                    }
                    challenge.setDescription(desc);
                    list_hashtags.add(challenge);
                    adapter_hashtag_search.notifyItemInserted(list_hashtags.size() - 1);
                    ll_hashtags_results.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void parseUsers(JSONArray mainArray) {
        try {
            if (mainArray.length() == 0) {
                ll_users_results.setVisibility(View.GONE);
            } else {
                for (int i = 0; i < mainArray.length(); i++) {
                    JSONObject childObject = mainArray.getJSONObject(i);
                    // userprofile and the keys read with getString, getInt and getBoolean must be
                    // present; a missing one throws JSONException and ends parsing of the
                    // remaining users.
                    JSONObject profileObject = childObject.getJSONObject("userprofile");
                    User user = new User(profileObject.getString("profile_pic"), profileObject.getString("name"), childObject.getString("username"), profileObject.getString("bio"), profileObject.getString("about"), JsonUtils.getJsonValueFromKey(profileObject, "bolo_score"), profileObject.getInt("user"), JsonUtils.getJsonValueFromKey(profileObject, "follow_count"), JsonUtils.getJsonValueFromKey(profileObject, "follower_count"));
                    user.setCover_pic(JsonUtils.getJsonValueFromKey(profileObject, "cover_pic"));
                    user.setViews_count(JsonUtils.getJsonValueFromKey(profileObject, "view_count"));
                    user.setIs_super_star(JsonUtils.getBooleanValueFromJsonKey(profileObject, "is_superstar"));
                    user.setIs_business(JsonUtils.getBooleanValueFromJsonKey(profileObject, "is_business"));
                    user.setIs_expert(profileObject.getBoolean("is_popular"));
                    user.setVb_count(JsonUtils.getIntegerValueFromJsonKey(profileObject, "vb_count"));
                    // Set only when the key is present and stored as a decimal string, so 7
                    // becomes "7".
                    if (profileObject.has("question_count"))
                        user.setQuestion_count("" + profileObject.getInt("question_count"));
                    if (profileObject.has("answer_count"))
                        user.setAnswer_count("" + profileObject.getInt("answer_count"));
                    user.setTotal_views_count(JsonUtils.getStringValueFromJsonKey(profileObject, "own_vb_view_count"));

                    // The followed-id list is read from the cache again for each user, so the
                    // check reflects the cache at parse time.
                    users_follow = CacheUtils.getUsers_following(context);
                    if (users_follow != null) {
                        // Ids are compared as strings: a profile whose user value is 42 is marked
                        // as followed when the list holds "42", and the scan stops at the first
                        // match.
                        for (String followedId : users_follow) {
                            if (followedId.equals("" + profileObject.getInt("user"))) {
                                user.setIs_following(true);
                                break;
                            }
                        }
                    }
                    list_user.add(user);
                    adapter_users_search.notifyItemInserted(list_user.size() - 1);
                    ll_users_results.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void clearLists() {
        // INVISIBLE rather than GONE keeps the container's space in the layout; the section
        // visibilities and the no-results card are left as they are until the next response sets
        // them.
        ll_search_results.setVisibility(View.INVISIBLE);
        list_vb.clear();
        list_user.clear();
        list_hashtags.clear();
        adapter_users_search.notifyDataSetChanged();
        adapter_hashtag_search.notifyDataSetChanged();
        adapter_vb_search.notifyDataSetChanged();
    }

    /**
     * Call only after onCreateView, since it uses progress_bar, context and the lists built in
     * initViews; results are appended to whatever the lists already hold.
     */
    public void fetchData(String searched_term) {
        this.searched_term = searched_term;
        progress_bar.setVisibility(View.VISIBLE);
        if (this.searched_term == null) {
            this.searched_term = "";
        }
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        // Uri.encode escapes the term, so a b is sent as a%20b; the language id goes in a second
        // query parameter.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://www.videoapp.example/api/v1/solr/search/top/?term=" + Uri.encode(this.searched_term) + "&language_id=" + HelperMethods.getLangugaeID(context), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Volley's StringRequest decodes the body with the charset from Content-Type
                    // and falls back to ISO-8859-1; turning the string back into ISO-8859-1 bytes
                    // and decoding those as UTF-8 recovers non-Latin text when no charset was
                    // sent.
                    response = new String(response.getBytes("ISO-8859-1"),"UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // All three arrays are required: if any is missing, the JSONException skips
                    // every section and the no-results check, and only the progress bar is hidden.
                    JSONObject object = new JSONObject(response);
                    JSONArray videoJsonArray = object.getJSONArray("top_vb");
                    JSONArray userJsonArray = object.getJSONArray("top_user");
                    JSONArray hashJsonArray = object.getJSONArray("top_hash_tag");
                    parseUsers(userJsonArray);
                    parseHashtags(hashJsonArray);
                    parseVideos(videoJsonArray);
                    // Checked after all three parsers run, against the lists' full contents, so
                    // entries left from an earlier fetch without clearLists also count.
                    if (list_hashtags.isEmpty() && list_user.isEmpty() && list_vb.isEmpty()) {
                        Log.d(TAG, "onResponse: all is empty");
                        rl_no_results_card.setVisibility(View.VISIBLE);
                    } else {
                        ll_search_results.setVisibility(View.VISIBLE);
                        rl_no_results_card.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progress_bar.setVisibility(View.INVISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_bar.setVisibility(View.INVISIBLE);
                DorvoVikUtils.getVolleyError(error, TAG);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String auth = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if (auth != null && !auth.isEmpty()) {
                    headers.put("Authorization", "Bearer " + auth);
                }
                return headers;
            }
        };
        // After each timeout the timeout grows by itself times the multiplier, so the attempts
        // wait 15 s, 45 s, 135 s and 405 s over the first try and three retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 3, 2.0f));
        requestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        // seeMoreClickListener must be set before a see-more tap, since it is called here
        // directly; ids other than the three links do nothing.
        switch (v.getId()) {
            case R.id.tv_vb_view_more:
                seeMoreClickListener.seeMoreClicked(0);
                break;
            case R.id.tv_hashtag_view_more:
                seeMoreClickListener.seeMoreClicked(2);
                break;
            case R.id.tv_users_view_more:
                seeMoreClickListener.seeMoreClicked(1);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the queue's dispatchers and drops the reference, so a later fetchData builds a new
        // queue.
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    @Override
    public void onItemClick1(int pos) {

    }

    @Override
    public void login() {
        if (seeMoreClickListener != null) {
            seeMoreClickListener.loginDialog();
        }
    }
}
