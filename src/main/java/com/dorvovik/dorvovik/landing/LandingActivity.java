/*
 * Full-screen vertical short-video player that pages through topics in a snapping RecyclerView and
 * keeps one ExoPlayer for the item at current_item_position. playVideo tears that player down and
 * builds a new one each time the page changes. Topics come from intent extras, a deep link, or one
 * of several paged feed requests, and every source appends to the shared topics list that
 * PlayerAdapter and UpNextFragment read. For HLS videos it first looks for a playlist that
 * extractM3U8 cached on external storage, then walks its segment lines through readTsFileReader
 * and DownloadTsReaderFiles, and falls back to streaming when the cache or a segment is missing.
 * The same activity runs the comment panel with paging, hashtag and mention suggestions, edit and
 * delete, login by phone OTP, Facebook or Google, and progress from the download and upload
 * services, with login state kept in Paper.
 */
package com.dorvovik.dorvovik.landing;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.RequestQueue;
import com.dorvovik.dorvovik.NoInternetPage;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CheckAppVersionUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.adapter.CommentArrayAdapter;
import com.dorvovik.dorvovik.adapter.HashAndSuggestionsAdapter;
import com.dorvovik.dorvovik.adapter.MentionAdapter;
import com.dorvovik.dorvovik.data.Category;
import com.dorvovik.dorvovik.data.Comment;
import com.dorvovik.dorvovik.data.Constants;
import com.dorvovik.dorvovik.data.Mention;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.full_screen_with_up_next.UpNextFragment;
import com.dorvovik.dorvovik.interfaces.ServerAPI;
import com.dorvovik.dorvovik.login.LoginFragment;
import com.dorvovik.dorvovik.servies.DwonloadVideoService;
import com.dorvovik.dorvovik.servies.UploadVideoService;
import com.dorvovik.dorvovik.vertical_player_recycler.PlayerAdapter;
import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.firebase.auth.FirebaseAuth;

import io.paperdb.Paper;

import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.ResponseBody;
import org.json.JSONArray;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import android.text.InputType;
import android.util.Log;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.iid.InstanceIdResult;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import androidx.core.content.res.ResourcesCompat;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;
import android.widget.PopupMenu;
import com.dorvovik.dorvovik.Utils.CommentUtils;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.following_for_you.ForYouActivity;
import com.dorvovik.dorvovik.interfaces.ItemClickListener;
import android.content.res.Configuration;
import android.content.res.Resources;
import com.dorvovik.dorvovik.ProfileActivity;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.Locale;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import com.dorvovik.dorvovik.Utils.SendAndroidLogs;
import com.dorvovik.dorvovik.Utils.ShareUtils;
import com.dorvovik.dorvovik.servies.CachingCategoryService;
import com.dorvovik.dorvovik.servies.DownloadVideosService;
import java.io.IOException;
import android.os.Build;
import android.text.Spanned;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import androidx.core.content.FileProvider;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.dorvovik.dorvovik.Utils.TopicUtils;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import android.os.AsyncTask;
import android.view.Gravity;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import java.io.FileOutputStream;
import org.apache.commons.io.IOUtils;
import retrofit2.Callback;

/**
 * Full-screen vertical video player. Each page of player_rv shows one topic's video, and the
 * comment, login, download and upload callbacks all come back to this one activity.
 *
 * Landing screen that also completes Google sign-in: the Google account goes to Firebase, then the
 * Firebase user is logged in on the backend, and the returned tokens and profile are stored with
 * Paper.
 *
 * Screen that plays a vertical list of popular video topics, loaded page by page, with a comment
 * panel and hashtag and mention suggestions for the comment input.
 *
 * Full-screen vertical video player screen; it also receives callbacks from the up-next list, the
 * player, the comment adapter, login, and the download and upload services.
 *
 * Hosts the video player list, the comment list, the share dialog and the download-progress
 * dialog, and receives their callbacks through the listener interfaces it implements.
 *
 * Hosts the vertical video player, its comment panel, report and login dialogs, and sharing of
 * downloaded videos. It receives callbacks from the player adapter, comment adapter, login
 * fragment and the download and upload services.
 *
 * Hosts the vertical video list and keeps at most one ExoPlayer, for the topic at
 * current_item_position; it also receives player events, comment paging and service progress
 * callbacks.
 */
