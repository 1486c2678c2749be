/*
 * Shows one hashtag challenge: a header with view count, video count, description and image, above
 * a paged three-column grid of the challenge's videos, plus a search box with voice input, a login
 * dialog and an upload-progress banner. onCreate reads stored settings from Paper, takes the hash
 * from intent extras or an app link, and either shows a passed Challenge or calls
 * getChallengeDetails. Both paths end in setChallengeDetails, which starts fetchVideoBytes; the
 * scroll listener then asks for later pages. Typed text goes through onQueryTextChange to
 * fetchSuggestions and the search history, which updateSearchText stores as one comma-joined
 * string. Choices in LoginFragment end in server requests that store tokens in Paper, register the
 * device for push messages and can post a referral code.
 */
package com.dorvovik.dorvovik.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.CheckAppVersionUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.Utils.NotificationUtils;
import com.dorvovik.dorvovik.Utils.TextUtils;
import com.dorvovik.dorvovik.adapter.ChallengesArrayAdapter;
import com.dorvovik.dorvovik.data.Challenge;
import com.dorvovik.dorvovik.data.SearchItem;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.login.LoginFragment;
import com.dorvovik.dorvovik.search.SearchResultsActivity;
import com.dorvovik.dorvovik.search.SearchedTextAdapter;
import com.dorvovik.dorvovik.servies.CheckVersionService;
import com.dorvovik.dorvovik.servies.UploadVideoService;
import com.dorvovik.dorvovik.upload_video.UploadVideoActivity;
import com.bumptech.glide.Glide;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * The activity is itself the listener for search-list clicks, speech recognizer events,
 * login-dialog choices and upload-service progress, so those callbacks arrive as methods further
 * down this class.
 */
public class ChallengeActivity extends AppCompatActivity implements SearchedTextAdapter.ItemClickListener, RecognitionListener, LoginFragment.LoginFragmentListener, UploadVideoService.OnProgressUpdateListener {

    /**
     * Grid of the challenge's videos, laid out by gridLayoutManager with three columns; the scroll
     * listener set in onCreate reads its positions to decide when to load the next page.
     */
    RecyclerView vb_list;
    /**
     * Built over the topics list and the stored user id. Each page load appends to topics and then
     * notifies this adapter, and for pages after the first it also adds and later removes a
     * placeholder row through addNullData and removeNullData.
     */
    ChallengesArrayAdapter vbGridListingOnProfileAdapter;
    GridLayoutManager gridLayoutManager;
    LinearLayout retry_ll;
    TextView tv_retry;
    FloatingActionButton create_challenge;
    /**
     * Videos loaded so far, in server order. The vb_score of the last entry is sent as the paging
     * cursor in the next request, and pull to refresh empties the list before loading page 1
     * again.
     */
    ArrayList<Topic> topics;
    HelperMethods helperMethods;
    /**
     * Number of the next page to request. It starts at 1, goes up by one after each page that
     * returns results, and goes back to 1 on pull to refresh; any value above 1 means a
     * placeholder row is added while that page loads.
     */
    int topic_page = 1;
    /**
     * Stored user id, or null when Paper has none; passed to the adapter and to the JSON helper
     * that builds each Topic.
     */
    String user;
    private static final String TAG = "ChallengeAct";
    /**
     * Set when the user starts a touch scroll and cleared once that scroll has triggered a load,
     * so one drag starts at most one page request.
     */
    Boolean isScrolling = false;
    int currentItems = 0, totalItems = 0, scrolledItems = 0;
    /**
     * True while a page request from fetchVideoBytes is pending; fetchVideoBytes returns at once
     * while it is set, and pull to refresh is ignored while it is set.
     */
    boolean isLoading = false;
    ImageView iv_back;
    /**
     * Set when a page comes back with an empty results array. The scroll listener then stops
     * asking for pages until pull to refresh clears it.
     */
    boolean isAtEnd = false;
    Toast toast;
    Challenge challenge;
    SwipeRefreshLayout pullToRefresh;
    /**
     * Guards getChallengeDetails so only one details request is queued at a time; both the
     * response and error handlers clear it.
     */
    boolean isLoadingDetails = false;
    /**
     * Challenge tag without the leading '#'. It is sent to the details, page and banner requests,
     * shown as the header title with a '#' added, and used in the share link and the upload
     * screen.
     */
    String hash = "";
    /**
     * Replaced in onCreate by the language read through CacheUtils; it chooses which description
     * key getChallengeDetails reads and, through getLanguageId, sets language_id.
     */
    String language = "Hindi";


    TextView views, about;
    String description = "";
    ImageView challenge_Image, vb_image;
    Button invite_friends;
    ProgressBar progress_uploading;

    TextView hash_title;
    TextView posts;
    RelativeLayout challenge_detail_rl;
    ProgressBar progress;
    ImageView challenge_Image_hash;
    GifImageView progress_rl;
    /**
     * Language id derived from the language field; only fetchSuggestions sends it. The page and
     * details requests send selected_language_id instead.
     */
    String language_id = "2";
    RecyclerView searched_text_rv;
    /**
     * Request code that marks the Google sign-in result in onActivityResult.
     */
    private final static int RC_SIGN_IN = 101;
    LoginFragment loginFragment;
    GoogleSignInClient mGoogleSignInClient;
    FirebaseAuth mAuth;
    RequestQueue requestQueue;
    /**
     * True only when a stored access token exists and the guest_user flag is not "1"; onCreate and
     * onResume compute it from Paper, and a successful login response sets it directly.
     */
    private boolean isLoggedIn = false;
    /**
     * token holds the push instance id fetched in sentFirebaseToken and is sent as reg_id.
     * referal_code defaults to "NOTRACK" and current_user_id to an empty string when Paper has no
     * value.
     */
    String auth, token, referal_code, current_user_id, user_ip;
    TextView upper_title;
    Button record, close;

    //////////////////Facebook Login/////////
    LoginButton loginButton;
    /**
     * Created in showLogInDialog and used in onActivityResult to hand the Facebook login result
     * back to the SDK; it stays null until the login dialog has been opened once.
     */
    CallbackManager callbackManager;
    /**
     * Language name read from Paper, "Hindi" when nothing is stored; it configures the speech
     * recognizer intent.
     */
    String selected_language;
    /**
     * Id matching selected_language, sent as language_id with the challenge details and page
     * requests.
     */
    String selected_language_id;
    RelativeLayout download_progress;
    private SearchedTextAdapter searchedTextAdapter;
    SearchView search_user_and_topic;
    Dialog dialog1;

    ////////////Speech Recogniser
    SpeechRecognizer mSpeechRecognizer;
    Intent mSpeechRecognizerIntent;
    /**
     * Rows shown in the search list: stored history entries with type 1 and server suggestions
     * with type 0, in the order fetchSuggestions or loadHistoryList builds them.
     */
    ArrayList<SearchItem> overallSearchList;

