/*
 * Hosts the main video feed screen: a two-page pager of trending and following fragments, a
 * right-side navigation drawer, a bottom bar, an upload-progress banner, and the login, KYC and
 * update dialogs. For the trending page the activity holds the ExoPlayer itself. playVideo
 * releases the old player, releaseExoPlayerWithStart chooses a cached playlist or a network URL,
 * and preparePlayer builds the new player. While a video plays from cache, readTsFileReader and
 * DownloadTsReaderFiles hand off to each other to fetch the playlist's segments one at a time into
 * local storage. Phone OTP, Facebook and Google login each end in a POST whose tokens and profile
 * go into the Paper book, and dismissLoginFragmentAndSetAuth pushes the new auth to both
 * fragments. Fields such as isPaused, isTrending, isLoggedIn, current_topic and the playlist
 * reader are shared between lifecycle methods, player callbacks and background callbacks.
 */
package com.dorvovik.dorvovik.following_for_you;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.BoloActionBreakdownActivity;
import com.dorvovik.dorvovik.CategoryActivity;
import com.dorvovik.dorvovik.ChooseLanguageActivity;
import com.dorvovik.dorvovik.CurrentUserProfileActivity;
import com.dorvovik.dorvovik.EarnMoneyActivity;
import com.dorvovik.dorvovik.KYC.Utils.KYCUtils;
import com.dorvovik.dorvovik.KYC.Utils.CheckKYCStatus;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.TermsOfServicePage;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.Utils.SendAndroidLogs;
import com.dorvovik.dorvovik.Utils.TopicUtils;
import com.dorvovik.dorvovik.Utils.UserUtils;
import com.dorvovik.dorvovik.data.AppVersion;
import com.dorvovik.dorvovik.data.Constants;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.data.User;
import com.dorvovik.dorvovik.discover.DiscoverActivity;
import com.dorvovik.dorvovik.feedback_form.FeedbackPage;
import com.dorvovik.dorvovik.full_screen_with_up_next.UpNextFragment;
import com.dorvovik.dorvovik.interfaces.ServerAPI;
import com.dorvovik.dorvovik.login.LoginFragment;
import com.dorvovik.dorvovik.notification.NotificationActivity;
import com.dorvovik.dorvovik.refer_and_earn.BannerActivity;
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
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import io.paperdb.Paper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Implements the listeners for the login dialog, drawer menu, KYC status check, up-next list, both
 * feed fragments, ExoPlayer events, storage permission and upload progress, so all of these call
 * back into this one instance.
 */
