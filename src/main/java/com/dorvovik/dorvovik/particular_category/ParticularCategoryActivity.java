/*
 * Shows one category's header (title, view and video counts, image, follow button) above a
 * three-column grid of its videos, all loaded through Volley POST requests. onCreate applies the
 * theme stored with Paper, wires the views, and calls fetch_category_details when the intent
 * carries a category. That response fills the header, works out the follow state and supplies the
 * first batch of topics. Scrolling near the end calls fetch_topic, which appends later pages
 * starting at page 2. The follow button edits a comma-joined id list that updateCategoryFollowing
 * posts and caches, and the shared isloading flag keeps these requests from overlapping.
 */
package com.dorvovik.dorvovik.particular_category;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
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
import com.dorvovik.dorvovik.Utils.NotificationUtils;
import com.dorvovik.dorvovik.data.Category;
import com.dorvovik.dorvovik.data.Topic;
import com.bumptech.glide.Glide;

import io.paperdb.Paper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Handles its own clicks: onClick serves both the follow button and the back arrow, which onCreate
 * registers with this.
 */
public class ParticularCategoryActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Every request in this class goes through getRequestQueue, so stopping this one queue halts
     * dispatch for all of them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Created lazily and shared. Each fetch method's local variable named requestQueue is obtained
     * from getRequestQueue, so it is this same object.
     */
    private RequestQueue requestQueue;

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    RecyclerView topic_rv;
    ProgressBar progress_loading;
    GifImageView progress_gif;
    Category category;
    ParticularCatVidAdapter adapter;
    String lang;
    String user;
    boolean no_more_result_for_topic = false;
    /**
     * Shared guard, set to true before a request is queued and cleared in its callbacks. While it
     * is true, fetch_topic and fetch_category_details return without sending, and onClick ignores
     * follow taps.
     */
    boolean isloading;
    ArrayList<Topic> topics;
    private String category_id = "";
    /**
     * Starts at 2 because the first batch arrives inside the category details response. It
     * advances only in fetch_topic's success callback, so after a network error the same page is
     * asked for again.
     */
    int page = 2;
    /**
     * Set when the user starts dragging the grid and cleared when a load is triggered, so layout
     * changes that scroll the list without a drag start no fetch.
     */
    boolean isScrolling = false;
    public static final String TAG = "ParticCatAct";
    ImageView iv_back,iv_category_image,iv_category_image_tint;
    TextView tv_category_title,tv_category_views,tv_category_vid_count;
    Button bt_follow;
    LinearLayout ll_header_layout;
    boolean followsThisCategory;
    HelperMethods helperMethods;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Stays empty unless a non-empty user_id is stored. Whichever value it ends with is handed
        // to the adapter.
        user = "";
        Paper.init(this);
        String themeStr = Paper.book().read("dark_mode");
        // Dark theme applies only when the stored value is exactly "yes". setTheme runs before
        // setContentView so the layout inflates with the chosen theme.
        if (themeStr != null && !themeStr.isEmpty() && themeStr.equals("yes")) {
            setTheme(R.style.darkTheme);
            try {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            } catch (Exception exc) {
                Log.e(TAG, "onCreate: ", exc);
            }

        } else {
            // The light status bar flag and setStatusBarColor need API 23, hence the version
            // check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(Color.WHITE);
            }
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_particular_category2);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        progress_loading = findViewById(R.id.progress_loading);
        progress_gif = findViewById(R.id.progress_gif);
        topic_rv = findViewById(R.id.topic_rv);
        iv_back = findViewById(R.id.iv_back);
        iv_category_image = findViewById(R.id.iv_category_image);
        tv_category_title = findViewById(R.id.tv_category_name);
        tv_category_views = findViewById(R.id.tv_category_views);
        tv_category_vid_count = findViewById(R.id.tv_category_video_count);
        bt_follow = findViewById(R.id.bt_category_follow);
        ll_header_layout = findViewById(R.id.category_header);
        iv_category_image_tint = findViewById(R.id.iv_category_image_tint);
        bt_follow.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        followsThisCategory = false;
        // The back arrow is replaced only when some dark_mode value is stored. With nothing
        // stored, the layout's own drawable stays.
        if (themeStr != null && !themeStr.isEmpty()) {
            if (themeStr.equals("yes")) {
                Glide.with(this).load(R.drawable.ic_back_arrow_2).into(iv_back);
            } else {
                Glide.with(this).load(R.drawable.ic_back_arrow_black).into(iv_back);
            }
        }

        helperMethods = new HelperMethods();
        lang = HelperMethods.getLangugaeID(this);
        String tempuser = (String) Paper.book().read("user_id");
        if (tempuser != null && !tempuser.isEmpty()) {
            user = tempuser ;
        }
        topics = new ArrayList<>();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        topic_rv.setLayoutManager(gridLayoutManager);
        // The adapter holds the same topics list that both fetch methods append to, so
        // notifyDataSetChanged is enough to show new items.
        adapter = new ParticularCatVidAdapter(this, topics,user);
        topic_rv.setAdapter(adapter);

        if (getIntent() != null) {
            if (getIntent().hasExtra("category")) {
                category = (Category) getIntent().getSerializableExtra("category");
                // The id is taken from the passed category. The server's version replaces category
                // once the details response is parsed.
                category_id = category.getId();
                fetch_category_details();
            }
            // If both extras are present, this second call returns at once because isloading is
            // already true. category_id has still been overwritten, and getParams reads the field
            // rather than a copy.
            if (getIntent().hasExtra("id")) {
                category_id = getIntent().getStringExtra("id");
                Log.d(TAG, "onCreate: category_id = " + category_id);
                fetch_category_details();
            }

            if (getIntent().hasExtra("notification_id")) {
                String notif_id = getIntent().getStringExtra("notification_id");
                NotificationUtils.openNotification(notif_id, this);
            }
        }

        topic_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
                // AbsListView's SCROLL_STATE_TOUCH_SCROLL has the value 1, the same as
                // RecyclerView's dragging state, so this detects a user drag.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
                // Despite its name, this holds the position of the last fully visible item, or -1
                // when none is. With 30 items and position 27 fully visible, 30 <= 27 + 3 holds
                // and the next page is requested.
                int visibleItemCount = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                int totalItemCount = gridLayoutManager.getItemCount();
                if (isScrolling) {
                    if (totalItemCount <= (visibleItemCount + 3)) {
                        isScrolling = false;
                        // The spinner is shown even if fetch_topic then returns because a load is
                        // already running. In that case the running request's callback hides it.
                        progress_loading.setVisibility(View.VISIBLE);
                        fetch_topic();
                    }
                }
            }
        });

    }

    /**
     * Requests the next page of videos for category_id and appends a shuffled batch to the grid.
     * It does nothing while another request is in flight.
     */
    private void fetch_topic() {
        if (!isloading) {
            isloading = true;
            String url = "https://www.videoapp.example/api/v1/get_category_video_bytes/";
            RequestQueue requestQueue = getRequestQueue();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Volley decodes a body as ISO-8859-1 when no charset is declared.
                        // Re-encoding with that charset recovers the raw bytes, which are then
                        // read as UTF-8. If that fails, the string is left as received.
                        String res = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        response = res;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        // A missing "topics" key throws JSONException: nothing is appended, but
                        // the spinners are still hidden and page still advances below.
                        JSONArray topics_object = jsonObject.getJSONArray("topics");
                        ArrayList<Topic> returned_topics = new ArrayList<>();
                        for (int i = 0; i < topics_object.length(); i++) {
                            // Each topic is built with the current category object, so items are
                            // tied to the server's copy once the details response has arrived.
                            Topic topic_item = HelperMethods.getVideoByteWithUser(topics_object.getJSONObject(i), category);
                            returned_topics.add(topic_item);
                        }
                        // Only the new batch is shuffled. Items already on screen keep their
                        // order.
                        topics.addAll(DorvoVikUtils.shuffleTopics(returned_topics));
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    progress_gif.setVisibility(View.INVISIBLE);
                    progress_loading.setVisibility(View.INVISIBLE);
                    page++;
                    isloading = false;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // page is left unchanged here, and clearing isloading lets the next scroll
                    // retry it.
                    progress_gif.setVisibility(View.INVISIBLE);
                    progress_loading.setVisibility(View.INVISIBLE);
                    isloading = false;
                    DorvoVikUtils.getVolleyError(volleyError,TAG);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Built when Volley sends the request, so page and category_id are read at
                    // that moment, not when the request was created.
                    Map<String, String> params = new HashMap<>();
                    params.put("page", page + "");
                    params.put("category_id", category_id);
                    params.put("language_id", HelperMethods.getLangugaeID(ParticularCategoryActivity.this));
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The bearer header is added only when a non-empty access token is stored.
                    // Otherwise the request goes out without authorization.
                    Map<String, String> headers = new HashMap<>();
                    String access_token = (String) Paper.book().read("access_token");
                    if (access_token != null && !access_token.isEmpty()) {
                        headers.put("Authorization", "Bearer " + access_token);
                    }
                    return headers;
                }
            };

            requestQueue.add(stringRequest);
        }
    }

    /**
     * Loads the category's metadata, its view and video counts, and the first batch of topics. It
     * also derives the follow state from the cached follow list and fills the header.
     */
    private void fetch_category_details() {
        if (!isloading) {
            isloading = true;
            String url = "https://www.videoapp.example/api/v1/get_category_detail_with_views/";
            RequestQueue requestQueue = getRequestQueue();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Same ISO-8859-1 to UTF-8 re-decoding as in fetch_topic.
                        String res = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                        response = res;
                        Log.d(TAG, "onResponse: "+response);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String viewCount;
                        String videoCount;
                        try {
                             // current_language_view is preferred. Any exception reading it falls
                             // back to all_seen, and if that key is missing too, the JSONException
                             // reaches the outer catch.
                             viewCount = jsonObject.getString("current_language_view");
                        }
                        catch(Exception exc) {
                             viewCount = jsonObject.getString("all_seen");
                        }
                        videoCount = jsonObject.getString("video_count");
                        JSONObject category_object = jsonObject.getJSONObject("category_details");
                        // Replaces the category from the intent with the server's copy. Later
                        // follow and unfollow actions and fetch_topic use this object.
                        category = HelperMethods.getCategoryFromObject(category_object,helperMethods.getUserLanguageFromCache(ParticularCategoryActivity.this));

                        //Get categories followed
                        String categories = (String) Paper.book().read("categories");
                        // Rebuilt from the cached comma list, so "3,7,12" becomes ["3","7","12"].
                        // When nothing is cached, an existing list is kept, or an empty one is
                        // made the first time.
                        if(categories!=null && !categories.isEmpty())
                            categories_followed = new ArrayList<>(Arrays.asList(categories.split(",")));
                        else if(categories_followed == null)
                            categories_followed = new ArrayList<>();
                        Log.d(TAG, "onResponse: Categories followed: "+categories_followed+", this cat = "+category_id);
                        // This loop can only set the flag to true. It starts as false in onCreate,
                        // so a category absent from the list stays unfollowed.
                        for (String c:categories_followed) {
                            if(category.getId().equals(c)) {
                                followsThisCategory = true;
                                break;
                            }
                        }
                        setFollowButton(followsThisCategory);
                        //Header populate
                        tv_category_title.setText(category.getTitle());
                        tv_category_vid_count.setText(videoCount);
                        tv_category_views.setText(viewCount);
                        // The header becomes visible only after title and counts are set. A parse
                        // failure before this point leaves it hidden.
                        ll_header_layout.setVisibility(View.VISIBLE);
                        try {
                            // In dark mode the plain image view is hidden and the dark image is
                            // loaded into the tint view instead. The try block keeps an
                            // image-loading failure from stopping the topic parsing below.
                            if(CacheUtils.isDarkMode(ParticularCategoryActivity.this)){
                                iv_category_image.setVisibility(View.GONE);
                                iv_category_image_tint.setVisibility(View.VISIBLE);
                                Glide.with(ParticularCategoryActivity.this).load(category.getDark_image()).into(iv_category_image_tint);
                            }
                            else{
                                Glide.with(ParticularCategoryActivity.this).load(category.getImage()).into(iv_category_image);
                            }

                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                        ArrayList<Topic> returned_topics = new ArrayList<>();
                        // Here the topics arrive as a string field holding JSON array text, so
                        // they are parsed with new JSONArray. Unlike fetch_topic, they are added
                        // directly, without shuffling.
                        JSONArray topics_object = new JSONArray(category_object.getString("topics"));
                        for (int i = 0; i < topics_object.length(); i++) {
                            Topic topic_item = HelperMethods.getVideoByteWithUser(topics_object.getJSONObject(i), category);
                            topics.add(topic_item);
                        }
                        adapter.notifyDataSetChanged();
                        progress_gif.setVisibility(View.INVISIBLE);
                        progress_loading.setVisibility(View.INVISIBLE);
                        isloading = false;

                    } catch (JSONException e) {
                        // On a parse failure the spinners are hidden and isloading is released, so
                        // scrolling can still trigger fetch_topic.
                        e.printStackTrace();
                        progress_gif.setVisibility(View.INVISIBLE);
                        progress_loading.setVisibility(View.INVISIBLE);
                        isloading = false;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progress_gif.setVisibility(View.INVISIBLE);
                    progress_loading.setVisibility(View.INVISIBLE);
                    isloading = false;
                    DorvoVikUtils.getVolleyError(volleyError,TAG);
                    Log.e(TAG, "onErrorResponse: ", volleyError);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("category_id", category_id);
                    params.put("language_id", HelperMethods.getLangugaeID(ParticularCategoryActivity.this));
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    String access_token = (String) Paper.book().read("access_token");
                    if (access_token != null && !access_token.isEmpty()) {
                        headers.put("Authorization", "Bearer " + access_token);
                    }
                    return headers;
                }
            };

            requestQueue.add(stringRequest);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.bt_category_follow:
                // Taps are ignored while any request runs, and before the first details response,
                // since categories_followed stays null until then.
                if(isloading || categories_followed == null) return;
                bt_follow.setEnabled(false);
                // Keeps at least three follows. With 3 entries including this category the
                // unfollow is refused, while with 4 it proceeds and leaves 3.
                if(categories_followed.size()<=3 && followsThisCategory){
                    DorvoVikUtils.showToast(this,getResources().getString(R.string.cannot_un_follow));
                    bt_follow.setEnabled(true);
                    return;
                }
                // XOR with true flips the flag. The list is then changed to match before the
                // server is told.
                followsThisCategory ^= true;
                if(followsThisCategory){
                    categories_followed.add(category.getId());
                }
                else {
                    // remove(Object) deletes the first matching id string.
                    categories_followed.remove(category.getId());
                }
                // Joins the ids with commas, then trims the trailing one: ["3","7"] gives "3,7,"
                // and then "3,7". The list cannot be empty here, because a follow adds an id and
                // an unfollow only runs with more than three entries.
                categories_array = "";

                for (String c:categories_followed) {
                    categories_array+=c+",";
                }
                categories_array = categories_array.substring(0,categories_array.length() - 1);
                // Set before the update request so further taps and page loads wait until it
                // finishes.
                isloading = true;
                updateCategoryFollowing();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Draws the button for the given state: outlined with bold themed text when following, red
     * background with white normal text when not.
     */
    private void setFollowButton(boolean b) {
        if(b){
            bt_follow.setText(getResources().getString(R.string.following));
            bt_follow.setBackground(getResources().getDrawable(R.drawable.border_curved_white_outline));
            // The text color is resolved from a theme attribute, so it follows the current light
            // or dark theme.
            bt_follow.setTextColor(DorvoVikUtils.getColorFromAttr(this,R.attr.textGreenToWhite));
            bt_follow.setTypeface(bt_follow.getTypeface(), Typeface.BOLD);
        }
        else{
            bt_follow.setText(getResources().getString(R.string.follow));
            bt_follow.setTextColor(Color.parseColor("#ffffff"));
            bt_follow.setTypeface(bt_follow.getTypeface(), Typeface.NORMAL);
            bt_follow.setBackground(getResources().getDrawable(R.drawable.border_curved_red));

        }
    }

    /**
     * Null until the first details response. It mirrors the cached "categories" value, except
     * between a tap and the server's reply.
     */
    ArrayList<String> categories_followed;
    /**
     * The comma-joined form that is both posted to the server and written to the cache.
     */
    String categories_array;

    /**
     * Posts the new follow list. Only on success is it cached and the button redrawn; on error the
     * in-memory change is undone.
     */
    private void updateCategoryFollowing() {
        String url = "https://www.videoapp.example/api/v1/fb_profile_settings/";
        RequestQueue requestQueue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: update category: "+response);
                // The cache is written only on success, so the next details response reads the
                // confirmed list.
                Paper.book().write("categories",categories_array);
                isloading = false;
                bt_follow.setEnabled(true);
                // Until this point the button still shows the old state, disabled, so it changes
                // only once the server has accepted the update.
                setFollowButton(followsThisCategory);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Reverses the tap: for example a follow set the flag to true and added the id, so
                // here it flips back to false and removes the id. The button was never redrawn, so
                // it already shows the right state. categories_array keeps the unsent value until
                // the next tap rebuilds it.
                followsThisCategory ^= true;
                if(followsThisCategory){
                    categories_followed.add(category.getId());
                }
                else {
                    categories_followed.remove(category.getId());
                }
                isloading = false;
                bt_follow.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The server receives the full list each time, not a single added or removed id.
                params.put("activity", "settings_changed");
                params.put("categories",categories_array);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                String access_token = (String) Paper.book().read("access_token");
                if (access_token != null && !access_token.isEmpty()) {
                    headers.put("Authorization", "Bearer " + access_token);
                }
                return headers;
            }

            // Only delegates to StringRequest's parsing, which decodes with the response's
            // declared charset.
            @Override
            protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };
        requestQueue.add(stringRequest);
    }
}