    /**
     * Sets up theme, stored settings, views and listeners, then decides where the challenge data
     * comes from: a passed Challenge, a hash extra or an app link. Each of these paths ends by
     * loading the first page of videos.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // Paper must be initialised before any read. The theme is applied before setContentView so
        // the inflated views use the dark or light styles.
        Paper.init(this);
        String dark_mode = Paper.book().read("dark_mode");
        if (dark_mode != null && !dark_mode.isEmpty() && dark_mode.equals("yes")) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }

        // Unknown or missing language names fall back to id "2", the same id that "Hindi" gets;
        // for example "Tamil" gives "3" and "Urdu" gives "2".
        String language_local = Paper.book().read("language");
        if (language_local != null && !language_local.isEmpty()) {
            selected_language = language_local;
        } else {
            selected_language = "Hindi";
        }
        switch (selected_language) {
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
        String local_user_id = Paper.book().read("user_id");

        if (local_user_id != null && !local_user_id.isEmpty()) {
            current_user_id = local_user_id;
        } else {
            current_user_id = "";
        }
        // The referral code is later sent by saveReferCode after a new account is created; with
        // nothing stored the literal "NOTRACK" is sent.
        String local_referral_code = Paper.book().read("code");
        if (local_referral_code != null && !local_referral_code.isEmpty()) {
            referal_code = local_referral_code;
        } else {
            referal_code = "NOTRACK";
        }
        String local_user_ip = Paper.book().read("ip");
        if (local_user_ip != null && !local_user_ip.isEmpty()) {
            user_ip = local_user_ip;
        } else {
            user_ip = "";
        }
        // The same check runs again in onResume, so a login finished on another screen is picked
        // up when the user returns here.
        String local_auth = Paper.book().read("access_token");
        String guest_user = Paper.book().read("guest_user");
        if (local_auth != null && !local_auth.isEmpty()) {
            this.auth = local_auth;
            this.isLoggedIn = true;
            if (guest_user != null && !guest_user.isEmpty() && guest_user.equals("1")) {
                this.isLoggedIn = false;
            }
        } else {
            this.auth = "";
            this.isLoggedIn = false;
        }
        // requestWindowFeature has to run before setContentView, which is why this block comes
        // first. If the window refuses the feature, the exception is only logged and the screen
        // shows with its default window.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            Log.e(TAG, "onCreate: ", e);
        }

        setContentView(R.layout.activity_challenge);
        // Reads user_id a second time; user stays null when nothing is stored, unlike
        // current_user_id, which falls back to an empty string.
        String local_user = Paper.book().read("user_id");

        if (local_user != null && !local_user.isEmpty()) {
            this.user = local_user;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Starts the version-check service only if it is not already running. startService can
        // throw IllegalStateException when the app may not start background services, and that
        // case is only printed.
        CheckAppVersionUtils appVersionUtils = new CheckAppVersionUtils();
        appVersionUtils.checkAppVersion(this);
        if (!DorvoVikUtils.isMyServiceRunning(CheckVersionService.class, this)) {

            Context m_ctx = getApplicationContext();
            Intent checkAppServiceIntent = new Intent(m_ctx, CheckVersionService.class);


            try {
                m_ctx.startService(checkAppServiceIntent);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }
        // Three columns; the span lookup set below lets rows of view type 1 take all three.
        gridLayoutManager = new GridLayoutManager(this, 3);
        topics = new ArrayList<>();
        helperMethods = new HelperMethods();
        // The language here comes from CacheUtils, not from the Paper value read above, so
        // language and selected_language can differ.
        language = CacheUtils.getLanguageFromCache(this);
        this.language_id = getLanguageId(language);
        retry_ll = findViewById(R.id.retry_ll);
        tv_retry = findViewById(R.id.tv_retry);
        vb_list = findViewById(R.id.vb_list);
        create_challenge = findViewById(R.id.create_challenge);

        invite_friends = findViewById(R.id.invite_friends);
        iv_back = findViewById(R.id.iv_back);

        pullToRefresh = findViewById(R.id.pullToRefresh);
        challenge_detail_rl = findViewById(R.id.challenge_detail_rl);
        views = findViewById(R.id.views);
        about = findViewById(R.id.about);
        progress = findViewById(R.id.progress);
        loginButton = findViewById(R.id.login_button);
        posts = findViewById(R.id.posts);
        challenge_Image_hash = findViewById(R.id.challenge_Image_hash);
        search_user_and_topic = findViewById(R.id.search_user_and_topic);
        progress_rl = findViewById(R.id.progress_rl);
        challenge_Image = findViewById(R.id.challenge_Image);

        hash_title = findViewById(R.id.hash_title);
        record = findViewById(R.id.record);
        download_progress = findViewById(R.id.download_progress);
        close = findViewById(R.id.close);
        upper_title = findViewById(R.id.upper_title);
        vb_image = findViewById(R.id.vb_image);
        progress_uploading = findViewById(R.id.progress_uploading);

        vbGridListingOnProfileAdapter = new ChallengesArrayAdapter(this, topics, user);

        vb_list.setLayoutManager(gridLayoutManager);

        vb_list.setAdapter(vbGridListingOnProfileAdapter);

        try {
            // Every view type other than 1 takes one column, so three ordinary video cells share a
            // row.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    // view type 1 spans the whole row
                    return vbGridListingOnProfileAdapter.getItemViewType(position) != 1 ? 1 : 3;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The close button hides the upload banner and saves close_download as "yes"; onResume
        // reads that flag so the banner stays hidden when the user comes back.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Paper.book().write("close_download", "yes");
                if (download_progress != null) {
                    download_progress.setVisibility(View.GONE);
                }
            }
        });

        // A passed Challenge is shown at once without a network call; setChallengeDetails also
        // starts the first page fetch.
        if (getIntent().hasExtra("challenge")) {
            challenge = (Challenge) getIntent().getSerializableExtra("challenge");
            hash = challenge.getTitle();
            setChallengeDetails();
        }

        // A hash extra needs the header data from the server. If both extras are present this hash
        // replaces the passed challenge's title and the details are fetched as well.
        if (getIntent().hasExtra("hash")) {
            hash = getIntent().getStringExtra("hash");
            getChallengeDetails();

        }
        // The banner click is reported after the hash extras are read, because the request body
        // sends the current hash as its term.
        if (getIntent() != null && getIntent().hasExtra("from_banner")) {
            send_banner_click();
        }
        // Any intent with an action is treated as an app link, and its data URI must then be
        // non-null. The hash is the URL with the challenge or trending prefix removed, decoded; for
        // example, a link ending in "challenge/dance" gives "dance".
        if (getIntent().getAction() != null) {
            // getData is expected to be non-null here; the hash is cut from the link text and then
            // decoded, so an encoded space becomes a plain space.
            Uri appLinkData = getIntent().getData();
            if (appLinkData.toString().contains("challenge/")) {
                hash = Uri.decode(appLinkData.toString().replace("https://www.videoapp.example/challenge/", ""));
            } else {
                hash = Uri.decode(appLinkData.toString().replace("https://www.videoapp.example/trending/", ""));

            }
            getChallengeDetails();
        }
        // When the screen was opened from a notification, the notification id is handed to
        // NotificationUtils.
        if (getIntent().hasExtra("notification_id")) {
            String notification_id_to_open = getIntent().getStringExtra("notification_id");
            NotificationUtils.openNotification(notification_id_to_open, this);
        }
        searched_text_rv = findViewById(R.id.searched_text_rv);
        // Loads more when the last fully visible position plus six reaches the item count. For
        // example, with 24 items and the last fully visible cell at position 18, 18 + 6 = 24 and
        // 24 <= 24 starts a load; at position 17 nothing happens yet.
        vb_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The state value is compared with the AbsListView constant; it has the same value
                // as RecyclerView's dragging state, so this marks a finger-driven scroll.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int last_visible_item = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                int total_item = gridLayoutManager.getItemCount();

                if (isScrolling && !isAtEnd) {
                    last_visible_item = last_visible_item + 6;
                    if (total_item <= last_visible_item) {
                        if (!isLoading) {
                            fetchVideoBytes();
                        }
                        // The flag is cleared whether or not a request was sent, so the next load
                        // needs a new touch scroll.
                        isScrolling = false;
                    }
                }
            }
        });


        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ChallengeActivity.this.onBackPressed();
            }
        });

        // Creating a video for this challenge needs a login, a network connection and all three
        // permissions from checkPermission. Without a login the login dialog opens; without
        // permissions a dialog offers the app's system settings page.
        create_challenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLoggedIn) {
                    if (amIConnect()) {
                        if (checkPermission()) {
                            // The upload screen receives the hash both bare and with a leading
                            // '#', under two different extras.
                            startActivity(new Intent(ChallengeActivity.this, UploadVideoActivity.class).putExtra("trending_hashtags_list", ChallengeActivity.this.hash).putExtra("hash_tag", "#" + ChallengeActivity.this.hash));
                        } else if (CacheUtils.isDarkMode(ChallengeActivity.this)) {
                            new AlertDialog.Builder(ChallengeActivity.this, R.style.AppCompatAlertDialogStyle)
                                    .setMessage("You need to enable permissions to use this feature. \nGo To Permissions > Enable All Permissions")
                                    .setPositiveButton("Enable Permissions", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            intent.setData(uri);
                                            startActivity(intent);

                                        }
                                    })
                                    .setNegativeButton("Go back", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                        } else {
                            new AlertDialog.Builder(ChallengeActivity.this)
                                    .setMessage("You need to enable permissions to use this feature. \nGo To Permissions > Enable All Permissions")
                                    .setPositiveButton("Enable Permissions", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            intent.setData(uri);
                                            startActivity(intent);

                                        }
                                    })
                                    .setNegativeButton("Go back", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                        }
                    } else {
                        showToast(ChallengeActivity.this.getResources().getString(R.string.oops_seems_your_internet_connection_is_too_slow_please_wait_for_a_moment_and_retry_enjoying_your_favorite_app));
                    }
                } else {
                    showLogInDialog();
                }

            }
        });

        // Refresh is ignored while a page load is pending. Otherwise it clears the end flag, the
        // page number and the list, then reloads the header, whose response loads page 1 again.
        // The swipe spinner is stopped at once, and the progress view shown by getChallengeDetails
        // takes its place.
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isLoading) {
                    isAtEnd = false;
                    topic_page = 1;
                    try {
                        topics.clear();

                        vbGridListingOnProfileAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If notifying the adapter throws, a new adapter is built over the same
                        // emptied list and attached again.
                        vbGridListingOnProfileAdapter = new ChallengesArrayAdapter(ChallengeActivity.this, topics, user);
                        vb_list.setLayoutManager(gridLayoutManager);
                        vb_list.setAdapter(vbGridListingOnProfileAdapter);
                    }
                    getChallengeDetails();
                }
                pullToRefresh.setRefreshing(false);
            }
        });

        // Retry reloads the details; its response or error path also loads videos again.
        tv_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getChallengeDetails();
            }
        });
        // Shares the public trending link built from the current hash.
        invite_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DorvoVikUtils.shareUrl(ChallengeActivity.this, "https://www.videoapp.example/trending/" + hash);
            }
        });

        // Both lists and the adapter must exist before loadHistoryList, which fills
        // overallSearchList and notifies searchedTextAdapter.
        searchHistoryList = new ArrayList<>();
        overallSearchList = new ArrayList<>();
        searchedTextAdapter = new SearchedTextAdapter(overallSearchList, this);
        searched_text_rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        searched_text_rv.setAdapter(searchedTextAdapter);
        searchedTextAdapter.setItemClickListener(this);

        loadHistoryList();

        // Focus clears the hint and, when the result list is hidden, reloads the stored history
        // and shows it in place of the challenge view. Losing focus puts the voice-search hint
        // back.
        search_user_and_topic.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {

                    search_user_and_topic.setQueryHint("");
                } else {
                    search_user_and_topic.setQueryHint(getResources().getString(R.string.search_by_speaking));
                }
                if ((searched_text_rv.getVisibility() == View.GONE || searched_text_rv.getVisibility() == View.INVISIBLE) & b) {
                    loadHistoryList();
                    showSearchListHideVideos();
                }
            }
        });
        // On submit the keyboard is hidden, the query is recorded through Jarvis, and with a
        // connection the trimmed query goes to the front of the history if it is not already
        // there, is stored, and opens the results screen.
        search_user_and_topic.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                DorvoVikUtils.hideKeyboard(ChallengeActivity.this);
                Jarvis.getInstance(getApplicationContext()).setSearches(query);
                if (amIConnect()) {
                    query = query.trim();
                    if (!DorvoVikUtils.searchListContains(searchHistoryList, query)) {
                        searchHistoryList.add(0, new SearchItem(query, 1));
                        updateSearchText();
                    }
                    showSearchDialogAndHideSearchRV(query);
                } else {
                    showToast(ChallengeActivity.this.getResources().getString(R.string.oops_seems_your_internet_connection_is_too_slow_please_wait_for_a_moment_and_retry_enjoying_your_favorite_app));
                }
                return true;
            }

            // Empty text shows the stored history if any exists, otherwise the challenge view; any
            // other text shows the list. Three or more characters ask the server for suggestions,
            // and shorter text clears the list, so "da" clears it while "dan" sends a request.
            @Override
            public boolean onQueryTextChange(String newText) {
                Log.d(TAG, "onQueryTextChange: " + newText);
                if (newText.isEmpty()) {
                    boolean list_added = loadHistoryList();
                    if (list_added) {
                        showSearchListHideVideos();
                    } else {
                        showVideosHideSearchList();
                    }
                } else {
                    showSearchListHideVideos();
                }

                if (newText.length() >= 3) {
                    fetchSuggestions(newText);
                } else {
                    overallSearchList.clear();
                    searchedTextAdapter.notifyDataSetChanged();
                }


                return true;
            }
        });

        // The search box border follows the stored dark-mode setting.
        if (CacheUtils.isDarkMode(this)) {
            search_user_and_topic.setBackground(getResources().getDrawable(R.drawable.border_serach_dark));

        } else {
            search_user_and_topic.setBackground(getResources().getDrawable(R.drawable.border_serach));
        }

        // Walks the SearchView's internal child views, child 0, then its child 2, then its child
        // 1, then its child 0, to reach the text field. The casts depend on that exact layout and
        // throw if it differs.
        LinearLayout ll1 = (LinearLayout) search_user_and_topic.getChildAt(0);
        LinearLayout ll2 = (LinearLayout) ll1.getChildAt(2);
        LinearLayout ll3 = (LinearLayout) ll2.getChildAt(1);
        AutoCompleteTextView searchTextView = (AutoCompleteTextView) ll3.getChildAt(0);

        searchTextView.setTextSize(13f);
        if (CacheUtils.isDarkMode(ChallengeActivity.this)) {
            searchTextView.setTextColor(Color.parseColor("#e6e6e6"));
            searchTextView.setHintTextColor(Color.parseColor("#e6e6e6"));
        }else{
            searchTextView.setTextColor(Color.parseColor("#000000"));
            searchTextView.setHintTextColor(Color.parseColor("#000000"));
        }

        // The record button starts the recognizer intent as an activity with request code 201;
        // onActivityResult puts the first match into the search box.
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        mSpeechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        DorvoVikUtils.setUpSpeechRecognizer(mSpeechRecognizerIntent, selected_language);

        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (amIConnect()) {
                    try {
                        startActivityForResult(mSpeechRecognizerIntent, 201);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(ChallengeActivity.this.getResources().getString(R.string.oops_seems_your_internet_connection_is_too_slow_please_wait_for_a_moment_and_retry_enjoying_your_favorite_app));
                }

            }
        });


        // The screen opens with the challenge view visible and the search list hidden.
        showVideosHideSearchList();
    }

    /**
     * Prepares both social logins before showing LoginFragment: Google options asking for an ID
     * token, which firebaseAuthWithGoogle needs later, and a Facebook callback manager registered
     * on the hidden login button. The fragment then calls back googleLogin, facebookLogin or
     * phoneNumberLogin.
     */
    private void showLogInDialog() {


        //////Google Login///////////
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();


        /////Facebook Login//////
        //This is used to store the reference of user login.
        callbackManager = CallbackManager.Factory.create();
        //setting the permissions.

        loginButton.setReadPermissions(Arrays.asList(
                "email", "public_profile"));

        //used for facebook login
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            // The Facebook success callback is empty; the profile upload is started through the
            // token tracker field when a new access token arrives.
            @Override
            public void onSuccess(LoginResult loginResult) {


            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {


            }
        });
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        loginFragment = new LoginFragment();
        loginFragment.setLoginFragmentListener(this);
        loginFragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Reports a banner click for the current hash with response_type "click". A new request queue
     * is made for each call, the bearer header is added only when a token is stored, and the
     * response is only logged.
     */
    private void send_banner_click() {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, "https://www.videoapp.example/api/v1/save_banner_response/", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.showVolleyError(error);
            }


        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String access_token_local = Paper.book().read("access_token");
                Map<String, String> params = new HashMap<>();