public class ForYouActivity extends AppCompatActivity implements LoginFragment.LoginFragmentListener, NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener, CheckKYCStatus.KYCStatusListener, UpNextFragment.VideoClickListener, TrendingFragment.OnTrendingFragmentInteractionListener,
        FollowingFragment.OnFragmentInteractionListener, Player.EventListener, GetStoragePermissionInterface, UploadVideoService.OnProgressUpdateListener {

    /**
     * True while the trending page (pager index 0) is selected. It starts true in onCreate and is
     * flipped, together with isFollowing, by setTrendingFragment and setFollowingFragment.
     */
    private boolean isTrending;
    /**
     * Upload banner. Upload callbacks and onResume show it while the upload service runs; the
     * close button or the delayed runnable_close hides it.
     */
    private RelativeLayout download_progress;
    private RelativeLayout rl_popular;
    private RelativeLayout rl_discussion;
    private RelativeLayout rl_add_video;
    private RelativeLayout rl_more;

    /**
     * Topics passed in by the launching intent, with each topic id stored once in ids. The pager
     * adapter hands the topics list to the trending fragment.
     */
    private ArrayList<String> ids;
    private ArrayList<Topic> topics;

    private ImageView iv_home;
    private ImageView iv_discover;
    private ImageView iv_popular;
    private ImageView iv_more_lines;
    ImageView iv_kyc_status;
    ImageView iv_pan_tick;
    ImageView vb_image;

    private Button following, trending;
    Button close;

    TextView upper_title;

    RequestQueue requestQueue;

    /**
     * Bearer token taken from the stored access_token, or empty. It is passed to both fragments
     * through setAuthLogin.
     */
    private String auth;

    ViewPager view_pager;
    User current_user;

    /**
     * True while the following page (pager index 1) is selected. After the first page change it is
     * the opposite of isTrending; at start both it and isPlayed are false.
     */
    private boolean isFollowing;

    /**
     * Logout confirmation dialog, kept in a field so that both button handlers can dismiss it.
     */
    private AlertDialog alert;

    AppVersion appVersion;

    /**
     * Referral code sent by saveReferCode. onCreate replaces it with the stored code, or keeps
     * this placeholder when no code is stored.
     */
    private String referal_code = "NOTRACK";

    /**
     * Hidden Facebook login button. facebookLogin clicks it from code, and the result reaches the
     * Facebook SDK through callbackManager in onActivityResult.
     */
    LoginButton loginButton;
    CallbackManager callbackManager;

    Dialog update_dialog;
    private Dialog dialog_uploading, dialog_choose_kyc;

    /**
     * Logged in means there is a stored access token that does not belong to a guest account
     * (guest_user "1"). The value is recomputed in onCreate and onResume and set to true after
     * every successful login.
     */
    private boolean isLoggedIn = false;

    ServerAPI api;

    /**
     * Device ANDROID_ID, sent with logs and with the device registration, referral and guest
     * requests. It is empty if it could not be read.
     */
    String androidId = "";
    /**
     * "cache" while the current trending video plays from a local playlist, "cdn" while it
     * streams. The value is appended to the StartPlaying log label, and setTrendingFragment checks
     * it before restarting segment prefetch.
     */
    String cdn_or_cache = "cache";

    TrendingFragment trendingFragment;
    FollowingFragment followingFragment;

    /**
     * Views of the KYC checking dialog, bound in makeCheckKYCDialog and updated by
     * onStatusReceived.
     */
    TextView tv_checking, tv_edit_submission;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    Switch night_mode;
    ProgressBar progressBar_kyc, progress_uploading;

    /**
     * Wall-clock time in ms. It is reset whenever the player is released and again on the first
     * READY state; the difference between the two is the start-up delay that gets logged.
     */
    private long startTime = 0;
    /**
     * Whether the current player has reached READY at least once. It gates the StartPlaying log,
     * and in playVideo it gates the TimePlayed log for the previous topic.
     */
    private boolean isPlayed = false;
    /**
     * True while the login dialog is open; a player that turns READY during that time is paused
     * again. close clears it.
     */
    private boolean showingDialog = false;

    private String current_user_id;
    private String selected_language;
    private String selected_language_id;

    private String token;

    /**
     * Topic that was playing before setTopicAndPlayVideo switched to a new one; setTimePlayed logs
     * its watch time.
     */
    Topic previous_topic;

    /**
     * Posts runnable_close 5000 ms after an upload completes. The runnable hides the banner and
     * writes close_download so the banner stays hidden on later resumes.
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

    private long startTimeVideo = 0;
    private int counter = 0;

    /**
     * Directory part of the current video_cdn URL, ending in a slash. The segment download builds
     * its server path from it.
     */
    private String back_path = "";
    /**
     * Index of the trending topic last passed to setTopicAndPlayVideo.
     */
    private int current_position = 0;

    /**
     * mydir is the cache folder under external storage, created on first use; video_localfile_ts
     * is the local playlist path of the current video, which setTrendingFragment reopens.
     */
    File mydir, video_localfile_ts;

    DefaultDataSourceFactory dataSourceFactory;
    Topic current_topic;
    /**
     * Playlist reader and the last line it read. They are shared by releaseExoPlayerWithStart,
     * setTrendingFragment, readTsFileReader and the background task; each reopen closes the
     * previous reader first.
     */
    String line;
    BufferedReader reader;

    /**
     * Start position read from the launching intent's position extra, 0 when the extra is absent.
     */
    private int current_item_position;

    /**
     * Read once from the stored dark_mode flag in onCreate. It picks the theme, the bottom icon
     * set and the tab text colours.
     */
    private boolean isDarkMode;

    // AccessTokenTracker
    AccessTokenTracker tokenTracker = new AccessTokenTracker() {
        @Override
        protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {
            // A new non-null Facebook token starts loadUserProfile, which is how a Facebook login
            // reaches the server, because the LoginButton callback registered in showLogInDialog
            // does nothing. A null token is only logged. onDestroy stops the tracking.
            if (newAccessToken == null) {
                Log.d(TAG, "onCurrentAccessTokenChanged: ");
            } else
                loadUserProfile(newAccessToken);
        }
    };
    private static final String TAG = "ForYouAct";

    private RelativeLayout profile_card;

    FirebaseAuth mAuth;
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that onActivityResult uses to recognise the Google sign-in result.
     */
    private static final int RC_SIGN_IN = 101;
    private static final String EMAIL = "email";
    private static final String PUBLIC_PROFILE = "public_profile";

    MediaSource mediaSource;
    UpNextFragment upNextFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paper has to be initialised before any of the book reads below.
        Paper.init(ForYouActivity.this);
        String lang = Paper.book().read("language");
        if (lang != null && !lang.isEmpty()) {
            selected_language = lang;
        } else
            selected_language = "Hindi";
        // The language name maps to a server language id, used in the login requests, and to a
        // locale code. The locale is applied before the layout is inflated so that the inflated
        // strings use it.
        selected_language_id = HelperMethods.getLanguageId(selected_language);
        String language = HelperMethods.getLocaleLanguage(selected_language);
        setLocale(language);
        // Only the exact value "yes" selects the dark theme. setTheme runs before setContentView,
        // so the views inflated there use it.
        String is_dark = Paper.book().read("dark_mode");
        if (is_dark != null && !is_dark.isEmpty() && is_dark.equals("yes")) {
            isDarkMode = true;
            setTheme(R.style.darkTheme);
        } else {
            isDarkMode = false;
            setTheme(R.style.AppTheme);
        }
        String boloUser = Paper.book().read("user_id");
        if (boloUser != null && !boloUser.isEmpty()) {
            current_user_id = boloUser;
        } else
            current_user_id = "";
        if (current_user_id.equals("41")) {
            try {
                FirebaseMessaging.getInstance().subscribeToTopic( "dorvovik_users_test" );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String code = Paper.book().read("code");
        if (code != null && !code.isEmpty()) {
            referal_code = code;
        } else
            referal_code = "NOTRACK";
        String ip = Paper.book().read("ip");
        if (ip != null && !ip.isEmpty()) {
            user_ip = ip;
        } else
            user_ip = "";
        // A token with guest_user "1" still sets auth, so requests carry it, but the user counts
        // as not logged in and is subscribed to the install topic, just like a user with no token
        // at all.
        String token = Paper.book().read("access_token");
        String user = Paper.book().read("guest_user");
        if (token != null && !token.isEmpty()) {
            auth = token;
            isLoggedIn = true;
            if (user != null && !user.isEmpty() && user.equals("1")) {
                isLoggedIn = false;
                try {
                    FirebaseMessaging.getInstance().subscribeToTopic( "dorvovik_install" );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                FirebaseMessaging.getInstance().subscribeToTopic( "dorvovik_install" );
            } catch (Exception e) {
                e.printStackTrace();
            }
            auth = "";
            isLoggedIn = false;
        }
        // Window features have to be requested before setContentView, which is why the full-screen
        // setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView( R.layout.activity_for_you );
        // Screen size is stored in the shared Constants for use by other code; if reading it
        // fails, the earlier values stay.
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            Constants.SCREEN_HEIGHT = metrics.heightPixels;
            Constants.SCREEN_WIDTH = metrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Trending is the initial page, matching the pager's default item 0.
        isTrending = true;
        ids = new ArrayList<>();
        topics = new ArrayList<>();
        loginButton = findViewById(R.id.login_button);
        requestQueue = Volley.newRequestQueue(ForYouActivity.this);
        try {
            androidId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            androidId = "";
            e.printStackTrace();
        }
        // Topics passed by the caller under video_bytes seed the trending list. ids keeps each
        // topic id once, even when the list repeats a topic.
        if (getIntent() != null) {
            if ( getIntent().hasExtra("video_bytes") ) {
                ArrayList<Topic> temp = (ArrayList<Topic>) getIntent().getSerializableExtra("video_bytes");
                if ( temp != null ) {
                    topics.addAll(temp);
                    for (Topic topic : topics) {
                        if ( !ids.contains(topic.getId()) ) {
                            ids.add(topic.getId());
                        }
                    }
                }
            }
            current_item_position = getIntent().getIntExtra("position", 0);
        }

        // This local mydir is separate from the field of the same name. The field stays null until
        // releaseExoPlayerWithStart or the segment task builds the same path.
        File dir = Environment.getExternalStorageDirectory();
        File mydir = new File(dir.getAbsolutePath() + "/dorvovik/.content");

        if(!mydir.exists())
        {
            mydir.mkdirs();
            mydir.setWritable(true, true);
            mydir.setReadable(true, true);
        }
        // Removes cached files older than two days from the folder and its two sub-folders.
        // deleteRecursive1 does not descend into sub-folders, so each level is passed on its own.
        deleteRecursive1( mydir );
        deleteRecursive1(new File(mydir, "/hls2000k"));
        deleteRecursive1(new File(mydir, "/hlsAudio"));

        // Syncs Jarvis records with the server at start-up; onPause later saves the local copy.
        Jarvis.syncJarvisToServer(ForYouActivity.this);

        // initViews needs isDarkMode, isLoggedIn and topics, which are set above. The version
        // check and the upload listener registration come last.
        initViews();
        checkAppVersion( ForYouActivity.this );
        UploadVideoService.setOnProgressChangedListener(this);
    }

    /**
     * Posts to the version endpoint and stores the parsed result as JSON under app_version. It
     * shows the update dialog when neither the current version nor the pushed version equals the
     * app's own version string. Errors are ignored. The retry policy gives a 30000 ms timeout with
     * zero retries, so there is a single attempt.
     */
    public void checkAppVersion(final Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/my_app_version/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body goes through getLanguageResponse before parsing. A missing key
                        // throws JSONException, which skips both storing the result and showing
                        // the dialog.
                        String response_str = DorvoVikUtils.getLanguageResponse(response);
                        try {
                            JSONObject app_version_obj = new JSONObject(response_str).getJSONObject("app_version");
                            String app_version = app_version_obj.getString("app_version");
                            String version_to_be_pushed = app_version_obj.getString("version_to_be_pushed");
                            String changes_title = app_version_obj.getString("changes_title");
                            boolean is_hard_push = app_version_obj.getBoolean("is_hard_push");
                            if (appVersion == null) {
                                appVersion = new AppVersion();
                            }
                            appVersion.setApp_version(app_version);
                            appVersion.setVersion_to_be_pushed(version_to_be_pushed);
                            appVersion.setChanges_title(changes_title);
                            appVersion.setIs_hard_push(is_hard_push);
                            Paper.book().write("app_version", new Gson().toJson(appVersion));
                            if (!app_version.equals("3.1.7") && !version_to_be_pushed.equals("3.1.7")) {
                                alertDialogForUpdate(is_hard_push, changes_title, context);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            // The header is read when the request is sent, so a token stored after the request was
            // built is still used. With no stored token the request goes out without an
            // Authorization header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String authToken = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if (authToken != null && !authToken.isEmpty()) {
                    headers.put("Authorization", "Bearer " + authToken);
                }
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0, 2));
        requestQueue.add(stringRequest);
    }

    /**
     * A soft push is shown at most once per period checked by isUpdateDialogPastOneDay, measured
     * from last_update_time. The new time is written before the dialog shows, so a dismissed
     * dialog does not come back within that period. A hard push skips this check, hides the later
     * button and cannot be cancelled. Both players are paused before the dialog appears.
     */
    private void alertDialogForUpdate(Boolean is_hard_push, String changes_title, final Context context) {
        Paper.init(context);
        if (!is_hard_push) {
            Date current_time = Calendar.getInstance().getTime();
            String last_update_time = Paper.book().read("last_update_time");
            // Example: the stored time is t and now is t+3600000 ms, so the 3600000 ms gap goes to
            // isUpdateDialogPastOneDay, and a false answer returns without showing. An unparsable
            // stored value falls through, so the dialog shows.
            if (last_update_time != null && !last_update_time.isEmpty()) {
                try {
                    long last_time = Long.parseLong(last_update_time);
                    if (!DorvoVikUtils.isUpdateDialogPastOneDay(current_time.getTime() - last_time)) {
                        return;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            Paper.book().write("last_update_time", String.valueOf(current_time.getTime()));
        }
        try {
            // An existing dialog is only shown again; its title and cancelable setting keep the
            // values from the call that created it.
            if (update_dialog != null) {
                if (!update_dialog.isShowing()) {
                    pausePlayers();
                    update_dialog.show();
                }
            } else {
                update_dialog = new Dialog(context);
                update_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                update_dialog.setContentView(R.layout.dialog_update);
                ImageView logo = (ImageView) update_dialog.findViewById(R.id.logo);
                if (CacheUtils.isDarkMode(context)) {
                    logo.setImageDrawable(context.getResources().getDrawable(R.drawable.dorvovik_logo_new_white));
                }
                TextView title = (TextView) update_dialog.findViewById(R.id.title);
                TextView update_body = (TextView) update_dialog.findViewById(R.id.update_body);
                Button update_now = (Button) update_dialog.findViewById(R.id.update_now);
                Button update_later = (Button) update_dialog.findViewById(R.id.update_later);
                title.setText(changes_title);
                update_body.setText("We have made your experience better in new version, you would surely like it.");
                update_now.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.dorvovik.dorvovik")));
                    }
                });
                update_later.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        update_dialog.dismiss();
                    }
                });
                update_later.setPaintFlags(update_later.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                if (is_hard_push) {
                    update_dialog.setCancelable(false);
                    update_later.setVisibility(View.GONE);
                } else {
                    update_dialog.setCancelable(true);
                }
                pausePlayers();
                update_dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Recomputes login state from the book, restarts trending playback after a pause, restores
        // the upload banner from the upload service's static fields, and refreshes the user
        // profile.
        Paper.init(ForYouActivity.this);
        Jarvis.getInstance(ForYouActivity.this).setTimeRecord(getClass().getSimpleName(), "STARTED");
        String token = Paper.book().read("access_token");
        String user = Paper.book().read("guest_user");
        if (token != null && !token.isEmpty()) {
            auth = token;
            isLoggedIn = true;
            if (user != null && !user.isEmpty() && user.equals("1"))
                isLoggedIn = false;
        } else {
            auth = "";
            isLoggedIn = false;
        }
        // Only one of these two blocks runs, because the first one clears isPaused. On the
        // trending page playback is rebuilt through playVideo. On the following page the fragment
        // is told it is visible so it can handle its own player. current_uri is null until a first
        // video has been prepared, which keeps playVideo from running with no topic.
        if (isPaused && isTrending && current_uri != null) {
            isPaused = false;
            playVideo();
        }
        if (isPaused) {
            isPaused = false;
            if (followingFragment != null && isFollowing) {
                followingFragment.setVisibleOnly();
            }
        }
        // Only a logged-in user's token is passed to the fragments here; guests leave the
        // fragments' auth unchanged.
        if (isLoggedIn) {
            if (trendingFragment != null) {
                trendingFragment.setAuthLogin(auth);
            }
            if (followingFragment != null) {
                followingFragment.setAuthLogin(auth);
            }
        }
        // close_download "yes" is written by the close button and by runnable_close, and it keeps
        // the banner hidden across resumes.
        String value = Paper.book().read("close_download");
        if (value != null && value.equals("yes")) {
            if (download_progress != null) {
                download_progress.setVisibility(View.GONE);
            }
        }
        // Registers this instance again as the upload service's static listener, in case another
        // instance replaced it or onDestroy cleared it.
        UploadVideoService.setOnProgressChangedListener(this);
        try {
            // While an upload runs, the banner is rebuilt from the service's last state: an error
            // message is shown with the close button, otherwise the last message and the last
            // progress value.
            if (DorvoVikUtils.isMyServiceRunning(UploadVideoService.class, ForYouActivity.this)) {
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
        // getUserDetails returns at once while an earlier profile request is still pending.
        getUserDetails();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases both players and stops the Facebook token tracker before the activity goes
        // away.
        releaseExoPlayer();
        Log.d(TAG, "onDestroy: ");
        try {
            tokenTracker.stopTracking();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // During restartApp the replacement instance registers itself in its own onCreate,
            // which can run before this onDestroy. Clearing the static listener here would then
            // remove the new instance's registration, so it is skipped.
            if (!restart) {
                UploadVideoService.setOnProgressChangedListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Paper.init(ForYouActivity.this);
        // A pending player_time value is sent once as a click2play log and then emptied, so the
        // next pause does not send it again.
        String time_played = Paper.book().read("player_time");
        if (time_played != null && !time_played.isEmpty()) {
            SendAndroidLogs.sendLogs(ForYouActivity.this, time_played, "click2play", androidId);
            Paper.book().write("player_time", "");
        }
        Jarvis.getInstance(ForYouActivity.this).setTimeRecord(getClass().getSimpleName(), "PAUSED");
        CacheUtils.saveLocalJarvis(ForYouActivity.this);
        // Stops segment prefetch and any segment download in flight while the screen is hidden.
        try {
            if (downloadTsFiles != null)
                downloadTsFiles.cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (call != null && call.isExecuted()) {
                call.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isPaused is read by onResume, the READY state, the progress poller, the player error
        // handler and the segment task.
        pausePlayers();
        isPaused = true;
        super.onPause();
    }

    @Override
    public void onBackPressed() {

        // Back closes the drawer first. Otherwise a visible comment view on the current page is
        // reset, and only when none is showing does the advance-or-exit logic run.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
            drawerLayout.closeDrawer(Gravity.RIGHT);
        else {
            if (isFollowing) {
                if (followingFragment != null) {
                    if (!followingFragment.isCommentVisible()) {
                        playNextThenExit();
                    } else {
                        if (followingFragment != null)
                            followingFragment.resetCommentFooterView();
                    }
                }
            } else {
                if (trendingFragment != null) {
                    if (!trendingFragment.isCommentVisible()) {
                        playNextThenExit();
                    } else {
                        trendingFragment.resetCommentFooterView();
                    }
                }
            }
        }
    }

    /**
     * Time in ms of the last back press that advanced the feed instead of exiting; 0 means there
     * was none.
     */
    long first_exit_tap = 0;
    private void playNextThenExit() {
        // Two back presses within 5000 ms end the process. Example: presses at 0 and 3000 ms exit.
        // With presses at 0 and 6000 ms, the second counts as a new first press: it advances the
        // current page's video again and shows the toast again.
        if (first_exit_tap != 0 && System.currentTimeMillis() - first_exit_tap < 5000) {
            first_exit_tap = 0;
            System.exit(0);
        } else {
            if (!isFollowing) {
                if (trendingFragment != null)
                    trendingFragment.nextVideo();
            } else {
                if (followingFragment != null)
                    followingFragment.nextVideo();
            }
            first_exit_tap = System.currentTimeMillis();
            Toast toast = Toast.makeText(this, "Tap again to exit", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void googleLogin() {
        // Signs out of Firebase and of the Google client first so the account chooser appears
        // again. mGoogleSignInClient is created in showLogInDialog, which opens the dialog that
        // calls this method.
        mAuth = FirebaseAuth.getInstance();
        if (mAuth != null) {
            mAuth.signOut();
        }
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut();
        }
        signIn();
    }

    @Override
    public void phoneNumberLogin(final String phone_number, final String otp) {
        // Verifies the OTP by POST, and the server's message picks the branch. User created stores
        // the tokens and user id, registers the device and sends the referral. User Logged In
        // stores the tokens and profile fields and registers the device. OTP Validated stores only
        // the tokens. Any other message shows a retry toast. The nav menu is refreshed after every
        // successful response, even when parsing fails.
        requestQueue = Volley.newRequestQueue(ForYouActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/otp/verify/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.has("message")) {
                                String message = object.getString("message");
                                switch (message) {
                                    case "User created":
                                        Paper.book().write("username", object.getString("username"));
                                        Paper.book().write("access_token", object.getString("access_token"));
                                        Paper.book().write("refresh_token", object.getString("refresh_token"));
                                        // The same access token is read into auth, which
                                        // dismissLoginFragmentAndSetAuth then passes to both
                                        // fragments.
                                        auth = JsonUtils.getJsonValueFromKey(object, "access_token");
                                        sentFirebaseToken(object.getString("access_token"));
                                        if (object.has("user")) {
                                            JSONObject user_obj = object.getJSONObject("user");
                                            if (user_obj.has("userprofile")) {
                                                JSONObject userprofile = user_obj.getJSONObject("userprofile");
                                                if (userprofile.has("user")) {
                                                    Paper.book().write("user_id", userprofile.getString("user"));
                                                    current_user_id = userprofile.getString("user");
                                                }
                                            }
                                        }
                                        dismissLoginFragmentAndSetAuth();
                                        saveReferCode();
                                        break;
                                    case "User Logged In":
                                        Paper.book().write("username", object.getString("username"));
                                        Paper.book().write("access_token", object.getString("access_token"));
                                        Paper.book().write("refresh_token", object.getString("refresh_token"));
                                        auth = JsonUtils.getJsonValueFromKey(object, "access_token");
                                        sentFirebaseToken(object.getString("access_token"));
                                        String categories = "";
                                        if (object.has("user")) {
                                            JSONObject user_obj = object.getJSONObject("user");
                                            if (user_obj.has("userprofile")) {
                                                JSONObject userprofile = user_obj.getJSONObject("userprofile");
                                                if (userprofile.has("name")) {
                                                    Paper.book().write("name", userprofile.getString("name"));
                                                }
                                                if (userprofile.has("user")) {
                                                    Paper.book().write("user_id", userprofile.getString("user"));
                                                }
                                                if (userprofile.has("profile_pic")) {
                                                    Paper.book().write("user_image", userprofile.getString("profile_pic"));
                                                }
                                                if (userprofile.has("d_o_b")) {
                                                    Paper.book().write("d_o_b", userprofile.getString("d_o_b"));
                                                }
                                                if (userprofile.has("sub_category")) {
                                                    JSONArray sub_category = userprofile.getJSONArray("sub_category");
                                                    // Category ids are joined with a comma after each
                                                    // one, so an array [3,7] is stored as "3,7,".
                                                    for (int i = 0; i < sub_category.length(); i++) {
                                                        categories = categories + sub_category.get(i).toString() + ",";
                                                    }
                                                    Paper.book().write("categories", categories);
                                                }
                                            }
                                        }
                                        dismissLoginFragmentAndSetAuth();
                                        break;
                                    case "OTP Validated":
                                        Paper.book().write("username", object.getString("username"));
                                        Paper.book().write("access_token", object.getString("access_token"));
                                        auth = JsonUtils.getJsonValueFromKey(object, "access_token");
                                        Paper.book().write("refresh_token", object.getString("refresh_token"));
                                        dismissLoginFragmentAndSetAuth();
                                        break;
                                    default:
                                        showToast("Please Try Again.");
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        setNavBarForBusinessAndLoggesIn();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any error the login dialog's progress is hidden first. With no network
                // response a slow-connection toast shows. Otherwise the body's message field is
                // shown; a body that is not JSON with a message is only logged.
                if (loginFragment != null) {
                    loginFragment.hideDialog();
                }
                try {
                    if (error == null || error.networkResponse == null) {
                        showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                        Log.d("error_message", "showVolleyError: no Response");
                        return;
                    }
                    try {
                        String body = new String(error.networkResponse.data, "UTF-8");
                        try {
                            JSONObject object = new JSONObject(body);
                            showToast(object.getString("message"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.e("error_message", "showVolleyError: " + body);
                    } catch (UnsupportedEncodingException e) {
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
                // Sends the phone number, OTP and language id, plus the FCM token when one is
                // available, the stored utm as click_id, and the stored IP.
                Map<String, String> params = new HashMap<>();
                params.put("mobile_no", phone_number);
                params.put("otp", otp);
                params.put("language", selected_language_id);
                String dev_id = FirebaseInstanceId.getInstance().getToken();
                if (dev_id != null) {
                    params.put("dev_id", dev_id);
                }
                String utm = Paper.book().read("utm");
                if (utm != null && !utm.isEmpty()) {
                    params.put("click_id", utm);
                }
                params.put("user_ip", user_ip);
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                int statusCode = response.statusCode;
                return super.parseNetworkResponse(response);
            }
        };
        // 60000 ms timeout, one retry, multiplier 1. Volley grows the timeout by itself times the
        // multiplier, so the retry gets 120000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                1, 1));
        requestQueue.add(stringRequest);
    }

    private void showToast(String message) {
        // Centred short toast built on the application context.
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void facebookLogin() {
        // Closes the login dialog and logs out any earlier Facebook session so the login screen
        // appears, then clicks the hidden LoginButton. The result comes back through
        // onActivityResult and the token tracker.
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

    @Override
    public void close() {
        // Called when the login dialog closes. It clears showingDialog. A logged-out user who
        // reached the dialog by moving to the following page is sent back to trending.
        showingDialog = false;
        if (!isLoggedIn && isFollowing) {
            if (view_pager != null && view_pager.getCurrentItem() == 1) {
                view_pager.setCurrentItem(0);
            }
        }
    }

    private void loadUserProfile(AccessToken newAccessToken) {
        // Fetches the Facebook profile with a Graph me request, then posts it to the profile
        // endpoint to log in or create the account. Tokens, profile fields and categories from the
        // response are stored the same way as in phoneNumberLogin, and the referral is sent only
        // when the message is User created.
        Log.d(TAG, "loadUserProfile: ");
        GraphRequest request = GraphRequest.newMeRequest(newAccessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(final JSONObject object, GraphResponse response) {
                Log.d(TAG, "onCompleted: ");
                if (object != null) {
                    try {
                        requestQueue = Volley.newRequestQueue(ForYouActivity.this);
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/fb_profile_settings/",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String fb_response) {
                                        try {
                                            JSONObject result = new JSONObject(fb_response);
                                            if (result.has("message")) {
                                                Paper.book().write("username", result.getString("username"));
                                                Paper.book().write("access_token", result.getString("access"));
                                                Paper.book().write("refresh_token", result.getString("refresh"));
                                                auth = JsonUtils.getJsonValueFromKey(result, "access");
                                                sentFirebaseToken(result.getString("access"));
                                                String categories = "";
                                                if (result.has("user")) {
                                                    JSONObject user_obj = result.getJSONObject("user");
                                                    if (user_obj.has("userprofile")) {
                                                        JSONObject userprofile = user_obj.getJSONObject("userprofile");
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
                                                            for (int i = 0; i < sub_category.length(); i++) {
                                                                categories = categories + sub_category.get(i).toString() + ",";
                                                            }
                                                            Paper.book().write("categories", categories);
                                                        }
                                                    }
                                                }
                                                dismissLoginFragmentAndSetAuth();
                                                if (result.getString("message").equals("User created")) {
                                                    saveReferCode();
                                                }
                                            }
                                        } catch (JSONException e) {
                                            dismissLoginFragmentAndSetAuth();
                                            e.printStackTrace();
                                        }
                                        setNavBarForBusinessAndLoggesIn();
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
                                    try {
                                        String body = new String(error.networkResponse.data, "UTF-8");
                                        try {
                                            JSONObject error_obj = new JSONObject(body);
                                            showToast(error_obj.getString("message"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Log.e("error_message", "showVolleyError: " + body);
                                    } catch (UnsupportedEncodingException e) {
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
                                // Reads the optional Graph fields. When name is present it
                                // replaces first_name, so the name sent is name, a space, and
                                // last_name. Example: name "Ana Roy" with no last_name is sent as
                                // "Ana Roy " with a trailing space.
                                String profile_pic = "";
                                String first_name = "";
                                String last_name = "";
                                String id = "";
                                try {
                                    if (object.has("picture"))
                                        profile_pic = object.getJSONObject("picture").getJSONObject("data").getString("url");
                                    if (object.has("first_name"))
                                        first_name = object.getString("first_name");
                                    if (object.has("last_name"))
                                        last_name = object.getString("last_name");
                                    if (object.has("id"))
                                        id = object.getString("id");
                                    if (object.has("name"))
                                        first_name = object.getString("name");
                                } catch (JSONException e) {
                                    // the fields read before the failure are kept, the rest stay empty
                                }
                                JSONObject extra_data = new JSONObject();
                                try {
                                    extra_data.put("id", id);
                                    extra_data.put("first_name", first_name);
                                    extra_data.put("last_name", last_name);
                                    extra_data.put("name", first_name + " " + last_name);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Map<String, String> params = new HashMap<>();
                                params.put("activity", "facebook_login");
                                params.put("profile_pic", profile_pic);
                                params.put("name", first_name + " " + last_name);
                                params.put("categories", "");
                                params.put("bio", "");
                                params.put("about", "");
                                params.put("extra_data", extra_data.toString());
                                params.put("refrence", "facebook");
                                params.put("language", selected_language_id);
                                String utm = Paper.book().read("utm");
                                if (utm != null && !utm.isEmpty()) {
                                    params.put("click_id", utm);
                                }
                                params.put("user_ip", user_ip);
                                return params;
                            }

                            @Override
                            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                                int statusCode = response.statusCode;
                                return super.parseNetworkResponse(response);
                            }
                        };
                        // 120000 ms timeout, one retry, multiplier 1, so the retry can wait up to
                        // 240000 ms.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                                1, 1));
                        requestQueue.add(stringRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        Bundle parameters = new Bundle();
        // Fields requested from the Graph API; getParams above reads id, name and picture from the
        // answer.
        parameters.putString("fields", "id,name,picture,email,gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void signIn() {
        // Launches the Google account chooser, whose result returns to onActivityResult under
        // RC_SIGN_IN. It needs the mGoogleSignInClient built in showLogInDialog.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to the Facebook callback manager first, once showLogInDialog has
        // created it.
        if ( callbackManager != null ) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when the user cancels or sign-in fails, and then only
            // a warning is logged.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                Log.w(TAG, "Google sign in failed", e);
            }
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        // Exchanges the Google ID token for a Firebase credential. On success the Firebase user
        // goes to updateUI; on failure null goes there, which sends nothing. mAuth was set in
        // googleLogin.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    FirebaseUser user = mAuth.getCurrentUser();
                    updateUI(user);
                } else {
                    updateUI(null);
                }
            }
        });
    }

    private void updateUI(final FirebaseUser user) {
        // Posts the Firebase user's photo, display name, uid and email to the profile endpoint as
        // a Google login. The response is stored the same way as in the Facebook flow. A null user
        // sends nothing.
        if (user != null) {
            requestQueue = Volley.newRequestQueue(ForYouActivity.this);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/fb_profile_settings/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.has("message")) {
                                    Paper.book().write("username", object.getString("username"));
                                    Paper.book().write("access_token", object.getString("access"));
                                    Paper.book().write("refresh_token", object.getString("refresh"));
                                    auth = JsonUtils.getJsonValueFromKey(object, "access");
                                    sentFirebaseToken(object.getString("access"));
                                    String categories = "";
                                    if (object.has("user")) {
                                        JSONObject user_obj = object.getJSONObject("user");
                                        if (user_obj.has("userprofile")) {
                                            JSONObject userprofile = user_obj.getJSONObject("userprofile");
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
                                                for (int i = 0; i < sub_category.length(); i++) {
                                                    categories = categories + sub_category.get(i).toString() + ",";
                                                }
                                                Paper.book().write("categories", categories);
                                            }
                                        }
                                    }
                                    if (object.getString("message").equals("User created")) {
                                        saveReferCode();
                                    }
                                    dismissLoginFragmentAndSetAuth();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            setNavBarForBusinessAndLoggesIn();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (loginFragment != null) {
                        loginFragment.hideDialog();
                    }
                    try {
                        if (error == null || error.networkResponse == null) {
                            showToast("Oops, seems your internet connection is too slow, Please wait for a moment and retry enjoying your favorite app.");
                            Log.d("error_message", "showVolleyError: no Response");
                            return;
                        }
                        try {
                            String body = new String(error.networkResponse.data, "UTF-8");
                            try {
                                JSONObject object = new JSONObject(body);
                                showToast(object.getString("message"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.e("error_message", "showVolleyError: " + body);
                        } catch (UnsupportedEncodingException e) {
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
                    // A missing photo or name becomes an empty string. The name sent is the
                    // display name plus a trailing space, with an empty last name.
                    String profile_pic;
                    if (user.getPhotoUrl() != null) {
                        profile_pic = user.getPhotoUrl().toString();
                    } else {
                        profile_pic = "";
                    }
                    String display_name;
                    if (user.getDisplayName() != null) {
                        display_name = user.getDisplayName();
                    } else {
                        display_name = "";
                    }
                    String google_id = user.getUid() != null ? user.getUid() : "";
                    JSONObject extra_data = new JSONObject();
                    try {
                        extra_data.put("google_id", google_id);
                        extra_data.put("first_name", display_name);
                        extra_data.put("profile_pic", profile_pic);
                        extra_data.put("last_name", "");
                        extra_data.put("name", display_name + " ");
                        try {
                            // email may be null. JSONObject.put with a null value removes the key
                            // instead of adding it.
                            extra_data.put("email", user.getEmail());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("activity", "google_login");
                    params.put("profile_pic", profile_pic);
                    params.put("name", display_name + " ");
                    params.put("categories", "");
                    params.put("bio", "");
                    params.put("about", "");
                    params.put("extra_data", extra_data.toString());
                    params.put("refrence", "google");
                    params.put("language", selected_language_id);
                    String utm = Paper.book().read("utm");
                    if (utm != null && !utm.isEmpty()) {
                        params.put("click_id", utm);
                    }
                    params.put("user_ip", user_ip);
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    int statusCode = response.statusCode;
                    return super.parseNetworkResponse(response);
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                    1, 1));
            requestQueue.add(stringRequest);
        }
    }

    private void dismissLoginFragmentAndSetAuth() {
        // Finishes any login: marks the user logged in, clears the guest flag, closes the dialog
        // and gives both fragments the new auth. It reloads the following feed if that page is
        // showing, and moves the push subscription from the install topic to the signup topic.
        isLoggedIn = true;
        Paper.book().write("guest_user", "");
        if (loginFragment != null) {
            loginFragment.dismiss();
        }
        if (trendingFragment != null) {
            trendingFragment.setAuthLogin(auth);
        }
        if (followingFragment != null) {
            followingFragment.setAuthLogin(auth);
            if (isFollowing) {
                followingFragment.fetchVideoBytesFollowing();
            }
        }
        try {
            FirebaseMessaging.getInstance().subscribeToTopic( "dorvovik_signup" );
            FirebaseMessaging.getInstance().unsubscribeFromTopic( "dorvovik_install" );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sentFirebaseToken(final String auth) {
        // Registers this device for push with the server. The request is built first but queued
        // only after the Firebase instance id arrives, because getParams reads the token field at
        // send time. If fetching the id fails, nothing is sent. The Authorization header uses the
        // token passed in, which shadows the auth field.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(ForYouActivity.this);
        }
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/register_device/",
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
                params.put("reg_id", token);
                params.put("dev_id", androidId);
                params.put("device_model", DorvoVikUtils.getDeviceModel());
                params.put("manufacturer", DorvoVikUtils.getDeviceManufacture());
                params.put("current_version", "3.1.7");
                params.put("device_type", "1");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + auth);
                return headers;
            }
        };
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }
                        token = task.getResult().getToken();
                        requestQueue.add(stringRequest);
                    }
                });
    }

    private void saveReferCode() {
        // Sends the referral code with the user id and ANDROID_ID, plus any stored click_id, pid
        // and android_dump, on its own queue. It makes one 10000 ms attempt and ignores the result
        // either way.
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/referral-code/update/",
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
                params.put("android_id", androidId);
                String android_dump = Paper.book().read("android_dump");
                if (android_dump != null && !android_dump.isEmpty()) {
                    params.put("referral_dump", android_dump);
                }
                return params;
            }
        };
        try {
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    0, 2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        queue.add(stringRequest);
    }

    private void showLogInDialog() {
        // Pauses the trending player and opens the login dialog. It also builds the Google sign-in
        // client and a new Facebook callback manager, which googleLogin, facebookLogin and
        // onActivityResult depend on, so those paths work only after this has run. showingDialog
        // keeps a player that turns READY paused until close clears it.
        showingDialog = true;
        pauseCurrentPlayer();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        callbackManager = CallbackManager.Factory.create();
        loginButton.setReadPermissions(Arrays.asList(EMAIL, PUBLIC_PROFILE));
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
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
        loginFragment.setLoginFragmentListener(ForYouActivity.this);
        loginFragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Current login dialog. Login error handlers hide its progress, and successful logins dismiss
     * it.
     */
    private LoginFragment loginFragment;

    private void setNavBarForBusinessAndLoggesIn() {
        // Refreshes the drawer header first. For a business account it then hides the earn and KYC
        // items, and it shows logout only when the user is logged in.
        setUserDetailsNavigation();
        final boolean is_business = Paper.book().read("is_business", false);
        if (is_business) {
            Menu menuOrg = navigationView.getMenu();
            menuOrg.findItem(R.id.earn_with_bolo).setVisible(false);
            menuOrg.findItem(R.id.kyc).setVisible(false);
        }
        if (isLoggedIn) {
            navigationView.getMenu().findItem(R.id.logout).setVisible(true);
        } else
            navigationView.getMenu().findItem(R.id.logout).setVisible(false);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Every choice closes the drawer. Category, insights, refer, feedback, KYC and logout need
        // a login and otherwise open the login dialog; language, earn and terms open directly.
        switch (item.getItemId()) {
            case R.id.category_settings:
                drawerLayout.closeDrawer(Gravity.RIGHT);
                if (isLoggedIn) {
                    Intent intent = new Intent(ForYouActivity.this, CategoryActivity.class);
                    startActivity(intent);
                } else
                    showLogInDialog();
                break;
            case R.id.language_settings:
                drawerLayout.closeDrawer(Gravity.RIGHT);
                Intent intent = new Intent(ForYouActivity.this, ChooseLanguageActivity.class);
                startActivity(intent);
                break;

            case R.id.earn_with_bolo:
                drawerLayout.closeDrawer(Gravity.RIGHT);
                Intent earn = new Intent(this, EarnMoneyActivity.class);
                startActivity(earn);
                break;
            case R.id.boloactions_insights:
                drawerLayout.closeDrawer(Gravity.RIGHT);
                if (isLoggedIn) {
                    Intent intent_bolo_insight = new Intent(ForYouActivity.this, BoloActionBreakdownActivity.class);
                    startActivity(intent_bolo_insight);
                } else
                    showLogInDialog();
                break;
            case R.id.refer_and_earn:
                drawerLayout.closeDrawer(Gravity.RIGHT);
                if (isLoggedIn) {
                    Intent intent_refer_access = new Intent(this, BannerActivity.class);
                    startActivity(intent_refer_access);
                } else
                    showLogInDialog();
                break;
            case R.id.terms_of_service:
                drawerLayout.closeDrawer(Gravity.RIGHT);
                Intent tos = new Intent(ForYouActivity.this, TermsOfServicePage.class);
                startActivity(tos);
                break;
            case R.id.send_feedback:
                drawerLayout.closeDrawer(Gravity.RIGHT);
                if (isLoggedIn) {
                    Intent intent_feedback = new Intent(ForYouActivity.this, FeedbackPage.class);
                    startActivity(intent_feedback);
                } else
                    showLogInDialog();
                break;
            case R.id.kyc:
                drawerLayout.closeDrawer(Gravity.RIGHT);
                if (isLoggedIn) {
                    makeCheckKYCDialog();
                } else
                    showLogInDialog();
                break;
            case R.id.logout:
                drawerLayout.closeDrawer(Gravity.RIGHT);
                if (isLoggedIn) {
                    AlertDialog.Builder alertDialogBuilder;
                    if (CacheUtils.isDarkMode(ForYouActivity.this)) {
                        alertDialogBuilder = new AlertDialog.Builder(ForYouActivity.this, R.style.AppCompatAlertDialogStyle);
                    } else {
                        alertDialogBuilder = new AlertDialog.Builder(ForYouActivity.this);
                    }
                    alertDialogBuilder.setTitle("Do you want to Logout?");
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alert.dismiss();
                        }
                    });
                    alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Logout keeps only the language, dark mode and referral code. They
                            // are read first, the whole Paper book is destroyed, and then they are
                            // written back. Cached video files are removed and the activity
                            // restarts.
                            Paper.init(ForYouActivity.this);
                            String lang = Paper.book().read("language");
                            String is_dark = Paper.book().read("dark_mode");
                            if (lang == null || lang.isEmpty())
                                lang = "Hindi";
                            String code = Paper.book().read("code");
                            if (code == null || code.isEmpty()) {
                                code = "";
                            }
                            if (is_dark == null || is_dark.isEmpty()) {
                                is_dark = "";
                            }
                            File dir = Environment.getExternalStorageDirectory();
                            File mydir = new File(dir.getAbsolutePath() + "/dorvovik/.content");

                            if(!mydir.exists())
                            {
                                mydir.mkdirs();
                                mydir.setWritable(true, true);
                                mydir.setReadable(true, true);
                            }
                            // deleteRecursive removes only the files directly inside a folder, so
                            // the two sub-folders are cleared with calls of their own.
                            deleteRecursive(mydir);
                            deleteRecursive(new File(mydir, "/hls2000k"));
                            deleteRecursive(new File(mydir, "/hlsAudio"));

                            Paper.book().destroy();
                            Paper.book().write("language", lang);
                            Paper.book().write("dark_mode", is_dark);
                            Paper.book().write("code", code);
                            LoginManager.getInstance().logOut();
                            isLoggedIn = false;
                            auth = "";
                            alert.dismiss();
                            restartApp();
                        }
                    });
                    alert = alertDialogBuilder.create();
                    alert.show();
                } else
                    showLogInDialog();
                break;
        }
        return true;
    }

    private void initViews() {
        // Binds the views, sets up the drawer and nav menu, loads the themed bottom icons, and
        // wires the buttons and the pager.
        download_progress = (RelativeLayout) findViewById(R.id.download_progress);
        iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_discover = (ImageView) findViewById(R.id.iv_discover);
        iv_popular = (ImageView) findViewById(R.id.iv_popular);
        iv_more_lines = (ImageView) findViewById(R.id.iv_more_lines);
        rl_more = (RelativeLayout) findViewById(R.id.rl_more);
        rl_discussion = (RelativeLayout) findViewById(R.id.rl_expert);
        rl_popular = (RelativeLayout) findViewById(R.id.rl_popular);
        rl_add_video = (RelativeLayout) findViewById(R.id.rl_add_video);
        following = (Button) findViewById(R.id.following);
        trending  = (Button) findViewById(R.id.trending);
        profile_card = (RelativeLayout) findViewById(R.id.profile_card);
        view_pager = (ViewPager) findViewById(R.id.view_pager);
        drawerLayout = (DrawerLayout) findViewById(R.id.dl_drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view_dashboard);
        close = (Button) findViewById(R.id.close);
        upper_title = (TextView) findViewById(R.id.upper_title);
        vb_image = (ImageView) findViewById(R.id.vb_image);
        progress_uploading = (ProgressBar) findViewById(R.id.progress_uploading);
        drawerToggle = new ActionBarDrawerToggle(
                ForYouActivity.this,  drawerLayout, R.string.open, R.string.close
        );
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        navigationView.setNavigationItemSelectedListener(ForYouActivity.this);
        setNavBarForBusinessAndLoggesIn();
        if (isDarkMode) {
            Glide.with(ForYouActivity.this).load(R.drawable.ic_dorvovik_red).into(iv_home);
            Glide.with(ForYouActivity.this).load(R.drawable.ic_search_black_white_24dp).into(iv_discover);
            Glide.with(ForYouActivity.this).load(R.drawable.ic_notification_white).into(iv_popular);
            Glide.with(ForYouActivity.this).load(R.drawable.ic_three_lines_white).into(iv_more_lines);
        } else {
            Glide.with(ForYouActivity.this).load(R.drawable.ic_dorvovik_red).into(iv_home);
            Glide.with(ForYouActivity.this).load(R.drawable.ic_search_black_24dp).into(iv_discover);
            Glide.with(ForYouActivity.this).load(R.drawable.ic_notifications_black).into(iv_popular);
            Glide.with(ForYouActivity.this).load(R.drawable.ic_three_lines).into(iv_more_lines);
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onResume also checks close_download, so a banner closed here stays hidden after
                // the user returns to this screen.
                Paper.book().write("close_download", "yes");
                if (download_progress != null) {
                    download_progress.setVisibility(View.GONE);
                }
            }
        });

        following.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab buttons only move the pager; onPageSelected then applies that page's
                // state.
                if ( !isFollowing ) {
                    view_pager.setCurrentItem(1);
                }
            }
        });
        trending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( !isTrending ) {
                    view_pager.setCurrentItem(0);
                }
            }
        });

        rl_discussion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_discover = new Intent(ForYouActivity.this, DiscoverActivity.class);
                // REORDER_TO_FRONT brings an existing discover screen forward instead of stacking
                // a new one.
                intent_discover.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityIfNeeded(intent_discover, 0);
            }
        });
        rl_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
        rl_popular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn) {
                    Intent notification = new Intent(ForYouActivity.this, NotificationActivity.class);
                    startActivity(notification);
                } else
                    showLogInDialog();
            }
        });
        rl_add_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn)
                    startActivity(new Intent(ForYouActivity.this, UploadVideoActivity.class));
                else
                    showLogInDialog();
            }
        });
        // With two pages, an offscreen limit of 1 keeps both fragments alive while either one is
        // shown.
        view_pager.setOffscreenPageLimit(1);
        view_pager.setAdapter(new PagerAdapter(getSupportFragmentManager(), 2));
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if ( position == 0 ) {
                    setTrendingFragment();
                } else {
                    setFollowingFragment();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setFollowingFragment() {
        // Marks following as the current page, styles the tab buttons, and stops the trending
        // player and its segment prefetch. It then refreshes the following feed. A logged-out user
        // gets the login dialog instead, and close later sends them back to trending.
        isFollowing = true;
        isTrending = false;
        following.setTextColor(Color.parseColor("#b52828"));
        if (isDarkMode) {
            trending.setTextColor(Color.parseColor("#ffffff"));
        } else {
            trending.setTextColor(Color.parseColor("#000000"));
        }
        following.setTypeface(null, Typeface.BOLD);
        trending.setTypeface(null, Typeface.NORMAL);
        try {
            if (downloadTsFiles != null) {
                downloadTsFiles.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (call != null && call.isExecuted()) {
                call.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        pauseCurrentPlayer();
        if (isLoggedIn) {
            if (followingFragment != null) {
                followingFragment.setAuthLogin(auth);
                followingFragment.fetchVideos();
            }
            // Starts the fragment's own player only when it does not have one yet.
            if (followingFragment != null && followingFragment.getExoplayer() == null) {
                followingFragment.playVideo();
            }
        } else
            showLogInDialog();
    }

    private void setTrendingFragment() {
        // Marks trending as the current page and restarts the trending player unless the screen is
        // paused. It also pauses the following player and tells the trending fragment it is
        // visible.
        isFollowing = false;
        isTrending = true;
        trending.setTextColor(Color.parseColor("#b52828"));
        if (isDarkMode) {
            following.setTextColor(Color.parseColor("#ffffff"));
        } else {
            following.setTextColor(Color.parseColor("#000000"));
        }
        trending.setTypeface(null, Typeface.BOLD);
        following.setTypeface(null, Typeface.NORMAL);
        if ( trendingFragment!=null  && !isPaused && null!=current_exoplayer){
            current_exoplayer.setPlayWhenReady(true);
        }
        // setFollowingFragment cancelled segment prefetch, so for a cached video the playlist is
        // reopened from the start and the chain begins again. Segments already on disk advance at
        // once, because the task finds the file and moves on.
        if (current_uri != null && cdn_or_cache.contains("cache")) {
            try {
                FileInputStream fileInputStream = new FileInputStream(video_localfile_ts);

                IOUtils.closeQuietly(reader);
                reader = new BufferedReader(new InputStreamReader(fileInputStream));
                line = reader.readLine();
                // A first line that is empty or contains "null" means the stored playlist cannot
                // be used, so no prefetch starts.
                if (line != null && !line.isEmpty() && !line.contains("null")) {
                    readTsFileReader();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (followingFragment != null) {
            followingFragment.pausePlayer();
        }
        if ( trendingFragment != null ) {
            Log.d(TAG, "setTrendingFragment: ");
            trendingFragment.setVisible();
        }
    }

    //    Fragment Interaction
    @Override
    public void showLogin() {
        // Fragments ask for login through this method; it opens the same dialog that the menu
        // items use.
        showLogInDialog();
    }

    @Override
    public void setUpNext(ArrayList<Topic> topics, int currentPlaying) {
        // Shows the up-next list for the calling fragment's topics, with the given position marked
        // as playing.
        setUpNextFragment(topics, currentPlaying);
    }

    @Override
    public void removeUpNextFollowing() {
        if ( upNextFragment != null ) {
            upNextFragment.isVisible();
            upNextFragment.setLoading(false);
        }
    }

    @Override
    public void setTopicAndPlayVideo(int position) {
        // Remembers the outgoing topic for time logging, takes the new topic from the trending
        // fragment's list, and rebuilds the player through playVideo.
        previous_topic = current_topic;
        current_position = position;
        if (trendingFragment != null)
            current_topic = trendingFragment.getTopics().get(position);
        playVideo();
    }

    @Override
    public void seekTo(long position) {
        if (current_exoplayer != null)
            current_exoplayer.seekTo(position);
    }

    @Override
    public void releasePlayer() {
        releaseExoPlayer();
    }

    @Override
    public void changePlayAndPauseIcon() {
        // Toggles between play and pause. The icon itself changes through onIsPlayingChanged once
        // ExoPlayer reports the new state.
        if (current_exoplayer == null) return;
        if ( isPlaying() ) {
            current_exoplayer.setPlayWhenReady(false);
        } else {
            current_exoplayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void pausePlayer() {
        pauseCurrentPlayer();
    }

    @Override
    public void removeUpNext() {
        if ( upNextFragment != null ) {
            upNextFragment.isVisible();
            upNextFragment.setLoading(false);
        }
    }

    /**
     * Topic and source page saved while the storage permission prompt is open;
     * onRequestPermissionsResult uses them to start the download on the fragment that asked.
     */
    Topic topicToDownload;
    boolean isDwnldFromTrending;
    @Override
    public void getStoragePermission(Topic topicToDownload, boolean isClickedOnTrending) {
        this.topicToDownload = topicToDownload;
        this.isDwnldFromTrending = isClickedOnTrending;
        // The request code 10101 is matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions( ForYouActivity.this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 10101);
    }

    @Override
    public void onProgressUpdate(final int progress, final String upper_title_text, final boolean is_complete, final String image_path) {
        // Upload service callback, moved onto the UI thread. The first update shows the banner and
        // the thumbnail, and a progress of 0 hides the bar. On completion the close button appears
        // and runnable_close hides the banner 5000 ms later.
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ( download_progress != null && download_progress.getVisibility() == View.GONE) {
                        download_progress.setVisibility(View.VISIBLE);
                        vb_image.setImageURI(Uri.parse(image_path));
                    }
                    if (upper_title != null)
                        upper_title.setText(upper_title_text);
                    if ( progress_uploading != null ) {
                        if ( progress > 0 ) {
                            progress_uploading.setVisibility(View.VISIBLE);
                            progress_uploading.setProgress(progress);
                        } else {
                            progress_uploading.setVisibility(View.INVISIBLE);
                        }
                    }
                    if ( is_complete ) {
                        if (handler_close != null && runnable_close != null)
                            handler_close.postDelayed(runnable_close, 5000L);
                        if (close != null)
                            close.setVisibility(View.VISIBLE);
                        if (progress_uploading != null)
                            progress_uploading.setVisibility( View.GONE );
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorUpload(final String message) {
        // Shows the banner with the error text and the close button; the progress bar is left as
        // it was.
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ( download_progress != null && download_progress.getVisibility() == View.GONE) {
                        download_progress.setVisibility(View.VISIBLE);
                    }
                    if (upper_title != null)
                        upper_title.setText(message);
                    if ( close != null ) {
                        close.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Two-page adapter that hands out the activity's own fragment fields, creating each one once,
     * so the activity can call the fragments directly. Page 0 is trending and page 1 is following.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            // The state adapter can call getItem again after a page was destroyed. Reusing the
            // field keeps one instance per page, and building either page pauses the other page's
            // player.
            if ( position == 0 ) {
                if (trendingFragment == null) {
                    Log.d(TAG, "onCreateView2: ");
                    trendingFragment = new TrendingFragment();
                }
                if (followingFragment != null)
                    followingFragment.pausePlayer();
                // Trending receives the topics from the intent, and this activity becomes its
                // listener and its storage-permission handler.
                trendingFragment.setTopics(topics);
                trendingFragment.setmListener(ForYouActivity.this);
                trendingFragment.setStorageInterface(ForYouActivity.this);
                return trendingFragment;
            }
            else {
                pauseCurrentPlayer();
                if (followingFragment == null)
                    followingFragment = new FollowingFragment();
                followingFragment.setmListener(ForYouActivity.this);
                followingFragment.setStorageInterface(ForYouActivity.this);
                return followingFragment;
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if ( position == 0 ) {
                return "Trending";
            }
            return "Following";
        }
    }

    // ******** Exo Function *************

    ExoPlayer current_exoplayer;
    /**
     * URI of the last prepared player. It is null until the first trending video is prepared, and
     * releaseExoPlayerWithStart clears it briefly before preparing again.
     */
    Uri current_uri;

    /**
     * Progress poller. It is posted when the player turns READY and reschedules itself through
     * updateProgressBar.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            updateProgressBar();
        }
    };

    Handler handler = new Handler();
    private String user_ip;

    /**
     * Set by onPause and pausePlayers and cleared by onResume. While it is true, new players do
     * not start playing on their own, player errors are ignored, and the segment task does
     * nothing.
     */
    private boolean isPaused = false;

    /**
     * Set once by restartApp, so a second trigger does nothing and onDestroy leaves the upload
     * listener in place.
     */
    private boolean restart = false;

    /**
     * Current segment download and the task that started it. Both are cancelled on a page switch,
     * on pause and for each new video.
     */
    Call<ResponseBody> call;
    DownloadTsReaderFiles downloadTsFiles;

    /**
     * Time in ms of the last readTsFileReader call.
     */
    long time = 0;

    private void setLocale(String lang) {

        // Applies the language code to the resources' configuration, so strings loaded afterwards,
        // including the layout inflated in onCreate, use that language.
        Locale locale = new Locale(lang);

        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
        onConfigurationChanged( conf );
    }

    private void releaseExoPlayer() {
        // Releases both the activity's trending player and the following fragment's player.
        releaseCurrentExoplayer();
        if ( followingFragment != null ) {
            followingFragment.releaseExoPlayer();
        }
    }

    private void restartApp() {
        Log.d(TAG, "onCreateView1 restartApp: ");
        // Starts a fresh instance and finishes this one so theme, language or login changes take
        // effect. The restart flag makes this run at most once per instance.
        if (!restart) {
            restart = true;
            releaseExoPlayer();
            Intent intent = new Intent(getApplicationContext(), ForYouActivity.class);
            startActivity(intent);
            finish();
        }
    }


    public void pausePlayers() {
        // Pauses both players and marks the screen paused, so that onResume later rebuilds
        // trending playback through playVideo.
        pauseCurrentPlayer();
        try {
            if (followingFragment != null) {
                Log.d(TAG, "onPause: followingFragment");
                followingFragment.onPausePlayerWithSetDetails();
            }
            isPaused = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playVideo(){
        // Switches the trending player to current_topic. It pauses, logs the previous topic's
        // watch time, cancels segment prefetch, rebuilds the player, stops progress polling until
        // READY starts it again, and lets the fragment rebind its view.
        try {
            pauseCurrentPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isPlayed still refers to the outgoing player at this point, since
        // releaseExoPlayerWithStart resets it afterwards, and the player still exists for
        // setTimePlayed to read its position.
        if (isPlayed && previous_topic != null) {
            setTimePlayed();
        }
        nextVideo = true;
        try {
            if (call != null && call.isExecuted() && nextVideo) {
                call.cancel();
            }
            if (downloadTsFiles != null) {
                downloadTsFiles.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        releaseExoPlayerWithStart();
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        if (trendingFragment != null) {
            trendingFragment.setViewHolder();
        }
    }

    private void releaseExoPlayerWithStart() {
        // Chooses where the new video plays from. A backup URL on the mapped host is rewritten and
        // streamed. Otherwise a cached playlist is used if it exists, no upload is running and its
        // first line is valid; in that case the file URI plays and segment prefetch starts. Every
        // other case streams video_cdn. Any exception, such as a null topic, leaves no player.
        releaseCurrentExoplayer();
        boolean is_upload = false;
        try {
            is_upload = DorvoVikUtils.isMyServiceRunning(UploadVideoService.class, ForYouActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Uri mp4VideoUri;
            // Example: video_cdn x/y/abc/index.m3u8 splits into x, y, abc and index.m3u8, so
            // filename is index.m3u8 and back_path becomes x/y/abc/.
            String[] array = current_topic.getVideo_cdn().split("/");
            String filename = array[array.length - 1];
            back_path = "";
            for (int i = 0; i < array.length - 1; i++) {
                back_path += array[i] + "/";
            }
            if (mydir == null) {
                File dir = Environment.getExternalStorageDirectory();
                mydir = new File(dir.getAbsolutePath() + "/dorvovik/.content");

                if (!mydir.exists()) {
                    mydir.mkdirs();
                    mydir.setWritable(true, true);
                    mydir.setReadable(true, true);
                }
            }
            File video_localfile = new File(mydir, filename);
            if (current_topic.getBackup_url().contains("media-bucket.s3.example")) {
                mp4VideoUri = Uri.parse(current_topic.getBackup_url().replace("media-bucket.s3.example", "media.cloudfront.net.example"));
                preparePlayer(mp4VideoUri);
            } else {
                // Videos under this transcoder path keep their playlist directly in mydir under
                // the URL's own file name.
                if (current_topic.getVideo_cdn().contains("transcoder/lambda/et/")) {
                    video_localfile_ts = video_localfile;
                    mp4VideoUri = Uri.parse(current_topic.getVideo_cdn());

                    // Starts out as a network stream; cdn_or_cache turns to cache only if the
                    // local playlist passes the checks below.
                    cdn_or_cache = "cdn";
                    current_uri = null;
                    nextVideo = true;
                    // The cache is bypassed while the upload service is running.
                    if (video_localfile.exists() && !is_upload) {
                        try {
                            FileInputStream fileInputStream = new FileInputStream(video_localfile);
                            IOUtils.closeQuietly(reader);
                            reader = new BufferedReader(new InputStreamReader(fileInputStream));
                            line = reader.readLine();
                            if (line != null && !line.isEmpty() && !line.contains("null")) {
                                cdn_or_cache = "cache";
                                mp4VideoUri = Uri.fromFile(video_localfile);
                                preparePlayer(mp4VideoUri);
                                readTsFileReader();
                            } else {
                                preparePlayer(mp4VideoUri);
                            }
                        } catch (FileNotFoundException e) {
                            preparePlayer(mp4VideoUri);
                            e.printStackTrace();
                        }
                    } else
                        preparePlayer(mp4VideoUri);
                } else {
                    // Other videos look for a playlist under hls2000k named after the parent
                    // folder; for the example above that is hls2000k/abc.m3u8.
                    video_localfile_ts = new File(mydir, "/hls2000k/" + array[array.length - 2] + ".m3u8");
                    mp4VideoUri = Uri.parse(current_topic.getVideo_cdn());

                    cdn_or_cache = "cdn";
                    current_uri = null;
                    nextVideo = true;
                    if (video_localfile_ts.exists() && !is_upload) {
                        try {
                            FileInputStream fileInputStream = new FileInputStream(video_localfile_ts);
                            IOUtils.closeQuietly(reader);
                            reader = new BufferedReader(new InputStreamReader(fileInputStream));
                            line = reader.readLine();
                            if (line != null && !line.isEmpty() && !line.contains("null")) {
                                cdn_or_cache = "cache";
                                mp4VideoUri = Uri.fromFile(video_localfile);
                                preparePlayer(mp4VideoUri);
                                readTsFileReader();
                            } else {
                                preparePlayer(mp4VideoUri);
                            }
                        } catch (FileNotFoundException e) {
                            preparePlayer(mp4VideoUri);
                            e.printStackTrace();
                        }
                    } else
                        preparePlayer(mp4VideoUri);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTimePlayed() {
        // Logs how long previous_topic played, under TimePlayed and with the network type. The
        // value is the player position in ms when a player exists, otherwise the ms since
        // startTime. A missing active network leaves the type empty.
        try {
            String net = "";
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                net = DorvoVikUtils.getConnectionSpeed(activeNetworkInfo.getType(), activeNetworkInfo.getSubtype());
            } catch (Exception e) {
                e.printStackTrace();
            }
            long current = System.currentTimeMillis();
            long diff = current - startTime;
            if (current_exoplayer != null) {
                diff = current_exoplayer.getCurrentPosition();
            }
            CacheUtils.saveVideoPlayPauseAndStopTime(ForYouActivity.this, previous_topic.getId(), diff + "", "TimePlayed", net, new JSONArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                // Buffering shows the trending fragment's loading state; reaching the end moves
                // that fragment on to its next video.
                if (trendingFragment != null)
                    trendingFragment.setBuffering();
                break;

            case Player.STATE_ENDED:
                if (trendingFragment != null)
                    trendingFragment.nextVideo();
                break;

            // READY pauses again if the login dialog is open or the screen is paused. It hands the
            // player to the fragment and starts the once-per-second progress poller.
            case Player.STATE_READY:
                if (showingDialog) {
                    pauseCurrentPlayer();
                }
                if (isPaused)
                    pauseCurrentPlayer();
                if (trendingFragment != null)
                    trendingFragment.showPlayer(current_exoplayer);
                if (runnable == null) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            updateProgressBar();
                        }
                    };
                }
                // Starting the runnable by posting through the handler
                handler.postDelayed(runnable, 0);
                // Only the first READY after a prepare logs the start-up delay. Example: released
                // at t and ready at t+1500 ms, so 1500 goes to getSecondsFromMilis and is logged
                // as StartPlayingcache or StartPlayingcdn. The topic is then marked seen and
                // startTime is reset.
                if (!isPlayed) {
                    try {
                        String net = "";
                        try {
                            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                            net = DorvoVikUtils.getConnectionSpeed(activeNetworkInfo.getType(), activeNetworkInfo.getSubtype());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        long current = System.currentTimeMillis();
                        long diff = current - startTime;
                        CacheUtils.saveVideoPlayPauseAndStopTime(this, current_topic.getId(), DorvoVikUtils.getSecondsFromMilis(diff), "StartPlaying" + cdn_or_cache, net, new JSONArray());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TopicUtils.vbSeen(ForYouActivity.this, current_topic);
                    startTime = System.currentTimeMillis();
                    isPlayed = true;
                }
                break;

            case Player.STATE_IDLE:
                break;
        }
    }

    private void pauseCurrentPlayer() {
        // Pauses by clearing playWhenReady, which keeps the buffer and the position.
        if (current_exoplayer != null)
            current_exoplayer.setPlayWhenReady(false);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // ExoPlayer reports the real playing state here, and the fragment's play/pause icon
        // follows it.
        if ( trendingFragment != null ) {
            trendingFragment.changeIcon(isPlaying);
        }
    }
    /**
     * Set by playVideo and releaseExoPlayerWithStart, and checked before an in-flight segment call
     * is cancelled.
     */
    boolean nextVideo = false;
    /**
     * Reset by preparePlayer and setExoPlayerFromCdn, so each player sends at most one video_error
     * log.
     */
    boolean isErrorSent = true;
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Errors are ignored while the screen is paused. A missing local file that is not a
        // segment, or a bad playlist header, switches to the network stream. Segment errors and
        // unknown errors retry. A 404 or 403 falls back to question_video when the current URI is
        // on the host that backup URLs are rewritten to, and to backup_url otherwise.
        String error_string = Log.getStackTraceString(error);
        Log.d(TAG, "onPlayerError: " + error_string);
        if ( isPaused )
            return;
        if (error_string.contains("ENOENT (No such file or directory)") && !error_string.contains(".ts")) {
            setExoPlayerFromCdn(current_topic.getVideo_cdn());
        } else {
            try {
                String err_text = "";
                if ( current_topic != null && current_topic.getId() != null ) {
                    err_text += current_topic.getId();
                }
                err_text += Log.getStackTraceString(error);
                if ( err_text.contains("#EXTM3U header") ) {
                    setExoPlayerFromCdn(current_topic.getVideo_cdn());
                } else if (err_text.contains(".ts")) {
                    if (current_exoplayer != null) {
                        current_exoplayer.retry();
                    }
                } else if (err_text.contains("404") || err_text.contains("403")) {
                    if ( current_uri != null && current_uri.toString().contains("cloudfront.net") ) {
                        setExoPlayerFromCdn(current_topic.getQuestion_video());
                    } else
                        setExoPlayerFromCdn(current_topic.getBackup_url());
                } else {
                    if (current_exoplayer != null) {
                        current_exoplayer.retry();
                    }
                }
                if ( !isErrorSent ) {
                    isErrorSent = true;
                    SendAndroidLogs.sendLogs(getApplicationContext(), err_text, "video_error", androidId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setExoPlayerFromCdn(String url) {
        // Replaces the player with a network stream of url. The release resets startTime and
        // isPlayed, so the fallback logs its own start.
        isErrorSent = false;
        releaseCurrentExoplayer();
        Uri mp4VideoUri = Uri.parse(url);
        cdn_or_cache = "cdn";
        preparePlayer(mp4VideoUri);
    }

    private void preparePlayer(Uri mp4VideoUri) {
        // Builds a new player with a capped video size and bitrate and custom buffering, prepares
        // the source, and hands the player to the trending fragment. The player starts on its own
        // only on the trending page and only when the screen is not paused. The listener is added
        // last.
        isErrorSent = false;
        current_uri = mp4VideoUri;
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        DefaultTrackSelector.ParametersBuilder builder = new DefaultTrackSelector.ParametersBuilder()
                .setForceLowestBitrate(false)
                .setMaxVideoBitrate(30000000)
                .setMaxVideoSize(1098, 1080);
        // Buffer settings in ms: minimum 32768 (about 32.8 s), maximum 65536 (about 65.5 s), and
        // 1024 buffered before playback starts or resumes after a rebuffer.
        final int SIXTEEN_SECONDS = 32 * 1024;
        final int SEVEN_SECONDS = 64 * 1024;
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(SIXTEEN_SECONDS, SEVEN_SECONDS, 1024, 1024).createDefaultLoadControl();
        trackSelector.setParameters(
                builder.build()
        );
        current_exoplayer = new SimpleExoPlayer.Builder(ForYouActivity.this).setLoadControl(loadControl).setTrackSelector(trackSelector).build();
        Log.d(TAG, "playVideo : " + cdn_or_cache + " " + mp4VideoUri );
        mediaSource = buildMediaSource(mp4VideoUri);
        // prepare with resetPosition true and resetState false starts the source from its default
        // position.
        current_exoplayer.prepare(mediaSource, true, false);
        if ( trendingFragment != null ) {
            trendingFragment.setExoplayer(current_exoplayer);
        }
        if ( !isPaused && isTrending )
            current_exoplayer.setPlayWhenReady(true);
        current_exoplayer.addListener(this);
    }

    private MediaSource buildMediaSource(Uri uri) {
        // Network URIs that contain .mp4 play as progressive files. Everything else, including
        // local playlist files, is treated as HLS. The data source factory is created once and
        // reused.
        if ( dataSourceFactory == null ) {
            dataSourceFactory = new DefaultDataSourceFactory(this, "dorvovik");
        }
        try {
            if ( uri.toString().contains(".mp4") && uri.toString().contains("http") ) {
                    return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }

    private void releaseCurrentExoplayer() {
        // Stops and releases the trending player and sets the field to null. startTime and
        // isPlayed are reset even when there was no player, so the next READY logs a fresh start.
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

    private void updateProgressBar() {
        // Progress poller. While paused it stops itself and keeps the player paused. Otherwise it
        // sends the duration and position to the fragment and reschedules itself one second later.
        // With no player it stops without rescheduling.
        if (isPaused && current_exoplayer != null) {
            handler.removeCallbacks(runnable);
            current_exoplayer.setPlayWhenReady(false);
        } else {
            handler.removeCallbacks(runnable);
            if (null != current_exoplayer) {
                long totalDuration = current_exoplayer.getDuration();
                long currentDuration = current_exoplayer.getCurrentPosition();
                long diff = totalDuration - currentDuration;
                if ( trendingFragment != null ) {
                    trendingFragment.updateProgressBar(totalDuration, currentDuration);
                }
                if (Math.abs((int) diff) == 1511828489) {
                    handler.postDelayed(runnable, 1000);
                } else {
                    handler.postDelayed(runnable, 1000);
                }
            }
        }
    }

    private boolean isPlaying() {
        // True only for a player that is neither ended nor idle and is set to play, so a buffering
        // player counts as playing.
        try {
            return current_exoplayer != null
                    && current_exoplayer.getPlaybackState() != Player.STATE_ENDED
                    && current_exoplayer.getPlaybackState() != Player.STATE_IDLE
                    && current_exoplayer.getPlayWhenReady();
        } catch (Exception e) {
            return false;
        }
    }

    // Reads the playlist up to the next segment line and starts caching that segment
    public void readTsFileReader() {
        // Cancels the previous step, then skips lines until the next .ts entry or the end, and
        // starts a task for that line. Example: after #EXTM3U, the lines #EXT-X-VERSION and
        // #EXTINF are skipped and seg0.ts is taken. At the end of the playlist line is null, the
        // task publishes nothing, and the chain stops.
        time = System.currentTimeMillis();
        if (call != null && call.isExecuted() && nextVideo) {
            call.cancel();
        }
        if (downloadTsFiles != null) {
            downloadTsFiles.cancel(true);
        }
        try {
            line = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage request coded 10101 is handled here. A grant starts the download on the
        // fragment that asked; a denial shows a toast.
        if (requestCode == 10101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (trendingFragment != null && isDwnldFromTrending) {
                    trendingFragment.startVideoDownload(topicToDownload);
                }
                if (followingFragment != null && !isDwnldFromTrending) {
                    followingFragment.startVideoDownload(topicToDownload);
                }
            } else {
                Toast.makeText(this, "Please give storage permission to download and share the video.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * One step of segment prefetch for the line in the shared field. A segment already on disk
     * advances at once; a missing one is downloaded through Retrofit and written to disk.
     * onProgressUpdate then either calls readTsFileReader for the next line or, on failure,
     * switches the player to the network stream.
     */
    private class DownloadTsReaderFiles extends AsyncTask<Void, Boolean, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // While paused nothing is published, so the chain stops here; a later playVideo or
            // setTrendingFragment starts it again.
            if (!isPaused) {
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
                            Log.d(TAG, "doInBackground: " + line);
                            File ts_file;
                            if (current_topic != null && current_topic.getVideo_cdn() != null
                                    && current_topic.getVideo_cdn().contains("transcoder/lambda/et/")) {
                                // Videos on the transcoder path store segments flat in mydir; all
                                // others store them under hls2000k.
                                ts_file = new File(mydir, line);
                            } else {
                                ts_file = new File(mydir, "/hls2000k/" + line);
                            }
                            if (ts_file.exists()) {
                                publishProgress(true);
                            } else {
                                if (api == null) {
                                    api = ServerAPI.retrofit.create(ServerAPI.class);
                                }
                                if (current_topic != null && current_topic.getVideo_cdn() != null
                                        && current_topic.getVideo_cdn().contains("transcoder/lambda/et/")) {
                                    // The server path is back_path with the fixed CDN prefix
                                    // removed, plus the segment name; for the other videos
                                    // hls1000k/ is inserted before the name.
                                    call = api.downlload(back_path.replace("https://transcoder.cdn.example/elastic-transcoder/", "") + line);
                                } else {
                                    call = api.downlload(back_path.replace("https://transcoder.cdn.example/elastic-transcoder/", "") + "hls1000k/" + line);
                                }
                                final File ts_localfile = ts_file;
                                // enqueue returns at once, so doInBackground finishes before the
                                // download does, and progress is published later from the
                                // callback.
                                call.enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> request, retrofit2.Response<ResponseBody> response) {
                                        try {
                                            // A null body throws here and is reported as a
                                            // failure.
                                            byte[] bytes = response.body().bytes();
                                            FileOutputStream fileOutputStream = new FileOutputStream(ts_localfile);
                                            try {
                                                IOUtils.write(bytes, fileOutputStream);
                                            } finally {
                                                fileOutputStream.close();
                                            }
                                            Log.d(TAG, "doInBackground: ");
                                            DownloadTsReaderFiles.this.publishProgress(true);
                                        } catch (Exception e) {
                                            DownloadTsReaderFiles.this.publishProgress(false);
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> request, Throwable t) {
                                        DownloadTsReaderFiles.this.publishProgress(false);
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
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Boolean... values) {
            // Runs on the UI thread. true moves on to the next segment; false stops this task and
            // streams video_cdn from the network instead.
            if (values[0]) {
                readTsFileReader();
            } else {
                cancel(true);
                setExoPlayerFromCdn(current_topic.getVideo_cdn());
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }
    }

    // ******** Create CheckKYCDialog()
    CheckKYCStatus checkKYCStatus;
    private void makeCheckKYCDialog() {
        // Shows a non-cancelable checking dialog and asks CheckKYCStatus for the status;
        // onStatusReceived later updates this same dialog. The edit link opens the step chooser.
        dialog_uploading = new Dialog( ForYouActivity.this);
        dialog_uploading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_uploading.setContentView(R.layout.layout_uploading_dialog);
        tv_checking = dialog_uploading.findViewById(R.id.tv_uploading_status);
        tv_edit_submission = dialog_uploading.findViewById(R.id.tv_edit_submission);
        iv_kyc_status = dialog_uploading.findViewById(R.id.iv_kyc_status);
        progressBar_kyc = dialog_uploading.findViewById(R.id.upload_progress_bar);
        tv_edit_submission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createChooseKYCDialog();
            }
        });
        tv_edit_submission.setVisibility(View.VISIBLE);
        tv_checking.setText("Checking your KYC status...");
        dialog_uploading.setCancelable(false);
        dialog_uploading.show();
        checkKYCStatus = new CheckKYCStatus( ForYouActivity.this );
        checkKYCStatus.setListener( ForYouActivity.this );
        checkKYCStatus.checkKYCStatus();
    }

    private void createChooseKYCDialog() {
        // The PAN row shows a green tick when PAN info was submitted and a yellow one otherwise.
        // Each row's click reaches onClick, which maps the view id to a KYC step screen.
        dialog_choose_kyc = new Dialog(ForYouActivity.this);
        dialog_choose_kyc.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_choose_kyc.setContentView(R.layout.dialog_choose_kyc_screen);
        iv_pan_tick = (ImageView) dialog_choose_kyc.findViewById(R.id.iv_pan_tick);
        if ( CheckKYCStatus.kyc_pan_info_submitted ) {
            Glide.with(ForYouActivity.this).load(getResources().getDrawable(R.drawable.ic_green_tick)).into(iv_pan_tick);
        } else {
            Glide.with(ForYouActivity.this).load(getResources().getDrawable(R.drawable.ic_yellow_tick)).into(iv_pan_tick);
        }
        LinearLayout ll_basic_info = (LinearLayout) dialog_choose_kyc.findViewById(R.id.ll_basic_info);
        LinearLayout ll_doc_submit = (LinearLayout) dialog_choose_kyc.findViewById(R.id.ll_doc_submit);
        LinearLayout ll_pan_submit = (LinearLayout) dialog_choose_kyc.findViewById(R.id.ll_pan_submit);
        LinearLayout ll_selfie_submit = (LinearLayout) dialog_choose_kyc.findViewById(R.id.ll_selfie_submit);
        LinearLayout ll_payment_submit = (LinearLayout) dialog_choose_kyc.findViewById(R.id.ll_payment_submit);
        ll_basic_info.setOnClickListener(this);
        ll_doc_submit.setOnClickListener(this);
        ll_pan_submit.setOnClickListener(this);
        ll_selfie_submit.setOnClickListener(this);
        ll_payment_submit.setOnClickListener(this);
        dialog_choose_kyc.show();
    }
    // ********** CheckKYCListener ***********************
    @Override
    public void onStatusReceived(int status) {
        // Status 0 shows an error, 1 a completed KYC and 2 submitted documents; each makes the
        // dialog cancelable with a message and an icon. Status 3 and every other value dismiss the
        // dialog and try to open the next step; if no step opens, the dialog comes back with the
        // submitted message.
        switch ( status ) {
            case 0:
                dialog_uploading.setCancelable(true);
                tv_checking.setText("There was some error fetching your KYC details, please try againg later.");
                iv_kyc_status.setVisibility(View.VISIBLE);
                progressBar_kyc.setVisibility(View.INVISIBLE);
                tv_edit_submission.setVisibility(View.GONE);
                Glide.with(ForYouActivity.this).load(R.drawable.ic_sad_square).into(iv_kyc_status);
                break;
            case 1:
                dialog_uploading.setCancelable(true);
                tv_checking.setText("Your KYC is completed successfully!");
                iv_kyc_status.setVisibility(View.VISIBLE);
                progressBar_kyc.setVisibility(View.INVISIBLE);
                tv_edit_submission.setVisibility(View.GONE);
                Glide.with(ForYouActivity.this).load(R.drawable.ic_green_tick).into(iv_kyc_status);
                break;
            case 2:
                dialog_uploading.setCancelable(true);
                tv_checking.setText("You have successfully submitted all documents, we will let you know once they have been verified.");
                iv_kyc_status.setVisibility(View.VISIBLE);
                progressBar_kyc.setVisibility(View.INVISIBLE);
                tv_edit_submission.setVisibility(View.GONE);
                Glide.with(ForYouActivity.this).load(R.drawable.ic_yellow_tick).into(iv_kyc_status);
                break;
            case 3:
            default:
                dialog_uploading.dismiss();
                if ( !CheckKYCStatus.openNextActivity(-1, getApplicationContext()) ) {
                    if ( dialog_uploading != null ) {
                        dialog_uploading.setCancelable(true);
                        tv_checking.setText("You have successfully submitted all documents, we will let you know once they have been verified.");
                        dialog_uploading.show();
                        iv_kyc_status.setVisibility(View.VISIBLE);
                        progressBar_kyc.setVisibility(View.INVISIBLE);
                        tv_edit_submission.setVisibility(View.GONE);
                        Glide.with( ForYouActivity.this ).load(R.drawable.ic_yellow_tick).into(iv_kyc_status);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Handles clicks from the KYC chooser rows; a null intent from stepIntent does nothing.
        Intent intent = KYCUtils.stepIntent(this, v.getId());
        if ( intent != null ) {
            startActivity( intent );
        }
    }

    /**
     * Deletes only the plain files directly inside the folder, leaving sub-folders and their
     * contents. A non-directory argument or a failed listing does nothing.
     */
    public void deleteRecursive(File fileOrDirectory) {

        try {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    if ( child.isFile() ) {
                        child.delete();
                    }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the direct files last modified more than 2 * 24 * 60 * 60 * 1000 = 172800000 ms (two
     * days) ago. Example: a file written 50 hours ago is deleted, while one written 47 hours ago
     * is kept.
     */
    private void deleteRecursive1(File fileOrDirectory) {

        try {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    if ( child.isFile() ) {
                        Date date = new Date();
                        if (date.getTime() - child.lastModified() > 2 * 24 * 60 * 60 * 1000) {
                            child.delete();
                        }
                    }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the files directly inside the folder whose path contains .ts.
     */
    private void deleteRecursiveTs(File fileOrDirectory) {

        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                if ( child.isFile() ) {
                    if (child.getAbsolutePath().contains(".ts")) {
                        child.delete();
                    }
                }
    }

    private void setUserDetailsNavigation() {
        // Fills the drawer header from stored profile data and wires the night-mode switch and the
        // profile links. It runs again after each login and each profile refresh.
        View headerView = navigationView.getHeaderView(0);
        profile_card = (RelativeLayout)headerView.findViewById(R.id.profile_card);
        if (isLoggedIn) {
            profile_card.setVisibility(View.VISIBLE);
        }
        night_mode = (Switch) headerView.findViewById(R.id.night_mode);
        // The checked state is set before this call attaches its listener, so showing the current
        // theme does not trigger a restart.
        night_mode.setChecked(isDarkMode);
        night_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Disabling the switch blocks repeated toggles while the restart is underway. The
                // choice is saved before restartApp so the new instance's onCreate picks the theme
                // up.
                night_mode.setEnabled(false);
                if (isChecked) {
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
        ImageView user_profile_drawer = (ImageView) headerView.findViewById(R.id.user_profile_drawer);
        TextView user_name = (TextView) headerView.findViewById(R.id.user_name);
        TextView view_profile = (TextView) headerView.findViewById(R.id.view_profile);
        setPicWithGlide(user_profile_drawer);
        String name = Paper.book().read("name");
        if (name != null && !name.isEmpty()) {
            user_name.setText(name);
        }
        user_profile_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
                openUserProfile();
            }
        });
        user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
                openUserProfile();
            }
        });
        view_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
                openUserProfile();
            }
        });
    }

    private void setPicWithGlide(ImageView userProfileView) {
        // Uses the stored image URL, or the default profile icon when none is stored.
        String user_image = Paper.book().read("user_image");
        try {
            if (user_image != null && !user_image.isEmpty()) {
                Glide.with(ForYouActivity.this).load(user_image).into(userProfileView);
            } else {
                Glide.with(ForYouActivity.this).load(R.drawable.ic_profile_red).into(userProfileView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openUserProfile() {
        // Passes the loaded User when getUserDetails has filled current_user; otherwise the
        // profile screen starts without it.
        if (isLoggedIn) {
            if (current_user != null)
                startActivity(new Intent(ForYouActivity.this, CurrentUserProfileActivity.class).putExtra("current_user", current_user));
            else
                startActivity(new Intent(ForYouActivity.this, CurrentUserProfileActivity.class));
        } else
            showLogInDialog();
    }

    /**
     * True from sending the profile request until its response or error, which stops onResume from
     * stacking up requests.
     */
    private boolean isLoadingDetails = false;
    public void getUserDetails() {
        // Fetches the user's follow and like lists and profile, saves them to the Paper book,
        // builds current_user and refreshes the drawer. Without a stored token the request goes
        // out without an Authorization header.
        if (isLoadingDetails)
            return;
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(ForYouActivity.this);
        }
        RequestQueue queue = requestQueue;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/get_user_follow_and_like_list/",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: user profile " + response);
                        String response_str = DorvoVikUtils.getLanguageResponse(response);
                        try {
                            JSONObject object = new JSONObject(response_str);
                            JSONObject user_obj = object.getJSONObject("user");
                            JSONObject userprofile = user_obj.getJSONObject("userprofile");
                            DorvoVikUtils.saveListToKey(ForYouActivity.this, "follow_user", object, "all_follow");
                            DorvoVikUtils.saveListToKey(ForYouActivity.this, "like_user", object, "comment_like");
                            DorvoVikUtils.saveListToKey(ForYouActivity.this, "like_topic", object, "topic_like");
                            DorvoVikUtils.saveListToKey(ForYouActivity.this, "categories", userprofile, "sub_category");
                            if (object.has("block_hashes")) {
                                DorvoVikUtils.saveListToKey(ForYouActivity.this, "block_hashes", object, "block_hashes");
                            }
                            // getInt and getString throw JSONException on a missing key, so a
                            // missing user, name or profile_pic skips the remaining writes,
                            // current_user and the drawer refresh.
                            Paper.book().write("user_id", userprofile.getInt("user") + "");
                            Paper.book().write("name", userprofile.getString("name"));
                            Paper.book().write("user_image", userprofile.getString("profile_pic"));
                            String dob = JsonUtils.getJsonValueFromKey(userprofile, "d_o_b");
                            String gender = JsonUtils.getJsonValueFromKey(userprofile, "gender");
                            Paper.book().write("d_o_b", dob);
                            Paper.book().write("mobile_no", JsonUtils.getJsonValueFromKey(userprofile, "mobile_no"));
                            Paper.book().write("gender", gender);
                            boolean is_business = JsonUtils.getBooleanValueFromJsonKey(userprofile, "is_business");
                            Paper.book().write("is_business", is_business);
                            Paper.book().write("username", JsonUtils.getStringValueFromJsonKey(user_obj, "username"));
                            Paper.book().write("user_phone_no", userprofile.getString("mobile_no"));
                            Paper.book().write("user_paytm_no", userprofile.getString("paytm_number"));
                            String bolo_action = JsonUtils.getJsonValueFromKey(userprofile, "bolo_score");
                            Paper.book().write("user_bolo_actions", bolo_action);
                            Paper.book().write("cover_pic", JsonUtils.getJsonValueFromKey(userprofile, "cover_pic"));
                            current_user = UserUtils.getUserDetailsFromJson(userprofile);
                            Log.d(TAG, "onResponse: Current user : " + current_user);
                            setNavBarForBusinessAndLoggesIn();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        isLoadingDetails = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoadingDetails = false;
                DorvoVikUtils.showVolleyError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String authToken = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if (authToken != null && !authToken.isEmpty()) {
                    Log.d(TAG, "getAuthHeader: ");
                    String auth = "Bearer " + authToken;
                    headers.put("Authorization", auth);
                }
                return headers;
            }
        };
        // The flag is set just before queueing. The request makes a single attempt with a 30000 ms
        // timeout.
        isLoadingDetails = true;
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0, 2));
        queue.add(stringRequest);
    }

    public void setUpNextFragment(ArrayList<Topic> topics, int current_playing_position) {
        // Creates a new up-next dialog each time, with the given topics and the playing position
        // marked; clicks in it come back through onVideoClick.
        upNextFragment = new UpNextFragment();
        upNextFragment.setActivity(ForYouActivity.this);
        upNextFragment.setVideoClickListener(ForYouActivity.this);
        upNextFragment.setTopics(topics);
        upNextFragment.setCurrentPlaying(current_playing_position);
        upNextFragment.show(getSupportFragmentManager(), "dialog");
    }

    public void fetchVideo() {
        // Asks the page that is showing to load more videos.
        if (isFollowing) {
            if (followingFragment != null)
                followingFragment.fetchVideoBytesFollowing();
        } else {
            if ( trendingFragment != null )
                trendingFragment.fetchVideoBytes();
        }
    }

    @Override
    public void onVideoClick(int position) {
        // Moves the current page to the topic picked in the up-next list.
        if (isFollowing) {
            if ( followingFragment != null )
                followingFragment.setCurrentTopic(position);
        } else {
            if ( trendingFragment != null )
                trendingFragment.setCurrentTopic(position);
        }
    }

    public void addGuestUser() {
        // Creates a guest account with empty profile fields plus the language id, ANDROID_ID and
        // IP. The tokens are stored and guest_user is set to "1", which makes onCreate and
        // onResume treat the token as a guest's. Errors are only logged.
        RequestQueue queue = Volley.newRequestQueue(ForYouActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/fb_profile_settings/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: ");
                        try {
                            JSONObject object = new JSONObject(response);
                            Paper.book().write("username", object.getString("username"));
                            Paper.book().write("access_token", object.getString("access"));
                            Paper.book().write("refresh_token", object.getString("refresh"));
                            if (object.has("user")) {
                                JSONObject user_obj = object.getJSONObject("user");
                                if (user_obj.has("userprofile")) {
                                    JSONObject userprofile = user_obj.getJSONObject("userprofile");
                                    if (userprofile.has("name")) {
                                        Paper.book().write("name", userprofile.getString("name"));
                                    }
                                    if (userprofile.has("user")) {
                                        Paper.book().write("user_id", userprofile.getString("user"));
                                    }
                                    if (userprofile.has("profile_pic")) {
                                        Paper.book().write("user_image", userprofile.getString("profile_pic"));
                                    }
                                    if (userprofile.has("d_o_b")) {
                                        Paper.book().write("d_o_b", userprofile.getString("d_o_b"));
                                    }
                                    // guest_user is marked only when the response holds
                                    // user.userprofile; the tokens above are stored either way.
                                    Paper.book().write("guest_user", "1");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (error == null || error.networkResponse == null) {
                        Log.d(TAG, "showVolleyError: no Response");
                        return;
                    }
                    try {
                        Log.e(TAG, "showVolleyError: " + new String(error.networkResponse.data, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", "android_login");
                params.put("profile_pic", "");
                params.put("name", "");
                params.put("categories", "");
                params.put("bio", "");
                params.put("about", "");
                params.put("extra_data", "");
                params.put("refrence", "");
                params.put("language", selected_language_id);
                params.put("android_did", androidId);
                String utm = Paper.book().read("utm");
                if (utm != null && !utm.isEmpty()) {
                    params.put("click_id", utm);
                }
                params.put("user_ip", user_ip);
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                int statusCode = response.statusCode;
                return super.parseNetworkResponse(response);
            }
        };
        Log.d(TAG, "addGuestUser: ");
        // 120000 ms timeout, two retries, multiplier 1, so the three attempts may wait 120000,
        // 240000 and 480000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                2, 1));
        queue.add(stringRequest);
    }
}