public class LandingActivity extends AppCompatActivity implements UpNextFragment.VideoClickListener ,
        PlayerAdapter.OnItemClickListener, DwonloadVideoService.OnProgressUpdateListener, CommentArrayAdapter.CommentDeleteListener, CommentArrayAdapter.CommentReplyListener, Player.EventListener, View.OnClickListener, LoginFragment.LoginFragmentListener, CommentArrayAdapter.ShowLoginListener, UploadVideoService.OnProgressUpdateListener {

    private static final String EMAIL = "email";
    /**
     * Values stored in sharePlatform. onComplete maps 0, 1 and 2 to a target app package and any
     * other value to an empty package. whatsappShare sets 0 and the two icon buttons in the share
     * dialog set 1 and 2.
     */
    public static final int PLATFORM_INSTAGRAM = 1;
    public static final int PLATFORM_TELEGRAM = 2;
    public static final int PLATFORM_WHATSAPP = 0;
    private static final String PUBLIC_PROFILE = "public_profile";
    /**
     * Equals the literal 101 that signIn passes to startActivityForResult and that
     * onActivityResult compares against, so these three values must change together.
     */
    private static final int RC_SIGN_IN = 101;
    /**
     * Retrofit service for segment downloads. DownloadTsReaderFiles creates it on its background
     * thread the first time a segment file is missing, and reuses it after that.
     */
    ServerAPI api;
    /**
     * Access token as last read from Paper or returned by a login. It is passed to PlayerAdapter
     * and sent by reportVideoToServer. For a guest account it can hold a token while isLoggedIn is
     * false.
     */
    private String auth;
    /**
     * Everything in the current topic's video_cdn up to and including the last slash, rebuilt by
     * playVideo. Segment downloads prefix each playlist line with it. For example,
     * "a/b/index.m3u8" gives "a/b/".
     */
    private String back_path;
    private TextView be_the_first_to_comment;
    /**
     * Retrofit call for the segment that is currently downloading. playVideo, onPause and
     * readTsFileReader cancel it once it has been executed.
     */
    Call<ResponseBody> call;
    /**
     * Facebook callback manager. It is null until showLogInDialog runs, and that method replaces
     * it on every call, so onActivityResult forwards results only to the newest one.
     */
    CallbackManager callbackManager;
    /**
     * Feed source for paging. When it is non-null, loads triggered by scrolling go through
     * get_category_video_bytes instead of the popular or user feeds.
     */
    private Category category;
    Button close;
    private Comment comment;
    /**
     * Rebuilt by every showComment and null until the first comment panel opens. For that reason
     * the login paths check it for null before calling setLoggedIn.
     */
    private CommentArrayAdapter commentArrayAdapter;
    private RelativeLayout comment_rl;
    private RecyclerView comment_rv;
    private TextView comment_text;
    /**
     * Backing list of the comment adapter. showComment assigns a fresh list and builds the adapter
     * on it, and the paging methods append to or insert into whichever list is current.
     */
    private ArrayList<Comment> comments;
    private int counter;
    /**
     * Comment most recently long-pressed. The edit dialog fills its text field from this comment.
     */
    private Comment current_comment;
    /**
     * The only player instance. releaseExoPlayer sets it to null, and playVideo and
     * setExoPlayerFromCdn replace it, so code that holds the old reference after either call is
     * working with a released player.
     */
    private ExoPlayer current_exoplayer;
    /**
     * Topic whose video is loaded in the player. Comment posting, sharing and error recovery read
     * it. Scrolling, auto-advance, up-next clicks and showComment reassign it.
     */
    private Topic current_topic;
    /**
     * URI handed to the current player. onResume reads it as a sign that something was playing,
     * and onPlayerError may restart playback from it.
     */
    Uri current_uri;
    /**
     * Non-cancelable download progress dialog created by startVideoDownload. Only onComplete and
     * onErrorDownload dismiss it.
     */
    Dialog dialog;
    private Dialog dialog_delete_comment;
    private Dialog dialog_edit_comment;

    private Dialog dialog_monetize;
    private RelativeLayout download;
    /**
     * Task that handles the current playlist line. A new task is created for every segment, and
     * the previous one is cancelled first by readTsFileReader, playVideo and onPause.
     */
    DownloadTsReaderFiles downloadTsFiles;
    private RelativeLayout download_progress;
    private DwonloadVideoService dwonloadVideoService;
    private EditText edit_title_et;
    private String front_path;
    GifImageView gif;
    private HashAndSuggestionsAdapter hashAndSuggestionsAdapter;
    /**
     * Hashtag suggestions from the latest response. They are rebuilt on each response and cleared
     * after a pick.
     */
    private ArrayList<String> hashes;

    /**
     * Ids of topics already in the list. The intent list, fetchVideoBytes and getParticularTopic
     * skip ids found here. fetchVideoBytesUser and get_category_video_bytes append without
     * checking it.
     */
    ArrayList<String> ids;
    /**
     * Set when a drag starts and cleared when a page load fires. The player list listeners and the
     * comment list listener share this one flag.
     */
    private boolean isScrolling;
    private ImageView iv_back_comment;
    private ImageView iv_close_selected_comment;
    private Button iv_delete_selected_comment;
    private Button iv_edit_comment;
    private ImageView iv_user_profile_pic;
    /**
     * Current line of the playlist being walked. readTsFileReader moves it forward on the main
     * thread, and DownloadTsReaderFiles reads it on its background thread.
     */
    String line;
    private RelativeLayout ll_selected_comment;
    private Button load_next;
    private Button load_previous;
    LoginButton loginButton;
    private LoginFragment loginFragment;
    FirebaseAuth mAuth;
    GoogleSignInClient mGoogleSignInClient;
    /**
     * True between onResume and onPause. onPlayerError attempts recovery only while it is true.
     * startVideoDownload also clears it, so player errors during a download are ignored.
     */
    private boolean mIsVisibleToUser;
    private MentionAdapter mentionAdapter;
    private ArrayList<Mention> mentions;
    private ClipData myClip;
    private ClipboardManager myClipboard;
    /**
     * The .content folder under external storage. extractM3U8's response sets it, or
     * DownloadTsReaderFiles creates it lazily; it is null before either has run.
     */
    File mydir;
    /**
     * playVideo sets it to true. readTsFileReader cancels an executed segment call only while it
     * is true.
     */
    boolean nextVideo;
    /**
     * Adapter over the shared topics list. It also holds the current view holder, whose seek bar,
     * spinner, duration label and icons the player callbacks update.
     */
    private PlayerAdapter playerAdapter;
    private RecyclerView player_rv;
    LinearLayout popular_video_ll;
    /**
     * Topic whose play time recordTimePlayed logs. Callers copy current_topic here before they
     * switch topics or leave the screen.
     */
    private Topic previous_topic;
    private ProgressBar progressBar;
    ProgressBar progress_bar_uploading;
    private TextView progress_bar_uploading_precent;
    RelativeLayout progress_rl;
    ProgressBar progress_uploading;
    /**
     * Open reader on the cached playlist file. Every path that opens a new reader first closes the
     * old one quietly with IOUtils.
     */
    private BufferedReader reader;
    Dialog report_dialog;
    RequestQueue requestQueue;
    String selected_language;
    String selected_language_id;

    /**
     * Hashtags and mentions the user picked from suggestions, each stored with its # or @ prefix.
     * The text watchers skip lookups for these tokens, and afterTextChanged colours them.
     */
    private ArrayList<String> selected_text;
    private ImageView submit;
    private RecyclerView suggetions_rv;
    private TextView text_duplicate;
    private String token;
    /**
     * Shared list behind PlayerAdapter and UpNextFragment. Every feed request appends to it, and
     * current_item_position and the adapter positions index into it.
     */
    ArrayList<Topic> topics;
    private JSONArray topics_file;
    private TextView tv_comment_count;
    private TextView tv_posting_comment;
    UpNextFragment upNextFragment;
    TextView upper_title;
    private RelativeLayout user_comment;
    private String user_ip;
    /**
     * Ids of comments the user liked, split from Paper's like_user value at startup. Every comment
     * loader marks a comment liked when its id is in this list.
     */
    private ArrayList<String> users_like;
    ImageView vb_image;
    /**
     * Topic held while storage permission request 10101 is pending, so that
     * onRequestPermissionsResult can start its download.
     */
    Topic vidToDownload;
    /**
     * Playlist file that onResume reopens when the activity resumes on a cached video. playVideo
     * sets it for both kinds of HLS layout.
     */
    File video_localfile_ts;
    /**
     * Language name that getUserDetails derives from the profile's language id. Unknown ids fall
     * back to Hindi.
     */
    String language = "Hindi";
    private String TAG = "popularVideoPl";
    String id = "";
    String user_id = "";
    int position = 0;
    /**
     * Page number for fetchVideoBytes and fetchVideoBytesUser. It starts at 1 and is incremented
     * after each response they handle.
     */
    int topic_page = 1;
    /**
     * Index in comments of the long-pressed comment. The edit dialog and deleteComment read it.
     */
    private int current_position = 0;
    /**
     * One busy flag shared by get_category_video_bytes, fetchVideoBytes and both suggestion
     * searches. While any of them is in flight, the others build their request but do not queue
     * it.
     */
    private boolean isLoading = false;
    /**
     * Topic to open first, taken from the intent's id extra or from a deep link. An empty value
     * means the screen starts from a feed. fetchTopicCuurentComment builds its URL from this
     * field, not from current_topic.
     */
    private String topic_id = "";
    final int REQUEST_PERMISSION_CODE = 1000;
    private boolean setLanguage = false;
    private boolean isInit = false;
    private long video_position = 0L;
    /**
     * Comment to open and highlight, taken from the intent. While it is set, back finishes the
     * activity at once and comment paging uses the load buttons. Scrolling to another video clears
     * it.
     */
    private String comment_id = "";
    private boolean isReplying = false;
    /**
     * Prevents a second comment post while one is in flight. It is cleared on both success and
     * error.
     */
    private boolean isCommentSubmitting = false;
    /**
     * Adapter position of the playing item. The scroll listeners, end-of-video auto-advance,
     * showUpNext and the intent's position extra set it.
     */
    private int current_item_position = 0;
    /**
     * Reset whenever a player is released and again when a video first reaches READY. It measures
     * time-to-start and is the fallback play time in recordTimePlayed.
     */
    private long startTime = 0L;
    /**
     * Page for get_category_video_bytes. It starts at 1 and can come from the intent; it is
     * incremented after each response, including one that failed to parse.
     */
    private int page_no = 1;
    /**
     * Non-empty when the intent asks for it. Back then starts ForYouActivity on a cleared task
     * before this activity finishes.
     */
    private String from_home = "";
    /**
     * True while the comment panel is open. End-of-video auto-advance is skipped while it is true.
     */
    private boolean isCommentVisible = false;
    /**
     * The device's Settings.Secure.ANDROID_ID, sent with SendAndroidLogs reports. It stays empty
     * if the lookup throws.
     */
    String androidId = "";
    /**
     * Handler and runnable that run updateProgressBar about once a second while a player exists.
     * onPlayerStateChanged starts the loop when playback reaches READY.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            updateProgressBar();
        }
    };
    /**
     * Set to true when the current player first reaches READY, and reset by releaseExoPlayer.
     * Time-played records are written only while it is true, and the start-up metrics only once
     * per player.
     */
    private boolean isPlayed = false;
    /**
     * Either "cache" (the local playlist is playing) or "cdn" (streaming). It is appended to the
     * start-up metric name, and onResume reopens the local playlist only in the "cache" case.
     */
    private String cdn = "cache";
    /**
     * Set in onPause and cleared at the end of onResume. While it is set, READY pauses playback,
     * setExoPlayerFromCdn does not autoplay, and DownloadTsReaderFiles does nothing.
     */
    private boolean isPaused = false;
    private String next = "";
    private String previous = "";
    /**
     * Total comment count from the last fetchTopicComment response. The comment list requests
     * another page only while this count is above the number of comments loaded.
     */
    private int count_comment = 0;
    /**
     * Comment page index; showComment resets it to 0. fetchTopicComment uses an offset of page *
     * 15 and fetchTopicCuurentComment uses page * 10.
     */
    private int page = 0;
    private String url = "";
    private int count = 0;
    private boolean isDarkMode = true;
    private boolean isLoggedIn = false;
    /**
     * Referral code sent by saveReferCode. It falls back to "NOTRACK" when Paper has no "code".
     */
    private String referal_code = "NOTRACK";
    /**
     * While true, onPlayerStateChanged pauses playback as soon as it becomes ready. close() clears
     * it.
     */
    private boolean showingDialog = false;
    private long startTimeVideo = 0L;
    int sharePlatform = 0;
    /**
     * Facebook token watcher. Every new non-null token starts loadUserProfile, which logs the user
     * in on the backend. onDestroy stops it.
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
     * Paging links from the comment endpoints, rewritten from http to https. next_url is captured
     * once by fetchTopicCuurentComment and then advanced by fetchNextComment.
     */
    private String prev_url = "";
    private String next_url = "";
    /**
     * Non-empty only while fetchTopicCuurentComment's request is in flight.
     * fetchTopicCuurentComment and fetchNextComment honour isLoadingComment only while this field
     * is non-empty.
     */
    private String current_url = "";
    /**
     * Busy flag for the comment loaders. fetchPreviousComment always honours it, the anchored
     * loaders honour it only together with current_url, and fetchTopicComment ignores it.
     */
    private boolean isLoadingComment = false;
    /**
     * Index, within the fetched page, of the comment named by comment_id. It drives the scroll
     * after fetchTopicCuurentComment.
     */
    private int scroll_to = 0;
    /**
     * Limits SendAndroidLogs to one error report per player. playVideo and setExoPlayerFromCdn
     * clear it when they build a new player.
     */
    boolean isErrorSent = false;
    /**
     * Time at which readTsFileReader last moved to a new segment.
     */
    long tsTime = 0L;
    /**
     * Handler for runnable_close. onProgressUpdate posts the runnable 5 s after an upload
     * completes, and onPause removes it if it has not run yet.
     */
    Handler handler_close = new Handler();
    Runnable runnable_close = new Runnable() {
        @Override
        public void run() {
            Paper.book().write("close_download", "yes");
            if (download_progress != null)
                download_progress.setVisibility(View.GONE);
        }
    };

    /**
     * Reads saved settings and login state from Paper and applies language and theme before the
     * layout is inflated. It then collects the topics and ids passed in the intent, and finally
     * builds the views and starts loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paper must be initialised before any of the reads below.
        Paper.init(this);

        String language_val = Paper.book().read("language");

        // A missing or empty saved language falls back to Hindi. Both the language id and the
        // locale are derived from the resulting name.
        if (language_val != null && !language_val.isEmpty()) {
            selected_language = language_val;
        } else selected_language = "Hindi";

        selected_language_id = HelperMethods.getLanguageId(selected_language);

        // The locale is applied before setContentView, so strings resolved while the layout
        // inflates follow the chosen language.
        setLocale(HelperMethods.getLocaleLanguage(selected_language));

        String darkValue = Paper.book().read("dark_mode");

        // Only the exact value "yes" selects the dark theme. setTheme has to run before
        // setContentView to affect the inflated views.
        if (darkValue != null && !darkValue.isEmpty() && darkValue.equals("yes")) {
            isDarkMode = true;
            setTheme(R.style.darkTheme);
        } else {
            isDarkMode = false;
            setTheme(R.style.AppTheme);
        }

        // Window features must be requested before the content view is set, which is why this step
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_landing_legacy);   // its views differ in type from the current player's activity_landing

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Without a connection this starts NoInternetPage and returns early. In that case none of
        // the view binding, topic loading or login setup below runs for this instance.
        if (!DorvoVikUtils.amIConnect(LandingActivity.this)) {
            startActivity(new Intent(LandingActivity.this, NoInternetPage.class));
            return;
        }

        try {

            // Screen size is kept in Constants. setListener later sizes the comment panel to half
            // of SCREEN_HEIGHT.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;

            Constants.SCREEN_HEIGHT = height;
            Constants.SCREEN_WIDTH = width;

        } catch (Exception e) {
            e.printStackTrace();
        }

        String auth_token = Paper.book().read("access_token");
        String guest_user = Paper.book().read("guest_user");

        // The user counts as logged in when a token is stored and guest_user is not "1". A guest
        // keeps the token in auth while isLoggedIn stays false.
        if (auth_token != null && !auth_token.isEmpty()) {
            auth = auth_token;
            isLoggedIn = true;

            if (guest_user != null && !guest_user.isEmpty() && guest_user.equals("1")) {
                isLoggedIn = false;
            }
        } else {
            auth = "";
            isLoggedIn = false;
        }

        String code = Paper.book().read("code");

        if (code != null && !code.isEmpty()) {
            referal_code = code;
        } else referal_code = "NOTRACK";

        String ip = Paper.book().read("ip");

        if (ip != null && !ip.isEmpty()) {
            user_ip = ip;
        } else user_ip = "";

        try {
            // The lookup is wrapped because a failure here should only leave androidId empty.
            androidId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }


        gif = findViewById(R.id.gif_bolo);

        // In dark mode the loading gif is replaced by the white logo drawable.
        if (isDarkMode) {
            Glide.with(this).load(getResources().getDrawable(R.drawable.progress_logo_white)).into(gif);
        }

        ids = new ArrayList<>();
        topics = new ArrayList<>();
        comments = new ArrayList<>();
        loginButton = (LoginButton) findViewById(R.id.login_button);
        // Liked comment ids are stored as one comma-separated string. For example, "12,40" becomes
        // ["12", "40"]. When nothing is stored the list starts empty.
        String s = Paper.book().read("like_user");

        if (s != null) {
            String s2[] = s.split(",");
            users_like = new ArrayList<String>(Arrays.asList(s2));
        } else {
            users_like = new ArrayList<>();
        }

        if (getIntent().hasExtra("id")) {
            topic_id = getIntent().getStringExtra("id");
        }

        if (getIntent().hasExtra("comment_id")) {
            comment_id = getIntent().getStringExtra("comment_id");
        }

        if (getIntent().hasExtra("from_home")) {
            from_home = getIntent().getStringExtra("from_home");
        }

        // A topic passed directly is put first in the list. initializeViews and getParticularTopic
        // then treat it as the starting item.
        if (getIntent().hasExtra("topic")) {
            current_topic = (Topic) getIntent().getSerializableExtra("topic");
            topics.add(current_topic);
        }

        // comma separated ids of the topics whose video is not stored locally yet
        String str = "";

        ArrayList<Topic> test;

        // Each topic from the video_bytes extra is added once, using ids to skip repeats. Topics
        // whose playlist file is not yet in .content are queued for extractM3U8.
        if (getIntent().hasExtra("video_bytes") && (test = (ArrayList<Topic>) getIntent().getSerializableExtra("video_bytes")) != null) {

            for (Topic topic :
                    test) {
                if (!ids.contains(topic.getId())) {
                    topics.add(topic);
                    ids.add(topic.getId());

                    File filepath = Environment.getExternalStorageDirectory();
                    File dir = new File(filepath.getAbsolutePath()
                            + "/dorvovik/.content");

                    // The folder is created on first use, with read and write access limited to
                    // the owner.
                    if (!dir.exists()) {
                        dir.mkdirs();
                        dir.setWritable(true, true);
                        dir.setReadable(true, true);
                    }

                    // Escaped slashes are removed and the last path segment becomes the local
                    // playlist name. For example, ".../abc/index.m3u8" maps to "index.m3u8".
                    String array[] = topic.getVideo_cdn().replaceAll("\\\\", "").split("/");

                    File file_to_down = new File(dir, "/" + array[array.length - 1]);

                    // Missing ids are joined with trailing commas. For ids 5 and 9 the string
                    // becomes "5,9,", and extractM3U8 trims the final comma.
                    if (!file_to_down.exists()) {
                        str += topic.getId() + ",";
                    }
                }
            }
        }

        // An empty string makes extractM3U8 do nothing, so no request is sent when every playlist
        // is already cached.
        extractM3U8(str);

        String granted = Paper.book().read("has_permission_granted");

        // Permissions are requested only while the flag is unset. requestPermission writes it
        // straight away whatever the user answers, so the prompt appears on the first launch only.
        if (granted == null || granted.isEmpty()) {

            if (!checkPermission()) {
                requestPermission();
            } else Paper.book().write("has_permission_granted", "yes");
        }

        // Starting position in the topic list, defaulting to the first item.
        current_item_position = getIntent().getIntExtra("position", 0);

        if (getIntent() != null && getIntent().hasExtra("category")) {
            category = (Category) getIntent().getSerializableExtra("category");
        }

        if (getIntent() != null && getIntent().hasExtra("page_no")) {

            // The default of 2 applies only when the extra exists but is not an int; without the
            // extra, page_no stays 1.
            page_no = getIntent().getIntExtra("page_no", 2);
        }

        // A deep link is parsed by stripping the known video link prefix and taking the second
        // path segment. For example, "7/123/slug" gives "123". A topic/ link takes the first
        // segment after its prefix instead. An intent with an action but no data throws here, and
        // the catch leaves topic_id unchanged.
        if (getIntent().getAction() != null) {
            Uri appLinkData = getIntent().getData();

            try {
                topic_id = appLinkData.toString().replace("https://www.shortvideo.example/video_bytes/", "").split("/")[1];

                if (appLinkData.toString().contains("topic/")) {
                    topic_id = appLinkData.toString().replace("https://www.shortvideo.example/topic/", "").split("/")[0];
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (getIntent().hasExtra("user_id")) {
            user_id = getIntent().getStringExtra("user_id");
        }

        // The version check runs on every creation, before any views are set up.
        new CheckAppVersionUtils().checkAppVersion(this);

        // initializeViews runs after topics, ids, topic_id and current_item_position are filled
        // in, because the adapter and the choice of data source depend on them.
        initializeViews();

        getUserDetails();

        // Default target for the share-by-file flow until one of the share buttons changes it.
        sharePlatform = PLATFORM_WHATSAPP;
    }

    /**
     * Binds the views and builds PlayerAdapter on the shared topics list. It then picks the first
     * data source: topics already present, a user feed, the popular feed, or one topic fetched by
     * id.
     */
    private void initializeViews() {

        text_duplicate = findViewById(R.id.text_duplicate);
        comment_text = findViewById(R.id.comment_text);
        be_the_first_to_comment = findViewById(R.id.be_the_first_to_comment);
        progressBar = findViewById(R.id.progress);
        suggetions_rv = findViewById(R.id.suggetions_rv);
        edit_title_et = findViewById(R.id.edit_title_et);
        download = findViewById(R.id.download);
        tv_posting_comment = findViewById(R.id.tv_posting_comment);

        // The "posting" label stays hidden until the send button starts a post.
        tv_posting_comment.setVisibility(View.GONE);
        player_rv = findViewById(R.id.player_rv);
        comment_rv = findViewById(R.id.comment_rv);
        comment_rl = findViewById(R.id.comment_rl);
        user_comment = findViewById(R.id.user_comment);
        iv_back_comment = findViewById(R.id.iv_back_comment);
        progress_bar_uploading_precent = findViewById(R.id.progress_bar_uploading_precent);
        submit = findViewById(R.id.submit);
        ll_selected_comment = findViewById(R.id.ll_selected_comment);
        load_previous = findViewById(R.id.load_previous);
        load_next = findViewById(R.id.load_next);
        iv_close_selected_comment = findViewById(R.id.iv_close_selected_comment);
        iv_delete_selected_comment = findViewById(R.id.iv_delete_comment);
        iv_edit_comment = findViewById(R.id.iv_edit_comment);
        iv_user_profile_pic = findViewById(R.id.iv_user_profile_pic);
        tv_comment_count = findViewById(R.id.tv_comment_count);
        progress_rl = findViewById(R.id.progress_rl);
        popular_video_ll = findViewById(R.id.popular_video_ll);
        download_progress = findViewById(R.id.download_progress);
        close = findViewById(R.id.close);
        upper_title = findViewById(R.id.upper_title);
        vb_image = findViewById(R.id.vb_image);
        progress_uploading = findViewById(R.id.progress_uploading);

        if (topic_id.isEmpty() && topics == null) {
            topics = new ArrayList<>();
        }

        // Dismissing the upload panel by hand has the same effect as runnable_close.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Paper.book().write("close_download", "yes");
                if (download_progress != null)
                    download_progress.setVisibility(View.GONE);
            }
        });

        // The adapter is given the id of the starting topic so it can mark that item as current.
        // When the index is out of range it gets an empty id and no current_topic is chosen here.
        if (current_item_position < topics.size()) {
            playerAdapter = new PlayerAdapter(topics, LandingActivity.this, topics.get(current_item_position).getId(), isLoggedIn, auth);

            if (current_topic == null) {
                current_topic = topics.get(current_item_position);
            }
        } else
            playerAdapter = new PlayerAdapter(topics, LandingActivity.this, "", isLoggedIn, auth);

        // A vertical layout manager combined with PagerSnapHelper makes each scroll settle on
        // exactly one full-screen item.
        player_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        PagerSnapHelper snapHelper = new PagerSnapHelper();

        snapHelper.attachToRecyclerView(player_rv);

        player_rv.setAdapter(playerAdapter);

        playerAdapter.setmListener(LandingActivity.this);

        if (current_item_position < topics.size())
            player_rv.scrollToPosition(current_item_position);

        // A topic id from the intent or a deep link takes priority and goes through
        // getParticularTopic. Otherwise an empty list starts the user feed when user_id is set,
        // and the popular feed when it is not. The loading overlay stays visible until those
        // responses arrive.
        if (topic_id.isEmpty()) {

            if (topics.size() > 0) {

                if (current_topic == null) {
                    current_topic = topics.get(0);
                }
            } else {

                progress_rl.setVisibility(View.VISIBLE);

                if (user_id != null && !user_id.isEmpty()) {

                    // The user feed always starts from its first page here.
                    topic_page = 1;
                    fetchVideoBytesUser();
                } else {
                    fetchVideoBytes();
                }
            }

        } else {
            progress_rl.setVisibility(View.VISIBLE);
            getParticularTopic();
        }

        // Listeners are attached last because they read views bound above and
        // Constants.SCREEN_HEIGHT set in onCreate.
        setPicWithGlide();

        setListener();

    }

    /**
     * Signs out of Firebase and the Google client before starting sign-in, so the next attempt
     * does not reuse the previous account. signIn dereferences mGoogleSignInClient, which only
     * showLogInDialog creates, so this must run after the login dialog has been shown.
     */
    @Override
    public void googleLogin() {
        mAuth = FirebaseAuth.getInstance();

        if (mAuth != null) {
            mAuth.signOut();
        }

        if (mGoogleSignInClient != null)
            mGoogleSignInClient.signOut();

        signIn();

    }



    /**
     * Verifies the phone number and OTP with the backend. The "message" in the response picks one
     * of three success paths: a new account, an existing account with its profile, or a bare
     * token. Any other message shows a retry toast, and a body with no "message" changes nothing.
     */
    @Override
    public void phoneNumberLogin(String phone_number, String otp) {
        // Each call replaces the activity's requestQueue field with a new queue.
        requestQueue = Volley.newRequestQueue(LandingActivity.this);

        Log.d(TAG, "phoneNumberLogin: ");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.dorvovik.com/api/v1/otp/verify/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: login");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("message")) {
                                // "User created" stores the tokens, registers the device, records
                                // user_id and sends the referral code. "User Logged In" also
                                // stores the profile fields and switches locale. "OTP Validated"
                                // stores only the tokens.
                                switch (jsonObject.getString("message")){
                                    case "User created":
                                        Log.d(TAG, "onResponse: 0");
                                        Paper.book().write("username", jsonObject.getString("username"));
                                        Paper.book().write("access_token", jsonObject.getString("access_token"));
                                        Paper.book().write("refresh_token", jsonObject.getString("refresh_token"));
                                        auth = JsonUtils.getJsonValueFromKey(jsonObject,"access_token");
                                        // sentFirebaseToken registers the device against the
                                        // access token that was just returned.
                                        sentFirebaseToken(jsonObject.getString("access_token"));
                                        if (jsonObject.has("user")) {
                                            JSONObject userJson = jsonObject.getJSONObject("user");
                                            if (userJson.has("userprofile")) {
                                                JSONObject userProfileJson = userJson.getJSONObject("userprofile");
                                                if (userProfileJson.has("user")) {
                                                    Paper.book().write("user_id", userProfileJson.getString("user"));
                                                    // user_id is updated here because saveReferCode,
                                                    // which runs at the end of this branch, sends it.
                                                    user_id = userProfileJson.getString("user");
                                                }
                                            }
                                        }
                                        // The same sequence follows every successful login: the
                                        // adapter gets the token, the guest flag is cleared and
                                        // the login dialog is closed.
                                        isLoggedIn = true;
                                        if (playerAdapter != null)
                                            playerAdapter.setAuth(auth);
                                        Paper.book().write("guest_user", "");
                                        if (loginFragment != null)
                                            loginFragment.dismiss();
                                        try {
                                            // The input was switched to TYPE_NULL for logged-out
                                            // users in setListener; normal text input is restored
                                            // here.
                                            edit_title_et.setInputType(InputType.TYPE_CLASS_TEXT);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            if (commentArrayAdapter != null)
                                                commentArrayAdapter.setLoggedIn(true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            // The account moves from the install messaging topic
                                            // to the signup topic.
                                            FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_signup");
                                            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_install");
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        // Only a new account sends the referral code.
                                        saveReferCode();
                                        break;
                                    case "User Logged In":
                                        Log.d(TAG, "onResponse: 1");
                                        Paper.book().write("username", jsonObject.getString("username"));
                                        Paper.book().write("access_token", jsonObject.getString("access_token"));
                                        Paper.book().write("refresh_token", jsonObject.getString("refresh_token"));
                                        auth = JsonUtils.getJsonValueFromKey(jsonObject,"access_token");
                                        sentFirebaseToken(jsonObject.getString("access_token"));
                                        if (jsonObject.has("user")) {
                                            JSONObject userJson = jsonObject.getJSONObject("user");
                                            if (userJson.has("userprofile")) {
                                                JSONObject userProfileJson = userJson.getJSONObject("userprofile");
                                                if (userProfileJson.has("name")) {
                                                    Paper.book().write("name", userProfileJson.getString("name"));
                                                }
                                                if (userProfileJson.has("user")) {
                                                    Paper.book().write("user_id", userProfileJson.getString("user"));
                                                    userProfileJson.getString("user");
                                                }
                                                if (userProfileJson.has("profile_pic")) {
                                                    Paper.book().write("user_image", userProfileJson.getString("profile_pic"));
                                                }
                                                if (userProfileJson.has("d_o_b")) {
                                                    Paper.book().write("d_o_b", userProfileJson.getString("d_o_b"));
                                                }
                                                if (userProfileJson.has("sub_category")) {
                                                    JSONArray jsonArray = userProfileJson.getJSONArray("sub_category");
                                                    String user_categories = "";
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        user_categories = user_categories + jsonArray.get(i).toString() +",";
                                                    }
                                                    Paper.book().write("categories", user_categories);
                                                }
                                                // Profile language ids map to locale codes: "1" to
                                                // en, "3" to ta, "4" to te, "5" to bn, "6" to kn,
                                                // "7" to ml, "8" to gu and "9" to mr. Anything else,
                                                // including "2", "10" and "11", falls back to hi.
                                                String language = JsonUtils.getStringValueFromJsonKey(userProfileJson, "language");
                                                switch (language){
                                                    case "1":{
                                                        setLocale("en");
                                                        break;
                                                    }
                                                    case "3":{
                                                        setLocale("ta");
                                                        break;
                                                    }
                                                    case "4":{
                                                        setLocale("te");
                                                        break;
                                                    }
                                                    case "5":{
                                                        setLocale("bn");
                                                        break;
                                                    }
                                                    case "6":{
                                                        setLocale("kn");
                                                        break;
                                                    }
                                                    case "7":{
                                                        setLocale("ml");
                                                        break;
                                                    }
                                                    case "8":{
                                                        setLocale("gu");
                                                        break;
                                                    }
                                                    case "9":{
                                                        setLocale("mr");
                                                        break;
                                                    }
                                                    default:{
                                                        setLocale("hi");
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        isLoggedIn = true;
                                        if (playerAdapter != null)
                                            playerAdapter.setAuth(auth);
                                        Paper.book().write("guest_user", "");
                                        if (loginFragment != null)
                                            loginFragment.dismiss();
                                        try {
                                            edit_title_et.setInputType(InputType.TYPE_CLASS_TEXT);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            if (commentArrayAdapter != null)
                                                commentArrayAdapter.setLoggedIn(true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_signup");
                                            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_install");
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        break;
                                    case "OTP Validated":
                                        Log.d(TAG, "onResponse: 2");
                                        Paper.book().write("username", jsonObject.getString("username"));
                                        Paper.book().write("access_token", jsonObject.getString("access_token"));
                                        auth = JsonUtils.getJsonValueFromKey(jsonObject,"access_token");
                                        Paper.book().write("refresh_token", jsonObject.getString("refresh_token"));
                                        isLoggedIn = true;
                                        if (playerAdapter != null)
                                            playerAdapter.setAuth(auth);
                                        Paper.book().write("guest_user", "");
                                        if (loginFragment != null)
                                            loginFragment.dismiss();
                                        try {
                                            edit_title_et.setInputType(InputType.TYPE_CLASS_TEXT);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            if (commentArrayAdapter != null)
                                                commentArrayAdapter.setLoggedIn(true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_signup");
                                            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_install");
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        break;
                                    default:
                                        showToast("Please Try Again.");
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // The token is pushed to the adapter again after any outcome, including a
                        // body that failed to parse.
                        if (playerAdapter != null)
                            playerAdapter.setAuth(auth);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog's progress is hidden first. With no network response a
                // slow-connection toast is shown; otherwise the server's "message" is shown when
                // the body is JSON that contains one.
                if (loginFragment != null) {
                    loginFragment.hideDialog();
                }
                try {
                    if (error == null || error.networkResponse == null) {
                        showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                        Log.d("error_message", "showVolleyError: no Response");
                        return;
                    }

                    String result = null;
                    try {
                        // The raw error body is decoded as UTF-8 before it is parsed. An
                        // unsupported encoding falls back to the slow-connection toast.
                        result = new String(error.networkResponse.data,
                                "UTF-8");
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String message = jsonObject.getString("message");
                            showToast(message);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        Log.e("error_message", "showVolleyError: "+ result);
                    } catch (UnsupportedEncodingException en) {
                        showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                    }

                } catch (Exception e) {
                    showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                    e.printStackTrace();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Maps the saved language name to the backend id, with an unknown or missing name
                // giving "2". For example, "Tamil" sends "3".
                String selected_language_id;
                String selected_language = (String) Paper.book().read("language");
                if (selected_language == null || selected_language.isEmpty()) {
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
                }
                Map<String, String> params = new HashMap<>();
                params.put("mobile_no",phone_number);
                params.put("otp",otp);
                params.put("language",selected_language_id); //1 for english
                // The messaging token is sent as dev_id only when one is available. click_id comes
                // from Paper's "utm" value when present.
                String dev_id = FirebaseInstanceId.getInstance().getToken();
                if (dev_id != null) {
                    params.put("dev_id", dev_id);
                }
                String utm_source = (String) Paper.book().read("utm");
                if (utm_source != null && !utm_source.isEmpty())
                    params.put("click_id", utm_source);
                params.put("user_ip", user_ip);
                Log.d(TAG, "getParams: ");
                return params;            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                int mStatusCode = response.statusCode;
                return super.parseNetworkResponse(response);
            }
        };
        // Allows up to 60 s per attempt, with Volley's default number of retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
    
    /**
     * Closes and drops the login dialog, logs out of any earlier Facebook session, then clicks the
     * hidden login button to start the SDK flow. The result comes back through callbackManager in
     * onActivityResult, and the new token reaches tokenTracker, which calls loadUserProfile.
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
     * Callback from the login dialog; it only clears showingDialog so that playback may resume.
     */
    @Override
    public void close() {
        showingDialog = false;
    }

    /**
     * Asks the Graph API for the current user's profile, then posts it to the backend as a
     * facebook_login. When the backend reply has a "message" field, the tokens and profile are
     * stored and the screen switches to logged-in. This endpoint returns the tokens under "access"
     * and "refresh".
     */
    private void loadUserProfile(AccessToken newAccessToken) {
        GraphRequest request = GraphRequest.newMeRequest(
                newAccessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null profile object means the Graph request failed, and nothing is
                        // sent to the backend.
                        if (object != null) {
                            try {
                                requestQueue = Volley.newRequestQueue(LandingActivity.this);
                                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.dorvovik.com/api/v1/fb_profile_settings/",
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    if (jsonObject.has("message")) {
                                                        Paper.book().write("username", jsonObject.getString("username"));
                                                        // Tokens are written to Paper before anything else
                                                        // in this response, because every later request
                                                        // reads access_token from Paper.
                                                        Paper.book().write("access_token", jsonObject.getString("access"));
                                                        Paper.book().write("refresh_token", jsonObject.getString("refresh"));
                                                        auth = JsonUtils.getJsonValueFromKey(jsonObject, "access");
                                                        sentFirebaseToken(jsonObject.getString("access"));
                                                        if (jsonObject.has("user")) {
                                                            JSONObject userJson = jsonObject.getJSONObject("user");
                                                            if (userJson.has("userprofile")) {
                                                                JSONObject userProfileJson = userJson.getJSONObject("userprofile");
                                                                if (userProfileJson.has("name")) {
                                                                    Paper.book().write("name", userProfileJson.getString("name"));
                                                                }
                                                                if (userProfileJson.has("user")) {
                                                                    Paper.book().write("user_id", userProfileJson.getString("user"));
                                                                }
                                                                if (userProfileJson.has("profile_pic")) {
                                                                    Paper.book().write("user_image", userProfileJson.getString("profile_pic"));
                                                                }
                                                                if (userProfileJson.has("d_o_b")) {
                                                                    Paper.book().write("d_o_b", userProfileJson.getString("d_o_b"));
                                                                }
                                                                if (userProfileJson.has("sub_category")) {
                                                                    JSONArray jsonArray = userProfileJson.getJSONArray("sub_category");
                                                                    String user_categories = "";
                                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                                        user_categories = user_categories + jsonArray.get(i).toString() + ",";
                                                                    }
                                                                    Paper.book().write("categories", user_categories);
                                                                }
                                                            }
                                                        }
                                                        isLoggedIn = true;
                                                        Paper.book().write("guest_user", "");
                                                        if (loginFragment != null)
                                                            loginFragment.dismiss();
                                                        if (playerAdapter != null)
                                                            playerAdapter.setAuth(auth);
                                                        try {
                                                            edit_title_et.setInputType(InputType.TYPE_CLASS_TEXT);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            if (commentArrayAdapter != null)
                                                                commentArrayAdapter.setLoggedIn(true);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_signup");
                                                            FirebaseMessaging.getInstance().unsubscribeFromTopic("dorvovik_install");
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        // Only a reply reporting a new account triggers the
                                                        // referral code update.
                                                        if (jsonObject.getString("message").equals("User created")) {
                                                            saveReferCode();
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    showToast("Please Try Again.");
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        try {
                                            if (error == null || error.networkResponse == null) {
                                                showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                                                Log.d("error_message", "showVolleyError: no Response");
                                                return;
                                            }

                                            String result = null;
                                            try {
                                                result = new String(error.networkResponse.data,
                                                        "UTF-8");
                                                try {
                                                    JSONObject jsonObject = new JSONObject(result);
                                                    String message = jsonObject.getString("message");
                                                    showToast(message);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                Log.e("error_message", "showVolleyError: " + result);
                                            } catch (UnsupportedEncodingException en) {
                                                showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                                            }

                                        } catch (Exception e) {
                                            showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                                            e.printStackTrace();
                                        }
                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        // Each field starts empty, so a missing Graph field still
                                        // produces a complete request.
                                        String firstname = "", lastname = "", id = "", profile_pic = "";
                                        try {
                                            if (object.has("picture")) {
                                                profile_pic = object.getJSONObject("picture").getJSONObject("data").getString("url");
                                            }
                                            if (object.has("first_name")) {
                                                firstname = object.getString("first_name");
                                            }
                                            if (object.has("last_name")) {
                                                lastname = object.getString("last_name");
                                            }
                                            if (object.has("id")) {
                                                id = object.getString("id");
                                            }
                                            if (object.has("name")) {
                                                firstname = object.getString("name");
                                            }
                                        } catch (JSONException e) {
                                            // keep the values read so far
                                        }
                                        // The identity fields are sent together as one JSON string
                                        // in extra_data.
                                        JSONObject extra_data = new JSONObject();
                                        try {
                                            extra_data.put("id", id);
                                            extra_data.put("first_name", firstname);
                                            extra_data.put("last_name", lastname);
                                            extra_data.put("name", firstname + " " + lastname);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        Map<String, String> params = new HashMap<>();
                                        params.put("activity", "facebook_login");
                                        params.put("profile_pic", profile_pic);
                                        params.put("name", firstname + " " + lastname);
                                        params.put("categories", "");
                                        params.put("bio", "");
                                        params.put("about", "");
                                        params.put("extra_data", String.valueOf(extra_data));
                                        params.put("refrence", "facebook");
                                        params.put("language", selected_language_id); //1 for english
                                        String utm_source = (String) Paper.book().read("utm");
                                        if (utm_source != null && !utm_source.isEmpty())
                                            params.put("click_id", utm_source);
                                        params.put("user_ip", user_ip);

                                        return params;
                                    }

                                    @Override
                                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                                        int mStatusCode = response.statusCode;
                                        return super.parseNetworkResponse(response);
                                    }
                                };
                                // Allows up to 120 s per attempt, with Volley's default number of
                                // retries.
                                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                                        120000,
                                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                requestQueue.add(stringRequest);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // The Graph fields requested, as a comma-separated list.
        parameters.putString("fields", "id,name,picture,email,gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Launches the Google account chooser. The account it returns is handled by onActivityResult
     * under request code 101.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 101);
    }

    /**
     * Passes each result to the Facebook callback manager, when one exists, before handling the
     * Google sign-in result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // getResult throws ApiException when sign-in fails or is cancelled. That case is only
        // logged, and the login dialog stays as it is.
        if (requestCode == 101) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                Log.w(TAG, "Google sign in failed", e);
            }
        }
    }

    /**
     * Exchanges the Google ID token for a Firebase credential. The ID token is present only
     * because showLogInDialog requested it in its sign-in options. mAuth is set by googleLogin
     * beforehand.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = mAuth.getCurrentUser();
                            updateUI(user);
                        } else {
                            updateUI(null);
                        }
                    }
                });
    }

    // Logs the Google user in on the server and stores the returned profile locally.
    private void updateUI(final FirebaseUser user) {
        if (user != null) {
            requestQueue = Volley.newRequestQueue(this);
            // Posts the Firebase user's profile to the backend as a google_login. The reply has
            // the same shape as the Facebook one, with tokens under "access" and "refresh".
            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.app-backend.example/api/v1/fb_profile_settings/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                final JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.has("message")) {
                                    Paper.book().write("username", jsonObject.getString("username"));
                                    Paper.book().write("access_token", jsonObject.getString("access"));
                                    Paper.book().write("refresh_token", jsonObject.getString("refresh"));
                                    auth = JsonUtils.getJsonValueFromKey(jsonObject, "access");


                                    sentFirebaseToken(jsonObject.getString("access"));
                                    if (jsonObject.has("user")) {
                                        JSONObject user = jsonObject.getJSONObject("user");
                                        if (user.has("userprofile")) {
                                            JSONObject userprofile = user.getJSONObject("userprofile");


                                            if (userprofile.has("name")) {
                                                Paper.book().write("name", userprofile.getString("name"));

                                            }
                                            if (userprofile.has("user")) {
                                                Paper.book().write("user_id", userprofile.getString("user"));
                                                // user_id is kept in the field as well because
                                                // saveReferCode, called below for a new account,
                                                // sends it.
                                                user_id = JsonUtils.getJsonValueFromKey(userprofile, "user");

                                            }
                                            if (userprofile.has("profile_pic")) {
                                                Paper.book().write("user_image", userprofile.getString("profile_pic"));

                                            }

                                            if (userprofile.has("d_o_b")) {
                                                Paper.book().write("d_o_b", userprofile.getString("d_o_b"));

                                            }
                                            if (userprofile.has("sub_category")) {
                                                JSONArray cat = userprofile.getJSONArray("sub_category");
                                                String catString = "";
                                                for (int j = 0; j < cat.length(); j++) {

                                                    catString = catString + cat.get(j).toString() + ",";
                                                }
                                                Paper.book().write("categories", catString);
                                            }
                                            String language = JsonUtils.getStringValueFromJsonKey(userprofile, "language");
                                            switch (language) {

                                                case "1":
                                                    setLocale("en");
                                                    break;
                                                case "3":
                                                    setLocale("ta");
                                                    break;
                                                case "4":
                                                    setLocale("te");
                                                    break;
                                                case "5":
                                                    setLocale("bn");
                                                    break;
                                                case "6":
                                                    setLocale("kn");
                                                    break;
                                                case "7":
                                                    setLocale("ml");
                                                    break;
                                                case "8":
                                                    setLocale("gu");
                                                    break;
                                                case "9":
                                                    setLocale("mr");
                                                    break;
                                                default:
                                                    setLocale("hi");
                                                    break;
                                            }


                                        }
                                    }
                                    // A new account sends the referral code before the login flags
                                    // are set.
                                    String msg = jsonObject.getString("message");
                                    if (msg.equals("User created")) {
                                        saveReferCode();
                                    }
                                    isLoggedIn = true;
                                    Paper.book().write("guest_user", "");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // This runs even when the body failed to parse or had no "message":
                            // the login UI is closed either way.
                            if (loginFragment != null)
                                loginFragment.dismiss();

                            if (playerAdapter != null)
                                playerAdapter.setAuth(auth);


                            try {

                                edit_title_et.setInputType(InputType.TYPE_CLASS_TEXT);
                            } catch (Exception e) {
                                e.printStackTrace();

                            }


                            try {
                                if (commentArrayAdapter != null)
                                    commentArrayAdapter.setLoggedIn(true);
                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The same error handling as the other login requests: a server "message"
                    // toast when the body is readable, otherwise the slow-connection toast.
                    if (loginFragment != null)
                        loginFragment.hideDialog();
                    try {
                        if (error != null && error.networkResponse != null) {

                            try {
                                String responseBody = new String(error.networkResponse.data, "UTF-8");
                                try {
                                    JSONObject jsonObject = new JSONObject(responseBody);
                                    showToast(jsonObject.getString("message"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Log.e("error_message", "showVolleyError: " + responseBody);
                            } catch (UnsupportedEncodingException e) {

                                showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                            }
                        } else {
                            showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                            Log.d("error_message", "showVolleyError: no Response");

                        }
                    } catch (Exception e) {
                        showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                        e.printStackTrace();
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    String language = Paper.book().read("language");
                    if (language == null || language.isEmpty()) {
                        language = "Hindi";
                    }
                    // The language id starts at "2", so a name not listed below keeps that value.
                    // For example, "Punjabi" sends "10" and "Oddish" sends "2".
                    String en = "2";
                    switch (language) {

                        case "Hindi":
                            en = "2";
                            break;
                        case "English":
                            en = "1";
                            break;
                        case "Tamil":
                            en = "3";
                            break;
                        case "Telugu":
                            en = "4";
                            break;
                        case "Bengali":
                            en = "5";
                            break;
                        case "Kannada":
                            en = "6";
                            break;
                        case "Malayalam":
                            en = "7";
                            break;
                        case "Gujrati":
                            en = "8";
                            break;
                        case "Marathi":
                            en = "9";
                            break;
                        case "Punjabi":
                            en = "10";
                            break;
                        case "Oriya":
                            en = "11";
                            break;
                    }


                    // Every Firebase user field is null-checked and replaced by an empty string.
                    String photoUrl = "";
                    if (user.getPhotoUrl() != null) {
                        photoUrl = user.getPhotoUrl().toString();
                    }
                    String name = "";
                    if (user.getDisplayName() != null) {
                        name = user.getDisplayName();
                    }
                    String id = "";
                    if (user.getUid() != null) {
                        id = user.getUid();
                    }

                    JSONObject jsonobj = new JSONObject();
                    try {


                        jsonobj.put("google_id", id);
                        jsonobj.put("first_name", name);
                        jsonobj.put("profile_pic", photoUrl);
                        jsonobj.put("last_name", "");
                        jsonobj.put("name", name + " ");
                        // The email is read in its own try, so a failure there still sends the
                        // other fields.
                        try {
                            String email = user.getEmail();

                            jsonobj.put("email", email);

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Map<String, String> params = new HashMap<String, String>();

                    params.put("activity", "google_login");
                    params.put("profile_pic", photoUrl);
                    params.put("name", name + " ");
                    params.put("categories", "");
                    params.put("bio", "");
                    params.put("about", "");
                    params.put("extra_data", jsonobj.toString());
                    params.put("refrence", "google");
                    params.put("language", en);
                    String utm = Paper.book().read("utm");
                    if (utm != null && !utm.isEmpty()) {
                        params.put("click_id", utm);
                    }
                    params.put("user_ip", user_ip);

                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    int mStatusCode = response.statusCode;
                    return super.parseNetworkResponse(response);
                }
            };
            // Allows 120 s per attempt, one retry and a backoff multiplier of 1.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1));

            requestQueue.add(postRequest);

        }

    }

    /**
     * Fire-and-forget update of the referral code. Both the response and any error are ignored. It
     * sends referal_code, the current user_id field, and the optional click_id, pid and
     * referral_dump values from Paper, plus the device's ANDROID_ID.
     */
    private void saveReferCode() {
        RequestQueue queue = Volley.newRequestQueue(LandingActivity.this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.app-backend.example/referral-code/update/",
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


                Map<String, String> params = new HashMap<String, String>();


                params.put("code", referal_code);
                params.put("user_id", user_id);
                String clickId = Paper.book().read("click_id");
                if (clickId != null && !clickId.isEmpty()) {
                    params.put("click_id", clickId);
                }
                String pid = Paper.book().read("pid");
                if (pid != null && !pid.isEmpty()) {
                    params.put("pid", pid);
                }

                try {
                    params.put("android_id", Settings.Secure.getString(LandingActivity.this.getContentResolver(),
                            Settings.Secure.ANDROID_ID));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String androidDump = Paper.book().read("android_dump");
                if (androidDump != null && !androidDump.isEmpty()) {
                    params.put("referral_dump", androidDump);
                }
                return params;
            }

        };

        try {
            // Allows 10 s and no retries, so the update is tried exactly once.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 2f));
        } catch (Exception e) {
            e.printStackTrace();
        }
        queue.add(postRequest);
    }

    /**
     * Registers this device for push messages under the given access token. Volley calls getParams
     * only when it sends the request, so assigning token in the completion callback just before
     * the request is queued puts the fresh value into reg_id.
     */
    private void sentFirebaseToken(String access_token) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.app-backend.example/api/v1/register_device/",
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

                Map<String, String> params = new HashMap<String, String>();
                params.put("reg_id", token);
                try {
                    params.put("dev_id", Settings.Secure.getString(LandingActivity.this.getContentResolver(),
                            Settings.Secure.ANDROID_ID));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                params.put("device_model", DorvoVikUtils.getDeviceModel());
                params.put("manufacturer", DorvoVikUtils.getDeviceManufacture());
                params.put("current_version", "3.1.7");
                params.put("device_type", "1");

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The header uses the token passed in rather than the one stored in Paper, because
                // the caller has just received it.
                headers.put("Authorization", "Bearer " + access_token);
                return headers;
            }
        };

        // The device is registered only once the Firebase token is known.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // If the instance id lookup fails, the request is never queued and the
                        // device stays unregistered.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }
                        token = task.getResult().getToken();
                        try {
                            // Same policy as the referral request: 10 s timeout, no retries.
                            // Errors are handed to DorvoVikUtils.showVolleyError.
                            postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 2f));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        requestQueue.add(postRequest);
                    }
                });
    }


    /**
     * Returns true only when storage, microphone and camera are all granted.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for storage, microphone and camera under request code 1000, which equals
     * REQUEST_PERMISSION_CODE. The flag is written straight away, so the prompt is not repeated
     * whatever the user answers.
     */
    private void requestPermission() {

        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA}, 1000);
        Paper.book().write("has_permission_granted", "yes");

    }

    /**
     * Handles only request code 10101, the storage request from the share flow. The first result
     * being granted resumes the pending download of vidToDownload; anything else shows a toast.
     * Results for code 1000 only update the flag.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Paper.book().write("has_permission_granted", "yes");


        if (requestCode == 10101) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (vidToDownload != null) {
                    startVideoDownload(vidToDownload);

                }

            } else {
                Toast.makeText(LandingActivity.this, "Please give storage permission to download and share the video.", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Attaches every listener for the comment panel, the player list and the comment input. The
     * comment panel height is set to half the screen height; for example, a 1920-pixel screen
     * gives 960.
     */
    private void setListener() {
        ViewGroup.LayoutParams params = comment_rl.getLayoutParams();
        double height = Constants.SCREEN_HEIGHT * 0.50;
        params.height = (int) height;

        // Closing the comment panel restores the video overlay, marks the panel as hidden so that
        // auto-advance works again, and hides the keyboard.
        iv_back_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playerAdapter != null) {
                    playerAdapter.showLayout();
                }
                isCommentVisible = false;
                comment_rl.setVisibility(View.GONE);
                user_comment.setVisibility(View.GONE);
                DorvoVikUtils.hideKeyboard(LandingActivity.this);
            }
        });

        // The two paging buttons are visible only when the anchored comment requests returned
        // previous or next links.
        load_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchPreviousComment();
            }
        });

        load_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchNextComment();
            }
        });

        // Delete asks for confirmation first. "No" only clears the selection; "yes" calls
        // deleteComment, which acts on the comment at current_position.
        iv_delete_selected_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog_delete_comment = new Dialog(LandingActivity.this);
                dialog_delete_comment.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_delete_comment.setContentView(R.layout.dialog_delete_comment);

                final Button no = dialog_delete_comment.findViewById(R.id.no);
                final Button yes = dialog_delete_comment.findViewById(R.id.yes);

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog_delete_comment != null) {
                            dialog_delete_comment.dismiss();
                        }
                        resetCommentFooterView();
                    }
                });

                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog_delete_comment != null) {
                            dialog_delete_comment.dismiss();
                        }
                        deleteComment();
                    }
                });
                dialog_delete_comment.show();
            }
        });


        // The edit dialog starts from the selected comment with its anchor tags removed and the
        // cursor at the end. Typing a hashtag or mention in it shows suggestions as a popup
        // anchored to the dialog's field.
        iv_edit_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_edit_comment = new Dialog(LandingActivity.this);
                dialog_edit_comment.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_edit_comment.setContentView(R.layout.dialog_edit_comment);

                final Button close = dialog_edit_comment.findViewById(R.id.close);
                final Button no = dialog_edit_comment.findViewById(R.id.no);
                final Button yes = dialog_edit_comment.findViewById(R.id.yes);
                final EditText title = dialog_edit_comment.findViewById(R.id.title);
                // strip anchor tags, keeping their inner text
                String s = current_comment.getComment().replaceAll("<a[^>]*>(.*?)</a>", "$1");
                title.setText(s);
                title.setSelection(title.getText().length());
                title.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // Only the last space-separated token is checked. For example, "nice #fu"
                        // looks up "#fu". Java's split drops trailing empty strings, so "nice #fun
                        // " still ends in "#fun", and that token is skipped once it is in
                        // selected_text.
                        String input = s.toString();
                        String[] splitted_text = input.split(" ");
                        if (hashes == null) {
                            hashes = new ArrayList<>();
                        }
                        if (selected_text == null) {
                            selected_text = new ArrayList<>();
                        }

                        if (splitted_text.length > 0) {
                            if (splitted_text[splitted_text.length - 1].startsWith("#")) {
                                if (!selected_text.contains(splitted_text[splitted_text.length - 1])) {
                                    searchHashWords(splitted_text[splitted_text.length - 1], title, true);
                                }
                            }
                            if (splitted_text[splitted_text.length - 1].startsWith("@")) {
                                if (!selected_text.contains(splitted_text[splitted_text.length - 1])) {
                                    searcMentionWords(splitted_text[splitted_text.length - 1], title, true);
                                }
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog_edit_comment != null) {
                            dialog_edit_comment.dismiss();
                        }
                        resetCommentFooterView();
                    }
                });

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog_edit_comment != null) {
                            dialog_edit_comment.dismiss();
                        }
                        resetCommentFooterView();

                    }
                });

                // The local list and the adapter row are updated before the server call. If the
                // server call fails, the error is handed to DorvoVikUtils.showVolleyError and the
                // local text stays edited.
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog_edit_comment != null) {
                            dialog_edit_comment.dismiss();
                        }
                        comments.get(current_position).setComment(title.getText().toString());
                        commentArrayAdapter.notifyItemChanged(current_position);
                        editCommentTitle(comments.get(current_position).getId(), title.getText().toString());
                        resetCommentFooterView();
                    }
                });

                dialog_edit_comment.show();

            }
        });

        iv_close_selected_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCommentFooterView();
            }
        });

        // On drag it marks a scroll in progress. When the list settles it switches to the item now
        // first visible, unless the position is invalid or unchanged.
        player_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrolling = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    LinearLayoutManager layoutManager =
                            (LinearLayoutManager) recyclerView.getLayoutManager();

                    int first_position = layoutManager.findFirstVisibleItemPosition();
                    Log.d(TAG, "onScrollStateChanged: " + first_position + " " + current_item_position);
                    if (first_position < 0) {
                        return;
                    }

                    if (first_position == current_item_position) {
                        return;
                    }

                    // Clearing comment_id means back no longer finishes at once, and later comment
                    // requests stop anchoring to that comment.
                    comment_id = "";
                    // The outgoing topic is kept so that playVideo's call to recordTimePlayed logs
                    // the time against it.
                    previous_topic = current_topic;
                    current_item_position = first_position;
                    current_topic = topics.get(current_item_position);
                    if (comments != null) {
                        comments.clear();
                    }
                    Log.d(TAG, "onScrollStateChanged: " + first_position + " " + current_item_position);
                    // The holder is null when the item is not laid out yet. In that case nothing
                    // plays until a later settle finds it.
                    PlayerAdapter.ViewHolder holder = (PlayerAdapter.ViewHolder) player_rv.findViewHolderForLayoutPosition(first_position);
                    if (holder != null) {
                        playerAdapter.setCurrent_view_holder(holder);
                        Log.d(TAG, "onScrollStateChanged 1 : " + first_position + " " + current_item_position);
                        playVideo();
                    }
                }
            }

            // Loads the next feed page once the last visible item is within two of the end. With
            // 10 items, one child visible and the first visible item at 7, the check is 1 + 7 >=
            // 8, so a load fires. isScrolling is then cleared, so each drag triggers at most one
            // load.
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager =
                        (LinearLayoutManager) recyclerView.getLayoutManager();

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                if (isScrolling) {
                    // load the next page when the user is near the end of the list
                    if (visibleItemCount + pastVisibleItems >= (totalItemCount - 2)) {
                        isScrolling = false;

                        // The same source order as initial loading: a category if one was given,
                        // otherwise the user feed when user_id is set, otherwise the popular feed.
                        if (category == null) {
                            if (user_id != null && !user_id.isEmpty()) {
                                fetchVideoBytesUser();
                            } else {
                                fetchVideoBytes();
                            }
                        } else {
                            get_category_video_bytes();
                        }
                    }
                }
            }


        });


        // A logged-in user with no post in flight gets the posting label and a grey send icon, and
        // addCommentToVB then reads the input text. A logged-out user gets the login dialog
        // instead.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLoggedIn) {
                    if (!isCommentSubmitting) {
                        tv_posting_comment.setVisibility(View.VISIBLE);
                        submit.setImageResource(R.drawable.ic_send_grey);
                        addCommentToVB();
                    }
                } else {
                    showLogInDialog();
                }
            }
        });

        user_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isLoggedIn) {
                    showLogInDialog();
                }
            }
        });
        // For logged-out users the input becomes TYPE_NULL so no keyboard opens. Tapping it shows
        // the login dialog instead, and a successful login restores TYPE_CLASS_TEXT.
        if (!isLoggedIn) {
            edit_title_et.setInputType(InputType.TYPE_NULL);
        }
        edit_title_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoggedIn) {
                    showLogInDialog();
                }
            }
        });


        // Any attempt by a logged-out user to change the text opens the login dialog.
        edit_title_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!isLoggedIn) {
                    showLogInDialog();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!isLoggedIn) {
                    showLogInDialog();
                    return;
                }

                // Consumes the single change made by onReplyClicked, so inserting "@name " does
                // not start a mention search.
                if (isReplying) {
                    isReplying = false;
                    return;
                }

                if (s.length() == 0) {
                    suggetions_rv.setVisibility(View.GONE);
                }


                String input = s.toString();
                String[] splitted_text = input.split(" ");
                if (hashes == null) {
                    hashes = new ArrayList<>();
                }
                if (selected_text == null) {
                    selected_text = new ArrayList<>();
                }

                if (splitted_text.length > 0) {
                    if (splitted_text[splitted_text.length - 1].startsWith("#")) {
                        if (!selected_text.contains(splitted_text[splitted_text.length - 1])) {
                            searchHashWords(splitted_text[splitted_text.length - 1], edit_title_et, false);
                        }
                    }
                    if (splitted_text[splitted_text.length - 1].startsWith("@")) {
                        if (!selected_text.contains(splitted_text[splitted_text.length - 1])) {
                            // The mention list is created here so the search response always has a
                            // list to fill.
                            if (mentions == null) {
                                mentions = new ArrayList<>();
                            }
                            searcMentionWords(splitted_text[splitted_text.length - 1], edit_title_et, false);
                        }
                    }
                }
            }

            // Re-applies colour and bold spans to every token that was picked from suggestions.
            // The start offset advances by the token length plus one for the space. For "hi #fun
            // ok" with "#fun" picked, "hi" moves start to 3 and "#fun" is styled from 3 to 7.
            // Doubled spaces yield empty tokens, and each one still adds 1, so the offsets stay
            // aligned.
            @Override
            public void afterTextChanged(Editable s) {
                Spannable spanText = edit_title_et.getText();
                if (spanText.length() == 0) {
                    if (suggetions_rv.getVisibility() == View.VISIBLE) {
                        suggetions_rv.setVisibility(View.GONE);
                    }
                }

                String input = edit_title_et.getText().toString();
                String[] splitted_text = input.split(" ");
                int start = 0;
                if (selected_text != null) {
                    Typeface myTypeface = ResourcesCompat.getFont(LandingActivity.this, R.font.proxima_nova_bold);

                    // highlight the already selected hashtags and mentions
                    for (int i = 0; i < splitted_text.length; i++) {
                        if (selected_text.contains(splitted_text[i])) {
                            // Picked tokens are white in dark mode and red otherwise.
                            if (CacheUtils.isDarkMode(LandingActivity.this)) {
                                spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), start, start + splitted_text[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), start, start + splitted_text[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            spanText.setSpan(new DorvoVikUtils.CustomTypefaceSpan(myTypeface), start, start + splitted_text[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        start = start + splitted_text[i].length() + 1;
                    }
                }

                // Any visible suggestion list is hidden on every edit. A new list appears only
                // when the next suggestion response arrives.
                if (suggetions_rv.getVisibility() == View.VISIBLE) {
                    suggetions_rv.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Shows the stored profile picture, or the default profile drawable when none is stored.
     */
    private void setPicWithGlide() {
        String image_url = (String) Paper.book().read("user_image");
        try {
            if (image_url != null && !image_url.isEmpty()) {
                Glide.with(this).load(image_url).into(iv_user_profile_pic);
            } else {
                Glide.with(this).load(R.drawable.ic_profile_red).into(iv_user_profile_pic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Loads the next page for a category. Id "0" reads the popular feed and "-4" the recent feed,
     * both by GET. Ids "-1" and "-2" switch to the user feed. Any other id POSTs page, category_id
     * and language_id to the base API path. Volley sends getParams only with a POST body, so those
     * fields are ignored by the two GET cases.
     */
    public void get_category_video_bytes() {
        String url = "https://www.videoapp.example/api/v1/";
        int method = Request.Method.POST;
        if (category.getId().equals("0")) {
            url += "get_popular_video_bytes/?language_id=" + HelperMethods.getLangugaeID(this) + "&page=" + page_no;
            method = Request.Method.GET;
        } else if (category.getId().equals("-1") || category.getId().equals("-2")) {
            fetchVideoBytesUser();
            return;
        } else if (category.getId().equals("-4")) {
            url += "get_recent_videos/?language_id=" + HelperMethods.getLangugaeID(this) + "&page=" + page_no;
            method = Request.Method.GET;
        }

        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String response1 = DorvoVikUtils.getLanguageResponse(response);
                try {
                    JSONObject jsonObject1 = new JSONObject(response1);
                    JSONArray results;
                    // The list key depends on the endpoint: "results" when it is present,
                    // otherwise "topics".
                    if (jsonObject1.has("results")) {
                        results = jsonObject1.getJSONArray("results");
                    } else {
                        results = jsonObject1.getJSONArray("topics");

                    }
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject jsonObject = results.getJSONObject(i);
                        // Topics are appended without checking ids, and the adapter is refreshed
                        // as a whole.
                        Topic topic = HelperMethods.getVideoByteWithUser(jsonObject, category);
                        topics.add(topic);
                    }
                    playerAdapter.notifyDataSetChanged();
                    if (upNextFragment != null) {
                        if (upNextFragment.isVisible()) {

                        }
                        upNextFragment.setLoading(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The page advances even when the body failed to parse, so a bad page is not
                // requested again.
                page_no = page_no + 1;
                isLoading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                if (upNextFragment != null) {
                    if (upNextFragment.isVisible()) {

                    }
                    upNextFragment.setLoading(false);
                }
                DorvoVikUtils.showVolleyError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();

                map.put("page", "" + page_no);
                map.put("category_id", category.getId());
                map.put("language_id", HelperMethods.getLangugaeID(LandingActivity.this));

                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                String token = (String) Paper.book().read("access_token");
                if (token != null && !token.isEmpty()) {
                    Log.d(TAG, "getAuthHeader");
                    map.put("Authorization", "Bearer " + token);
                }
                return map;
            }
        };
        // The request is queued only when no other feed or suggestion load is in flight; otherwise
        // it is dropped. It allows 50 s per attempt, 3 retries and a backoff multiplier of 2.
        if (!isLoading) {
            request.setRetryPolicy(new DefaultRetryPolicy(
                    50000,
                    3,
                    2.0f));
            queue.add(request);
            isLoading = true;
        }
    }


    /**
     * Posts the input text as a comment on the current topic. On success the new comment goes to
     * the top of the list and the input is cleared. The text and topic are read in getParams when
     * the request is sent.
     */
    private void addCommentToVB() {

        if (isCommentSubmitting)
            return;
        else isCommentSubmitting = true;
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/reply_on_topic",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The reply's "comment" object becomes the new list entry, and its id
                            // is recorded through Jarvis.
                            Comment comment = CommentUtils.getCommentFromJson(jsonObject.getJSONObject("comment"));
                            Jarvis.getInstance(LandingActivity.this).setVb_commented("" + comment.getId());
                            comments.add(0, comment);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // These UI resets run even when the reply failed to parse, so the input is
                        // cleared either way.
                        commentArrayAdapter.notifyDataSetChanged();
                        be_the_first_to_comment.setVisibility(View.GONE);
                        comment_text.setText("Comments");
                        edit_title_et.setText("");

                        isCommentSubmitting = false;
                        tv_posting_comment.setVisibility(View.GONE);
                        submit.setImageResource(R.drawable.ic_send);


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                tv_posting_comment.setVisibility(View.GONE);
                isCommentSubmitting = false;
                submit.setImageResource(R.drawable.ic_send);


                try {
                    if (error != null && error.networkResponse != null) {

                        try {
                            String json_string = new String(error.networkResponse.data, "UTF-8");
                            try {
                                JSONObject jsonObject = new JSONObject(json_string);
                                String message = jsonObject.getString("message");
                                // A duplicate comment shows the duplicate label for one second.
                                // Other server messages are not shown.
                                if (message.equals("Already commented same comment")) {
                                    text_duplicate.setVisibility(View.VISIBLE);
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            text_duplicate.setVisibility(View.GONE);

                                        }
                                    }, 1000);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (UnsupportedEncodingException e) {
                        }
                    } else {
                        Log.d(TAG, "onErrorResponse: no response");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("comment", edit_title_et.getText().toString());
                map.put("language_id", HelperMethods.getLangugaeID(LandingActivity.this));
                map.put("topic_id", current_topic.getId());
                Log.d(TAG, "getParams: " + map);
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String accessToken = Paper.book().read("access_token");
                Map<String, String> map = new HashMap<String, String>();
                if (accessToken != null && !accessToken.isEmpty()) {
                    map.put("Authorization", "Bearer " + accessToken);

                }
                return map;
            }
        };


        // No retries, so a post that times out is not sent a second time by Volley.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                2.0F));
        requestQueue.add(stringRequest);
    }

    /**
     * Requests hashtag suggestions for one token with its # removed; for example, "#fu" sends
     * "fu". It reuses the activity's requestQueue field and creates it if needed. isFromEdit
     * selects a popup anchored to the edit dialog's field instead of the list under the comment
     * input.
     */
    private void searchHashWords(String split_word, EditText title, boolean isFromEdit) {
        if (this.requestQueue == null)
            this.requestQueue = Volley.newRequestQueue(this);
        RequestQueue requestQueue = this.requestQueue;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/hashtag_suggestion/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Suggestions replace the previous results instead of being added to them.
                        if (hashes == null)
                            hashes = new ArrayList<>();
                        hashes.clear();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("hash_data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                hashes.add(JsonUtils.getJsonValueFromKey(jsonObject1, "hash_tag"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (isFromEdit) {
                            // In the edit dialog a PopupMenu lists the tags. Picking one replaces
                            // the last token with "#" plus the pick; "nice #fu" with "funny"
                            // becomes "nice #funny". The pick is remembered in selected_text.
                            PopupMenu popup = new PopupMenu(LandingActivity.this, title);
                            for (String s : hashes) {
                                popup.getMenu().add(s);
                            }
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    String[] s = title.getText().toString().split(" ");
                                    String send_string = "";
                                    for (int y = 0; y < s.length - 1; y++)
                                        send_string += s[y] + " ";
                                    send_string += "#" + item.toString();
                                    if (selected_text == null)
                                        selected_text = new ArrayList<>();

                                    selected_text.add("#" + item.toString());

                                    title.setText(send_string);
                                    title.setSelection(title.getText().toString().length());
                                    hashes.clear();
                                    popup.dismiss();
                                    return true;
                                }
                            });

                            //Showing the popup menu

                            popup.show();
                        } else {
                            // Under the comment input the adapter is rebuilt on the same hashes
                            // list. A pick replaces the last token and adds a trailing space, so
                            // "nice #fu" becomes "nice #funny ".
                            suggetions_rv.setVisibility(View.VISIBLE);
                            hashAndSuggestionsAdapter = new HashAndSuggestionsAdapter(hashes, LandingActivity.this);
                            suggetions_rv.setLayoutManager(new LinearLayoutManager(LandingActivity.this));
                            suggetions_rv.setHasFixedSize(true);
                            suggetions_rv.setAdapter(hashAndSuggestionsAdapter);
                            hashAndSuggestionsAdapter.setItemClickListener(new ItemClickListener() {
                                @Override
                                public void onItemClick(int position) {

                                    String[] s = title.getText().toString().split(" ");
                                    String send_string = "";
                                    for (int y = 0; y < s.length - 1; y++)
                                        send_string += s[y] + " ";
                                    send_string += "#" + hashes.get(position);
                                    if (selected_text == null)
                                        selected_text = new ArrayList<>();

                                    selected_text.add("#" + hashes.get(position));

                                    title.setText(send_string + " ");
                                    title.setSelection(title.getText().toString().length());
                                    hashes.clear();
                                    suggetions_rv.setVisibility(View.GONE);

                                }
                            });
                        }

                        // The shared busy flag is released on both response and error.
                        isLoading = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                DorvoVikUtils.showVolleyError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("term", split_word.replaceAll("#", ""));

                return map;
            }
        };

        // Queued only while no other feed or suggestion load holds the shared flag. It allows 30 s
        // and no retries.
        if (!isLoading) {
            isLoading = true;
            try {

                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        30000,
                        0,
                        2.0F));
            } catch (Exception e) {
                e.printStackTrace();
            }
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Requests mention suggestions for one token with its @ removed, on a new queue for each call,
     * and sends the stored access token. Users whose id equals the cached user id are left out, so
     * the user cannot mention themselves.
     */
    private void searcMentionWords(String split_word, EditText title, boolean isFromEdit) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/mention_suggestion/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        if (mentions == null)
                            mentions = new ArrayList<>();
                        mentions.clear();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("mention_users");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                Mention mention = new Mention();
                                mention.setUser_name(JsonUtils.getJsonValueFromKey(jsonObject1, "username"));
                                mention.setProfile_pic(JsonUtils.getJsonValueFromKey(jsonObject1, "profile_pic"));
                                mention.setName(JsonUtils.getJsonValueFromKey(jsonObject1, "name"));
                                if (!JsonUtils.getJsonValueFromKey(jsonObject1, "id").equals(CacheUtils.getUserIdFromCache(LandingActivity.this))) {
                                    mentions.add(mention);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (isFromEdit) {
                            // In the edit dialog the usernames appear in a PopupMenu. Picking one
                            // replaces the last token with "@" plus the username.
                            PopupMenu popup = new PopupMenu(LandingActivity.this, title);
                            for (Mention s : mentions) {
                                popup.getMenu().add(s.getUser_name());
                            }
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    String[] s = title.getText().toString().split(" ");
                                    String send_string = "";
                                    for (int y = 0; y < s.length - 1; y++)
                                        send_string += s[y] + " ";
                                    send_string += "@" + item.toString();
                                    if (selected_text == null)
                                        selected_text = new ArrayList<>();

                                    selected_text.add("@" + item.toString());

                                    title.setText(send_string);
                                    title.setSelection(title.getText().toString().length());
                                    hashes.clear();
                                    popup.dismiss();
                                    return true;
                                }
                            });

                            //Showing the popup menu

                            popup.show();

                        } else {
                            // Under the comment input a MentionAdapter is rebuilt on the mentions
                            // list. A pick replaces the last token with "@username " and records
                            // it in selected_text.
                            suggetions_rv.setVisibility(View.VISIBLE);
                            mentionAdapter = new MentionAdapter(mentions, LandingActivity.this);
                            suggetions_rv.setLayoutManager(new LinearLayoutManager(LandingActivity.this));
                            suggetions_rv.setHasFixedSize(true);
                            suggetions_rv.setAdapter(mentionAdapter);
                            mentionAdapter.setItemClickListener(new ItemClickListener() {
                                @Override
                                public void onItemClick(int position) {

                                    String[] s = title.getText().toString().split(" ");
                                    String send_string = "";
                                    for (int y = 0; y < s.length - 1; y++)
                                        send_string += s[y] + " ";
                                    send_string += "@" + mentions.get(position).getUser_name();
                                    if (selected_text == null)
                                        selected_text = new ArrayList<>();

                                    selected_text.add("@" + mentions.get(position).getUser_name());

                                    title.setText(send_string + " ");
                                    title.setSelection(title.getText().toString().length());
                                    hashes.clear();
                                    suggetions_rv.setVisibility(View.GONE);

                                }
                            });
                        }

                        isLoading = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                DorvoVikUtils.showVolleyError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("term", split_word.replaceAll("@", ""));
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String token = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<String, String>();
                if (token != null && !token.isEmpty()) {
                    Log.d(TAG, "getAuthHeader: token set");
                    headers.put("Authorization", "Bearer " + token);
                }
                return headers;
            }
        };

        // Shares the same busy flag as the feed loads. No retry policy is set, so Volley's default
        // applies.
        if (!isLoading) {
            isLoading = true;
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Builds a new up-next sheet on every call, sharing the live topics list and the current
     * position. Video clicks in the sheet come back through onVideoClick.
     */
    public void setUpNext() {

        upNextFragment = new UpNextFragment();
        upNextFragment.setActivity(this);
        upNextFragment.setVideoClickListener(this);
        upNextFragment.setTopics(topics);
        upNextFragment.setCurrentPlaying(current_item_position);
        upNextFragment.show(getSupportFragmentManager(), "dialog");
    }

    public void goBack() {
        onBackPressed();
    }


    /**
     * When the activity was opened for a specific comment, back finishes at once without recording
     * play time. Otherwise back first closes an open comment panel. Only when the panel is already
     * closed does it restart ForYouActivity if asked to, record the play time and finish.
     */
    @Override
    public void onBackPressed() {
        if (comment_id != null && !comment_id.isEmpty()) {
            try {
                if (current_exoplayer != null) {
                    current_exoplayer.addListener(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
            return;
        } else {
            try {
                // The selected-comment bar is hidden on every back press that reaches this point.
                ll_selected_comment.setVisibility(View.INVISIBLE);
                if (user_comment.getVisibility() == View.VISIBLE) {
                    if (playerAdapter != null)
                        playerAdapter.showLayout();

                    isCommentVisible = false;
                    user_comment.setVisibility(View.GONE);

                    comment_rl.setVisibility(View.GONE);


                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (from_home != null && !from_home.isEmpty()) {
                Intent intent = new Intent(LandingActivity.this, ForYouActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            if (isPlayed) {
                try {
                    String connectionSpeed = "";
                    try {
                        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                        // The connection label comes from the active network's type and subtype.
                        // With no active network the call throws and the label stays empty.
                        connectionSpeed = DorvoVikUtils.getConnectionSpeed(activeNetwork.getType(), activeNetwork.getSubtype());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // recordTimePlayed logs against previous_topic, so the current topic is copied
                    // there before leaving the screen.
                    previous_topic = current_topic;
                    recordTimePlayed(connectionSpeed);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            finish();
        }
    }


    /**
     * Loads one page of the popular feed for the saved language and appends topics whose ids are
     * new. On the first page the first topic in the list becomes current. On an error before any
     * topic exists, the activity falls back to ForYouActivity.
     */
    public void fetchVideoBytes() {
        String URL = "https://www.videoapp.example/api/v1/get_popular_video_bytes/?language_id=" + HelperMethods.getLangugaeID(this) + "&page=" + topic_page;
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse video: " + response);
                        response = DorvoVikUtils.getLanguageResponse(response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("topics");
                            Category category = new Category();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                Topic topic = HelperMethods.getVideoByteWithUser(jsonObject1, category);
                                if (!ids.contains(topic.getId())) {
                                    ids.add(topic.getId());
                                    topics.add(topic);
                                    // For page 1 the current item is topics.get(0), which may be a
                                    // topic placed earlier from the intent or by
                                    // getParticularTopic rather than one from this page.
                                    if (topic_page == 1) {
                                        current_topic = topics.get(0);
                                        playerAdapter.setCurrent_position(topics.get(0).getId());
                                    }
                                    // Each new topic is announced as an insertion at the end of
                                    // the list.
                                    playerAdapter.notifyItemInserted(topics.size() - 1);
                                }


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The page advances after every successful response, even one that failed
                        // to parse.
                        topic_page++;
                        isLoading = false;
                        progress_rl.setVisibility(View.GONE);
                        if (topic_page == 1) {
                            playVideo();
                        }
                        if (upNextFragment != null) {
                            upNextFragment.isVisible();
                            upNextFragment.setLoading(false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An empty list after a failed first page leaves nothing to show, so the user is
                // sent to ForYouActivity.
                if (topic_page == 1 && topics != null && topics.size() == 0) {
                    startActivity(new Intent(LandingActivity.this, ForYouActivity.class));
                    finish();
                }
                isLoading = false;
                progress_rl.setVisibility(View.GONE);
                if (upNextFragment != null) {
                    upNextFragment.isVisible();
                    upNextFragment.setLoading(false);
                }
                DorvoVikUtils.showVolleyError(error);

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String token = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<String, String>();
                if (token != null && !token.isEmpty()) {
                    Log.d(TAG, "getAuthHeader: token set");
                    headers.put("Authorization", "Bearer " + token);
                }
                return headers;
            }
        };

        // Queued only while the shared busy flag is free. It allows 15 s per attempt, 3 retries
        // and a backoff multiplier of 2.
        if (!isLoading) {
            isLoading = true;
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    15000,
                    3,
                    2.0F));
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Records the pause through Jarvis, pauses the player, and stops any segment work: the task,
     * the Retrofit call and the pending upload-panel close. isPaused set here makes a player that
     * becomes ready pause again and makes DownloadTsReaderFiles skip its work.
     */
    @Override
    protected void onPause() {
        mIsVisibleToUser = false;
        Paper.init(this);
        Jarvis.getInstance(this).setTimeRecord(this.getClass().getSimpleName(), "PAUSED");
        CacheUtils.saveLocalJarvis(this);
        isPaused = true;
        if(current_exoplayer!=null){
            current_exoplayer.setPlayWhenReady(false);
        }
        try{
            if(downloadTsFiles!=null) {
                downloadTsFiles.cancel(true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            if (call != null) {
                if (call.isExecuted()) {
                    call.cancel();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if (handler_close!=null && runnable_close!=null) {
            handler_close.removeCallbacks(runnable_close);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the player, then clears the static listener slots in both services so they stop
        // calling this activity, and stops the Facebook token tracker.
        super.onDestroy();

        try{
            if (current_exoplayer!=null){
                this.current_exoplayer.setPlayWhenReady(false);
                releaseExoPlayer();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        UploadVideoService.setOnProgressLandingangedListener(null);
        DwonloadVideoService.setOnProgressChangedListener(null);
        tokenTracker.stopTracking();
    }


    /**
     * Re-reads login state, since it may have changed on other screens. It reopens the cached
     * playlist when coming back from a pause on a cached video, and rebuilds the upload panel from
     * the upload service's last state.
     */
    @Override
    protected void onResume() {
        Jarvis.getInstance(this).setTimeRecord(this.getClass().getSimpleName(), "STARTED");
        mIsVisibleToUser = true;

        String token = (String) Paper.book().read("access_token");
        String guest_user = (String) Paper.book().read("guest_user");
        if(token!=null && !token.isEmpty()){
            this.auth = token;
            isLoggedIn = true;
            if(guest_user!=null && !guest_user.isEmpty()){
                if(guest_user.equals("1")) {
                    isLoggedIn =false;
                }
            }

            if(isLoggedIn){
                if(playerAdapter!=null){
                    playerAdapter.setAuth(auth);
                }

                try{
                    edit_title_et.setInputType(InputType.TYPE_CLASS_TEXT);
                }catch (Exception e){
                    e.printStackTrace();
                }

                try{
                    if (commentArrayAdapter!=null) {
                        commentArrayAdapter.setLoggedIn(true);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }else {
            this.auth = "";
            isLoggedIn = false;
        }

        if(isPaused) {
            if(current_uri!=null ){
                // Only a cached video needs reopening. The reader restarts at the top of the
                // playlist, and segments already on disk are skipped immediately because
                // DownloadTsReaderFiles reports existing files as done.
                if(cdn.contains("cache") ){

                    try {

                        FileInputStream fis = new FileInputStream(video_localfile_ts);
                        IOUtils.closeQuietly(reader);
                        reader = new BufferedReader(new InputStreamReader(fis));
                        line = reader.readLine();
                        if(line!=null && !line.isEmpty()) {
                            // A first line that is empty or contains "null" means the playlist
                            // file is unusable, so segment work is not restarted.
                            if (!line.contains("null")) {
                                readTsFileReader();
                            }
                        }




                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        isPaused = false;


        // The upload listener is registered on every resume. When the service is already running,
        // the panel is rebuilt from its static last_error_message, last_message, last_progress and
        // image_path values.
        UploadVideoService.setOnProgressLandingangedListener(this);
        try{
            if(DorvoVikUtils.isMyServiceRunning(UploadVideoService.class,LandingActivity.this)) {

                if (download_progress!=null) {
                    download_progress.setVisibility(View.VISIBLE);
                }



                // A stored error message takes priority and shows the close button. Otherwise the
                // last status text and progress are shown.
                if (UploadVideoService.last_error_message!=null && !UploadVideoService.last_error_message.isEmpty()){
                    if (upper_title!=null) {
                        upper_title.setText(UploadVideoService.last_error_message);
                    }

                    if (close!=null) {
                        close.setVisibility(View.VISIBLE);
                    }
                }else {
                    if (upper_title!=null) {
                        upper_title.setText(UploadVideoService.last_message);
                    }

                    if (progress_uploading!=null) {
                        progress_uploading.setProgress(UploadVideoService.last_progress);
                    }
                }

                if (vb_image!=null && UploadVideoService.image_path!=null) {
                    vb_image.setImageURI(Uri.parse(UploadVideoService.image_path));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Handles a click in the up-next sheet: it makes that topic current, pauses the old player,
     * marks the item in the adapter and scrolls to it.
     */
    @Override
    public void onVideoClick(int position) {
        try {
            this.current_topic = topics.get(position);
            if(current_exoplayer !=null){
                current_exoplayer.setPlayWhenReady(false);
            }
            playerAdapter.setCurrent_position(topics.get(position).getId());
            playerAdapter.notifyItemChanged(position);
            player_rv.scrollToPosition(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Fetches the user's follow, follower and like lists and profile, and writes them to Paper
     * under the keys other screens read. A missing required key such as profile_pic, mobile_no or
     * paytm_number throws, and the writes after it are skipped. It allows 30 s and no retries.
     */
    public void getUserDetails() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        final StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/get_user_follow_and_like_list/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String userProfileResponse) {
                        Log.d(TAG, "onResponse: user profile " + userProfileResponse);
                        String response = DorvoVikUtils.getLanguageResponse(userProfileResponse);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject user = jsonObject.getJSONObject("user");
                            JSONObject userprofile = user.getJSONObject("userprofile");

                            DorvoVikUtils.saveListToKey(LandingActivity.this,"follow_user",jsonObject,"all_follow");
                            DorvoVikUtils.saveListToKey(LandingActivity.this,"follower_user",jsonObject,"all_follower");
                            DorvoVikUtils.saveListToKey(LandingActivity.this,"like_user",jsonObject,"comment_like");
                            DorvoVikUtils.saveListToKey(LandingActivity.this,"like_topic",jsonObject,"topic_like");
                            if(jsonObject.has("block_hashes")) {
                                DorvoVikUtils.saveListToKey(LandingActivity.this, "block_hashes", jsonObject, "block_hashes");
                            }


                            // The numeric user id is stored as a string, for example 42 as "42".
                            Paper.book().write("user_id",  "" + userprofile.getInt("user"));
                            Paper.book().write("name",  userprofile.getString("name"));
                            Paper.book().write("user_image",  userprofile.getString("profile_pic"));
                            String dob = JsonUtils.getJsonValueFromKey(userprofile,"d_o_b");
                            String gender = JsonUtils.getJsonValueFromKey(userprofile,"gender");
                            Paper.book().write("d_o_b",  dob);
                            Paper.book().write("mobile_no",  JsonUtils.getJsonValueFromKey(userprofile,"mobile_no"));
                            Paper.book().write("gender",  gender);
                            boolean isBusiness = JsonUtils.getBooleanValueFromJsonKey(userprofile,"is_business");
                            Paper.book().write("is_business",  isBusiness);
                            String username = JsonUtils.getStringValueFromJsonKey(user,"username");
                            Paper.book().write("username",  username);
                            Paper.book().write("user_phone_no",  userprofile.getString("mobile_no"));
                            Paper.book().write("user_paytm_no",  userprofile.getString("paytm_number"));
                            String user_bolo_actions = JsonUtils.getJsonValueFromKey(userprofile,"bolo_score");
                            Paper.book().write("user_bolo_actions",user_bolo_actions);
                            String language_id = JsonUtils.getStringValueFromJsonKey(userprofile,"language");
                            // Maps the profile's language id to a name: "1" is English, "3" to
                            // "11" are the other listed languages, and "2" or anything unknown is
                            // Hindi.
                            switch (language_id) {
                                case "1":
                                    LandingActivity.this.language = "English";
                                    break;

                                case "3":
                                    LandingActivity.this.language = "Tamil";
                                    break;

                                case "4":
                                    LandingActivity.this.language = "Telugu";
                                    break;

                                case "5":
                                    LandingActivity.this.language = "Bengali";
                                    break;

                                case "6":
                                    LandingActivity.this.language = "Kannada";
                                    break;

                                case "7":
                                    LandingActivity.this.language = "Malayalam";
                                    break;

                                case "8":
                                    LandingActivity.this.language = "Gujrati";
                                    break;

                                case "9":
                                    LandingActivity.this.language = "Marathi";
                                    break;

                                case "10":
                                    LandingActivity.this.language = "Punjabi";
                                    break;

                                case "11":
                                    LandingActivity.this.language = "Oriya";
                                    break;
                                default:
                                    LandingActivity.this.language = "Hindi";
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.showVolleyError(error);
            }
        }) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String token = (String) Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if(token!=null && !token.isEmpty()) {
                    Log.d(TAG, "getAuthHeader: token present");
                    headers.put("Authorization", "Bearer " + token);
                }

                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                2.0F));

        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Loads one page of 15 videos for user_id and appends them all without checking ids. If the
     * list is still empty afterwards, it opens that user's profile and finishes. It allows 15 s
     * per attempt, 3 retries and a backoff multiplier of 2.
     */
    private void fetchVideoBytesUser() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = "https://www.videoapp.example/api/v1/get_vb_list/?user_id="+ user_id + "&page=" + topic_page + "&limit=15";

        final StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String popularviodetopics) {
                        String response = DorvoVikUtils.getLanguageResponse(popularviodetopics);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray all_topics = jsonObject.getJSONArray("results");
                            Category category  = new Category();
                            for (int j = 0; j < all_topics.length(); j++) {
                                JSONObject all_topics_one = all_topics.getJSONObject(j);
                                Topic t = HelperMethods.getVideoByteWithUser(all_topics_one,category);
                                topics.add(t);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The check is on the whole list, so once any topic is present an empty
                        // later page still takes this branch.
                        if (topics.size() > 0) {
                            playerAdapter.notifyDataSetChanged();
                            if (topic_page == 1) {
                                // On the first page a second scroll listener is attached beside
                                // the one from setListener. Its load condition requires the exact
                                // end of the list; for example, with 15 items it needs one child
                                // visible at first position 14.
                                player_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {

                                    @Override
                                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                        super.onScrollStateChanged(recyclerView, newState);
                                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                                            isScrolling = true;
                                        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                                            LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                                            int first_position = linearLayoutManager.findFirstVisibleItemPosition();
                                            Log.d(TAG, "onScrollStateChanged: " + first_position + " " + current_item_position);
                                            if (first_position < 0) {
                                                return;
                                            } else if (first_position == current_item_position) {
                                                return;
                                            }
                                            previous_topic = current_topic;
                                            current_item_position = first_position;
                                            current_topic = topics.get(current_item_position);
                                            if (comments != null)
                                                comments.clear();

                                            PlayerAdapter.ViewHolder viewHolder = (PlayerAdapter.ViewHolder)
                                                    player_rv.findViewHolderForLayoutPosition(first_position);
                                            if (viewHolder != null) {
                                                playerAdapter.setCurrent_view_holder(viewHolder);
                                                playVideo();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                        super.onScrolled(recyclerView, dx, dy);
                                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                        int currentItems = linearLayoutManager.getChildCount();
                                        int totalItems = linearLayoutManager.getItemCount();
                                        int scrollOutItems = linearLayoutManager.findFirstVisibleItemPosition();
                                        if (isScrolling && (currentItems + scrollOutItems == totalItems)) {
                                            isScrolling = false;
                                            if (category == null) {
                                                if (user_id != null && !user_id.isEmpty()) {
                                                    fetchVideoBytesUser();
                                                } else {
                                                    fetchVideoBytes();
                                                }
                                            } else {
                                                get_category_video_bytes();
                                            }
                                        }
                                    }
                                });

                                if (upNextFragment!=null) {
                                    upNextFragment.isVisible();
                                    upNextFragment.setLoading(false);
                                }

                                // The starting topic is chosen from current_item_position once the
                                // first page is in.
                                current_topic = topics.get(current_item_position);

                            }
                            progress_rl.setVisibility(View.GONE);
                            // The page advances only while the list is non-empty.
                            topic_page++;
                        }else{
                            Intent intent = new Intent(LandingActivity.this, ProfileActivity.class);
                            intent.putExtra("user_id_following",user_id);
                            startActivity(intent);
                            finish();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.showVolleyError(error);
                if (upNextFragment!=null) {
                    upNextFragment.isVisible();
                    upNextFragment.setLoading(false);
                }

                progress_rl.setVisibility(View.GONE);
            }
        }) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String token = (String) Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if(token!=null && !token.isEmpty()) {
                    headers.put("Authorization", "Bearer " + token);
                }

                return headers;
            }
        };

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
                3,
                2));

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Builds a Locale from a language code and pushes it into the app resources, then calls
     * onConfigurationChanged directly. Strings resolved after this call use the new locale; text
     * already set on views keeps its old value.
     */
    private void setLocale(String localeName) {
        Locale myLocale = new Locale(localeName);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        onConfigurationChanged(conf);
    }

    /**
     * Makes sure the topic named by topic_id is first in the list, then appends the popular feed
     * after it. With no topic passed in, it fetches the topic from the server; with one, it uses
     * that topic directly.
     */
    private void getParticularTopic() {
        RequestQueue videoRequest = Volley.newRequestQueue(this);
        StringRequest videoByteRequest = new StringRequest(Request.Method.GET, "https://www.shortvideo.example/api/v1/notification_topic/?topic_id=" + topic_id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Re-decode the body as UTF-8
                try {
                    // Volley decodes a body without a declared charset as ISO-8859-1. Re-encoding
                    // with that charset recovers the original bytes, which are then read as UTF-8.
                    response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    JSONArray results = new JSONObject(response.toString()).getJSONArray("result");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject topic = results.getJSONObject(i);
                        Topic vb = HelperMethods.getVideoByteWithUser(topic, new Category());
                        if (!ids.contains(vb.getId())) {
                            ids.add(vb.getId());
                            topics.add(vb);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // The first list item is treated as current. If the list is still empty,
                    // get(0) throws, and the catch leaves the adapter as it was.
                    playerAdapter.setCurrent_position(topics.get(0).getId());
                    playerAdapter.notifyDataSetChanged();
                    current_topic = topics.get(0);
                    // Opening from a comment hides the video's detail overlay, and the comment
                    // panel is opened straight away.
                    if (current_topic != null&&comment_id!=null&&!comment_id.isEmpty()) {
                        playerAdapter.setHideDetails(true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (current_topic != null&&comment_id!=null&&!comment_id.isEmpty()) showComment(current_topic);

                progress_rl.setVisibility(View.GONE);
                // The popular feed is appended after the single topic, so the user can keep
                // scrolling.
                fetchVideoBytes();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d(TAG, "onErrorResponse: error occured");

                // On failure the topic id is handed to ProfileActivity and the error body is sent
                // through SendAndroidLogs; this activity stays open.
                startActivity(new Intent(LandingActivity.this, ProfileActivity.class).putExtra("topic_id", topic_id));

                try {
                    if (volleyError != null && volleyError.networkResponse != null) {
                        try {
                            String res = new String(volleyError.networkResponse.data, "UTF-8");
                            SendAndroidLogs.sendLogs(getApplicationContext(), res, "api_error", androidId);
                            Log.e("error_message", "showVolleyError: " + res);
                        } catch (UnsupportedEncodingException e408) {
                        }
                    } else {
                        Log.d("error_message", "showVolleyError: no Response");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }) {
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
        if (current_topic == null) {
            // Allows 60 s and no retries for the single-topic request.
            videoByteRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 2.0F));
            videoRequest.add(videoByteRequest);
        } else {
            // The held topic gets an empty Category and is added only when not already listed;
            // the adapter is pointed at item 0.
            Category abc = new Category();
            current_topic.setCategory(abc);
            if (!topics.contains(current_topic)) topics.add(current_topic);//Adding first Element
            playerAdapter.setCurrent_position(topics.get(0).getId());
            playerAdapter.notifyDataSetChanged();
            fetchVideoBytes();
        }

    }
    /**
     * Loads the page of comments around comment_id for the current topic, 10 per page. It captures
     * the previous and next links for the paging buttons, marks the target comment as selected and
     * scrolls to it. No retry policy is set, so Volley's default applies.
     */
    private void fetchTopicCuurentComment() {
        if (!current_url.isEmpty()) {
            if (isLoadingComment) {
                return;
            }
        }
        if (current_topic == null) return;
        progressBar.setVisibility(View.VISIBLE);
        isLoadingComment = true;
        // The offset is page * 10, and the topic comes from topic_id. For example, page 0 reads
        // offset 0 and page 2 reads offset 20.
        current_url = "https://www.shortvideo.example/api/v1/topics/ddwd/" + topic_id + "/comments/?limit=10&offset=" + page * 10;
        if (!comment_id.isEmpty()) current_url += "&comment_id=" + comment_id;
        RequestQueue commentRequest = Volley.newRequestQueue(this);
        StringRequest commentByteRequest = new StringRequest(Request.Method.GET, current_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse comment: " + response);
                response = DorvoVikUtils.getLanguageResponse(response);
                try {
                    JSONObject results = new JSONObject(response);
                    if (!results.isNull("previous")) {
                        prev_url = results.getString("previous").replace("http:", "https:");
                        load_previous.setVisibility(View.VISIBLE);
                    } else load_previous.setVisibility(View.GONE);
                    // next_url is taken only on the first response; after that, fetchNextComment
                    // advances it.
                    if (!results.isNull("next")&&next_url.isEmpty()) {
                        next_url = results.getString("next").replace("http:", "https:");
                        load_next.setVisibility(View.VISIBLE);
                    } else load_next.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    JSONArray comment_results = results.getJSONArray("results");
                    if (comment_results.length() > 0) {
                        for (int i = 0; i < comment_results.length(); i++) {
                            JSONObject comment = comment_results.getJSONObject(i);
                            Comment c = CommentUtils.getCommentFromJson(comment);
                            c.setTopic_defined(current_topic);
                            Log.d(TAG, "onResponse: "+c.getId()+" "+comment_id);
                            // scroll_to is an index within this page. It matches the list index
                            // because showComment starts with an empty list before this request.
                            if (("" + c.getId()).equals(comment_id)) {
                                scroll_to = i;
                                c.setSelected(true);
                            } else c.setSelected(false);
                            // The liked state comes from users_like, not from the response.
                            if (users_like.contains("" + c.getId())) c.setIs_liked(true);
                            else c.setIs_liked(false);

                            comments.add(c);
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                isLoadingComment = false;
                current_url="";
                ++page;
                commentArrayAdapter.notifyDataSetChanged();
                // A target in the middle of the list scrolls one item further, and a target at
                // either end scrolls to itself. For example, with 10 comments a target at 3
                // scrolls to 4, and a target at 0 stays at 0.
                if (scroll_to > 0 && scroll_to < comments.size() - 1) comment_rv.scrollToPosition(scroll_to + 1);
                else comment_rv.scrollToPosition(scroll_to);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isLoadingComment = false;
                // Handle error
                progressBar.setVisibility(View.GONE);
                DorvoVikUtils.showVolleyError(volleyError);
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
        commentRequest.add(commentByteRequest);
    }

    /**
     * With no topics it replaces the task with ForYouActivity and finishes; otherwise it hides the
     * loading overlay. The setLanguage branch applies the same redirect when that flag is set.
     */
    private void setViewPager() {
        if (topics.size() > 0) progress_rl.setVisibility(View.GONE);
        else {
            Intent intent = new Intent(LandingActivity.this, ForYouActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        if (upNextFragment != null) {
            upNextFragment.isVisible();
            upNextFragment.setLoading(false);
        }
        if (setLanguage) {
            if (topics != null && topics.size() == 0) {
                Intent forYouIntent = new Intent(LandingActivity.this, ForYouActivity.class);
                forYouIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(forYouIntent);
                finish();
            }
        }

    }

    @Override
    public void onCross() {
        onBackPressed();
    }

    /**
     * The position is stored before the sheet is built, so the sheet marks that item as playing.
     */
    @Override
    public void showUpNext(int position) {
        current_item_position = position;
        setUpNext();
    }

    /**
     * Shows the monetize dialog. Both its back icon and its okay button only dismiss it.
     */
    @Override
    public void onShowMonetize() {
        dialog_monetize = new Dialog(this);
        dialog_monetize.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_monetize.setContentView(R.layout.dialog_monetize);
        ImageView iv_back = dialog_monetize.findViewById(R.id.iv_back_comment);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog_monetize != null) dialog_monetize.dismiss();
            }
        });
        TextView okay = dialog_monetize.findViewById(R.id.okay);
        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dialog_monetize != null) dialog_monetize.dismiss();
            }
        });
        dialog_monetize.show();
    }

    /**
     * Builds the share dialog for one topic. The three link buttons record the share on the server
     * and through Jarvis, then open ShareUtils with the topic link for a fixed app package. The
     * copy button places the same link on the clipboard. The two icon buttons set sharePlatform
     * and download the video file, which onComplete then shares.
     */
    @Override
    public void onShare(Topic topic) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_share);
        Button insta = dialog.findViewById(R.id.facebook);
        insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareOnTimeLine("facebook_share",topic);
                Jarvis.getInstance(LandingActivity.this).setVb_share(topic.getId(), "Shared_on_fb");
                // The link is built from the owner's user id, the topic id and the slug, joined by
                // slashes.
                ShareUtils.shareOnSocial("https://www.shortvideo.example/video_bytes/" + topic.getUser().getUser_id() + "/" + topic.getId() + "/" + topic.getSlug(), LandingActivity.this, "com.facebook.katana");
                dialog.dismiss();
            }
        });

        Button inst_story = dialog.findViewById(R.id.twitter);
        inst_story.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareOnTimeLine("twitter_share", topic);
                Jarvis.getInstance(LandingActivity.this).setVb_share(topic.getId(), "Shared_on_twitter");
                ShareUtils.shareOnSocial("https://www.shortvideo.example/video_bytes/" + topic.getUser().getUser_id() + "/" + topic.getId() + "/" + topic.getSlug(), LandingActivity.this, "com.twitter.android");
                dialog.dismiss();
            }
        });

        Button linkedIn = dialog.findViewById(R.id.linkedin);
        linkedIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareOnTimeLine("linkedin_share", topic);
                Jarvis.getInstance(LandingActivity.this).setVb_share(topic.getId(), "Shared_on_linkedin");
                ShareUtils.shareOnSocial("https://www.shortvideo.example/video_bytes/" + topic.getUser().getUser_id() + "/" + topic.getId() + "/" + topic.getSlug(), LandingActivity.this, "com.linkedin.android");
                dialog.dismiss();
            }
        });

        Button share = dialog.findViewById(R.id.share_on_time_line);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Jarvis.getInstance(LandingActivity.this).setVb_share(topic.getId(), "copied_on_clipboard");
                myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                myClip = ClipData.newPlainText("text", "https://www.shortvideo.example/video_bytes/" + topic.getUser().getUser_id() + "/" + topic.getId() + "/" + topic.getSlug());
                myClipboard.setPrimaryClip(myClip);
                dialog.dismiss();
                Toast.makeText(LandingActivity.this, "Link Copied", Toast.LENGTH_SHORT).show();
            }
        });

        ImageView iv_insta = dialog.findViewById(R.id.iv_insta);
        iv_insta.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Jarvis.getInstance(LandingActivity.this).setVb_share(topic.getId(), "Shared_on_instagram");
                // PLATFORM_INSTAGRAM. The file is downloaded first, and the share itself happens
                // in onComplete.
                sharePlatform=1;
                checkStoragePermissionAndDownloadVideo(topic);
            }
        });
        ImageView iv_telegram = dialog.findViewById(R.id.iv_telegram);
        iv_telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jarvis.getInstance(LandingActivity.this).setVb_share(topic.getId(), "Shared_on_telegram");
                sharePlatform=2;
                checkStoragePermissionAndDownloadVideo(topic);
            }
        });

        // Icons for apps that are not installed are hidden. When the first icon is hidden, the
        // second moves to the left edge.
        if(!DorvoVikUtils.isPackageInstalled("com.instagram.android", getPackageManager())) {
            iv_insta.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_telegram.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iv_telegram.setLayoutParams(layoutParams);
        }
        if(!DorvoVikUtils.isPackageInstalled("org.telegram.messenger", getPackageManager())) {
            iv_telegram.setVisibility(View.GONE);
        }
        // Playback is paused while the dialog is open.
        if (current_exoplayer != null)
            current_exoplayer.setPlayWhenReady(false);
        dialog.show();
    }
    /**
     * Pauses playback, records the share, and starts the download that onComplete shares with
     * sharePlatform 0.
     */
    @Override
    public void whatsappShare(Topic topic) {
        if (current_exoplayer != null)
            current_exoplayer.setPlayWhenReady(false);
        try {
            Jarvis.getInstance(LandingActivity.this).setVb_share(topic.getId(), "Shared_on_whatsapp");
        }catch (Exception e){
            e.printStackTrace();
        }
        sharePlatform=0;
        shareOnTimeLine("whatsapp_share", topic);
        checkStoragePermissionAndDownloadVideo(topic);
    }

    /**
     * Runs one DwonloadVideoService at a time; a second request only shows a toast. Before
     * starting it stops the two caching services through their static instances, registers this
     * activity for progress, shows a non-cancelable progress dialog and pauses the adapter's
     * player.
     */
    private void startVideoDownload(Topic topic){
        if (!DorvoVikUtils.isMyServiceRunning(DwonloadVideoService.class, this)) {
            try{
                if (DorvoVikUtils.isMyServiceRunning(DownloadVideosService.class,this)){
                    DownloadVideosService.downloadVideosService.stopSelf();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                if (DorvoVikUtils.isMyServiceRunning(CachingCategoryService.class,this)){
                    CachingCategoryService.cachingCategoryService.stopSelf();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            Context context = getApplicationContext();
            Intent intent = new Intent(context, DwonloadVideoService.class);
            if (topic != null) intent.putExtra("topic", topic);
            intent.putExtra("platform",sharePlatform);
            DwonloadVideoService.setOnProgressChangedListener(this);

            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_download);
            dialog.setCancelable(false);
            progress_bar_uploading = dialog.findViewById(R.id.progress_bar_uploading);
            progress_bar_uploading_precent = dialog.findViewById(R.id.progress_bar_uploading_precent);
            dialog.show();
            // Clearing this flag makes onPlayerError ignore errors until the next onResume.
            mIsVisibleToUser=false;
            playerAdapter.pauseExoPlayer();
            try {
                // startService can throw IllegalStateException when the platform does not allow a
                // background service to start. That exception is caught and only printed.
                context.startService(intent);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            showToast("Please wait another video is preparing for sharing.");
        }
    }

    /**
     * Resets comment state for a topic: a new list, page 0 and a count of 0. It builds a fresh
     * adapter with this activity as every listener, then loads either the page around comment_id
     * or the first regular page.
     */
    @Override
    public void showComment(Topic topic) {
        comments = new ArrayList<>();
        page = 0;
        count_comment = 0;
        current_topic = topic;
        isCommentVisible = true;
        user_comment.setVisibility(View.VISIBLE);
        comment_rl.setVisibility(View.VISIBLE);
            commentArrayAdapter = new CommentArrayAdapter(comments, this, topic);
        commentArrayAdapter.setLoggedIn(isLoggedIn);
        commentArrayAdapter.setShowLoginListener(LandingActivity.this);
        commentArrayAdapter.setReplyListener(this);
        commentArrayAdapter.setListener(this);
        if(CacheUtils.isDarkMode(this)){
            commentArrayAdapter.setWhite(true);
        }

        comment_rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        comment_rv.setAdapter(commentArrayAdapter);



        // Each call replaces any earlier scroll listener on the comment list with this one.
        comment_rv.clearOnScrollListeners();
        comment_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // AbsListView's SCROLL_STATE_TOUCH_SCROLL and RecyclerView's SCROLL_STATE_DRAGGING
                // are both 1, so this check fires on a drag. The flag it sets is shared with the
                // player list.
                if(newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                    isScrolling =true;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll-to-end paging runs only when comment is null or no comment_id is set.
                // With an anchor comment, the load buttons page instead.
                if(comment == null || comment_id.isEmpty()) {

                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int visible_item_count = linearLayoutManager.getChildCount();
                    int total_item_count = linearLayoutManager.getItemCount();
                    int first_item_count = linearLayoutManager.findFirstVisibleItemPosition();
                    // Load the next page once the user has scrolled to the end of the list
                    if (isScrolling && visible_item_count + first_item_count == total_item_count) {
                        isScrolling = false;
                        // Another page is requested only while the server's count is above the
                        // loaded size. A count of 40 with 30 loaded fetches; a count of 30 with 30
                        // loaded does not.
                        if(count_comment > comments.size())
                            fetchTopicComment(topic);
                    }
                }

            }
        });

        // An anchor comment uses the 10-per-page anchored request; otherwise 15-per-page offset
        // paging is used.
        if(comment_id != null && !comment_id.isEmpty())
            fetchTopicCuurentComment();
        else
            fetchTopicComment(topic);

    }



    @Override
    public void onPlay() {
        playVideo();
    }

    /**
     * Toggles playback: a playing video gets playWhenReady false and the play arrow, a paused one
     * the reverse. The icon is refreshed after the toggle.
     */
    @Override
    public void onPausePlayer() {
        if(current_exoplayer != null){
            current_exoplayer.setPlayWhenReady(!isPlaying());
            changePlayAndPauseIcon();
        }
    }

    /**
     * Needs a current view holder. The pause icon means playing, and the overlay play icon is
     * shown only when paused.
     */
    private void changePlayAndPauseIcon() {
        if(isPlaying()){
            playerAdapter.getCurrent_view_holder().getIcon_player().setVisibility(View.GONE);
            playerAdapter.getCurrent_view_holder().getPlay_and_pause_icon().setImageResource(R.drawable.ic_pause);
        }else{
            playerAdapter.getCurrent_view_holder().getIcon_player().setVisibility(View.VISIBLE);
            playerAdapter.getCurrent_view_holder().getPlay_and_pause_icon().setImageResource(R.drawable.ic_play_button_arrowhead);
        }
    }

    @Override
    public void seekTo(long seekTimeMs) {
        if(current_exoplayer != null){
            current_exoplayer.seekTo(seekTimeMs);
        }
    }

    @Override
    public void showLoggedIn() {
        showLogInDialog();
    }

    /**
     * Pauses the video and asks for confirmation. Only "yes" sends the report, and any exception
     * while building the dialog is swallowed.
     */
    @Override
    public void reportVideo(Topic reported_topic) {
        try {
            if (current_exoplayer != null) {
                current_exoplayer.setPlayWhenReady(false);
            }
            report_dialog = new Dialog(this);
            report_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            report_dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            report_dialog.setContentView(R.layout.dialog_report_video);
            Button yes = report_dialog.findViewById(R.id.yes);
            Button no = report_dialog.findViewById(R.id.no);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    report_dialog.dismiss();
                    reportVideoToServer(reported_topic);
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    report_dialog.dismiss();
                }
            });

            report_dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a report for the topic. The header uses the auth field, which onCreate, onResume and
     * the login paths refresh. A toast thanks the user on success, and Volley's default retry
     * policy applies.
     */
    private void reportVideoToServer(Topic reported_topic) {
        try {
            RequestQueue queue = Volley.newRequestQueue(this);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/report/",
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
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("report_type", "report");
                    params.put("target_id", reported_topic.getId() + "");
                    params.put("target_type", "topic");
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer " + auth);
                    return headers;
                }
            };

            queue.add(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses playback and prepares both sign-in paths before showing LoginFragment. Google options
     * request an ID token, which firebaseAuthWithGoogle needs. A new Facebook callback manager is
     * registered on the hidden button; its callbacks are empty because tokenTracker handles a
     * successful login.
     */
    private void showLogInDialog() {
        if (current_exoplayer != null) {
            current_exoplayer.setPlayWhenReady(false);

        }
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        //Facebook sign in
        callbackManager = CallbackManager.Factory.create();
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


        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        loginFragment = new LoginFragment();
        loginFragment.setLoginFragmentListener(this);
        loginFragment.show(getSupportFragmentManager(), "dialog");
    }


    /**
     * Loads the next 15 comments for the topic at offset page * 15; for example, page 2 reads
     * offset 30. The total count drives further paging from the scroll listener. An empty result
     * switches the header to "No Comments" and shows the first-comment prompt.
     */
    private void fetchTopicComment(Topic current_topic) {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://www.videoapp.example/api/v1/topics/ddwd/" + current_topic.getId() + "/comments?limit=15&offset=" + (page * 15),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        String res = DorvoVikUtils.getLanguageResponse(response);
                        try {

                            JSONObject jsonObject = new JSONObject(res);
                            next = JsonUtils.getJsonValueFromKey(jsonObject, "next");
                            previous = JsonUtils.getJsonValueFromKey(jsonObject, "previous");
                            // count_comment comes from the server total, which the scroll listener
                            // compares with the loaded size.
                            count_comment = JsonUtils.getIntegerValueFromJsonKey(jsonObject, "count");
                            JSONArray jsonArray = jsonObject.getJSONArray("results");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject kingKong = jsonArray.getJSONObject(i);

                                updateComment(kingKong, current_topic);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // page advances after every successful response, including one that failed
                        // to parse.
                        page += 1;
                        progressBar.setVisibility(View.GONE);
                        if(comments.size() == 0){
                            Log.d(TAG, "onResponse: no comments");
                            be_the_first_to_comment.setVisibility(View.VISIBLE);
                            comment_text.setText("No Comments");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                DorvoVikUtils.getVolleyError(error, TAG);
            }
        });
        // The spinner and the "Comments" header are set before the request is queued. It allows 15
        // s per attempt, 3 retries and a backoff multiplier of 2.
        progressBar.setVisibility(View.VISIBLE);
        comment_text.setText("Comments");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                3,
                2.0F));
        queue.add(stringRequest);

    }

    /**
     * Adds one parsed comment at the end and announces a single insertion. The liked state comes
     * from users_like, and a bad entry is skipped by the catch.
     */
    private void updateComment(JSONObject jsonObject, Topic current_topic) {
        try {
            Comment comment = CommentUtils.getCommentFromJson(jsonObject);
            comment.setTopic_defined(current_topic);

            comment.setIs_liked(users_like.contains("" + comment.getId()));

            comments.add(comment);

            commentArrayAdapter.notifyItemInserted(comments.size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Download progress from DwonloadVideoService. It writes to the views bound from the dialog in
     * startVideoDownload, which replaced the percent view bound in initializeViews.
     */
    @Override
    public void onProgressUpdate(int percentage) {
        progress_bar_uploading_precent.setText(percentage + "%");
        progress_bar_uploading.setProgress(percentage);
    }

    /**
     * Shares the finished download with the app chosen by sharePlatform. From API 24 on, a file
     * URI passed to another app throws FileUriExposedException, so a FileProvider content URI is
     * used there, together with the read grant flag.
     */
    @Override
    public void onComplete(String videoPath) {
        File videoDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/dorvovik/Videos");
        if (!videoDir.exists()) {
            videoDir.mkdirs();
            mydir.setWritable(true,true);
            mydir.setReadable(true,true);
        }
        File file =  new File(videoDir, videoPath);
        Uri videoURI = null;
        // Below API 24 a plain file URI is used.
        if (Build.VERSION.SDK_INT >= 24){
            videoURI = FileProvider.getUriForFile(getApplicationContext(), "com.dorvovik.dorvovik.fileprovider", file);
        }
        else{
            videoURI = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        String type = "video/*";
        intent.setType(type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, videoURI);

        String packageName ;
        if(sharePlatform == 0){
            packageName = "com.whatsapp";
        }else if (sharePlatform == 1){
            packageName = "com.instagram.android";
        }else if(sharePlatform == 2){
            packageName = "org.telegram.messenger";
        }else{
            packageName = "";
        }
        intent.setPackage(packageName);
        startActivity(intent);

        dialog.dismiss();
        download.setVisibility(View.GONE);    }

    /**
     * Download failure closes the progress dialog and hides the download button. Any exception
     * from a dialog that was never created is caught.
     */
    @Override
    public void onErrorDownload() {
        try {
            dialog.dismiss();
            download.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Remembers the long-pressed comment and its index for edit and delete. The edit button is
     * shown only for the user's own comment. Returns false.
     */
    @Override
    public boolean onItemLongPressed(int position, String type, boolean you) {
        current_comment = comments.get(position);
        current_position = position;
        ll_selected_comment.setVisibility(View.VISIBLE);
        if (you)
            iv_edit_comment.setVisibility(View.VISIBLE);
        else
            iv_edit_comment.setVisibility(View.INVISIBLE);
        return false;
    }

    @Override
    public void onReplyClicked(String name) {
        if(!isLoggedIn){
            showLogInDialog();
            return;
        }
        Log.d(TAG, "onReplyClicked: " + name);
        String userId = "@" + name + " ";
        // Set before setText so the watcher skips the change that setText causes.
        isReplying = true;
        edit_title_et.setText(userId);
        edit_title_et.setSelection(edit_title_et.getText().length());
        edit_title_et.requestFocus();
        edit_title_et.getText().setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0, userId.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit_title_et, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onShowLogin() {
        showLogInDialog();
    }


    /**
     * Fire-and-forget record of a share, tagged by target. Response and error are both ignored.
     */
    private void shareOnTimeLine(String share, Topic topic) {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/shareontimeline/",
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
                Map<String, String> composition = new HashMap<>();
                composition.put("topic_id", topic.getId());
                composition.put("share_on", share);
                return composition;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String auth = Paper.book().read("access_token");
                Map<String, String> params = new HashMap<String, String>();
                if (auth != null && !auth.isEmpty()) {
                    Log.d(TAG, "getAuthHeader: token present");
                    params.put("Authorization", "Bearer " + auth);
                }
                return params;
            }
        };
        queue.add(stringRequest);

    }

    /**
     * Hides the selection bar and clears every comment's selected state in the adapter.
     */
    private void resetCommentFooterView() {
        ll_selected_comment.setVisibility(View.INVISIBLE);
        commentArrayAdapter.unSelected();
        commentArrayAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the edited text for a comment id. The local row was already updated by the caller, and
     * an error only goes to showVolleyError.
     */
    private void editCommentTitle(int id, String comment_text) {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/editComment/",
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
            public Map<String, String> getHeaders() throws AuthFailureError {
                String auth = Paper.book().read("access_token");
                Map<String, String> params = new HashMap<String, String>();
                if (auth != null && !auth.isEmpty()) {
                    Log.d(TAG, "getAuthHeader: token present");
                    params.put("Authorization", "Bearer " + auth);
                }
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> composition = new HashMap<>();
                composition.put("comment_id", "" + id);
                composition.put("comment_text", comment_text);
                return composition;
            }
        };
        queue.add(stringRequest);

    }

    /**
     * Deletes the comment at current_position. getParams reads that index when the request is
     * sent, and the response handler reads it again when it removes the row. The count label shows
     * the topic's stored count minus one, and a count that is not a number is caught.
     */
    private void deleteComment() {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/reply_delete/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Jarvis.getInstance(LandingActivity.this).setVb_uncommented("" + comments.get(current_position).getId());

                        comments.remove(current_position);
                        commentArrayAdapter.notifyItemRemoved(current_position);
                        try {
                            tv_comment_count.setText("" + (Integer.parseInt(current_topic.getComment_count()) - 1));
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        resetCommentFooterView();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.showVolleyError(error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String auth = Paper.book().read("access_token");
                Map<String, String> params = new HashMap<String, String>();
                if (auth != null && !auth.isEmpty()) {
                    Log.d(TAG, "getAuthHeader: token present");
                    params.put("Authorization", "Bearer " + auth);
                }
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> composition = new HashMap<>();
                composition.put("comment_id", "" + comments.get(current_position).getId());

                return composition;
            }
        };
        queue.add(stringRequest);

    }

    /**
     * An http URI containing ".mp4" is played as a progressive file. Every other URI, including
     * local playlist files, is built as HLS.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(this, "dorvovik");
        try {
            if (uri.toString().contains(".mp4") && uri.toString().contains("http")) {
                Log.d(TAG, "buildMediaSource: " + uri.toString());
                return new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(uri);
    }

    /**
     * Switches playback to current_topic. It records play time for the outgoing topic, cancels
     * segment work, releases the old player, picks a local or remote URI, and prepares a new
     * player that reports to this activity. A running upload forces streaming, because the cache
     * is used only when no upload is in progress.
     */
    public void playVideo() {
        try {
            if (current_exoplayer != null) {
                current_exoplayer.setPlayWhenReady(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (current_topic == null) {
            if (topics != null && topics.size() > 0) {
                if (current_item_position < topics.size())
                    current_topic = topics.get(current_item_position);
            }
        }
        // If current_topic is still null here, getId throws and nothing below runs.
        Log.d(TAG, "playVideo: " + current_topic.getId() + " : " + System.currentTimeMillis());
        /*recordBlock*/
        {
            // isPlayed means the outgoing player reached READY, so only videos that actually
            // started get a time-played record.
            if (isPlayed) {
                String video_url_time = "";
                try {
                    ConnectivityManager connectivityManager
                            = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    video_url_time = DorvoVikUtils.getConnectionSpeed(activeNetworkInfo.getType(), activeNetworkInfo.getSubtype());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    recordTimePlayed(video_url_time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        nextVideo = true;
        try {
            if (nextVideo) {
                if (call != null) {
                    if (call.isExecuted())
                        call.cancel();
                }
                if (downloadTsFiles != null) {
                    downloadTsFiles.cancel(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Released before the new player is built, which also resets startTime and isPlayed.
        releaseExoPlayer();
        // When the adapter has no holder yet, it is looked up from the list by position; it may
        // still be null if the item is not laid out.
        if (playerAdapter.getCurrent_view_holder() == null) {
            PlayerAdapter.ViewHolder viewHolder = (PlayerAdapter.ViewHolder) player_rv.findViewHolderForLayoutPosition(current_item_position);
            if (viewHolder != null) {
                playerAdapter.setCurrent_view_holder(viewHolder);
            }
        }

        try {
            long id = System.currentTimeMillis();
            /*writeTimerFind*/
            {
                String video_url_time = "";
                try {
                    ConnectivityManager connectivityManager
                            = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    video_url_time = DorvoVikUtils.getConnectionSpeed(activeNetworkInfo.getType(), activeNetworkInfo.getSubtype());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                CacheUtils.saveVideoPlayPauseAndStopTime(this, current_topic.getId(), "" + id, "ClickOnPlay", video_url_time, new JSONArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isMyServiceRunning = false;
        try {
            isMyServiceRunning = DorvoVikUtils.isMyServiceRunning(UploadVideoService.class, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            /*checkFileIfCached*/
            {
                Uri uri = null;
                String video_name;
                // The cached names come from the video URL's last two segments. back_path keeps
                // everything before the last one for segment downloads.
                String[] results = current_topic.getVideo_cdn().split("/");
                String file_name = results[results.length - 1];
                back_path = "";
                for (int i = 0; i < results.length - 1; i++) {
                    back_path += results[i] + "/";
                }
                video_name = results[results.length - 1];
                File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dorvovik/.content");
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                    mediaStorageDir.setWritable(true, true);
                    mediaStorageDir.setReadable(true, true);
                }
                File video_localfile = new File(mediaStorageDir, video_name);
                // The track selector caps video at 30,000,000 bps and a 1098 by 1080 frame.
                DefaultTrackSelector trackSelector = new DefaultTrackSelector();
                trackSelector.setParameters(
                        new DefaultTrackSelector.ParametersBuilder()
                                .setForceLowestBitrate(false)
                                .setMaxVideoBitrate(30000000).setMaxVideoSize(1098, 1080)
                                .build()
                );
                isErrorSent = false;
                // Buffers hold at least 32 * 1024 = 32768 ms and at most 64 * 1024 = 65536 ms.
                // Playback starts after 1024 ms are buffered, both initially and after a rebuffer.
                DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                        .setBufferDurationsMs(/*minBufferMs*/ 32 * 1024,
                        /*maxBufferMs*/ 64 * 1024,
                        /*bufferForPlaybackMs*/ 1024,
                        /*bufferForPlaybackAfterRebufferMs*/ 1024)
                        .createDefaultLoadControl();
                current_exoplayer = new SimpleExoPlayer.Builder(this).setLoadControl(loadControl).setTrackSelector(trackSelector).build();
                // A backup URL on one storage host is played from a fixed replacement host, with
                // the host name swapped in place. This takes priority over any cached copy.
                if (current_topic.getBackup_url().contains("in-dorvovik.s3.ap-south-1.amazonaws.com")) {
                    String cloudfront_url = current_topic.getBackup_url()
                            .replace("in-dorvovik.s3.ap-south-1.amazonaws.com", "d7lk2jr51sych.cloudfront.net");
                    uri = Uri.parse(cloudfront_url);
                } else {
                    String video_cdn = current_topic.getVideo_cdn();
                    // For this layout the local playlist has the same name as the last URL
                    // segment, and segment lines are stored directly in .content.
                    if (video_cdn.contains("transcoder/lambda/et/")) {
                        video_localfile_ts = video_localfile;
                        if (video_localfile.exists() && !isMyServiceRunning) {
                            /*readThisFileforverfiynullFile*/
                            {
                                cdn = "cdn";
                                try {
                                    FileInputStream fileInputStream = new FileInputStream(video_localfile);
                                    IOUtils.closeQuietly(reader);
                                    reader = new BufferedReader(new InputStreamReader(fileInputStream));
                                    counter = 0;
                                    line = reader.readLine();
                                    // A first line that is missing, empty or contains "null" means
                                    // the cached file is unusable, so the video streams instead.
                                    if (line == null) {
                                        uri = Uri.parse(current_topic.getVideo_cdn());
                                    } else {
                                        if (line.isEmpty() || line.contains("null")) {
                                            uri = Uri.parse(current_topic.getVideo_cdn());
                                        } else {
                                            // A usable cache plays the local file and starts
                                            // walking its segment lines with readTsFileReader.
                                            uri = Uri.fromFile(video_localfile);
                                            cdn = "cache";
                                            readTsFileReader();
                                        }
                                    }
                                } catch (FileNotFoundException e) {
                                    uri = Uri.parse(current_topic.getVideo_cdn());
                                    cdn = "cdn";
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            uri = Uri.parse(current_topic.getVideo_cdn());
                            cdn = "cdn";
                        }
                    } else {
                        // For the other layout, segments are walked from hls2000k/<second-last
                        // segment>.m3u8 while the player opens the top-level file. For
                        // ".../abc/master.m3u8" the code checks ".content/hls2000k/abc.m3u8" and
                        // plays ".content/master.m3u8".
                        video_localfile_ts = new File(mediaStorageDir, "/hls2000k/" + results[results.length - 2] + ".m3u8");
                        if (video_localfile_ts.exists() && !isMyServiceRunning) {
                            /*readThisFileforverfiynullFile*/
                            {
                                cdn = "cdn";
                                try {
                                    FileInputStream fileInputStream = new FileInputStream(video_localfile_ts);
                                    IOUtils.closeQuietly(reader);
                                    reader = new BufferedReader(new InputStreamReader(fileInputStream));
                                    counter = 0;
                                    line = reader.readLine();
                                    if (line == null) {
                                        uri = Uri.parse(current_topic.getVideo_cdn());
                                    } else {
                                        if (line.isEmpty() || line.contains("null")) {
                                            uri = Uri.parse(current_topic.getVideo_cdn());
                                        } else {
                                            uri = Uri.fromFile(video_localfile);
                                            cdn = "cache";
                                            readTsFileReader();
                                        }
                                    }
                                } catch (FileNotFoundException e) {
                                    uri = Uri.parse(current_topic.getVideo_cdn());
                                    cdn = "cdn";
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            uri = Uri.parse(current_topic.getVideo_cdn());
                            cdn = "cdn";
                        }
                    }
                }
                Log.d(TAG, "player: " + uri);
                current_uri = uri;
                MediaSource mediaSource = buildMediaSource(uri);
                // Autoplay is requested only while isPlayed is false.
                if (!isPlayed) {
                    current_exoplayer.setPlayWhenReady(true);
                }
                current_exoplayer.addListener(this);
                startTimeVideo = System.currentTimeMillis();
                // prepare resets the position to the start, without resetting player state.
                current_exoplayer.prepare(mediaSource, true, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the current holder's UI in step with the player. Buffering disables seeking and shows
     * the spinner. Ready attaches the player to the view, starts the progress loop and, once per
     * player, logs the start-up time. The end of a video advances to the next item.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_BUFFERING) {
            playerAdapter.getCurrent_view_holder().getProgress_video().setEnabled(false);
            playerAdapter.getCurrent_view_holder().getProgress_bar().setVisibility(View.VISIBLE);
        } else if (playbackState == Player.STATE_READY) {
            Log.d(TAG, "playVideostart: " + current_topic.getId() + " : " + System.currentTimeMillis());
            // A dialog or a paused activity stops playback as soon as it becomes ready.
            if (showingDialog) {
                if (current_exoplayer != null) {
                    current_exoplayer.setPlayWhenReady(false);
                }
            }
            if (isPaused) {
                if (current_exoplayer != null) {
                    current_exoplayer.setPlayWhenReady(false);
                }
            }
            changePlayAndPauseIcon();
            playerAdapter.getCurrent_view_holder().getProgress_video().setEnabled(true);
            playerAdapter.getCurrent_view_holder().getProgress_bar().setVisibility(View.GONE);
            playerAdapter.getCurrent_view_holder().hideVideoImage();
            // The player is attached to the view only at READY, so the thumbnail stays visible
            // until then.
            playerAdapter.getCurrent_view_holder().getSimpleExoPlayer().setPlayer(current_exoplayer);
            if (runnable == null) {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        updateProgressBar();
                    }
                };
            }
            // postDelayed with 0 runs the first update at once; updateProgressBar removes any
            // pending copy before posting the next.
            handler.postDelayed(runnable, 0);
            if (!isPlayed) {
                try {
                    String video_url_time = "";
                    try {
                        ConnectivityManager connectivityManager
                                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        video_url_time = DorvoVikUtils.getConnectionSpeed(activeNetworkInfo.getType(), activeNetworkInfo.getSubtype());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    long time_to_start = System.currentTimeMillis() - startTime;
                    // The metric name ends with cdn, giving "StartPlayingcache" or
                    // "StartPlayingcdn". For a video ready 1,800 ms after startTime, that duration
                    // is converted by getSecondsFromMilis.
                    CacheUtils.saveVideoPlayPauseAndStopTime(this, current_topic.getId(), DorvoVikUtils.getSecondsFromMilis(time_to_start), "StartPlaying" + cdn, video_url_time, new JSONArray());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TopicUtils.vbSeen(this, current_topic);
                // startTime is reset here, so the time-played fallback counts from the first frame
                // rather than from the request.
                startTime = System.currentTimeMillis();
                isPlayed = true;
            }
        } else {
            try {
                // When a video ends, move on to the next topic unless comments are open
                if (playbackState == Player.STATE_ENDED && topics != null && current_item_position >= 0
                        && current_item_position < topics.size() - 1) {
                    if (current_exoplayer != null) {
                        current_exoplayer.seekTo(0);
                        current_exoplayer.setPlayWhenReady(false);
                    }
                    // With comments open, the finished video is rewound and paused in place
                    // instead.
                    if (!isCommentVisible) {
                        current_item_position++;
                        current_topic = topics.get(current_item_position);
                        playerAdapter.setCurrent_position(topics.get(current_item_position).getId());
                        player_rv.scrollToPosition(current_item_position);
                        playerAdapter.notifyItemChanged(current_item_position);
                        current_exoplayer.setPlayWhenReady(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Recovers from playback errors by matching text in the stack trace, and only while the screen
     * is visible. Missing local files and bad playlist headers switch to the video_cdn stream.
     * Segment errors either restart from the current URI or retry. HTTP 403 or 404 switches to
     * another source, and anything else retries.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        try {
            String error_string = Log.getStackTraceString(error);
            Log.d(TAG, "onPlayerError: " + error_string);
            if (mIsVisibleToUser) {
                // A missing file that is not a segment means the local playlist is gone, so the
                // video streams instead.
                if (error_string.contains("ENOENT (No such file or directory)") && !error_string.contains(".ts")) {
                    setExoPlayerFromCdn(current_topic.getVideo_cdn());
                } else {
                    try {
                        String exception = "";
                        if(current_topic != null && current_topic.getId() != null) {
                            exception = current_topic.getId() + "";
                        }
                        exception += Log.getStackTraceString(error);
                        if (exception.contains("#EXTM3U header")) {
                            setExoPlayerFromCdn(current_topic.getVideo_cdn());
                        } else if (exception.contains(".ts")) {
                            // Text containing "0.0ts" restarts from the same URI with a new
                            // player; other segment errors just retry the current one.
                            if (exception.contains("0.0ts") && current_uri != null) {
                                try {
                                    setExoPlayerFromCdn(current_uri.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (current_exoplayer != null) {
                                    current_exoplayer.retry();
                                }
                            }
                        } else {
                            if (exception.contains("404") || exception.contains("403")) {
                                // If the current URI already uses the replacement host from
                                // playVideo, question_video is tried next; otherwise backup_url
                                // is.
                                if (current_uri != null && current_uri.toString().contains("cloudfront.net"))
                                    setExoPlayerFromCdn(current_topic.getQuestion_video());
                                else
                                    setExoPlayerFromCdn(current_topic.getBackup_url());
                            } else {
                                if (current_exoplayer != null) {
                                    current_exoplayer.retry();
                                }
                            }
                        }
                        // One report per player, prefixed with the topic id.
                        if (!isErrorSent) {
                            isErrorSent = true;
                            SendAndroidLogs.sendLogs(getApplicationContext(), exception, "video_error", androidId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the seek bar and the remaining-time label, then schedules itself again in one
     * second. Pending copies are removed first so only one loop runs. When current_exoplayer is
     * null nothing is re-posted, which ends the loop.
     */
    private void updateProgressBar() {
        handler.removeCallbacks(runnable);
        long duration;
        long position;
        int duration_sub;
        if (current_exoplayer != null && playerAdapter != null) {
            playerAdapter.getCurrent_view_holder().getProgress_video().setMax((int) current_exoplayer.getDuration());
            playerAdapter.getCurrent_view_holder().getProgress_video().setProgress((int) current_exoplayer.getCurrentPosition());

            duration = current_exoplayer.getDuration() / 1000;
            position = current_exoplayer.getCurrentPosition() / 1000;
            duration_sub = Math.abs((int) (duration - position));
            if (duration_sub == 1511828489) {
                handler.postDelayed(runnable, 1000);
                return;
            }
            if (duration_sub == 0) {
                // With no time remaining the label shows duration minutes and position seconds;
                // for 95 s of 95, "01:35".
                playerAdapter.getCurrent_view_holder().getTv_duration().setText(String.format("%02d:%02d", (int) (duration / 60), (int) ((position % 60))));
            } else {
                // The label shows remaining time as mm:ss. A 95 s video at 30 s shows 65 s as
                // "01:05".
                playerAdapter.getCurrent_view_holder().getTv_duration().setText(String.format("%02d:%02d", (duration_sub / 60), duration_sub % 60));
            }
            handler.postDelayed(runnable, 1000);
        }

    }

    /**
     * Rewinds, pauses and releases the player, then drops the reference. startTime and isPlayed
     * are reset even when there was no player.
     */
    private void releaseExoPlayer() {
        try {
            if (current_exoplayer != null) {
                current_exoplayer.seekTo(0);
                current_exoplayer.setPlayWhenReady(false);
                current_exoplayer.release();
                current_exoplayer = null;
            }
            startTime = System.currentTimeMillis();
            isPlayed = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Counts as playing when playWhenReady is set and the state is neither ENDED nor IDLE, so
     * buffering while set to play counts as playing.
     */
    private boolean isPlaying() {
        try {
            if (current_exoplayer != null && current_exoplayer.getPlaybackState() != Player.STATE_ENDED && current_exoplayer.getPlaybackState() != Player.STATE_IDLE && current_exoplayer.getPlayWhenReady()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Replaces the player with one streaming the given URL. It uses default buffering, autoplays
     * only when not paused, and sets cdn to "cdn" so onResume will not reopen a local playlist.
     * releaseExoPlayer also resets the start timing.
     */
    private void setExoPlayerFromCdn(String url) {
        isErrorSent = false;
        releaseExoPlayer();
        Log.d(TAG, "setExoPlayerFromCdn: " + url);
        Uri uri = Uri.parse(url);
        current_uri = uri;
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        trackSelector.setParameters(
                new DefaultTrackSelector.ParametersBuilder()
                        .setForceLowestBitrate(false)
                        .setMaxVideoBitrate(30000000).setMaxVideoSize(1098, 1080)
                        .build()
        );

        current_exoplayer = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
        cdn = "cdn";
        MediaSource mediaSource = buildMediaSource(uri);
        if (!isPaused) {
            current_exoplayer.setPlayWhenReady(true);
        }
        current_exoplayer.addListener(this);
        current_exoplayer.prepare(mediaSource, true, false);
    }

    /**
     * Appends the page at next_url and advances the link or hides the button. Any
     * "comment_id=<id>&" is removed first, so "?comment_id=42&limit=10&offset=10" becomes
     * "?limit=10&offset=10". It allows 60 s and no retries.
     */
    private void fetchNextComment() {
        if (current_url.isEmpty() == false) {
            if (isLoadingComment)
                return;
        }
        if (current_topic == null)
            return;
        isLoadingComment = true;
        load_next.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Instantiate the RequestQueue.
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest;
        stringRequest = new StringRequest(Request.Method.GET, next_url.replaceAll("comment_id=" + comment_id + "&", ""),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse comment: " + response);
                        response = DorvoVikUtils.getLanguageResponse(response);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.isNull("next") == false) {
                                next_url = object.getString("next");
                                next_url = next_url.replace("http:", "https:");
                                load_next.setVisibility(View.VISIBLE);
                            } else {
                                load_next.setVisibility(View.GONE);
                            }
                            JSONArray comments_array = object.getJSONArray("results");
                            if (comments_array.length() > 0) {
                                for (int i = 0; i < comments_array.length(); i++) {
                                    JSONObject comment = comments_array.getJSONObject(i);
                                    Comment new_comment = CommentUtils.getCommentFromJson(comment);
                                    new_comment.setTopic_defined(current_topic);
                                    Log.d(TAG, "onResponse: " + new_comment.getId() + " " + comment_id);
                                    if (("" + new_comment.getId()).equals(comment_id)) {
                                        new_comment.setSelected(true);
                                    } else {
                                        new_comment.setSelected(false);
                                    }
                                    if (users_like.contains("" + new_comment.getId())) {
                                        new_comment.setIs_liked(true);
                                    } else {
                                        new_comment.setIs_liked(false);
                                    }
                                    comments.add(new_comment);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        isLoadingComment = false;
                        current_url = "";
                        progressBar.setVisibility(View.GONE);
                        page++;
                        commentArrayAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoadingComment = false;
                progressBar.setVisibility(View.GONE);
                DorvoVikUtils.showVolleyError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String access_token = Paper.book().read("access_token");
                Map<String, String> headerMap = new HashMap<>();
                if (access_token != null)
                    if (!access_token.isEmpty())
                        headerMap.put("Authorization", "Bearer " + access_token);
                return headerMap;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 2));
        queue.add(stringRequest);
    }


    /**
     * Inserts the page at prev_url above the loaded comments, with the same comment_id removal. No
     * retry policy is set, so Volley's default applies.
     */
    private void fetchPreviousComment() {
        if (isLoadingComment)
            return;
        if (current_topic == null)
            return;
        isLoadingComment = true;
        load_previous.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, prev_url.replaceAll("comment_id=" + comment_id + "&", ""),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse comment: " + response);
                        try {
                            response = DorvoVikUtils.getLanguageResponse(response);
                            JSONObject commentObject = new JSONObject(response);
                            if (!commentObject.isNull("previous")) {
                                prev_url = commentObject.getString("previous").replace("http:", "https:");
                                load_previous.setVisibility(View.VISIBLE);
                            } else {
                                load_previous.setVisibility(View.GONE);
                            }
                            JSONArray mJsonArray = commentObject.getJSONArray("results");
                            if (mJsonArray.length() > 0) {
                                // Older comments go to the top, oldest last inserted
                                for (int i = mJsonArray.length() - 1; i >= 0; i--) {
                                    Comment obj = CommentUtils.getCommentFromJson(mJsonArray.getJSONObject(i));
                                    obj.setTopic_defined(current_topic);
                                    if (("" + obj.getId()).equals(comment_id)) {
                                        obj.setSelected(true);
                                    } else {
                                        obj.setSelected(false);
                                    }
                                    if (users_like.contains("" + obj.getId())) {
                                        obj.setIs_liked(true);
                                    } else {
                                        obj.setIs_liked(false);
                                    }
                                    comments.add(0, obj);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        isLoadingComment = false;
                        commentArrayAdapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoadingComment = false;
                progressBar.setVisibility(View.GONE);
                DorvoVikUtils.showVolleyError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String auth_token = Paper.book().read("access_token");
                Map<String, String> headerMap = new HashMap<>();
                if (auth_token != null && !auth_token.isEmpty())
                    headerMap.put("Authorization", "Bearer " + auth_token);
                return headerMap;
            }

        };
        queue.add(stringRequest);
    }


    /**
     * Logs play time for previous_topic. The time is elapsed ms since startTime, replaced by the
     * player's position when a player exists; for example, a position of 12500 logs "12500". type
     * carries the connection label, and a null previous_topic throws into the caller's catch.
     */
    private void recordTimePlayed(String type) {
        long time = System.currentTimeMillis() - startTime;
        if (current_exoplayer != null)
            time = current_exoplayer.getCurrentPosition();
        Log.d(TAG, "recordTimePlayed: playtime = " + time + ", topic = " + previous_topic.getTitle());
        CacheUtils.saveVideoPlayPauseAndStopTime(this, previous_topic.getId(), time + "", "TimePlayed", type, new JSONArray());
    }

    /**
     * Shows a short toast centred on the screen.
     */
    private void showToast(String msg) {
        Toast toastDisplay = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toastDisplay.setGravity(Gravity.CENTER, 0, 0);
        toastDisplay.show();
    }

    /**
     * Moves to the next segment. It cancels the in-flight segment call (only while nextVideo is
     * set) and the previous task, advances the shared reader to the next line containing ".ts",
     * and starts a new task for that line. Each successful segment calls back here, forming a
     * chain that stops when the reader returns null. A reader must already be open.
     */
    public void readTsFileReader() {
        if (call != null && call.isExecuted() && nextVideo)
            call.cancel();
        if (downloadTsFiles != null)
            downloadTsFiles.cancel(true);
        tsTime = System.currentTimeMillis();
        try {
            line = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Skip playlist lines until the next segment entry
        while (line != null && !line.contains(".ts")) {
            try {
                Log.d(TAG, "readTsFileReader: " + line);
                line = reader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        downloadTsFiles = new DownloadTsReaderFiles();
        downloadTsFiles.execute();
    }

    /**
     * Takes a comma list with a trailing comma, such as "5,9," trimmed to "5,9", fetches the
     * playlists for those ids and writes them under .content. Those are the files that playVideo
     * checks before it streams. The request allows 10 s and no retries, errors are ignored, and
     * existing files are overwritten.
     */
    private void extractM3U8(String topic_id) {
        if (topic_id != null && topic_id.length() > 0) {
            try {
                topic_id = topic_id.substring(0, topic_id.length() - 1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(this
                        .getApplicationContext());
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    "https://api.example/api/v1/get_m3u8_of_ids/?ids=" + topic_id,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "onResponse: " + response);
                            try {
                                JSONArray mJsonArray = new JSONObject(response)
                                        .getJSONArray("results");
                                File dir = Environment.getExternalStorageDirectory();
                                mydir = new File(dir.getAbsolutePath()
                                        + "/dorvovik/.content");
                                if (!mydir.exists()) {
                                    mydir.mkdirs();
                                    mydir.setWritable(true, true);
                                    mydir.setReadable(true, true);
                                }
                                for (int i = 0; i < mJsonArray.length(); i++) {
                                    JSONObject newTopic = mJsonArray
                                            .getJSONObject(i);
                                    // For this layout one playlist file is written, named after
                                    // the last URL segment.
                                    if (JsonUtils.getJsonValueFromKey(newTopic,
                                            "question_video").contains(
                                            "transcoder/lambda/et/")) {
                                        String url = JsonUtils
                                                .getJsonValueFromKey(newTopic,
                                                        "question_video")
                                                .replaceAll("\\\\", "");
                                        String[] url_peices = url.split("/");
                                        File displayImageFile = new File(
                                                mydir,
                                                "/"
                                                        + url_peices[url_peices.length - 1]);
                                        if (!displayImageFile.exists()) {
                                            displayImageFile.createNewFile();
                                        }
                                        try {
                                            FileOutputStream mFileOutputStram2 = new
                                                    FileOutputStream(
                                                    displayImageFile);
                                            // Point every variant at the 2000k rendition
                                            String data = JsonUtils
                                                    .getJsonValueFromKey(newTopic,
                                                            "m3u8_content")
                                                    .replaceAll("0400k", "2000k")
                                                    .replaceAll("1500k", "2000k")
                                                    .replaceAll("0600k", "2000k")
                                                    .replaceAll("1000k", "2000k");
                                            mFileOutputStram2.write(data
                                                    .getBytes());
                                            mFileOutputStram2.close();
                                        } catch (Exception ex) {
                                            String stackTrace = Log
                                                    .getStackTraceString(ex);
                                            Log.d(TAG, "doInBackground: "
                                                    + stackTrace);
                                            ex.printStackTrace();
                                        }

                                    } else {
                                        // For the other layout three files are written: the
                                        // top-level playlist, the audio playlist at
                                        // hlsAudio/<second-last>.m3u8, and the video playlist at
                                        // hls2000k/<second-last>.m3u8, which is the path playVideo
                                        // checks.
                                        String url = JsonUtils
                                                .getJsonValueFromKey(newTopic,
                                                        "question_video")
                                                .replaceAll("\\\\", "");
                                        String[] urls = url.split("/");

                                        File displayImageFile = new File(
                                                mydir,
                                                "/"
                                                        + urls[urls.length
                                                        - 1]);

                                        File hlmAudio = new File(mydir,
                                                "/hlsAudio");
                                        if (!hlmAudio.exists())
                                            hlmAudio.mkdirs();
                                        File audiofileName = new File(mydir,
                                                "/hlsAudio/"
                                                        + urls[urls.length
                                                        - 2]
                                                        + ".m3u8");
                                        File highRes = new File(mydir,
                                                "/hls2000k");
                                        if (!highRes.exists())
                                            highRes.mkdirs();
                                        File higher_res = new File(mydir,
                                                "/hls2000k/"
                                                        + urls[urls.length
                                                        - 2]
                                                        + ".m3u8");
                                        if (!displayImageFile.exists()) {
                                            displayImageFile.createNewFile();
                                        }
                                        try {
                                            FileOutputStream mFileOutputStram2 = new
                                                    FileOutputStream(
                                                    displayImageFile);
                                            String data = JsonUtils
                                                    .getJsonValueFromKey(newTopic,
                                                            "m3u8_content")
                                                    .replaceAll("0400k", "2000k")
                                                    .replaceAll("1500k", "2000k")
                                                    .replaceAll("0600k", "2000k")
                                                    .replaceAll("1000k", "2000k");
                                            mFileOutputStram2.write(data
                                                    .getBytes());
                                            mFileOutputStram2.close();
                                        } catch (Exception ex) {
                                            String stackTrace = Log
                                                    .getStackTraceString(ex);
                                            Log.d(TAG, "doInBackground: "
                                                    + stackTrace);
                                            ex.printStackTrace();
                                        }
                                        if (!audiofileName.exists())
                                            audiofileName.createNewFile();
                                        try {
                                            FileOutputStream outlow = new FileOutputStream(
                                                    audiofileName);
                                            String data = JsonUtils
                                                    .getJsonValueFromKey(newTopic,
                                                            "audio_m3u8_content");
                                            outlow.write(data.getBytes());
                                            outlow.close();
                                        } catch (Exception ex) {
                                            String stackTrace = Log
                                                    .getStackTraceString(ex);
                                            Log.d(TAG, "doInBackground: "
                                                    + stackTrace);
                                            ex.printStackTrace();
                                        }
                                        if (!higher_res.exists())
                                            higher_res.createNewFile();
                                        try {
                                            FileOutputStream outhigh = new FileOutputStream(
                                                    higher_res);
                                            String data = JsonUtils
                                                    .getJsonValueFromKey(newTopic,
                                                            "video_m3u8_content");
                                            outhigh.write(data.getBytes());
                                            outhigh.close();
                                        } catch (Exception ex) {
                                            String stackTrace = Log
                                                    .getStackTraceString(ex);
                                            Log.d(TAG, "doInBackground: "
                                                    + stackTrace);
                                            ex.printStackTrace();
                                        }


                                    }
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    0,
                    2.0f));


            requestQueue.add(stringRequest);
        }
    }

    /**
     * Without storage permission, the topic is held and permission is requested under code 10101;
     * onRequestPermissionsResult then resumes the download. With permission, the download starts
     * at once.
     */
    private void checkStoragePermissionAndDownloadVideo(Topic topic) {

        if (ContextCompat.checkSelfPermission(LandingActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            vidToDownload = topic;
            ActivityCompat.requestPermissions(LandingActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    10101);

        } else {
            startVideoDownload(topic);
        }
    }

    /**
     * Upload progress from UploadVideoService, moved to the UI thread. The first update shows the
     * panel and the thumbnail, a positive value shows the bar, and completion shows the close
     * button and schedules the panel to hide after 5 s.
     */
    @Override
    public void onProgressUpdate(final int progress, final String upperTitle, final boolean isComplete, final String imagePath) {
        try {
            LandingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (download_progress != null && download_progress.getVisibility() == View.GONE) {
                        download_progress.setVisibility(View.VISIBLE);
                        vb_image.setImageURI(Uri.parse(imagePath));
                    }
                    if (upper_title != null)
                        upper_title.setText(upperTitle);
                    if (progress_uploading != null) {
                        if (progress > 0) {
                            progress_uploading.setVisibility(View.VISIBLE);
                            progress_uploading.setProgress(progress);
                        } else
                            progress_uploading.setVisibility(View.INVISIBLE);
                    }
                    if (isComplete) {
                        if (handler_close != null && runnable_close != null) {
                            handler_close.postDelayed(runnable_close, 5000);
                        }
                        if (close != null) close.setVisibility(View.VISIBLE);
                        if (progress_uploading != null) progress_uploading.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upload failure keeps the panel visible with the error text and the close button.
     */
    @Override
    public void onErrorUpload(final String upperTitle) {
        try {
            LandingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (download_progress != null && download_progress.getVisibility() == View.GONE)
                        download_progress.setVisibility(View.VISIBLE);
                    if (upper_title != null)
                        upper_title.setText(upperTitle);
                    if (close != null) close.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles one playlist line: reports an existing segment file at once, or downloads it and
     * then reports. A report of true moves the chain on to the next segment, and a report of false
     * switches playback to streaming.
     */
    private class DownloadTsReaderFiles extends
            AsyncTask<Void, Boolean, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Nothing is done while paused; onResume restarts the chain.
            if (!isPaused) {
                Boolean is_file_downloaded = false;
                try {
                    if (line != null) {
                        if (line.contains(".ts")) {
                            if (mydir == null) {
                                File dir = Environment.getExternalStorageDirectory();
                                mydir = new File(dir.getAbsolutePath() + "/dorvovik/.content");
                                if (!mydir.exists()) {
                                    mydir.mkdirs();
                                    mydir.setWritable(true, true);
                                    mydir.setReadable(true, true);
                                }
                            }
                            final File ts_localfile;
                            // For the first layout the segment is stored directly in .content; for
                            // the other layout it goes under hls2000k.
                            if (current_topic != null && current_topic.getVideo_cdn() != null && current_topic.getVideo_cdn().contains("transcoder/lambda/et/")) {
                                ts_localfile = new File(mydir, line);

                            } else {
                                ts_localfile = new File(mydir, "/hls2000k/" + line);
                            }

                            // A line that resolves outside .content, such as "../x.ts", is never
                            // written. It is reported as a failure, which switches playback to
                            // streaming.
                            if (!isWithinDirectory(mydir, ts_localfile)) {
                                publishProgress(false);
                                return is_file_downloaded;
                            }

                            if (ts_localfile.exists()) {
                                publishProgress(true);
                            } else {
                                if (api == null)
                                    api = ServerAPI.retrofit.create(ServerAPI.class);
                                if (current_topic != null && current_topic.getVideo_cdn() != null && current_topic.getVideo_cdn().contains("transcoder/lambda/et/")) {
                                    // The remote path is back_path with a fixed CDN prefix
                                    // removed, plus the line; for the other layout it is fetched
                                    // from the hls1000k folder while being stored under hls2000k.
                                    call = api.downlload(back_path.replace("https://cdn.example/elastic-transcoder/", "") + line);
                                } else {
                                    call = api.downlload(back_path.replace("https://cdn.example/elastic-transcoder/", "") + "hls1000k/" + line);
                                }
                                // The download is asynchronous, and its callback reports through
                                // publishProgress once the file is written or has failed.
                                call.enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                                        try {
                                            FileOutputStream fos = new FileOutputStream(ts_localfile);
                                            IOUtils.write(response.body().bytes(), fos);
                                            fos.close();
                                            Log.d(TAG, "doInBackground: ");
                                            publishProgress(true);
                                        } catch (Exception e) {
                                            publishProgress(false);
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        publishProgress(false);
                                    }
                                });
                            }
                        } else {
                            publishProgress(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return is_file_downloaded;
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Boolean... result) {
            // Success continues with the next line. Failure cancels this task and streams
            // question_video.
            if (result[0]) {
                Log.d(TAG, "doInBackground: " + line);
                readTsFileReader();
            } else {
                // Segment download failed: fall back to streaming from the CDN
                cancel(true);
                setExoPlayerFromCdn(current_topic.getQuestion_video());

            }
            super.onProgressUpdate(result);
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }

        /**
         * Compares canonical paths with a trailing separator, so a sibling folder such as
         * ".content2" does not count as inside ".content".
         */
        private boolean isWithinDirectory(File base, File file) throws IOException {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        }
    }

    /**
     * Required by View.OnClickListener; no action.
     */
    @Override
    public void onClick(View view) {


    }

    public void goToNext() {


    }

    /**
     * The Player.EventListener callbacks from here on are required by the interface and do
     * nothing.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }


    @Override
    public void onIsPlayingChanged(boolean isPlaying) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onItemClicked(int position, String itemImage) {

    }
}
