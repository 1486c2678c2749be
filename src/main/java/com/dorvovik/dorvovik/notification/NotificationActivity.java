/*
 * Shows the user's in-app notifications as a paged list loaded over Volley, and mirrors a
 * background video upload in a banner. onCreate binds the views and adapter, then requests the
 * first page. Pull-to-refresh, scrolling near the end and a successful mark-all-read each call
 * getNotification again, which appends parsed items to the list the adapter shares. Tapping an
 * item posts a click, marks it read locally and opens a screen chosen by its notification type. A
 * follow from the adapter posts a follow request and updates the followed-user ids kept in Paper.
 * UploadVideoService callbacks, registered in onResume and cleared in onDestroy, drive the upload
 * banner.
 */
package com.dorvovik.dorvovik.notification;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.CurrentUserProfileActivity;
import com.dorvovik.dorvovik.edit_profile.EditProfileNewActivity;
import com.dorvovik.dorvovik.ProfileActivity;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.ApiKeyBasedOnLanguage;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.CheckAppVersionUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.data.InAppNotification;
import com.dorvovik.dorvovik.landing.LandingActivity;
import com.dorvovik.dorvovik.servies.UploadVideoService;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's click and follow listener and as the upload service's progress listener;
 * the guard flags below are read and written from Volley listeners and lifecycle callbacks, which
 * Volley and Android deliver on the main thread.
 */
