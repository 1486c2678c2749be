/*
 * Shows one category's header (title, view and video counts, image) and a three-column grid of its
 * topics, and lets the user follow or unfollow it. The host calls setCategory first, then
 * optionally setCategories_followed and setLoggedIn. onCreateView reads language, dark mode and
 * user id from Paper storage and wires the views. When setMenuVisibility reports the page visible
 * and the list is empty, fetch_category_details loads the first batch, and scrolling near the end
 * calls fetch_topic for later pages. All requests share one lazily built Volley queue, and the
 * shared isloading flag is checked before each starts so they do not overlap.
 */
package com.dorvovik.dorvovik.discover;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.data.Category;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.particular_category.ParticularCatVidAdapter;
import com.bumptech.glide.Glide;

import io.paperdb.Paper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment {

    LinearLayout ll_header_layout;
    ProgressBar progress_gif, progress_loading;

    TextView tv_category_title, tv_category_views, tv_category_vid_count, tv_retry;
    ImageView iv_category_image, iv_category_image_tint;
    RecyclerView topic_rv;
    Button bt_follow;
    GridLayoutManager gridLayoutManager;
    private String TAG = "CategoryFrag";

    private ArrayList<Topic> topics;
    private Category category;

    /**
     * Follow state shown by the button. A tap flips it before the server answers, and it is
     * flipped back if the update fails.
     */
    private boolean followsThisCategory;
    private boolean isVisible;

    ParticularCatVidAdapter particularCatVidAdapter;
    /**
     * Set when a page comes back with no topics. It stops scroll-triggered loads until a
     * pull-to-refresh clears it.
     */
    private boolean isAtEnd = false;

    /**
     * Set by setCategory and replaced in onCreateView with the inflater's context. Volley, Glide
     * and resource lookups use it.
     */
    private Context context;

    String selected_language, selected_language_id;
    String current_user_id;

    /**
     * The list passed to setCategories_followed is used directly, so adding or removing this
     * category's id also changes the caller's list.
     */
    ArrayList<String> categories_followed;

    /**
     * Busy flag shared by both fetches and the follow update. Every completion path clears it.
     */
    boolean isloading;
    LinearLayout retry_ll;
    SwipeRefreshLayout swipe_refresh;

    /**
     * Built by saveCategoriesFollowed and sent by updateCategoryFollowing, so it must be rebuilt
     * before that request is queued.
     */
    private String categories_array = "";

    /**
     * Header strings from the last detail response. They are null until a response arrives.
     */
    String categ_views, categ_vid_count;

    /**
     * Next page for fetch_topic. It starts at 2 because fetch_category_details already loads the
     * first batch, rises after each answered request, and returns to 2 on refresh.
     */
    int page = 2;

    int same_page = 1;
    /**
     * Both are recomputed in fetch_topic's getParams whenever the list is non-empty.
     */
    boolean isSame = false;
    String ids = "";

    private RequestQueue requestQueue;

    /**
     * Built once on the application context, so context must already be set when the first request
     * is made.
     */
    private RequestQueue getRequestQueue(){
        if(requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    // Saves the followed ids as a comma-joined list without a trailing comma. For example,
    // ["3","7"] becomes "3,7", and an empty list gives "".
    private void saveCategoriesFollowed(){
        categories_array = "";
        for (String id : categories_followed) {
            categories_array = categories_array + id + ",";
        }
        if (categories_array.length() > 0)
            categories_array = categories_array.substring(0, categories_array.length() - 1);
        // Stored under "categories"; this is the same string updateCategoryFollowing sends.
        Paper.book().write("categories", categories_array);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run before setCategories_followed and before any fetch, since they read category. The
     * language values passed here are replaced in onCreateView by the stored language.
     */
    public void setCategory(Category category, DiscoverActivity context, String selected_language, String selected_language_id){
        this.category = category;
        followsThisCategory = category.isIs_selected();
        this.context = context;
        this.selected_language = selected_language;
        this.selected_language_id = selected_language_id;
    }

    /**
     * setFollowButton catches its own exceptions, so a call made before the view exists only logs
     * a stack trace.
     */
    public void setCategories_followed(ArrayList<String> categories_followed){
        this.categories_followed = categories_followed;
        if(categories_followed.contains(category.getId())){
            followsThisCategory = true;
            setFollowButton(true);
        }
        else {
            followsThisCategory = false;
            setFollowButton(false);
        }
    }

    private boolean isLoggedIn;
    public void setLoggedIn(boolean isLoggedIn){
        this.isLoggedIn = isLoggedIn;
    }

    private boolean isDarkMode;
    private boolean mIsVisibleToUser;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_category, container, false);
        // Paper is initialised before the reads below. This line also rebinds context to the
        // inflater's context.
        Paper.init(context = inflater.getContext());
        String data = Paper.book().read("language");
        if(data != null && !data.isEmpty()){
            selected_language = data;
        }
        else {
            selected_language = "Hindi";
        }

        // Maps the stored language name to the id sent to the server. For example "Tamil" gives
        // "3", and any name not listed falls back to "2", the same id as the Hindi default.
        switch (selected_language){
            case "English":
                selected_language_id = "1";
                break;
            case "Hindi":
                selected_language_id = "2";
                break;
            case "Tamil":
                selected_language_id = "3";
                break;
            case "Telugu":
                selected_language_id = "4";
                break;
            case "Bengali":
                selected_language_id = "5";
                break;
            case "Kannada":
                selected_language_id = "6";
                break;
            case "Malayalam":
                selected_language_id = "7";
                break;
            case "Gujrati":
                selected_language_id = "8";
                break;
            case "Marathi":
                selected_language_id = "9";
                break;
            case "Punjabi":
                selected_language_id = "10";
                break;
            case "Oriya":
                selected_language_id = "11";
                break;
            default:
                selected_language_id = "2";
                break;
        }

        String mode = Paper.book().read("dark_mode");
        // Only the exact value "yes" turns dark mode on.
        if (mode != null && !mode.isEmpty() && mode.equals("yes")){
            isDarkMode = true;
        }
        else {
            isDarkMode = false;
        }

        // A missing or empty user id becomes "", which is handed to the adapter.
        String user_id = Paper.book().read("user_id");
        if(user_id != null && !user_id.isEmpty()){
            current_user_id = user_id;
        }
        else {
            current_user_id = "";
        }

        retry_ll = mView.findViewById(R.id.retry_ll);
        tv_retry = mView.findViewById(R.id.tv_retry);
        progress_gif = mView.findViewById(R.id.progress_gif);
        progress_loading = mView.findViewById(R.id.progress_loading);

        bt_follow = mView.findViewById(R.id.bt_category_follow);
        swipe_refresh = mView.findViewById(R.id.swipe_refresh);

        iv_category_image = mView.findViewById(R.id.iv_category_image);
        iv_category_image_tint = mView.findViewById(R.id.iv_category_image_tint);
        tv_category_title = mView.findViewById(R.id.tv_category_name);
        tv_category_views = mView.findViewById(R.id.tv_category_views);
        tv_category_vid_count = mView.findViewById(R.id.tv_category_video_count);
        ll_header_layout = mView.findViewById(R.id.category_header);

        topic_rv = mView.findViewById(R.id.topic_rv);
        topic_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // isScrolling is armed only when a touch drag starts and is cleared when a load
                // fires, so one drag triggers at most one fetch_topic.
                if(newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int currentFirstVisibles;
                int totalItem;
                if(gridLayoutManager != null){
                    // currentFirstVisibles holds the last fully visible position.
                    currentFirstVisibles = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                    totalItem = gridLayoutManager.getItemCount();
                    if (isScrolling && (!isAtEnd)) {
                        // Loads when within six items of the end. With 30 items, a last visible
                        // position of 24 gives 30 <= 30 and fetches, while 23 gives 30 <= 29 and
                        // waits.
                        if (totalItem <= currentFirstVisibles + 6) {
                            isScrolling = false;
                            fetch_topic();
                        }
                    }
                }
            }
        });

        bt_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user gets the login dialog and nothing else changes.
                if(context instanceof DiscoverActivity) {
                    if (!((DiscoverActivity) context).isLoggedIn()) {
                        ((DiscoverActivity) context).showLogInDialog();
                        return;
                    }
                    // Taps are ignored while any request is in flight. The button stays disabled
                    // until updateCategoryFollowing answers.
                    if(isloading) return;
                    bt_follow.setEnabled(false);
                    // The state and the list change before the server answers, and the update's
                    // error path reverses both.
                    followsThisCategory = !followsThisCategory;
                    if (!((DiscoverActivity) context).isLoggedIn()) {
                        ((DiscoverActivity) context).addAndRemove(category.getId(), followsThisCategory);
                    }

                    if(followsThisCategory) categories_followed.add(category.getId());
                    else categories_followed.remove(category.getId());

                    isloading = true;
                    // Order matters here: saveCategoriesFollowed rebuilds categories_array, which
                    // the update request reads in getParams.
                    saveCategoriesFollowed();
                    updateCategoryFollowing();

                }
            }
        });

        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh during a load is dropped, and the spinner is stopped at once.
                if(isloading){
                    swipe_refresh.setRefreshing(false);
                    return;
                }
                progress_gif.setVisibility(View.VISIBLE);
                // Clears the list and resets paging, so the detail fetch rebuilds the first batch
                // and scroll loads resume from page 2.
                topics.clear();
                page = 2;
                isAtEnd = false;
                particularCatVidAdapter.notifyDataSetChanged();
                fetch_category_details();
                swipe_refresh.setRefreshing(false);
            }
        });

        // Reuses a list that onVisible or an earlier view already built, so topics loaded before
        // this view existed are shown.
        if (topics == null) {
            topics = new ArrayList<>();
        }

        ll_header_layout.setVisibility(View.VISIBLE);
        progress_gif.setVisibility(View.INVISIBLE);
        progress_loading.setVisibility(View.INVISIBLE);

        // The adapter shares the topics list with the fetch callbacks, so appends followed by
        // notify calls update the grid.
        particularCatVidAdapter = new ParticularCatVidAdapter(context, topics, current_user_id);
        gridLayoutManager = new GridLayoutManager(context, 3);
        topic_rv.setLayoutManager(gridLayoutManager);
        topic_rv.setAdapter(particularCatVidAdapter);
        try {
            // Items of view type 1 take all three columns, and any other type takes one.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (particularCatVidAdapter.getItemViewType(position)) {
                        case 1:
                            return 3;
                        default:
                            return 1;
                    }
                }
            });
        }
        catch (Exception e) { e.printStackTrace(); }

        tv_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry re-fetches only while nothing has loaded yet.
                if(topics != null && topics.size() == 0)
                    fetch_category_details();
            }
        });

        // setDetails throws if the category or the header views are missing, so the call is
        // wrapped here.
        if(category != null) try{ setDetails(); } catch (Exception e){ e.printStackTrace(); }

        return mView;
    }

    @Override
    public void setMenuVisibility(boolean isVisible) {
        super.setMenuVisibility(isVisible);

        mIsVisibleToUser = isVisible;
        if (mIsVisibleToUser) {
            onVisible();
        }
        else {
            onInVisible();
        }
    }

    /**
     * Starts the detail fetch only when the list is empty, then refreshes the header. An exception
     * from setDetails, for example when views are not created yet, is caught and logged.
     */
    public void onVisible(){
        isVisible = true;
        if (topics == null) {
            topics = new ArrayList<>();
        }
        if(topics.size() == 0) fetch_category_details();
        if(topics != null) try{ setDetails(); } catch (Exception e){ e.printStackTrace(); }
    }

    public void onInVisible(){
        isVisible = false;
    }

    /**
     * One POST with category_id and language_id returns the header data and the first batch of
     * topics. The response replaces category and sets the counts, and it appends topics without
     * clearing, so callers clear the list first when rebuilding.
     */
    private void fetch_category_details(){
        if(isloading) return;
        isloading = true;

        RequestQueue requestQueue = getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shortvideo.example/api/v1/get_category_detail_with_views/", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Volley decodes the body as ISO-8859-1 when no charset is given. Turning it
                    // back into bytes and decoding those as UTF-8 restores multi-byte text.
                    try { response = new String(response.getBytes("ISO-8859-1"), "UTF-8"); } catch (IOException e) { e.printStackTrace(); }
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // Prefers the view count for the current language and falls back to "all_seen"
                    // when that key is missing.
                    try{ categ_views = jsonObject.getString("current_language_view");} catch (Exception e){ categ_views = jsonObject.getString("all_seen");}
                    categ_vid_count = jsonObject.getString("video_count");

                    category = HelperMethods.getCategoryFromObject(jsonObject.getJSONObject("category_details"), selected_language);

                    // The topics field is read as a string and then parsed as a JSON array.
                    JSONArray jsonArray = new JSONArray(jsonObject.getJSONObject("category_details").getString("topics"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Topic all_topics = HelperMethods.getVideoByteWithUser(jsonArray.getJSONObject(i), category);
                        topics.add(all_topics);
                    }
                    if(particularCatVidAdapter != null) particularCatVidAdapter.notifyDataSetChanged();
                    try{
                        progress_gif.setVisibility(View.INVISIBLE);
                        progress_loading.setVisibility(View.INVISIBLE);
                    }catch (Exception e){ e.printStackTrace(); }
                    setDetails();
                    // isloading is cleared on the parse-failure paths too, so later loads are not
                    // blocked.
                    isloading = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    isloading = false;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    isloading = false;
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // A failed load shows the retry row, and tv_retry re-fetches only while the
                    // list is still empty.
                    retry_ll.setVisibility(View.VISIBLE);
                    progress_gif.setVisibility(View.INVISIBLE);
                    progress_loading.setVisibility(View.INVISIBLE);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                isloading = false;
                DorvoVikUtils.showVolleyError(error);
            }
        }){
            // Runs when Volley builds the body, so it reads category and the language id at that
            // moment.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("category_id", category.getId());
                params.put("language_id", selected_language_id);
                Log.d(TAG, "getParams: "+params);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String token = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<String, String>();
                if(token != null && !token.isEmpty()){
                    headers.put("Authorization", "Bearer " + token);
                }
                return headers;
            }
        };

        try{
            // Hides the retry row and shows the spinner before queuing. The callbacks hide the
            // spinner again.
            retry_ll.setVisibility(View.GONE);
            progress_gif.setVisibility(View.VISIBLE);
        }catch (Exception e){ e.printStackTrace(); }

        // A single 60-second attempt with zero retries, so the backoff multiplier of 2 never
        // applies.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                2));
        requestQueue.add(stringRequest);
    }

    /**
     * Following shows an outlined style with a themed bold text color. Not following shows white
     * normal text on a red background. An exception, such as a null button or context before the
     * view exists, is caught and logged.
     */
    private void setFollowButton(boolean followsThisCategory){
        try{
            if(followsThisCategory){
                bt_follow.setText(context.getResources().getString(R.string.following));
                bt_follow.setBackground(context.getResources().getDrawable(R.drawable.border_curved_white_outline));
                bt_follow.setTextColor(DorvoVikUtils.getColorFromAttr(context, R.attr.textGreenToWhite));
                bt_follow.setTypeface(bt_follow.getTypeface(), Typeface.BOLD);
            }
            else {
                bt_follow.setText(context.getResources().getString(R.string.follow));
                bt_follow.setTextColor(Color.parseColor("#ffffff"));
                bt_follow.setTypeface(bt_follow.getTypeface(), Typeface.NORMAL);
                bt_follow.setBackground(context.getResources().getDrawable(R.drawable.border_curved_red));
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Header counts may still be null if no response has arrived. In dark mode the plain image is
     * hidden and the dark image loads into the tint view; otherwise only the plain image loads. A
     * null category or null header views throw, so callers wrap the call.
     */
    private void setDetails() throws Exception{
        tv_category_title.setText(category.getTitle());
        tv_category_vid_count.setText(categ_vid_count);
        tv_category_views.setText(categ_views);
        ll_header_layout.setVisibility(View.VISIBLE);

        Log.d(TAG, "setDetails: "+category.getDark_image()+" "+category.getImage());
        try{
            if(isDarkMode){
                iv_category_image.setVisibility(View.GONE);
                iv_category_image_tint.setVisibility(View.VISIBLE);
                Glide.with(context).load(category.getDark_image()).into(iv_category_image_tint);
            }
            else {
                Glide.with(context).load(category.getImage()).into(iv_category_image);
            }
        }
        catch (Exception e){e.printStackTrace();}

        setFollowButton(followsThisCategory);
    }

    private boolean isScrolling;
    /**
     * Loads the next page for endless scrolling. A placeholder row is posted before the request
     * and removed when the answer arrives. Each non-null Topic is appended with its own insert
     * notice, and page then advances.
     */
    private void fetch_topic(){

        if(isloading) return;
        isloading = true;

        RequestQueue requestQueue = getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shortvideo.example/api/v1/get_category_video_bytes/", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try { response = new String(response.getBytes("ISO-8859-1"), "UTF-8"); } catch (IOException e) { e.printStackTrace(); }
                // page never drops below 2, so this always removes the placeholder added when the
                // request was queued.
                if (page > 1) particularCatVidAdapter.removeNullData();

                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    JSONArray jsonArray = jsonObject.getJSONArray("topics");
                    // An empty page marks the end, and scroll loads stop until a refresh resets
                    // isAtEnd.
                    if(jsonArray.length() == 0)
                        isAtEnd = true;

                    for (int i = 0; i < jsonArray.length(); i++) {
                        Topic all_topics = HelperMethods.getVideoByteWithUser(jsonArray.getJSONObject(i), category);
                        if(all_topics != null){
                            topics.add(all_topics);
                            // Inserting one item at a time keeps existing rows in place instead of
                            // rebinding the whole grid.
                            particularCatVidAdapter.notifyItemInserted(topics.size() - 1);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progress_gif.setVisibility(View.INVISIBLE);
                progress_loading.setVisibility(View.INVISIBLE);
                // page advances after any answer, including one whose JSON failed to parse, but
                // not after a network error.
                page++;
                isloading = false;
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_gif.setVisibility(View.INVISIBLE);
                progress_loading.setVisibility(View.INVISIBLE);
                if (page > 1) particularCatVidAdapter.removeNullData();
                isloading = false;
                DorvoVikUtils.showVolleyError(error);
            }
        }){
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("page", ""+page);
                params.put("category_id", category.getId());
                params.put("language_id", selected_language_id);

                // collect ids that repeat the tracked topic id and send them along
                if(topics != null && topics.size() > 0){
                    // The first topic's id always leads ids, and the tracked id stops moving once
                    // a repeat is found. For example [A, B, B] moves the tracked id from A to B,
                    // then gives ids "A,B," with isSame true. For [A, B, C] isSame stays false and
                    // nothing extra is sent.
                    String id = topics.get(0).getId();
                    ids = topics.get(0).getId()+",";
                    isSame = false;
                    for (int i = 1; i < topics.size(); i++){
                        if(topics.get(i) != null){
                            if(id.equals(topics.get(i).getId())) {
                                isSame = true;
                                ids = ids + topics.get(i).getId() + ",";
                            }
                            else {
                                if(!isSame)
                                    id = topics.get(i).getId();
                            }
                        }
                    }

                }

                if(isSame) {
                    params.put("page_next", page + "");
                    params.put("same", "1");
                    params.put("ids", ids);
                }
                // The score comes from the last topic, or from the one before it when a null
                // placeholder sits last.
                if(topics.get(topics.size() - 1) != null)
                    params.put("vb_score", topics.get(topics.size() - 1).getVb_score());
                else
                    params.put("vb_score", topics.get(topics.size() - 2).getVb_score());

                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String token = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<String, String>();
                if(token != null && !token.isEmpty()){
                    headers.put("Authorization", "Bearer " + token);
                }
                return headers;
            }
        };
        // Posting defers the adapter change until after the current scroll callback, because
        // RecyclerView rejects adapter changes during one.
        if (page > 1){
            topic_rv.post(new Runnable() {
                @Override
                public void run() {
                    particularCatVidAdapter.addNullData();
                }
            });
        }

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                2));
        requestQueue.add(stringRequest);
    }

    /**
     * Sends the whole followed list from categories_array as a settings change. The caller must
     * set isloading and rebuild categories_array before calling this.
     */
    private void updateCategoryFollowing(){

        RequestQueue requestQueue = getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shortvideo.example/api/v1/fb_profile_settings/", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only a success reapplies the follow button's look. On error the toggled state
                // and the saved list are reverted, and the button is re-enabled.
                isloading = false;
                bt_follow.setEnabled(true);
                setFollowButton(followsThisCategory);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reverses the tap: the state flips back, the list entry is restored, and storage
                // is rewritten, so what is shown and stored returns to its state before the tap.
                followsThisCategory = !followsThisCategory;
                if(followsThisCategory) categories_followed.add(category.getId());
                else categories_followed.remove(category.getId());
                saveCategoriesFollowed();
                isloading = false;
                bt_follow.setEnabled(true);
                setFollowButton(followsThisCategory);
            }
        }){
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("activity", "settings_changed");
                params.put("categories", categories_array);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String token = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<String, String>();
                if(token != null && !token.isEmpty()){
                    headers.put("Authorization", "Bearer " + token);
                }
                return headers;
            }

            @Override
            protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }

        };

        requestQueue.add(stringRequest);

    }

}
