/*
 * Shows a user's profile (picture, cover, bio, counts and badges) above a paged three-column grid
 * of that user's videos. It also lets the viewer follow, share or report the user, and sign in by
 * phone, Facebook or Google when needed. onCreate works out which profile to show from the
 * launching intent: a link, an id, a serialized User, a username or a topic id. Each path fills
 * the user field and ends in setProfileDetails, which binds the header and starts
 * fetchVideoBytesUser; scrolling, the retry button and pull-to-refresh request further pages or
 * start over. Login state (auth, isLoggedIn) is read from Paper storage in onCreate and onResume,
 * and each sign-in flow writes tokens and profile data back to Paper. The activity also mirrors an
 * upload's progress in a banner, registering with UploadVideoService in onResume and clearing that
 * registration in onDestroy.
 */
package com.dorvovik.dorvovik;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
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
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.CheckAppVersionUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.Utils.NotificationUtils;
import com.dorvovik.dorvovik.activity.FullScreenImageActivity;
import com.dorvovik.dorvovik.adapter.VBGridListingOnProfileAdapter;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.data.User;
import com.dorvovik.dorvovik.fragments.users.FollowerFragment;
import com.dorvovik.dorvovik.login.LoginFragment;
import com.dorvovik.dorvovik.servies.UploadVideoService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import io.paperdb.Paper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, LoginFragment.LoginFragmentListener, FollowerFragment.FolloweFragmentListener, UploadVideoService.OnProgressUpdateListener {
    private static final String TAG = "ProfileACtivty";
    TextView bio;
    /**
     * Id of the signed-in account, read from storage or set by a login response. saveReferCode
     * sends it, so the login flows assign it before they call that method.
     */
    String current_user_id;

    TextView follower;
    TextView following;
    HelperMethods helperMethods;
    TextView tv_follower;
    TextView vb_count;
    TextView tv_views_count;
    /**
     * Appended verbatim to the page query in fetchVideoBytesUser. While it stays empty, the URL
     * ends right after the page number.
     */
    String vb_score = "";

    /**
     * Set when the user first drags the grid and never reset here. Automatic paging in onScrolled
     * therefore waits for the first touch scroll and stays enabled after that.
     */
    Boolean isScrolling = false;
    ImageView is_business;
    ImageView is_expert;
    ImageView is_superstar;
    /**
     * Guards fetchVideoBytesUser. It is true from the moment a page request is queued until its
     * response or error handler clears it, so scroll, retry and refresh cannot stack requests or
     * advance topic_page twice.
     */
    boolean is_loading;
    LinearLayout ll_user_name_and_pic;
    /**
     * Liked ids loaded through HelperMethods. They are passed with every result to
     * getVideoByteFromJson while pages are parsed.
     */
    ArrayList<String> users_like;
    RecyclerView topic_rv;
    /**
     * Backing list shared with the grid adapter. Pages are appended to it in place and it is
     * cleared on refresh, so the adapter has to be notified after each change.
     */
    ArrayList<Topic> topics;
    String user_id;
    VBGridListingOnProfileAdapter vbGridListingOnProfileAdapter;
    /**
     * True while a follow toggle request is in flight. followThisUser queues a new request only
     * when it is false, and both of that request's handlers reset it.
     */
    boolean is_following_loading = false;
    TextView user_name;
    boolean isSame;
    int following_user;
    LinearLayout following_ll;
    RelativeLayout download_progress;
    LinearLayout follower_ll;
    CardView cv_edit_profile_pic;
    CallbackManager callbackManager;
    String referal_code;
    String user_ip;
    LoginButton loginButton;
    private boolean isIs_following_icon = false;
    FirebaseAuth mAuth;

    private boolean from_notification = false;
    /**
     * Username from the user_name extra, sent as the search term by getUserDetails. Only a result
     * with exactly this username is accepted.
     */
    private String username = "";
    Button close;
    TextView upper_title;
    ImageView vb_image;
    ProgressBar progress_uploading;
    RelativeLayout no_video_bytes;
    /**
     * Profile being shown, filled from the intent extra or by one of the three profile fetches.
     * While it is null, setProfileDetails only hides the spinner. Most click handlers read it at
     * click time rather than when they are attached.
     */
    User user;
    ImageView cover_pic;
    String ids_same_trending = "";
    /**
     * Request code that lets onActivityResult pick out the Google sign-in result from the results
     * the Facebook callback manager handles.
     */
    private static final int RC_SIGN_IN = 101;
    Dialog dialog1;
    Dialog dialog_report_user_dialog;
    Dialog report_dialog;
    /**
     * Id of the profile owner as a string. getUserProfile sends it and setProfileDetails compares
     * it with cached followed ids. It is set from the link, an extra or a fetched User.
     */
    String part_user_id;
    ClipData myClip;
    ClipboardManager myClipboard;
    private Button follow, un_follow;
    LinearLayout trouble_in_api_ll;
    ImageView user_image;
    LoginFragment loginFragment;
    FollowerFragment followerFragment;
    /**
     * Bearer token used by reportUserToServer; empty when no token is stored. It is refreshed in
     * onCreate and onResume, and by each login success that stores a token.
     */
    private String auth = "";
    RelativeLayout error_in_fetching_data;
    String topic_id = "";
    Dialog update_dialog, update_dimmer;
    ProgressBar progress_update_checking;
    Boolean isDarkMode = true;
    /**
     * False for guests even when a token exists, because a stored guest_user value of "1"
     * overrides the token check. Follow taps check it and open the login dialog when it is false.
     */
    Boolean isLoggedIn = false;
    TextView refresh;
    GoogleSignInClient mGoogleSignInClient;
    GridLayoutManager gridLayoutManager;
    /**
     * Set when a page comes back empty. It stops onScrolled from fetching more until onRefresh
     * resets it.
     */
    Boolean isAtEnd = false;
    int currentItems = 0;
    int totalItems = 0;
    private boolean isUserLoading = false;

    int height_bio = 0;
    ProgressBar progress_bar;
    SwipeRefreshLayout pullToRefresh;

    int scrolledItems = 0;
    /**
     * Next page to request, starting at 1. It advances only after a non-empty page is appended, so
     * a failed request is retried on the same page. Page 1 shows the full progress bar; later
     * pages add a placeholder item instead.
     */
    int topic_page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paper must be initialised before any book() read, and the theme must be set before
        // setContentView inflates views. That is why these steps come first.
        Paper.init(this);
        if (CacheUtils.isDarkMode(this)) {
            isDarkMode = true;
            setTheme(R.style.darkTheme);
        } else {
            isDarkMode = false;
            setTheme(R.style.AppTheme);
        }
        // Login state: a stored access token means signed in unless guest_user is "1". Example: a
        // token is present and guest_user is "1", so auth holds the token but isLoggedIn stays
        // false.
        final String access_token_paper = Paper.book().read("access_token");
        String guest_user = Paper.book().read("guest_user");
        if (access_token_paper != null && !access_token_paper.isEmpty()) {
            auth = access_token_paper;
            isLoggedIn = true;
            if (guest_user != null && !guest_user.isEmpty() && guest_user.equals("1")) {
                isLoggedIn = false;
            }
        } else {
            auth = "";
            isLoggedIn = false;
        }
        // requestWindowFeature has to run before setContentView or the framework throws. The catch
        // lets the screen carry on without the feature if the call is refused.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } catch (Exception ex) {
            Log.e(TAG, "onCreate: ", ex);
        }
        setContentView(R.layout.activity_profile_4);
        // user_id and current_user_id are read from the same stored key. user_id keeps its default
        // null when nothing is stored, while current_user_id falls back to an empty string.
        String user_id_paper = Paper.book().read("user_id");
        if (user_id_paper != null && !user_id_paper.isEmpty()) {
            user_id = user_id_paper;
        }
        String current_user_id_paper = Paper.book().read("user_id");
        if (current_user_id_paper != null && !current_user_id_paper.isEmpty()) {
            current_user_id = current_user_id_paper;
        } else {
            current_user_id = "";
        }
        // A missing referral code becomes the literal NOTRACK, which saveReferCode later sends for
        // newly created accounts.
        String code_paper = Paper.book().read("code");
        if (code_paper != null && !code_paper.isEmpty()) {
            referal_code = code_paper;
        } else {
            referal_code = "NOTRACK";
        }
        // Stored client IP, sent as user_ip by the three login requests; empty when none is
        // stored.
        String ip = Paper.book().read("ip");
        if (ip != null && !ip.isEmpty()) {
            user_ip = ip;
        } else {
            user_ip = "";
        }
        // initializeView binds the views and creates the shared request queue. It must run before
        // the intent branches, which may start fetches and write to views.
        initializeView();
        CheckAppVersionUtils checkAppVersionUtils = new CheckAppVersionUtils();
        checkAppVersionUtils.checkAppVersion(this);

        // The intent branches are independent, not exclusive. An intent carrying several extras
        // starts several loads, and whichever response arrives last decides the user shown.
        if (getIntent() != null) {
            // A non-null action means the screen was opened from a link. The text after the
            // profile link prefix is cut at its first slash, so a link ending in 42/new-user gives
            // part_user_id "42", the same shape the share menu builds.
            if (getIntent().getAction() != null) {
                Uri data = getIntent().getData();
                if (data != null) {
                    part_user_id = (data.toString()).replace("https://www.videoapp.example/user/", "").split("/")[0];
                }
                getUserProfile();
            }
            // An opening with user_id_following carries only the id, so the profile is fetched
            // over the network.
            if (getIntent().hasExtra("user_id_following")) {
                part_user_id = getIntent().getStringExtra("user_id_following");
                from_notification = getIntent().getBooleanExtra("from_notification", false);
                getUserProfile();
            }
            if (getIntent().hasExtra("notification_id")) {
                NotificationUtils.openNotification(getIntent().getStringExtra("notification_id"), this);
            }
            // A serialized User is shown at once without a network call. part_user_id is derived
            // from it first, because setProfileDetails compares that id with the followed list.
            if (getIntent().hasExtra("user")) {
                user = (User) getIntent().getSerializableExtra("user");
                part_user_id = "" + user.getUser_id();
                setProfileDetails();
            }
            // Only a username is known here, so getUserDetails searches for it and keeps the exact
            // match.
            if (getIntent().hasExtra("user_name")) {
                username = getIntent().getStringExtra("user_name");
                getUserDetails();
            }
            if (getIntent().hasExtra("topic_id")) {
                topic_id = getIntent().getStringExtra("topic_id");
                getUserDetailsFromTopicId();
            }
        }


        // The adapter is built after the intent branches, so it receives any part_user_id they set
        // synchronously; the asynchronous branches set part_user_id later, in their responses. The
        // first fetchVideoBytesUser response runs on the main thread only after onCreate returns,
        // and by then topics and the adapter exist.
        users_like = helperMethods.getUser_likes(this);
        gridLayoutManager = new GridLayoutManager(this, 3);
        topic_rv.setLayoutManager(gridLayoutManager);
        topics = new ArrayList<>();
        vbGridListingOnProfileAdapter = new VBGridListingOnProfileAdapter(this, topics, part_user_id);
        topic_rv.setAdapter(vbGridListingOnProfileAdapter);
        try {
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Items whose view type is 1 span all three columns; every other item takes
                    // one cell, so three thumbnails fill a row.
                    if (vbGridListingOnProfileAdapter.getItemViewType(position) == 1) {

                        return 3;
                    } else {
                        return 1;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Views of the upload progress banner, updated by onResume and the upload-service
        // callbacks further down.
        download_progress = (RelativeLayout) findViewById(R.id.download_progress);
        close = (Button) findViewById(R.id.close);
        upper_title = (TextView) findViewById(R.id.upper_title);
        vb_image = (ImageView) findViewById(R.id.vb_image);
        progress_uploading = (ProgressBar) findViewById(R.id.progress_uploading);
        // The refresh listener, the scroll pager and the retry button below all lead to
        // fetchVideoBytesUser, which relies on is_loading to drop overlapping calls.
        pullToRefresh.setOnRefreshListener(this);
        topic_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // if user is scrolling set isScrolling true
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // The AbsListView constant has the same value as RecyclerView's dragging
                    // state, so the flag is set when a finger starts a drag.
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // index of the last fully visible item
                int firstVisibleItemPosition = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                // total items in set
                int totalItemCount = gridLayoutManager.getItemCount();

                // Prefetch rule: a page is requested once the last fully visible position comes
                // within six of the item count. Example: with 30 items, position 24 gives 30 <= 30
                // and loads the next page; position 23 gives 30 <= 29 and waits.
                if (isScrolling && !is_loading && !isAtEnd) {
                    if (totalItemCount <= ((firstVisibleItemPosition + 6))) {
                        fetchVideoBytesUser();
                    }
                }
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry hides the error view and requests the same page again, since topic_page is
                // not advanced on error.
                error_in_fetching_data.setVisibility(View.GONE);
                if (!is_loading) {
                    fetchVideoBytesUser();
                }
            }
        });
        user_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // user may still be null while a fetch is pending, so the tap is ignored until a
                // profile has been loaded.
                if (user != null) {
                    startActivity(new Intent(ProfileActivity.this, FullScreenImageActivity.class).putExtra("user", user));
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onResume reads this stored flag and hides the banner again. It shows the banner
                // anew if the upload service is still running at that point.
                Paper.book().write("close_download", "yes");
                if (download_progress != null) {
                    download_progress.setVisibility(View.GONE);
                }
            }
        });
    }

    private void getUserDetailsFromTopicId() {
        // Drops the call while an earlier lookup is pending. The flag is set just before the
        // request is queued and cleared in both handlers.
        if (isUserLoading) return;
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://www.videoapp.example/api/v1/get_user_details_from_topic_id/?id=" + topic_id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Volley decodes a body without a charset header as ISO-8859-1.
                            // Encoding back with that charset recovers the raw bytes, which are
                            // then decoded as UTF-8 so non-Latin names display correctly.
                            response = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            // A required key that is missing throws JSONException, which skips all
                            // later setters. setProfileDetails still runs afterwards with whatever
                            // user then holds.
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONObject userprofile = data.getJSONObject("userprofile");
                            user = new User(userprofile.getString("profile_pic"), userprofile.getString("name"), data.getString("username"), userprofile.getString("bio"), userprofile.getString("about"), JsonUtils.getJsonValueFromKey(userprofile, "bolo_score"), userprofile.getInt("user"), JsonUtils.getJsonValueFromKey(userprofile, "follow_count"), JsonUtils.getJsonValueFromKey(userprofile, "follower_count"));
                            user.setCover_pic(JsonUtils.getJsonValueFromKey(userprofile, "cover_pic"));
                            user.setViews_count(JsonUtils.getJsonValueFromKey(userprofile, "view_count"));
                            user.setIs_super_star(JsonUtils.getBooleanValueFromJsonKey(userprofile, "is_superstar"));
                            user.setIs_business(JsonUtils.getBooleanValueFromJsonKey(userprofile, "is_business"));
                            user.setIs_expert(userprofile.getBoolean("is_popular"));
                            user.setVb_count(JsonUtils.getIntegerValueFromJsonKey(userprofile, "vb_count"));
                            user.setTotal_views_count(JsonUtils.getStringValueFromJsonKey(userprofile, "own_vb_view_count"));
                            part_user_id = "" + user.getUser_id();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        isUserLoading = false;
                        setProfileDetails();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isUserLoading = false;
                DorvoVikUtils.showVolleyError(error);
            }
        });
        // The flag is set after the request is built but before it is queued, so the guard is
        // already active when any response can arrive.
        isUserLoading = true;
        // A 30 s timeout with zero retries means one attempt only; a slow server leads to the
        // error handler rather than a resend.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30 * 1000,
                0,
                2.0f));

        // Adding the request to the queue
        requestQueue.add(stringRequest);
    }

    private void getUserDetails() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Spaces in the username become '+' in the query, so "new user" is sent as term=new+user.
        // Only the results returned for offset 0 are checked for a match.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://www.videoapp.example/api/v1/search/users?term=" + username.replaceAll(" ", "+") + "&offset=0",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            response = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray results = jsonObject.getJSONArray("results");
                            // The search also returns partial matches: only the result with the
                            // searched username is taken. With none, user keeps its previous
                            // value, and setProfileDetails may show nothing.
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject job_item = results.getJSONObject(i);
                                if (!job_item.getString("username").equals(username))
                                    continue;
                                JSONObject job_object = job_item.getJSONObject("userprofile");
                                // If several results share the username, each one overwrites user
                                // and part_user_id, and the last one wins.
                                user = new User(job_object.getString("profile_pic"), job_object.getString("name"), job_item.getString("username"), job_object.getString("bio"), job_object.getString("about"), JsonUtils.getJsonValueFromKey(job_object, "bolo_score"), job_object.getInt("user"), JsonUtils.getJsonValueFromKey(job_object, "follow_count"), JsonUtils.getJsonValueFromKey(job_object, "follower_count"));
                                user.setCover_pic(JsonUtils.getJsonValueFromKey(job_object, "cover_pic"));
                                user.setViews_count(JsonUtils.getJsonValueFromKey(job_object, "view_count"));
                                user.setIs_super_star(JsonUtils.getBooleanValueFromJsonKey(job_object, "is_superstar"));
                                user.setIs_business(JsonUtils.getBooleanValueFromJsonKey(job_object, "is_business"));
                                user.setIs_expert(job_object.getBoolean("is_popular"));
                                user.setVb_count(JsonUtils.getIntegerValueFromJsonKey(job_object, "vb_count"));
                                user.setTotal_views_count(JsonUtils.getStringValueFromJsonKey(job_object, "own_vb_view_count"));
                                part_user_id = "" + user.getUser_id();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Called even when nothing matched or parsing failed. If user is still
                        // null at that point, it only hides the progress bar.
                        setProfileDetails();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.showVolleyError(error);
            }
        });
        // 30 s timeout, 3 retries, multiplier 2. Volley grows each timeout by itself times the
        // multiplier, so the four attempts allow 30, 90, 270 and 810 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30 * 1000,
                3,
                2.0f));

        // Adding the request to the queue
        requestQueue.add(stringRequest);
    }

    /**
     * Binds every view used by the header, the grid and the empty and error states. It also
     * creates the shared queue used for video pages, picks dark- or light-mode outlines, and
     * finally resets the loading state through initializeVariables.
     */
    private void initializeView() {
        user_image = (ImageView) findViewById(R.id.iv_profile_pic);
        user_name = (TextView) findViewById(R.id.tv_name);
        bio = (TextView) findViewById(R.id.tv_bio);
        cover_pic = (ImageView) findViewById(R.id.iv_cover_pic);
        follow = (Button) findViewById(R.id.follow);
        un_follow = (Button) findViewById(R.id.un_follow);
        following = (TextView) findViewById(R.id.user_following);
        follower = (TextView) findViewById(R.id.follower);
        is_superstar = (ImageView) findViewById(R.id.is_superstar);
        is_expert = (ImageView) findViewById(R.id.is_expert);
        is_business = (ImageView) findViewById(R.id.is_business);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        vb_count = (TextView) findViewById(R.id.vb_count);
        topic_rv = (RecyclerView) findViewById(R.id.topic_rv);
        no_video_bytes = (RelativeLayout) findViewById(R.id.no_video_bytes);
        following_ll = (LinearLayout) findViewById(R.id.following_ll);
        follower_ll = (LinearLayout) findViewById(R.id.follower_ll);
        tv_follower = (TextView) findViewById(R.id.tv_follower);
        refresh = (TextView) findViewById(R.id.tv_retry);
        loginButton = (LoginButton) findViewById(R.id.login_button);
        // Shared queue for the video-list pages. phoneNumberLogin, loadUserProfile and updateUI
        // later replace it with fresh queues, so fetchVideoBytesUser uses whichever queue is
        // current when it runs.
        requestQueue = Volley.newRequestQueue(this);
        error_in_fetching_data = (RelativeLayout) findViewById(R.id.error_in_fetching_data);
        pullToRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        tv_views_count = (TextView) findViewById(R.id.tv_views_count);
        // Uses the same dark-mode check as the theme choice in onCreate, so the outlines contrast
        // with the background.
        if (CacheUtils.isDarkMode(this)) {
            no_video_bytes.setBackground(getResources().getDrawable(R.drawable.border_white_outline));
            un_follow.setBackground(getResources().getDrawable(R.drawable.border_curved_white_outline));

        } else {
            no_video_bytes.setBackground(getResources().getDrawable(R.drawable.border_black_outline));
            un_follow.setBackground(getResources().getDrawable(R.drawable.border_curved_black));

        }
        initializeVariables();
    }

    /**
     * Clears the paging flag and follow count and loads the followed-user ids cached by
     * CacheUtils. setProfileDetails reloads that list each time it binds, so it picks up changes
     * saved elsewhere.
     */
    private void initializeVariables() {
        is_loading = false;
        following_user = 0;
        helperMethods = new HelperMethods();
        usersFollowed = CacheUtils.getUsers_following(this);
    }

    /**
     * Binds user into the header, wires the follow, follower-list and image taps, and then
     * requests a page of videos. It is called after every profile source resolves, including
     * failed parses, so it has to cope with a null user.
     */
    private void setProfileDetails() {
        // The spinner is hidden before the lifecycle check, so it is turned off even when binding
        // is skipped.
        progress_bar.setVisibility(View.GONE);
        try {
            // Network responses can arrive after the activity has finished, and Glide refuses a
            // destroyed activity, so binding stops there.
            if (isFinishing() || isDestroyed()) {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (user != null) {
            // The check calls isEmpty directly, so it expects a non-null picture string. With no
            // picture, the full-screen tap set in onCreate is removed.
            if (!user.getProfile_pic().isEmpty()) {
                loadImage(user_image, true, false, user.getProfile_pic());
            } else {
                user_image.setOnClickListener(null);
            }
            Log.d(TAG, "setProfileDetails: coverpic = " + user.getCover_pic());
            if (user.getCover_pic() != null && !user.getCover_pic().isEmpty()) {
                Glide.with(this).load(user.getCover_pic()).into(cover_pic);
            }
            user_name.setText(user.getName());
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle("@" + user.getUsername());
            if (user.getBio() == null || user.getBio().isEmpty()) {
                bio.setVisibility(View.GONE);
            } else {
                bio.setText(user.getBio());
                bio.setVisibility(View.VISIBLE);
            }
            tv_views_count.setText(user.getTotal_views_count());
            // Label agreement: exactly "1" gives the singular string; any other value, including
            // "0", gives the plural.
            if (user.getFollower_count().equals("1")) {
                tv_follower.setText(getResources().getString(R.string.follower));
            } else {
                tv_follower.setText(getResources().getString(R.string.followers));
            }
            // On the viewer's own profile both follow buttons are hidden. The int id is joined
            // with an empty string so it can be compared with the cached string id.
            if (CacheUtils.getUserIdFromCache(this).equals("" + user.getUser_id())) {
                follow.setVisibility(View.GONE);
                un_follow.setVisibility(View.GONE);

            } else {
                follow.setVisibility(View.VISIBLE);
                un_follow.setVisibility(View.GONE);
            }

            // A tap flips the buttons at once, before the request is sent. followThisUser later
            // sets them from the response, or restores them on error.
            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isLoggedIn) {
                        follow.setVisibility(View.GONE);
                        un_follow.setVisibility(View.VISIBLE);
                        followThisUser();
                    } else {
                        showLogInDialog();
                    }
                }
            });
            un_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Unfollow sends the same request as follow; followThisUser decides the
                    // direction from user.isIs_following when the response comes back.
                    if (isLoggedIn) {
                        follow.setVisibility(View.VISIBLE);
                        un_follow.setVisibility(View.GONE);
                        followThisUser();
                    } else {
                        showLogInDialog();
                    }
                }
            });
            // The following state is rebuilt from the cached followed ids on every bind, replacing
            // whatever the User carried; a match shows the unfollow button.
            user.setIs_following(false);
            usersFollowed = CacheUtils.getUsers_following(this);
            for (String user_id_stored : usersFollowed) {
                if (("" + user.getUser_id()).equals(user_id_stored)) {
                    follow.setVisibility(View.GONE);
                    un_follow.setVisibility(View.VISIBLE);
                    user.setIs_following(true);
                }
            }
            follower.setText(String.valueOf(user.getFollower_count()));
            following.setText(String.valueOf(user.getFollow_count()));
            // The flag is reset and worked out again from part_user_id, which the fetch paths set
            // from the user's id. This pass also sets isIs_following_icon.
            user.setIs_following(false);
            for (String user_id_stored : usersFollowed) {
                if (part_user_id.equals(user_id_stored)) {
                    user.setIs_following(true);
                    isIs_following_icon = true;
                }
            }
            // Follow back: shown when the viewer does not follow this user but the cached follower
            // list contains this user's id.
            if (!user.isIs_following() && CacheUtils.getUsers_follower(this).contains("" + user.getUser_id())) {
                follow.setText(getResources().getString(R.string.follow_back));
            }
            vb_count.setText("" + user.getVb_count());
            // Badges are exclusive. All three are hidden first, then at most one is shown:
            // business first, then superstar, then expert.
            is_expert.setVisibility(View.GONE);
            is_business.setVisibility(View.GONE);
            is_superstar.setVisibility(View.GONE);
            if (user.isIs_business()) {
                is_business.setVisibility(View.VISIBLE);
            } else if (user.isIs_super_star()) {
                is_superstar.setVisibility(View.VISIBLE);
            } else if (user.isIs_expert()) {
                is_expert.setVisibility(View.VISIBLE);
            }
            // Opens the follower list for this user, passing the login state and the activity as
            // listener; the tap is also reported to Jarvis with the user id.
            follower_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    followerFragment = new FollowerFragment();
                    followerFragment.setLoggedIn(isLoggedIn);
                    followerFragment.setFolloweFragmentListener(ProfileActivity.this);
                    followerFragment.setUser_id("" + user.getUser_id());
                    followerFragment.setType("follower");
                    followerFragment.show(getSupportFragmentManager(), "dialog");
                    Jarvis.getInstance(ProfileActivity.this).setProfile_viewed_followers(Integer.toString(user.getUser_id()));
                }
            });
            following_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    followerFragment = new FollowerFragment();
                    followerFragment.setLoggedIn(isLoggedIn);
                    followerFragment.setFolloweFragmentListener(ProfileActivity.this);
                    followerFragment.setUser_id("" + user.getUser_id());
                    followerFragment.setType("following");
                    followerFragment.show(getSupportFragmentManager(), "dialog");
                    Jarvis.getInstance(ProfileActivity.this).setProfile_viewed_following(Integer.toString(user.getUser_id()));
                }
            });
            // An empty cover removes the tap; otherwise the full-screen viewer is opened with the
            // user and the is_cover_pic extra set.
            if (user.getCover_pic().isEmpty()) {
                cover_pic.setOnClickListener(null);
            } else {
                cover_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(ProfileActivity.this, FullScreenImageActivity.class).putExtra("user", user).putExtra("is_cover_pic", true));
                    }
                });
            }
            // Each bind requests a page. After onRefresh has reset topic_page this is page 1; a
            // bind without a reset asks for the next page.
            fetchVideoBytesUser();

        }
    }

    // On load failure falls back from a random CDN host to the resized bucket copy, then to the original URL.
    private void loadImage(final ImageView iv_vb_thumbnail, boolean volume, boolean flag, final String url) {
        // The delayed retries posted by the failure listeners can fire after the activity has
        // gone, so the call returns early then instead of passing a finished activity to Glide.
        try {
            if (isFinishing() || isDestroyed()) {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // First attempt: the bucket prefix is swapped for a random host plus the resized path.
            // URLs that do not start with that prefix are loaded unchanged.
            if (volume) {

                Glide.with(this)
                        .load(url.replace("https://media-bucket.example/", getRandomUrl()))
                        .timeout(60000)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                // The handler is created on the main thread, where Glide calls its
                                // listeners, so the retry runs there one second later. Returning
                                // false lets Glide still apply its own failure handling to the
                                // target.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        loadImage(iv_vb_thumbnail, false, true, url);
                                    }
                                }, 1000);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(iv_vb_thumbnail);

            } else {
                // flag chooses between the resized copy on the bucket host and the untouched URL.
                // The untouched load has no listener, so a picture gets at most three attempts.
                if (flag) {
                    Glide.with(this)
                            .load(url.replace("https://media-bucket.example/", "http://media-bucket.example/200x300/"))
                            .timeout(60000)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            loadImage(iv_vb_thumbnail, false, false, url);
                                        }
                                    }, 1000);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .into(iv_vb_thumbnail);
                } else {
                    Glide.with(this)
                            .load(url)
                            .timeout(60000)
                            .into(iv_vb_thumbnail);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Five hosts. getRandomUrl indexes them with nextInt(5), so the array length and that bound
     * have to change together.
     */
    String[] urls = {"cdn1.media.example",
            "cdn2.media.example",
            "cdn3.media.example",
            "cdn4.media.example",
            "cdn5.media.example"};

    /**
     * Builds an http prefix from a random host and the resized path; for example, index 2 picks
     * the third host. If indexing throws, the first host is returned instead.
     */
    public String getRandomUrl() {
        try {
            Random random = new Random();
            String url = "http://" + urls[random.nextInt(5)] + "/200x300/";
            return url;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "http://cdn1.media.example/200x300/";
        }
    }

    /**
     * Prepares both social logins and then shows LoginFragment: the Facebook callback manager and
     * hidden button used by facebookLogin, and the Google client used by googleLogin. Those
     * callbacks therefore depend on this method having run first.
     */
    private void showLogInDialog() {


        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Initialize Facebook Login button

        callbackManager = CallbackManager.Factory.create();
        // The permissions are set before the callback is registered. The callbacks themselves do
        // nothing, because the Facebook login is picked up by tokenTracker when the access token
        // changes.
        loginButton.setReadPermissions(Arrays.asList("email", "public_profile"));
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {

            }
        });

        // requestIdToken in the options makes the signed-in account carry the ID token that
        // firebaseAuthWithGoogle exchanges for a Firebase credential.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        loginFragment = new LoginFragment();
        loginFragment.setLoginFragmentListener(this);
        loginFragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * POSTs part_user_id, rebuilds user from the response and binds it. Used for link openings,
     * the user_id_following extra and pull-to-refresh.
     */
    private void getUserProfile() {
        RequestQueue requestQueue = Volley.newRequestQueue(ProfileActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                BASE_URL + "get_userprofile/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        // The body is passed through DorvoVikUtils.getLanguageResponse here,
                        // instead of the ISO-8859-1 re-decode the other fetches use.
                        String res = DorvoVikUtils.getLanguageResponse(response);
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            JSONObject results = jsonObject.getJSONObject("result");

                            JSONObject userprofile = results.getJSONObject("userprofile");
                            // Here the username comes from the slug key, while the other profile
                            // fetches read a username key.
                            user = new User(userprofile.getString("profile_pic"), userprofile.getString("name"), userprofile.getString("slug"), userprofile.getString("bio"), userprofile.getString("about"), JsonUtils.getJsonValueFromKey(userprofile, "bolo_score"), userprofile.getInt("user"), JsonUtils.getJsonValueFromKey(userprofile, "follow_count"), JsonUtils.getJsonValueFromKey(userprofile, "follower_count"));
                            user.setCover_pic(JsonUtils.getJsonValueFromKey(userprofile, "cover_pic"));
                            user.setVb_count(JsonUtils.getIntegerValueFromJsonKey(userprofile, "vb_count"));
                            user.setViews_count(JsonUtils.getJsonValueFromKey(userprofile, "view_count"));
                            user.setIs_expert(userprofile.getBoolean("is_popular"));
                            user.setIs_super_star(JsonUtils.getBooleanValueFromJsonKey(userprofile, "is_superstar"));
                            user.setIs_business(JsonUtils.getBooleanValueFromJsonKey(userprofile, "is_business"));
                            // Question and answer counts are optional and set only when present,
                            // unlike the earlier keys, whose absence throws and skips the rest.
                            if (userprofile.has("question_count")) {
                                user.setQuestion_count("" + JsonUtils.getJsonValueFromKey(userprofile, "question_count"));
                            }
                            if (userprofile.has("answer_count")) {
                                user.setAnswer_count("" + JsonUtils.getJsonValueFromKey(userprofile, "answer_count"));
                            }
                            user.setTotal_views_count(JsonUtils.getStringValueFromJsonKey(userprofile, "own_vb_view_count"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        setProfileDetails();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner is hidden and no profile is bound.
                progress_bar.setVisibility(View.GONE);
                DorvoVikUtils.showVolleyError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it sends the request, so part_user_id is read then,
                // not when the request is built.
                Log.d(TAG, "getParams: " + part_user_id);
                params.put("user_id", part_user_id);
                return params;
            }
        };
        // 15 s timeout, 3 retries, multiplier 2: the four attempts allow 15, 45, 135 and 405
        // seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15 * 1000,
                3,
                2.0f));

        // Adding the request to the queue
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onPause() {
        // Passes the class name and PAUSED to Jarvis; onResume passes STARTED the same way.
        Jarvis.getInstance(this).setTimeRecord(this.getClass().getSimpleName(), "PAUSED");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The upload service holds its listener through a static setter, so clearing it stops
        // callbacks into a destroyed activity. The token tracker is stopped here as well.
        UploadVideoService.setOnProgressOtherProfileChangedListener(null);
        tokenTracker.stopTracking();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Jarvis.getInstance(this).setTimeRecord(this.getClass().getSimpleName(), "STARTED");
        // Login may have changed on another screen, so the token and guest rule from onCreate is
        // applied again.
        try {
            Paper.init(this);
            final String access_token_paper = Paper.book().read("access_token");
            String guest_user = Paper.book().read("guest_user");
            if (access_token_paper != null && !access_token_paper.isEmpty()) {
                auth = access_token_paper;
                isLoggedIn = true;
                if (guest_user != null && !guest_user.isEmpty() && guest_user.equals("1")) {
                    isLoggedIn = false;
                }
            } else {
                auth = "";
                isLoggedIn = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The stored dismissal is applied first; a running upload below makes the banner visible
        // again.
        String close_download = Paper.book().read("close_download");
        if (close_download != null && close_download.equals("yes") && download_progress != null) {
            download_progress.setVisibility(View.GONE);
        }
        // Registered on every resume and cleared only in onDestroy, so progress callbacks keep
        // arriving while the activity is paused.
        UploadVideoService.setOnProgressOtherProfileChangedListener(this);
        try {
            // Rebuilds the banner from the service's static last_* fields when the upload service
            // is running. A stored error message takes precedence over progress and shows the
            // close button.
            if (DorvoVikUtils.isMyServiceRunning(UploadVideoService.class, this)) {
                if (download_progress != null) {
                    download_progress.setVisibility(View.VISIBLE);
                }
                if (UploadVideoService.last_error_message != null && !UploadVideoService.last_error_message.isEmpty()) {
                    if (upper_title != null) {
                        upper_title.setText(UploadVideoService.last_error_message);
                    }
                    if (close != null) {
                        close.setVisibility(View.VISIBLE);
                    }
                } else {

                    if (upper_title != null)
                        upper_title.setText(UploadVideoService.last_message);
                    if (progress_uploading != null) {
                        progress_uploading.setProgress(UploadVideoService.last_progress);
                    }
                }
                if (vb_image != null && UploadVideoService.image_path != null) {
                    vb_image.setImageURI(Uri.parse(UploadVideoService.image_path));
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requests topic_page of this user's videos, appends them to topics and advances the page. It
     * also handles the placeholder item, progress bar, empty state and error view, and needs user
     * to be non-null.
     */
    private void fetchVideoBytesUser() {
        if (is_loading) {
            return;
        }
        // Later pages show a placeholder item at the end. It is added through post because
        // RecyclerView rejects adapter changes made inside a scroll callback, and onScrolled is
        // where paging starts.
        if (topic_page > 1) {
            topic_rv.post(new Runnable() {
                @Override
                public void run() {
                    vbGridListingOnProfileAdapter.addNullData();
                }
            });
        } else {
            progress_bar.setVisibility(View.VISIBLE);
        }
        // Uses the shared queue field, while most other requests in this class create their own
        // queue.
        RequestQueue requestQueue = this.requestQueue;
        // Example: user id 42 on page 3 with an empty vb_score gives
        // get_vb_list/?user_id=42&page=3 under the base URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                BASE_URL + "get_vb_list/?user_id=" + user.getUser_id() + "&page=" + topic_page + vb_score,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            response = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // The placeholder is removed before parsing, so new items are appended
                        // after the real ones.
                        if (topic_page > 1) {
                            vbGridListingOnProfileAdapter.removeNullData();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            JSONArray results = jsonObject.getJSONArray("results");
                            // A non-empty page advances topic_page and passes it to the adapter;
                            // an empty page sets the end flag so scrolling stops requesting.
                            // Example: pages 1 and 2 full and page 3 empty leave topic_page at 3
                            // with isAtEnd true.
                            if (results.length() > 0) {
                                for (int i = 0; i < results.length(); i++) {
                                    JSONObject job_object = results.getJSONObject(i);
                                    // Each item is built with the followed and liked id lists and
                                    // the owner's id, so its state is known when it is drawn.
                                    Topic topic = helperMethods.getVideoByteFromJson(job_object, usersFollowed, users_like, ProfileActivity.this, "" + user.getUser_id());
                                    topics.add(topic);
                                }
                                topic_page += 1;
                                vbGridListingOnProfileAdapter.setTopic_page(topic_page);
                                vbGridListingOnProfileAdapter.notifyDataSetChanged();

                            } else {
                                isAtEnd = true;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The empty state depends on the whole list, not on the last page, so an
                        // empty later page keeps the earlier items showing.
                        if (topics.size() == 0) {
                            no_video_bytes.setVisibility(View.VISIBLE);
                        } else {
                            no_video_bytes.setVisibility(View.GONE);
                        }
                        is_loading = false;
                        progress_bar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.showVolleyError(error);
                if (topic_page > 1) {
                    vbGridListingOnProfileAdapter.removeNullData();
                }
                // The error view with its retry button appears only when nothing is listed; with
                // items already showing, only the error helper reports the failure.
                if (topics.size() == 0) {
                    error_in_fetching_data.setVisibility(View.VISIBLE);
                }
                is_loading = false;
                progress_bar.setVisibility(View.GONE);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The bearer header is added only when a token is stored, so viewers who are not
                // logged in can still load the list.
                String access_token = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();

                if (access_token != null && !access_token.isEmpty()) {
                    headers.put("Authorization", "Bearer " + access_token);
                }
                return headers;
            }
        };
        // Set right before queuing and after the placeholder has been posted. The empty view stays
        // hidden until the response decides again.
        is_loading = true;
        no_video_bytes.setVisibility(View.GONE);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15 * 1000,
                3,
                2.0f));

        // Adding the request to the queue
        requestQueue.add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back but does not return; the null check then ends handling, because sharing
        // and reporting need a loaded user.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        if (user == null) {
            return true;
        }
        if (item.getItemId() == R.id.share_user) {
            // Share link: id, then username with spaces turned into dashes. For example, id 42 and
            // "new user" give user/42/new-user, the shape onCreate parses when opened from a link,
            // where only the id is used.
            final String share_url = "https://www.videoapp.example/user/" + user.getUser_id() + "/" + user.getUsername().replaceAll(" ", "-");
            dialog1 = new Dialog(this);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog1.setContentView(R.layout.dialog_share);

            // Each share button passes the user id and a channel name to Jarvis, hands the link to
            // a HelperMethods share helper and closes the dialog.
            RelativeLayout whatsapp_layout = dialog1.findViewById(R.id.whatsapp_layout);
            whatsapp_layout.setVisibility(View.VISIBLE);
            Button whatsapp = (Button) dialog1.findViewById(R.id.whatsapp);
            whatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Jarvis.getInstance(ProfileActivity.this).setProfile_share(Integer.toString(user.getUser_id()), "Shared_on_whatsapp");
                    HelperMethods.shareTopicOnWhatsapp(share_url, ProfileActivity.this);
                    dialog1.dismiss();
                }
            });
            Button fb = (Button) dialog1.findViewById(R.id.facebook);
            fb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Jarvis.getInstance(ProfileActivity.this).setProfile_share(Integer.toString(user.getUser_id()), "Shared_on_fb");
                    HelperMethods.shareTopicOnFacebook(share_url, ProfileActivity.this);
                    dialog1.dismiss();
                }
            });
            Button twitter = (Button) dialog1.findViewById(R.id.twitter);
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Jarvis.getInstance(ProfileActivity.this).setProfile_share(Integer.toString(user.getUser_id()), "Shared_on_twitter");
                    HelperMethods.shareTopicOnTwitter(share_url, ProfileActivity.this);
                    dialog1.dismiss();
                }
            });
            Button linkedin = (Button) dialog1.findViewById(R.id.linkedin);
            linkedin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Jarvis.getInstance(ProfileActivity.this).setProfile_share(Integer.toString(user.getUser_id()), "Shared_on_linkedin");
                    HelperMethods.shareTopicOnLinkedin(share_url, ProfileActivity.this);
                    dialog1.dismiss();
                }
            });
            Button other = (Button) dialog1.findViewById(R.id.share_on_time_line);
            other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Jarvis.getInstance(ProfileActivity.this).setProfile_share(Integer.toString(user.getUser_id()), "copied_on_clipboard");
                    // The last button copies the link as plain text to the clipboard and confirms
                    // with a toast instead of opening another app.
                    myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    myClip = ClipData.newPlainText("text", share_url);
                    myClipboard.setPrimaryClip(myClip);
                    showToast("Link Copied");
                    dialog1.dismiss();
                }
            });
            dialog1.show();

        } else if (item.getItemId() == R.id.report_user) {
            // Reporting takes two confirmations, reportUserDialog and then reportUser, before
            // anything is sent.
            reportUserDialog();
        }
        return true;
    }

    /**
     * First step: a dialog pinned to the top of the screen, whose report button closes it and
     * opens the yes/no confirmation.
     */
    private void reportUserDialog() {
        dialog_report_user_dialog = new Dialog(this);
        dialog_report_user_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_report_user_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_report_user_dialog.getWindow().setGravity(Gravity.TOP);
        dialog_report_user_dialog.setContentView(R.layout.dialog_report_user_dialog);
        Button button = (Button) dialog_report_user_dialog.findViewById(R.id.report);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_report_user_dialog.dismiss();
                reportUser();
            }
        });
        dialog_report_user_dialog.show();
    }

    /**
     * Second step: yes closes the dialog and sends the report; no only closes it.
     */
    private void reportUser() {
        report_dialog = new Dialog(this);
        report_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        report_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        report_dialog.setContentView(R.layout.dialog_report_user);
        Button yes = (Button) report_dialog.findViewById(R.id.yes);
        Button no = (Button) report_dialog.findViewById(R.id.no);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                report_dialog.dismiss();
                reportUserToServer();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                report_dialog.dismiss();
            }
        });
        report_dialog.show();
    }

    /**
     * POSTs a user report for the shown profile's id. Success shows only a thank-you toast, and
     * failure goes to the shared Volley error helper.
     */
    private void reportUserToServer() {
        // Instantiate the RequestQueue.
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = "https://www.videoapp.example/api/v1/report/";

// Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showToast("Thank you for your feedback!");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.showVolleyError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("report_type", "report");
                params.put("target_id", "" + user.getUser_id());
                params.put("target_type", "user");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Takes the auth field set at create, resume or login, while the other authorised
                // calls read the token from storage when they send.
                headers.put("Authorization", "Bearer " + auth);
                return headers;
            }
        };
// Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    @Override
    public void onRefresh() {
        // Ignored while a page is loading, so an in-flight response cannot append to a cleared
        // list with an old page number.
        if (!is_loading) {
            topic_page = 1;
            isAtEnd = false;
            error_in_fetching_data.setVisibility(View.GONE);
            if (topics != null) {
                topics.clear();
                vbGridListingOnProfileAdapter.notifyDataSetChanged();
            }
            // Refetches the profile; its setProfileDetails then requests page 1, because
            // topic_page was just reset.
            getUserProfile();
        }
        // The swipe spinner is dismissed at once; the progress bar shown by fetchVideoBytesUser
        // marks the reload instead.
        pullToRefresh.setRefreshing(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_user, menu);
        return true;
    }

    /**
     * Sends one toggle request for the shown user and applies the result locally. No direction is
     * sent: the client takes it from user.isIs_following when the response arrives.
     */
    private void followThisUser() {
        // Instantiate the RequestQueue.
        RequestQueue requestQueue = Volley.newRequestQueue(ProfileActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                BASE_URL + "follow_user/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // If currently following, the response counts as an unfollow: the id
                        // leaves the cached list and the count drops. Otherwise the id is added
                        // and the count rises, so "12" becomes "13" on follow.
                        if (user.isIs_following()) {
                            user.setIs_following(false);
                            usersFollowed.remove("" + user.getUser_id());
                            follow.setVisibility(View.VISIBLE);
                            un_follow.setVisibility(View.GONE);
                            try {
                                // A count that is not a plain integer throws here, and the stored
                                // count is left as it was.
                                int followers = Integer.parseInt(user.getFollower_count());
                                followers -= 1;
                                user.setFollower_count("" + followers);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            Jarvis.getInstance(ProfileActivity.this).setProfile_unfollow("" + user.getUser_id());
                        } else {
                            user.setIs_following(true);
                            usersFollowed.add("" + user.getUser_id());
                            follow.setVisibility(View.GONE);
                            un_follow.setVisibility(View.VISIBLE);
                            try {
                                int followers = Integer.parseInt(user.getFollower_count());
                                followers += 1;
                                user.setFollower_count("" + followers);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            Jarvis.getInstance(ProfileActivity.this).setProfile_follow("" + user.getUser_id());
                        }
                        follower.setText(String.valueOf(user.getFollower_count()));
                        // Writes the followed list back through HelperMethods so later
                        // setProfileDetails calls see the change.
                        HelperMethods.updateUserFollowers(ProfileActivity.this, usersFollowed);
                        is_following_loading = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error, the buttons are set from the unchanged flag, which undoes the early
                // flip made in the click handler.
                if (user.isIs_following()) {
                    follow.setVisibility(View.GONE);
                    un_follow.setVisibility(View.VISIBLE);
                } else {
                    follow.setVisibility(View.VISIBLE);
                    un_follow.setVisibility(View.GONE);
                }
                HelperMethods.updateUserFollowers(ProfileActivity.this, usersFollowed);
                DorvoVikUtils.showVolleyError(error);
                is_following_loading = false;
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // Only the target id is sent; the same call serves follow and unfollow.
                params.put("user_following_id", "" + user.getUser_id());
                return params;

            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String access_token = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();

                if (access_token != null && !access_token.isEmpty()) {
                    headers.put("Authorization", "Bearer " + access_token);
                }
                return headers;
            }
        };
        // The request is built on every call but queued only when none is in flight. With a 10 s
        // timeout and no retry, a single toggle is sent once.
        if (!is_following_loading) {
            is_following_loading = true;
            try {
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        10 * 1000,
                        0,
                        2.0f));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Adding the request to the queue
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Prefix for the API endpoints built from relative paths; several calls spell out full URLs
     * instead.
     */
    private static final String BASE_URL = "https://www.videoapp.example/api/v1/";

    /**
     * Shared queue created in initializeView and replaced by the login flows; fetchVideoBytesUser
     * reads it at call time.
     */
    RequestQueue requestQueue;
    /**
     * Ids of the users the viewer follows, as strings. setProfileDetails reads them,
     * followThisUser updates them, and HelperMethods saves them.
     */
    ArrayList<String> usersFollowed;

    /**
     * Signs out of Firebase and of the Google client first so the account chooser is offered
     * again, then starts sign-in. It depends on showLogInDialog having created
     * mGoogleSignInClient.
     */
    @Override
    public void googleLogin() {
        // mAuth is assigned here, and firebaseAuthWithGoogle relies on it later.
        mAuth = FirebaseAuth.getInstance();
        if (mAuth != null) {
            mAuth.signOut();
        }
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut();
        }
        signIn();
    }

    /**
     * Verifies the number and OTP from LoginFragment and stores the returned session. The server's
     * message picks the branch; a response with no message changes nothing.
     */
    @Override
    public void phoneNumberLogin(String number, String otp_typed) {
        requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, BASE_URL + "otp/verify/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("message")) {
                                // Three successful outcomes store tokens and login state. Only
                                // User created also sets current_user_id and saves the referral
                                // code; only User Logged In also stores name, picture, birth date
                                // and categories; OTP Validated registers no device token.
                                switch (jsonObject.getString("message")) {
                                    case "User created":
                                        Paper.book().write("username", jsonObject.getString("username"));
                                        Paper.book().write("access_token", jsonObject.getString("access_token"));
                                        Paper.book().write("refresh_token", jsonObject.getString("refresh_token"));
                                        auth = JsonUtils.getJsonValueFromKey(jsonObject, "access_token");
                                        sentFirebaseToken(jsonObject.getString("access_token"));
                                        if (jsonObject.has("user")) {
                                            JSONObject user_object = jsonObject.getJSONObject("user");
                                            if (user_object.has("userprofile")) {
                                                JSONObject userprofile = user_object.getJSONObject("userprofile");
                                                if (userprofile.has("user")) {
                                                    Paper.book().write("user_id", userprofile.getString("user"));
                                                    // Set before saveReferCode, whose parameters read
                                                    // current_user_id when that request is sent.
                                                    current_user_id = userprofile.getString("user");
                                                }
                                            }
                                        }
                                        isLoggedIn = true;
                                        // Clearing guest_user lets onCreate and onResume treat the
                                        // stored token as a real login.
                                        Paper.book().write("guest_user", "");
                                        if (loginFragment != null) {
                                            loginFragment.dismiss();
                                        }
                                        saveReferCode();
                                        break;
                                    case "User Logged In":
                                        Paper.book().write("username", jsonObject.getString("username"));
                                        Paper.book().write("access_token", jsonObject.getString("access_token"));
                                        Paper.book().write("refresh_token", jsonObject.getString("refresh_token"));
                                        auth = JsonUtils.getJsonValueFromKey(jsonObject, "access_token");
                                        sentFirebaseToken(jsonObject.getString("access_token"));
                                        if (jsonObject.has("user")) {
                                            JSONObject user_object = jsonObject.getJSONObject("user");
                                            if (user_object.has("userprofile")) {
                                                JSONObject userprofile = user_object.getJSONObject("userprofile");
                                                if (userprofile.has("name")) {
                                                    Paper.book().write("name", userprofile.getString("name"));
                                                }
                                                if (userprofile.has("user")) {
                                                    Paper.book().write("user_id", userprofile.getString("user"));
                                                    userprofile.getString("user");
                                                }
                                                if (userprofile.has("profile_pic")) {
                                                    Paper.book().write("user_image", userprofile.getString("profile_pic"));
                                                }
                                                if (userprofile.has("d_o_b")) {
                                                    Paper.book().write("d_o_b", userprofile.getString("d_o_b"));
                                                }
                                                if (userprofile.has("sub_category")) {
                                                    JSONArray sub_category = userprofile.getJSONArray("sub_category");
                                                    String stored_cat = "";
                                                    // Categories are flattened into one comma-terminated
                                                    // string, so [3, 7] becomes "3,7,".
                                                    for (int i = 0; i < sub_category.length(); i++) {
                                                        stored_cat += sub_category.get(i).toString() + ",";
                                                    }
                                                    Paper.book().write("categories", stored_cat);
                                                }
                                            }
                                        }

                                        isLoggedIn = true;
                                        Paper.book().write("guest_user", "");
                                        if (loginFragment != null) {
                                            loginFragment.dismiss();
                                        }
                                        try {
                                            // The device is subscribed to the signup push topic
                                            // and removed from the install topic.
                                            FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_signup");
                                            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_install");
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        break;
                                    case "OTP Validated":
                                        Paper.book().write("username", jsonObject.getString("username"));
                                        Paper.book().write("access_token", jsonObject.getString("access_token"));
                                        auth = JsonUtils.getJsonValueFromKey(jsonObject, "access_token");
                                        Paper.book().write("refresh_token", jsonObject.getString("refresh_token"));
                                        isLoggedIn = true;
                                        Paper.book().write("guest_user", "");
                                        if (loginFragment != null) {
                                            loginFragment.dismiss();
                                        }
                                        try {
                                            FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_signup");
                                            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_install");
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        break;
                                    default:
                                        // Any other message gets a generic retry toast.
                                        showToast("Please Try Again.");
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The fragment's loading state is hidden so the user can try again.
                if (loginFragment != null) {
                    loginFragment.hideDialog();
                }
                try {
                    // When the server returned a body, the message key from its JSON is shown.
                    // With no response, or a body that cannot be decoded, a generic
                    // slow-connection toast appears instead.
                    if (error != null && error.networkResponse != null) {
                        String responseBody;
                        try {
                            responseBody = new String(error.networkResponse.data, "UTF-8");
                            try {
                                JSONObject jsonObject = new JSONObject(responseBody);
                                showToast(jsonObject.getString("message"));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            Log.e("error_message", "showVolleyError: " + responseBody);
                        } catch (UnsupportedEncodingException e) {
                            showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                        }
                    } else {
                        showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                        Log.d("error_message", "showVolleyError: no Response");
                    }
                } catch (Exception ex) {
                    showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                    ex.printStackTrace();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The stored language name is mapped to a numeric code; a missing or unknown name
                // falls back to "2". For example, "Tamil" is sent as "3".
                String language = Paper.book().read("language");
                if (language == null || language.isEmpty()) {
                    language = "Hindi";
                }
                switch (language) {
                    case "English":
                        language = "1";
                        break;
                    case "Hindi":
                        language = "2";
                        break;
                    case "Tamil":
                        language = "3";
                        break;
                    case "Telugu":
                        language = "4";
                        break;
                    case "Bengali":
                        language = "5";
                        break;
                    case "Kannada":
                        language = "6";
                        break;
                    case "Malayalam":
                        language = "7";
                        break;
                    case "Gujrati":
                        language = "8";
                        break;
                    case "Marathi":
                        language = "9";
                        break;
                    case "Punjabi":
                        language = "10";
                        break;
                    case "Oriya":
                        language = "11";
                        break;
                    default:
                        language = "2";
                        break;
                }
                Map<String, String> params = new HashMap<>();
                params.put("mobile_no", number);
                params.put("otp", otp_typed);
                params.put("language", language);
                // The device id is added only when Firebase already holds a registration token.
                String dev_id = FirebaseInstanceId.getInstance().getToken();
                if (dev_id != null) {
                    params.put("dev_id", dev_id);
                }
                String click_id = Paper.book().read("utm");
                if (click_id != null && !click_id.isEmpty()) {
                    params.put("click_id", click_id);
                }
                params.put("user_ip", user_ip);
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                int responseCode = response.statusCode;
                return super.parseNetworkResponse(response);
            }
        };

        // 60 s timeout with one retry at multiplier 1, so the second attempt allows 120 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60 * 1000,
                1, 1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Short toast centred on screen, built with the application context.
     */
    private void showToast(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Closes the login sheet, logs any earlier Facebook session out, then clicks the hidden
     * LoginButton set up in showLogInDialog. The outcome arrives through onActivityResult and the
     * token tracker, not here.
     */
    @Override
    public void facebookLogin() {
        if (loginFragment != null) {
            loginFragment.dismiss();
        }
        try {
            LoginManager mng = LoginManager.getInstance();
            mng.logOut();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        loginButton.performClick();
    }

    /**
     * Stopped in onDestroy. Each new non-null Facebook token triggers loadUserProfile, while a
     * change to a null token is ignored.
     */
    AccessTokenTracker tokenTracker = new AccessTokenTracker() {
        @Override
        protected void onCurrentAccessTokenChanged(
                AccessToken oldAccessToken,
                AccessToken currentAccessToken) {
            if (currentAccessToken != null) {
                loadUserProfile(currentAccessToken);
            }
        }
    };

    /**
     * Fetches the Facebook profile for the new token, then signs up or logs in with the backend
     * using the profile data.
     */
    private void loadUserProfile(final AccessToken newAccessToken) {
        GraphRequest request = GraphRequest.newMeRequest(
                newAccessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (object != null) {
                            try {
                                // The backend request is built inside the Graph callback because
                                // it needs the returned profile object.
                                requestQueue = Volley.newRequestQueue(ProfileActivity.this);
                                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/fb_profile_settings/",
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    if (jsonObject.has("message")) {
                                                        Paper.book().write("username", jsonObject.getString("username"));
                                                        // This endpoint names the tokens access and refresh,
                                                        // unlike the OTP endpoint's access_token and
                                                        // refresh_token.
                                                        Paper.book().write("access_token", jsonObject.getString("access"));
                                                        Paper.book().write("refresh_token", jsonObject.getString("refresh"));
                                                        auth = JsonUtils.getJsonValueFromKey(jsonObject, "access");
                                                        sentFirebaseToken(jsonObject.getString("access"));
                                                        if (jsonObject.has("user")) {
                                                            JSONObject user_object = jsonObject.getJSONObject("user");
                                                            if (user_object.has("userprofile")) {
                                                                JSONObject userprofile = user_object.getJSONObject("userprofile");
                                                                if (userprofile.has("name")) {
                                                                    Paper.book().write("name", userprofile.getString("name"));
                                                                }
                                                                if (userprofile.has("user")) {
                                                                    Paper.book().write("user_id", userprofile.getString("user"));
                                                                    current_user_id = JsonUtils.getJsonValueFromKey(userprofile, "user");
                                                                }
                                                                if (userprofile.has("profile_pic")) {
                                                                    Paper.book().write("user_image", userprofile.getString("profile_pic"));
                                                                }
                                                                if (userprofile.has("d_o_b")) {
                                                                    Paper.book().write("d_o_b", userprofile.getString("d_o_b"));
                                                                }
                                                                if (userprofile.has("sub_category")) {
                                                                    JSONArray sub_category = userprofile.getJSONArray("sub_category");
                                                                    String stored_cat = "";
                                                                    for (int i = 0; i < sub_category.length(); i++) {
                                                                        stored_cat += sub_category.get(i).toString() + ",";
                                                                    }
                                                                    Paper.book().write("categories", stored_cat);
                                                                }
                                                            }
                                                        }
                                                        isLoggedIn = true;
                                                        Paper.book().write("guest_user", "");
                                                        if (loginFragment != null) {
                                                            loginFragment.dismiss();
                                                        }
                                                        // The referral code is saved only for a new account,
                                                        // after current_user_id has been set above.
                                                        if (jsonObject.getString("message").equals("User created")) {
                                                            saveReferCode();
                                                        }
                                                    }

                                                } catch (JSONException e) {
                                                    // Even when the response cannot be parsed, the
                                                    // viewer is marked logged in and the sheet closes.
                                                    isLoggedIn = true;
                                                    Paper.book().write("guest_user", "");
                                                    if (loginFragment != null) {
                                                        loginFragment.dismiss();
                                                    }
                                                    e.printStackTrace();
                                                }
                                                // The push-topic switch runs after both a parsed
                                                // response and a parse failure.
                                                try {
                                                    FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_signup");
                                                    FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_install");
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        try {


                                            if (error != null && error.networkResponse != null) {
                                                String responseBody;
                                                try {
                                                    responseBody = new String(error.networkResponse.data, "UTF-8");
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(responseBody);
                                                        showToast(jsonObject.getString("message"));
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                    Log.e("error_message", "showVolleyError: " + responseBody);
                                                } catch (UnsupportedEncodingException e) {
                                                    showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                                                }
                                            } else {
                                                showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                                                Log.d("error_message", "showVolleyError: no Response");
                                            }
                                        } catch (Exception ex) {
                                            showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                                            ex.printStackTrace();
                                        }
                                    }
                                }) {

                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        String language = Paper.book().read("language");
                                        if (language == null || language.isEmpty()) {
                                            language = "Hindi";
                                        }
                                        switch (language) {
                                            case "English":
                                                language = "1";
                                                break;
                                            case "Hindi":
                                                language = "2";
                                                break;
                                            case "Tamil":
                                                language = "3";
                                                break;
                                            case "Telugu":
                                                language = "4";
                                                break;
                                            case "Bengali":
                                                language = "5";
                                                break;
                                            case "Kannada":
                                                language = "6";
                                                break;
                                            case "Malayalam":
                                                language = "7";
                                                break;
                                            case "Gujrati":
                                                language = "8";
                                                break;
                                            case "Marathi":
                                                language = "9";
                                                break;
                                            case "Punjabi":
                                                language = "10";
                                                break;
                                            case "Oriya":
                                                language = "11";
                                                break;
                                            default:
                                                language = "2";
                                                break;
                                        }
                                        String profile_image = "";
                                        String first_name = "";
                                        String last_name = "";
                                        String id = "";
                                        try {
                                            // Reads the picture URL, names and id from the Graph
                                            // object; when a name key is present, it replaces
                                            // first_name. A parse error leaves the fields not yet
                                            // read empty.
                                            if (object.has("picture")) {
                                                profile_image = object.getJSONObject("picture").getJSONObject("data").getString("url");
                                            }
                                            if (object.has("first_name")) {
                                                first_name = object.getString("first_name");
                                            }
                                            if (object.has("last_name")) {
                                                last_name = object.getString("last_name");
                                            }
                                            if (object.has("id")) {
                                                id = object.getString("id");
                                            }
                                            if (object.has("name")) {
                                                first_name = object.getString("name");
                                            }
                                        } catch (JSONException e) {

                                        }
                                        // extra_data sends the Facebook id and names as one JSON
                                        // string.
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("id", id);
                                            jsonObject.put("first_name", first_name);
                                            jsonObject.put("last_name", last_name);
                                            jsonObject.put("name", first_name + " " + last_name);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        Map<String, String> params = new HashMap<>();
                                        params.put("activity", "facebook_login");
                                        params.put("profile_pic", profile_image);
                                        params.put("name", first_name + " " + last_name);
                                        params.put("categories", "");
                                        params.put("bio", "");
                                        params.put("about", "");
                                        params.put("extra_data", jsonObject.toString());
                                        params.put("refrence", "facebook");
                                        params.put("language", language);
                                        String click_id = Paper.book().read("utm");
                                        if (click_id != null && !click_id.isEmpty()) {
                                            params.put("click_id", click_id);
                                        }
                                        params.put("user_ip", user_ip);
                                        return params;
                                    }

                                    @Override
                                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                                        int responseCode = response.statusCode;
                                        return super.parseNetworkResponse(response);
                                    }
                                };
                                // 120 s timeout with one retry at multiplier 1, so the second
                                // attempt allows 240 s.
                                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                                        120 * 1000,
                                        1, 1.0f));
                                requestQueue.add(stringRequest);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });

        // Graph fields requested for the profile; the callback above reads picture, names and id
        // from them.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture,email,gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Starts the Google chooser; the result returns to onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded to the Facebook callback manager first, which acts only on its own request
        // codes; the manager stays null until showLogInDialog has run.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed
                Log.w(TAG, "Google sign in failed", e);
            }
        }
    }

    /**
     * Exchanges the Google ID token for a Firebase credential. Success passes the Firebase user to
     * updateUI; failure passes null, which does nothing there.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            FirebaseUser user = mAuth.getCurrentUser();
                            updateUI(user);
                        } else {
                            // Sign in failed, no user to pass on
                            updateUI(null);
                        }
                    }
                });
    }

    /**
     * Signs up or logs in the Google user through the same profile endpoint the Facebook path
     * uses, marked with the google_login activity.
     */
    private void updateUI(FirebaseUser user) {
        if (user != null) {
            requestQueue = Volley.newRequestQueue(ProfileActivity.this);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/fb_profile_settings/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.has("message")) {
                                    Paper.book().write("username", jsonObject.getString("username"));
                                    Paper.book().write("access_token", jsonObject.getString("access"));
                                    Paper.book().write("refresh_token", jsonObject.getString("refresh"));
                                    auth = JsonUtils.getJsonValueFromKey(jsonObject, "access");
                                    sentFirebaseToken(jsonObject.getString("access"));
                                    if (jsonObject.has("user")) {
                                        JSONObject user_object = jsonObject.getJSONObject("user");
                                        if (user_object.has("userprofile")) {
                                            JSONObject userprofile = user_object.getJSONObject("userprofile");
                                            if (userprofile.has("name")) {
                                                Paper.book().write("name", userprofile.getString("name"));
                                            }
                                            if (userprofile.has("user")) {
                                                Paper.book().write("user_id", userprofile.getString("user"));
                                                current_user_id = JsonUtils.getJsonValueFromKey(userprofile, "user");
                                            }
                                            if (userprofile.has("profile_pic")) {
                                                Paper.book().write("user_image", userprofile.getString("profile_pic"));
                                            }
                                            if (userprofile.has("d_o_b")) {
                                                Paper.book().write("d_o_b", userprofile.getString("d_o_b"));
                                            }
                                            if (userprofile.has("sub_category")) {
                                                JSONArray sub_category = userprofile.getJSONArray("sub_category");
                                                String stored_cat = "";
                                                for (int i = 0; i < sub_category.length(); i++) {
                                                    stored_cat += sub_category.get(i).toString() + ",";
                                                }
                                                Paper.book().write("categories", stored_cat);
                                            }
                                        }
                                    }
                                    // The referral code is saved only for a new account;
                                    // current_user_id was set just above from the response.
                                    if (jsonObject.getString("message").equals("User created")) {
                                        saveReferCode();
                                    }
                                    isLoggedIn = true;
                                    Paper.book().write("guest_user", "");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The sheet closes after any response, parsed or not, but isLoggedIn
                            // is set only when a message was present.
                            if (loginFragment != null) {
                                loginFragment.dismiss();
                            }
                            try {
                                FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_signup");
                                FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_install");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (loginFragment != null) {
                        loginFragment.hideDialog();
                    }
                    try {


                        if (error != null && error.networkResponse != null) {
                            String responseBody;
                            try {
                                responseBody = new String(error.networkResponse.data, "UTF-8");
                                try {
                                    JSONObject jsonObject = new JSONObject(responseBody);
                                    showToast(jsonObject.getString("message"));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                Log.e("error_message", "showVolleyError: " + responseBody);
                            } catch (UnsupportedEncodingException e) {
                                showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                            }
                        } else {
                            showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                            Log.d("error_message", "showVolleyError: no Response");
                        }
                    } catch (Exception ex) {
                        showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                        ex.printStackTrace();
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    String language = Paper.book().read("language");
                    if (language == null || language.isEmpty()) {
                        language = "Hindi";
                    }
                    switch (language) {
                        case "English":
                            language = "1";
                            break;
                        case "Hindi":
                            language = "2";
                            break;
                        case "Tamil":
                            language = "3";
                            break;
                        case "Telugu":
                            language = "4";
                            break;
                        case "Bengali":
                            language = "5";
                            break;
                        case "Kannada":
                            language = "6";
                            break;
                        case "Malayalam":
                            language = "7";
                            break;
                        case "Gujrati":
                            language = "8";
                            break;
                        case "Marathi":
                            language = "9";
                            break;
                        case "Punjabi":
                            language = "10";
                            break;
                        case "Oriya":
                            language = "11";
                            break;
                        default:
                            language = "2";
                            break;
                    }
                    // Photo, display name and uid become empty strings when null. The name is sent
                    // with a trailing space, so "new user" goes out as "new user ".
                    String profile_pic = "";
                    if (user.getPhotoUrl() != null) {
                        profile_pic = user.getPhotoUrl().toString();
                    }
                    String name = "";
                    if (user.getDisplayName() != null) {
                        name = user.getDisplayName();
                    }
                    String google_id = "";
                    if (user.getUid() != null) {
                        google_id = user.getUid();
                    }
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("google_id", google_id);
                        jsonObject.put("first_name", name);
                        jsonObject.put("profile_pic", profile_pic);
                        jsonObject.put("last_name", "");
                        jsonObject.put("name", name + " ");
                        try {
                            // A failure while adding the email only skips that key.
                            jsonObject.put("email", user.getEmail());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("activity", "google_login");
                    params.put("profile_pic", profile_pic);
                    params.put("name", name + " ");
                    params.put("categories", "");
                    params.put("bio", "");
                    params.put("about", "");
                    params.put("extra_data", jsonObject.toString());
                    params.put("refrence", "google");
                    params.put("language", language);
                    String click_id = Paper.book().read("utm");
                    if (click_id != null && !click_id.isEmpty()) {
                        params.put("click_id", click_id);
                    }
                    params.put("user_ip", user_ip);
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    int responseCode = response.statusCode;
                    return super.parseNetworkResponse(response);
                }
            };
            // Same timeouts as the Facebook path: 120 s, then 240 s on the single retry.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    120 * 1000,
                    1, 1.0f));
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Firebase instance-id token, assigned just before the device registration request is queued
     * and read by its getParams.
     */
    String token;

    /**
     * Registers this device for push with the new session. The request is built first but queued
     * only once the Firebase instance id resolves, and nothing is sent if that lookup fails.
     */
    private void sentFirebaseToken(final String access) {
        RequestQueue requestQueue = Volley.newRequestQueue(ProfileActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                BASE_URL + "register_device/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.showVolleyError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Read at send time, so it holds the token stored by the completion listener
                // below.
                params.put("reg_id", token);
                try {
                    // The Android ID is sent as dev_id; if the lookup throws, only that key is
                    // left out.
                    params.put("dev_id", Settings.Secure.getString(ProfileActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                params.put("device_model", DorvoVikUtils.getDeviceModel());
                params.put("manufacturer", DorvoVikUtils.getDeviceManufacture());
                params.put("current_version", "3.1.7");
                params.put("device_type", "1");

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The header uses the access token passed in rather than re-reading storage.
                params.put("Authorization", "Bearer " + access);
                return params;
            }
        };
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }
                        // Get new Instance ID token
                        token = task.getResult().getToken();
                        // Queued from the completion listener, after token has been assigned.
                        requestQueue.add(stringRequest);
                    }
                });
    }

    /**
     * Sends a POST with the referral code, the new user id and any stored click id, pid, Android
     * ID and referral dump. Both handlers ignore the outcome, and there is no retry.
     */
    private void saveReferCode() {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.videoapp.example/referral-code/update/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // NOTRACK is sent when no code was stored.
                params.put("code", referal_code);
                params.put("user_id", current_user_id);
                String click_id_paper = Paper.book().read("click_id");
                if (click_id_paper != null && !click_id_paper.isEmpty()) {
                    params.put("click_id", click_id_paper);
                }
                String pid = Paper.book().read("pid");
                if (pid != null && !pid.isEmpty()) {
                    params.put("pid", pid);
                }
                try {
                    params.put("android_id", Settings.Secure.getString(ProfileActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                String android_dump = Paper.book().read("android_dump");
                if (android_dump != null && !android_dump.isEmpty()) {
                    params.put("referral_dump", android_dump);
                }
                return params;
            }

        };
        try {
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10 * 1000,
                    0,
                    2.0f));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        queue.add(stringRequest);
    }

    /**
     * Callback from FollowerFragment; it opens the same login dialog that the follow buttons use.
     */
    @Override
    public void showLogin() {
        showLogInDialog();
    }

    /**
     * Called by the upload service, so the banner is changed through runOnUiThread in case the
     * call comes from another thread.
     */
    @Override
    public void onProgressUpdate(final int progress, final String s, final boolean b, final String image_path) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The first update while the banner is hidden shows it and sets the thumbnail
                    // from image_path; later updates leave the image alone.
                    if (download_progress != null && download_progress.getVisibility() == View.GONE) {
                        download_progress.setVisibility(View.VISIBLE);
                        vb_image.setImageURI(Uri.parse(image_path));
                    }

                    if (upper_title != null) {
                        upper_title.setText(s);
                    }
                    if (progress_uploading != null) {
                        // A value of zero or less hides the bar with INVISIBLE, which keeps its
                        // space in the layout; 35 shows the bar at 35.
                        if (progress > 0) {
                            progress_uploading.setVisibility(View.VISIBLE);
                            progress_uploading.setProgress(progress);
                        } else {
                            progress_uploading.setVisibility(View.INVISIBLE);
                        }
                    }
                    // When b is true, the close button appears and the bar is removed entirely.
                    if (b) {
                        if (close != null) {
                            close.setVisibility(View.VISIBLE);
                        }
                        if (progress_uploading != null) {
                            progress_uploading.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the banner with the error text and the close button so the user can dismiss it; the
     * progress bar is left as it was.
     */
    @Override
    public void onErrorUpload(final String s) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (download_progress != null && download_progress.getVisibility() == View.GONE) {
                        download_progress.setVisibility(View.VISIBLE);
                    }

                    if (upper_title != null) {
                        upper_title.setText(s);
                    }
                    if (close != null) {
                        close.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void close() {

    }
}
