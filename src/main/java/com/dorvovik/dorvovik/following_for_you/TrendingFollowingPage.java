package com.dorvovik.dorvovik.following_for_you;

import com.google.android.exoplayer2.source.TrackGroupArray;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.Gravity;
import android.view.animation.ScaleAnimation;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import api.DownloadApi;

import banners.BannerClickListener;
import banners.CampaignImageClickListener;

import callbacks.IgnoreErrorListener;
import callbacks.ReferralObserver;
import callbacks.UploadResultTask;
import callbacks.UploadStatusTask;

import campaign.Campaign;

import com.dorvovik.dorvovik.ProfilePage;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.base.BaseUpdateCheckActivity;
import com.dorvovik.dorvovik.bolo_new.ui.brand_partnership.BrandPage;
import com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities.LivePage;
import com.dorvovik.dorvovik.bolo_new.ui.login.LoginPage;
import com.dorvovik.dorvovik.discover.CampaignPage;
import com.dorvovik.dorvovik.landing.LandingPage;
import com.dorvovik.dorvovik.search.SearchResultsAdapter;
import com.dorvovik.dorvovik.search.SearchResultsPage;
import com.dorvovik.dorvovik.Utils.SendAndroidLogs;
import com.dorvovik.dorvovik.servies.UploadVideoService;
import com.dorvovik.dorvovik.upload_video.UploadVideoPage;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.ui.GPHContentType;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;

import de.hdodenhof.circleimageview.CircleImageView;

import di.JsonUtils;

import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.ViewModelKt;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import utils.AnalyticsTracker;
import utils.AppUtils;
import utils.LanguageUtils;
import helpers.PlayerAnalytics;
import helpers.VideoViewTracker;

import home.ActionClickListener;
import home.AdItem;
import home.BannerResizer;
import home.CampaignStory;
import home.FeedItem;
import home.FollowLikeListRequest;
import home.GuestUserRequest;
import home.HomeCallback;
import home.HomeCallbacks;
import home.HomeClickListener;
import home.PlayerAdapter;
import home.RequestCallback;
import home.SearchFocusListener;
import home.SearchQueryListener;
import home.TabSelectedListener;
import home.TaskCallback;
import home.ToolbarClickListener;

import io.paperdb.Paper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

import jp.shts.android.storiesprogressview.StoriesProgressView;

import com.bumptech.glide.load.engine.GlideException;

import live.FeedLoadTask;
import live.ForYouFragment;
import live.HomeViewModel;
import live.LiveFragment;
import live.PopularLiveFragment;
import live.ReferralDataTask;
import live.StreaksAdapter;
import live.UpcomingLiveFragment;

import config.AppConstants;
import models.GifItem;
import models.SearchItem;
import models.UserInfo;
import models.VideoByte;

import resource.Resource;

import notifications.NotificationCounter;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import prefs.UserPrefs;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import utils.DialogHelper;
import utils.LinkConstants;
import utils.StorageUtils;

/**
 * Acts as the listener for the player, speech recognizer, upload service, GIF picker, search
 * results list and stories view, so each of these reports back into this activity's shared fields
 * rather than into separate objects.
 */
