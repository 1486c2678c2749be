/*
 * Shows the signed-in user's own profile. It fetches the profile with an authorized GET, fills the
 * header views from the resulting User, and then pages that user's videos into a three-column
 * grid. Profile loading always leads into video loading, because the profile response handler
 * calls setProfileDetails, which ends by calling fetchVideoBytesUser. The paging state (topics,
 * topic_page, isAtEnd, is_loading) is shared by the scroll listener, the retry text,
 * pull-to-refresh and the adapter's refreshList callback. The screen also hosts a right-hand
 * drawer with settings, a KYC status dialog, logout and sharing. Upload progress from
 * UploadVideoService and UploadCoverPicToS3 arrives through static listener slots that are
 * registered in onCreate and onResume and cleared in onDestroy.
 */
package com.dorvovik.dorvovik;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.dorvovik.dorvovik.KYC.Utils.KYCUtils;
import com.dorvovik.dorvovik.KYC.Utils.CheckKYCStatus;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.CheckAppVersionUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.Utils.UserUtils;
import com.dorvovik.dorvovik.activity.FullScreenImageActivity;
import com.dorvovik.dorvovik.adapter.BoloActionDetailsAdapter;
import com.dorvovik.dorvovik.adapter.VBGridListingOnProfileAdapter;
import com.dorvovik.dorvovik.data.BoloActionCycle;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.data.User;
import com.dorvovik.dorvovik.discover.DiscoverActivity;
import com.dorvovik.dorvovik.feedback_form.FeedbackPage;
import com.dorvovik.dorvovik.following_for_you.ForYouActivity;
import com.dorvovik.dorvovik.fragments.users.FollowerFragment;
import com.dorvovik.dorvovik.notification.NotificationActivity;
import com.dorvovik.dorvovik.refer_and_earn.BannerActivity;
import com.dorvovik.dorvovik.edit_profile.EditProfileNewActivity;
import com.dorvovik.dorvovik.servies.UploadCoverPicToS3;
import com.dorvovik.dorvovik.servies.UploadVideoService;
import com.dorvovik.dorvovik.upload_video.UploadVideoActivity;
import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import io.paperdb.Paper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentUserProfileActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener, NavigationView.OnNavigationItemSelectedListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, CheckKYCStatus.KYCStatusListener, UploadCoverPicToS3.OnProgressUpdateListener, VBGridListingOnProfileAdapter.ListingChangeInterface, UploadVideoService.OnProgressUpdateListener {
    /**
     * Filter codes handed to BoloActionTableDialog. Its onCreateView switches on them, so each
     * must stay distinct. ALL_CYCLES shows every cycle, and PENDING and ENCASHED split the cycles
     * on BoloActionCycle.getIsEncashed. EXPIRED falls into the dialog's default branch, which
     * fills nothing.
     */
    private static final int PENDING_BOLOACTIONS = 1;
    private static final int EXPIRED_BOLOACTIONS = 3;
    private static final int ALL_CYCLES = 0;
    private static final int ENCASHED_BOLOACTIONS = 2;
    public static final String TAG = "CurrentUser";
    /**
     * Static so the nested static dialog can read it without a reference to this activity.
     * onCreate replaces it with a new empty list each time. The dialog iterates it with no null
     * check, so it must be assigned before any table dialog opens.
     */
    static ArrayList<BoloActionCycle> allCycles;
    /**
     * Mirrors the "dark_mode" preference read at the top of onCreate. setUserDetailsNavigation
     * uses it as the night-mode switch's starting state.
     */
    boolean dark_mode = false;
    TextView views, upload, bolo_actions, user_name, user_handle, bio, following, follower, username, vb_count, tv_views_count, insta_id, twitter_id, tv_follower, tv_edit_submission, tv_checking, upper_title;
    ImageView user_image, is_expert, is_business, is_superstar, iv_share_user, iv_kyc_status, vb_image;
    private ImageView cover_pic;
    RelativeLayout relative_layout, rl_more, rl_home, rl_popular, rl_expert, rl_add_video, error_in_fetching_data, no_video_bytes, user_detail_layout, no_question_asked, download_progress;
    Button edit_profile, choose_photo, take_photo, close;
    LinearLayout instagram_ll, ll_pending_ba, ll_expired_ba, ll_lifetime_ba, ll_user_name_and_pic, following_ll, follower_ll, twitter_ll, ll_paid_ba;
    CardView cv_edit_cover_pic;
    private CardView edit_profile_photo;
    ProgressBar progress_bar, progressBar_cover_pic, progressBar_kyc, progress_uploading;
    GridLayoutManager gridLayoutManager;
    private Context context;
    Toast toast;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    Switch night_mode;
    RecyclerView topic_rv;
    VBGridListingOnProfileAdapter vbGridListingOnProfileAdapter;
    FollowerFragment followerFragment;
    private android.app.AlertDialog alert;
    private Dialog dialog_uploading;
    private Dialog dialog_choose_kyc;
    CheckKYCStatus checkKYCStatus;
    RequestQueue requestQueue;
    ArrayList<String> users_follow;
    private NavigationView navigationView;
    User user;
    LinearLayout header_ll;
    HashMap<String, String> hm_displayNames;
    Bitmap bitmap;
    Bitmap newBitmap;
    SwipeRefreshLayout pullToRefresh;
    ImageView iv_home, iv_discover, iv_popular, iv_more_lines, iv_back, iv_pan_tick;
    View icon_add_video;
    ProgressBar progress_bar_center;
    LinearLayout vb_count_ll;
    TextView refresh;
    ArrayList<Topic> topics;
    ClipData myClip;
    ClipboardManager myClipboard;
    /**
     * Id of the signed-in user from CacheUtils. It is filled in onCreate and passed to the grid
     * adapter, and it stays empty until then.
     */
    String user_id = "";
    ArrayList<String> users_like;
    HelperMethods helperMethods = new HelperMethods();
    /**
     * True from the moment a video page request is queued until its success or error handler runs.
     * fetchVideoBytesUser and onRefresh both check it, so only one page request is in flight at a
     * time.
     */
    boolean is_loading;
    /**
     * Set once the server returns an empty results array. It stops scroll-triggered loading and is
     * cleared again only by onRefresh.
     */
    boolean isAtEnd = false;
    /**
     * Only ever assigned true, on the first drag. From then on, every onScrolled call may consider
     * loading another page.
     */
    Boolean isScrolling = false;
    /**
     * topic_page is the next page number to request. It starts at 1, goes up by one after each
     * non-empty page and returns to 1 in onRefresh.
     */
    int currentItems, totalItems, scrolledItems, topic_page = 1;
    private boolean isSameTrending;
    Dialog dialog1;
    private int CROP_PIC_REQUEST_CODE = 200;
    String image_file = "";
    private int yDelta = 0;
    private int y = 0;
    private String dir = "Up";
    String vb_score = "";
    private String ids_trending = "";
    /**
     * Hides the upload banner and writes "close_download" = "yes", which onResume reads to keep
     * the banner hidden. It is posted with a 5000 ms delay from onPause and when an upload reports
     * completion. The close button does the same work at once.
     */
    Handler handler_close = new Handler();
    Runnable runnable_close = new Runnable() {
        @Override
        public void run() {
            Paper.book().write("close_download", "yes");
            if (download_progress != null) {
                download_progress.setVisibility(View.GONE);
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paper must be initialised before the first book read below. The theme is applied before
        // setContentView so the layout inflates with the chosen style. Any stored value other than
        // exactly "yes", including a missing one, selects the light theme.
        Paper.init(this);
        String dark_mode = Paper.book().read("dark_mode");
        if (dark_mode != null && !dark_mode.isEmpty() && dark_mode.equals("yes")) {
            setTheme(R.style.darkTheme);
            this.dark_mode = true;
        } else {
            setTheme(R.style.AppTheme);
            this.dark_mode = false;
        }

        // requestWindowFeature has to run before setContentView, so this block comes first. A
        // failure here is only logged, and the screen still loads.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            Log.e(TAG, "onCreate: ", e);
        }
        setContentView(R.layout.activity_current_user_profile_2);
        this.context = this;
        // initializeView must run after setContentView because every findViewById in it reads the
        // inflated layout. It also wires the drawer through initializeVariables.
        initializeView();
        // Registers this activity as the cover-upload progress listener, so onUploadStart,
        // onComplete and onError update progressBar_cover_pic. onDestroy clears the registration.
        UploadCoverPicToS3.setProgressListener(this);

        // Opens the profile editor. When the profile has already loaded, the User goes along as
        // the "current_user" extra so the editor starts filled in. When offline, only a toast is
        // shown.
        this.edit_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amIConnect()) {
                    if (user != null) {
                        startActivity(new Intent(CurrentUserProfileActivity.this, EditProfileNewActivity.class).putExtra("current_user", user));
                    } else
                        startActivity(new Intent(CurrentUserProfileActivity.this, EditProfileNewActivity.class));
                } else {
                    DorvoVikUtils.showToast(CurrentUserProfileActivity.this, getResources().getString(R.string.oops_seems_your_internet_connection_is_too_slow_please_wait_for_a_moment_and_retry_enjoying_your_favorite_app));
                }
            }
        });

        // Every branch ends in getProfile, so the server copy always replaces a User passed in
        // through the intent. The intent copy is only what user holds until the response arrives.
        if (getIntent() != null) {
            if (getIntent().hasExtra("current_user")) {
                this.user = (User) getIntent().getSerializableExtra("current_user");
                Log.d(TAG, "onCreate: setting user " + this.user.getName());
                getProfile();
            } else {
                getProfile();
            }
        } else
            getProfile();
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        pullToRefresh.setOnRefreshListener(this);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Liked ids are read before the adapter and the first page exist, because each video
        // parsed in fetchVideoBytesUser is built against users_like.
        this.users_like = this.helperMethods.getUser_likes(this);
        // Three columns. The scroll listener below measures positions against this same layout
        // manager.
        this.gridLayoutManager = new GridLayoutManager(this, 3);
        this.topic_rv.setLayoutManager(this.gridLayoutManager);
        this.topics = new ArrayList<>();

        // The cached id, not user.getUser_id(), goes to the adapter, so it is available before the
        // profile request returns.
        user_id = CacheUtils.getUserIdFromCache(this);
        vbGridListingOnProfileAdapter = new VBGridListingOnProfileAdapter(this, topics, user_id);
        this.topic_rv.setAdapter(vbGridListingOnProfileAdapter);
        // Lets the adapter call refreshList, which runs a full onRefresh.
        vbGridListingOnProfileAdapter.setListingChangeInterface(this);

        this.topic_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        CurrentUserProfileActivity.this.isScrolling = true;
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        break;

                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads the next page when the last fully visible position is within six of the
                // item count. With 30 items loaded, position 24 gives 30 <= 30 and triggers a
                // load, while position 23 gives 30 <= 29 and does not. When no item is fully
                // visible the position is -1, so a grid of five or fewer items also triggers. The
                // is_loading check inside fetchVideoBytesUser drops the many calls that arrive
                // while a request is queued.
                int scrolledItems = CurrentUserProfileActivity.this.gridLayoutManager.findLastCompletelyVisibleItemPosition();
                int totalItems = CurrentUserProfileActivity.this.gridLayoutManager.getItemCount();
                if (isScrolling && !CurrentUserProfileActivity.this.isAtEnd && totalItems <= scrolledItems + 6) {
                    fetchVideoBytesUser();
                }
            }
        });
        // The retry text works only when no request is running. It hides the error panel that the
        // video error handler shows and re-requests the current topic_page.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!is_loading) {
                    error_in_fetching_data.setVisibility(View.GONE);
                    fetchVideoBytesUser();
                }
            }
        });

        // The full-screen viewer needs the User, so taps before the profile loads do nothing.
        // setProfileDetails removes this listener when the profile has an empty picture.
        this.user_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user != null) {
                    Intent intent = new Intent(CurrentUserProfileActivity.this, FullScreenImageActivity.class).putExtra("user", user);
                    startActivity(intent);
                }
            }
        });

        // A fresh empty list for every new instance of the screen. BoloActionTableDialog reads
        // this shared static field directly.
        allCycles = new ArrayList<>();
        // Business accounts lose the earning and KYC entries in the drawer, so makeCheckKYCDialog
        // and EarnMoneyActivity cannot be reached from it.
        if (UserUtils.isBusinessAccount()) {
            Menu nav_Menu = navigationView.getMenu();
            nav_Menu.findItem(R.id.earn_with_bolo).setVisible(false);
            nav_Menu.findItem(R.id.kyc).setVisible(false);
        }
    }

    /**
     * Binds every view of the layout to its field and picks icon tints for the current mode. It
     * then wires the bottom bar, cover, share and upload-banner controls, checks the app version,
     * and finally sets up the drawer through initializeVariables. Each click handler in this
     * activity reads fields set here, so no view may be touched before this runs.
     */
    private void initializeView() {
        this.edit_profile = (Button) findViewById(R.id.edit_profile);
        this.relative_layout = (RelativeLayout) findViewById(R.id.relative_layout);
        this.user_name = (TextView) findViewById(R.id.tv_name);
        this.user_handle = (TextView) findViewById(R.id.user_handle);
        this.bio = (TextView) findViewById(R.id.tv_bio);
        this.user_image = (ImageView) findViewById(R.id.iv_profile_pic);
        this.no_question_asked = (RelativeLayout) findViewById(R.id.no_question_asked);
        this.iv_back = (ImageView) findViewById(R.id.iv_back);
        this.is_expert = (ImageView) findViewById(R.id.is_expert);
        is_business = (ImageView) findViewById(R.id.is_business);
        this.user_detail_layout = (RelativeLayout) findViewById(R.id.user_detail_layout);
        this.is_superstar = (ImageView) findViewById(R.id.is_superstar);
        this.ll_user_name_and_pic = (LinearLayout) findViewById(R.id.ll_user_name_and_pic);
        this.bolo_actions = (TextView) findViewById(R.id.bolo_actions);
        this.following = (TextView) findViewById(R.id.user_following);
        this.follower = (TextView) findViewById(R.id.follower);
        this.vb_count_ll = (LinearLayout) findViewById(R.id.ll_vb_count);
        this.username = (TextView) findViewById(R.id.username);
        this.vb_count = (TextView) findViewById(R.id.vb_count);
        this.edit_profile_photo = (CardView) findViewById(R.id.edit_profile_photo);
        this.topic_rv = (RecyclerView) findViewById(R.id.topic_rv);
        this.no_video_bytes = (RelativeLayout) findViewById(R.id.no_video_bytes);
        this.error_in_fetching_data = (RelativeLayout) findViewById(R.id.error_in_fetching_data);
        this.progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        this.cv_edit_cover_pic = (CardView) findViewById(R.id.cv_edit_cover_pic);
        this.drawerLayout = findViewById(R.id.dl_drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view_dashboard);
        this.following_ll = (LinearLayout) findViewById(R.id.following_ll);
        this.follower_ll = (LinearLayout) findViewById(R.id.follower_ll);
        this.tv_follower = (TextView) findViewById(R.id.tv_follower);
        this.refresh = (TextView) findViewById(R.id.tv_retry);
        this.pullToRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        this.upload = (TextView) findViewById(R.id.upload);
        this.views = (TextView) findViewById(R.id.views);
        this.instagram_ll = (LinearLayout) findViewById(R.id.instagram_ll);
        this.twitter_ll = (LinearLayout) findViewById(R.id.twitter_ll);
        this.insta_id = (TextView) findViewById(R.id.insta_id);
        this.twitter_id = (TextView) findViewById(R.id.twitter_id);
        this.progressBar_cover_pic = (ProgressBar) findViewById(R.id.progress_bar_cover_pic_change);
        this.rl_more = (RelativeLayout) findViewById(R.id.rl_more);
        this.rl_home = (RelativeLayout) findViewById(R.id.rl_home);
        this.rl_popular = (RelativeLayout) findViewById(R.id.rl_popular);
        this.rl_expert = (RelativeLayout) findViewById(R.id.rl_expert);
        this.rl_add_video = (RelativeLayout) findViewById(R.id.rl_add_video);

        this.iv_home = (ImageView) findViewById(R.id.iv_home);
        this.iv_discover = (ImageView) findViewById(R.id.iv_discover);
        this.iv_popular = (ImageView) findViewById(R.id.iv_popular);
        this.iv_more_lines = (ImageView) findViewById(R.id.iv_more_lines);
        this.icon_add_video = findViewById(R.id.icon_add_video);
        this.tv_views_count = (TextView) findViewById(R.id.tv_views_count);
        this.cover_pic = (ImageView) findViewById(R.id.iv_cover_pic);
        this.iv_share_user = (ImageView) findViewById(R.id.iv_share_user);
        this.progress_bar_center = (ProgressBar) findViewById(R.id.progress_bar_center);
        this.download_progress = (RelativeLayout) findViewById(R.id.download_progress);
        this.close = (Button) findViewById(R.id.close);
        this.upper_title = (TextView) findViewById(R.id.upper_title);
        this.vb_image = (ImageView) findViewById(R.id.vb_image);
        this.progress_uploading = (ProgressBar) findViewById(R.id.progress_uploading);

        // The icon set comes from CacheUtils.isDarkMode, not from the dark_mode field set in
        // onCreate.
        if (CacheUtils.isDarkMode(this)) {
            Glide.with(this).load(R.drawable.ic_bolo_indya_white).into(iv_home);
            Glide.with(this).load(R.drawable.ic_search_black_white_24dp).into(iv_discover);
            Glide.with(this).load(R.drawable.ic_notification_white).into(iv_popular);
            Glide.with(this).load(R.drawable.ic_three_lines_white).into(iv_more_lines);
            no_video_bytes.setBackground(getResources().getDrawable(R.drawable.border_white_outline));
        } else {
            Glide.with(this).load(R.drawable.ic_bolo_indya).into(iv_home);
            Glide.with(this).load(R.drawable.ic_search_black_24dp).into(iv_discover);
            Glide.with(this).load(R.drawable.ic_notifications_black).into(iv_popular);
            Glide.with(this).load(R.drawable.ic_three_lines).into(iv_more_lines);
            no_video_bytes.setBackground(getResources().getDrawable(R.drawable.border_black_outline));
        }

        // The post defers the work until after layout, because the card's bounds are zero before
        // it has been measured and placed. Each side is then pushed out by 300 px. For example, a
        // card at left 500, top 200, right 600, bottom 300 gets a touch area from (200, -100) to
        // (900, 600). A parent holds only one TouchDelegate, so this replaces any other delegate
        // set on that parent.
        View parent = (View) cv_edit_cover_pic.getParent();  // parent of the view whose hit area is enlarged
        parent.post(new Runnable() {
            public void run() {
                final Rect rect = new Rect();
                cv_edit_cover_pic.getHitRect(rect);
                rect.top -= 300;    // increase top hit area
                rect.left -= 300;   // increase left hit area
                rect.bottom += 300; // increase bottom hit area
                rect.right += 300;  // increase right hit area
                parent.setTouchDelegate(new TouchDelegate(rect, cv_edit_cover_pic));
            }
        });

        // Does the same work as runnable_close, at once. The stored flag keeps the banner hidden
        // on the next onResume unless an upload service is running then.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Paper.book().write("close_download", "yes");
                if (download_progress != null) {
                    download_progress.setVisibility(View.GONE);
                }
            }
        });

        // The drawer opens from the right. onBackPressed closes it through GravityCompat.END.
        rl_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });

        // Clears the task, so the home feed starts as the only activity and this profile screen is
        // removed.
        rl_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!amIConnect()) {
                    DorvoVikUtils.showToast(CurrentUserProfileActivity.this, getResources().getString(R.string.oops_seems_your_internet_connection_is_too_slow_please_wait_for_a_moment_and_retry_enjoying_your_favorite_app));
                } else {
                    Intent mIntent = new Intent(CurrentUserProfileActivity.this, ForYouActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mIntent);

                }
            }
        });

        rl_popular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CurrentUserProfileActivity.this, NotificationActivity.class));
            }
        });

        // The add-video row and its icon both start UploadVideoActivity only when a network is
        // present. Each offline tap shows the slow-connection toast instead.
        rl_add_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!amIConnect()) {
                    DorvoVikUtils.showToast(CurrentUserProfileActivity.this, getResources().getString(R.string.oops_seems_your_internet_connection_is_too_slow_please_wait_for_a_moment_and_retry_enjoying_your_favorite_app));
                } else {
                    startActivity(new Intent(CurrentUserProfileActivity.this, UploadVideoActivity.class));
                }
            }
        });

        icon_add_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!amIConnect()) {
                    DorvoVikUtils.showToast(CurrentUserProfileActivity.this, getResources().getString(R.string.oops_seems_your_internet_connection_is_too_slow_please_wait_for_a_moment_and_retry_enjoying_your_favorite_app));
                } else {
                    startActivity(new Intent(CurrentUserProfileActivity.this, UploadVideoActivity.class));
                }
            }
        });

        rl_expert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CurrentUserProfileActivity.this, DiscoverActivity.class));
            }
        });

        this.edit_profile_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amIConnect()) {
                    if (user != null) {
                        startActivity(new Intent(CurrentUserProfileActivity.this, EditProfileNewActivity.class).putExtra("current_user", user));
                    } else
                        startActivity(new Intent(CurrentUserProfileActivity.this, EditProfileNewActivity.class));
                } else {
                    DorvoVikUtils.showToast(CurrentUserProfileActivity.this, getResources().getString(R.string.oops_seems_your_internet_connection_is_too_slow_please_wait_for_a_moment_and_retry_enjoying_your_favorite_app));
                }
            }
        });

        // showUserShareDialog dereferences user, which is null until the profile loads. That
        // exception, and any other from building the dialog, becomes a retry toast.
        this.iv_share_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    showUserShareDialog();
                } catch (Exception e) {
                    DorvoVikUtils.showToast(CurrentUserProfileActivity.this, "Please Try Again");
                }
            }
        });

        // Opens the system image picker. Request code 21 is the one onActivityResult checks before
        // passing the chosen image on.
        this.cv_edit_cover_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select File"), 21);
            }
        });

        // The app version is checked every time this screen is created.
        CheckAppVersionUtils checkAppVersionUtils = new CheckAppVersionUtils();
        checkAppVersionUtils.checkAppVersion(this);
        initializeVariables();

    }

    /**
     * Only a successful pick with request code 21 is handled. The chosen Uri and the loaded User
     * go to ChangeCoverActivity as the "path" and "user" extras. Other request codes and cancelled
     * picks are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 21 && resultCode == RESULT_OK) {
            Uri selectedImageUri = data.getData();
            startActivity(new Intent(this, ChangeCoverActivity.class).putExtra("path", selectedImageUri).putExtra("user", user));
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into saved_images on external storage, named from
     * the username, after deleting any file of that name. It needs user to be set. A failed write
     * is only printed, and the File is returned either way.
     */
    private File saveImage(Bitmap finalBitmap) {

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/saved_images");
        myDir.mkdirs();
        String fname = "UserImage" + user.getUsername() + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Reads the followed-user list used when parsing videos, marks nothing as loading, and
     * attaches the drawer toggle. The toggle's indicator is turned off, so the toggle only follows
     * drawer state; rl_more opens the drawer. Last, it fills the drawer header.
     */
    private void initializeVariables() {
        this.users_follow = CacheUtils.getUsers_following(this);
        is_loading = false;
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        drawerToggle.setDrawerIndicatorEnabled(false);
        navigationView.setNavigationItemSelectedListener(this);
        setUserDetailsNavigation();
    }


    /**
     * Fetches the signed-in user's profile. The request queue is created lazily and shared with
     * fetchVideoBytesUser, and onDestroy stops it.
     */
    private void getProfile() {

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this.context);
        }
        //LOADS THE PROFILE DETAILS OF THE USER
        Log.d(TAG, "getProfile: called");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://www.shortvideo.example/api/v1/get_profile", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d(TAG, "onResponse: " + response);

                String res = DorvoVikUtils.getLanguageResponse(response);

                try {
                    // The body is an object whose "results" array's first element carries
                    // "username" at its top level and the other fields under "userprofile". Fields
                    // read with getString, getInt or getBoolean throw JSONException when absent,
                    // while the JsonUtils helpers read the rest. A throw stops parsing part-way.
                    // If it comes before the User is built, the previous user stays; if it comes
                    // after, user is the new, partly filled object.
                    JSONObject jsonObject = new JSONObject(res);
                    JSONArray jsonArray = jsonObject.getJSONArray("results");
                    JSONObject jsonObject3 = jsonArray.getJSONObject(0);
                    JSONObject jsonObject2 = jsonObject3.getJSONObject("userprofile");
                    CurrentUserProfileActivity.this.user = new User(jsonObject2.getString("profile_pic"), jsonObject2.getString("name"), jsonObject3.getString("username"), jsonObject2.getString("bio"), jsonObject2.getString("about"), JsonUtils.getJsonValueFromKey(jsonObject2, "bolo_score"), jsonObject2.getInt("user"), JsonUtils.getJsonValueFromKey(jsonObject2, "follow_count"), JsonUtils.getJsonValueFromKey(jsonObject2, "follower_count"));
                    user.setCover_pic(JsonUtils.getJsonValueFromKey(jsonObject2, "cover_pic"));
                    user.setVb_count(JsonUtils.getIntegerValueFromJsonKey(jsonObject2, "vb_count"));
                    user.setViews_count(JsonUtils.getJsonValueFromKey(jsonObject2, "view_count"));
                    user.setIs_expert(jsonObject2.getBoolean("is_popular"));
                    user.setIs_super_star(JsonUtils.getBooleanValueFromJsonKey(jsonObject2, "is_superstar"));
                    user.setIs_business(JsonUtils.getBooleanValueFromJsonKey(jsonObject2, "is_business"));

                    // The numeric user id is cached in Paper as a string; for example, 42 becomes
                    // "42".
                    Paper.book().write("user_id", "" + jsonObject2.getInt("user"));

                    if (jsonObject2.has("question_count")) {
                        user.setQuestion_count("" + JsonUtils.getJsonValueFromKey(jsonObject2, "question_count"));
                    }
                    if (jsonObject2.has("answer_count")) {
                        user.setAnswer_count("" + JsonUtils.getJsonValueFromKey(jsonObject2, "answer_count"));
                    }
                    user.setTotal_views_count(JsonUtils.getStringValueFromJsonKey(jsonObject2, "own_vb_view_count"));

                    // Cached so setProfileDetails and loadCoverPic can still show a cover before a
                    // profile loads or when a later profile lacks one.
                    Paper.book().write("cover_pic", JsonUtils.getJsonValueFromKey(jsonObject2, "cover_pic"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse error. setProfileDetails goes on to request a video
                // page, so a refresh reloads both the profile and the videos.
                setProfileDetails();
                progress_bar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_bar.setVisibility(View.GONE);
                DorvoVikUtils.showToast(CurrentUserProfileActivity.this, "We had some trouble getting to DorvoVik.");
            }
        }) {
            // Sends "Authorization: Bearer <token>" only when Paper holds a non-empty
            // "access_token". Otherwise the request goes without that header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String JWT = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if (JWT != null && !JWT.isEmpty())
                    headers.put("Authorization", "Bearer " + JWT);
                return headers;
            }
        };
        // The Volley timeout starts at 15 s with up to 3 retries and a multiplier of 2. Each retry
        // adds timeout × 2 to the timeout, so the four attempts wait 15 s, 45 s, 135 s and 405 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 2));
        requestQueue.add(stringRequest);

    }


    /**
     * Copies the User into the header views and then always starts a video page load. The whole
     * fill sits in one try. If user is still null, the first dereference throws, the rest of the
     * header is skipped and the error is logged; fetchVideoBytesUser then returns at once because
     * user is null.
     */
    private void setProfileDetails() {
        try {
            // The cover comes from the profile first, then from the Paper cache. With neither, the
            // cover itself becomes a tap target for the image picker. Once a cover shows, the
            // upload prompt is hidden and the tap listener removed.
            if (this.user != null && this.user.getCover_pic() != null && !this.user.getCover_pic().isEmpty()) {
                Glide.with(CurrentUserProfileActivity.this)
                        .load(user.getCover_pic())
                        .into(cover_pic);
                upload.setVisibility(View.GONE);
                cover_pic.setOnClickListener(null);
            } else {

                String cover_pic = Paper.book().read("cover_pic");
                if (cover_pic != null && !cover_pic.isEmpty()) {
                    Glide.with(CurrentUserProfileActivity.this)
                            .load(cover_pic)
                            .into(this.cover_pic);
                    upload.setVisibility(View.GONE);
                    this.cover_pic.setOnClickListener(null);

                } else {
                    this.cover_pic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            startActivityForResult(Intent.createChooser(intent, "Select File"), 21);
                        }
                    });
                }

            }
            // A null profile picture throws here and skips the rest of the header. An empty one
            // leaves the placeholder and removes the full-screen tap.
            if (!this.user.getProfile_pic().isEmpty()) {
                Glide.with(this.context)
                        .load(this.user.getProfile_pic())
                        .into(this.user_image);
            } else
                this.user_image.setOnClickListener(null);

            this.tv_views_count.setText("" + this.user.getTotal_views_count());
            this.follower.setText(String.valueOf(this.user.getFollower_count()));
            // The singular label is used only when the count string is exactly "1". Values such as
            // "0", "2" and "1K" all get the plural.
            if (this.user.getFollower_count().equals("1")) {
                this.tv_follower.setText(getResources().getString(R.string.follower));
            } else {
                this.tv_follower.setText(getResources().getString(R.string.followers));
            }
            this.username.setText(this.user.getUsername());
            // All three badges are hidden first, so a refresh never leaves a stale one. A business
            // account, as reported by UserUtils rather than by this User, shows only the business
            // badge. Otherwise superstar wins over expert, so a user flagged as both shows only
            // the superstar badge.
            is_expert.setVisibility(View.GONE);
            is_superstar.setVisibility(View.GONE);
            is_business.setVisibility(View.GONE);
            if (!UserUtils.isBusinessAccount()) {
                if (this.user.isIs_super_star()) {
                    this.is_superstar.setVisibility(View.VISIBLE);
                } else if (this.user.isIs_expert()) {
                    this.is_expert.setVisibility(View.VISIBLE);
                }
            } else {
                is_business.setVisibility(View.VISIBLE);
                is_expert.setVisibility(View.GONE);
            }


            // Both list dialogs use the cached id rather than user.getUser_id(). Each tap builds a
            // new FollowerFragment and keeps it in followerFragment.
            this.follower_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followerFragment = new FollowerFragment();
                    followerFragment.setUser_id(CacheUtils.getUserIdFromCache(CurrentUserProfileActivity.this));
                    followerFragment.setType("follower");
                    followerFragment.show(getSupportFragmentManager(), "dialog");
                }
            });
            this.following.setText(String.valueOf(this.user.getFollow_count()));
            this.following_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followerFragment = new FollowerFragment();
                    followerFragment.setUser_id(CacheUtils.getUserIdFromCache(CurrentUserProfileActivity.this));
                    followerFragment.setType("following");
                    followerFragment.show(getSupportFragmentManager(), "dialog");
                }
            });
            this.user_name.setText(this.user.getName());

            // A null or empty bio hides the view instead of leaving a blank line.
            if (this.user.getBio() != null && !this.user.getBio().isEmpty()) {
                this.bio.setVisibility(View.VISIBLE);
                this.bio.setText(this.user.getBio());
            } else
                this.bio.setVisibility(View.GONE);

            this.vb_count.setText("" + this.user.getVb_count());
            // The picture URL is cached for setPicWithGlide, which fills the drawer header. The
            // header is filled in onCreate, before this response, so it shows the value from the
            // previous load.
            Paper.book().write("user_image", this.user.getProfile_pic());
        } catch (Exception e) {
            Log.d(TAG, "setProfileDetails: ERROR " + e);
            e.printStackTrace();

        }
        fetchVideoBytesUser();

    }

    /**
     * Reports whether there is an active, connected network. A null NetworkInfo, meaning no
     * network at all, gives false. It says nothing about whether the server is reachable.
     */
    private boolean amIConnect() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Requests the next page of the user's videos and appends it to topics. Without a loaded User
     * it returns before building anything, so calls from the scroll listener before the profile
     * arrives do nothing.
     */
    private void fetchVideoBytesUser() {
        if (this.user == null) {
            return;
        }
        vb_score = "";
        if (topics != null && topics.size() > 0) {
            String trending = topics.get(0).getId();
            ids_trending = topics.get(0).getId() + ",";
            for (int i = 1; i < topics.size(); i++) {
                if (trending.equals(topics.get(i))) {
                    isSameTrending = true;
                    ids_trending = ids_trending + topics.get(i).getId() + ",";
                } else {
                    if (!isSameTrending) {
                        trending = topics.get(i).getId();
                    }
                }
            }

            if (isSameTrending) {
                vb_score = vb_score + "&page_next=" + this.topic_page;
                vb_score = vb_score + "&same=1";
                vb_score = vb_score + "&ids" + ids_trending;
            }
            // The query ends with the vb_score of the last video loaded so far. With topic_page 3
            // and a last item scored 87, the URL ends "&page=3&vb_score=87". With an empty list,
            // vb_score stays "" and only the page is sent.
            vb_score = "&vb_score=" + topics.get(topics.size() - 1).getVb_score();
        }
        Log.d(TAG, "fetchVideoBytesUser: " + "https://www.shortvideo.example/api/v1/get_vb_list/?user_id=" + this.user.getUser_id() + "&page=" + this.topic_page + vb_score);
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this.context);
        }
        // The request is built on every call but queued only after the is_loading check at the
        // end. A call made while a page is loading just discards the request it built.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://www.shortvideo.example/api/v1/get_vb_list/?user_id=" + this.user.getUser_id() + "&page=" + this.topic_page + vb_score, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String res = DorvoVikUtils.getLanguageResponse(response);

                Log.d(TAG, "onResponse: " + res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    JSONArray jsonArray = jsonObject.getJSONArray("results");
                    // A non-empty page is appended in server order, topic_page moves to the next
                    // number, and the adapter learns the new page before it redraws. An empty page
                    // sets isAtEnd, which ends scroll-triggered loading until onRefresh.
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject1;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject1 = jsonArray.getJSONObject(i);
                            Topic t1 = helperMethods.getVideoByteFromJson(jsonObject1, users_follow, users_like, CurrentUserProfileActivity.this, "" + user.getUser_id());
                            topics.add(t1);

                        }
                        topic_page++;
                        vbGridListingOnProfileAdapter.setTopic_page(topic_page);
                        vbGridListingOnProfileAdapter.notifyDataSetChanged();
                    } else {
                        isAtEnd = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The empty-state panel shows only when nothing has loaded at all. Once the user
                // has at least one video, the device subscribes to the creators' messaging topic;
                // a failure there is only printed.
                if (topics.size() == 0) {

                    no_video_bytes.setVisibility(View.VISIBLE);
                } else {
                    try {
                        FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_users_creator");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    no_video_bytes.setVisibility(View.GONE);
                }

                progress_bar.setVisibility(View.GONE);
                // is_loading is cleared on success and on error alike, which lets the next scroll
                // or retry start a request.
                is_loading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error panel with its retry text appears only when the grid is empty. A
                // failed later page leaves the loaded videos in place and just reports the Volley
                // error.
                if (topics.size() == 0) {
                    error_in_fetching_data.setVisibility(View.VISIBLE);
                }
                is_loading = false;
                progress_bar.setVisibility(View.GONE);
                DorvoVikUtils.showVolleyError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String JWT = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if (JWT != null && !JWT.isEmpty())
                    headers.put("Authorization", "Bearer " + JWT);
                return headers;
            }
        };

        // The only gate against overlapping page requests. The no-videos panel is hidden while
        // loading so it does not show over a page that is about to arrive.
        if (!is_loading) {
            is_loading = true;
            no_video_bytes.setVisibility(View.GONE);
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 2));
            requestQueue.add(stringRequest);
            progress_bar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles both the bottom navigation and the drawer menu. When offline, every item is
     * swallowed and reported as handled. The first four ids return at once; the rest fall through
     * to the final return true. No branch closes the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        if (!amIConnect()) {
            return true;
        }
        switch (menuItem.getItemId()) {
            case R.id.home:

                startActivity(new Intent(this, ForYouActivity.class));
                return true;

            case R.id.expert:
                startActivity(new Intent(this, DiscoverActivity.class));
                return true;

            case R.id.popular:
                startActivity(new Intent(this, NotificationActivity.class));
                return true;

            case R.id.three_lines:
                drawerLayout.openDrawer(GravityCompat.END);
                return true;
            case R.id.add_videobyte:
                addVideoByte();
                break;

            case R.id.boloactions_insights:
                startActivity(new Intent(this, BoloActionBreakdownActivity.class));
                break;
            case R.id.earn_with_bolo:
                startActivity(new Intent(this, EarnMoneyActivity.class));
                break;
            case R.id.category_settings:
                startActivity(new Intent(this, CategoryActivity.class));
                break;
            case R.id.language_settings:
                startActivity(new Intent(this, ChooseLanguageActivity.class));
                break;
            case R.id.refer_and_earn:
                startActivity(new Intent(this, BannerActivity.class));
                break;
            case R.id.send_feedback:
                startActivity(new Intent(this, FeedbackPage.class));
                break;
            case R.id.terms_of_service:
                startActivity(new Intent(this, TermsOfServicePage.class));
                break;
            case R.id.kyc:
                makeCheckKYCDialog();
                break;

            case R.id.logout:
                // In dark mode a styled builder is used so the dialog matches the theme.
                android.app.AlertDialog.Builder builder;
                if (CacheUtils.isDarkMode(this)) {
                    builder = new android.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                } else {
                    builder = new android.app.AlertDialog.Builder(this);
                }
                builder.setTitle("Do you want to Logout?");
                builder.setCancelable(true);
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int j) {
                        // alert is assigned from builder.create() before the dialog is shown, so
                        // it is set by the time Cancel can be pressed.
                        alert.dismiss();
                    }
                });
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Paper is wiped below, so the three settings worth keeping are read first
                        // and written back after destroy. Language defaults to "Hindi" when unset;
                        // code and dark_mode default to "". Every other key, including
                        // "access_token" and the cached user fields, is gone after destroy.
                        Paper.init(CurrentUserProfileActivity.this);
                        String language = Paper.book().read("language");
                        String dark_mode = Paper.book().read("dark_mode");
                        if (language == null || language.isEmpty()) {
                            language = "Hindi";
                        }
                        String code = Paper.book().read("code");
                        if (code == null || code.isEmpty()) {
                            code = "";
                        }
                        if (dark_mode == null || dark_mode.isEmpty()) {
                            dark_mode = "";
                        }

                        // The media cache folder on external storage is created if missing and
                        // then emptied. deleteRecursive removes only plain files directly inside a
                        // folder, so the two HLS subfolders are emptied with their own calls. Any
                        // deeper folders keep their files.
                        File path = Environment.getExternalStorageDirectory();
                        File folder = new File(path.getAbsolutePath() + "/dorvovik/.content");
                        if (!folder.exists()) {
                            folder.mkdirs();
                            folder.setWritable(true, true);
                            folder.setReadable(true, true);
                        }
                        deleteRecursive(folder);
                        File subFolder = new File(folder, "/hls2000k");
                        deleteRecursive(subFolder);
                        subFolder = new File(folder, "/hlsAudio");
                        deleteRecursive(subFolder);
                        Paper.book().destroy();
                        Paper.book().write("language", language);
                        Paper.book().write("dark_mode", dark_mode);
                        Paper.book().write("code", code);
                        // Ends the Facebook SDK session and restarts on the home feed with a
                        // cleared task, so back cannot return to this screen.
                        LoginManager.getInstance().logOut();
                        Intent mIntent = new Intent(CurrentUserProfileActivity.this, ForYouActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mIntent);
                        finish();
                    }
                });
                alert = builder.create();
                alert.show();
                break;
        }
        return true;
    }

    /**
     * Removes only the plain files directly inside the given folder, not subfolders or anything
     * under them. A plain file or a missing path does nothing. Errors, such as listFiles returning
     * null, are caught and printed.
     */
    public void deleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    if (child.isFile()) {
                        child.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the drawer header. The switch is set from dark_mode before its listener is attached,
     * so the initial setChecked does not trigger a restart. A toggle stores "yes" or "no", applies
     * the AppCompat night mode and calls restartApp; the next onCreate then picks the theme from
     * that stored value.
     */
    private void setUserDetailsNavigation() {
        View headerView = navigationView.getHeaderView(0);
        night_mode = (Switch) headerView.findViewById(R.id.night_mode);
        night_mode.setChecked(dark_mode);
        night_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    Paper.book().write("dark_mode", "yes");
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    restartApp();
                } else {
                    Paper.book().write("dark_mode", "no");
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    restartApp();
                }
            }
        });
        // The picture comes from the cached "user_image" and the name from CacheUtils. Both
        // reflect earlier loads, not the profile request this screen has just made.
        ImageView iv = (ImageView) headerView.findViewById(R.id.user_profile_drawer);
        TextView user_nam = (TextView) headerView.findViewById(R.id.user_name);
        TextView view_profile = (TextView) headerView.findViewById(R.id.view_profile);
        setPicWithGlide(iv);
        user_nam.setText(CacheUtils.getUserProfileNameFromCache(this));

        // Tapping the header picture, the name or "view profile" only closes the drawer, leaving
        // this profile screen in place.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.RIGHT);

            }
        });
        user_nam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.RIGHT);

            }
        });

        view_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.END);
            }
        });
    }

    /**
     * Starts the home feed and finishes this screen so the next activity is created with the new
     * theme. The back stack below is not cleared.
     */
    private void restartApp() {
        Intent i = new Intent(getApplicationContext(), ForYouActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Does nothing when offline, with no toast, unlike the bottom-bar add buttons.
     */
    private void addVideoByte() {
        if (amIConnect())
            startActivity(new Intent(this, UploadVideoActivity.class));
    }

    /**
     * Falls back to the bundled profile drawable when no picture URL is cached. A Glide failure is
     * only printed.
     */
    private void setPicWithGlide(ImageView iv) {
        String image = Paper.book().read("user_image");
        try {
            if (image != null && !image.isEmpty())
                Glide.with(this)
                        .load(image)
                        .into(iv);
            else
                Glide.with(this)
                        .load(R.drawable.ic_profile_red)
                        .into(iv);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Back first closes an open drawer. Only a second press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else
            super.onBackPressed();
    }

    @Override
    protected void onResume() {
        Paper.init(this);
        Jarvis.getInstance(this).setTimeRecord(this.getClass().getSimpleName(), "STARTED");
        // Picks up any cover written to Paper while the screen was away, such as after a finished
        // cover upload.
        loadCoverPic();
        // The stored close flag hides the banner first. If an upload service is running, the block
        // below makes it visible again, so a running upload always shows.
        String close_download = Paper.book().read("close_download");
        if (close_download != null && close_download.equals("yes")) {
            if (download_progress != null) {
                download_progress.setVisibility(View.GONE);
            }
        }
        // Re-registers as the upload service's listener on each resume. It then rebuilds the
        // banner from the service's static last_error_message, last_message, last_progress and
        // image_path, so the screen shows the upload's current state. An error message takes
        // precedence over progress and also reveals the close button.
        UploadVideoService.setOnProgressProfileChangedListener(this);
        try {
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
                    if (upper_title != null) {
                        upper_title.setText(UploadVideoService.last_message);
                    }
                    if (progress_uploading != null) {
                        progress_uploading.setProgress(UploadVideoService.last_progress);
                    }
                }
                if (vb_image != null && UploadVideoService.image_path != null) {
                    vb_image.setImageURI(Uri.parse(UploadVideoService.image_path));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Shows the cover cached in Paper, hiding the upload prompt and removing the picker tap. With
     * nothing cached, the cover becomes a tap target for the image picker. It never reads user, so
     * it works before the profile loads.
     */
    private void loadCoverPic() {
        try {
            String cover_pic = Paper.book().read("cover_pic");

            if (cover_pic != null && !cover_pic.isEmpty()) {
                Glide.with(CurrentUserProfileActivity.this)
                        .load(cover_pic)
                        .into(this.cover_pic);
                upload.setVisibility(View.GONE);
                this.cover_pic.setOnClickListener(null);

            } else {
                this.cover_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(Intent.createChooser(intent, "Select File"), 21);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Schedules the banner to hide 5 s after leaving the screen; when it fires, it also stores
        // the close flag. If an upload is still running, the next onResume shows the banner again.
        Jarvis.getInstance(this).setTimeRecord(this.getClass().getSimpleName(), "PAUSED");
        if (handler_close != null && runnable_close != null) {
            handler_close.postDelayed(runnable_close, 5000);
        }
        super.onPause();
    }

    /**
     * While a page is loading, only the swipe spinner is stopped; progress_bar shows the real
     * loading state. Otherwise paging is reset and the list is cleared right away, before
     * getProfile's response arrives. That response then leads into requesting page 1.
     */
    @Override
    public void onRefresh() {
        if (!is_loading) {
            this.isAtEnd = false;
            this.topic_page = 1;
            error_in_fetching_data.setVisibility(View.GONE);
            getProfile();
            if (this.topics != null) {
                this.topics.clear();
                vbGridListingOnProfileAdapter.notifyDataSetChanged();
            }
        }
        pullToRefresh.setRefreshing(false);
    }

    @Override
    public void onClick(View view) {
        // Maps each row of the bolo-action dialog to a filter code for BoloActionTableDialog, and
        // each row of the KYC step dialog to its step's screen.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.ll_pending_ba:
                showDetailsTable(PENDING_BOLOACTIONS);
                break;
            case R.id.ll_expired_ba:
                showDetailsTable(EXPIRED_BOLOACTIONS);
                break;
            case R.id.ll_lifetime_ba:
                showDetailsTable(ALL_CYCLES);
                break;
            case R.id.ll_paid_ba:
                showDetailsTable(ENCASHED_BOLOACTIONS);
                break;
            default:
                // Ids the switch does not list go to KYCUtils.stepIntent. An activity starts only
                // when it returns an Intent.
                intent = KYCUtils.stepIntent(this, view.getId());
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Builds the four-row bolo-action dialog. The rows are stored in fields, and their clicks come
     * back to onClick, which opens the table for the matching filter.
     */
    private void showBoloActionsDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_boloaction_details);
        ll_pending_ba = (LinearLayout) dialog.findViewById(R.id.ll_pending_ba);
        ll_expired_ba = (LinearLayout) dialog.findViewById(R.id.ll_expired_ba);
        ll_lifetime_ba = (LinearLayout) dialog.findViewById(R.id.ll_lifetime_ba);
        ll_paid_ba = (LinearLayout) dialog.findViewById(R.id.ll_paid_ba);

        ll_paid_ba.setOnClickListener(this);
        ll_lifetime_ba.setOnClickListener(this);
        ll_expired_ba.setOnClickListener(this);
        ll_pending_ba.setOnClickListener(this);

        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * A new table dialog is created for each tap, with its filter fixed at construction.
     */
    private void showDetailsTable(int FILTER) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        BoloActionTableDialog tableDialog = new BoloActionTableDialog(this, FILTER);
        tableDialog.show(ft, "dialog");
    }

    /**
     * The cover upload has finished. This hides the spinner and reloads the cover from the Paper
     * cache, so the new image shows only once it has been written there.
     */
    @Override
    public void onComplete() {
        this.progressBar_cover_pic.setVisibility(View.INVISIBLE);
        loadCoverPic();

    }

    @Override
    public void onUploadStart() {
        this.progressBar_cover_pic.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError() {
        // Leaves the existing cover in place and shows the slow-connection toast.
        this.progressBar_cover_pic.setVisibility(View.INVISIBLE);
        DorvoVikUtils.showToast(this, getResources().getString(R.string.oops_seems_your_internet_connection_is_too_slow_please_wait_for_a_moment_and_retry_enjoying_your_favorite_app));
    }

    /**
     * Called by the grid adapter. It runs a full pull-to-refresh, reloading the profile and page
     * 1.
     */
    @Override
    public void refreshList() {
        onRefresh();
    }


    /**
     * The service may call this off the main thread, so all view work is posted with
     * runOnUiThread. The thumbnail is set only when the banner goes from hidden to visible, so
     * later calls just update the text. A progress of 0 or less hides the bar. Completion shows
     * the close button, hides the bar and schedules the 5 s auto-hide.
     */
    @Override
    public void onProgressUpdate(final int progress, final String upper_title_text, final boolean isComplete, final String image_path) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (download_progress != null && download_progress.getVisibility() == View.GONE) {
                        download_progress.setVisibility(View.VISIBLE);
                        vb_image.setImageURI(Uri.parse(image_path));
                    }
                    if (upper_title != null) {
                        upper_title.setText(upper_title_text);
                    }
                    if (progress_uploading != null) {
                        if (progress > 0) {
                            progress_uploading.setVisibility(View.VISIBLE);
                            progress_uploading.setProgress(progress);
                        } else {
                            progress_uploading.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (isComplete) {
                        if (handler_close != null && runnable_close != null) {
                            handler_close.postDelayed(runnable_close, 5000);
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
     * Shows the banner with the service's error message and the close button. The progress bar is
     * left as it was.
     */
    @Override
    public void onErrorUpload(final String message) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (download_progress != null && download_progress.getVisibility() == View.GONE) {
                        download_progress.setVisibility(View.VISIBLE);
                    }
                    if (upper_title != null) {
                        upper_title.setText(message);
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
     * Opens a non-cancelable "checking" dialog and starts CheckKYCStatus, whose answer arrives in
     * onStatusReceived. The dialog's views are kept in fields because that callback updates them.
     * Until the answer comes, the edit-submission link opens the KYC step chooser.
     */
    private void makeCheckKYCDialog() {
        this.dialog_uploading = new Dialog(this);
        this.dialog_uploading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog_uploading.setContentView(R.layout.layout_uploading_dialog);
        this.tv_checking = (TextView) this.dialog_uploading.findViewById(R.id.tv_uploading_status);
        this.iv_kyc_status = (ImageView) this.dialog_uploading.findViewById(R.id.iv_kyc_status);
        this.tv_edit_submission = (TextView) this.dialog_uploading.findViewById(R.id.tv_edit_submission);
        this.progressBar_kyc = (ProgressBar) this.dialog_uploading.findViewById(R.id.upload_progress_bar);
        this.tv_edit_submission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createChooseKYCDialog();
            }
        });
        this.tv_edit_submission.setVisibility(View.VISIBLE);
        this.tv_checking.setText("Checking your KYC status...");

        this.dialog_uploading.setCancelable(false);
        this.dialog_uploading.show();
        this.checkKYCStatus = new CheckKYCStatus(this);
        this.checkKYCStatus.setListener(this);
        this.checkKYCStatus.checkKYCStatus();
    }

    /**
     * The PAN row's tick is green when CheckKYCStatus.kyc_pan_info_submitted is set and yellow
     * otherwise. Each step row routes its click to onClick, whose default branch turns the row id
     * into a step Intent.
     */
    private void createChooseKYCDialog() {
        this.dialog_choose_kyc = new Dialog(this);
        this.dialog_choose_kyc.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog_choose_kyc.setContentView(R.layout.dialog_choose_kyc_screen);
        this.iv_pan_tick = (ImageView) this.dialog_choose_kyc.findViewById(R.id.iv_pan_tick);

        if (CheckKYCStatus.kyc_pan_info_submitted) {
            Glide.with(this).load(getResources().getDrawable(R.drawable.ic_green_tick)).into(iv_pan_tick);
        } else {
            Glide.with(this).load(getResources().getDrawable(R.drawable.ic_yellow_tick)).into(iv_pan_tick);
        }

        LinearLayout basic_info = (LinearLayout) this.dialog_choose_kyc.findViewById(R.id.ll_basic_info);
        LinearLayout doc_submit = (LinearLayout) this.dialog_choose_kyc.findViewById(R.id.ll_doc_submit);
        LinearLayout pan_submit = (LinearLayout) this.dialog_choose_kyc.findViewById(R.id.ll_pan_submit);
        LinearLayout selfie_submit = (LinearLayout) this.dialog_choose_kyc.findViewById(R.id.ll_selfie_submit);
        LinearLayout payment_submit = (LinearLayout) this.dialog_choose_kyc.findViewById(R.id.ll_payment_submit);
        basic_info.setOnClickListener(this);
        doc_submit.setOnClickListener(this);
        pan_submit.setOnClickListener(this);
        selfie_submit.setOnClickListener(this);
        payment_submit.setOnClickListener(this);

        this.dialog_choose_kyc.show();
    }

    /**
     * Code 0 shows the fetch-error text, 1 the completed text, and 2 the awaiting-verification
     * text. Each of these makes the dialog cancelable, swaps the spinner for a status icon and
     * hides the edit link. Any other code closes the dialog and calls
     * CheckKYCStatus.openNextActivity; if that returns false, the dialog reopens in the
     * awaiting-verification state.
     */
    @Override
    public void onStatusReceived(int code) {

        switch (code) {
            case (0):
                this.dialog_uploading.setCancelable(true);
                this.tv_checking.setText("There was some error fetching your KYC details, please try againg later.");
                this.iv_kyc_status.setVisibility(View.VISIBLE);
                this.progressBar_kyc.setVisibility(View.INVISIBLE);
                this.tv_edit_submission.setVisibility(View.GONE);
                Glide.with(context).load(R.drawable.ic_sad_square).into(iv_kyc_status);
                break;
            case (1):
                this.dialog_uploading.setCancelable(true);
                this.tv_checking.setText("Your KYC is completed successfully!");
                this.iv_kyc_status.setVisibility(View.VISIBLE);
                this.progressBar_kyc.setVisibility(View.INVISIBLE);
                this.tv_edit_submission.setVisibility(View.GONE);
                Glide.with(context).load(R.drawable.ic_green_tick).into(iv_kyc_status);
                break;
            case (2):
                this.dialog_uploading.setCancelable(true);
                this.tv_checking.setText("You have successfully submitted all documents, we will let you know once they have been verified.");
                this.iv_kyc_status.setVisibility(View.VISIBLE);
                this.progressBar_kyc.setVisibility(View.INVISIBLE);
                this.tv_edit_submission.setVisibility(View.GONE);
                Glide.with(context).load(R.drawable.ic_yellow_tick).into(iv_kyc_status);
                break;

            default:
                this.dialog_uploading.dismiss();
                if (!CheckKYCStatus.openNextActivity(-1, getApplicationContext()) && this.dialog_uploading != null) {
                    this.dialog_uploading.setCancelable(true);
                    this.tv_checking.setText("You have successfully submitted all documents, we will let you know once they have been verified.");
                    this.dialog_uploading.show();
                    this.iv_kyc_status.setVisibility(View.VISIBLE);
                    this.progressBar_kyc.setVisibility(View.INVISIBLE);
                    this.tv_edit_submission.setVisibility(View.GONE);
                    Glide.with(context).load(R.drawable.ic_yellow_tick).into(iv_kyc_status);
                }
                break;
        }
    }

    /**
     * Edit opens the profile editor in the same way as the header button, and the home id acts as
     * back. Every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.edit) {
            if (amIConnect()) {
                if (user != null) {
                    startActivity(new Intent(this, EditProfileNewActivity.class).putExtra("current_user", user));
                } else
                    startActivity(new Intent(this, EditProfileNewActivity.class));
            } else {
                DorvoVikUtils.showToast(this, getResources().getString(R.string.oops_seems_your_internet_connection_is_too_slow_please_wait_for_a_moment_and_retry_enjoying_your_favorite_app));
            }
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_user, menu);
        return true;
    }

    /**
     * The link is built from the user id and the username, with each space turned into a hyphen:
     * id 42 and "top chef" give ".../user/42/top-chef". It throws when user is null, which the
     * share icon's handler catches. Each target logs the share with Jarvis under its own label,
     * shares the same link and dismisses the dialog. The last button copies the link to the
     * clipboard instead.
     */
    private void showUserShareDialog() {

        String share_url = "https://www.shortvideo.example/user/" + this.user.getUser_id() + "/" + this.user.getUsername().replaceAll(" ", "-");
        this.dialog1 = new Dialog(this);
        this.dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.dialog1.setContentView(R.layout.dialog_share);
        RelativeLayout whatsapp_layout = (RelativeLayout) dialog1.findViewById(R.id.whatsapp_layout);
        whatsapp_layout.setVisibility(View.VISIBLE);
        Button whatsapp = (Button) this.dialog1.findViewById(R.id.whatsapp);
        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Jarvis.getInstance(CurrentUserProfileActivity.this).setProfile_share(Integer.toString(user.getUser_id()), "Shared_on_whatsapp");
                HelperMethods.shareTopicOnWhatsapp(share_url, CurrentUserProfileActivity.this);
                dialog1.dismiss();
            }
        });

        Button fB = (Button) this.dialog1.findViewById(R.id.facebook);
        fB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Jarvis.getInstance(CurrentUserProfileActivity.this).setProfile_share(Integer.toString(user.getUser_id()), "Shared_on_fb");
                HelperMethods.shareTopicOnFacebook(share_url, CurrentUserProfileActivity.this);
                dialog1.dismiss();
            }
        });
        Button tw = (Button) this.dialog1.findViewById(R.id.twitter);
        tw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Jarvis.getInstance(CurrentUserProfileActivity.this).setProfile_share(Integer.toString(user.getUser_id()), "Shared_on_twitter");
                HelperMethods.shareTopicOnTwitter(share_url, CurrentUserProfileActivity.this);
                dialog1.dismiss();
            }
        });
        Button linkedin = (Button) dialog1.findViewById(R.id.linkedin);
        linkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Jarvis.getInstance(CurrentUserProfileActivity.this).setProfile_share(Integer.toString(user.getUser_id()), "Shared_on_linkedin");
                HelperMethods.shareTopicOnLinkedin(share_url, CurrentUserProfileActivity.this);
                dialog1.dismiss();
            }
        });
        Button timeline = (Button) this.dialog1.findViewById(R.id.share_on_time_line);
        timeline.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Jarvis.getInstance(CurrentUserProfileActivity.this).setProfile_share(Integer.toString(user.getUser_id()), "copied_on_clipboard");
                myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                myClip = ClipData.newPlainText("text", share_url);
                myClipboard.setPrimaryClip(myClip);
                DorvoVikUtils.showToast(CurrentUserProfileActivity.this, "Link Copied");
                dialog1.dismiss();

            }
        });

        this.dialog1.show();
    }


    /**
     * Stops the Volley queue and unregisters from both upload sources, so their static listener
     * slots no longer point at this destroyed activity. Each unregister has its own try, so a
     * failure in one does not skip the other.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
        try {
            UploadCoverPicToS3.setProgressListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            UploadVideoService.setOnProgressProfileChangedListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    ///-------------------------------------------Subclass------------------------------------------//
    public static class BoloActionTableDialog extends DialogFragment {
        /**
         * A full-screen table of bolo-action rows for one cycle, picked from a spinner. list_cycle
         * holds the spinner labels (cycle durations) and filteredCycles the matching cycles in the
         * same order. hm_cycles maps each label to that shared index.
         */
        RecyclerView rv_ba_details;
        Context context;
        FrameLayout fl_no_data;
        @SuppressLint("UseSparseArrays")
        HashMap<String, Integer> hm_cycles;
        BoloActionDetailsAdapter adapter;
        Spinner spinner_select_cycle;
        List<String> list_cycle;
        String cycle_id;
        TextView tv_ba_msg;
        ArrayList<BoloActionCycle> filteredCycles;
        int FILTER;

        /**
         * The filter code is fixed here and read in onCreateView. The adapter starts with an empty
         * list and is filled when a cycle is picked.
         */
        public BoloActionTableDialog(Context context, int FILTER) {
            this.context = context;
            adapter = new BoloActionDetailsAdapter(context, new ArrayList<>());
            filteredCycles = new ArrayList<>();
            hm_cycles = new HashMap<>();
            list_cycle = new ArrayList<>();
            cycle_id = "";
            this.FILTER = FILTER;
        }

        /**
         * A full-screen dialog holding a bare RelativeLayout. DialogFragment sets the view from
         * onCreateView as the dialog's content, replacing this placeholder.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            Dialog dialog = new Dialog(context);
            dialog.setContentView(relativeLayout);
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return dialog;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.layout_ba_details_table, container, false);
            // Builds the three parallel collections for the filter code. They are cleared first,
            // so they hold only this filter's entries.
            switch (FILTER) {
                case ALL_CYCLES: {
                    filteredCycles.clear();
                    hm_cycles.clear();
                    list_cycle.clear();
                    // ALL_CYCLES uses the shared static list itself as filteredCycles instead of a
                    // copy, so the indexes in hm_cycles line up with allCycles.
                    filteredCycles = allCycles;

                    for (int i = 0; i < allCycles.size(); i++) {
                        list_cycle.add(allCycles.get(i).getCycleDuration());
                        // Stores the index of the label just added; durations "Jan" then "Feb"
                        // give Jan→0 and Feb→1. A repeated duration overwrites its earlier entry,
                        // so that label opens the later cycle.
                        hm_cycles.put(allCycles.get(i).getCycleDuration(), list_cycle.size() - 1);
                    }
                    break;
                }
                case PENDING_BOLOACTIONS: {
                    filteredCycles.clear();
                    hm_cycles.clear();
                    list_cycle.clear();
                    for (int i = 0; i < allCycles.size(); i++) {
                        // Pending means not encashed. The ENCASHED branch below keeps the opposite
                        // set.
                        if (!allCycles.get(i).getIsEncashed()) {
                            filteredCycles.add(allCycles.get(i));
                            list_cycle.add(allCycles.get(i).getCycleDuration());
                            hm_cycles.put(allCycles.get(i).getCycleDuration(), list_cycle.size() - 1);
                        }
                    }
                    break;
                }
                case ENCASHED_BOLOACTIONS: {
                    filteredCycles.clear();
                    hm_cycles.clear();
                    list_cycle.clear();
                    for (int i = 0; i < allCycles.size(); i++) {
                        if (allCycles.get(i).getIsEncashed()) {
                            filteredCycles.add(allCycles.get(i));
                            list_cycle.add(allCycles.get(i).getCycleDuration());
                            hm_cycles.put(allCycles.get(i).getCycleDuration(), list_cycle.size() - 1);
                        }
                    }
                    break;
                }
                // EXPIRED_BOLOACTIONS and any unknown code land here. On a new dialog the
                // collections are still empty, so the no-data panel shows.
                default: {

                }
            }

            rv_ba_details = (RecyclerView) view.findViewById(R.id.rv_ba_details);
            fl_no_data = (FrameLayout) view.findViewById(R.id.fl_no_data_available);
            tv_ba_msg = (TextView) view.findViewById(R.id.tv_ba_msg);
            spinner_select_cycle = (Spinner) view.findViewById(R.id.spinner_select_cycle);
            spinner_select_cycle.setVisibility(View.VISIBLE);
            rv_ba_details.setVisibility(View.VISIBLE);
            fl_no_data.setVisibility(View.INVISIBLE);

            rv_ba_details.setAdapter(adapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            rv_ba_details.setLayoutManager(linearLayoutManager);

            // With no cycles, the spinner and list are hidden and the no-data frame is shown.
            // Otherwise the spinner is filled, and its first selection loads the rows.
            if (hm_cycles.isEmpty()) {
                spinner_select_cycle.setVisibility(View.GONE);
                rv_ba_details.setVisibility(View.INVISIBLE);
                fl_no_data.setVisibility(View.VISIBLE);
            } else {
                setCycleSpinner();
            }
            return view;
        }


        /**
         * The listener is set before the adapter. Once the adapter is attached, the Spinner
         * selects the first label and reports it, so the first cycle's rows load without a tap.
         * The local ArrayAdapter shadows the field, so the listener names
         * BoloActionTableDialog.this.adapter.
         */
        private void setCycleSpinner() {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.layout_dropdown_kyc, list_cycle);
            adapter.setDropDownViewResource(R.layout.layout_dropdown_kyc);
            spinner_select_cycle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    String selectedCycle = adapterView.getItemAtPosition(position).toString();
                    BoloActionCycle boloActionCycle;
                    try {
                        // A label missing from hm_cycles makes get return null, and unboxing that
                        // into an int throws NullPointerException. The catch then switches the
                        // dialog to the no-data state.
                        int cycle_pos = hm_cycles.get(selectedCycle);
                        boloActionCycle = filteredCycles.get(cycle_pos);
                        BoloActionTableDialog.this.adapter.updateList(boloActionCycle.getList_ba_rows());
                    } catch (NullPointerException e) {
                        Log.e(TAG, "onItemSelected: ", e);
                        spinner_select_cycle.setVisibility(View.GONE);
                        rv_ba_details.setVisibility(View.INVISIBLE);
                        fl_no_data.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            spinner_select_cycle.setAdapter(adapter);

        }
    }
}
