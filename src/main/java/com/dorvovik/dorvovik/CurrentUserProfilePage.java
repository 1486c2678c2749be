package com.dorvovik.dorvovik;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cf.g_2;

import com.airbnb.lottie.LottieAnimationView;
import com.dorvovik.dorvovik.base.BaseUpdateCheckActivity;
import com.dorvovik.dorvovik.bolo_new.ui.block.BlockedUsersPage;
import com.dorvovik.dorvovik.bolo_new.ui.brand_partnership.AllRedemptionsActivity;
import com.dorvovik.dorvovik.bolo_new.ui.chat.activity.ChatPage;
import com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities.LivePage;
import com.dorvovik.dorvovik.bolo_new.ui.helper_views.TextViewWithImages;
import com.dorvovik.dorvovik.bolo_new.ui.interest.InterestPage;
import com.dorvovik.dorvovik.bolo_new.ui.orders.MyOrdersPage;
import com.dorvovik.dorvovik.bolo_new.ui.refer.ReferAndEarnPage;
import com.dorvovik.dorvovik.bolo_new.ui.wallet.WalletPage;
import com.dorvovik.dorvovik.feedback_form.FeedbackPage;
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;
import com.dorvovik.dorvovik.servies.UploadVideoService;
import com.google.android.exoplayer2.a0_2;
import com.google.android.exoplayer2.e0_2;
import com.google.android.exoplayer2.k_2;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.webengage.sdk.android.WebEngage;

import de.hdodenhof.circleimageview.CircleImageView;

import g1.c0_2;

import g3.l_2;

import h3.o_2;
import h3.q_2;

import io.paperdb.Paper;

import listeners.InterestsObserver;
import listeners.LogoutTokenListener;
import listeners.ProfileActionClickListener;
import listeners.ProfileDataCallback;
import listeners.ProfileHeaderClickListener;
import listeners.ProfileNavigationClickListener;
import listeners.ProfileRequestCallback;
import listeners.ProfileRunnable;
import listeners.ShareClickListener;
import listeners.UploadMessageTask;
import listeners.UploadProgressTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import utils.ApiHelper;
import utils.AnalyticsTracker;
import utils.AppUtils;
import utils.LanguageUtils;

import adapters.VideoAdapter;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import pl.droidsonroids.gif.GifImageView;

import helpers.DialogHelper;
import helpers.FabAnimationUtils;
import helpers.StorageUtils;

import rg.r_2;

import models.AppConstants;
import models.User;
import models.V2VideoListViewItem;

import prefs.UserPrefs;

import viewmodels.ProfileViewModel;

import dialogs.FollowListDialog;

import live.LiveSchedule;

import schedule.ScheduleLiveFragment;

import session.SessionManager;

import network.HlsService;

import analytics.ActivityHelper;

import countdown.CountdownFinishRunnable;