public class TrendingFollowingPage extends BaseUpdateCheckActivity implements ClipsFragment.PageListener, Player.Listener,
        HomeCallbacks, RecognitionListener, StreaksAdapter.Listener, UploadVideoService.UploadListener,
        com.giphy.sdk.ui.views.GiphyDialogFragment.GifSelectionListener, DialogHelper.PasscodeListener,
        SearchResultsAdapter.SearchResultsAdapterListener, StoriesProgressView.StoriesListener {
    /**
     * Assigned 0 by the static initializer below.
     */
    public static final int DEFAULT_INDEX;
    /**
     * Obtained in onCreate through ViewModelProviders, so it outlives configuration changes. It
     * supplies the feed and streaks LiveData and the coroutine scope used for the referral and
     * feed loads.
     */
    public HomeViewModel feedViewModel;
    public ConstraintLayout headerLayout;
    public Toolbar toolbar;
    public ImageView btnVideo;
    /**
     * Set to true by fetchCampaigns, and only when an access token exists and the request is
     * actually queued.
     */
    public boolean campaignsRequested;
    public ImageView btnLive;
    public RelativeLayout obstructorLayout;
    public LinearLayout searchLayout;
    public CircleImageView profilePic;
    public RelativeLayout profileSelfLayout;
    public SearchView searchView;
    public RequestQueue requestQueue;
    public ImageView recordButton;
    public Intent speechIntent;
    public UserInfo userInfo;
    public ArrayList<SearchItem> searchResults;
    public ArrayList<SearchItem> searchHistory;
    public ClipsFragment trendingFragment;
    public SearchResultsAdapter searchAdapter;
    public LiveFragment liveFragment;
    public RecyclerView searchHistoryList;
    public ForYouFragment forYouFragment;
    public ImageView chatCoinIcon;
    public UpcomingLiveFragment upcomingFragment;
    public GifImageView referFab;
    public PopularLiveFragment popularFragment;
    public String userLocation;
    public ViewPager viewPager;
    public FusedLocationProviderClient locationClient;
    public LinearLayout liveComingBanner;
    /**
     * The one player shared by the clips tab. It is null between releasePlayer and the next
     * preparePlayer, so every use checks for null first, and playback calls cast it to
     * SimpleExoPlayer.
     */
    public ExoPlayer player;
    public View separatorTop;
    /**
     * Item whose media is loaded. A type 101 item is cast to AdItem and any other type to
     * VideoByte by resumePlayback, onPlayerError, getVideoId and HlsDownloadTask.
     */
    public FeedItem currentVideo;
    public View separator;
    /**
     * Read only by resumePlayback, which logs the time played on this item before the player is
     * rebuilt.
     */
    public FeedItem lastVideo;
    public AppBarLayout appBar;
    public Dialog campaignDialog;
    /**
     * Reader over the cached .m3u8 file. resumePlayback or toggleAddMenu opens it, and
     * readNextTsLine advances it one line at a time, so its position is the segment chain's
     * progress.
     */
    public BufferedReader playlistReader;
    public StoriesProgressView storiesView;
    public DefaultDataSourceFactory dataSourceFactory;
    public ImageView campaignImage;
    public TextView uploadStatusText;
    public GifImageView loadingGif;
    public Button uploadButton;
    /**
     * Filled in onCreate from the "video_bytes" intent extra. HomePagerAdapter hands it to the
     * clips fragment only when that fragment has no list yet.
     */
    public ArrayList<FeedItem> videoList;
    public Button uploadActionButton;
    public String language;
    public ProgressBar uploadProgress;
    public String ipAddress;
    public ImageView uploadThumb;
    public String accessToken;
    /**
     * Makes onResume queue the follow-and-like list request once per activity instance. It is set
     * before the request is queued and is never cleared, so a failed request is not retried on a
     * later resume.
     */
    public boolean followListLoaded;
    public RelativeLayout uploadLayout;
    /**
     * Consulted when the storage permission result (request 10101) is granted: the video is
     * downloaded only if pendingPermissionAction is also true.
     */
    public VideoByte pendingDownloadVideo;
    public boolean pendingPermissionAction;
    public ImageView addVideoButton;
    public com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;
    public models.UnusedHolder configCache;
    public TextView popularText;
    /**
     * Cache root for playlists and segments, created lazily with owner-only read and write the
     * first time resumePlayback or HlsDownloadTask needs it.
     */
    public File contentDir;
    public ImageView insightsIcon;
    public com.google.android.exoplayer2.source.MediaSource mediaSource;
    /**
     * The URI last passed to preparePlayer. resumePlayback sets it to null before choosing a
     * source. onPlayerError inspects its host, and onResume and toggleAddMenu treat a non-null
     * value as "something is loaded".
     */
    public Uri currentUri;
    public TabLayout tabLayout;
    /**
     * The playlist file that resumePlayback checked for a cached copy. toggleAddMenu reopens it to
     * restart the segment chain.
     */
    public File playlistFile;
    public ArrayList<Campaign> campaigns;
    /**
     * Only the newest segment task is kept here. readNextTsLine, onPause, stopDownloads and
     * resumePlayback cancel it before anything new starts.
     */
    public HlsDownloadTask hlsDownloadTask;
    public CarouselView banner;
    /**
     * Retrofit call for the segment being downloaded. It is cancelled only once it has been
     * executed, and readNextTsLine and resumePlayback also require stopRequested.
     */
    public retrofit2.Call<ResponseBody> hlsCall;
    public ConstraintLayout campaignBar;
    public DownloadApi downloadApi;
    public ImageView streaksIcon;
    /**
     * Current playlist line. A null value means the reader reached the end of the file, and
     * HlsDownloadTask then publishes nothing, which ends the chain.
     */
    public String currentTsLine;
    public RecyclerView streaksList;
    public StreaksAdapter streaksAdapter;
    public boolean loggedIn = false;
    public String deviceId = "";
    public List<CampaignStory> storyCampaigns = new ArrayList<>();
    /**
     * Either "cache" or "cdn". It is appended to the "StartPlaying" analytics label, and
     * toggleAddMenu restarts the segment chain only while it contains "cache".
     */
    public String playbackSource = "cache";
    /**
     * releasePlayer sets it to the release time. The first READY state logs now minus this value
     * as the startup delay and then overwrites it with the moment playback began, which the
     * TimePlayed logs report as starting_time.
     */
    public long playStartTime = 0L;
    /**
     * False from releasePlayer until the first READY state, so the startup analytics and the view
     * tracking run once per prepared item.
     */
    public boolean hasStartedPlaying = false;
    /**
     * The video URL without its last path segment, keeping the trailing slash. For example,
     * a/b/c/index.m3u8 gives a/b/c/. HlsDownloadTask appends segment names to it.
     */
    public String segmentBaseUrl = "";
    /**
     * Zero means no pending back press. A second press within 5000 ms of the stored time exits the
     * process.
     */
    public long lastBackPressTime = 0L;
    /**
     * When it equals "0", onLoginSuccess releases the player and reloads the clips so the feed is
     * fetched with the new token.
     */
    public String loginState = "0";
    /**
     * Created during construction on the main thread, so its looper is the main looper and
     * progress ticks update views safely.
     */
    public Handler progressHandler = new Handler();
    public Runnable progressRunnable = () -> updateProgress(this);
    /**
     * onGifSelected acts only while this is true, and clears it after handling one selection.
     */
    public boolean awaitingGif = false;
    /**
     * True while the add menu is open. toggleAddMenu flips it, and onPause, onBackPressed and
     * exitPage close the menu when it is set.
     */
    public boolean recordingActive = false;
    /**
     * When TRUE, the next onResume clears it without setting isPaused, so that resume does not
     * rebuild the player.
     */
    public Boolean skipResumeFlag = Boolean.FALSE;
    /**
     * Remainder of a deep link after a known campaign prefix. It is null when the link contains
     * "campaign/" but matches none of the three prefixes, and it keeps "" when the link has no
     * campaign part.
     */
    public String campaignHash = "";
    public boolean campaignLoading = false;
    public boolean searchActive = false;
    public boolean loginRequiredOnStart = false;
    public boolean dialogShown = false;
    /**
     * openCampaign ignores banner clicks while this is false.
     */
    public boolean campaignClickEnabled = false;
    /**
     * Index into the story list. It selects the image loaded first and the story the progress view
     * starts on.
     */
    public int currentStoryIndex = 0;
    public long lastTouchDownTime = 0L;
    /**
     * A press released within this many milliseconds counts as a tap. A longer press counts as a
     * hold.
     */
    public long tapThresholdMs = 500L;
    /**
     * Duration of each story segment, in milliseconds, applied when the first image is ready.
     */
    public long storyDuration = 3000L;
    // Holds the current story while touched; a short tap is passed on as a click
    public final View.OnTouchListener storyTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            boolean handled = true;
            // Action 0 is ACTION_DOWN and 1 is ACTION_UP. Every other action returns false without
            // touching the stories.
            if (action != 0) {
                if (action != 1) {
                    return false;
                }
                long now = System.currentTimeMillis();
                StoriesProgressView stories = TrendingFollowingPage.this.storiesView;
                if (stories != null) {
                    stories.resume();
                }
                TrendingFollowingPage page = TrendingFollowingPage.this;
                // Returning false lets the view's own click handling run, and returning true
                // consumes the release so no click fires. Example: a press at 1,000 released at
                // 1,300 gives 300 ≤ 500, so the click goes through; released at 1,800 gives 800 >
                // 500, so the hold only resumes the stories.
                return page.tapThresholdMs >= now - page.lastTouchDownTime ? false : handled;
            }
            // The press time is recorded for the tap test on release, and false is returned so the
            // view still receives the release event.
            TrendingFollowingPage.this.lastTouchDownTime = System.currentTimeMillis();
            StoriesProgressView stories = TrendingFollowingPage.this.storiesView;
            if (stories != null) {
                stories.pause();
            }
            return false;
        }
    };
    public Handler mainHandler = new Handler();
    /**
     * A no-op placeholder runnable.
     */
    public Runnable pendingRunnable = () -> { };
    /**
     * Guards autoplay. updateProgress stops its loop, preparePlayer skips setPlayWhenReady, a
     * READY state pauses the player, HlsDownloadTask skips work and onPlayerError ignores errors
     * while it is true.
     */
    public boolean isPaused = false;
    /**
     * Keeps restartApp from relaunching more than once in this instance.
     */
    public boolean restarted = false;
    /**
     * Set before downloads are cancelled. readNextTsLine and resumePlayback cancel an executed
     * call only while it is true.
     */
    public boolean stopRequested = false;
    /**
     * Builds one carousel page per position and wraps the position with a modulo. For example,
     * with 3 campaigns, position 4 shows campaign 1. Position -1 gives a blank page, and the click
     * listener receives the unwrapped position.
     */
    public ViewListener campaignBannerListener = new ViewListener() {
        @Override
        public View setViewForPosition(int position) {
            View view = LayoutInflater.from(TrendingFollowingPage.this)
                    .inflate(R.layout.layout_campaign_banner, null, false);
            ImageView bannerImage = view.findViewById(R.id.banner_image);
            if (position != -1) {
                ArrayList<Campaign> list = TrendingFollowingPage.this.campaigns;
                Campaign campaign = list.get(position % list.size());
                Glide.with(TrendingFollowingPage.this).load(campaign.bannerUrl).into(bannerImage);
                bannerImage.setOnClickListener(new BannerClickListener(TrendingFollowingPage.this, campaign, position));
            }
            return view;
        }
    };
    /**
     * Same page builder without a click listener. onCreate installs it only when the cached list
     * is non-empty, which keeps the modulo divisor above zero.
     */
    public ViewListener campaignItemListener = new ViewListener() {
        @Override
        public View setViewForPosition(int position) {
            View view = LayoutInflater.from(TrendingFollowingPage.this)
                    .inflate(R.layout.layout_campaign_banner, null, false);
            ImageView bannerImage = view.findViewById(R.id.banner_image);
            if (position != -1) {
                ArrayList<Campaign> list = TrendingFollowingPage.this.campaigns;
                Campaign campaign = list.get(position % list.size());
                Glide.with(TrendingFollowingPage.this).load(campaign.bannerUrl).into(bannerImage);
            }
            return view;
        }
    };

    static {
        DEFAULT_INDEX = 0;
    }

    // Updates the seek bar and time label of the current item once a second
    public static void updateProgress(TrendingFollowingPage page) {
        // While paused, the loop ends: the queued tick is removed and not reposted, and the player
        // is held still.
        if (page.isPaused && page.player != null) {
            page.progressHandler.removeCallbacks(page.progressRunnable);
            ((SimpleExoPlayer) page.player).setPlayWhenReady(false);
        } else {
            // Removing the queued tick before reposting keeps a single tick chain, even though
            // onPlayerStateChanged also posts this runnable on every READY state.
            page.progressHandler.removeCallbacks(page.progressRunnable);
            ExoPlayer currentPlayer = page.player;
            if (currentPlayer != null) {
                long duration = ((SimpleExoPlayer) currentPlayer).getDuration();
                long currentPosition = ((SimpleExoPlayer) page.player).getCurrentPosition();
                ClipsFragment fragment = page.trendingFragment;
                if (fragment != null) {
                    PlayerAdapter adapter = fragment.playerAdapter;
                    if (adapter != null) {
                        try {
                            // The seek bar is updated only when no ad holder is current, so ads
                            // never drive a seek bar.
                            if (adapter.adHolder == null) {
                                adapter.videoHolder.seekBar.setMax((int) duration);
                                fragment.playerAdapter.videoHolder.seekBar.setProgress((int) currentPosition);
                            }
                            // Worked example: a duration of 65,400 ms and a position of 20,100 ms
                            // give 65 and 20 whole seconds and 45 remaining, which displays as
                            // 00:45.
                            long totalSeconds = duration / 1000L;
                            long currentSeconds = currentPosition / 1000L;
                            int remaining = Math.abs((int) (totalSeconds - currentSeconds));
                            // From the first whole second on, each tick tells the current holder
                            // playback has started, the ad holder taking priority over the video
                            // holder.
                            if (currentSeconds > 0L) {
                                try {
                                    PlayerAdapter startedAdapter = fragment.playerAdapter;
                                    PlayerAdapter.AdViewHolder adHolder = startedAdapter.adHolder;
                                    if (adHolder != null) {
                                        adHolder.onPlaybackStarted();
                                    } else {
                                        startedAdapter.videoHolder.onPlaybackStarted();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            String time;
                            // At zero remaining the label shows total minutes and current seconds
                            // modulo 60. For example, 65 s of 65 s displays as 01:05.
                            if (remaining == 0) {
                                time = String.format("%02d:%02d", Integer.valueOf((int) (totalSeconds / 60L)),
                                        Integer.valueOf((int) (currentSeconds % 60L)));
                            } else {
                                time = String.format("%02d:%02d", Integer.valueOf(remaining / 60),
                                        Integer.valueOf(remaining % 60));
                            }
                            Timber.tag("Test_Player").d("playerAdapter.getCurrent_ad_view_holder() "
                                    + fragment.playerAdapter.adHolder + " " + time);
                            PlayerAdapter currentAdapter = fragment.playerAdapter;
                            if (currentAdapter.adHolder != null) {
                                Timber.tag("Test_Player").d("playerAdapter.getCurrent_ad_view_holder() "
                                        + fragment.playerAdapter.adHolder.timeText + " " + time);
                                fragment.playerAdapter.adHolder.timeText.setText(time);
                                Button ctaButton = fragment.playerAdapter.adHolder.ctaButton;
                                // The call-to-action button is updated only when it carries a tag.
                                if (ctaButton.getTag() != null) {
                                    fragment.updateCtaButton(ctaButton, currentSeconds);
                                }
                                if (ctaButton.getTag() != null) {
                                    fragment.updateCtaButton(ctaButton, currentSeconds);
                                }
                            } else {
                                currentAdapter.videoHolder.timeText.setText(time);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                Handler handler;
                Runnable runnable;
                if (Math.abs((int) (duration - currentPosition)) == 1511828489) {
                    handler = page.progressHandler;
                    runnable = page.progressRunnable;
                } else {
                    handler = page.progressHandler;
                    runnable = page.progressRunnable;
                }
                // The tick reschedules itself one second later. The chain ends only on a tick that
                // finds isPaused set or the player null.
                handler.postDelayed(runnable, 1000L);
            }
        }
    }

    /**
     * Builds the full-screen story dialog on the first call and caches it. Later calls reuse it,
     * returning early if it is showing or the activity is finishing, and otherwise pausing
     * playback and showing it again. Views, the story count and the listeners are bound only on
     * that first build. Any exception, including an index outside the list, is only logged, and
     * the dialog is not shown.
     */
    public final void showCampaignDialog(List<CampaignStory> list) {
        try {
            Timber.tag("TrendingLiveTest").d("showCampaignData = %s %s", campaignDialog, list);
            Dialog dialog = campaignDialog;
            if (dialog != null) {
                if (dialog.isShowing() || isFinishing()) {
                    return;
                }
                pausePlayer();
            } else {
                (campaignDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)).requestWindowFeature(1);
                campaignDialog.setContentView(R.layout.dialog_campaign);
                campaignDialog.setCancelable(true);
                campaignDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // A ColorDrawable of 0 is fully transparent, so only the dim-behind flag darkens
                // the screen behind the dialog.
                campaignDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                campaignDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                storiesView = campaignDialog.findViewById(R.id.stories);
                campaignImage = campaignDialog.findViewById(R.id.iv_picture);
                ImageButton closeButton = campaignDialog.findViewById(R.id.close);
                loadingGif = campaignDialog.findViewById(R.id.progress_bar);
                storiesView.setStoriesCount(list.size());
                storiesView.setStoriesListener(this);
                // The image comes from the local campaign image cache when a file with that name
                // exists, and from the remote URL otherwise.
                File file = getCampaignImageFile(list.get(currentStoryIndex).imageUrl);
                Uri uri = file != null ? Uri.fromFile(file) : Uri.parse(list.get(currentStoryIndex).imageUrl);
                Glide.with(this).asDrawable().load(uri).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener() {
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target,
                            DataSource dataSource, boolean isFirstResource) {
                        Timber.tag("TrendingLiveTest").d("showCampaignData resource ready");
                        TrendingFollowingPage page = TrendingFollowingPage.this;
                        StoriesProgressView stories = page.storiesView;
                        if (stories != null) {
                            // Stories start only once the first image is ready, so the progress
                            // bar does not run over an empty screen. Returning false lets Glide
                            // still place the image into the target.
                            stories.setStoryDuration(page.storyDuration);
                            TrendingFollowingPage current = TrendingFollowingPage.this;
                            current.storiesView.startStories(current.currentStoryIndex);
                        }
                        GifImageView loader = TrendingFollowingPage.this.loadingGif;
                        if (loader != null) {
                            loader.setVisibility(View.GONE);
                        }
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException exception, Object model, Target target, boolean isFirstResource) {
                        // On failure the loading GIF stays visible and the stories never start.
                        Timber.tag("TrendingLiveTest").d("showCampaignData onLoadFailed = %s", exception.toString());
                        return false;
                    }
                }).into(campaignImage);
                View reverse = campaignDialog.findViewById(R.id.reverse);
                // The reverse and skip zones each get a click listener and the tap-versus-hold
                // touch listener. A tap therefore steps through stories, while a hold only pauses
                // them.
                reverse.setOnClickListener(new HomeClickListener(this, 5));
                reverse.setOnTouchListener(storyTouchListener);
                View skip = campaignDialog.findViewById(R.id.skip);
                skip.setOnClickListener(new ToolbarClickListener(this, 6));
                skip.setOnTouchListener(storyTouchListener);
                campaignImage.setOnClickListener(new CampaignImageClickListener(this, list));
                closeButton.setOnClickListener(new ActionClickListener(this, 6));
                pausePlayer();
                // The dialog is not shown once the activity is finishing.
                if (isFinishing()) {
                    return;
                }
            }
            campaignDialog.show();
        } catch (Exception e) {
            Timber.tag("TrendingLiveTest").d("showCampaignData update_dialog e= %s", e.toString());
        }
    }

    /**
     * Saves history as one comma-joined string under "searched_text". For example, items "cats"
     * and "dogs" are stored as "cats,dogs". Text containing commas comes back from
     * restoreSearchHistory as several entries, and an empty history stores "", which the restore
     * treats as nothing saved.
     */
    public final void saveSearchHistory() {
        StringBuilder builder = new StringBuilder();
        for (SearchItem item : searchHistory) {
            builder.append(item.text);
            builder.append(",");
        }
        if (builder.length() == 0) {
            Paper.book().write("searched_text", "");
        } else {
            // Drops the trailing comma left by the loop.
            Paper.book().write("searched_text", builder.substring(0, builder.length() - 1));
        }
    }

    /**
     * Redraws the list on the visible tab, but only while AppConstants.refreshEnabled is set.
     * Pages 0, 1 and 2 refresh the adapters of liveFragment, forYouFragment and popularFragment
     * respectively. A null fragment or adapter leaves the page untouched, and other pages are
     * ignored.
     */
    public final void refreshCurrentPage() {
        if (viewPager.getCurrentItem() == 0) {
            LiveFragment fragment = liveFragment;
            if (fragment != null && AppConstants.refreshEnabled) {
                RecyclerView.Adapter adapter = fragment.adapter;
                if (adapter == null) {
                    return;
                }
                adapter.notifyDataSetChanged();
                return;
            }
        }
        if (viewPager.getCurrentItem() == 1) {
            ForYouFragment fragment = forYouFragment;
            if (fragment != null && AppConstants.refreshEnabled) {
                RecyclerView.Adapter adapter = fragment.adapter;
                if (adapter == null) {
                    return;
                }
                adapter.notifyDataSetChanged();
                return;
            }
        }
        if (viewPager.getCurrentItem() == 2) {
            PopularLiveFragment fragment = popularFragment;
            if (fragment != null && AppConstants.refreshEnabled) {
                RecyclerView.Adapter adapter = fragment.adapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // These are ExoPlayer's STATE_BUFFERING (2), STATE_READY (3) and STATE_ENDED (4).
        // STATE_IDLE gets no handling.
        if (state != 2) {
            if (state != 3) {
                if (state == 4) {
                    Timber.tag("TrendingLiveTest").d("onPlayerStateChanged ended");
                    try {
                        // When a repeat item is set, the ended clip is rewound and held paused
                        // instead of advancing to the next one.
                        if (PlaybackState.repeatItem != null) {
                            ExoPlayer currentPlayer = player;
                            if (currentPlayer != null) {
                                ((com.google.android.exoplayer2.BasePlayer) currentPlayer).seekTo(0L);
                                ((SimpleExoPlayer) player).setPlayWhenReady(false);
                            }
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Timber.tag("TrendingLiveTest").d("Hi! Exoplayer just ended");
                    ClipsFragment fragment = trendingFragment;
                    if (fragment != null) {
                        // Without a repeat item, the fragment moves on to the next clip.
                        fragment.playNext();
                    }
                }
            } else {
                Timber.tag("TrendingLiveTest").d("onPlayerStateChanged ready isPaused= " + isPaused + " || " + player
                        + " || isPlayed= " + hasStartedPlaying);
                // A READY state that arrives while paused is stopped at once. pausePlayer also
                // rewinds to 0.
                if (isPaused) {
                    pausePlayer();
                }
                ClipsFragment fragment = trendingFragment;
                if (fragment != null) {
                    ExoPlayer currentPlayer = player;
                    try {
                        System.currentTimeMillis();
                        Timber.tag("Test_Player").d("TrendingFollowingPageTest showPlayer 1 %s", currentPlayer);
                        PlayerAdapter adapter = fragment.playerAdapter;
                        PlayerAdapter.VideoViewHolder videoHolder = adapter.videoHolder;
                        PlayerView playerView;
                        // The player is bound to the video holder's view when one is current, and
                        // to the ad holder's view otherwise. The seek bar is enabled only for
                        // videos.
                        if (videoHolder != null) {
                            videoHolder.seekBar.setEnabled(true);
                            fragment.playerAdapter.videoHolder.loader.setVisibility(View.GONE);
                            playerView = fragment.playerAdapter.videoHolder.playerView;
                        } else {
                            adapter.adHolder.loader.setVisibility(View.GONE);
                            playerView = fragment.playerAdapter.adHolder.playerView;
                        }
                        playerView.setPlayer(currentPlayer);
                        Timber.tag("Test_Player").d("TrendingFollowingPageTest showPlayer 2 %s", currentPlayer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (progressRunnable == null) {
                    progressRunnable = () -> updateProgress(this);
                }
                // Starts the progress loop right away. updateProgress removes duplicates before
                // each repost.
                progressHandler.postDelayed(progressRunnable, 0L);
                // Runs once per prepared item. The startup delay is now minus the release time
                // stored by releasePlayer. For example, a release at 10,000 ms and READY at 11,250
                // ms log 1,250 ms as "StartPlayingcache" or "StartPlayingcdn".
                if (!hasStartedPlaying) {
                    try {
                        String netSpeed = "";
                        try {
                            // "connectivity" is Context.CONNECTIVITY_SERVICE. With no active
                            // network the lookup throws, the exception is caught, and netSpeed
                            // stays "".
                            NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService("connectivity"))
                                    .getActiveNetworkInfo();
                            netSpeed = AppUtils.getNetworkType(activeNetworkInfo.getType(), activeNetworkInfo.getSubtype());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        long elapsed = System.currentTimeMillis() - playStartTime;
                        PlayerAnalytics.logEvent(this, getVideoId(currentVideo), AppUtils.formatSeconds(elapsed),
                                "StartPlaying" + playbackSource, netSpeed, new JSONArray());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only type 102 items count as a view, once per prepare.
                    if (currentVideo.getItemType() == 102) {
                        VideoViewTracker.trackView(this, (VideoByte) currentVideo);
                    }
                    playStartTime = System.currentTimeMillis();
                    hasStartedPlaying = true;
                }
            }
        } else {
            // While buffering, the loader is shown, and for videos the seek bar is disabled until
            // READY enables it again.
            Timber.tag("TrendingLiveTest").d("onPlayerStateChanged buffering");
            ClipsFragment fragment = trendingFragment;
            if (fragment != null) {
                try {
                    PlayerAdapter adapter = fragment.playerAdapter;
                    PlayerAdapter.VideoViewHolder videoHolder = adapter.videoHolder;
                    ImageView loader;
                    if (videoHolder != null) {
                        videoHolder.seekBar.setEnabled(false);
                        loader = fragment.playerAdapter.videoHolder.loader;
                    } else {
                        loader = adapter.adHolder.loader;
                    }
                    loader.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        ClipsFragment fragment = trendingFragment;
        if (fragment != null) {
            if (isPlaying) {
                PlayerAdapter adapter = fragment.playerAdapter;
                PlayerAdapter.AdViewHolder adHolder = adapter.adHolder;
                if (adHolder != null) {
                    adHolder.onPlaybackStarted();
                    PlayerAdapter.AdViewHolder holder = fragment.playerAdapter.adHolder;
                    try {
                        holder.thumbnail.setVisibility(View.GONE);
                        holder.playerView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    adapter.videoHolder.onPlaybackStarted();
                    PlayerAdapter.VideoViewHolder holder = fragment.playerAdapter.videoHolder;
                    try {
                        holder.thumbnail.setVisibility(View.GONE);
                        holder.playerView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        String stackTrace = Log.getStackTraceString(error);
        Timber.tag("TrendingLiveTest").i("onPlayerError: %s", stackTrace);
        if (!isPaused) {
            int type = currentVideo.getItemType();
            String empty = "";
            String videoUrl;
            String cdnUrl;
            String s3Url;
            if (type == 101) {
                videoUrl = ((AdItem) currentVideo).videoUrl;
                cdnUrl = "";
                s3Url = "";
            } else {
                VideoByte video = (VideoByte) currentVideo;
                videoUrl = video.videoUrl;
                s3Url = video.s3Url;
                cdnUrl = video.cdnUrl;
            }
            // A missing local file that is not a segment means the cached playlist is gone, so the
            // item's network URL is played instead.
            if (stackTrace.contains("ENOENT (No such file or directory)") && !stackTrace.contains(".ts")) {
                playCdnFallback(videoUrl);
            } else {
                try {
                    FeedItem item = currentVideo;
                    // The item id is prefixed to the stack trace so that the substring checks
                    // below search both.
                    String details = (item != null && getVideoId(item) != null ? "" + getVideoId(currentVideo) : empty)
                            + Log.getStackTraceString(error);
                    // An "#EXTM3U header" error means the data was not a valid HLS playlist, so
                    // playback falls back to the network URL.
                    if (details.contains("#EXTM3U header")) {
                        playCdnFallback(videoUrl);
                    } else {
                        SimpleExoPlayer exoPlayer;
                        // Segment errors retry the same player. For non-segment errors, ad items
                        // stop here.
                        if (details.contains(".ts")) {
                            ExoPlayer currentPlayer = player;
                            if (currentPlayer == null) {
                                return;
                            }
                            exoPlayer = (SimpleExoPlayer) currentPlayer;
                        } else {
                            if (currentVideo.getItemType() != 102) {
                                return;
                            }
                            // For videos, HTTP 403 or 404 switches hosts. If the current URI
                            // contains a particular CDN host name, cdnUrl is played; otherwise
                            // s3Url is played.
                            if (details.contains("404") || details.contains("403")) {
                                Uri uri = this.currentUri;
                                if (uri != null && uri.toString().contains("cloudfront.net")) {
                                    playCdnFallback(cdnUrl);
                                    return;
                                }
                                playCdnFallback(s3Url);
                                return;
                            }
                            ExoPlayer currentPlayer = player;
                            if (currentPlayer == null) {
                                return;
                            }
                            exoPlayer = (SimpleExoPlayer) currentPlayer;
                        }
                        // retry re-prepares the player after an error, using the same media
                        // source.
                        exoPlayer.retry();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void openSearchResults(String query) {
        // Search is reset first, so the bar is closed when the user comes back from the results.
        closeSearch();
        Intent intent = new Intent(this, SearchResultsPage.class);
        intent.putExtra("searched_term", query);
        startActivity(intent);
    }

    /**
     * Creators with media permissions get the add menu. Creators without them open LivePage with
     * client role value 1. Other users with permissions go to the upload page, and users without
     * permissions get no action.
     */
    public final void openLiveOrUpload() {
        if (UserPrefs.isCreator(this)) {
            if (StorageUtils.hasMediaPermissions(this)) {
                toggleAddMenu(true);
            } else {
                Intent intent = new Intent(this, LivePage.class);
                intent.putExtra("key_client_role", 1);
                startActivity(intent);
            }
        } else if (StorageUtils.hasMediaPermissions(this)) {
            startActivity(new Intent(this, UploadVideoPage.class));
        }
    }

    /**
     * On any tab except clips (index 4), this closes the menu and search and then applies a
     * double-press exit. For example, a first press at 10,000 ms is stored; a second at 13,000 ms
     * is 3,000 < 5,000 and ends the process through System.exit; a second at 16,000 ms instead
     * restarts the window and shows the toast again. On the clips tab it does nothing.
     */
    public void exitPage() {
        Timber.tag("TrendingLiveTest").d("exitPage");
        if (viewPager.getCurrentItem() != 4) {
            if (recordingActive) {
                toggleAddMenu(true);
            }
            closeSearch();
            try {
                if (lastBackPressTime != 0L && System.currentTimeMillis() - lastBackPressTime < 5000L) {
                    lastBackPressTime = 0L;
                    System.exit(0);
                } else {
                    lastBackPressTime = System.currentTimeMillis();
                    Toast toast = Toast.makeText(this, "Tap again to exit", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } catch (Exception e) {
                Timber.tag("TrendingLiveTest").e("exitPage %s", e.toString());
            }
        }
    }

    /**
     * Type 101 items return the ad id as a string, and every other item returns its VideoByte id.
     * A null item throws, so callers check for null first.
     */
    public final String getVideoId(FeedItem item) {
        return item.getItemType() == 101 ? ((AdItem) item).adId.toString() : ((VideoByte) item).id;
    }

    /**
     * Wipes Paper storage except language (defaulting to "Hindi"), dark_mode and code. It clears
     * the top-level files of the cache folders, resets the session to logged out, and relaunches
     * this activity once.
     */
    public void restartApp() {
        Paper.init(this);
        String savedLanguage = (String) Paper.book().read("language");
        String darkMode = (String) Paper.book().read("dark_mode");
        if (savedLanguage == null || savedLanguage.isEmpty()) {
            savedLanguage = "Hindi";
        }
        String code = (String) Paper.book().read("code");
        if (code == null || code.isEmpty()) {
            code = "";
        }
        if (darkMode == null || darkMode.isEmpty()) {
            darkMode = "";
        }
        // clearDirectory does not recurse, so each subfolder is cleared by its own call.
        File rootDir = StorageUtils.getRootDir(this);
        File contentFolder = new File(rootDir.getAbsolutePath() + "/dorvovik/.content");
        if (!contentFolder.exists()) {
            contentFolder.mkdirs();
            contentFolder.setWritable(true, true);
            contentFolder.setReadable(true, true);
        }
        clearDirectory(contentFolder);
        clearDirectory(new File(contentFolder, "/hls2000k"));
        clearDirectory(new File(contentFolder, "/hlsAudio"));
        // The kept values were read before destroy, so they can be written back into the empty
        // book.
        Paper.book().destroy();
        Paper.book().write("language", savedLanguage);
        Paper.book().write("dark_mode", darkMode);
        Paper.book().write("code", code);
        loggedIn = false;
        accessToken = "";
        Timber.tag("TrendingLiveTest").i("onCreateView1 restartApp: ");
        // Setting restarted first keeps a second call in the same instance from releasing and
        // relaunching again.
        if (!restarted) {
            restarted = true;
            releasePlayer();
            startActivity(new Intent(getApplicationContext(), TrendingFollowingPage.class));
            finish();
        }
    }

    /**
     * Routes a banner click by campaign.action: "profile", "brand" and "video" open their pages
     * with targetId, "default" opens the campaign page with the campaign and position, and any
     * other action does nothing. A non-numeric targetId for "profile" makes Long.parseLong throw.
     */
    public final void openCampaign(Campaign campaign, int position) {
        if (campaignClickEnabled) {
            String action = campaign.action;
            Intent intent;
            switch (action) {
                case "profile": {
                    intent = new Intent(this, ProfilePage.class);
                    intent.putExtra("user_id", Long.parseLong(campaign.targetId));
                    break;
                }
                case "brand": {
                    intent = new Intent(this, BrandPage.class);
                    intent.putExtra("brand_id", campaign.targetId);
                    intent.putExtra("landing_source", "campaign");
                    break;
                }
                case "video": {
                    intent = new Intent(this, LandingPage.class);
                    intent.putExtra("id", campaign.targetId);
                    break;
                }
                case "default": {
                    Intent campaignIntent = new Intent(this, CampaignPage.class);
                    campaignIntent.putExtra("campaign", campaign);
                    campaignIntent.putExtra("position", position);
                    startActivity(campaignIntent);
                    return;
                }
                default:
                    return;
            }
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The same LOADING status seeds both the referral LiveData and the feed LiveData below.
        Resource.Status loading = Resource.Status.LOADING;
        super.onCreate(bundle);
        setTheme(R.style.LightTheme2020);
        // Turns off StrictMode thread checks for the main thread, so disk and network calls made
        // there are not flagged.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        Paper.init(this);
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        // openLogin launches the login page for result 1555. At this point there is no player yet,
        // so its pause step has nothing to act on.
        if (UserPrefs.shouldPromptLogin(this) && !UserPrefs.hasLoggedIn(this)) {
            openLogin();
        }
        String savedLanguage = (String) Paper.book().read("language");
        if (savedLanguage == null || savedLanguage.isEmpty()) {
            savedLanguage = "Hindi";
        }
        language = savedLanguage;
        // The saved language picks the locale, which is applied to the resources before any layout
        // is inflated. onConfigurationChanged is called directly so that handler also sees the new
        // locale.
        String languageCode = LanguageUtils.getLanguageCode(savedLanguage);
        Locale locale = new Locale(languageCode);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
        onConfigurationChanged(configuration);
        String userId = (String) Paper.book().read("user_id");
        if (userId == null || userId.isEmpty()) {
            userId = "";
        }
        // These listed user ids are subscribed to a test messaging topic. A subscription failure
        // is only printed.
        if (userId.equals("41") || userId.equals("19") || userId.equals("40") || userId.equals("328")
                || userId.equals("1492") || userId.equals("39342")) {
            try {
                FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_test");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String ip = (String) Paper.book().read("ip");
        if (ip != null && !ip.isEmpty()) {
            ipAddress = ip;
        } else {
            ipAddress = "";
        }
        try {
            deviceId = UserPrefs.getDeviceId(this);
        } catch (Exception e) {
            deviceId = "";
            e.printStackTrace();
        }
        feedViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        String token = (String) Paper.book().read("access_token");
        Timber.tag("TrendingLiveTest").d("testing guest access_token present =%s", token != null && !token.isEmpty());
        String guestUser = (String) Paper.book().read("guest_user");
        // A stored token means logged in, unless guest_user is "1". Either way the user is
        // refreshed and the messaging token is pushed.
        if (token != null && !token.isEmpty()) {
            accessToken = token;
            loggedIn = true;
            Timber.tag("TrendingLiveTest").d("testing guest guest_user =%s", guestUser);
            if (guestUser != null && !guestUser.isEmpty() && guestUser.equals("1")) {
                loggedIn = false;
                try {
                    FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_install");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            feedViewModel.refreshUser();
            updateFirebaseToken();
        } else {
            try {
                FirebaseMessaging.getInstance().subscribeToTopic("dorvovik_install");
            } catch (Exception e) {
                e.printStackTrace();
            }
            accessToken = "";
            loggedIn = false;
            // Without a token, a guest-profile request is queued. The policy allows 40 s before
            // timing out, with 0 retries, and errors are ignored.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }
            com.android.volley.Request<String> request = new GuestUserRequest(this, 1,
                    AppConstants.baseUrl + "api/v1/" + "fb_profile_settings/", new HomeCallback(this, 2),
                    IgnoreErrorListener.INSTANCE);
            Timber.tag("TrendingLiveTest").i("addGuestUser: ");
            request.setRetryPolicy(new DefaultRetryPolicy(40000, 0, 2.0F));
            requestQueue.add(request);
        }
        // With the "login_required" extra, the remote config fetch is deferred to onRestart, after
        // the login page returns.
        if (getIntent() != null && getIntent().getBooleanExtra("login_required", false)) {
            loginRequiredOnStart = true;
            loginState = "0";
            openLogin();
        } else {
            loginRequiredOnStart = false;
            fetchRemoteConfig();
        }
        // requestWindowFeature must run before setContentView. The platform rejects window feature
        // requests once content has been added.
        requestWindowFeature(1);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_for_you2);
        try {
            // Screen size is cached in AppConstants for other classes to read.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            AppConstants.screenHeight = metrics.heightPixels;
            AppConstants.screenWidth = metrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        Timber.tag("TrendingLiveTest").d("checkReferralData");
        // The referral popup is offered at most once per 24 hours. For example, a last showing 30
        // h ago gives 108,000,000 ms, which toDays turns into 1, so it shows; 20 h gives 0, so it
        // is skipped. An unparsable stored time counts as never shown.
        if (loggedIn) {
            Paper.init(this);
            Date now = Calendar.getInstance().getTime();
            String lastPopupTime = (String) Paper.book().read("last_referral_popup_time");
            boolean showReferral = true;
            if (lastPopupTime != null && !lastPopupTime.isEmpty()) {
                try {
                    long lastShown = Long.parseLong(lastPopupTime);
                    long diff = now.getTime() - lastShown;
                    if (TimeUnit.MILLISECONDS.toDays(diff) == 0L) {
                        showReferral = false;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if (showReferral) {
                Timber.tag("TrendingLiveTest").d("checkReferralData not shown within 24 hours");
                HomeViewModel viewModel = feedViewModel;
                MutableLiveData referralData = new MutableLiveData<>();
                referralData.setValue(new Resource<>(loading, null, null, null, null));
                // The referral fetch runs in the ViewModel's coroutine scope. ReferralObserver
                // receives the result through referralData, together with the time captured above.
                kotlinx.coroutines.BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ReferralDataTask(viewModel, referralData, null));
                referralData.observe(this, new ReferralObserver(this, now));
            }
        }
        ArrayList<String> videoIds = new ArrayList<>();
        videoList = new ArrayList<>();
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // Items passed in by the launching screen are appended to videoList, which the clips
        // fragment later adopts.
        if (getIntent() != null && getIntent().hasExtra("video_bytes")) {
            ArrayList videoBytes = (ArrayList) getIntent().getSerializableExtra("video_bytes");
            if (videoBytes != null) {
                videoList.addAll(videoBytes);
                for (FeedItem item : videoList) {
                    String id;
                    if (item.getItemType() == 101) {
                        id = ((AdItem) item).adId.toString();
                    } else {
                        id = ((VideoByte) item).id;
                    }
                    if (!videoIds.contains(id)) {
                        videoIds.add(id);
                    }
                }
            }
        }
        // Every start prunes cached files older than two days in the cache root and its two HLS
        // subfolders.
        File rootDir = StorageUtils.getRootDir(this);
        File contentFolder = new File(rootDir.getAbsolutePath() + "/dorvovik/.content");
        if (!contentFolder.exists()) {
            contentFolder.mkdirs();
            contentFolder.setWritable(true, true);
            contentFolder.setReadable(true, true);
        }
        deleteStaleFiles(contentFolder);
        deleteStaleFiles(new File(contentFolder, "/hls2000k"));
        deleteStaleFiles(new File(contentFolder, "/hlsAudio"));
        uploadLayout = findViewById(R.id.rl_uploading);
        searchHistoryList = findViewById(R.id.searched_text_rv);
        recordButton = findViewById(R.id.record);
        searchView = findViewById(R.id.search_user_and_topic);
        ImageView closeSearchButton = findViewById(R.id.iv_single_close);
        searchLayout = findViewById(R.id.search_layout);
        ImageView searchIcon = findViewById(R.id.iv_search);
        searchIcon.setOnClickListener(new ActionClickListener(this, 5));
        SpeechRecognizer.createSpeechRecognizer(this);
        AppUtils.setSpeechLanguage(speechIntent = new Intent("android.speech.action.RECOGNIZE_SPEECH"), language);
        // Reaches the SearchView's inner text field by fixed child positions in appcompat's
        // layout, so a different view tree would throw ClassCastException at this point.
        AutoCompleteTextView searchText = (AutoCompleteTextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) searchView.getChildAt(0))
                .getChildAt(2)).getChildAt(1)).getChildAt(0);
        searchText.setTextSize(13.0F);
        searchText.setTextColor(Color.parseColor("#D11A2D"));
        searchText.setHintTextColor(Color.parseColor("#F5424040"));
        searchHistory = new ArrayList<>();
        // searchResults is the adapter's backing list, and restoreSearchHistory fills it in place,
        // so it must exist before the restore.
        ArrayList<SearchItem> results = searchResults = new ArrayList<>();
        searchAdapter = new SearchResultsAdapter(results, this);
        searchHistoryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        searchHistoryList.setAdapter(searchAdapter);
        searchAdapter.listener = this;
        // Must run after the adapter exists, because the restore notifies it.
        restoreSearchHistory();
        closeSearchButton.setOnClickListener(new HomeClickListener(this, 4));
        recordButton.setOnClickListener(new ToolbarClickListener(this, 5));
        searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this));
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        appBar = findViewById(R.id.appbar);
        separator = findViewById(R.id.separator);
        separatorTop = findViewById(R.id.separator2);
        referFab = findViewById(R.id.fab_refer);
        GifImageView progressGif = findViewById(R.id.progress_bar);
        insightsIcon = findViewById(R.id.iv_insights);
        banner = findViewById(R.id.banner);
        CarouselView upcomingBanner = findViewById(R.id.banner_upcoming);
        campaignBar = findViewById(R.id.campaign_bar);
        streaksList = findViewById(R.id.rv_streaks);
        streaksIcon = findViewById(2131362766);
        toolbar = findViewById(R.id.toolbar);
        headerLayout = findViewById(R.id.header_layout);
        tabLayout = findViewById(R.id.tabs_home);
        ImageView homeIcon = findViewById(R.id.iv_home);
        ImageView leaderboardIcon = findViewById(R.id.iv_leaderboard);
        ImageView diamondIcon = findViewById(R.id.iv_diamond);
        addVideoButton = findViewById(R.id.rl_add_video);
        btnVideo = findViewById(R.id.btn_video);
        btnLive = findViewById(R.id.btn_live);
        obstructorLayout = findViewById(R.id.obstructor);
        popularText = findViewById(R.id.popular_txt);
        ImageView notifyIcon = findViewById(R.id.iv_notify);
        ImageView walletIcon = findViewById(R.id.iv_wallet);
        viewPager = findViewById(R.id.view_pager_home);
        uploadButton = findViewById(R.id.btn_upload);
        uploadActionButton = findViewById(R.id.btn_action);
        uploadStatusText = findViewById(R.id.txt_upload);
        uploadThumb = findViewById(R.id.iv_upload_thumbnail);
        uploadProgress = findViewById(R.id.pb_upload);
        profilePic = findViewById(R.id.iv_vb_user_pic);
        profileSelfLayout = findViewById(R.id.rl_profile_self);
        chatCoinIcon = findViewById(R.id.iv_chat_coin);
        (liveComingBanner = findViewById(R.id.banner_live_coming)).setVisibility(View.GONE);
        Glide.with(this).load(R.drawable.ic_home_selected).into(homeIcon);
        uploadButton.setOnClickListener(new ToolbarClickListener(this, 1));
        uploadActionButton.setOnClickListener(new ToolbarClickListener(this, 2));
        walletIcon.setOnClickListener(new ActionClickListener(this, 2));
        leaderboardIcon.setOnClickListener(new HomeClickListener(this, 1));
        diamondIcon.setOnClickListener(new ToolbarClickListener(this, 3));
        notifyIcon.setOnClickListener(new ActionClickListener(this, 3));
        insightsIcon.setOnClickListener(new HomeClickListener(this, 2));
        chatCoinIcon.setOnClickListener(new ToolbarClickListener(this, 4));
        homeIcon.setOnClickListener(null);
        profileSelfLayout.setOnClickListener(new ActionClickListener(this, 4));
        addVideoButton.setOnClickListener(new HomeClickListener(this, 3));
        btnVideo.setOnClickListener(new ActionClickListener(this, 1));
        btnLive.setOnClickListener(new HomeClickListener(this, 0));
        // A limit of 4 keeps all five pages alive, so the clips fragment and its holders survive
        // tab switches.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setTabMode(1);
        TabLayout tabs = tabLayout;
        TabLayout.Tab allTab = tabs.newTab();
        allTab.setText("All");
        // addTab's second argument is true only while the tab bar is empty, so only the first tab
        // starts selected.
        tabs.addTab(allTab, tabs.getTabCount() == 0);
        TabLayout.Tab forYouTab = tabs.newTab();
        forYouTab.setText("For You");
        tabs.addTab(forYouTab, tabs.getTabCount() == 0);
        TabLayout.Tab upcomingTab = tabs.newTab();
        upcomingTab.setText("Upcoming");
        tabs.addTab(upcomingTab, tabs.getTabCount() == 0);
        TabLayout.Tab popularTab = tabs.newTab();
        popularTab.setText("Popular");
        tabs.addTab(popularTab, tabs.getTabCount() == 0);
        TabLayout.Tab clipsTab = tabs.newTab();
        clipsTab.setText("Clips");
        tabs.addTab(clipsTab, tabs.getTabCount() == 0);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setupWithViewPager(viewPager);
        // The page count comes from the five tabs added above.
        viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount()));
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                TextView tabText = new TextView(this);
                tab.setCustomView(tabText);
                // -2 is WRAP_CONTENT. Zero weight below makes each tab size to its text instead of
                // sharing the bar's width.
                tabText.getLayoutParams().width = -2;
                tabText.getLayoutParams().height = -2;
                tabText.setText(tab.getText());
                tabText.setTypeface(tabText.getTypeface(), 1);
                Resources res = getResources();
                float textSize;
                // The selected first tab gets a tinted 19sp label. The others get black 14sp
                // labels, and TabSelectedListener restyles them as selection changes.
                if (i == 0) {
                    tabText.setTextColor(res.getColor(R.color.home_tab_color));
                    textSize = 19.0F;
                } else {
                    tabText.setTextColor(res.getColor(R.color.black));
                    textSize = 14.0F;
                }
                tabText.setTextSize(textSize);
                // Relies on the tab strip being the tab bar's first child, with one view per tab.
                // The outer tabs get 10 px on their outer edge and 30 px inside; middle tabs get
                // 30 px on both sides.
                LinearLayout tabView = (LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(i);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                layoutParams.weight = 0.0F;
                layoutParams.width = -2;
                if (i == 0) {
                    tabView.setPadding(10, 0, 30, 0);
                } else if (i == 4) {
                    tabView.setPadding(30, 0, 10, 0);
                } else {
                    tabView.setPadding(30, 0, 30, 0);
                }
                tabView.setLayoutParams(layoutParams);
            }
        }
        viewPager.setCurrentItem(0);
        TabLayout selectedTabs = tabLayout;
        TabSelectedListener tabListener = new TabSelectedListener(this);
        selectedTabs.addOnTabSelectedListener(tabListener);
        DialogHelper.hideInitially(btnVideo);
        DialogHelper.hideInitially(btnLive);
        // The upload service holds this static listener, which onDestroy clears and onResume sets
        // again.
        UploadVideoService.listener = this;
        Intent intent = getIntent();
        // A deep link containing "campaign/" sets campaignHash to whatever follows the first of
        // three known prefixes it contains. For example, a link ending in campaign/abc123 gives
        // abc123.
        if (intent.getAction() != null) {
            Uri data = intent.getData();
            if (data != null && data.toString().contains("campaign/")) {
                String link = data.toString();
                String prefix = "https://www.shortvideo.example/campaign/";
                if (!link.contains("https://www.shortvideo.example/campaign/")) {
                    String secondLink = data.toString();
                    prefix = "https://www.livestream.example/campaign/";
                    if (!secondLink.contains("https://www.livestream.example/campaign/")) {
                        String thirdLink = data.toString();
                        LinkConstants linkConstants = LinkConstants.INSTANCE;
                        prefix = "https://livestream.onelink.example/campaign/";
                        if (!thirdLink.contains("https://livestream.onelink.example/campaign/")) {
                            campaignHash = null;
                        } else {
                            campaignHash = data.toString().replace(prefix, "");
                        }
                    } else {
                        campaignHash = data.toString().replace(prefix, "");
                    }
                } else {
                    campaignHash = data.toString().replace(prefix, "");
                }
                Timber.tag("TrendingLiveTest").d("land_on_campaign_hash = %s", campaignHash);
            }
        }
        (campaigns = new ArrayList<>()).clear();
        ArrayList<Campaign> cachedCampaigns;
        try {
            Paper.init(this);
            // Only the banner URL is restored from the cached JSON. If parsing fails partway
            // through, the campaigns read so far are kept.
            cachedCampaigns = new ArrayList<>();
            String storedCampaigns = (String) Paper.book().read("campaigns");
            if (storedCampaigns != null && storedCampaigns.length() > 0) {
                Timber.tag("a").d("getcampaigns " + storedCampaigns);
                try {
                    JSONArray array = new JSONArray(storedCampaigns);
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        Campaign campaign = new Campaign();
                        campaign.bannerUrl = JsonUtils.optString(jsonObject, "banner_img_url");
                        cachedCampaigns.add(campaign);
                    }
                } catch (Exception e) {
                    Timber.tag("a").e("getcampaigns %s", e.toString());
                }
            }
        } catch (Exception e) {
            cachedCampaigns = new ArrayList<>();
        }
        campaigns = cachedCampaigns;
        if (cachedCampaigns.size() > 0) {
            try {
                String firstBanner = campaigns.get(0).bannerUrl;
                // The first banner is downloaded in the background only to size the carousel from
                // its aspect ratio. Glide loads the page images themselves.
                new CampaignBannerLoader(banner, this).execute(new String[]{firstBanner});
                banner.setViewListener(campaignItemListener);
                banner.setPageCount(campaigns.size());
            } catch (Exception e) {
                Timber.tag("TrendingLiveTest").e("showCachedCampaigns " + e.toString());
            }
        }
        // Fresh campaigns are requested after the cached ones are shown, and only when a token
        // exists.
        fetchCampaigns();
        if (streaksIcon != null) {   // looked up by number (values/public.xml keeps that id)
            streaksIcon.setOnClickListener(new ToolbarClickListener(this, 0));
        }
        // Seven streak cells per row.
        LinearLayoutManager manager = new GridLayoutManager(this, 7);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        StreaksAdapter adapter = streaksAdapter = new StreaksAdapter(this, this);
        streaksList.setAdapter(adapter);
        streaksList.setLayoutManager(manager);
        feedViewModel.streaks.observe(this, new TaskCallback(this, 4));
        // The "open_live" extra goes straight to the live or upload flow, or to the login page for
        // users who are not logged in.
        if (getIntent().getStringExtra("open_live") != null) {
            if (loggedIn) {
                openLiveOrUpload();
            } else {
                loginState = "0";
                openLogin();
            }
        }
        referFab.setOnClickListener(new ActionClickListener(this, 0));
        HomeViewModel viewModel = feedViewModel;
        // A pending reset restarts paging at page 1 with an empty list before the first load.
        if (viewModel.resetPending) {
            viewModel.page = 1L;
            viewModel.items = new ArrayList<>();
            viewModel.resetPending = false;
        }
        // The feed is seeded with LOADING before FeedLoadTask starts, so the observer registered
        // next first sees the loading state and then the result.
        viewModel.feed.setValue(new Resource<>(loading, null, null, null, null));
        kotlinx.coroutines.BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new FeedLoadTask(viewModel, true, null));
        feedViewModel.feed.observe(this, new HomeCallback(this, 1));
    }

    @Override
    public void onDestroy() {
        // The player is released before anything else, and the static upload listener is cleared
        // so the service no longer calls into this destroyed activity.
        releasePlayer();
        Timber.tag("TrendingLiveTest").i("onDestroy: ");
        try {
            UploadVideoService.listener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        StoriesProgressView stories = this.storiesView;
        if (stories != null) {
            stories.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // On leaving, the menu closes, the pause time is saved, any pending playback log is
        // completed and sent, downloads are cancelled, and finally the player is paused and
        // rewound.
        Timber.tag("TrendingLiveTest").d("onPause %s", isPaused);
        if (recordingActive) {
            toggleAddMenu(true);
        }
        Paper.init(this);
        Paper.book().write("paused_time", "" + System.currentTimeMillis());
        String playerTime = (String) Paper.book().read("player_time");
        // Only an existing non-empty "player_time" array is extended, sent and then cleared.
        if (playerTime != null && !playerTime.isEmpty()) {
            try {
                if (hasStartedPlaying && currentVideo != null) {
                    String netSpeed;
                    try {
                        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService("connectivity"))
                                .getActiveNetworkInfo();
                        netSpeed = AppUtils.getNetworkType(activeNetworkInfo.getType(), activeNetworkInfo.getSubtype());
                    } catch (Exception e) {
                        e.printStackTrace();
                        netSpeed = "";
                    }
                    long elapsed = System.currentTimeMillis() - playStartTime;
                    ExoPlayer currentPlayer = player;
                    // Played time is the player position in milliseconds, and wall time since
                    // playback began when there is no player. For example, a player at 12,400 ms
                    // logs 12400.
                    long playedTime = currentPlayer != null ? ((SimpleExoPlayer) currentPlayer).getCurrentPosition() : elapsed;
                    JSONArray array = new JSONArray(playerTime);
                    JSONObject object = new JSONObject();
                    object.put("video_byte_id", getVideoId(currentVideo));
                    object.put("manufacturer", AppUtils.getManufacturer());
                    object.put("device_model", AppUtils.getDeviceModel());
                    object.put("miliseconds", playedTime);
                    object.put("state", "TimePlayed");
                    object.put("net_speed", netSpeed);
                    object.put("starting_time", playStartTime);
                    object.put("ping_speed", "");
                    array.put(object);
                    Paper.book().write("player_time", array.toString());
                    array.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The log is sent even when appending failed with a JSONException.
            SendAndroidLogs.sendLogs(this, (String) Paper.book().read("player_time"), "click2play", deviceId);
            Paper.book().write("player_time", "");
        }
        Timber.tag("TrendingLiveTest").d("onPause 2 %s", isPaused);
        AnalyticsTracker.getInstance(this).logScreenState(getClass().getSimpleName(), "PAUSED");
        Paper.init(this);
        Paper.book().write("stored_user_actions", AnalyticsTracker.getInstance(this).toString());
        try {
            AsyncTask task = this.hlsDownloadTask;
            if (task != null) {
                task.cancel(true);
            }
        } catch (Exception e) {
            Timber.tag("TrendingLiveTest").e("onPause downloadTS %s", e.toString());
        }
        try {
            retrofit2.Call<ResponseBody> call = this.hlsCall;
            if (call != null && call.isExecuted()) {
                this.hlsCall.cancel();
            }
        } catch (Exception e) {
            Timber.tag("TrendingLiveTest").e("onPause call %s", e.toString());
        }
        Timber.tag("TrendingLiveTest").d("onPause 3 %s", isPaused);
        pausePlayer();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Unless skipped, the activity is marked paused, so a loaded clip is rebuilt below and
        // only then allowed to autoplay.
        if (skipResumeFlag) {
            skipResumeFlag = Boolean.FALSE;
        } else {
            isPaused = true;
        }
        Paper.init(this);
        AnalyticsTracker.getInstance(this).logScreenState(getClass().getSimpleName(), "STARTED");
        String token = (String) Paper.book().read("access_token");
        String guestUser = (String) Paper.book().read("guest_user");
        // The session is reread on every resume, so a login or logout on another screen takes
        // effect. Without a real token the guest token is used and the user counts as logged out.
        if (token != null && !token.isEmpty()) {
            accessToken = token;
            loggedIn = guestUser == null || guestUser.isEmpty() || !guestUser.equals("1");
        } else {
            String guestToken = (String) Paper.book().read("guest_access_token");
            accessToken = guestToken == null || guestToken.isEmpty() ? "" : guestToken;
            loggedIn = false;
        }
        // isPaused is cleared before resumePlayback, so the new player is allowed to start
        // playing.
        if (isPaused && viewPager.getCurrentItem() == 4 && this.currentUri != null) {
            isPaused = false;
            resumePlayback();
        }
        if (isPaused) {
            isPaused = false;
        }
        if (loggedIn) {
            ClipsFragment fragment = trendingFragment;
            if (fragment != null) {
                fragment.setAccessToken(accessToken);
            }
        }
        // A strip closed by the user stays hidden. A running upload shows it again further below,
        // since that check comes later.
        String closeDownload = (String) Paper.book().read("close_download");
        if (closeDownload != null && closeDownload.equals("yes")) {
            RelativeLayout layout = uploadLayout;
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
        }
        closeSearch();
        UploadVideoService.listener = this;
        try {
            if (AppUtils.isServiceRunning(UploadVideoService.class, this)) {
                RelativeLayout layout = uploadLayout;
                if (layout != null) {
                    layout.setVisibility(View.VISIBLE);
                }
                Button actionButton = uploadActionButton;
                if (actionButton != null) {
                    actionButton.setVisibility(View.GONE);
                }
                // A failure message takes priority over progress, and failure shows the retry
                // button.
                String failureMessage = UploadVideoService.failureMessage;
                if (failureMessage != null && !failureMessage.isEmpty()) {
                    TextView statusText = uploadStatusText;
                    if (statusText != null) {
                        statusText.setText(UploadVideoService.failureMessage);
                    }
                    Button retryButton = this.uploadButton;
                    if (retryButton != null) {
                        retryButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    TextView statusText = uploadStatusText;
                    if (statusText != null) {
                        statusText.setText(UploadVideoService.statusMessage);
                    }
                    ProgressBar progressBar = this.uploadProgress;
                    if (progressBar != null) {
                        progressBar.setProgress(UploadVideoService.progress);
                    }
                }
                ImageView thumb = this.uploadThumb;
                if (thumb != null) {
                    String thumbnailUri = UploadVideoService.thumbnailUri;
                    if (thumbnailUri != null) {
                        thumb.setImageURI(Uri.parse(thumbnailUri));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 30 s timeout with no retries. The flag is set before queuing, so this request goes out
        // at most once per instance.
        if (!followListLoaded) {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            com.android.volley.Request<String> request = new FollowLikeListRequest(this, 1,
                    AppConstants.baseUrl + "api/v1/" + "get_user_follow_and_like_list/",
                    new RequestCallback(this, 0), new TaskCallback(this, 1));
            followListLoaded = true;
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2.0F));
            requestQueue.add(request);
        }
        // The camera size is measured in the background on every resume and stored for later
        // screens.
        new CameraSizeTask(this).execute(new Void[0]);
        super.onResume();
    }

    // Restarts the current video, from the local cache when its playlist was downloaded
    public void resumePlayback() {
        // Order matters here. First the time played on the previous item is logged, then downloads
        // are cancelled and the player is released, and only then is a new player prepared. Doing
        // it the other way would log the new item's zero position and let an old segment chain
        // write into the new item's cache.
        // Played time is the player position when a player exists. Otherwise it is the wall time
        // since playStartTime.
        if (hasStartedPlaying && lastVideo != null) {
            String netSpeed;
            try {
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService("connectivity"))
                        .getActiveNetworkInfo();
                netSpeed = AppUtils.getNetworkType(activeNetworkInfo.getType(), activeNetworkInfo.getSubtype());
            } catch (Exception e) {
                e.printStackTrace();
                netSpeed = "";
            }
            try {
                long elapsed = System.currentTimeMillis() - playStartTime;
                ExoPlayer currentPlayer = player;
                long playedTime = currentPlayer != null ? ((SimpleExoPlayer) currentPlayer).getCurrentPosition() : elapsed;
                PlayerAnalytics.logTimedEvent(this, getVideoId(lastVideo), "" + playedTime, "TimePlayed", netSpeed,
                        new JSONArray(), "" + playStartTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            pausePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Setting this first allows the executed call to be cancelled on the next lines.
        stopRequested = true;
        try {
            retrofit2.Call<ResponseBody> call = this.hlsCall;
            if (call != null && call.isExecuted() && stopRequested) {
                this.hlsCall.cancel();
            }
            AsyncTask task = this.hlsDownloadTask;
            if (task != null) {
                task.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Timber.tag("TrendingLiveTest").d("releaseExoPlayerWithStart1");
        releasePlayer();
        // While an upload is running, the cache is bypassed and the network URL is played.
        boolean uploading;
        try {
            uploading = AppUtils.isServiceRunning(UploadVideoService.class, this);
        } catch (Exception e) {
            e.printStackTrace();
            uploading = false;
        }
        String videoUrl;
        String s3Url;
        // Ads have no s3Url, so the storage-host branch below never applies to them.
        if (currentVideo.getItemType() == 101) {
            videoUrl = ((AdItem) currentVideo).videoUrl;
            s3Url = "";
        } else {
            VideoByte video = (VideoByte) currentVideo;
            videoUrl = video.videoUrl;
            s3Url = video.s3Url;
        }
        try {
            // Example: the URL a/b/abc/index.m3u8 splits into parts ending in abc and index.m3u8.
            // The file name is index.m3u8, and segmentBaseUrl becomes a/b/abc/.
            String[] parts = videoUrl.split("/");
            String fileName = parts[parts.length - 1];
            segmentBaseUrl = "";
            for (int i = 0; i < parts.length - 1; i++) {
                segmentBaseUrl = segmentBaseUrl + parts[i] + "/";
            }
            if (contentDir == null) {
                File rootDir = StorageUtils.getRootDir(this);
                if (!(contentDir = new File(rootDir.getAbsolutePath() + "/dorvovik/.content")).exists()) {
                    contentDir.mkdirs();
                    contentDir.setWritable(true, true);
                    contentDir.setReadable(true, true);
                }
            }
            File file = new File(contentDir, fileName);
            // Videos stored on a particular storage-bucket host always play from the network, with
            // no cache lookup.
            if (currentVideo.getItemType() == 102 && s3Url.contains("media-bucket.shortvideo.example")) {
                preparePlayer(Uri.parse(videoUrl));
            } else if (!videoUrl.contains("transcoder/lambda/et/")) {
                // Outside the lambda transcoder path, the cache check looks for hls2000k/abc.m3u8,
                // named after the URL's parent folder, while a cache hit plays
                // contentDir/index.m3u8, named after the URL's last segment.
                playlistFile = new File(contentDir, "/hls2000k/" + parts[parts.length - 2] + ".m3u8");
                Uri uri = Uri.parse(videoUrl);
                playbackSource = "cdn";
                this.currentUri = null;
                stopRequested = true;
                if (!playlistFile.exists() || uploading) {
                    preparePlayer(uri);
                } else {
                    try {
                        FileInputStream stream = new FileInputStream(playlistFile);
                        String line = (playlistReader = new BufferedReader(new InputStreamReader(stream))).readLine();
                        currentTsLine = line;
                        // The cache is trusted only when the first playlist line is non-empty and
                        // does not contain "null". On a hit, playback starts from the file and the
                        // segment chain begins.
                        if (line != null && !line.isEmpty() && !currentTsLine.contains("null")) {
                            playbackSource = "cache";
                            uri = Uri.fromFile(file);
                            preparePlayer(uri);
                            readNextTsLine();
                        } else {
                            preparePlayer(uri);
                        }
                    } catch (FileNotFoundException e) {
                        preparePlayer(uri);
                        e.printStackTrace();
                    }
                }
            } else {
                // For lambda transcoder URLs, the playlist checked and the file played are the
                // same contentDir file.
                playlistFile = file;
                Uri uri = Uri.parse(videoUrl);
                playbackSource = "cdn";
                this.currentUri = null;
                stopRequested = true;
                if (!file.exists() || uploading) {
                    preparePlayer(uri);
                } else {
                    try {
                        FileInputStream stream = new FileInputStream(file);
                        String line = (playlistReader = new BufferedReader(new InputStreamReader(stream))).readLine();
                        currentTsLine = line;
                        if (line != null && !line.isEmpty() && !currentTsLine.contains("null")) {
                            playbackSource = "cache";
                            uri = Uri.fromFile(file);
                            preparePlayer(uri);
                            readNextTsLine();
                        } else {
                            preparePlayer(uri);
                        }
                    } catch (FileNotFoundException e) {
                        preparePlayer(uri);
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The progress loop stops here. The next READY state starts it again.
        Handler handler = this.progressHandler;
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }
        // If the adapter lost its current holder, it is rebound to the visible holder at the
        // fragment's position, so READY can attach the player to a view. Type 102 binds a video
        // holder and type 101 an ad holder.
        ClipsFragment fragment = trendingFragment;
        if (fragment != null) {
            try {
                if (fragment.videos.get(fragment.currentPosition).getItemType() == 102
                        && fragment.playerAdapter.videoHolder == null) {
                    PlayerAdapter.VideoViewHolder holder =
                            (PlayerAdapter.VideoViewHolder) fragment.recyclerView.findViewHolderForAdapterPosition(fragment.currentPosition);
                    Timber.tag("Test_Player").d("setViewHolder holder= %s", holder);
                    if (holder != null) {
                        PlayerAdapter adapter = fragment.playerAdapter;
                        adapter.videoHolder = holder;
                        adapter.adHolder = null;
                    }
                } else if (fragment.videos.get(fragment.currentPosition).getItemType() == 101
                        && fragment.playerAdapter.adHolder == null) {
                    PlayerAdapter.AdViewHolder holder =
                            (PlayerAdapter.AdViewHolder) fragment.recyclerView.findViewHolderForAdapterPosition(fragment.currentPosition);
                    Timber.tag("Test_Player").d("setViewHolder ad holder= %s", holder);
                    if (holder != null) {
                        PlayerAdapter adapter = fragment.playerAdapter;
                        adapter.adHolder = holder;
                        adapter.videoHolder = null;
                    }
                }
            } catch (Exception e) {
                Timber.tag("Test_Player").e("setViewHolder e= %s", e.toString());
            }
        }
    }

    @Override
    public void onSearchItemClicked(int position, int action) {
        if (action == 1) {
            try {
                searchHistory.remove(searchResults.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                searchResults.remove(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            searchAdapter.notifyDataSetChanged();
            saveSearchHistory();
        } else {
            try {
                SearchItem item = searchResults.get(position);
                item.type = 1;
                searchResults.remove(position);
                searchResults.add(0, item);
                if (!searchHistory.contains(item)) {
                    searchHistory.add(0, item);
                    saveSearchHistory();
                }
                String query = item.text;
                closeSearch();
                openSearchResults(query);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a fresh player for the URI. Callers release the previous one first, because this
     * overwrites the field. The player only autoplays when not paused and on the clips tab;
     * otherwise it waits prepared.
     */
    public final void preparePlayer(Uri uri) {
        Timber.tag("TrendingLiveTest").d("releaseExoPlayerWithStart2 preparePlayer1");
        this.currentUri = uri;
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        DefaultTrackSelector.ParametersBuilder parametersBuilder = new DefaultTrackSelector.ParametersBuilder();
        parametersBuilder.setForceLowestBitrate(false);
        // Track selection is capped at 30,000,000 bps and a 1098 × 1080 video size.
        parametersBuilder.setMaxVideoBitrate(30000000);
        parametersBuilder.setMaxVideoSize(1098, 1080);
        Assertions.checkState(true);
        // These checks compare constants and always pass. They state the rule the buffer values
        // must keep: playback buffer ≤ minimum buffer ≤ maximum buffer.
        Assertions.checkArgument(1024 >= 0, "bufferForPlaybackMs cannot be less than 0");
        Assertions.checkArgument(1024 >= 0, "bufferForPlaybackAfterRebufferMs cannot be less than 0");
        Assertions.checkArgument(32768 >= 1024, "minBufferMs cannot be less than bufferForPlaybackMs");
        Assertions.checkArgument(32768 >= 1024, "minBufferMs cannot be less than bufferForPlaybackAfterRebufferMs");
        Assertions.checkArgument(65536 >= 32768, "maxBufferMs cannot be less than minBufferMs");
        Assertions.checkState(true);
        DefaultAllocator allocator = new DefaultAllocator(true, 65536);
        // Buffers between 32,768 and 65,536 ms of media, and starts or resumes after 1,024 ms.
        // Memory is allocated in 65,536-byte blocks, and no back buffer is kept.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(allocator).setBufferDurationsMs(32768, 65536, 1024, 1024).setTargetBufferBytes(-1).setPrioritizeTimeOverSizeThresholds(false).setBackBuffer(0, false).build();
        trackSelector.setParameters(parametersBuilder.build());
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(this);
        builder.setLoadControl(loadControl);
        builder.setTrackSelector(trackSelector);
        player = builder.build();
        Timber.tag("TrendingLiveTest").i("playVideo : " + playbackSource + " " + uri);
        // The data source factory is created once and reused for every item.
        if (dataSourceFactory == null) {
            dataSourceFactory = new DefaultDataSourceFactory(this, "shortvideo");
        }
        BaseMediaSource source = null;
        try {
            // URIs containing .m3u8 become HLS sources. Anything else, including a failed HLS
            // build, becomes a progressive source.
            if (uri.toString().contains(".m3u8")) {
                source = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (source == null) {
            source = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        }
        mediaSource = source;
        ((SimpleExoPlayer) player).prepare(source, true, false);
        ClipsFragment fragment = trendingFragment;
        if (fragment != null) {
            ExoPlayer currentPlayer = player;
            try {
                PlayerAdapter adapter = fragment.playerAdapter;
                PlayerAdapter.AdViewHolder adHolder = adapter.adHolder;
                (adHolder != null ? adHolder.playerView : adapter.videoHolder.playerView).setPlayer(currentPlayer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!isPaused && viewPager.getCurrentItem() == 4) {
            ((SimpleExoPlayer) player).setPlayWhenReady(true);
        }
        ((SimpleExoPlayer) player).addListener(this);
    }

    @Override
    public void onGifSelected(Media media, String searchTerm, GPHContentType type) {
        Timber.tag("TrendingLiveTest").d("getGiphy: gif selected = " + media.getId() + " " + media.getSlug() + " "
                + media.getType().name() + " " + media.getType().toString() + " " + media.getUrl());
        if (trendingFragment != null && awaitingGif) {
            GifItem gif = new GifItem();
            gif.id = media.getId();
            gif.type = media.getType().name();
            ClipsFragment fragment = trendingFragment;
            fragment.selectedGif = gif;
            if (fragment.commentSheetOpen) {
                if (!fragment.gifPreviewShown) {
                    fragment.gifPreview.setVisibility(View.VISIBLE);
                    fragment.showGifPreview();
                }
            } else {
                fragment.openCommentSheet();
            }
            awaitingGif = false;
        }
    }

    /**
     * Flips the add-menu state. Opening stops clip downloads and playback, raises the obstructor
     * and shows the two action buttons. Closing with resumeVideo on the clips tab resumes
     * playback, and for a cache source reopens the playlist from its start, so the chain skips to
     * the first segment and moves quickly past files already present.
     */
    public void toggleAddMenu(boolean resumeVideo) {
        ImageView button = addVideoButton;
        boolean open = !recordingActive;
        DialogHelper.rotateToggle(button, open);
        recordingActive = open;
        if (open) {
            stopDownloads();
            setObstructorVisible(true);
            DialogHelper.showVideoButton(btnVideo);
            DialogHelper.showLiveButton(btnLive);
        } else {
            if (resumeVideo && viewPager.getCurrentItem() == 4) {
                if (trendingFragment != null && !isPaused) {
                    ExoPlayer currentPlayer = player;
                    if (currentPlayer != null) {
                        ((SimpleExoPlayer) currentPlayer).setPlayWhenReady(true);
                    }
                }
                if (currentUri != null && playbackSource.contains("cache")) {
                    try {
                        FileInputStream stream = new FileInputStream(playlistFile);
                        String line = (playlistReader = new BufferedReader(new InputStreamReader(stream))).readLine();
                        currentTsLine = line;
                        if (line != null && !line.isEmpty() && !currentTsLine.contains("null")) {
                            readNextTsLine();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            setObstructorVisible(false);
            DialogHelper.hideVideoButton(btnVideo);
            DialogHelper.hideLiveButton(btnLive);
        }
    }

    /**
     * Preference order: the in-memory AppConstants image, then the saved URL, then a placeholder.
     * The first two always go into profilePic; only the placeholder uses the view argument.
     */
    public final void loadProfileImage(ImageView view) {
        String url = UserPrefs.getProfilePicUrl(this);
        try {
            RequestBuilder<Drawable> request;
            CircleImageView target;
            if (AppConstants.profileImage != null) {
                request = Glide.with(this).load(AppConstants.profileImage);
                target = profilePic;
            } else {
                if (url == null || url.isEmpty()) {
                    Glide.with(this).load(R.drawable.profile).into(view);
                    return;
                }
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                request = Glide.with(this).asDrawable().load(url);
                target = profilePic;
            }
            request.into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Not a Player.Listener callback in ExoPlayer 2.14.2 (PlaybackException came later), so no @Override
    public void onPlayerErrorChanged(ExoPlaybackException error) {
    }

    public void openLogin() {
        // The player is paused before leaving. Result 1555 returns to onActivityResult.
        pausePlayer();
        startActivityForResult(new Intent(this, LoginPage.class), 1555);
    }

    /**
     * Only acts while search is active. It hides tabs and the campaign bar, shows history, and
     * drops the toolbar's bottom margin, which closeSearch restores.
     */
    public final void showSearchLayout() {
        if (searchActive) {
            searchHistoryList.setVisibility(View.VISIBLE);
            separator.setVisibility(View.GONE);
            campaignBar.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            FrameLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
            layoutParams.bottomMargin = 0;
            toolbar.setLayoutParams(layoutParams);
        }
    }

    /**
     * Marks the user logged in and refreshes the user, the unread counter and the visible tab.
     * With loginState "0", the clips are reloaded on a fresh player with the new token.
     */
    public final void onLoginSuccess() {
        loggedIn = true;
        feedViewModel.refreshUser();
        scheduleUnreadCounter();
        refreshCurrentPage();
        ClipsFragment fragment = trendingFragment;
        if (fragment != null) {
            fragment.setAccessToken(accessToken);
            String state = this.loginState;
            if (state != null && state.equals("0")) {
                releasePlayer();
                trendingFragment.reloadVideos();
            }
        }
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override
    public void onUploadStatusChanged(int progress, String message, boolean finished, String thumbnailPath) {
        try {
            runOnUiThread(new UploadStatusTask(this, thumbnailPath, message, progress, finished));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    // Not a Player.Listener callback in ExoPlayer 2.14.2, so no @Override
    public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands commands) {
        Player.Listener.super.onAvailableCommandsChanged(commands);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.Listener.super.onRepeatModeChanged(repeatMode);
    }

    /**
     * INVISIBLE keeps the layout space. Clickable only while visible, so it swallows taps on the
     * content below the open menu.
     */
    public final void setObstructorVisible(boolean visible) {
        boolean clickable = false;
        RelativeLayout layout;
        if (visible) {
            obstructorLayout.setVisibility(View.VISIBLE);
            layout = obstructorLayout;
            clickable = true;
        } else {
            obstructorLayout.setVisibility(View.INVISIBLE);
            layout = obstructorLayout;
        }
        layout.setClickable(clickable);
    }

    /**
     * Resets the query and restores tabs, the campaign bar and the toolbar margin. The margin is
     * actionBarSize converted to pixels; for example, 56dp at density 3.0 gives 168 px. Does
     * nothing when search is not active.
     */
    public final void closeSearch() {
        if (searchActive) {
            searchActive = false;
            searchView.clearFocus();
            searchView.setQuery("", false);
            searchLayout.setVisibility(View.GONE);
            searchHistoryList.setVisibility(View.INVISIBLE);
            separator.setVisibility(View.VISIBLE);
            campaignBar.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            TypedValue value = new TypedValue();
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
                int actionBarHeight = TypedValue.complexToDimensionPixelSize(value.data,
                        getResources().getDisplayMetrics());
                FrameLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
                layoutParams.bottomMargin = actionBarHeight;
                toolbar.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onMediaItemTransition(com.google.android.exoplayer2.MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    /**
     * Deletes only regular files at the top level, so subfolders need their own calls. A null file
     * listing throws, and the exception is printed.
     */
    public void clearDirectory(File directory) {
        try {
            if (directory.isDirectory()) {
                for (File file : directory.listFiles()) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Player.Listener.super.onTracksChanged(trackGroups, trackSelections);
    }

    // Deletes files older than two days
    public final void deleteStaleFiles(File directory) {
        // Example: a file modified 50 h ago is 180,000,000 ms old, more than 172,800,000, so it is
        // deleted; one modified 47 h ago is kept. Subfolders are not visited.
        try {
            if (directory.isDirectory()) {
                for (File file : directory.listFiles()) {
                    if (file.isFile() && new Date().getTime() - file.lastModified() > 172800000L) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void closeDownloadBanner() {
        // Persisted so that onResume keeps the strip hidden unless an upload is running.
        Paper.book().write("close_download", "yes");
        RelativeLayout layout = uploadLayout;
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        Player.Listener.super.onPlaybackStateChanged(playbackState);
    }

    public void expandAppBar() {
        appBar.setExpanded(true);
    }

    /**
     * fetch(0) sets a zero cache expiration, so values are requested from the server every time.
     * Completion reaches TaskCallback 0 while this activity is active.
     */
    public final void fetchRemoteConfig() {
        (remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance()).fetch(0L).addOnCompleteListener(this, new TaskCallback(this, 0));
    }

    @Override
    public void onSeekProcessed() {
        Player.Listener.super.onSeekProcessed();
    }

    @Override
    public void onVideoUploadUpdate(String message, boolean success) {
        try {
            runOnUiThread(new UploadResultTask(this, message, success));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only requests with a stored token. The header reads the token again when the request is
     * sent, so a token refreshed in the meantime is used. POST with a 60 s timeout, one retry and
     * no backoff growth.
     */
    public final void fetchCampaigns() {
        String token = (String) Paper.book().read("access_token");
        Timber.tag("TrendingLiveTest").d("getCampaigns: getHeaders has token: %s", token != null && !token.isEmpty());
        if (token != null && !token.isEmpty()) {
            campaignsRequested = true;
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            com.android.volley.Request<String> request = new StringRequest(Request.Method.POST,
                    AppConstants.baseUrl + "api/v3/" + "get_campaigns/", new RequestCallback(this, 2),
                    new TaskCallback(this, 3)) {
                @Override
                public Map<String, String> getHeaders() {
                    String headerToken = (String) Paper.book().read("access_token");
                    Timber.tag("TrendingLiveTest").d("getCampaigns: getHeaders has token: %s",
                            headerToken != null && !headerToken.isEmpty());
                    HashMap<String, String> map = new HashMap<>();
                    if (headerToken != null && !headerToken.isEmpty()) {
                        map.put("Authorization", "Bearer " + headerToken);
                    }
                    return map;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
            requestQueue.add(request);
        }
    }

    public final void updateFirebaseToken() {
        Timber.tag("TrendingLiveTest").d("getFirebaseToken tokenUpdated %s", AppConstants.tokenUpdated);
        // Skipped once AppConstants marks the token as sent. The token arrives through
        // TaskCallback 2.
        if (!AppConstants.tokenUpdated) {
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new TaskCallback(this, 2));
        }
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public void onDeviceInfoChanged(com.google.android.exoplayer2.device.DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onDismissed(GPHContentType type) {
        Timber.tag("TrendingLiveTest").d("getGiphy: onDismissed = %s", type);
    }

    /**
     * Needs the location permission, so it is called after request 1221 is granted. Success goes
     * to HomeCallback 0 and failure to RequestCallback 1.
     */
    public final void fetchLastLocation() {
        locationClient.getLastLocation().addOnSuccessListener(this, new HomeCallback(this, 0))
                .addOnFailureListener(this, new RequestCallback(this, 1));
    }

    @Override
    public void onMediaMetadataChanged(com.google.android.exoplayer2.MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    /**
     * Looks up the cached copy by the URL's last path segment. For example, img/story1.jpg maps to
     * imageCampaign/story1.jpg in the files directory. Any query string stays part of the name,
     * and null means not cached.
     */
    public final File getCampaignImageFile(String url) {
        String[] parts = url.split("/");
        File file = new File(getApplicationContext().getFilesDir(), "/imageCampaign/" + parts[parts.length - 1]);
        Timber.tag("TrendingLiveTest").d("checkCampaignData " + file.getPath());
        if (file.exists()) {
            return file;
        }
        return null;
    }

    @Override
    public void onVideoSizeChanged(com.google.android.exoplayer2.video.VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onAudioSessionIdChanged(int value) {}

    /**
     * Returns true after replacing searchHistory with the stored entries, all of type 1, and
     * mirroring them into the visible list. A missing or empty value returns false and leaves both
     * lists unchanged.
     */
    public final boolean restoreSearchHistory() {
        String stored = (String) Paper.book().read("searched_text");
        if (stored != null && !stored.isEmpty()) {
            ArrayList<String> items = new ArrayList<>(Arrays.asList(stored.split(",")));
            searchHistory = new ArrayList<>();
            for (String text : items) {
                searchHistory.add(new SearchItem(text, 1));
            }
            searchResults.clear();
            searchResults.addAll(searchHistory);
            searchAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.tag("TrendingLiveTest").d("onActivityResult handleRecharge requestCode= " + requestCode
                + " || resultCode= " + resultCode + " || " + liveFragment + " || " + (viewPager.getCurrentItem() == 0));
        // 1555 is the login request. 201 carries speech results, and submitting the first one runs
        // the query listener.
        if (requestCode == 1555) {
            if (resultCode == RESULT_OK) {
                onLoginSuccess();
            }
        } else if (requestCode == 201 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra("android.speech.extra.RESULTS");
            searchView.setQuery(results.get(0), true);
        }
    }

    @Override
    public void onBackPressed() {
        Timber.tag("TrendingLiveTest").d("onBackPressed ");
        if (recordingActive) {
            toggleAddMenu(true);
        } else if (searchActive) {
            closeSearch();
        } else {
            Timber.tag("TrendingLiveTest").d("onBackPressed isTrending= %s", viewPager.getCurrentItem() == 2);
            if (viewPager.getCurrentItem() == 4) {
                try {
                    ClipsFragment fragment = trendingFragment;
                    if (fragment != null) {
                        if (!fragment.hasOpenOverlay()) {
                            handleBackExit();
                        } else {
                            trendingFragment.closeOverlay();
                        }
                    } else {
                        finish();
                    }
                } catch (Exception e) {
                    Timber.tag("TrendingLiveTest").e("onBackpressed %s", e.toString());
                }
            } else {
                if (viewPager.getCurrentItem() == 0) {
                    Timber.tag("TrendingLiveTest").d("exitPage from page 0");
                    if (liveFragment != null) {
                        exitPage();
                        return;
                    }
                } else if (viewPager.getCurrentItem() == 1) {
                    Timber.tag("TrendingLiveTest").d("exitPage from page 1");
                    if (forYouFragment != null) {
                        exitPage();
                        return;
                    }
                } else if (viewPager.getCurrentItem() == 2) {
                    Timber.tag("TrendingLiveTest").d("exitPage from page 2");
                    if (upcomingFragment != null) {
                        exitPage();
                        return;
                    }
                } else {
                    if (viewPager.getCurrentItem() != 3) {
                        return;
                    }
                    if (popularFragment != null) {
                        exitPage();
                        return;
                    }
                }
                finish();
            }
        }
    }

    @Override
    public void onBeginningOfSpeech() {}

    @Override
    public void onBufferReceived(byte[] buffer) {}

    @Override
    public void onEndOfSpeech() {}

    @Override
    public void onError(int error) {}

    @Override
    public void onEvent(int eventType, Bundle params) {}

    @Override
    public void onPartialResults(Bundle bundle) {
        ArrayList<String> results = bundle.getStringArrayList("results_recognition");
        Timber.tag("TrendingLiveTest").d("searchtext onPartialResults " + results);
        if (results != null) {
            searchHistory.add(new SearchItem(results.get(0), 1));
            saveSearchHistory();
            openSearchResults(results.get(0));
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10101) {
            if (grantResults.length > 0) {
                if (grantResults[0] == 0) {
                    ClipsFragment fragment = trendingFragment;
                    if (fragment != null && pendingPermissionAction) {
                        fragment.downloadVideo(pendingDownloadVideo);
                    }
                } else {
                    Toast.makeText(this, "Please give storage permission to download and share the video.", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 1221) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                fetchLastLocation();
            } else {
                HomeViewModel viewModel = feedViewModel;
                if (viewModel != null) {
                    String location = userLocation;
                    if (location != null) {
                        viewModel.updateLocation(location, loggedIn, null);
                    }
                }
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Runs the remote config fetch that onCreate deferred for the login flow.
        if (loginRequiredOnStart) {
            loginRequiredOnStart = false;
            fetchRemoteConfig();
        }
    }

    @Override
    public void onResults(Bundle bundle) {
        ArrayList<String> results = bundle.getStringArrayList("results_recognition");
        Timber.tag("TrendingLiveTest").d("searchtext onResults " + results);
        if (results != null) {
            searchHistory.add(new SearchItem(results.get(0), 1));
            saveSearchHistory();
            openSearchResults(results.get(0));
        }
    }

    @Override
    public void onRmsChanged(float rmsdB) {}

    @Override
    public void onStart() {
        super.onStart();
        try {
            scheduleUnreadCounter();
        } catch (Exception e) {
            Timber.tag("TrendingLiveTest").d("scheduleNotificationCounter e= %s", e.toString());
        }
        if (!loggedIn && AppConstants.pendingLogin) {
            onLoginSuccess();
            AppConstants.pendingLogin = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            NotificationCounter.getInstance().stop();
        } catch (Exception e) {
            Timber.tag("TrendingLiveTest").d("e= %s", e.toString());
        }
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    /**
     * Also rewinds to 0, so paused clips restart from the beginning.
     */
    public final void pausePlayer() {
        ExoPlayer currentPlayer = player;
        if (currentPlayer != null) {
            ((com.google.android.exoplayer2.BasePlayer) currentPlayer).seekTo(0L);
            ((SimpleExoPlayer) player).setPlayWhenReady(false);
        }
    }

    @Override
    public void onCues(List cues) {
        Player.Listener.super.onCues(cues);
    }

    /**
     * Only acts on the clips tab, where downloads and playback happen.
     */
    public final void stopDownloads() {
        if (viewPager.getCurrentItem() == 4) {
            try {
                AsyncTask task = this.hlsDownloadTask;
                if (task != null) {
                    task.cancel(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                retrofit2.Call<ResponseBody> call = this.hlsCall;
                if (call != null && call.isExecuted()) {
                    this.hlsCall.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            pausePlayer();
        }
    }

    @Override
    public void didSearchTerm(String term) {
        Timber.tag("TrendingLiveTest").d("getGiphy: didSearchTerm = %s", term);
    }

    /**
     * Double-press exit for the clips tab. The first press also advances to the next clip. For
     * example, a press at 10,000 ms followed by one before 15,000 ms ends the process.
     */
    public final void handleBackExit() {
        if (lastBackPressTime != 0L && System.currentTimeMillis() - lastBackPressTime < 5000L) {
            lastBackPressTime = 0L;
            System.exit(0);
            return;
        }
        Timber.tag("TrendingLiveTest").d("Hi play next then exit");
        if (viewPager.getCurrentItem() == 4) {
            ClipsFragment fragment = trendingFragment;
            if (fragment != null) {
                fragment.playNext();
            }
        }
        lastBackPressTime = System.currentTimeMillis();
        Toast toast = Toast.makeText(this, "Tap again to exit", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    // Skips playlist lines up to the next segment, then downloads it
    public void readNextTsLine() {
        // Cancels the previous call and task so only one segment download is in flight. It then
        // skips lines without ".ts" (playlist tags) and starts a task for the segment found. At
        // end of file the line is null and the new task returns without publishing, which ends the
        // chain.
        System.currentTimeMillis();
        retrofit2.Call<ResponseBody> call = this.hlsCall;
        if (call != null && call.isExecuted() && stopRequested) {
            this.hlsCall.cancel();
        }
        AsyncTask task = this.hlsDownloadTask;
        if (task != null) {
            task.cancel(true);
        }
        try {
            this.currentTsLine = playlistReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        while (this.currentTsLine != null && !this.currentTsLine.contains(".ts")) {
            try {
                Timber.tag("TrendingLiveTest").i("readTsFileReader: %s", this.currentTsLine);
                this.currentTsLine = playlistReader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        (this.hlsDownloadTask = new HlsDownloadTask()).execute(new Void[0]);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    /**
     * The listener is removed before release so the dying player sends no callbacks, and the field
     * is nulled so other methods skip it. The start-timing reset makes the next item log its own
     * startup delay.
     */
    public final void releasePlayer() {
        try {
            ExoPlayer currentPlayer = player;
            if (currentPlayer != null) {
                ((com.google.android.exoplayer2.BasePlayer) currentPlayer).seekTo(0L);
                ((SimpleExoPlayer) player).setPlayWhenReady(false);
                ((SimpleExoPlayer) player).removeListener(this);
                ((SimpleExoPlayer) player).release();
                player = null;
            }
            playStartTime = System.currentTimeMillis();
            hasStartedPlaying = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Streak clicks are accepted and ignored.
     */
    public void onStreakClicked(int value) {}

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    /**
     * Guests never start the counter, and popularText is hidden for them.
     */
    public final void scheduleUnreadCounter() {
        Timber.tag("TrendingLiveTest").d("scheduleNotificationCounter");
        if (loggedIn) {
            Timber.tag("TrendingLiveTest").d("observeUnreadNotification2 scheduleNotificationCounter scheduled");
            NotificationCounter.getInstance().schedule(this);
        } else {
            popularText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Player.Listener.super.onLoadingChanged(isLoading);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
    }

    /**
     * Releases, marks the source "cdn" and prepares the URL. Because releasePlayer clears
     * hasStartedPlaying, startup is logged again under "StartPlayingcdn".
     */
    public final void playCdnFallback(String url) {
        releasePlayer();
        Uri uri = Uri.parse(url);
        playbackSource = "cdn";
        preparePlayer(uri);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.Listener.super.onPositionDiscontinuity(reason);
    }

    /**
     * Downloads a banner bitmap off the main thread to size the carousel. It holds only weak
     * references, so an ended activity or a removed carousel is skipped.
     */
    public static class CampaignBannerLoader extends AsyncTask {
        public String url = "";
        public final WeakReference<CarouselView> carouselRef;
        public final WeakReference<Activity> activityRef;

        @Override
        public Object doInBackground(Object[] params) {
            // execute passes the String[] itself as its varargs array, so the cast holds.
            url = ((String[]) params)[0];
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(url)));
            } catch (Exception e) {
                Timber.tag("TrendingLiveTest").e("BitmapWorkerTask %s", e.toString());
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            if (bitmap != null) {
                int height = bitmap.getHeight();
                int width = bitmap.getWidth();
                DisplayMetrics metrics = new DisplayMetrics();
                if (activityRef.get() != null) {
                    activityRef.get().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int screenWidth = metrics.widthPixels;
                    // Keeps the aspect ratio at screen width. For example, a 1200 × 400 banner on
                    // a 1080 px screen gives 400 × 1080 / 1200 = 360.
                    int scaledHeight = height * screenWidth / width;
                    CarouselView carousel = carouselRef.get();
                    if (carousel != null) {
                        carousel.post(new BannerResizer(carousel, screenWidth, scaledHeight, width, height));
                    }
                }
            }
        }

        public CampaignBannerLoader(CarouselView carousel, Activity activity) {
            carouselRef = new WeakReference<>(carousel);
            activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Handles one playlist line per instance. An existing segment file or a non-segment line
     * publishes TRUE at once, which advances the chain. A missing segment is downloaded by an
     * asynchronous Retrofit call, and its callback publishes through the static helpers below.
     */
    public class HlsDownloadTask extends AsyncTask {
        public String videoUrl;

        public HlsDownloadTask() {}

        @Override
        public Object doInBackground(Object[] params) {
            TrendingFollowingPage page = TrendingFollowingPage.this;
            // No work while paused. Nothing is published, so the chain stops until something
            // restarts it.
            if (!page.isPaused) {
                try {
                    String line = page.currentTsLine;
                    if (line == null) {
                        return Boolean.FALSE;
                    }
                    if (line.contains(".ts")) {
                        if (page.contentDir == null) {
                            File rootDir = StorageUtils.getRootDir(page);
                            TrendingFollowingPage.this.contentDir = new File(rootDir.getAbsolutePath() + "/dorvovik/.content");
                            if (!TrendingFollowingPage.this.contentDir.exists()) {
                                TrendingFollowingPage.this.contentDir.mkdirs();
                                TrendingFollowingPage.this.contentDir.setWritable(true, true);
                                TrendingFollowingPage.this.contentDir.setReadable(true, true);
                            }
                        }
                        Timber.tag("TrendingLiveTest").i("doInBackground: %s", TrendingFollowingPage.this.currentTsLine);
                        String url;
                        File file;
                        // Lambda transcoder segments are stored directly under the cache root.
                        // Other segments go under hls2000k.
                        if (TrendingFollowingPage.this.currentVideo != null && (url = videoUrl) != null
                                && url.contains("transcoder/lambda/et/")) {
                            file = new File(TrendingFollowingPage.this.contentDir, TrendingFollowingPage.this.currentTsLine);
                        } else {
                            file = new File(TrendingFollowingPage.this.contentDir,
                                    "/hls2000k/" + TrendingFollowingPage.this.currentTsLine);
                        }
                        if (file.exists()) {
                            publishProgress(new Boolean[]{Boolean.TRUE});
                        } else {
                            TrendingFollowingPage owner = TrendingFollowingPage.this;
                            if (owner.downloadApi == null) {
                                owner.downloadApi = DownloadApi.retrofit.create(DownloadApi.class);
                            }
                            String lambdaUrl;
                            String segmentPath;
                            if (TrendingFollowingPage.this.currentVideo != null && (lambdaUrl = videoUrl) != null
                                    && lambdaUrl.contains("transcoder/lambda/et/")) {
                                // The remote path is segmentBaseUrl with a fixed CDN prefix
                                // removed, plus the line, with hls1000k/ inserted for URLs outside
                                // the lambda transcoder path.
                                segmentPath = owner.segmentBaseUrl.replace("https://cdn.shortvideo.example/elastic-transcoder/", "")
                                        + owner.currentTsLine;
                            } else {
                                segmentPath = owner.segmentBaseUrl.replace("https://cdn.shortvideo.example/elastic-transcoder/", "")
                                        + "hls1000k/" + owner.currentTsLine;
                            }
                            DownloadApi api = owner.downloadApi;
                            owner.hlsCall = api.downloadFile(segmentPath);
                            TrendingFollowingPage.this.hlsCall.enqueue(new TsDownloadCallback(this, file));
                        }
                    } else {
                        publishProgress(new Boolean[]{Boolean.TRUE});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The result is always FALSE and onPostExecute ignores it; published progress is the
            // only signal.
            return Boolean.FALSE;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The URL is taken on the main thread before the background step, so the storage path
            // and the fallback use the item current at start.
            videoUrl = TrendingFollowingPage.this.currentVideo.getItemType() == 101
                    ? ((AdItem) TrendingFollowingPage.this.currentVideo).videoUrl
                    : ((VideoByte) TrendingFollowingPage.this.currentVideo).videoUrl;
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            Boolean[] flags = (Boolean[]) values;
            // TRUE moves to the next segment. FALSE cancels this task and plays the network URL
            // instead.
            if (flags[0]) {
                TrendingFollowingPage.this.readNextTsLine();
            } else {
                cancel(true);
                TrendingFollowingPage.this.playCdnFallback(videoUrl);
            }
            super.onProgressUpdate(flags);
        }

        /**
         * Give other code a way to call publishProgress, which AsyncTask declares protected.
         * Progress from a cancelled task is not delivered, so a download that finishes after
         * readNextTsLine cancelled its task advances nothing.
         */
        public static void publishFromCallback(HlsDownloadTask task, Object[] values) {
            task.publishProgress(values);
        }

        public static void publishFromResponse(HlsDownloadTask task, Object[] values) {
            task.publishProgress(values);
        }

        public static void publishFromFailure(HlsDownloadTask task, Object[] values) {
            task.publishProgress(values);
        }

        @Override
        public void onPostExecute(Object result) {
        }
    }

    /**
     * Measures the camera size off the main thread. Height and width are stored only when exactly
     * two values come back and the activity is still alive and not finishing.
     */
    public static class CameraSizeTask extends AsyncTask<Void, Void, int[]> {
        public final WeakReference<Activity> activityRef;

        @Override
        public int[] doInBackground(Void... voids) {
            int[] size;
            try {
                size = AppUtils.getCameraSize();
            } catch (Exception e) {
                Timber.tag("TrendingLiveTest").e("LongTask %s", e.toString());
                size = null;
            }
            return size;
        }

        @Override
        public void onPostExecute(int[] size) {
            Timber.Tree tree = Timber.tag("TrendingLiveTest");
            Object[] args = new Object[3];
            WeakReference<Activity> ref = activityRef;
            args[0] = ref;
            args[1] = ref.get();
            args[2] = size;
            tree.e("LongTask %s %s %s", args);
            if (size != null && size.length == 2 && activityRef.get() != null && !activityRef.get().isFinishing()) {
                Paper.init(activityRef.get());
                Paper.book().write("camera_height", size[0]);
                Paper.book().write("camera_width", size[1]);
            }
        }

        public CameraSizeTask(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Maps positions 0 to 3 to the all, for-you, upcoming and popular live fragments, and every
     * other position to the clips fragment. Each fragment is created once and cached in the
     * activity's fields. Mode 1 lets only the current page's fragment be resumed.
     */
    public class HomePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        public int tabCount;

        @Override
        public Fragment getItem(int position) {
            Timber.tag("TrendingLiveTest").d("fragment adapter position= %s", position);
            if (position == 0) {
                Timber.tag("TrendingLiveTest").d("fragment adapter liveFragment= %s", TrendingFollowingPage.this.liveFragment);
                TrendingFollowingPage page = TrendingFollowingPage.this;
                if (page.liveFragment == null) {
                    page.liveFragment = new LiveFragment();
                }
                // Playback is paused whenever a live-tab fragment is requested. The pause rewinds
                // to 0.
                TrendingFollowingPage.this.pausePlayer();
                return TrendingFollowingPage.this.liveFragment;
            }
            if (position == 1) {
                Timber.tag("TrendingLiveTest").d("fragment adapter forYouFragment= %s", TrendingFollowingPage.this.forYouFragment);
                TrendingFollowingPage page = TrendingFollowingPage.this;
                if (page.forYouFragment == null) {
                    page.forYouFragment = new ForYouFragment();
                }
                TrendingFollowingPage.this.pausePlayer();
                return TrendingFollowingPage.this.forYouFragment;
            }
            if (position == 2) {
                Timber.tag("TrendingLiveTest")
                        .d("fragment adapter upcomingLiveFragment= %s", TrendingFollowingPage.this.upcomingFragment);
                TrendingFollowingPage page = TrendingFollowingPage.this;
                if (page.upcomingFragment == null) {
                    page.upcomingFragment = new UpcomingLiveFragment();
                }
                TrendingFollowingPage.this.pausePlayer();
                return TrendingFollowingPage.this.upcomingFragment;
            }
            if (position == 3) {
                Timber.tag("TrendingLiveTest").d("fragment adapter popularLiveFragment= %s", TrendingFollowingPage.this.popularFragment);
                TrendingFollowingPage page = TrendingFollowingPage.this;
                if (page.popularFragment == null) {
                    page.popularFragment = new PopularLiveFragment();
                }
                TrendingFollowingPage.this.pausePlayer();
                return TrendingFollowingPage.this.popularFragment;
            }
            Timber.tag("TrendingLiveTest").d("fragment adapter trendingFragment= %s", TrendingFollowingPage.this.trendingFragment);
            if (TrendingFollowingPage.this.trendingFragment == null) {
                Timber.tag("TrendingLiveTest").i("onCreateView2: ");
                TrendingFollowingPage.this.trendingFragment = new ClipsFragment();
            }
            TrendingFollowingPage page = TrendingFollowingPage.this;
            ClipsFragment fragment = page.trendingFragment;
            ArrayList<FeedItem> videos = page.videoList;
            // An adopted list is never replaced, so a reused clips fragment keeps its own videos.
            if (fragment.videos == null) {
                fragment.videos = videos;
            }
            // The activity is wired in as listener and callbacks each time the fragment is handed
            // out.
            fragment.pageListener = page;
            fragment.callbacks = page;
            return fragment;
        }

        public HomePagerAdapter(FragmentManager manager, int tabCount) {
            super(manager, 1);
            this.tabCount = tabCount;
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        /**
         * Titles match the tabs added in onCreate, position by position.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "All";
            }
            if (position == 1) {
                return "For You";
            }
            if (position == 2) {
                return "Upcoming";
            }
            if (position == 3) {
                return "Popular";
            }
            return "Clips";
        }
    }
}
