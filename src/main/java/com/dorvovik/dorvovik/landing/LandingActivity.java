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

/**
 * Full-screen vertical video player. Each page of player_rv shows one topic's video, and the
 * comment, login, download and upload callbacks all come back to this one activity.
 */
public class LandingActivity extends AppCompatActivity implements UpNextFragment.VideoClickListener ,
        PlayerAdapter.OnItemClickListener, DwonloadVideoService.OnProgressUpdateListener, CommentArrayAdapter.CommentDeleteListener, CommentArrayAdapter.CommentReplyListener, Player.EventListener, View.OnClickListener, LoginFragment.LoginFragmentListener, CommentArrayAdapter.ShowLoginListener, UploadVideoService.OnProgressUpdateListener {

    private static final String EMAIL = "email";
    public static final int PLATFORM_INSTAGRAM = 1;
    public static final int PLATFORM_TELEGRAM = 2;
    public static final int PLATFORM_WHATSAPP = 0;
    private static final String PUBLIC_PROFILE = "public_profile";
    private static final int RC_SIGN_IN = 101;
    ServerAPI api;
    private String auth;
    private String back_path;
    private TextView be_the_first_to_comment;
    Call<ResponseBody> call;
    CallbackManager callbackManager;
    private Category category;
    Button close;
    private Comment comment;
    private CommentArrayAdapter commentArrayAdapter;
    private RelativeLayout comment_rl;
    private RecyclerView comment_rv;
    private TextView comment_text;
    private ArrayList<Comment> comments;
    private int counter;
    private Comment current_comment;
    private ExoPlayer current_exoplayer;
    private Topic current_topic;
    Uri current_uri;
    Dialog dialog;
    private Dialog dialog_delete_comment;
    private Dialog dialog_edit_comment;
    private Dialog dialog_monetize;
    private RelativeLayout download;
    DownloadTsReaderFiles downloadTsFiles;
    private RelativeLayout download_progress;
    private DwonloadVideoService dwonloadVideoService;
    private EditText edit_title_et;
    private String front_path;
    GifImageView gif;
    private HashAndSuggestionsAdapter hashAndSuggestionsAdapter;
    private ArrayList<String> hashes;
    ArrayList<String> ids;
    private boolean isScrolling;
    private ImageView iv_back_comment;
    private ImageView iv_close_selected_comment;
    private Button iv_delete_selected_comment;
    private Button iv_edit_comment;
    private ImageView iv_user_profile_pic;
    String line;
    private RelativeLayout ll_selected_comment;
    private Button load_next;
    private Button load_previous;
    LoginButton loginButton;
    private LoginFragment loginFragment;
    FirebaseAuth mAuth;
    GoogleSignInClient mGoogleSignInClient;
    private boolean mIsVisibleToUser;
    private MentionAdapter mentionAdapter;
    private ArrayList<Mention> mentions;
    private ClipData myClip;
    private ClipboardManager myClipboard;
    File mydir;
    boolean nextVideo;
    private PlayerAdapter playerAdapter;
    private RecyclerView player_rv;
    LinearLayout popular_video_ll;
    private Topic previous_topic;
    private ProgressBar progressBar;
    ProgressBar progress_bar_uploading;
    private TextView progress_bar_uploading_precent;
    RelativeLayout progress_rl;
    ProgressBar progress_uploading;
    private BufferedReader reader;
    Dialog report_dialog;
    RequestQueue requestQueue;
    String selected_language;
    String selected_language_id;
    private ArrayList<String> selected_text;
    private ImageView submit;
    private RecyclerView suggetions_rv;
    private TextView text_duplicate;
    private String token;
    ArrayList<Topic> topics;
    private JSONArray topics_file;
    private TextView tv_comment_count;
    private TextView tv_posting_comment;
    UpNextFragment upNextFragment;
    TextView upper_title;
    private RelativeLayout user_comment;
    private String user_ip;
    private ArrayList<String> users_like;
    ImageView vb_image;
    Topic vidToDownload;
    File video_localfile_ts;
    String language = "Hindi";
    private String TAG = "popularVideoPl";
    String id = "";
    String user_id = "";
    int position = 0;
    int topic_page = 1;
    private int current_position = 0;
    private boolean isLoading = false;
    private String topic_id = "";
    final int REQUEST_PERMISSION_CODE = 1000;
    private boolean setLanguage = false;
    private boolean isInit = false;
    private long video_position = 0L;
    private String comment_id = "";
    private boolean isReplying = false;
    private boolean isCommentSubmitting = false;
    private int current_item_position = 0;
    private long startTime = 0L;
    private int page_no = 1;
    private String from_home = "";
    private boolean isCommentVisible = false;
    String androidId = "";
    /**
     * Each posting of runnable refreshes the playback progress bar once.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            updateProgressBar();
        }
    };
    private boolean isPlayed = false;
    private String cdn = "cache";
    private boolean isPaused = false;
    private String next = "";
    private String previous = "";
    private int count_comment = 0;
    private int page = 0;
    private String url = "";
    private int count = 0;
    private boolean isDarkMode = true;
    private boolean isLoggedIn = false;
    private String referal_code = "NOTRACK";
    private boolean showingDialog = false;
    private long startTimeVideo = 0L;
    int sharePlatform = 0;
    /**
     * Only a new non-null token loads the profile. Logout (a null token) is ignored here.
     */
    AccessTokenTracker tokenTracker = new AccessTokenTracker() {
        @Override
        protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            if (currentAccessToken != null) {
                loadUserProfile(currentAccessToken);
            }
        }
    };
    private String prev_url = "";
    private String next_url = "";
    private String current_url = "";
    private boolean isLoadingComment = false;
    private int scroll_to = 0;
    boolean isErrorSent = false;
    long tsTime = 0L;
    Handler handler_close = new Handler();
    /**
     * Does the same as the close button: it remembers the dismissal in Paper and hides the
     * download bar.
     */
    Runnable runnable_close = new Runnable() {
        @Override
        public void run() {
            Paper.book().write("close_download", "yes");
            if (download_progress != null)
                download_progress.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Paper.init(this);

        String language_val = Paper.book().read("language");

        if (language_val != null && !language_val.isEmpty()) {
            selected_language = language_val;
        } else selected_language = "Hindi";

        selected_language_id = HelperMethods.getLanguageId(selected_language);

        // The locale is applied before the layout is inflated, so strings resolve in the chosen
        // language.
        setLocale(HelperMethods.getLocaleLanguage(selected_language));

        String darkValue = Paper.book().read("dark_mode");

        // Only the exact stored value "yes" selects the dark theme. A missing or any other value
        // falls back to AppTheme and clears isDarkMode.
        if (darkValue != null && !darkValue.isEmpty() && darkValue.equals("yes")) {
            isDarkMode = true;
            setTheme(R.style.darkTheme);
        } else {
            isDarkMode = false;
            setTheme(R.style.AppTheme);
        }

        // requestWindowFeature must come before setContentView, or the framework throws. The theme
        // must also be set before the content view for its attributes to apply.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_landing);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Without a connection the rest of setup is skipped. Views, the adapter and the intent
        // extras stay unset, so nothing below may assume they exist.
        if (!DorvoVikUtils.amIConnect(LandingActivity.this)) {
            startActivity(new Intent(LandingActivity.this, NoInternetPage.class));
            return;
        }

        try {

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;

            // Screen size is published through shared Constants for use by other classes. On
            // failure the previous values stay.
            Constants.SCREEN_HEIGHT = height;
            Constants.SCREEN_WIDTH = width;

        } catch (Exception e) {
            e.printStackTrace();
        }

        String auth_token = Paper.book().read("access_token");
        String guest_user = Paper.book().read("guest_user");

        if (auth_token != null && !auth_token.isEmpty()) {
            auth = auth_token;
            isLoggedIn = true;

            // A stored token with guest_user "1" is still sent as auth, but the user is treated as
            // not logged in.
            if (guest_user != null && !guest_user.isEmpty() && guest_user.equals("1")) {
                isLoggedIn = false;
            }
        } else {
            auth = "";
            isLoggedIn = false;
        }

        String code = Paper.book().read("code");

        if (code != null && !code.isEmpty()) {
            // "NOTRACK" is the referral code whenever none was stored.
            referal_code = code;
        } else referal_code = "NOTRACK";

        String ip = Paper.book().read("ip");

        if (ip != null && !ip.isEmpty()) {
            user_ip = ip;
        } else user_ip = "";

        try {
            androidId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }


        gif = findViewById(R.id.gif_bolo);

        // Only dark mode swaps in the white logo. Light mode keeps whatever the layout sets.
        if (isDarkMode) {
            Glide.with(this).load(getResources().getDrawable(R.drawable.progress_logo_white)).into(gif);
        }

        ids = new ArrayList<>();
        topics = new ArrayList<>();
        comments = new ArrayList<>();
        loginButton = (LoginButton) findViewById(R.id.login_button);
        String s = Paper.book().read("like_user");

        // Liked ids are kept as one comma-joined string and split back into a list here.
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

        if (getIntent().hasExtra("topic")) {
            // A topic passed directly always goes first. Topics from video_bytes are appended
            // after it.
            current_topic = (Topic) getIntent().getSerializableExtra("topic");
            topics.add(current_topic);
        }

        // comma separated ids of the topics whose video is not stored locally yet
        String str = "";

        ArrayList<Topic> test;

        if (getIntent().hasExtra("video_bytes") && (test = (ArrayList<Topic>) getIntent().getSerializableExtra("video_bytes")) != null) {

            for (Topic topic :
                    test) {
                // Topics whose id was already seen in this intent are skipped, so the player never
                // gets the same video twice from video_bytes.
                if (!ids.contains(topic.getId())) {
                    topics.add(topic);
                    ids.add(topic.getId());

                    File filepath = Environment.getExternalStorageDirectory();
                    File dir = new File(filepath.getAbsolutePath()
                            + "/dorvovik/.content");

                    if (!dir.exists()) {
                        dir.mkdirs();
                        dir.setWritable(true, true);
                        dir.setReadable(true, true);
                    }

                    // Backslashes are stripped before taking the last path segment, e.g.
                    // "a\/b\/x.m3u8" gives "x.m3u8". That name is looked up in the local content
                    // folder.
                    String array[] = topic.getVideo_cdn().replaceAll("\\\\", "").split("/");

                    // A leading "/" in the child name still resolves inside dir, because
                    // File(parent, child) joins the two paths.
                    File file_to_down = new File(dir, "/" + array[array.length - 1]);

                    if (!file_to_down.exists()) {
                        // Builds a comma-terminated id list such as "12,15," for topics whose
                        // video file is not on disk yet. extractM3U8 gets called even when the
                        // list is empty.
                        str += topic.getId() + ",";
                    }
                }
            }
        }

        extractM3U8(str);

        String granted = Paper.book().read("has_permission_granted");

        // The permission check runs only until the "yes" flag is stored. The flag is written only
        // when permission is already held, not when it is requested here.
        if (granted == null || granted.isEmpty()) {

            if (!checkPermission()) {
                requestPermission();
            } else Paper.book().write("has_permission_granted", "yes");
        }

        current_item_position = getIntent().getIntExtra("position", 0);

        if (getIntent() != null && getIntent().hasExtra("category")) {
            category = (Category) getIntent().getSerializableExtra("category");
        }

        if (getIntent() != null && getIntent().hasExtra("page_no")) {

            // Used only when the extra is present but not an int. Without the extra, page_no stays
            // 1.
            page_no = getIntent().getIntExtra("page_no", 2);
        }

        // Any intent with an action, including a plain launch, goes through this app-link parsing.
        // A null data Uri throws before topic_id is assigned, so the "id" extra is kept.
        if (getIntent().getAction() != null) {
            Uri appLinkData = getIntent().getData();

            try {
                // For a video_bytes link the topic id is the second path segment after the prefix,
                // e.g. ".../video_bytes/abc/123" gives "123". A link with fewer segments throws,
                // and the exception is swallowed.
                topic_id = appLinkData.toString().replace("https://www.shortvideo.example/video_bytes/", "").split("/")[1];

                if (appLinkData.toString().contains("topic/")) {
                    // A topic link takes the first segment instead, e.g.
                    // ".../topic/456/some-title" gives "456". This overrides whatever the line
                    // above produced for that URL.
                    topic_id = appLinkData.toString().replace("https://www.shortvideo.example/topic/", "").split("/")[0];
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (getIntent().hasExtra("user_id")) {
            user_id = getIntent().getStringExtra("user_id");
        }

        new CheckAppVersionUtils().checkAppVersion(this);

        initializeViews();

        getUserDetails();

        // Sharing defaults to WhatsApp. The PLATFORM_ constants are the only values used for
        // sharePlatform.
        sharePlatform = PLATFORM_WHATSAPP;
    }

    private void initializeViews() {

        text_duplicate = findViewById(R.id.text_duplicate);
        comment_text = findViewById(R.id.comment_text);
        be_the_first_to_comment = findViewById(R.id.be_the_first_to_comment);
        progressBar = findViewById(R.id.progress);
        suggetions_rv = findViewById(R.id.suggetions_rv);
        edit_title_et = findViewById(R.id.edit_title_et);
        download = findViewById(R.id.download);
        tv_posting_comment = findViewById(R.id.tv_posting_comment);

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

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Paper.book().write("close_download", "yes");
                if (download_progress != null)
                    download_progress.setVisibility(View.GONE);
            }
        });

        // The adapter gets the starting topic's id only when the requested position is within the
        // list, otherwise "".
        if (current_item_position < topics.size()) {
            playerAdapter = new PlayerAdapter(topics, LandingActivity.this, topics.get(current_item_position).getId(), isLoggedIn, auth);

            if (current_topic == null) {
                current_topic = topics.get(current_item_position);
            }
        } else
            playerAdapter = new PlayerAdapter(topics, LandingActivity.this, "", isLoggedIn, auth);

        player_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Snapping makes each fling settle on exactly one full-screen video.
        PagerSnapHelper snapHelper = new PagerSnapHelper();

        snapHelper.attachToRecyclerView(player_rv);

        player_rv.setAdapter(playerAdapter);

        playerAdapter.setmListener(LandingActivity.this);

        // Scrolling is guarded by the same bounds check, since an out-of-range position would have
        // no item to show.
        if (current_item_position < topics.size())
            player_rv.scrollToPosition(current_item_position);

        // With no topic id, either play what was passed in or fetch a feed (a user's videos when
        // user_id is set). A topic id always triggers a fetch of that single topic.
        if (topic_id.isEmpty()) {

            if (topics.size() > 0) {

                if (current_topic == null) {
                    current_topic = topics.get(0);
                }
            } else {

                progress_rl.setVisibility(View.VISIBLE);

                if (user_id != null && !user_id.isEmpty()) {

                    // A user feed always starts from its first page.
                    topic_page = 1;
                    fetchVideoBytesUser();
                    return;
                }

                fetchVideoBytes();
            }

        } else {
            progress_rl.setVisibility(View.VISIBLE);
            getParticularTopic();
        }

        setPicWithGlide();

        setListener();

    }

    @Override
    public void googleLogin() {
        // Signing out of both Firebase and the Google client first keeps signIn() from silently
        // reusing the previously signed-in account.
        mAuth = FirebaseAuth.getInstance();

        if (mAuth != null) {
            mAuth.signOut();
        }

        if (mGoogleSignInClient != null)
            mGoogleSignInClient.signOut();

        signIn();

    }

}