public class CurrentUserProfilePage extends BaseUpdateCheckActivity implements
        BottomNavigationView.b_2,
        NavigationView.b_2,
        SwipeRefreshLayout.h_2,
        UploadVideoService.UploadListener,
        DialogHelper.PasscodeListener,
        a0_2.e_2,
        VideoAdapter.Listener {

    public static final int DEFAULT_STATE = 0;

    public ArrayList<String> cachedTopicIds;
    public FollowListDialog followDialog;
    public TextView videos;
    public GridLayoutManager layoutManager;
    public TextView points_text;
    public TextView diamond_count_view;
    public Dialog shareDialog;
    public TextView viewsCountView;
    public ClipboardManager clipboardManager;
    public TextView actionLinkView;
    public xm.b_2 firebaseRemoteConfig;
    public TextView usernameView;
    public TextView retryTextView;
    public ProfileViewModel viewModel;
    public TextView tv_insta_count;
    public ConstraintLayout item_scheduled;
    public TextView tv_insta_request;
    public ShapeableImageView iv_user;
    public TextViewWithImages tv_user_name;
    public TextView tv_hr, tv_hr1, tv_min, tv_min2, tv_sec, tv_sec2;
    public LottieAnimationView errorLoading;
    public TextViewWithImages display_name;
    public SwipeRefreshLayout refreshLayout;
    public ImageView profile_pic;
    public ImageView backPressButton;
    public ImageView navBar;
    public ImageView rl_addVideo, btnOpenVb, btnGoLive;
    public LiveSchedule liveSchedule;
    public CountDownTimer countDownTimer;
    public ImageView coverPic;
    public View rootView;
    public ImageView homeButton;
    public Dialog playerDialog;
    public ImageView walletImageView;
    public PlayerView playerView;
    public ImageView iv_share_user;
    public e0_2 dialogPlayer;
    public ImageView uploadThumb;
    public GifImageView videoLoadingGif;
    public ImageView iv_insta;
    public ScheduleLiveFragment scheduleFragment;
    public ImageView profile_pic_foreground;
    public k_2 player;
    public ImageView schedule_live;
    public Context appContext;
    public Button retryUploadButton;
    public l_2 requestQueue;
    public Button cancelUploadButton;
    public TextView user_follower;
    public Button editProfileButton;
    public TextView user_following;
    public TextViewWithImages messageView;
    public TextView tv_follower;
    public CircleImageView vb_user_pic;
    public BufferedReader bufferedReader;
    public TextView tv_following;
    public RelativeLayout rl_profile_self1;
    public TextView bio;
    public RecyclerView topic_rv;
    public String baseUrl;
    public LinearLayout errorContainer;
    public RelativeLayout uploadProgress;
    public Uri runningUri;
    public RelativeLayout error_obstructor;
    public GifImageView loadingGif;
    public boolean hasSameIds;
    public ProgressBar uploadStatusProgressBar;
    public DrawerLayout dl_drawer_layout;
    public NavigationView nav_view_dashboard;
    public File currentCacheFile;
    public SegmentDownloadTask segmentDownloadTask;
    public User essentials;
    public pw.b_2<ResponseBody> downloadTsCall;
    public HlsService hlsService;
    public VideoAdapter videoAdapter;
    public File contentStorageDir;
    public ArrayList<V2VideoListViewItem> videoItems;
    public boolean stopRequested;
    public boolean loading;
    public String currentIndexLine;
    public ArrayList<String> savedIds;
    public TextView schedule_live_tv;
    public String sessionId = "";
    public ApiHelper pageHelper = new ApiHelper();
    public boolean endReached = false;
    public Boolean scrolling = Boolean.FALSE;
    public int page_next = 1;
    public boolean menuOpen = false;
    public boolean sessionInitialized = false;
    public long startTimeStamp = 0L;
    public boolean startPlayTimeReported = false;
    public int currentVideoIndex = 0;
    public Handler handler = new Handler();
    public Runnable runnable = new androidx.appcompat.widget.d_2(this);
    public Boolean paused = Boolean.FALSE;
    public String source = "cache";
    public String qParamsString = "";
    public Handler handlerD = new Handler();
    public Runnable runnableD = new ProfileRunnable(this, 0);

    /**
     * Removing pending callbacks first keeps at most one post of runnable queued. Rescheduling
     * happens only while both the adapter and the player exist.
     */
    public static void checkPlaybackProgress(CurrentUserProfilePage page) {
        page.handler.removeCallbacks(page.runnable);
        if (page.videoAdapter != null && page.player != null) {
            int currentPosition = (int) ((e0_2) page.player).getCurrentPosition() / 1000;
            try {
                if (Math.abs((int) (((e0_2) page.player).getDuration() / 1000L
                        - ((e0_2) page.player).getCurrentPosition() / 1000L)) == 1511828489) {
                    page.handler.postDelayed(page.runnable, 1000L);
                } else {
                    page.handler.postDelayed(page.runnable, 1000L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Player state callback. The logs name 2 as buffering and 3 as ready, and 4 is ExoPlayer's
     * ended state.
     */
    @Override
    public void I0(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case 2:
                tw.a_2.a("CurrentUserTest").d("player state STATE_BUFFERING " + videoLoadingGif);
                if (videoLoadingGif != null) {
                    videoLoadingGif.setVisibility(View.VISIBLE);
                }
                if (videoAdapter.currentHolder != null) {
                    videoAdapter.currentHolder.loadingGif.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                tw.a_2.a("CurrentUserTest").d("player state STATE_READY " + videoLoadingGif);
                if (videoLoadingGif != null) {
                    videoLoadingGif.setVisibility(View.GONE);
                }
                if (videoAdapter.currentHolder != null) {
                    videoAdapter.currentHolder.loadingGif.setVisibility(View.GONE);
                    VideoAdapter.VideoViewHolder holder = videoAdapter.currentHolder;
                    try {
                        holder.thumbnail.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The shared player is attached to the visible row only once it is ready, so
                    // the row's thumbnail stays until then.
                    videoAdapter.currentHolder.playerView.setPlayer(player);
                }
                if (runnable == null) {
                    runnable = new ProfileRunnable(this, 1);
                }
                // A zero delay starts the one-second progress loop immediately.
                handler.postDelayed(runnable, 0);
                // StartPlaying is logged once per video. Its delay is the time since
                // startTimeStamp was set in prepareAndPlay; for example, prepared at 10 000 ms and
                // ready at 10 750 ms gives 750 ms. startTimeStamp is then reset so that later
                // TimePlayed fallbacks measure from the actual start of playback.
                if (!startPlayTimeReported) {
                    try {
                        int networkType = 0;
                        String netWorkName = "";
                        try {
                            ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

                            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                            // With no active network this throws and is caught, so the event is
                            // logged with an empty network name.
                            networkType = activeNetwork.getType();
                            int subType = activeNetwork.getSubtype();
                            netWorkName = AppUtils.getNetworkName(networkType, subType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        long startTime = ((System.currentTimeMillis() - startTimeStamp));
                        V2VideoListViewItem current_video = videoItems.get(currentVideoIndex);
                        LanguageUtils.logVideoEvent(CurrentUserProfilePage.this,
                                getItemId(current_video), AppUtils.formatDuration(startTime), "StartPlaying", netWorkName, new JSONArray());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    startTimeStamp = System.currentTimeMillis();
                    startPlayTimeReported = true;
                }
                break;
            // On end the player gets the same two calls that prepareAndPlay makes before it
            // releases a player.
            case 4:
                try {
                    if (player != null) {
                        ((com.google.android.exoplayer2.d_2) player).a0(0L);
                        ((e0_2) player).v(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayPauseClicked() {
        if (player != null) {
            ((e0_2) player).v(!isPlayerPlaying());
            // The state is read again after the toggle, so the play button is hidden only when the
            // player now counts as playing.
            if (isPlayerPlaying()) {
                videoAdapter.currentHolder.btnPlay.setVisibility(View.GONE);
            } else {
                videoAdapter.currentHolder.btnPlay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Requests the next page of this user's videos. For page_next 2 and user id 42, the URL is
     * ".../api/v1/get_vb_list/?user_id=42&page=2" followed by whatever appendVideoIds put in
     * qParamsString. Nothing is sent until essentials has been loaded.
     */
    public final void loadNextPage() {
        qParamsString = "";
        if (videoItems != null && videoItems.size() > 0) {
            V2VideoListViewItem vbViewItem = videoItems.get(0);
            appendVideoIds(0);
        }
        if (essentials != null) {
            l_2 pageRequestQueue = q_2.a(CurrentUserProfilePage.this);
            String newPath = AppConstants.baseUrl + "api/v1/" + "get_vb_list/?user_id=" +
                    essentials.id + "&page=" + page_next + qParamsString;
            tw.a_2.a("CurrentUserTest").d("url = %s", newPath);
            o_2 updateRequest = new o_2(0, newPath, new ProfileRequestCallback(this, 2), new InterestsObserver(this)) {
                @Override
                public Map<String, String> getHeaders() {
                    // The token is read on every request, so a token stored after this request was
                    // created is still used. When the token is missing or empty, no Authorization
                    // header is sent.
                    String token = (String) Paper.book().read("access_token");
                    Map<String, String> headers = new HashMap<>();
                    if (token != null && !token.isEmpty()) {
                        headers.put("Authorization", "Bearer " + token);
                    }
                    return headers;
                }
            };
            // The URL is built on every call, but it is queued only when no page load is in
            // flight. loading is set before queuing so that scroll events arriving meanwhile are
            // ignored.
            if (!loading) {
                loading = true;
                errorLoading.setVisibility(View.GONE);
                updateRequest.setRetryPolicy(new g3.d_2(15000, 3, 2.0F));
                pageRequestQueue.a(updateRequest);
                loadingGif.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns null for a null item.
     */
    public final String getItemId(V2VideoListViewItem video_item) {
        if (video_item != null) {
            return video_item.id;
        } else return null;
    }

    /**
     * Drawer item handler; it always reports the item as handled. While offline every item is
     * ignored. Go live and logout do nothing on API 26 and above while cardSessionActive is set.
     */
    public boolean g2(MenuItem menuItem) {
        if (!isNetworkConnected()) {
            return true;
        }
        int menuId = menuItem.getItemId();

        Intent intent = null;

        switch (menuId) {
            case R.id.home: {
                tw.a_2.a("CurrentUserTest").d("goToTrending route 3");
                intent = new Intent(CurrentUserProfilePage.this, TrendingFollowingPage.class);
                startActivity(intent);
                break;
            }
            case R.id.schedule_lives: {
                showScheduleFragment();
                return true;
            }
            case R.id.update_interests: {
                intent = new Intent(CurrentUserProfilePage.this, InterestPage.class).putExtra("isFromProfile", "1");
                startActivity(intent);
                break;
            }
            case R.id.terms_of_service: {
                intent = new Intent(CurrentUserProfilePage.this, TermsOfServicePage.class).putExtra("page", "terms_and_conditions");
                startActivity(intent);
                break;
            }
            case R.id.privacy_policy: {
                intent = new Intent(CurrentUserProfilePage.this, TermsOfServicePage.class).putExtra("page", "privacy_policy");
                startActivity(intent);
                break;
            }
            case R.id.send_feedback: {
                intent = new Intent(CurrentUserProfilePage.this, FeedbackPage.class);
                startActivity(intent);
                break;
            }
            case R.id.item_instagram: {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.instagramUrl));
                startActivity(intent);
                break;
            }
            case R.id.item_twitter: {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.twitterUrl));
                startActivity(intent);
                break;
            }

            case R.id.go_live: {
                if (Build.VERSION.SDK_INT >= 26 && AppConstants.cardSessionActive) {
                    return true;
                }
                openLivePage();
                return true;
            }
            case R.id.item_telegram: {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.telegramUrl));
                startActivity(intent);
                break;
            }
            case R.id.refer_earn: {
                intent = new Intent(CurrentUserProfilePage.this, ReferAndEarnPage.class);
                startActivity(intent);
                break;
            }
            case R.id.redemptions: {
                ActivityHelper activityHelper = new ActivityHelper();
                activityHelper.logRedemptionsClick();
                intent = new Intent(CurrentUserProfilePage.this, AllRedemptionsActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.blocked_users: {
                intent = new Intent(CurrentUserProfilePage.this, BlockedUsersPage.class);
                startActivity(intent);
                break;
            }
            case R.id.boloactions_wallet: {
                intent = new Intent(CurrentUserProfilePage.this, WalletPage.class);
                startActivity(intent);
                break;
            }
            case R.id.orders: {
                intent = new Intent(CurrentUserProfilePage.this, MyOrdersPage.class);
                startActivity(intent);
                break;
            }

            case R.id.logout: {
                if (Build.VERSION.SDK_INT >= 26 && AppConstants.cardSessionActive) {
                    return true;
                }
                String title = "";
                String message = "Are you sure you want to logout?";

                // Request code 1234 ties this dialog to onDialogConfirm and onDialogCancel.
                DialogHelper.showDialog(1234, this, this, title, message,
                        "Cancel", "Yes", true,
                        null, true, null);
                return true;
            }
        }

        return true;
    }

    /**
     * A new dialog is created on every open and shown under the shared tag "dialog".
     */
    public final void showFollowers() {
        followDialog = new FollowListDialog();
        followDialog.sessionId = LanguageUtils.getSessionId(this);
        followDialog.setListType("follower");
        followDialog.show(getSupportFragmentManager(), "dialog");
    }

    public final void showFollowing() {
        followDialog = new FollowListDialog();
        followDialog.sessionId = LanguageUtils.getSessionId(this);
        followDialog.setListType("following");
        followDialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * A single fragment instance is reused each time the schedule screen is opened.
     */
    public final void showScheduleFragment() {
        if (scheduleFragment == null) {
            scheduleFragment = new ScheduleLiveFragment();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.a_2 trans = new androidx.fragment.app.a_2(fragmentManager);
        trans.i(android.R.anim.fade_in, android.R.anim.fade_out);
        trans.f(R.id.container_body, scheduleFragment, ScheduleLiveFragment.class.getSimpleName(), 1);
        trans.c(ScheduleLiveFragment.class.getSimpleName());
        trans.d();
    }

    /**
     * Switches playback to videoItems[currentVideoIndex]. The order is: log TimePlayed for the
     * previous video if it had started, stop segment downloads, release the old player, rebind the
     * holder, log ClickOnPlay, pick a cached or network source, then build a new player. Every
     * step catches its own failures, so one failing step does not stop the rest.
     */
    public void prepareAndPlay() {
        try {
            if (player != null) {
                ((com.google.android.exoplayer2.d_2) player).a0(0L);
                ((e0_2) player).v(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (startPlayTimeReported) {
            try {
                int networkType = 0;
                String netWorkName = "";
                try {
                    ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    networkType = activeNetwork.getType();
                    int subType = activeNetwork.getSubtype();
                    netWorkName = AppUtils.getNetworkName(networkType, subType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This has to run before the player is released and nulled below, because
                // logTimePlayed reads the old player's position to measure how long the previous
                // video played.
                logTimePlayed(netWorkName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This is set before the check below so that an executed segment call is actually
        // cancelled. startPlaylistTask applies the same test.
        stopRequested = true;
        try {
            if (downloadTsCall != null) {
                if (downloadTsCall.isExecuted() && stopRequested) {
                    downloadTsCall.cancel();
                }
            }
            if (segmentDownloadTask != null) {
                segmentDownloadTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (player != null) {
                ((com.google.android.exoplayer2.d_2) player).a0(0L);
                ((e0_2) player).v(false);
                ((e0_2) player).i0();
                player = null;
            }

            startTimeStamp = System.currentTimeMillis();
            // Clearing this lets the next ready state log StartPlaying again for the new video.
            startPlayTimeReported = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // On the first play no holder is bound yet, so it is looked up by position. The lookup
            // returns null when that row is not laid out, and the binding is then left unchanged.
            if (videoAdapter.currentHolder == null) {
                VideoAdapter.VideoViewHolder holder = (VideoAdapter.VideoViewHolder) topic_rv
                        .G(currentVideoIndex);
                tw.a_2.a("CurrentUserTest").d("setViewHolder holder= %s", holder);
                if (holder != null) {
                    videoAdapter.currentHolder = holder;
                }
            }
        } catch (Exception e) {
            tw.a_2.a("CurrentUserTest").b("setViewHolder e= %s", e.toString());
        }

        try {
            long startTimeTemp = System.currentTimeMillis();
            int networkType = 0;
            String netWorkName = "";
            try {
                ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                networkType = activeNetwork.getType();
                int subType = activeNetwork.getSubtype();
                netWorkName = AppUtils.getNetworkName(networkType, subType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            V2VideoListViewItem current_video = videoItems.get(currentVideoIndex);
            // ClickOnPlay carries the wall-clock time in milliseconds as a string, not a duration.
            LanguageUtils.logVideoEvent(CurrentUserProfilePage.this, getItemId(current_video), startTimeTemp + "", "ClickOnPlay", netWorkName, new JSONArray());

        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean running = false;
        try {
            running = AppUtils.isServiceRunning(UploadVideoService.class, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            String videoUrl = videoItems.get(currentVideoIndex).videoUrl;
            String comingFrom = videoItems.get(currentVideoIndex).comingFrom;

            String[] urlSplit = videoUrl.split("/");
            baseUrl = "";

            for (int i = 0; i < urlSplit.length - 1; i++) {
                baseUrl += urlSplit[i] + "/";
            }

            String videoF = urlSplit[urlSplit.length - 1];

            File cacheDir = StorageUtils.getStorageDir(CurrentUserProfilePage.this);

            // This is the same directory that SegmentDownloadTask writes to and that logout
            // empties. It is created readable and writable by the owner only.
            File contentStorageDir = new File(cacheDir.getAbsolutePath() + "/videoapp/.content");
            if (!contentStorageDir.exists()) {
                contentStorageDir.mkdirs();
                contentStorageDir.setWritable(true, true);
                contentStorageDir.setReadable(true, true);
            }

            final File videoFile = new File(contentStorageDir, videoF);

            pg.c_2 trackSelector = new pg.c_2();
            pg.c_2.e_2 parametersBuilder = new pg.c_2.e_2();
            parametersBuilder.u = false;
            parametersBuilder.d = 30000000;
            parametersBuilder.a = 1098;
            parametersBuilder.b = 1080;
            trackSelector.d(parametersBuilder.a());
            sg.a_2.d(true);
            // Buffer durations: min 1000 ms, max 3000 ms, 1000 ms before playback and after rebuffer.
            cf.d_2.j(1000, 0, "bufferForPlaybackMs", "0");
            cf.d_2.j(1000, 0, "bufferForPlaybackAfterRebufferMs", "0");
            cf.d_2.j(1000, 1000, "minBufferMs", "bufferForPlaybackMs");
            cf.d_2.j(1000, 1000, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
            cf.d_2.j(3000, 1000, "maxBufferMs", "minBufferMs");
            sg.a_2.d(true);
            cf.d_2 loadControl = new cf.d_2(
                    new rg.n_2(true, 64 * 1024),
                    1000,
                    3000,
                    1000,
                    1000, -1,
                    false,
                    0,
                    false
            );
            k_2.b_2 playerBuilder = new k_2.b_2(this);
            sg.a_2.d(!playerBuilder.s);
            playerBuilder.f = new cf.h_2(loadControl);
            sg.a_2.d(!playerBuilder.s);
            playerBuilder.e = new g_2(trackSelector);
            sg.a_2.d(!playerBuilder.s);
            playerBuilder.s = true;
            // A new player is built on every call; the previous one was released above.
            player = new e0_2(playerBuilder);

            Uri currentVideo = null;
            // Videos whose comingFrom names this storage host are played straight from their URL,
            // without any cache lookup.
            if (comingFrom.contains("storage.videoapp.example")) {
                currentVideo = Uri.parse(videoUrl);
            } else {
                // There are two cache layouts. Transcoder URLs keep the playlist under its own
                // file name in the content directory. Other URLs are looked up as hls2000k/<parent
                // folder>.m3u8, for example hls2000k/b.m3u8 in the example above.
                if (videoUrl.contains("transcoder/lambda/et/")) {
                    currentCacheFile = videoFile;
                    // The cache is skipped while UploadVideoService is running, so playback then
                    // always comes from the network.
                    if (videoFile.exists() && !running) {
                        try {
                            FileInputStream fis = new FileInputStream(videoFile);
                            bufferedReader = new BufferedReader(new InputStreamReader(fis));
                            currentIndexLine = bufferedReader.readLine();
                            // A cached playlist is used only when its first line is non-empty and
                            // does not contain "null". Otherwise the network URL plays. The reader
                            // stays open so startPlaylistTask continues from the second line.
                            if (currentIndexLine != null && !currentIndexLine.isEmpty() && !currentIndexLine.contains("null")) {
                                currentVideo = Uri.fromFile(videoFile);
                                source = "cache";
                                startPlaylistTask();
                            } else {
                                currentVideo = Uri.parse(videoUrl);
                            }

                        } catch (FileNotFoundException e) {
                            currentVideo = Uri.parse(videoUrl);
                            source = "cdn";
                            e.printStackTrace();
                        }
                        source = "cache";
                    } else {
                        source = "cdn";
                        currentVideo = Uri.parse(videoUrl);
                    }
                } else {
                    currentCacheFile = new File(contentStorageDir, "/hls2000k/" + urlSplit[urlSplit.length - 2] + ".m3u8");
                    if (currentCacheFile.exists() && !running) {
                        try {
                            FileInputStream fis = new FileInputStream(currentCacheFile);
                            bufferedReader = new BufferedReader(new InputStreamReader(fis));
                            currentIndexLine = bufferedReader.readLine();
                            if (currentIndexLine != null && !currentIndexLine.isEmpty() && !currentIndexLine.contains("null")) {
                                source = "cache";
                                currentVideo = Uri.fromFile(videoFile);
                                startPlaylistTask();
                            } else {
                                currentVideo = Uri.parse(videoUrl);
                            }

                        } catch (FileNotFoundException e) {
                            currentVideo = Uri.parse(videoUrl);
                            source = "cdn";
                            e.printStackTrace();
                        }
                        source = "cache";
                    } else {
                        source = "cdn";
                        currentVideo = Uri.parse(videoUrl);
                    }
                }

            }

            tw.a_2.a("CurrentUserTest").a("player: %s", currentVideo);

            // onResume treats a non-null runningUri, together with a "cache" source, as the signal
            // to restart the segment walk.
            runningUri = currentVideo;

            rg.r_2 dataSourceFactory = new r_2(this, "videoapp");
            ag.a_2 videoSource;
            try {
                // A URI containing ".m3u8" goes to the HLS factory. Any other URI, and any failure
                // while building the HLS source, falls back to the second factory.
                if (currentVideo.toString().contains(".m3u8")) {

                    videoSource = new HlsMediaSource.Factory(dataSourceFactory).a(currentVideo);
                } else {
                    videoSource = new ag.y_2.b_2(dataSourceFactory).a(currentVideo);
                }
            } catch (Exception e) {
                e.printStackTrace();
                videoSource = new ag.y_2.b_2(dataSourceFactory).a(currentVideo);
            }

            if (!startPlayTimeReported) {
                ((e0_2) player).v(true);
            }

            ((e0_2) player).y(this);
            ((e0_2) player).h0(videoSource, true, false);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the cached playlist one entry at a time off the main thread. A ".ts" entry already on
     * disk, or a line that is not a segment, publishes true to move on. A missing segment is
     * downloaded instead. While paused is set it does nothing, so the walk halts until onResume
     * starts it again.
     */
    public class SegmentDownloadTask extends AsyncTask<Void, Boolean, Boolean> {

        @Override
        public Boolean doInBackground(Void... voids) {
            if (!paused) {
                try {
                    String videoUrl = videoItems.get(currentVideoIndex).videoUrl;
                    if (currentIndexLine == null) {
                        return false;
                    }
                    if (currentIndexLine.contains(".ts")) {
                        // prepareAndPlay creates its own local variable with this name and never
                        // assigns this field. In this class the field is set only here, so it can
                        // still be null on the first segment.
                        if (contentStorageDir == null) {
                            File cacheDir = StorageUtils.getStorageDir(CurrentUserProfilePage.this);
                            contentStorageDir = new File(cacheDir.getAbsolutePath() + "/videoapp/.content");
                            if (!contentStorageDir.exists()) {
                                contentStorageDir.mkdirs();
                                contentStorageDir.setWritable(true, true);
                                contentStorageDir.setReadable(true, true);
                            }
                        }

                        File videoFile = null;

                        if (videoUrl != null && videoUrl.contains("transcoder/lambda/et/")) {
                            videoFile = new File(contentStorageDir, currentIndexLine);
                        } else {
                            videoFile = new File(contentStorageDir, "/hls2000k/" + currentIndexLine);
                        }
                        if (videoFile.exists()) {

                            publishProgress(true);

                        } else {
                            if (hlsService == null) {
                                hlsService = HlsService.retrofit.b(HlsService.class);
                            }
                            if (videoUrl != null && videoUrl.contains("transcoder/lambda/et/")) {
                                downloadTsCall = hlsService.downloadSegment(baseUrl.replace("https://cdn.videoapp.example/elastic-transcoder/", "") + currentIndexLine);
                            } else {
                                downloadTsCall = hlsService.downloadSegment(baseUrl.replace("https://cdn.videoapp.example/elastic-transcoder/", "") + "hls1000k/" + currentIndexLine);
                            }

                            downloadTsCall.h0(new SegmentDownloadCallback(this, videoFile));
                        }
                    } else {
                        publishProgress(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        public void onProgressUpdate(Boolean... values) {
            // AsyncTask delivers progress on the main thread, so the next task is started from
            // there. True advances to the next segment and false cancels this task.
            if (values[0]) {
                tw.a_2.a("CurrentUserTest").a("doInBackground: %s", currentIndexLine);
                startPlaylistTask();
            } else {
                cancel(true);
            }
            super.onProgressUpdate(values);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {

        }
    }

    /**
     * Advances the cached playlist by one segment. It cancels any pending segment call and task,
     * reads forward to the next line containing ".ts", and starts a new SegmentDownloadTask. At
     * end of file currentIndexLine is null, so the task returns at once and the walk stops.
     */
    public void startPlaylistTask() {

        if (downloadTsCall != null) {
            if (downloadTsCall.isExecuted() && stopRequested) {
                downloadTsCall.cancel();
            }
        }
        if (segmentDownloadTask != null) {
            segmentDownloadTask.cancel(true);
        }

        long currentMillis = System.currentTimeMillis();

        // Skip playlist lines up to the next segment entry.
        try {
            currentIndexLine = bufferedReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        while (currentIndexLine != null && !currentIndexLine.contains(".ts")) {
            try {
                tw.a_2.a("CurrentUserTest").a("readTsFileReader: %s", currentIndexLine);
                currentIndexLine = bufferedReader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        segmentDownloadTask = new SegmentDownloadTask();
        segmentDownloadTask.execute();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 352 with RESULT_OK returns the edited User under "changed_user", and the
        // header is refreshed from it.
        if (requestCode == 352 && resultCode == RESULT_OK) {
            essentials = (User) data.getSerializableExtra("changed_user");

            display_name.setText(essentials.getName());
            usernameView.setText("@" + essentials.username);
            bio.setText(essentials.bio);
            if (AppConstants.profilePic != null) {
                f8.b_2.g(this).o(AppConstants.profilePic).A(profile_pic);
                f8.b_2.g(this).o(AppConstants.profilePic).A(vb_user_pic);
            } else {
                f8.b_2.g(this).q(UserPrefs.getProfilePic(CurrentUserProfilePage.this)).A(profile_pic);
                f8.b_2.g(this).q(UserPrefs.getProfilePicThumb(CurrentUserProfilePage.this)).A(vb_user_pic);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setTheme(R.style.LightTheme2020);

        // Get the ViewModel.
        viewModel = c0_2.b(this).a(ProfileViewModel.class);

        try {
            // requestWindowFeature must come before setContentView; a failure here is only logged.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            tw.a_2.a("CurrentUserTest").b("onCreate: %s", e.toString());
        }
        setContentView(R.layout.activity_profile);
        // On API 30 and above the insets controller shows the status bar. Older versions instead
        // undo the FLAG_FULLSCREEN set above, so the status bar stays visible on both paths.
        if (Build.VERSION.SDK_INT >= 30) {
            getWindow().getInsetsController().show(WindowInsets.Type.statusBars());
        } else {
            // Pre-Android 11
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().f();
        }
        appContext = CurrentUserProfilePage.this;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            AppConstants.screenHeight = displayMetrics.heightPixels;
            AppConstants.screenWidth = displayMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        firebaseRemoteConfig = xm.b_2.e();
        long interval = 0;
        firebaseRemoteConfig.a(interval).addOnCompleteListener(this, new ProfileRequestCallback(this, 1));
        rootView = findViewById(R.id.sheet_scheduled);
        item_scheduled = findViewById(R.id.item_scheduled);
        iv_user = findViewById(R.id.iv_user);
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_hr = findViewById(R.id.tv_hr);
        tv_hr1 = findViewById(R.id.tv_hr1);
        tv_min = findViewById(R.id.tv_min);
        tv_min2 = findViewById(R.id.tv_min2);
        tv_sec = findViewById(R.id.tv_sec);
        tv_sec2 = findViewById(R.id.tv_sec2);
        iv_insta = findViewById(R.id.iv_insta);
        tv_insta_request = findViewById(R.id.tv_insta_request);
        tv_insta_count = findViewById(R.id.tv_insta_count);
        error_obstructor = findViewById(R.id.obstructor);
        display_name = findViewById(R.id.display_user_name);
        points_text = findViewById(R.id.points_text);
        diamond_count_view = findViewById(R.id.tv_diamond_count);
        bio = findViewById(R.id.tv_bio);
        profile_pic = findViewById(R.id.iv_profile_pic);
        profile_pic_foreground = findViewById(R.id.iv_profile_pic_foreground);
        backPressButton = findViewById(R.id.iv_backPress);
        user_following = findViewById(R.id.user_following);
        tv_following = findViewById(R.id.tv_following);
        user_follower = findViewById(R.id.follower);
        tv_follower = findViewById(R.id.tv_follower);
        usernameView = findViewById(R.id.username);
        videos = findViewById(R.id.videos);
        topic_rv = findViewById(R.id.topic_rv);
        errorLoading = findViewById(R.id.error_loading_lottie);
        errorContainer = findViewById(R.id.error_in_fetching_data);
        loadingGif = findViewById(com.facebook.R.id.progress_bar);
        dl_drawer_layout = findViewById(R.id.dl_drawer_layout);
        nav_view_dashboard = findViewById(R.id.nav_view_dashboard);
        actionLinkView = findViewById(R.id.action_link_view);
        refreshLayout = findViewById(R.id.refreshLayout);
        rl_addVideo = findViewById(R.id.rl_add_video);
        btnOpenVb = findViewById(R.id.btn_video);
        btnGoLive = findViewById(R.id.btn_live);
        homeButton = findViewById(R.id.iv_home);
        viewsCountView = findViewById(R.id.tv_views_count);
        coverPic = findViewById(R.id.iv_cover_pic);
        iv_share_user = findViewById(R.id.iv_share_user);
        vb_user_pic = findViewById(R.id.iv_vb_user_pic);
        rl_profile_self1 = findViewById(R.id.rl_profile_self);
        uploadProgress = findViewById(R.id.upload_progress);
        retryUploadButton = findViewById(R.id.retryUploadButton);
        cancelUploadButton = findViewById(R.id.cancelUploadButton);
        retryTextView = findViewById(R.id.retryTextView);
        uploadThumb = findViewById(R.id.uploadThumb);
        uploadStatusProgressBar = findViewById(R.id.uploadStatus);
        navBar = findViewById(R.id.iv_nav_bar);
        editProfileButton = findViewById(R.id.btn_editprofile);
        walletImageView = findViewById(R.id.iv_wallet);
        messageView = findViewById(com.hbb20.R.id.message);
        schedule_live = findViewById(R.id.iv_schedule_live);
        schedule_live_tv = findViewById(R.id.tv_schedule_live);
        walletImageView.setVisibility(View.VISIBLE);
        navBar.setVisibility(View.VISIBLE);
        FrameLayout container_body = findViewById(R.id.container_body);
        // setPadding takes raw pixels, so this bottom gap of 140 differs in size across screen
        // densities.
        topic_rv.setPadding(0, 0, 0, 140);
        ((Group) findViewById(R.id.group_own_profile)).setVisibility(View.VISIBLE);
        f8.b_2.g(this).p(R.drawable.profile_selected).A(vb_user_pic);
        f8.b_2.g(this).p(R.drawable.ic_home_unselected).A(homeButton);
        retryUploadButton.setOnClickListener(new ProfileNavigationClickListener(this, 3));
        navBar.setOnClickListener(new ProfileHeaderClickListener(this, 4));
        cancelUploadButton.setOnClickListener(new ProfileActionClickListener(this, 6));
        homeButton.setOnClickListener(new ProfileNavigationClickListener(this, 6));
        findViewById(R.id.iv_diamond).setOnClickListener(new ProfileHeaderClickListener(this, 5));
        walletImageView.setOnClickListener(new ProfileActionClickListener(this, 7));
        findViewById(R.id.iv_chat_coin).setOnClickListener(new ProfileNavigationClickListener(this, 7));
        rl_profile_self1.setOnClickListener(null);
        rl_addVideo.setOnClickListener(new ProfileHeaderClickListener(this, 6));
        btnOpenVb.setOnClickListener(new ProfileActionClickListener(this, 8));
        btnGoLive.setOnClickListener(new ProfileNavigationClickListener(this, 8));
        editProfileButton.setOnClickListener(new ProfileHeaderClickListener(this, 2));
        messageView.setOnClickListener(new ProfileActionClickListener(this, 4));

        iv_share_user.setOnClickListener(new ProfileNavigationClickListener(this, 4));
        savedIds = LanguageUtils.getSavedIds(this);

        loading = false;
        androidx.appcompat.app.a_2 actionBarDrawerToggle = new androidx.appcompat.app.a_2(this, dl_drawer_layout, R.string.open, R.string.close);
        if (dl_drawer_layout.L == null) {
            dl_drawer_layout.L = new ArrayList<>();
        }
        dl_drawer_layout.L.add(actionBarDrawerToggle);
        // 8388611 is Gravity.START.
        actionBarDrawerToggle.f(actionBarDrawerToggle.b.n(8388611) ? 1.0F : 0.0F);
        if (actionBarDrawerToggle.e) {
            actionBarDrawerToggle.e(actionBarDrawerToggle.c,
                    actionBarDrawerToggle.b.n(8388611) ? actionBarDrawerToggle.g : actionBarDrawerToggle.f);
        }
        if (actionBarDrawerToggle.e) {
            actionBarDrawerToggle.e(actionBarDrawerToggle.d, 0);
            actionBarDrawerToggle.e = false;
        }

        nav_view_dashboard.setItemIconTintList(null);
        nav_view_dashboard.setNavigationItemSelectedListener(this);

        View headerLayout =
                nav_view_dashboard.g.b.getChildAt(0);

        ImageView userImage = (CircleImageView) headerLayout.findViewById(R.id.user_profile_drawer);

        TextView userFullName = headerLayout.findViewById(R.id.user_full_name);

        TextView userName = headerLayout.findViewById(R.id.view_profile);
        String imgUrl = UserPrefs.getProfilePicThumb(this);
        try {
            // The in-memory AppConstants.profilePic takes precedence over the stored thumbnail
            // URL, and the default drawable is used only when neither is available.
            if (AppConstants.profilePic != null) {
                f8.b_2.g(this).o(AppConstants.profilePic).A(userImage);
            } else if (imgUrl != null && !imgUrl.isEmpty()) {
                f8.b_2.g(this).j().D(imgUrl).A(userImage);
            } else {
                f8.b_2.g(this).p(R.drawable.profile_selected).A(userImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        userFullName.setText(LanguageUtils.getFullName(CurrentUserProfilePage.this));

        userName.setText("@" + UserPrefs.getUsername(this));

        userImage.setOnClickListener(new ProfileHeaderClickListener(this, 7));
        userFullName.setOnClickListener(new ProfileActionClickListener(this, 9));
        userName.setOnClickListener(new ProfileNavigationClickListener(this, 10));


        iv_insta.setOnClickListener(new ProfileHeaderClickListener(this, 3));
        // The profile prompt appears only while the profile is incomplete and has not been shown
        // before.
        if (!UserPrefs.isProfileComplete(CurrentUserProfilePage.this))
            if (!UserPrefs.isProfilePromptShown(CurrentUserProfilePage.this)) {
                UserPrefs.showProfilePrompt(CurrentUserProfilePage.this);
            }

        // The schedule entry points are hidden, but their click listeners are still attached
        // below.
        schedule_live.setVisibility(View.GONE);
        schedule_live_tv.setVisibility(View.GONE);
        nav_view_dashboard = findViewById(R.id.nav_view_dashboard);
        nav_view_dashboard.getMenu().findItem(R.id.schedule_lives).setVisible(false);
        schedule_live.setOnClickListener(new ProfileActionClickListener(this, 5));
        schedule_live_tv.setOnClickListener(new ProfileNavigationClickListener(this, 5));
        nav_view_dashboard = findViewById(R.id.nav_view_dashboard);
        nav_view_dashboard.getMenu().findItem(R.id.go_live).setVisible(UserPrefs.canGoLive(CurrentUserProfilePage.this));


        // Cached header values are shown first so the page is filled in before fetchProfile
        // returns.
        try {
            viewModel.getAvatarUrl(UserPrefs.getUserId(this)).f(this, new ProfileDataCallback(this, 1));
            String coverPic = (String) Paper.book().read("cover_pic");
            if (AppConstants.coverPic != null) {
                f8.b_2.g(this).o(AppConstants.coverPic).A(this.coverPic);
            } else {
                if (coverPic != null && !coverPic.isEmpty()) {
                    f8.b_2.g(this).j().D(coverPic).A(this.coverPic);
                }
            }
            String profilePic = UserPrefs.getProfilePic(CurrentUserProfilePage.this);
            if (AppConstants.profilePic != null) {
                f8.b_2.g(this).o(AppConstants.profilePic).A(profile_pic);
            } else {
                if (profilePic != null && !profilePic.isEmpty()) {
                    f8.b_2.g(this).j().D(profilePic).A(profile_pic);
                }
            }
            String userImageNew = UserPrefs.getProfilePicThumb(CurrentUserProfilePage.this);
            if (AppConstants.profilePic != null) {
                f8.b_2.g(this).o(AppConstants.profilePic).A(vb_user_pic);
            } else {
                if (userImageNew != null && !userImageNew.isEmpty()) {
                    f8.b_2.g(this).j().D(userImageNew).A(vb_user_pic);
                }
            }
            String totalViewsUserCache = (String) Paper.book().read("total_views_user_cache");
            if (totalViewsUserCache != null && !totalViewsUserCache.isEmpty()) {
                viewsCountView.setText(totalViewsUserCache);
            }

            String followerCountCache = (String) Paper.book().read("follower_count_user_cache");
            if (followerCountCache != null && !followerCountCache.isEmpty()) {
                user_follower.setText(followerCountCache);
                // The singular label is used only for the exact string "1".
                if (followerCountCache.equals("1")) {
                    tv_follower.setText(getResources().getString(R.string.follower));
                } else {
                    tv_follower.setText(getResources().getString(R.string.followers));
                }
            }

            String userNameCache = (String) Paper.book().read("user_name_user_cache");
            if (userNameCache != null && !userNameCache.isEmpty()) {
                usernameView.setText(userNameCache);
            }

            String followingCountCache = (String) Paper.book().read("following_count_user_cache");
            if (followingCountCache != null && !followingCountCache.isEmpty()) {
                user_following.setText(followingCountCache);
            }

            String spot_light = (String) Paper.book().read("name_user_cache");

            if (spot_light != null && !spot_light.isEmpty()) {
                display_name.setText(spot_light);
            }

            // A missing count throws while unboxing null. This is the last statement in the try,
            // so nothing after it is skipped.
            int vbCount = (Integer) Paper.book().read("vb_count_user_cache");

            videos.setText(String.valueOf(vbCount));
        } catch (Exception e) {
            tw.a_2.a("CurrentUserTest").a("setProfileDetails: ERROR %s", e.toString());
            e.printStackTrace();
        }
        fetchProfile();
        refreshLayout.setOnRefreshListener(this);
        backPressButton.setOnClickListener(new ProfileActionClickListener(this, 0));

        if (videoItems == null) {
            videoItems = new ArrayList<>();
        }
        cachedTopicIds = pageHelper.getCachedTopicIds(CurrentUserProfilePage.this);
        sessionId = LanguageUtils.getSessionId(CurrentUserProfilePage.this);


        if (currentVideoIndex < videoItems.size()) {
            videoAdapter = new VideoAdapter(this, videoItems, getItemId(videoItems.get(currentVideoIndex)), sessionId);
        } else {
            videoAdapter = new VideoAdapter(this, videoItems, "", sessionId);
        }
        // A span count of 1 gives a single column with one video per row.
        layoutManager = new GridLayoutManager(this, 1);
        topic_rv.setLayoutManager(layoutManager);
        videoItems = new ArrayList<>();


        topic_rv.setAdapter(videoAdapter);
        videoAdapter.listener = this;

        if (currentVideoIndex < videoItems.size()) {
            topic_rv.h0(currentVideoIndex);
        }
        topic_rv.g(new RecyclerView.q_2() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Requests the next page once the last visible row is within 6 of the end, but
                // only after a user drag, with no load in flight and the end not reached. For
                // example, with 20 items and the last visible at 14, 20 <= 20 triggers the
                // request.
                int lastVisibleItem = layoutManager.l1();
                int totalItemCount = layoutManager.U();
                if (scrolling && !loading && !endReached
                        && totalItemCount <= (lastVisibleItem + 6)) {
                    loadNextPage();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Playback switches only when scrolling settles on a new first visible row. If
                // that row's holder is not laid out, nothing plays.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    scrolling = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).h1();
                    tw.a_2.a("CurrentUserTest").a("onScrollStateChanged: " + firstItem + " " + currentVideoIndex);
                    if (firstItem < 0) return;
                    if (firstItem == currentVideoIndex) return;
                    currentVideoIndex = firstItem;
                    tw.a_2.a("CurrentUserTest").a("onScrollStateChanged: " + firstItem + " " + currentVideoIndex);
                    VideoAdapter.VideoViewHolder holder = (VideoAdapter.VideoViewHolder) topic_rv
                            .G(firstItem);
                    if (holder != null) {
                        tw.a_2.a("CurrentUserTest").a("onScrollStateChanged holder: %s", holder.a_5);
                        videoAdapter.currentHolder = holder;
                        prepareAndPlay();
                    }

                }
            }
        });
        actionLinkView.setOnClickListener(new ProfileNavigationClickListener(this, 0));
        profile_pic.setOnClickListener(new ProfileHeaderClickListener(this, 0));
        findViewById(R.id.iv_insights).setOnClickListener(new ProfileActionClickListener(this, 1));
        findViewById(R.id.tv_insights).setOnClickListener(new ProfileNavigationClickListener(this, 1));

        FabAnimationUtils.init(btnOpenVb);
        FabAnimationUtils.init(btnGoLive);

        // sessionInitialized ensures the session id is requested at most once per activity
        // instance.
        if (!sessionInitialized) {
            sessionInitialized = true;

            String userId = UserPrefs.getUserId(CurrentUserProfilePage.this);
            if (!userId.isEmpty()) {
                // Gets the session id for this user.
                viewModel.getSessionId(userId).f(this, new ProfileDataCallback(this, 2));
            }
        }
    }


    /**
     * Chat opens only when it is enabled. On API 26 and above it is also refused while
     * AppConstants.inSession is set, and in that case a toast explains the reason.
     */
    public final void showChatPage() {
        String message;
        if (AppConstants.chatEnabled) {
            if (Build.VERSION.SDK_INT < 26 || !AppConstants.inSession) {
                Intent intent = new Intent(CurrentUserProfilePage.this, ChatPage.class);
                startActivity(intent);
                return;
            }
            message = "Not allowed when you are in a session";
        } else {
            message = "Coming soon!";
        }
        Toast.makeText(CurrentUserProfilePage.this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // uploadListener is static, so clearing it drops the service's reference to this
            // destroyed activity.
            UploadVideoService.uploadListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paper.init runs before any book reads. If the time since the paused_time written in onPause
     * exceeds AppConstants.sessionTimeout, the app restarts at the trending page in a cleared
     * task. An unparsable stored time is caught and ignored.
     */
    @Override
    public void onResume() {
        Paper.init(CurrentUserProfilePage.this);
        if (playerDialog != null) {
            if (playerDialog.isShowing()) {
                if (dialogPlayer != null) {
                    dialogPlayer.v(true);
                }
            }
        }

        String analyticsCategoryNew = getClass().getSimpleName();

        String analyticsActionNew = "STARTED";

        AnalyticsTracker.getInstance(this).trackEvent(analyticsCategoryNew, analyticsActionNew);
        String timeStampStr = (String) Paper.book().read("paused_time");
        if (timeStampStr != null && !timeStampStr.isEmpty()) {

            try {
                long timeStamp = Long.parseLong(timeStampStr);
                long sessionTimeout = AppConstants.sessionTimeout;
                if (System.currentTimeMillis() - timeStamp > sessionTimeout) {
                    tw.a_2.a("CurrentUserTest").d("goToTrending route 4");
                    Intent intent = new Intent(CurrentUserProfilePage.this, TrendingFollowingPage.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            String coverPic = (String) Paper.book().read("cover_pic");
            if (AppConstants.coverPic != null) {
                f8.b_2.g(this).o(AppConstants.coverPic).A(this.coverPic);
            } else {
                if (coverPic != null && !coverPic.isEmpty()) {
                    f8.b_2.g(this).j().D(coverPic).A(this.coverPic);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The "yes" flag written by dismissDownloadPanel keeps the upload panel hidden across
        // resumes.
        String downloadPanelClose = (String) Paper.book().read("close_download");
        if (downloadPanelClose != null && downloadPanelClose.equals("yes")) {
            if (uploadProgress != null) {
                uploadProgress.setVisibility(View.GONE);
            }
        }
        try {
            if (videoItems != null && videoItems.size() > 0) {
                V2VideoListViewItem vbViewItem = videoItems.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When returning to a cached video, the playlist is reopened from the top. Segments
        // already on disk are passed over by SegmentDownloadTask's existence check.
        if (paused) {
            if (runningUri != null) {
                if (source.contains("cache")) {
                    try {
                        FileInputStream fis = new FileInputStream(currentCacheFile);
                        bufferedReader = new BufferedReader(new InputStreamReader(fis));
                        currentIndexLine = bufferedReader.readLine();
                        if (currentIndexLine != null && !currentIndexLine.isEmpty() && !currentIndexLine.contains("null")) {
                            startPlaylistTask();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        paused = false;
        // Re-registered on every resume and cleared in onDestroy. While an upload runs, the cancel
        // button is hidden; an error message shows the retry button, and otherwise the status
        // message and progress are shown.
        UploadVideoService.uploadListener = this;
        try {
            if (AppUtils.isServiceRunning(UploadVideoService.class, this)) {
                if (uploadProgress != null) {
                    uploadProgress.setVisibility(View.VISIBLE);
                }
                if (cancelUploadButton != null) {
                    cancelUploadButton.setVisibility(View.GONE);
                }

                if (UploadVideoService.errorMessage != null && !UploadVideoService.errorMessage.isEmpty()) {
                    if (retryTextView != null) {
                        retryTextView.setText(UploadVideoService.errorMessage);
                    }
                    if (retryUploadButton != null) {
                        retryUploadButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (retryTextView != null) {
                        retryTextView.setText(UploadVideoService.statusMessage);
                    }
                    if (uploadStatusProgressBar != null) {
                        uploadStatusProgressBar.setProgress(UploadVideoService.progress);
                    }
                }
                if (uploadThumb != null) {
                    if (UploadVideoService.thumbnailUri != null) {
                        uploadThumb.setImageURI(Uri.parse(UploadVideoService.thumbnailUri));
                    }
                }
            }
            if (AppConstants.profilePic != null) {
                f8.b_2.e(appContext).o(AppConstants.profilePic).A(profile_pic);
                f8.b_2.e(appContext).o(AppConstants.profilePic).A(vb_user_pic);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    public void appendVideoIds(int position) {
        try {
            String sameId = videoItems.get(position).id;
            StringBuilder mIds = new StringBuilder(videoItems.get(position).id + ",");
            for (int i = position + 1; i < videoItems.size(); i++) {
                if (sameId.equals(videoItems.get(i).id)) {
                    hasSameIds = true;
                    mIds.append(videoItems.get(i).id);
                    mIds.append(",");

                } else if (!hasSameIds) {
                    sameId = videoItems.get(i).id;
                }
            }
            if (hasSameIds) {
                qParamsString += "&page_next=" + page_next;
                qParamsString += "&same=1";
                qParamsString += "&ids" + mIds;

            }
            qParamsString = "&vb_score=" +
                    videoItems.get(videoItems.size() - 1).vbScore;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The share URL is built from the id and the username with spaces turned into hyphens; for
     * example, id 42 and "ram kumar" give ".../user/42/ram-kumar". Buttons for apps that are not
     * installed are hidden.
     */
    public final void showShareDialog() {
        if (essentials != null) {
            String shareUrl = "https://www.videoapp.example/user/" + essentials.id + "/" +
                    essentials.username.replaceAll(" ", "-");
            shareDialog = new Dialog(this);
            shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            shareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            shareDialog.setContentView(R.layout.dialog_share);
            Button shareLinkBtn = shareDialog.findViewById(R.id.link);
            shareLinkBtn.setOnClickListener(new ShareClickListener(this, shareUrl, 0));

            Button shareOnFacebook = shareDialog.findViewById(R.id.facebook);
            shareOnFacebook.setOnClickListener(new ShareClickListener(this, shareUrl, 1));
            Button shareOnTwitter = shareDialog.findViewById(R.id.twitter);
            shareOnTwitter.setOnClickListener(new ShareClickListener(this, shareUrl, 2));
            Button shareOnLinkedIn = shareDialog.findViewById(R.id.linkedin);
            shareOnLinkedIn.setOnClickListener(new ShareClickListener(this, shareUrl, 3));
            Button shareOnTimeline = shareDialog.findViewById(R.id.share_on_time_line);
            shareOnTimeline.setOnClickListener(new ShareClickListener(this, shareUrl, 4));

            ImageView shareOnInsta = shareDialog.findViewById(R.id.iv_insta);
            shareOnInsta.setOnClickListener(new ShareClickListener(this, shareUrl, 5));
            ImageView shareOnTelegram = shareDialog.findViewById(R.id.iv_telegram);
            shareOnTelegram.setOnClickListener(new ShareClickListener(this, shareUrl, 6));

            if (!AppUtils.isAppInstalled("com.instagram.android", getPackageManager())) {
                shareOnInsta.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shareOnTelegram.getLayoutParams();
                shareOnTelegram.setLayoutParams(params);
            }

            if (!AppUtils.isAppInstalled("org.telegram.messenger", getPackageManager())) {
                shareOnTelegram.setVisibility(View.GONE);
            }

            shareDialog.show();
        }

    }


    /**
     * Starts the on-screen countdown only when the scheduled time is more than one second away;
     * otherwise the scheduled card is hidden. Each onStart builds a new timer from the stored
     * time, and onStop cancels it.
     */
    public final void startCountdown() {
        if (liveSchedule != null) {
            long scheduledTime = 0;
            if (liveSchedule.scheduledTime != null) {
                scheduledTime = liveSchedule.scheduledTime;
                long curTime = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
                tw.a_2.a("CurrentUserTest").d("seconds remaining: Start %s %s", scheduledTime, curTime);
                long dif = scheduledTime - curTime;
                if (dif > 1000) {
                    countDownTimer = new CountDownTimer(dif, 1000) {
                        @Override
                        public void onTick(long l) {
                            // Splits the remaining time into digit pairs. For example, 3 723 000
                            // ms is 3723 s, which is 1 h 2 min 3 s and shows as 0 1 : 0 2 : 0 3.
                            // At 100 hours or more, hr1 has two digits, so 125 h shows "12" and
                            // "5".
                            long seconds = l / 1000;
                            long hours = seconds / 3600;
                            long minutes = (seconds - hours * 3600) / 60;
                            seconds = seconds - minutes * 60 - hours * 3600;

                            if (seconds < 0) {
                                seconds = 0;
                            }
                            if (minutes < 0) {
                                minutes = 0;
                            }

                            if (hours < 0) {
                                hours = 0;
                            }

                            long hr2 = hours % 10;
                            long hr1 = hours / 10;
                            long min2 = minutes % 10;
                            long min1 = minutes / 10;
                            long sec2 = seconds % 10;
                            long sec1 = seconds / 10;

                            tw.a_2.a("CurrentUserTest").d("seconds remaining: %s %s : %s %s : %s %s", hr1, hr2, min1, min2, sec1, sec2);
                            tv_hr.setText(String.valueOf(hr1));
                            tv_hr1.setText(String.valueOf(hr2));
                            tv_min.setText(String.valueOf(min1));
                            tv_min2.setText(String.valueOf(min2));
                            tv_sec.setText(String.valueOf(sec1));
                            tv_sec2.setText(String.valueOf(sec2));
                        }

                        @Override
                        public void onFinish() {
                            runOnUiThread(new CountdownFinishRunnable(this));
                        }
                    }.start();
                } else {
                    item_scheduled.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * TimePlayed uses the player's position in milliseconds when a player exists, and otherwise
     * the wall time since startTimeStamp. paused_time is written for onResume's timeout check, and
     * runnableD is posted 5000 ms later.
     */
    @Override
    public void onPause() {
        Paper.init(CurrentUserProfilePage.this);
        String analyticsCategoryNew = getClass().getSimpleName();

        String analyticsActionNew = "PAUSED";

        AnalyticsTracker.getInstance(this).trackEvent(analyticsCategoryNew, analyticsActionNew);

        if (handlerD != null) {
            if (runnableD != null) {
                handlerD.postDelayed(runnableD, 5000);
            }
        }
        paused = true;
        if (startPlayTimeReported) {
            try {
                int networkType = 0;
                String netWorkName = "";
                try {
                    ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    networkType = activeNetwork.getType();
                    int subType = activeNetwork.getSubtype();
                    netWorkName = AppUtils.getNetworkName(networkType, subType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                long startTime = ((System.currentTimeMillis() - startTimeStamp));
                if (player != null) {
                    startTime = ((e0_2) player).getCurrentPosition();
                }
                V2VideoListViewItem current_video = videoItems.get(currentVideoIndex);
                LanguageUtils.logVideoSession(CurrentUserProfilePage.this, getItemId(current_video), startTime + "", "TimePlayed", netWorkName, new JSONArray(), startTimeStamp + "");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (player != null) {
            ((e0_2) player).v(false);
        }

        Paper.book().write("paused_time", System.currentTimeMillis() + "");
        if (playerDialog != null) {
            if (playerDialog.isShowing()) {
                if (dialogPlayer != null) {
                    dialogPlayer.v(false);
                }
            }
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        startCountdown();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        if (dl_drawer_layout.n(Gravity.END)) {
            dl_drawer_layout.b(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns false when there is no active network.
     */
    public final boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Logout. Every value to keep, including the tokens passed to LogoutTokenListener, is read
     * before Paper.book().destroy(), because the destroy wipes them all. After the destroy, only
     * the listed keys are written back.
     */
    @Override
    public void onDialogConfirm(int choiceInt) {
        if (choiceInt == 1234) {
            Paper.init(CurrentUserProfilePage.this);
            SessionManager sessionManager = SessionManager.getInstance();
            sessionManager.stop();
            sessionManager.clear();
            sessionManager.session = null;
            sessionManager.sessionData.l(null);

            String language = (String) Paper.book().read("language");
            String selectedInterest = (String) Paper.book().read("interest_ids");
            String darkMode = (String) Paper.book().read("dark_mode");
            Boolean onBoarding = (Boolean) Paper.book().read("on_boarding");
            String loginMails = (String) Paper.book().read("login_mails");
            String userId = UserPrefs.getUserId(this);
            String refreshToken = UserPrefs.getRefreshToken(this);
            String accessToken = UserPrefs.getAccessToken(this);

            String last_campaign_popup_date = (String) Paper.book().read("last_campaign_popup_date");

            Boolean installPackage = UserPrefs.getInstallerPackage(this);

            // With no stored language, the value written back is "Hindi".
            if (language == null || language.isEmpty()) {
                language = "Hindi";
            }
            String code = (String) Paper.book().read("code");
            if (code == null || code.isEmpty()) {
                code = "";
            }
            if (darkMode == null || darkMode.isEmpty()) {
                darkMode = "";
            }
            boolean onBoardingFlag = false;
            if (onBoarding != null) {
                onBoardingFlag = onBoarding;
            }
            File cacheDir = StorageUtils.getStorageDir(CurrentUserProfilePage.this);

            File dir = new File(cacheDir + "/videoapp/.content");
            if (!dir.exists()) {
                dir.mkdirs();
                dir.setWritable(true, true);
                dir.setReadable(true, true);
            }
            // Only loose files in these three directories are deleted. Subfolders other than the
            // two named here keep their contents.
            clearFiles(dir);
            clearFiles(new File(dir, "/hls2000k"));
            clearFiles(new File(dir, "/hlsAudio"));
            //Clear the paper db fully.
            Paper.book().destroy();
            Paper.book().write("language", language);
            Paper.book().write("dark_mode", darkMode);
            Paper.book().write("code", code);
            Paper.book().write("on_boarding", onBoardingFlag);

            // last_campaign_popup_date survives only when it is non-empty. login_mails and
            // interest_ids survive whenever they are non-null.
            if (last_campaign_popup_date != null && !last_campaign_popup_date.isEmpty()) {
                Paper.book().write("last_campaign_popup_date", last_campaign_popup_date);
            }

            Paper.book().write("installer_package", installPackage);

            tw.a_2.a("CurrentUserTest").d("LoginMail %s", loginMails);
            if (loginMails != null) {
                Paper.book().write("login_mails", loginMails);
            }
            if (selectedInterest != null) {
                Paper.book().write("interest_ids", selectedInterest);
            }
            AppConstants.isLoggedIn = false;
            WebEngage.get().user().logout();
            FirebaseMessaging.d().b().addOnSuccessListener(new LogoutTokenListener(this, userId, refreshToken,
                    accessToken));

        }
    }

    /**
     * Cancelling the logout dialog still reports RESULT_OK to the caller.
     */
    @Override
    public void onDialogCancel(int choiceInt) {
        if (choiceInt == 1234) {
            setResult(RESULT_OK);
        }
    }

    /**
     * Deletes only regular files directly inside pathFile and never recurses. A path that is
     * missing or not a directory is left alone. A failed listing, which returns null, is caught.
     */
    public void clearFiles(File pathFile) {
        try {
            if (pathFile.isDirectory()) {
                for (File bopXmlFile : pathFile.listFiles()) {
                    if (bopXmlFile.isFile()) {
                        bopXmlFile.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While visible and clickable, the obstructor takes taps meant for the page beneath it. When
     * made invisible and unclickable, it lets taps through again.
     */
    public final void setObstructorVisible(boolean visible) {
        if (visible) {
            error_obstructor.setVisibility(View.VISIBLE);
            error_obstructor.setClickable(true);
        } else {
            error_obstructor.setVisibility(View.INVISIBLE);
            error_obstructor.setClickable(false);
        }
    }

    public final void openLivePage() {
        Intent intent = new Intent(CurrentUserProfilePage.this, LivePage.class);
        intent.putExtra("key_client_role", 1);

        startActivity(intent);
    }

    public final void fetchProfile() {

        requestQueue = q_2.a(appContext);
        tw.a_2.a("CurrentUserTest").a("getProfile: called");
        String newPath = AppConstants.baseUrl + "api/v1/" + "get_profile";
        tw.a_2.a("CurrentUserTest").d("getProfile url = %s", newPath);
        o_2 updateRequest = new o_2(0, newPath, new ProfileDataCallback(this, 0), new ProfileRequestCallback(this, 0)) {
            @Override
            public Map<String, String> getHeaders() {
                String token = (String) Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if (token != null && !token.isEmpty()) {
                    headers.put("Authorization", "Bearer " + token);
                }
                // Only a placeholder is logged, never the token itself.
                tw.a_2.a("CurrentUserTest").d("getProfile getHeaders %s", token == null ? null : "<redacted>");

                return headers;
            }
        };

        // These are the same retry arguments loadNextPage uses.
        updateRequest.setRetryPolicy(new g3.d_2(15000, 3, 2.0F));
        requestQueue.a(updateRequest);
    }

    /**
     * Pull-to-refresh is ignored while a page load is in flight, but the spinner is always
     * stopped. A refresh resets paging to page 1, clears the list and refetches the profile.
     */
    @Override
    public void e1() {

        if (!loading) {
            endReached = false;
            page_next = 1;
            errorContainer.setVisibility(View.GONE);
            fetchProfile();
            if (videoItems != null) {
                videoItems.clear();
                tw.a_2.a("CurrentUserTest").a("onRefresh: Topic is cleared %s", videoItems.size());

            }

        }
        refreshLayout.setRefreshing(false);
    }

    /**
     * Counts as playing only outside states 1 and 4. Any exception gives false.
     */
    public final boolean isPlayerPlaying() {
        boolean isPlayerPlaying = false;
        try {
            if (player != null && ((e0_2) player).z() != 4 && ((e0_2) player).z() != 1 && ((e0_2) player).k()) {
                isPlayerPlaying = true;
            }
        } catch (Exception e) {

        }
        return isPlayerPlaying;

    }

    /**
     * The upload service calls in through this listener, and all view work is handed to the main
     * thread.
     */
    @Override
    public void onUploadStatusChanged(int i, String message, boolean toastMessage, final String thumbUrl) {
        try {
            runOnUiThread(new UploadProgressTask(this, thumbUrl, message,
                    i, toastMessage));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUploadMessage(String message, boolean toastMessage) {
        try {
            runOnUiThread(new UploadMessageTask(this, message, toastMessage));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayRequested() {
        prepareAndPlay();
    }

    public final void dismissDownloadPanel() {
        Paper.book().write("close_download", "yes");
        if (uploadProgress != null) {
            uploadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same measure as onPause: the player's position if a player exists, otherwise the
     * wall time since startTimeStamp.
     */
    public final void logTimePlayed(String netWorkName) {
        long startTime = System.currentTimeMillis() - startTimeStamp;
        if (player != null) {
            startTime = ((e0_2) player).getCurrentPosition();
        }
        LanguageUtils.logVideoSession(this, getItemId(videoItems.get(currentVideoIndex)), "" + startTime, "TimePlayed", netWorkName, new JSONArray(), startTimeStamp + "");
    }

    /**
     * Flips menuOpen, and shows the obstructor together with the action buttons so that a tap
     * outside them does not reach the page.
     */
    public final void toggleMenu() {
        ImageView view = rl_addVideo;
        boolean open = !menuOpen;
        FabAnimationUtils.rotate(view, open);
        menuOpen = open;
        if (open) {
            setObstructorVisible(true);
            FabAnimationUtils.showIn(btnOpenVb);
            FabAnimationUtils.showInDelayed(btnGoLive);
        } else {
            setObstructorVisible(false);
            FabAnimationUtils.showOut(btnOpenVb);
            FabAnimationUtils.showOutDelayed(btnGoLive);
        }
    }
}