public class NotificationActivity extends AppCompatActivity implements NotificationArrayAdapter.ItemClickListener, UploadVideoService.OnProgressUpdateListener {
    /**
     * TAG is also set on each page request, so refresh can cancel a pending page with
     * cancelAll(TAG); click, follow and mark-all-read requests carry no tag and are not cancelled
     * by it.
     */
    public static final String TAG = "NotifAct";
    RequestQueue requestQueue;
    RecyclerView notification_rv;
    ProgressBar progress_bar;
    /**
     * True while a page request is in flight; hideProgressBarAndLoading clears it on success and
     * error, and refresh clears it after cancelling.
     */
    boolean is_loading = false;
    SwipeRefreshLayout pullToRefresh;
    CardView no_video_bytes;
    RelativeLayout date_of_birth,gender;
    /**
     * JSON field that holds the localized title; the "2" default is replaced in
     * setRecyclerViewAndVariables from the app language.
     */
    String langKey = "2";
    private NotificationArrayAdapter notificationArrayAdapter;
    /**
     * The same list instance is handed to the adapter, so it is changed in place and followed by
     * notify calls; assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<InAppNotification> inAppNotifications;
    /**
     * Set when a touch drag starts and cleared when a page load is triggered, so onScrolled calls
     * without a drag do not page.
     */
    private boolean isScrolling = false;
    private String next_offset="0";
    /**
     * Allows one mark-all-read request at a time; both listeners reset it.
     */
    private boolean isReadingAll = false;
    /**
     * Set in onPause so onResume reloads the followed ids only when returning, not on the first
     * start.
     */
    private boolean isPause = false;
    /**
     * Ids parsed from the comma-joined "follow_user" Paper value; whenever it is rebuilt the new
     * list is passed to the adapter with setUsersFollowed.
     */
    private ArrayList<String> usersFollowed;
    /**
     * Allows one follow request at a time; a follow tapped while one is pending is dropped, not
     * queued.
     */
    private boolean is_following_loading = false;
    RelativeLayout download_progress;
    ProgressBar progress_uploading;
    Button close;
    TextView upper_title;
    ImageView vb_image;
    /**
     * Runs runnable_close 5000 ms after an upload completes; onPause removes a pending run.
     */
    Handler handler_close = new Handler();
    Runnable runnable_close = new Runnable() {
        @Override
        public void run() {
            // Persisting "close_download" lets onResume keep the banner hidden after it was
            // dismissed.
            Paper.book().write("close_download", "yes");
            if(download_progress != null) {
                download_progress.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paper must be initialized before the dark-mode flag is read, and setTheme must run
        // before setContentView for the theme to apply.
        Paper.init(NotificationActivity.this);
        String mode = Paper.book().read("dark_mode");
        // Only the exact value "yes" selects the dark theme; null, empty or any other value gives
        // the default theme.
        if(mode != null && !mode.isEmpty() && mode.equals("yes")){
            setTheme(R.style.darkTheme);
        }else{
            setTheme(R.style.AppTheme);
        }
        // requestWindowFeature has to precede setContentView; any failure is logged and the screen
        // still loads.
        try{
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }catch (Exception e){
            Log.e(TAG, "onCreate: ",e);
        }
        setContentView(R.layout.activity_notification);
        // The stored value is ids joined by commas, so "12,40" becomes ["12", "40"]; an empty
        // string splits into a list holding one empty id.
        String users_followed_id = (String) Paper.book().read("follow_user");
        if(null != users_followed_id ){
            usersFollowed = new ArrayList<>(Arrays.asList(users_followed_id.split(",")));
        }
        // Guarantees a non-null list before the adapter is built with it.
        if(null == usersFollowed){
            usersFollowed = new ArrayList<>();
        }
        // initViews must run first, because setRecyclerViewAndVariables hides the date_of_birth
        // and gender rows and binds the recycler view it finds.
        initViews();
        setRecyclerViewAndVariables();
        date_of_birth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToEditProfile();
            }
        });
        gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToEditProfile();
            }
        });
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.notifications));
        }
        // First page request, sent with offset "0".
        getNotification();
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cancelling stops a pending page from appending old items after the clear;
                // is_loading is reset by hand because Volley does not call the listeners of a
                // cancelled request.
                requestQueue.cancelAll(TAG);
                is_loading = false;
                next_offset = "0";
                progress_bar.setVisibility(View.VISIBLE);
                inAppNotifications.clear();
                notificationArrayAdapter.notifyDataSetChanged();
                // Re-reads the followed ids so the rebuilt rows reflect the stored list.
                String users_followed_id = (String) Paper.book().read("follow_user");
                  if(null != users_followed_id ){
                    usersFollowed = new ArrayList<>(Arrays.asList(users_followed_id.split(",")));
                }
                  if(null == usersFollowed){
                      usersFollowed = new ArrayList<>();
                  }
                notificationArrayAdapter.setUsersFollowed(usersFollowed);
                no_video_bytes.setVisibility(View.GONE);
                getNotification();
                // The swipe spinner stops at once; progress_bar shows the reload instead.
                pullToRefresh.setRefreshing(false);
            }
        });

        notification_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // AbsListView's SCROLL_STATE_TOUCH_SCROLL is 1, the same value as RecyclerView's
                // SCROLL_STATE_DRAGGING, so this matches a finger drag.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager manager = (LinearLayoutManager)recyclerView.getLayoutManager();
                int currentItems = manager.getChildCount();
                int             totalItems = manager.getItemCount();
                int             scrollOutItems = manager.findFirstVisibleItemPosition();
                // Example: 20 items, 8 on screen, first visible at 10 gives 8 + 10 = 18 >= 20 - 2,
                // so a load starts; getNotification still drops it when a page is in flight or
                // next_offset is empty.
                if (isScrolling && (currentItems + scrollOutItems >= (totalItems-2))) {
                    isScrolling = false;
                    getNotification();
                }
            }
        });
    }

    /**
     * Binds the list, empty-state card, profile rows and upload banner views used throughout the
     * activity.
     */
    private void initViews(){
        notification_rv = findViewById(R.id.notification_rv);
        progress_bar = findViewById(R.id.progress_bar);
        pullToRefresh = findViewById(R.id.pullToRefresh);
        no_video_bytes = findViewById(R.id.no_video_bytes);
        date_of_birth = findViewById(R.id.date_of_birth);
        gender = findViewById(R.id.gender);
        download_progress = findViewById(R.id.download_progress);
        close = findViewById(R.id.close);
        upper_title = findViewById(R.id.upper_title);
        vb_image = findViewById(R.id.vb_image);
        progress_uploading = findViewById(R.id.progress_uploading);
        // The close button hides the banner and persists the dismissal, the same as
        // runnable_close.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Paper.book().write("close_download", "yes");
                if(download_progress != null) {
                    download_progress.setVisibility(View.GONE);
                }
            }
        });
    }


    private void setRecyclerViewAndVariables(){
        // The activity owns this queue; onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this);
        langKey = ApiKeyBasedOnLanguage.getNotificationTitleKeyFromLanguage(HelperMethods.getLangugaeID(this));
        // Each row is hidden when its cached value is present, since isEmptyOrNull returns true
        // for a present value; rows stay visible when the value is empty or the text "null".
        if(isEmptyOrNull(CacheUtils.getDateOfBirth(this))){
            date_of_birth.setVisibility(View.GONE);
        }
        if(isEmptyOrNull(CacheUtils.getGender(this))){
            gender.setVisibility(View.GONE);
        }
        inAppNotifications = new ArrayList<>();
        // The adapter receives the same list and followed-id references that this activity
        // mutates.
        notificationArrayAdapter = new NotificationArrayAdapter(inAppNotifications,NotificationActivity.this,usersFollowed);
        notification_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        notification_rv.setAdapter(notificationArrayAdapter);
        // Routes the adapter's item taps and follow taps to onItemClick and onFollowed.
        notificationArrayAdapter.setmListener(this);
    }

    /**
     * Posts the current offset with a page size of 20 and appends each returned notification to
     * the shared list, so pages accumulate until a refresh or mark-all-read clears them.
     */
    private void getNotification() {
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/notification/get",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The raw body passes through getLanguageResponse before it is parsed as
                        // JSON.
                        response = DorvoVikUtils.getLanguageResponse(response);
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The offset is stored before the items are parsed, so paging advances
                            // even if a later item fails to parse.
                            next_offset = JsonUtils.getJsonValueFromKey(jsonObject,"next_offset");
                            // A response without notification_data adds no items but still updates
                            // next_offset.
                            if(jsonObject.has("notification_data")) {
                                JSONArray jsonArray_notification_data = jsonObject.getJSONArray("notification_data");
                                for(int i=0; i<jsonArray_notification_data.length(); i++){
                                    JSONObject temp_json = jsonArray_notification_data.getJSONObject(i);
                                    InAppNotification inAppNotification = getNotificationFromJson(temp_json);
                                    // topic_id is optional; comment-type notifications later pass
                                    // it to LandingActivity as "id".
                                    if(temp_json.has("topic_id")){
                                        inAppNotification.setTopic_id(JsonUtils.getJsonValueFromKey(temp_json,"topic_id"));
                                    }
                                    inAppNotifications.add(inAppNotification);
                                }
                            }
                            notificationArrayAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // Items appended before a parse error remain in the list.
                            e.printStackTrace();
                        }
                        // Runs after success and after a parse error, releasing is_loading and
                        // showing the empty state when nothing has loaded.
                        hideProgressBarAndLoading();
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Releasing is_loading lets the next scroll or refresh retry the same
                        // offset.
                        hideProgressBarAndLoading();
                        DorvoVikUtils.showVolleyError(error);
                    }
                }){
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError{
                return CacheUtils.getAuthHeader(NotificationActivity.this);
            }

            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<>();
                params.put("offset",next_offset);
                // The page size is fixed at 20; the server decides the next offset.
                params.put("limit","20");
                return params;
            }
        };
        // Paging rule: next_offset starts at "0" and is replaced by the server's value on each
        // response. An empty next_offset stops further requests until a refresh or mark-all-read
        // resets it to "0". is_loading drops any call made while a page is in flight; a refresh
        // cancels that page first.
        if(!is_loading && !next_offset.isEmpty()) {
            is_loading = true;
            stringRequest.setTag(TAG);
            // Volley grows each timeout by itself times the multiplier, so the four attempts wait
            // 15 s, 45 s, 135 s and 405 s.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
                    3,
                    2.0f));
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Uses the language-specific title field when the object has it, falling back to "title"; with
     * langKey "2", a "2" field wins over "title".
     */
    private InAppNotification getNotificationFromJson(JSONObject jsonObject){
        String title_key = "title";
        if(jsonObject.has(langKey)){
            title_key = langKey;
        }
        return new InAppNotification(JsonUtils.getJsonValueFromKey(jsonObject,title_key),
                JsonUtils.getJsonValueFromKey(jsonObject,"created_at"),
                JsonUtils.getJsonValueFromKey(jsonObject,"read_status"),
                JsonUtils.getJsonValueFromKey(jsonObject,"instance_id"),
                JsonUtils.getJsonValueFromKey(jsonObject,"actor_profile_pic"),
                JsonUtils.getJsonValueFromKey(jsonObject,"id"),
                JsonUtils.getJsonValueFromKey(jsonObject,"notification_type"));
    }

    /**
     * Posts the clicked notification's id; success needs no handling and failures are only shown
     * through showVolleyError.
     */
    public void updateStatus(final String id){
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/notification/click",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DorvoVikUtils.showVolleyError(error);
                    }
                }){
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError{
                return CacheUtils.getAuthHeader(NotificationActivity.this);
            }

            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<>();
                params.put("id",id);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Shows the empty-state card when no notification has loaded; in dark mode the card gets a
     * white outline background.
     */
    private void hideProgressBarAndLoading(){
        is_loading = false;
        progress_bar.setVisibility(View.GONE);
        if(inAppNotifications.size() == 0){
            no_video_bytes.setVisibility(View.VISIBLE);
            if(CacheUtils.isDarkMode(NotificationActivity.this)){
                no_video_bytes.setBackground(getResources().getDrawable(R.drawable.border_white_outline));
            }

        }
    }

    /**
     * Home acts as back; true is returned for every item, so the event counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }else if(item.getItemId() == R.id.mark_all_as_read){
            markAllAsReadNotification();
        }
        return true;
    }

    /**
     * Sends no body parameters; on success it resets paging and reloads from offset "0" so read
     * states come from the server, not from local edits.
     */
    private void markAllAsReadNotification() {
        RequestQueue queue = requestQueue;
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/notification/mark_all_read",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Resetting next_offset is needed because an empty offset would block
                        // getNotification.
                        next_offset = "0";
                        progress_bar.setVisibility(View.VISIBLE);
                        inAppNotifications.clear();
                        notificationArrayAdapter.notifyDataSetChanged();
                        no_video_bytes.setVisibility(View.GONE);
                        isReadingAll = false;
                        getNotification();
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isReadingAll = false;
                        DorvoVikUtils.showVolleyError(error);
                    }
                }){
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError{
                return CacheUtils.getAuthHeader(NotificationActivity.this);
            }

        };
        // A second tap while a request is pending is ignored.
        if(!isReadingAll) {
            isReadingAll = true;
            queue.add(stringRequest);
        }
    }

    @Override
    public void onItemClick(int position) {
        try {
            InAppNotification in_app = inAppNotifications.get(position);
            String instance_id = in_app.getInstance_id();
            // The click is posted and read_status is set to "2" locally right away, so only that
            // row is rebound without waiting for the server.
            updateStatus(inAppNotifications.get(position).getId());
            inAppNotifications.get(position).setRead_status("2");
            notificationArrayAdapter.notifyItemChanged(position);
            String notification_type = in_app.getNotification_type();
            // Types "2", "3" and "10" open LandingActivity with the comment and topic ids, "9"
            // opens profile editing, "4" opens the actor's profile, "7" opens the user's own
            // profile, and any other type opens LandingActivity with the instance id; a null type
            // makes the switch throw.
            switch (notification_type) {
                case "2":
                case "3":
                case "10": {
                    Intent intent = new Intent(NotificationActivity.this, LandingActivity.class)
                            .putExtra("comment_id", instance_id)
                            .putExtra("id", in_app.getTopic_id());
                    startActivity(intent);
                    break;
                }
                case "9": {
                    goToEditProfile();
                    break;
                }
                case "4": {
                    Intent intent = new Intent(NotificationActivity.this, ProfileActivity.class)
                            .putExtra("user_id_following", instance_id)
                            .putExtra("from_notification",true);

                    startActivity(intent);
                    break;
                }
                case "7": {
                    Intent intent = new Intent(NotificationActivity.this, CurrentUserProfileActivity.class);
                    startActivity(intent);
                    break;
                }
                default: {
                    Intent intent = new Intent(NotificationActivity.this, LandingActivity.class)
                            .putExtra("id", instance_id);
                    startActivity(intent);
                    break;
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onFollowed(final int position) {
        RequestQueue queue = requestQueue;
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/follow_user/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The position is checked again because a refresh may have cleared or
                        // shortened the list while the request was pending.
                        if(inAppNotifications != null && position >=0 && position < inAppNotifications.size()) {
                            if (inAppNotifications.get(position).getNotification_type().equals("4")) {
                                usersFollowed.add(inAppNotifications.get(position).getInstance_id());
                                Jarvis.getInstance(NotificationActivity.this).setProfile_follow(inAppNotifications.get(position).getInstance_id());
                                HelperMethods.updateUserFollowers(NotificationActivity.this, usersFollowed);
                            }
                        }
                        is_following_loading = false;
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        is_following_loading = false;
                        DorvoVikUtils.showVolleyError(error);
                    }
                }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<>();
                // The instance id is read when Volley builds the request body, not when onFollowed
                // is called.
                params.put("user_following_id", inAppNotifications.get(position).getInstance_id());
                return params;
            }

            @Override
            public Map<String,String> getHeaders(){
                // This request builds its own bearer header from the stored token, and sends no
                // Authorization header when the token is missing or empty.
                String access_token = Paper.book().read("access_token");
                Map<String, String> params = new HashMap<String, String>();
                if(null != access_token && !access_token.isEmpty())
                    params.put("Authorization", "Bearer " + access_token);
                return params;
            }

        };
        if(!is_following_loading){
            is_following_loading = true;
            try{
                // A 10 s timeout with zero retries means one attempt per tap.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                        0,
                        2.0f));
            }catch (Exception e){
                e.printStackTrace();
            }


            queue.add(stringRequest);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the mark-all-read action that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.mark_all_read, menu);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paper is initialized again before it is read on resume.
        Paper.init(NotificationActivity.this);
        // Only after a pause are the followed ids reloaded, picking up follows made on other
        // screens.
        if (isPause) {
            if(notificationArrayAdapter != null) {
                isPause = false;
                String users_followed_id = (String) Paper.book().read("follow_user");
                if(null != users_followed_id ){
                    usersFollowed = new ArrayList<>(Arrays.asList(users_followed_id.split(",")));
                }
                if(null == usersFollowed){
                    usersFollowed = new ArrayList<>();
                }
                notificationArrayAdapter.setUsersFollowed(usersFollowed);
            }
        }
        // Each resume runs the app version check and records a STARTED time entry.
        new CheckAppVersionUtils().checkAppVersion(NotificationActivity.this);
        Jarvis.getInstance(NotificationActivity.this).setTimeRecord(this.getClass().getSimpleName(), "STARTED");
        // A persisted dismissal hides the banner, but the running-service check below shows it
        // again while an upload is active.
        String close_download = (String) Paper.book().read("close_download");
        if(close_download != null && close_download.equals("yes")){
            if(download_progress != null) {
                download_progress.setVisibility(View.GONE);
            }
        }
        // The listener is set through a static setter on UploadVideoService; onDestroy clears it.
        UploadVideoService.setOnProgressNotificationChangedListener(this);
        try {
            // When the upload service is running, the banner is restored from its last state: an
            // error shows its message with the close button, otherwise the last message and
            // progress are shown.
            if (DorvoVikUtils.isMyServiceRunning(UploadVideoService.class, this)) {
                if(download_progress != null) {
                    download_progress.setVisibility(View.VISIBLE);
                }
                if(UploadVideoService.last_error_message != null && !UploadVideoService.last_error_message.isEmpty()) {
                    if(upper_title != null) {
                        upper_title.setText(UploadVideoService.last_error_message);
                    }
                    if(close != null) {
                        close.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(upper_title != null) {
                        upper_title.setText(UploadVideoService.last_message);
                    }
                    if(progress_uploading != null) {
                        progress_uploading.setProgress(UploadVideoService.last_progress);
                    }
                }
                // The thumbnail is loaded from the service's image path as a URI.
                if(vb_image != null && UploadVideoService.image_path != null) {
                    vb_image.setImageURI(Uri.parse(UploadVideoService.image_path));
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Records a PAUSED time entry and cancels a pending auto-close, so it does not run while
        // the activity is paused.
        Jarvis.getInstance(NotificationActivity.this).setTimeRecord(this.getClass().getSimpleName(), "PAUSED");
        if(handler_close != null && runnable_close != null){
            handler_close.removeCallbacks(runnable_close);
        }
        isPause = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing the static listener stops the service from calling this activity; stopping the
        // queue stops further dispatch of its requests.
        UploadVideoService.setOnProgressNotificationChangedListener(null);
        if(requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Goto edit profile.
     */
    private void goToEditProfile() {
        Intent editProfile = new Intent(NotificationActivity.this, EditProfileNewActivity.class);
        startActivity(editProfile);
    }

    // Returns true when the value is present (neither empty nor the text "null").
    private boolean isEmptyOrNull(String data){
        return !data.isEmpty() && !data.equals("null");
    }

    @Override
    public void onProgressUpdate(final int progress, final String upper_title_text, final boolean isComplete, final String image_path) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The thumbnail is set only when the banner first becomes visible, not on each
                    // update.
                    if(download_progress != null &&  download_progress.getVisibility() == View.GONE) {
                        download_progress.setVisibility(View.VISIBLE);
                        vb_image.setImageURI(Uri.parse(image_path));
                    }
                    if(upper_title != null) {
                        upper_title.setText(upper_title_text);
                    }

                    if(progress_uploading != null){
                        // A progress of 0 or less makes the bar INVISIBLE, keeping its space in
                        // the layout.
                        if(progress > 0){
                            progress_uploading.setVisibility(View.VISIBLE);
                            progress_uploading.setProgress(progress);
                        } else {
                            progress_uploading.setVisibility(View.INVISIBLE);
                        }
                    }
                    // On completion the banner hides itself after 5000 ms unless onPause removes
                    // that run; the close button appears and the progress bar is removed.
                    if(isComplete){
                        if(handler_close != null && runnable_close != null) {
                            handler_close.postDelayed(runnable_close, 5000);
                        }
                        if(close != null) {
                            close.setVisibility(View.VISIBLE);
                        }
                        if(progress_uploading != null){
                            progress_uploading.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorUpload(final String message) {
        try {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(download_progress != null &&  download_progress.getVisibility() == View.GONE) {
                        download_progress.setVisibility(View.VISIBLE);
                    }
                    if(upper_title != null) {
                        upper_title.setText(message);
                    }
                    if(close != null) {
                        close.setVisibility(View.VISIBLE);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