                if (access_token_local != null && !access_token_local.isEmpty()) {
                    params.put("Authorization", "Bearer " + access_token_local);
                }
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("term", hash);
                params.put("response_type", "click");
                return params;
            }
        };
        queue.add(stringRequest);

    }

    /**
     * Handles three kinds of results in turn: code 201 from voice search, any result the Facebook
     * callback manager may want, and RC_SIGN_IN from Google sign-in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The first recognised phrase is put into the search box with submit set to true, which
        // runs onQueryTextSubmit as if the user had typed it.
        if (requestCode == 201 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            search_user_and_topic.setQuery(matches.get(0), true);
        }

        // Forwarded only after the login dialog has created the callback manager; before that it
        // is null and skipped.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }


        //////////Google Login/////////////
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // A failed or cancelled Google sign-in throws ApiException here; it is logged and the
            // login dialog stays as it was.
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
     * Asks the server for suggestions for the term and then rebuilds the shown list: server
     * suggestions first as type 0, then history entries whose lowercased text contains the term.
     * For example, term "dan" with history "Dance" and "party" adds "Dance" after the suggestions.
     */
    private void fetchSuggestions(String term) {


        // The request queue field is made lazily and reused for later suggestions; the login
        // methods may replace it with their own queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        RequestQueue queue = requestQueue;
        // The term is URL-encoded; the language id sent here comes from the cached language field.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://www.videoapp.example/api/v1/get_search_suggestion/?term=" + Uri.encode(term) + "&language_id=" + language_id, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray inner_array = jsonObject.getJSONArray("suggestion");


                    overallSearchList.clear();
                    for (int j = 0; j < inner_array.length(); j++) {
                        Log.d(TAG, "onResponse: " + inner_array.get(j));
                        overallSearchList.add(new SearchItem(inner_array.get(j) + "", 0));

                    }
                    for (SearchItem searchItem : searchHistoryList) {
                        if (searchItem.getText().toLowerCase().contains(term)) {
                            overallSearchList.add(searchItem);
                        }
                    }

                    searchedTextAdapter.notifyDataSetChanged();
                    showSearchListHideVideos();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.getVolleyError(error, TAG);

            }
        }

        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String access_token = Paper.book().read("access_token");
                Map<String, String> params = new HashMap<>();

                if (access_token != null && !access_token.isEmpty()) {
                    Log.d(TAG, "getAuthHeader: token present");
                    params.put("Authorization", "Bearer " + access_token);
                }
                return params;
            }

        };
        queue.add(stringRequest);
    }

    /**
     * Clears the box without submitting again, hides the list, then opens the search results
     * screen with the term.
     */
    private void showSearchDialogAndHideSearchRV(String search_term) {


        search_user_and_topic.clearFocus();
        search_user_and_topic.setQuery("", false);
        showVideosHideSearchList();

        startActivity(new Intent(this, SearchResultsActivity.class).putExtra("searched_term", search_term));

    }

    /**
     * Returns true only when an active network exists and reports itself connected; no network at
     * all gives false.
     */
    private boolean amIConnect() {
        ConnectivityManager connec
                = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connec.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        if (isConnected) {
            return true;
        } else {

            return false;
        }
    }

    /**
     * Creating a video needs storage, microphone and camera permissions; any one missing gives
     * false.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Fetches header data for the current hash with a POST and builds a new Challenge from it. On
     * success, or after a parse error, setChallengeDetails runs and loads videos; on a network
     * error the retry row is shown and the video list is still requested.
     */
    private void getChallengeDetails() {


        // This local queue hides the requestQueue field, so the field and onDestroy's stop call do
        // not touch it.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, "https://www.videoapp.example/api/v1/get_challenge_details/", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw body is passed through DorvoVikUtils.getLanguageResponse before JSON
                // parsing.
                String res = DorvoVikUtils.getLanguageResponse(response);
                try {
                    JSONObject challenge_object = new JSONObject(res);
                    challenge = new Challenge();
                    challenge.setAll_seen(JsonUtils.getJsonValueFromKey(challenge_object, "all_seen"));
                    challenge.setVb_count(JsonUtils.getJsonValueFromKey(challenge_object, "vb_count"));
                    challenge.setPic_url(JsonUtils.getJsonValueFromKey(challenge_object, "picture"));
                    // The description key follows the language field. Bengali and Kannada fall
                    // back to the English text when their own text is empty; Punjabi and Oriya
                    // always use English; any other name, such as Malayalam, falls to the Hindi
                    // text.
                    switch (language) {
                        case "English":
                            description = JsonUtils.getJsonValueFromKey(challenge_object, "en_tongue_descp");
                            break;
                        case "Hindi":
                            description = JsonUtils.getJsonValueFromKey(challenge_object, "hi_tongue_descp");
                            break;
                        case "Tamil":
                            description = JsonUtils.getJsonValueFromKey(challenge_object, "ta_tongue_descp");
                            break;
                        case "Telugu":
                            description = JsonUtils.getJsonValueFromKey(challenge_object, "te_tongue_descp");
                            break;
                        case "Bengali":
                            if (JsonUtils.getJsonValueFromKey(challenge_object, "bn_tongue_descp").isEmpty()) {
                                description = JsonUtils.getJsonValueFromKey(challenge_object, "en_tongue_descp");
                            } else {
                                description = JsonUtils.getJsonValueFromKey(challenge_object, "bn_tongue_descp");
                            }
                            break;
                        case "Kannada":
                            if (JsonUtils.getJsonValueFromKey(challenge_object, "kn_tongue_descp").isEmpty()) {
                                description = JsonUtils.getJsonValueFromKey(challenge_object, "en_tongue_descp");
                            } else {
                                description = JsonUtils.getJsonValueFromKey(challenge_object, "kn_tongue_descp");
                            }
                            break;
                        case "Punjabi":
                            description = JsonUtils.getJsonValueFromKey(challenge_object, "en_tongue_descp");
                            break;
                        case "Oriya":
                            description = JsonUtils.getJsonValueFromKey(challenge_object, "en_tongue_descp");
                            break;
                        default:
                            description = JsonUtils.getJsonValueFromKey(challenge_object, "hi_tongue_descp");
                            break;


                    }
                    challenge.setDescription(description);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                isLoadingDetails = false;
                setChallengeDetails();
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The flag is cleared first so the retry button can queue a new request.
                isLoadingDetails = false;
                retry_ll.setVisibility(View.VISIBLE);
                fetchVideoBytes();
                DorvoVikUtils.showVolleyError(error);
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String access_token = Paper.book().read("access_token");
                Map<String, String> params = new HashMap<>();
                if (access_token != null && !access_token.isEmpty()) {
                    params.put("Authorization", "Bearer " + access_token);
                }
                return params;
            }


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The hash is sent as ChallengeHash together with the Paper-based language id.
                params.put("ChallengeHash", hash);
                params.put("language_id", selected_language_id);
                return params;
            }
        };
        // The request is always built, but it is queued only when no details request is pending; a
        // second call while one is pending does nothing.
        if (!isLoadingDetails) {
            isLoadingDetails = true;
            retry_ll.setVisibility(View.GONE);
            requestQueue.add(stringRequest);
            progress_rl.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Loads the next page of challenge videos. The early return stops a second request while one
     * is in flight. isLoading is set just before the request is queued, and cleared when any
     * response or error arrives. Paging uses both the page number and the vb_score of the
     * last loaded item. The score is left out when the list is empty. For example, page 3 with a
     * last score of 12.5 asks for "?page=3&challengehash=dance&vb_score=12.5&language_id=2".
     */
    private void fetchVideoBytes() {

        if (isLoading) {
            return;
        }


        String last_score = "";
        if (topics != null && topics.size() > 0) {
            last_score = "&vb_score=" + topics.get(topics.size() - 1).getVb_score();
        }
        Log.d(TAG, "fetchVideoBytes: " + "https://www.videoapp.example/api/v1/get_challenge/?page=" + topic_page + "&challengehash=" + hash + last_score + "&language_id=" + selected_language_id);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, "https://www.videoapp.example/api/v1/get_challenge/?page=" + topic_page + "&challengehash=" + Uri.encode(hash) + last_score + "&language_id=" + selected_language_id, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // Volley decodes a string body as ISO-8859-1 when the response names no
                    // charset; turning it back into those bytes and decoding as UTF-8 recovers
                    // text in other scripts. A failure leaves the response as Volley gave it.
                    response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Pages after the first had a placeholder row added before the request, so it is
                // removed before new items are appended.
                if (topic_page > 1) {
                    vbGridListingOnProfileAdapter.removeNullData();
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray array = jsonObject.getJSONArray("results");
                    // An empty results array marks the end of the list; topic_page is not raised,
                    // so a refresh is the only way to start paging again.
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            // Entries the helper cannot turn into a Topic come back as null and
                            // are skipped, so a page can add fewer items than the array holds.
                            Topic topic = helperMethods.getVideoByteFromJson(object, new ArrayList<>(), new ArrayList<>(), ChallengeActivity.this, user);

                            if (topic != null) {
                                topics.add(topic);
                            }
                        }
                        topic_page = topic_page + 1;
                        vbGridListingOnProfileAdapter.notifyDataSetChanged();
                        isLoading = false;
                    } else {
                        isAtEnd = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                isLoading = false;
                progress_rl.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                // The error path also removes the placeholder for later pages so the grid does not
                // keep a loading row.
                if (topic_page > 1) {
                    vbGridListingOnProfileAdapter.removeNullData();
                }
                progress_rl.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                DorvoVikUtils.showVolleyError(error);
            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String access_token = Paper.book().read("access_token");
                Map<String, String> params = new HashMap<>();

                if (access_token != null && !access_token.isEmpty()) {

                    params.put("Authorization", "Bearer " + access_token);
                }
                return params;
            }

        };
        // The placeholder row is posted to the list rather than added now, because this method is
        // often called from a scroll callback, where RecyclerView does not allow adapter changes.
        if (topic_page > 1) {
            vb_list.post(new Runnable() {
                @Override
                public void run() {
                    vbGridListingOnProfileAdapter.addNullData();
                }
            });
        }


        isLoading = true;


        requestQueue.add(stringRequest);

    }

    /**
     * Fills the header from the challenge field and then always starts a page fetch. Any exception
     * while filling, including a null challenge or null picture URL, is caught, so the video list
     * still loads.
     */
    private void setChallengeDetails() {
        try {
            views.setText(TextUtils.getViewsText(challenge.getAll_seen()));
            posts.setText(challenge.getVb_count() + " " + getResources().getString(R.string.videos));

            Log.d(TAG, "setChallengeDetails: " + challenge.getDescription());

            // An empty description or the text "null" hides the about view. Other text is shown
            // shortened to three lines with a view-more link.
            if (challenge.getDescription() != null && (challenge.getDescription().isEmpty() || challenge.getDescription().equals("null"))) {
                about.setVisibility(View.GONE);
            } else {
                about.setText(challenge.getDescription());

                TextUtils.makeTextViewResizable(about, 3, getResources().getString(R.string.view_more), true, getResources().getString(R.string.view_more));
            }
            Glide.with(this)
                    .load(challenge.getPic_url())
                    .into(challenge_Image);
            // An empty or "null" picture URL shows the placeholder image; either way the title
            // becomes '#' plus the hash.
            if (challenge.getPic_url().isEmpty() || challenge.getPic_url().equals("null")) {
                challenge_Image_hash.setVisibility(View.VISIBLE);
                challenge_Image.setVisibility(View.GONE);
                hash_title.setText("#" + hash);
            } else {
                hash_title.setText("#" + hash);
                challenge_Image_hash.setVisibility(View.GONE);
                challenge_Image.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        fetchVideoBytes();
    }

    /**
     * Each return to the screen logs the time through Jarvis, closes the search list, reads the
     * login state again from Paper and restores the upload banner from the service's static
     * fields.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Jarvis.getInstance(this).setTimeRecord(getClass().getSimpleName(), "STARTED");
        // The check is true for VISIBLE or GONE but not for INVISIBLE, the state
        // showVideosHideSearchList sets.
        if (searched_text_rv != null && (searched_text_rv.getVisibility() == View.VISIBLE || searched_text_rv.getVisibility() == View.GONE)) {
            overallSearchList.clear();
            searchedTextAdapter.notifyDataSetChanged();

            showVideosHideSearchList();
        }
        Paper.init(this);
        String local_auth = Paper.book().read("access_token");
        String guest_user = Paper.book().read("guest_user");
        if (local_auth != null && !local_auth.isEmpty()) {
            this.auth = local_auth;
            this.isLoggedIn = true;
            if (guest_user != null && !guest_user.isEmpty() && guest_user.equals("1")) {
                this.isLoggedIn = false;
            }
        } else {
            this.auth = "";
            this.isLoggedIn = false;
        }

        // A banner closed earlier stays hidden on this visit as well.
        String close_download = Paper.book().read("close_download");
        if (close_download != null && close_download.equals("yes") && download_progress != null) {
            download_progress.setVisibility(View.GONE);
        }

        // Registers this activity to get progress callbacks from the upload service; onDestroy
        // sets it back to null.
        UploadVideoService.setOnProgressChallengeActChangedListener(this);
        try {
            // While an upload runs, the banner shows either the last error with the close button,
            // or the last message and progress, plus the thumbnail when an image path is known.
            if (DorvoVikUtils.isMyServiceRunning(UploadVideoService.class, this)) {

                if (download_progress != null) {
                    download_progress.setVisibility(View.VISIBLE);
                }
                if (UploadVideoService.last_error_message == null || UploadVideoService.last_error_message.isEmpty()) {

                    if (upper_title != null) {
                        upper_title.setText(UploadVideoService.last_message);
                    }
                    if (progress_uploading != null) {
                        progress_uploading.setProgress(UploadVideoService.last_progress);
                    }
                } else {
                    if (upper_title != null) {
                        upper_title.setText(UploadVideoService.last_error_message);
                    }
                    if (close != null) {
                        close.setVisibility(View.VISIBLE);
                    }
                }
                if (vb_image != null && UploadVideoService.image_path != null) {
                    vb_image.setImageURI(Uri.parse(UploadVideoService.image_path));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The static listener is cleared so the upload service stops calling into a destroyed
     * activity. Only the field queue is stopped here, because the details, page and banner
     * requests use queues made inside their methods.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UploadVideoService.setOnProgressChallengeActChangedListener(null);
        tokenTracker.stopTracking();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }


    /**
     * Home goes back; every other item is also reported as handled by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

        }


        return true;
    }

    /**
     * Cancels a pending auto-hide of the upload banner, so close_download is not written if the
     * screen is left within the five-second wait.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Jarvis.getInstance(this).setTimeRecord(getClass().getSimpleName(), "PAUSED");
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }

    }


    /**
     * view_id 1 deletes a history row from both lists and stores the history again. Any other id
     * hides the keyboard, marks the item as history, moves it to the top of the shown list, adds
     * it to the stored history if absent and opens the results screen.
     */
    @Override
    public void onItemClick(int position, int view_id) {
        if (view_id == 1) {
            try {
                // Removing by object uses SearchItem equality, so a suggestion that is not in the
                // history leaves the history unchanged.
                searchHistoryList.remove(overallSearchList.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                overallSearchList.remove(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            searchedTextAdapter.notifyDataSetChanged();
            updateSearchText();
        } else {
            closeKeyBoard();
            try {
                SearchItem searchItem = overallSearchList.get(position);
                searchItem.setType(1);
                overallSearchList.remove(position);
                overallSearchList.add(0, searchItem);
                // Presence is checked with SearchItem equality, so an entry already in the history
                // is not stored twice by this path.
                if (!searchHistoryList.contains(searchItem)) {
                    searchHistoryList.add(0, searchItem);

                    updateSearchText();
                }
                showSearchDialogAndHideSearchRV(searchItem.getText());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void closeKeyBoard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the history as one string in history order, joined by commas, for example "dance" and
     * "song" become "dance,song"; an empty history stores an empty string. loadHistoryList splits
     * on the same comma, so both must use one separator.
     */
    private void updateSearchText() {

        String final_s = "";
        for (SearchItem searchItem : searchHistoryList) {
            final_s = final_s + searchItem.getText() + ",";
        }
        if (final_s.isEmpty()) {
            Paper.book().write("searched_text", "");
        } else {
            Paper.book().write("searched_text", final_s.substring(0, final_s.length() - 1));
        }

    }

    //////////////Speech RECO...
    @Override
    public void onReadyForSpeech(Bundle bundle) {

    }

    @Override
    public void onBeginningOfSpeech() {

    }

    @Override
    public void onRmsChanged(float v) {

    }

    @Override
    public void onBufferReceived(byte[] bytes) {

    }

    @Override
    public void onEndOfSpeech() {

    }

    @Override
    public void onError(int i) {

    }

    /**
     * Adds the first recognised phrase to the end of the history, stores it, opens the results
     * screen and dismisses dialog1.
     */
    @Override
    public void onResults(Bundle bundle) {

        ArrayList<String> stringArrayList = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (stringArrayList != null) {
            searchHistoryList.add(new SearchItem(stringArrayList.get(0), 1));
            updateSearchText();
            addSearchAndUserFragment(stringArrayList.get(0));
            dialog1.dismiss();
        }
    }

    /**
     * Partial results go through the same steps as final results, so each one adds a history entry
     * and opens the results screen.
     */
    @Override
    public void onPartialResults(Bundle bundle) {
        ArrayList<String> stringArrayList = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (stringArrayList != null) {
            searchHistoryList.add(new SearchItem(stringArrayList.get(0), 1));
            updateSearchText();
            addSearchAndUserFragment(stringArrayList.get(0));
            dialog1.dismiss();
        }
    }

    @Override
    public void onEvent(int i, Bundle bundle) {

    }

    /**
     * Assigned in onCreate before the first loadHistoryList call; loadHistoryList swaps in a new
     * list whenever stored history exists.
     */
    ArrayList<SearchItem> searchHistoryList;

    /**
     * Returns true and rebuilds both the history and the shown list from the stored string when it
     * is not empty. With nothing stored it returns false and leaves both lists untouched.
     */
    private boolean loadHistoryList() {
        String input2 = Paper.book().read("searched_text");
        if (input2 != null && !input2.isEmpty()) {
            List<String> searchList = new ArrayList<>(Arrays.asList(input2.split(",")));
            searchHistoryList = new ArrayList<>();

            for (String s : searchList) {
                searchHistoryList.add(new SearchItem(s, 1));
            }

            overallSearchList.clear();
            overallSearchList.addAll(searchHistoryList);

            searchedTextAdapter.notifyDataSetChanged();
            return true;
        }
        return false;

    }

    /**
     * The challenge view is made INVISIBLE rather than GONE, so it keeps its layout space under
     * the list.
     */
    private void showSearchListHideVideos() {

        searched_text_rv.setVisibility(View.VISIBLE);
        challenge_detail_rl.setVisibility(View.INVISIBLE);

    }

    /**
     * Focus is cleared first so the search box does not reopen the list through its focus
     * listener.
     */
    private void showVideosHideSearchList() {
        search_user_and_topic.clearFocus();
        searched_text_rv.setVisibility(View.INVISIBLE);
        challenge_detail_rl.setVisibility(View.VISIBLE);

    }

    /**
     * Used by the speech callbacks; it shows the challenge view again before opening the results
     * screen with the phrase.
     */
    private void addSearchAndUserFragment(String searched_text) {
        showVideosHideSearchList();


        startActivity(new Intent(this, SearchResultsActivity.class).putExtra("searched_term", searched_text));
    }

    /**
     * While the search list is visible, back only clears the query and returns to the challenge
     * view; otherwise the activity closes.
     */
    @Override
    public void onBackPressed() {
        if (searched_text_rv.getVisibility() == View.VISIBLE) {
            search_user_and_topic.setQuery("", false);
            showVideosHideSearchList();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Same mapping as the switch in onCreate: known names give "1" to "11", any other name gives
     * "2".
     */
    private String getLanguageId(String language1) {
        switch (language1) {
            case "English":
                return "1";
            case "Hindi":
                return "2";
            case "Tamil":
                return "3";
            case "Telugu":
                return "4";
            case "Bengali":
                return "5";
            case "Kannada":
                return "6";
            case "Malayalam":
                return "7";
            case "Gujrati":
                return "8";
            case "Marathi":
                return "9";
            case "Punjabi":
                return "10";
            case "Oriya":
                return "11";
            default:
                return "2";


        }
    }

    /**
     * Calls loadUserProfile each time the Facebook access token changes to a non-null token, which
     * is how a Facebook login reaches the server.
     */
    AccessTokenTracker tokenTracker = new AccessTokenTracker() {
        @Override
        protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            if (currentAccessToken != null) {
                loadUserProfile(currentAccessToken);
            }
        }
    };

    /**
     * Nothing happens when the login dialog reports a close.
     */
    @Override
    public void close() {
    }

    /**
     * Signs out of Firebase and the Google client before starting sign-in, so a fresh account
     * choice is made. mAuth is set here, and firebaseAuthWithGoogle depends on that.
     */
    @Override
    public void googleLogin() {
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
     * Verifies the OTP with the server and acts on the message in the reply. "User Logged In"
     * stores tokens and profile fields, "User created" stores tokens and user id then posts the
     * referral code, "OTP Validated" stores tokens only, and any other message shows a retry
     * toast.
     */
    @Override
    public void phoneNumberLogin(String number, String pin) {

        // Replaces the shared queue field with a new one, so onDestroy stops this login queue.
        requestQueue = Volley.newRequestQueue(this);

        StringRequest jsonObjectRequest = new StringRequest(
                Request.Method.POST,
                "https://www.videoapp.example/api/v1/otp/verify/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("message")) {
                                switch (jsonObject.getString("message")) {
                                    case "User Logged In":
                                        Paper.book().write("username", jsonObject.getString("username"));
                                        Paper.book().write("access_token", jsonObject.getString("access_token"));
                                        Paper.book().write("refresh_token", jsonObject.getString("refresh_token"));
                                        auth = JsonUtils.getJsonValueFromKey(jsonObject, "access_token");
                                        sentFirebaseToken(jsonObject.getString("access_token"));


                                        if (jsonObject.has("user")) {
                                            JSONObject user = jsonObject.getJSONObject("user");
                                            if (user.has("userprofile")) {
                                                JSONObject jsonObject1 = user.getJSONObject("userprofile");
                                                if (jsonObject1.has("name")) {
                                                    Paper.book().write("name", jsonObject1.getString("name"));

                                                }
                                                if (jsonObject1.has("user")) {
                                                    Paper.book().write("user_id", jsonObject1.getString("user"));

                                                }
                                                if (jsonObject1.has("profile_pic")) {
                                                    Paper.book().write("user_image", jsonObject1.getString("profile_pic"));
                                                }

                                                if (jsonObject1.has("d_o_b")) {
                                                    Paper.book().write("d_o_b", jsonObject1.getString("d_o_b"));
                                                }
                                                if (jsonObject1.has("sub_category")) {
                                                    JSONArray sub_category = jsonObject1.getJSONArray("sub_category");
                                                    String user_categores = "";

                                                    for (int j = 0; j < sub_category.length(); j++) {
                                                        // Categories are joined with a trailing comma, so
                                                        // "a" and "b" are stored as "a,b,".
                                                        user_categores = user_categores + sub_category.get(j).toString() + ",";
                                                    }
                                                    Paper.book().write("categories", user_categores);
                                                }
                                            }
                                        }

                                        isLoggedIn = true;
                                        Paper.book().write("guest_user", "");
                                        dismissLoginFragmentAndSetAuth();
                                        break;
                                    case "User created":
                                        Paper.book().write("username", jsonObject.getString("username"));
                                        Paper.book().write("access_token", jsonObject.getString("access_token"));
                                        Paper.book().write("refresh_token", jsonObject.getString("refresh_token"));
                                        auth = JsonUtils.getJsonValueFromKey(jsonObject, "access_token");
                                        sentFirebaseToken(jsonObject.getString("access_token"));


                                        if (jsonObject.has("user")) {
                                            JSONObject user = jsonObject.getJSONObject("user");
                                            if (user.has("userprofile")) {
                                                JSONObject jsonObject1 = user.getJSONObject("userprofile");
                                                if (jsonObject1.has("user")) {
                                                    Paper.book().write("user_id", jsonObject1.getString("user"));
                                                    // current_user_id has to be set before saveReferCode
                                                    // runs a few steps below, because that request sends
                                                    // it as user_id.
                                                    current_user_id = jsonObject1.getString("user");

                                                }
                                            }
                                        }

                                        isLoggedIn = true;
                                        Paper.book().write("guest_user", "");

                                        dismissLoginFragmentAndSetAuth();
                                        saveReferCode();
                                        break;
                                    case "OTP Validated":
                                        Paper.book().write("username", jsonObject.getString("username"));
                                        Paper.book().write("access_token", jsonObject.getString("access_token"));
                                        auth = JsonUtils.getJsonValueFromKey(jsonObject, "access_token");
                                        Paper.book().write("refresh_token", jsonObject.getString("refresh_token"));
                                        isLoggedIn = true;
                                        Paper.book().write("guest_user", "");
                                        dismissLoginFragmentAndSetAuth();
                                        break;
                                    default:
                                        showToast("Please Try Again.");
                                }
                            }
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                        // Runs after every reply, including one with no message key or one that
                        // fails to parse.
                        setNavBarForBusinessAndLoggesIn();
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {

                        // The dialog's progress is hidden on any error. Without a network response
                        // a generic toast appears; otherwise the server's message field is shown
                        // when the body parses as JSON.
                        if (loginFragment != null) {
                            loginFragment.hideDialog();
                        }

                        try {
                            if (e == null || e.networkResponse == null) {
                                showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                                Log.d("error_message", "showVolleyError: no Response");
                                return;
                            }
                            try {
                                String body = new String(e.networkResponse.data, "UTF-8");


                                try {
                                    JSONObject jsonObject = new JSONObject(body);
                                    showToast(jsonObject.getString("message"));
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                                Log.e("error_message", "showVolleyError: " + body);
                            } catch (UnsupportedEncodingException errors) {
                                showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                            }
                        } catch (Exception e1) {
                            showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                            e1.printStackTrace();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // The language id is worked out again from Paper at send time, with the same
                // mapping and Hindi fallback as onCreate.
                String language1 = Paper.book().read("language");
                if (language1 == null || language1.isEmpty()) {
                    language1 = "Hindi";
                }
                String language_id = "2";
                switch (language1) {
                    case "English":
                        language_id = "1";
                        break;
                    case "Hindi":
                        language_id = "2";
                        break;
                    case "Tamil":
                        language_id = "3";
                        break;
                    case "Telugu":
                        language_id = "4";
                        break;
                    case "Bengali":
                        language_id = "5";
                        break;
                    case "Kannada":
                        language_id = "6";
                        break;
                    case "Malayalam":
                        language_id = "7";
                        break;
                    case "Gujrati":
                        language_id = "8";
                        break;
                    case "Marathi":
                        language_id = "9";
                        break;
                    case "Punjabi":
                        language_id = "10";
                        break;
                    case "Oriya":
                        language_id = "11";
                        break;
                    default:
                        language_id = "2";
                        break;


                }
                Map<String, String> params = new HashMap<>();
                params.put("mobile_no", number);
                params.put("otp", pin);
                params.put("language", language_id);
                // The push token is added only when one is already available; the stored click id
                // goes in under click_id.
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

            // The status code is read but not used; the response is parsed as usual.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                int mStatusCode = response.statusCode;// get status code here


                return super.parseNetworkResponse(response);
            }
        };

        // One retry with a sixty-second timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Add the request to the RequestQueue.
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Dismisses the login dialog, logs out of any earlier Facebook session and clicks the hidden
     * login button, which starts the Facebook flow with the callback set in showLogInDialog. The
     * result comes back through onActivityResult and then the token tracker.
     */
    @Override
    public void facebookLogin() {

        if (loginFragment != null) {
            loginFragment.dismiss();
            loginFragment = null;
        }
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
        loginButton.performClick();
    }


    /**
     * Asks the Graph API for the user's profile and, when an object comes back, posts it to the
     * profile endpoint. A reply with a message stores the tokens, now under "access" and
     * "refresh", and the profile fields, marks the user logged in, and posts the referral code for
     * a new account.
     */
    private void loadUserProfile(AccessToken newAccessToken) {
        GraphRequest request = GraphRequest.newMeRequest(newAccessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            // A null profile object stops here without any server request.
                            if (object == null) {
                                return;
                            }

                            requestQueue = Volley.newRequestQueue(ChallengeActivity.this);
                            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/fb_profile_settings/",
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


                                                    String user_categores = "";

                                                    if (jsonObject.has("user")) {
                                                        JSONObject user = jsonObject.getJSONObject("user");
                                                        if (user.has("userprofile")) {
                                                            JSONObject jsonObject1 = user.getJSONObject("userprofile");
                                                            if (jsonObject1.has("name")) {
                                                                Paper.book().write("name", jsonObject1.getString("name"));

                                                            }
                                                            if (jsonObject1.has("user")) {
                                                                Paper.book().write("user_id", jsonObject1.getString("user"));
                                                                current_user_id = JsonUtils.getJsonValueFromKey(jsonObject1, "user");

                                                            }
                                                            if (jsonObject1.has("profile_pic")) {
                                                                Paper.book().write("user_image", jsonObject1.getString("profile_pic"));
                                                            }

                                                            if (jsonObject1.has("d_o_b")) {
                                                                Paper.book().write("d_o_b", jsonObject1.getString("d_o_b"));
                                                            }
                                                            if (jsonObject1.has("sub_category")) {
                                                                JSONArray sub_category = jsonObject1.getJSONArray("sub_category");

                                                                for (int j = 0; j < sub_category.length(); j++) {
                                                                    user_categores = user_categores + sub_category.get(j).toString() + ",";
                                                                }
                                                                Paper.book().write("categories", user_categores);
                                                            }
                                                        }
                                                    }

                                                    isLoggedIn = true;
                                                    Paper.book().write("guest_user", "");
                                                    dismissLoginFragmentAndSetAuth();
                                                    // The referral code is posted only after
                                                    // current_user_id has been set from the reply above.
                                                    if (jsonObject.getString("message").equals("User created")) {
                                                        saveReferCode();

                                                    }

                                                }
                                            } catch (JSONException exception) {
                                                // A reply that fails to parse still closes the login
                                                // dialog.
                                                dismissLoginFragmentAndSetAuth();
                                                exception.printStackTrace();
                                            }
                                            setNavBarForBusinessAndLoggesIn();
                                        }
                                    },
                                    new com.android.volley.Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError e) {
                                            try {
                                                if (e == null || e.networkResponse == null) {
                                                    showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                                                    Log.d("error_message", "showVolleyError: no Response");
                                                    return;
                                                }
                                                try {
                                                    String body = new String(e.networkResponse.data, "UTF-8");


                                                    try {
                                                        JSONObject jsonObject = new JSONObject(body);
                                                        showToast(jsonObject.getString("message"));
                                                    } catch (Exception exception) {
                                                        exception.printStackTrace();
                                                    }
                                                    Log.e("error_message", "showVolleyError: " + body);
                                                } catch (UnsupportedEncodingException errors) {
                                                    showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                                                }
                                            } catch (Exception e1) {
                                                showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                                                e1.printStackTrace();
                                            }
                                        }
                                    }
                            ) {
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {

                                    String language = Paper.book().read("language");
                                    if (language == null || language.isEmpty()) {
                                        language = "Hindi";
                                    }
                                    String language_id = "2";
                                    switch (language) {
                                        case "English":
                                            language_id = "1";
                                            break;
                                        case "Hindi":
                                            language_id = "2";
                                            break;
                                        case "Tamil":
                                            language_id = "3";
                                            break;
                                        case "Telugu":
                                            language_id = "4";
                                            break;
                                        case "Bengali":
                                            language_id = "5";
                                            break;
                                        case "Kannada":
                                            language_id = "6";
                                            break;
                                        case "Malayalam":
                                            language_id = "7";
                                            break;
                                        case "Gujrati":
                                            language_id = "8";
                                            break;
                                        case "Marathi":
                                            language_id = "9";
                                            break;
                                        case "Punjabi":
                                            language_id = "10";
                                            break;
                                        case "Oriya":
                                            language_id = "11";
                                            break;
                                        default:
                                            language_id = "2";
                                            break;


                                    }

                                    // Fields missing from the Graph object stay empty strings;
                                    // when a name field is present it replaces the first name.
                                    String profile_pic = "";
                                    String f_name = "";
                                    String l_name = "";
                                    String fb_id = "";
                                    try {
                                        if (object.has("picture")) {
                                            profile_pic = object.getJSONObject("picture").getJSONObject("data").getString("url");
                                        }
                                        if (object.has("first_name")) {
                                            f_name = object.getString("first_name");
                                        }
                                        if (object.has("last_name")) {
                                            l_name = object.getString("last_name");
                                        }
                                        if (object.has("id")) {
                                            fb_id = object.getString("id");
                                        }

                                        if (object.has("name")) {
                                            f_name = object.getString("name");
                                        }

                                    } catch (JSONException exception) {
                                    }

                                    // The Facebook id and names are also sent together as a JSON
                                    // string in extra_data.
                                    JSONObject user_obj = new JSONObject();
                                    try {
                                        user_obj.put("id", fb_id);
                                        user_obj.put("first_name", f_name);
                                        user_obj.put("last_name", l_name);
                                        user_obj.put("name", f_name + " " + l_name);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                    Map<String, String> params = new HashMap<>();
                                    params.put("activity", "facebook_login");
                                    params.put("profile_pic", profile_pic);
                                    params.put("name", f_name + " " + l_name);
                                    params.put("categories", "");
                                    params.put("bio", "");
                                    params.put("about", "");
                                    params.put("extra_data", user_obj.toString());
                                    params.put("refrence", "facebook");
                                    params.put("language", language_id);
                                    String click_id = Paper.book().read("utm");
                                    if (click_id != null && !click_id.isEmpty()) {
                                        params.put("click_id", click_id);
                                    }
                                    params.put("user_ip", user_ip);
                                    return params;
                                }

                                @Override
                                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                                    int mStatusCode = response.statusCode;// get status code here


                                    return super.parseNetworkResponse(response);
                                }
                            };
                            // One retry with a two-minute timeout, the same as the Google path.
                            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                                    120000,
                                    1,
                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            // Add the request to the RequestQueue.
                            requestQueue.add(postRequest);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // Only the listed profile fields are asked for.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture,email,gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Opens the Google account picker; the result comes back to onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Turns the Google ID token into a Firebase credential and signs in. Success passes the
     * current Firebase user to updateUI; failure passes null, which does nothing.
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
                            updateUI(null);
                        }
                    }
                });
    }

    /**
     * Posts the Firebase user's name, photo, uid and email to the same profile endpoint as the
     * Facebook path, with activity "google_login". Unlike that path, the dialog is closed after
     * every reply, whether or not it parses.
     */
    private void updateUI(FirebaseUser user) {
        if (user == null) {

        } else {
            requestQueue = Volley.newRequestQueue(this);
            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/fb_profile_settings/",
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


                                    String user_categores = "";

                                    if (jsonObject.has("user")) {
                                        JSONObject user = jsonObject.getJSONObject("user");
                                        if (user.has("userprofile")) {
                                            JSONObject jsonObject1 = user.getJSONObject("userprofile");
                                            if (jsonObject1.has("name")) {
                                                Paper.book().write("name", jsonObject1.getString("name"));

                                            }
                                            if (jsonObject1.has("user")) {
                                                Paper.book().write("user_id", jsonObject1.getString("user"));
                                                current_user_id = JsonUtils.getJsonValueFromKey(jsonObject1, "user");

                                            }
                                            if (jsonObject1.has("profile_pic")) {
                                                Paper.book().write("user_image", jsonObject1.getString("profile_pic"));
                                            }

                                            if (jsonObject1.has("d_o_b")) {
                                                Paper.book().write("d_o_b", jsonObject1.getString("d_o_b"));
                                            }
                                            if (jsonObject1.has("sub_category")) {
                                                JSONArray sub_category = jsonObject1.getJSONArray("sub_category");

                                                for (int j = 0; j < sub_category.length(); j++) {
                                                    user_categores = user_categores + sub_category.get(j).toString() + ",";
                                                }
                                                Paper.book().write("categories", user_categores);
                                            }
                                        }
                                    }
                                    // For a new account the referral code is posted;
                                    // current_user_id was set from the reply just above.
                                    if (jsonObject.getString("message").equals("User created")) {
                                        saveReferCode();
                                    }
                                    isLoggedIn = true;
                                    Paper.book().write("guest_user", "");
                                }
                            } catch (JSONException exception) {

                                exception.printStackTrace();
                            }

                            dismissLoginFragmentAndSetAuth();

                            setNavBarForBusinessAndLoggesIn();
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError e) {
                            if (loginFragment != null) {
                                loginFragment.hideDialog();
                            }
                            try {
                                if (e == null || e.networkResponse == null) {
                                    showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                                    Log.d("error_message", "showVolleyError: no Response");
                                    return;
                                }
                                try {
                                    String body = new String(e.networkResponse.data, "UTF-8");


                                    try {
                                        JSONObject jsonObject = new JSONObject(body);
                                        showToast(jsonObject.getString("message"));
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                    Log.e("error_message", "showVolleyError: " + body);
                                } catch (UnsupportedEncodingException errors) {
                                    showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                                }
                            } catch (Exception e1) {
                                showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                                e1.printStackTrace();
                            }
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    String language = Paper.book().read("language");
                    if (language == null || language.isEmpty()) {
                        language = "Hindi";
                    }
                    String language_id = "2";
                    switch (language) {
                        case "English":
                            language_id = "1";
                            break;
                        case "Hindi":
                            language_id = "2";
                            break;
                        case "Tamil":
                            language_id = "3";
                            break;
                        case "Telugu":
                            language_id = "4";
                            break;
                        case "Bengali":
                            language_id = "5";
                            break;
                        case "Kannada":
                            language_id = "6";
                            break;
                        case "Malayalam":
                            language_id = "7";
                            break;
                        case "Gujrati":
                            language_id = "8";
                            break;
                        case "Marathi":
                            language_id = "9";
                            break;
                        case "Punjabi":
                            language_id = "10";
                            break;
                        case "Oriya":
                            language_id = "11";
                            break;
                        default:
                            language_id = "2";
                            break;


                    }
                    // Missing photo, name or uid become empty strings; the name is sent with a
                    // trailing space.
                    String image = "";
                    if (user.getPhotoUrl() != null) {
                        image = user.getPhotoUrl().toString();
                    }

                    String name = "";
                    if (user.getDisplayName() != null) {
                        name = user.getDisplayName();
                    }
                    String id = "";
                    if (user.getUid() != null) {
                        id = user.getUid();
                    }
                    JSONObject user_obj = new JSONObject();
                    try {
                        user_obj.put("google_id", id);
                        user_obj.put("first_name", name);
                        user_obj.put("profile_pic", image);
                        user_obj.put("last_name", "");
                        user_obj.put("name", name + " ");
                        try {
                            user_obj.put("email", user.getEmail());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("activity", "google_login");
                    params.put("profile_pic", image);
                    params.put("name", name + " ");
                    params.put("categories", "");
                    params.put("bio", "");
                    params.put("about", "");
                    params.put("extra_data", user_obj.toString());
                    params.put("refrence", "google");
                    params.put("language", language_id);
                    String click_id = Paper.book().read("utm");
                    if (click_id != null && !click_id.isEmpty()) {
                        params.put("click_id", click_id);
                    }
                    params.put("user_ip", user_ip);
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    int mStatusCode = response.statusCode;// get status code here


                    return super.parseNetworkResponse(response);
                }
            };
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    120000,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add the request to the RequestQueue.
            requestQueue.add(postRequest);

        }
    }

    /**
     * Closes the login dialog if there is one and moves the device from the install push topic to
     * the signup topic.
     */
    private void dismissLoginFragmentAndSetAuth() {
        if (loginFragment != null) {
            loginFragment.dismiss();
        }
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_signup");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_install");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers the device for push messages with the new access token. The request is built now
     * but queued only after the instance id arrives, because getParams reads the token field when
     * the body is built; if fetching the id fails nothing is sent.
     */
    private void sentFirebaseToken(String token_temp) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, "https://www.videoapp.example/api/v1/register_device/", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.showVolleyError(error);
            }


        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The header uses the access token passed in, not the one in Paper, so it works
                // right after login even before any other screen reads it.
                params.put("Authorization", "Bearer " + token_temp);
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("reg_id", token);
                try {
                    params.put("dev_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                params.put("device_model", DorvoVikUtils.getDeviceModel());

                params.put("manufacturer", DorvoVikUtils.getDeviceManufacture());
                params.put("current_version", "3.1.7");
                params.put("device_type", "1");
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

                        // This is the method's local queue, made at the start of the call, not the
                        // field.
                        requestQueue.add(stringRequest);
                    }
                });


    }

    /**
     * Posts the referral code with the current user id plus any stored click id, pid, Android id
     * and referral dump. It uses its own queue, sends once with a ten-second timeout and no
     * retries, and ignores the reply.
     */
    private void saveReferCode() {
        RequestQueue requestQueue_temp = Volley.newRequestQueue(this);
        StringRequest stringRequest_temp = new StringRequest(Request.Method.POST, "https://www.videoapp.example/referral-code/update/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("code", referal_code);
                params.put("user_id", current_user_id);

                String click_id = Paper.book().read("click_id");
                if (click_id != null && !click_id.isEmpty()) {
                    params.put("click_id", click_id);
                }
                String pid = Paper.book().read("pid");
                if (pid != null && !pid.isEmpty()) {
                    params.put("pid", pid);
                }

                try {
                    params.put("android_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String android_dump = Paper.book().read("android_dump");
                if (android_dump != null && !android_dump.isEmpty()) {
                    params.put("referral_dump", android_dump);
                }
                return params;
            }
        };
        try {
            stringRequest_temp.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestQueue_temp.add(stringRequest_temp);
    }

    /**
     * Each call makes a new centered short toast from the application context.
     */
    private void showToast(String text) {
        Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The runnable hides the upload banner and saves close_download, like the close button.
     * onProgressUpdate schedules it five seconds after an upload completes, and onPause cancels
     * it.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Paper.book().write("close_download", "yes");
            if (download_progress != null) {
                download_progress.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Called by the upload service, so all view changes are posted to the UI thread. The first
     * update while the banner is hidden shows it with the video thumbnail. A percentage of zero
     * hides the bar, and completion schedules the auto-hide, shows the close button and hides the
     * bar.
     */
    @Override
    public void onProgressUpdate(int percentage, String message, boolean is_completed, String path) {
        try {
            ChallengeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (download_progress != null && download_progress.getVisibility() == View.GONE) {
                        download_progress.setVisibility(View.VISIBLE);
                        vb_image.setImageURI(Uri.parse(path));
                    }

                    if (upper_title != null) {
                        upper_title.setText(message);
                    }
                    if (progress_uploading != null) {
                        if (percentage > 0) {
                            progress_uploading.setVisibility(View.VISIBLE);
                            progress_uploading.setProgress(percentage);
                        } else {
                            progress_uploading.setVisibility(View.INVISIBLE);
                        }
                    }


                    if (is_completed) {
                        if (handler != null && runnable != null) {
                            handler.postDelayed(runnable, 5000);
                        }
                        if (close != null) {
                            close.setVisibility(View.VISIBLE);
                        }
                        if (progress_uploading != null) {
                            progress_uploading.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the banner with the error text and the close button; unlike completion, no auto-hide
     * is scheduled.
     */
    @Override
    public void onErrorUpload(String error) {
        try {
            ChallengeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (download_progress != null && download_progress.getVisibility() == View.GONE) {
                        download_progress.setVisibility(View.VISIBLE);
                    }

                    if (upper_title != null) {
                        upper_title.setText(error);
                    }
                  if (close != null) {
                        close.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty body; each login reply handler calls it when it finishes.
     */
    private void setNavBarForBusinessAndLoggesIn() {

    }
}
