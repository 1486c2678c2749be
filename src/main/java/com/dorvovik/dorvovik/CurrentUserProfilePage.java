/*
 * Shows the user's own profile screen. The header is filled first from values cached in Paper and
 * then from a get_profile request. The user's videos sit in a one-column list that is paged from
 * get_vb_list as the end comes near, and a navigation drawer opens other screens or logs out. When
 * the list settles on a new row, prepareAndPlay tears down the previous ExoPlayer, picks a locally
 * cached HLS playlist or the remote URL and builds a new player. For cached playlists it then
 * walks the segments one by one through startPlaylistTask and SegmentDownloadTask. Lifecycle
 * methods pause playback, log watch time, restart the segment walk after a pause, mirror
 * UploadVideoService progress into the upload panel and run a countdown to a scheduled live. Much
 * state is shared through public fields, and many taps go to helper listener objects that receive
 * this activity and an integer selector.
 */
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

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;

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
import com.google.android.exoplayer2.BasePlayer;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.webengage.sdk.android.WebEngage;

import de.hdodenhof.circleimageview.CircleImageView;

import androidx.lifecycle.ViewModelProviders;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import io.paperdb.Paper;

import listeners.PageResultObserver;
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
import utils.StorageUtils;

import retrofit2.Call;

import timber.log.Timber;

import config.AppConstants;
import models.User;
import models.V2VideoListViewItem;

import prefs.UserPrefs;

import viewmodels.ProfileViewModel;

import followers.FollowListDialog;

import live.LiveSchedule;

import schedule.ScheduleLiveFragment;

import session.SessionManager;

import network.HlsService;

import analytics.AnalyticsHelper;

import countdown.CountdownFinishRunnable;
import org.apache.commons.io.IOUtils;

/**
 * Implements several callback interfaces so one instance handles drawer navigation,
 * pull-to-refresh, upload progress, DialogHelper results, ExoPlayer state changes and adapter play
 * requests; many of these callbacks read or change the same public fields, so the order in which
 * they arrive matters.
 */
public class CurrentUserProfilePage extends BaseUpdateCheckActivity implements
        BottomNavigationView.OnNavigationItemSelectedListener,
        NavigationView.OnNavigationItemSelectedListener,
        SwipeRefreshLayout.OnRefreshListener,
        UploadVideoService.UploadListener,
        DialogHelper.PasscodeListener,
        Player.Listener,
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
    public FirebaseRemoteConfig firebaseRemoteConfig;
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
    public SimpleExoPlayer dialogPlayer;
    public ImageView uploadThumb;
    public GifImageView videoLoadingGif;
    public ImageView iv_insta;
    public ScheduleLiveFragment scheduleFragment;
    public ImageView profile_pic_foreground;
    public ExoPlayer player;
    public ImageView schedule_live;
    public Context appContext;
    public Button retryUploadButton;
    public RequestQueue requestQueue;
    public Button cancelUploadButton;
    public TextView user_follower;
    public Button editProfileButton;
    public TextView user_following;
    public TextViewWithImages messageView;
    public TextView tv_follower;
    public CircleImageView vb_user_pic;
    /**
     * Open reader on the cached playlist of the current video; prepareAndPlay and onResume close
     * the old reader and open a new one, and startPlaylistTask keeps reading from it line by line.
     */
    public BufferedReader bufferedReader;
    public TextView tv_following;
    public RelativeLayout rl_profile_self1;
    public TextView bio;
    public RecyclerView topic_rv;
    /**
     * Directory part of the current video URL, ending in a slash, set by prepareAndPlay and used
     * by SegmentDownloadTask to build segment download paths.
     */
    public String baseUrl;
    public LinearLayout errorContainer;
    public RelativeLayout uploadProgress;
    public Uri runningUri;
    public RelativeLayout error_obstructor;
    public GifImageView loadingGif;
    /**
     * Set by appendVideoIds when a repeated id is seen in the loaded list; that method only ever
     * sets it to true.
     */
    public boolean hasSameIds;
    public ProgressBar uploadStatusProgressBar;
    public DrawerLayout dl_drawer_layout;
    public NavigationView nav_view_dashboard;
    /**
     * Playlist file chosen by prepareAndPlay for the current video; onResume reopens it when
     * source says cache.
     */
    public File currentCacheFile;
    public SegmentDownloadTask segmentDownloadTask;
    /**
     * User whose videos are paged and shared; onActivityResult replaces it after an edit, and
     * loadNextPage and showShareDialog do nothing while it is null.
     */
    public User essentials;
    public Call<ResponseBody> downloadTsCall;
    public HlsService hlsService;
    public VideoAdapter videoAdapter;
    public File contentStorageDir;
    public ArrayList<V2VideoListViewItem> videoItems;
    /**
     * Set to true by prepareAndPlay before the previous video is torn down; startPlaylistTask and
     * prepareAndPlay cancel an executed segment download call only while it is true.
     */
    public boolean stopRequested;
    /**
     * Guards loadNextPage and onRefresh against overlapping page requests; loadNextPage sets it
     * when it queues a request and onCreate clears it.
     */
    public boolean loading;
    /**
     * Last line read from the cached playlist: prepareAndPlay and onResume read the first line to
     * validate the file, startPlaylistTask advances it to the next segment line, and
     * SegmentDownloadTask turns it into a file name.
     */
    public String currentIndexLine;
    public ArrayList<String> savedIds;
    public TextView schedule_live_tv;
    public String sessionId = "";
    public ApiHelper pageHelper = new ApiHelper();
    public boolean endReached = false;
    public Boolean scrolling = Boolean.FALSE;
    /**
     * Page number sent as page, and as page_next when repeats are found, to get_vb_list; onRefresh
     * resets it to 1.
     */
    public int page_next = 1;
    public boolean menuOpen = false;
    public boolean sessionInitialized = false;
    /**
     * Wall-clock millis marking the start of the current timing window: prepareAndPlay sets it
     * when a new video is prepared, and the first READY state resets it after logging the start-up
     * delay, so later TimePlayed events measure from real playback start.
     */
    public long startTimeStamp = 0L;
    /**
     * False from preparing a video until its first READY state; it decides whether StartPlaying is
     * logged and whether TimePlayed is reported on pause or switch.
     */
    public boolean startPlayTimeReported = false;
    /**
     * Adapter position of the video being played; the scroll listener moves it to the first
     * visible row, and every logging and playback path reads videoItems at this index.
     */
    public int currentVideoIndex = 0;
    public Handler handler = new Handler();
    /**
     * Polling task for checkPlaybackProgress, which reposts it on handler while a player exists.
     */
    public Runnable runnable = () -> checkPlaybackProgress(this);
    /**
     * Set in onPause and cleared in onResume; SegmentDownloadTask does no work while it is true,
     * which stops the cached segment walk in the background.
     */
    public Boolean paused = Boolean.FALSE;
    /**
     * Either cache or cdn, set by prepareAndPlay; onResume restarts the segment walk only when it
     * contains cache.
     */
    public String source = "cache";
    /**
     * Extra query parameters for the next get_vb_list request, rebuilt on each loadNextPage call
     * by appendVideoIds.
     */
    public String qParamsString = "";
    public Handler handlerD = new Handler();
    /**
     * Posted by onPause with a 5000 ms delay through handlerD.
     */
    public Runnable runnableD = new ProfileRunnable(this, 0);

    /**
     * Progress loop for the current player: it first removes any queued copy of runnable so at
     * most one stays pending, then, while both the adapter and the player exist, reposts itself
     * every 1000 ms. Once prepareAndPlay or onDestroy sets the player to null, the next run posts
     * nothing and the loop ends. An exception from the player is printed and ends the loop without
     * a repost.
     */
    public static void checkPlaybackProgress(CurrentUserProfilePage page) {
        page.handler.removeCallbacks(page.runnable);
        if (page.videoAdapter != null && page.player != null) {
            int currentPosition = (int) ((SimpleExoPlayer) page.player).getCurrentPosition() / 1000;
            try {
                if (Math.abs((int) (((SimpleExoPlayer) page.player).getDuration() / 1000L
                        - ((SimpleExoPlayer) page.player).getCurrentPosition() / 1000L)) == 1511828489) {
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
     * Uses ExoPlayer's numeric states, 2 buffering, 3 ready and 4 ended; 1, idle, and any other
     * value fall to the default branch and do nothing.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            // Buffering shows the page spinner and, when a current holder is set, the spinner
            // inside that row.
            case 2:
                Timber.tag("CurrentUserTest").d("player state STATE_BUFFERING " + videoLoadingGif);
                if (videoLoadingGif != null) {
                    videoLoadingGif.setVisibility(View.VISIBLE);
                }
                // currentHolder is the view holder for the row at currentVideoIndex, set by the
                // scroll listener or by prepareAndPlay, and it is null until one of them finds a
                // laid-out row.
                if (videoAdapter.currentHolder != null) {
                    videoAdapter.currentHolder.loadingGif.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                Timber.tag("CurrentUserTest").d("player state STATE_READY " + videoLoadingGif);
                if (videoLoadingGif != null) {
                    videoLoadingGif.setVisibility(View.GONE);
                }
                // Only once frames are ready is the row's thumbnail hidden and the player attached
                // to that row's PlayerView, so the thumbnail stays up through buffering.
                if (videoAdapter.currentHolder != null) {
                    videoAdapter.currentHolder.loadingGif.setVisibility(View.GONE);
                    VideoAdapter.VideoViewHolder holder = videoAdapter.currentHolder;
                    try {
                        holder.thumbnail.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    videoAdapter.currentHolder.playerView.setPlayer(player);
                }
                // Fallback for a cleared runnable; the field normally holds the lambda that calls
                // checkPlaybackProgress.
                if (runnable == null) {
                    runnable = new ProfileRunnable(this, 1);
                }
                // Starts the progress loop at once; a duplicate posted by a second READY is
                // removed on the next run of checkPlaybackProgress.
                handler.postDelayed(runnable, 0);
                // Runs once per prepared video: prepareAndPlay clears the flag, so the first READY
                // afterwards logs StartPlaying with the delay since startTimeStamp. For example,
                // prepared at 10000 ms and ready at 10850 ms gives 850 ms, which
                // AppUtils.formatDuration formats.
                if (!startPlayTimeReported) {
                    try {
                        int networkType = 0;
                        String netWorkName = "";
                        try {
                            // Any failure in the network lookup, such as no active network leaving
                            // activeNetwork null, keeps the type 0 and the name empty, and the
                            // event is still logged.
                            ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

                            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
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

                    // Restarts the timing window at the real start of playback and sets the flag,
                    // so onPause and logTimePlayed report TimePlayed from here and a second READY
                    // skips this block.
                    startTimeStamp = System.currentTimeMillis();
                    startPlayTimeReported = true;
                }
                break;
            // At the end the player rewinds to 0 and pauses instead of being released, so the same
            // video can be played again with onPlayPauseClicked; isPlayerPlaying then returns
            // false because playWhenReady is false.
            case 4:
                try {
                    if (player != null) {
                        ((BasePlayer) player).seekTo(0L);
                        ((SimpleExoPlayer) player).setPlayWhenReady(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Flips playWhenReady from the current isPlayerPlaying value and then reads it again, showing
     * the play button only when the player does not count as playing; buffering after a resume
     * already counts as playing, so the button hides at once.
     */
    @Override
    public void onPlayPauseClicked() {
        if (player != null) {
            ((SimpleExoPlayer) player).setPlayWhenReady(!isPlayerPlaying());
            if (isPlayerPlaying()) {
                videoAdapter.currentHolder.btnPlay.setVisibility(View.GONE);
            } else {
                videoAdapter.currentHolder.btnPlay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Requests the next page of this user's videos from get_vb_list with a Volley GET. The query
     * string is rebuilt on each call, emptied and then extended by appendVideoIds from the loaded
     * list, so an empty list sends only user_id and page. For example, essentials.id 42 and
     * page_next 1 give the base URL plus api/v1/get_vb_list/?user_id=42&page=1 followed by any
     * vb_score or same-id parameters. The response goes to ProfileRequestCallback with selector 2
     * and errors to PageResultObserver.
     */
    public final void loadNextPage() {
        qParamsString = "";
        if (videoItems != null && videoItems.size() > 0) {
            V2VideoListViewItem vbViewItem = videoItems.get(0);
            appendVideoIds(0);
        }
        if (essentials != null) {
            // The queue is created lazily and then reused; fetchProfile replaces it with a new
            // queue each time it runs.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(CurrentUserProfilePage.this);
            }
            RequestQueue pageRequestQueue = requestQueue;
            String newPath = AppConstants.baseUrl + "api/v1/" + "get_vb_list/?user_id=" +
                    essentials.id + "&page=" + page_next + qParamsString;
            Timber.tag("CurrentUserTest").d("url = %s", newPath);
            StringRequest updateRequest = new StringRequest(Request.Method.GET, newPath, new ProfileRequestCallback(this, 2), new PageResultObserver(this)) {
                @Override
                public Map<String, String> getHeaders() {
                    // The token is read from Paper when Volley asks for headers, not when the
                    // request is built; with no stored token the request goes out without an
                    // Authorization header.
                    String token = (String) Paper.book().read("access_token");
                    Map<String, String> headers = new HashMap<>();
                    if (token != null && !token.isEmpty()) {
                        headers.put("Authorization", "Bearer " + token);
                    }
                    return headers;
                }
            };
            // One page request at a time: the flag is set here and this method never clears it, so
            // another page loads only after something else resets loading. The request object
            // above is built even when it is then dropped.
            if (!loading) {
                loading = true;
                errorLoading.setVisibility(View.GONE);
                // Volley retry policy of 15000 ms initial timeout, up to 3 retries and backoff
                // multiplier 2; each retry adds twice the previous timeout, giving 15000, 45000,
                // 135000 and 405000 ms.
                updateRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 2.0F));
                pageRequestQueue.add(updateRequest);
                loadingGif.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Null-tolerant id accessor used by every video event logged here; a null item logs a null id.
     */
    public final String getItemId(V2VideoListViewItem video_item) {
        if (video_item != null) {
            return video_item.id;
        } else return null;
    }

    /**
     * Drawer item handler. Without a connection every item is ignored but still reported as
     * handled; otherwise each id starts an activity or runs an action, and true is returned on
     * every path, so the item always counts as selected.
     */
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        if (!isNetworkConnected()) {
            return true;
        }
        int menuId = menuItem.getItemId();

        Intent intent = null;

        switch (menuId) {
            case R.id.home: {
                Timber.tag("CurrentUserTest").d("goToTrending route 3");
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

            // go_live and logout are both blocked on API 26 and above while
            // AppConstants.cardSessionActive is set; below API 26 that flag is not checked.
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
                AnalyticsHelper activityHelper = new AnalyticsHelper();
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

                // The 1234 passed here is the choice id that onDialogConfirm and onDialogCancel
                // test for, so all three must change together.
                DialogHelper.showDialog(1234, this, this, title, message,
                        "Cancel", "Yes", true,
                        null, true, null);
                return true;
            }
        }

        return true;
    }

    /**
     * Builds a fresh FollowListDialog on each call and shows it under the tag dialog;
     * showFollowing differs only in the list type, and both overwrite followDialog.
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
     * The fragment instance is created once and kept in scheduleFragment; each call adds it over
     * container_body with a fade and puts the transaction on the back stack, so back removes it
     * again.
     */
    public final void showScheduleFragment() {
        if (scheduleFragment == null) {
            scheduleFragment = new ScheduleLiveFragment();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        trans.add(R.id.container_body, scheduleFragment, ScheduleLiveFragment.class.getSimpleName());
        trans.addToBackStack(ScheduleLiveFragment.class.getSimpleName());
        trans.commit();
    }

    /**
     * Switches playback to the video at currentVideoIndex. The order is: pause and rewind the old
     * player, log its TimePlayed if it had started, stop the segment walk of the old playlist,
     * release the player and reset the timing window, make sure currentHolder is set, log
     * ClickOnPlay, then choose a cached playlist or the remote URL, build a new ExoPlayer with
     * small buffers and prepare it with this activity as listener. Each step sits in its own try,
     * so a failure in one step does not skip the teardown in the next.
     */
    public void prepareAndPlay() {
        try {
            if (player != null) {
                ((BasePlayer) player).seekTo(0L);
                ((SimpleExoPlayer) player).setPlayWhenReady(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a video that reached READY has watch time to report; logTimePlayed reads the old
        // player's position, which is why this runs before the release below.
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
                logTimePlayed(netWorkName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Marks the old playlist as stopping; with the flag set, the check below and the one in
        // startPlaylistTask cancel an executed segment download call.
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

        // Releases the old player and drops the reference, which also ends the
        // checkPlaybackProgress loop on its next run. Clearing startPlayTimeReported lets the next
        // READY log StartPlaying and lets setPlayWhenReady(true) run further down.
        try {
            if (player != null) {
                ((BasePlayer) player).seekTo(0L);
                ((SimpleExoPlayer) player).setPlayWhenReady(false);
                ((SimpleExoPlayer) player).release();
                player = null;
            }

            startTimeStamp = System.currentTimeMillis();
            startPlayTimeReported = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // When currentHolder is null, the holder is looked up by adapter position, and it
            // stays null if that row is not laid out yet.
            if (videoAdapter.currentHolder == null) {
                VideoAdapter.VideoViewHolder holder = (VideoAdapter.VideoViewHolder) topic_rv
                        .findViewHolderForAdapterPosition(currentVideoIndex);
                Timber.tag("CurrentUserTest").d("setViewHolder holder= %s", holder);
                if (holder != null) {
                    videoAdapter.currentHolder = holder;
                }
            }
        } catch (Exception e) {
            Timber.tag("CurrentUserTest").e("setViewHolder e= %s", e.toString());
        }

        try {
            // ClickOnPlay carries the absolute wall-clock millis as its time value, while
            // StartPlaying and TimePlayed carry durations.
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
            LanguageUtils.logVideoEvent(CurrentUserProfilePage.this, getItemId(current_video), startTimeTemp + "", "ClickOnPlay", netWorkName, new JSONArray());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // While UploadVideoService runs, both cache branches below fall back to the remote URL, so
        // no cache file is read during an upload; if the check throws, running stays false.
        boolean running = false;
        try {
            running = AppUtils.isServiceRunning(UploadVideoService.class, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            String videoUrl = videoItems.get(currentVideoIndex).videoUrl;
            String comingFrom = videoItems.get(currentVideoIndex).comingFrom;

            // Splits the URL into the directory, kept in baseUrl for segment downloads, and the
            // last path part as the file name. For example a/b/index.m3u8 gives baseUrl a/b/ and
            // videoF index.m3u8; a URL with no slash gives an empty baseUrl and the whole string
            // as videoF.
            String[] urlSplit = videoUrl.split("/");
            baseUrl = "";

            for (int i = 0; i < urlSplit.length - 1; i++) {
                baseUrl += urlSplit[i] + "/";
            }

            String videoF = urlSplit[urlSplit.length - 1];

            File cacheDir = StorageUtils.getStorageDir(CurrentUserProfilePage.this);

            // This local contentStorageDir hides the field of the same name, which
            // SegmentDownloadTask fills on its own; both point at videoapp/.content under the
            // storage dir, created on first use with owner-only read and write.
            File contentStorageDir = new File(cacheDir.getAbsolutePath() + "/videoapp/.content");
            if (!contentStorageDir.exists()) {
                contentStorageDir.mkdirs();
                contentStorageDir.setWritable(true, true);
                contentStorageDir.setReadable(true, true);
            }

            final File videoFile = new File(contentStorageDir, videoF);

            // Track selection caps video at 30000000 bits per second and 1098 by 1080 pixels
            // without forcing the lowest bitrate.
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();
            DefaultTrackSelector.ParametersBuilder parametersBuilder = new DefaultTrackSelector.ParametersBuilder();
            parametersBuilder.setForceLowestBitrate(false);
            parametersBuilder.setMaxVideoBitrate(30000000);
            parametersBuilder.setMaxVideoSize(1098, 1080);
            trackSelector.setParameters(parametersBuilder.build());
            DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder();
            // Buffer durations: min 1000 ms, max 3000 ms, 1000 ms before playback and after rebuffer.
            loadControlBuilder.setBufferDurationsMs(1000, 3000, 1000, 1000);
            // The allocator trims on reset and hands out 65536-byte segments; a target of -1 lets
            // ExoPlayer compute the byte target, time is not put ahead of that byte limit, and
            // with no back buffer, media already played is dropped, so seeking back loads it
            // again.
            DefaultLoadControl loadControl = loadControlBuilder
                    .setAllocator(new DefaultAllocator(true, 64 * 1024))
                    .setTargetBufferBytes(-1)
                    .setPrioritizeTimeOverSizeThresholds(false)
                    .setBackBuffer(0, false)
                    .build();
            SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(this);
            playerBuilder.setLoadControl(loadControl);
            playerBuilder.setTrackSelector(trackSelector);
            player = playerBuilder.build();

            Uri currentVideo = null;
            // Items whose comingFrom contains the storage host play straight from videoUrl with no
            // cache lookup, and source keeps its previous value for them.
            if (comingFrom.contains("storage.videoapp.example")) {
                currentVideo = Uri.parse(videoUrl);
            } else {
                // Two cache layouts: transcoder URLs keep the playlist in the content dir under
                // the URL's own file name, and other URLs keep it under hls2000k named after the
                // second-to-last path part, so a/b/index.m3u8 maps to hls2000k/b.m3u8.
                if (videoUrl.contains("transcoder/lambda/et/")) {
                    currentCacheFile = videoFile;
                    // The cache is used only when the file exists, no upload runs and its first
                    // line is non-null, non-empty and free of the text null; otherwise playback
                    // uses the remote URL with source cdn.
                    if (videoFile.exists() && !running) {
                        try {
                            // The previous playlist reader is closed before a new one replaces it;
                            // the new reader stays open after the check because startPlaylistTask
                            // goes on reading from the second line.
                            IOUtils.closeQuietly(bufferedReader);
                            FileInputStream fis = new FileInputStream(videoFile);
                            bufferedReader = new BufferedReader(new InputStreamReader(fis));
                            currentIndexLine = bufferedReader.readLine();
                            if (currentIndexLine != null && !currentIndexLine.isEmpty() && !currentIndexLine.contains("null")) {
                                currentVideo = Uri.fromFile(videoFile);
                                source = "cache";
                                startPlaylistTask();
                            } else {
                                currentVideo = Uri.parse(videoUrl);
                                source = "cdn";
                            }

                        } catch (FileNotFoundException e) {
                            currentVideo = Uri.parse(videoUrl);
                            source = "cdn";
                            e.printStackTrace();
                        }
                    } else {
                        source = "cdn";
                        currentVideo = Uri.parse(videoUrl);
                    }
                } else {
                    currentCacheFile = new File(contentStorageDir, "/hls2000k/" + urlSplit[urlSplit.length - 2] + ".m3u8");
                    if (currentCacheFile.exists() && !running) {
                        try {
                            IOUtils.closeQuietly(bufferedReader);
                            FileInputStream fis = new FileInputStream(currentCacheFile);
                            bufferedReader = new BufferedReader(new InputStreamReader(fis));
                            currentIndexLine = bufferedReader.readLine();
                            if (currentIndexLine != null && !currentIndexLine.isEmpty() && !currentIndexLine.contains("null")) {
                                source = "cache";
                                currentVideo = Uri.fromFile(currentCacheFile);
                                startPlaylistTask();
                            } else {
                                currentVideo = Uri.parse(videoUrl);
                                source = "cdn";
                            }

                        } catch (FileNotFoundException e) {
                            currentVideo = Uri.parse(videoUrl);
                            source = "cdn";
                            e.printStackTrace();
                        }
                    } else {
                        source = "cdn";
                        currentVideo = Uri.parse(videoUrl);
                    }
                }

            }

            Timber.tag("CurrentUserTest").i("player: %s", currentVideo);

            // runningUri records the chosen URI; onResume uses it only to know that a video was
            // prepared before it restarts the cached segment walk.
            runningUri = currentVideo;

            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, "videoapp");
            MediaSource videoSource;
            try {
                // The media type follows the text .m3u8 in the chosen URI, HLS for playlists and
                // progressive otherwise; if building the HLS source throws, a progressive source
                // is tried for the same URI.
                if (currentVideo.toString().contains(".m3u8")) {

                    videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(currentVideo);
                } else {
                    videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(currentVideo);
                }
            } catch (Exception e) {
                e.printStackTrace();
                videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(currentVideo);
            }

            // startPlayTimeReported was cleared during teardown, so this normally starts playback
            // as soon as the player is ready; the listener is added before prepare so the first
            // state change reaches onPlayerStateChanged.
            if (!startPlayTimeReported) {
                ((SimpleExoPlayer) player).setPlayWhenReady(true);
            }

            ((SimpleExoPlayer) player).addListener(this);
            ((SimpleExoPlayer) player).prepare(videoSource, true, false);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One step of the cached playlist walk. In the background it resolves currentIndexLine: a
     * segment already on disk, or a line without .ts, publishes true, which on the UI thread calls
     * startPlaylistTask to read the next segment line and start a new task. A segment not on disk
     * is requested through HlsService, and SegmentDownloadCallback is given this task and the
     * target file. Segments are thus visited in playlist order, one task after another.
     */
    public class SegmentDownloadTask extends AsyncTask<Void, Boolean, Boolean> {

        @Override
        public Boolean doInBackground(Void... voids) {
            // While the activity is paused nothing is done and the walk stops here; onResume
            // restarts it from the top of the playlist.
            if (!paused) {
                try {
                    String videoUrl = videoItems.get(currentVideoIndex).videoUrl;
                    // A null line means the playlist reader reached its end, so the walk ends with
                    // this task.
                    if (currentIndexLine == null) {
                        return false;
                    }
                    if (currentIndexLine.contains(".ts")) {
                        // The field is filled on first use, because prepareAndPlay only sets a
                        // local variable of this name.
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

                        // The local segment path follows the playlist layout: directly in the
                        // content dir for transcoder URLs, under hls2000k otherwise.
                        if (videoUrl != null && videoUrl.contains("transcoder/lambda/et/")) {
                            videoFile = new File(contentStorageDir, currentIndexLine);
                        } else {
                            videoFile = new File(contentStorageDir, "/hls2000k/" + currentIndexLine);
                        }
                        if (videoFile.exists()) {

                            publishProgress(true);

                        } else {
                            if (hlsService == null) {
                                hlsService = HlsService.retrofit.create(HlsService.class);
                            }
                            if (videoUrl != null && videoUrl.contains("transcoder/lambda/et/")) {
                                // The request path is baseUrl with the CDN prefix removed plus the
                                // segment name, with hls1000k/ placed before the name for
                                // non-transcoder URLs.
                                downloadTsCall = hlsService.downloadSegment(baseUrl.replace("https://cdn.videoapp.example/elastic-transcoder/", "") + currentIndexLine);
                            } else {
                                downloadTsCall = hlsService.downloadSegment(baseUrl.replace("https://cdn.videoapp.example/elastic-transcoder/", "") + "hls1000k/" + currentIndexLine);
                            }

                            // The download is asynchronous and this path publishes no progress, so
                            // the task itself does not advance the walk; SegmentDownloadCallback
                            // receives the task and the target file.
                            downloadTsCall.enqueue(new SegmentDownloadCallback(this, videoFile));
                        }
                    } else {
                        // A line without .ts publishes true, so the next startPlaylistTask call
                        // reads on past it.
                        publishProgress(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The return value goes to the empty onPostExecute; results are reported only through
            // publishProgress.
            return false;
        }

        @Override
        public void onProgressUpdate(Boolean... values) {
            // Runs on the UI thread: true moves to the next segment, false cancels this task.
            if (values[0]) {
                Timber.tag("CurrentUserTest").i("doInBackground: %s", currentIndexLine);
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
     * Advances the cached playlist walk by one segment. It stops the previous download call, only
     * once stopRequested is set, and the previous task, reads lines from bufferedReader until one
     * contains .ts, and starts a new SegmentDownloadTask for it. For a playlist of #EXTM3U,
     * #EXTINF:2.0, seg0.ts, #EXTINF:2.0, seg1.ts, where prepareAndPlay already read #EXTM3U, the
     * first call lands on seg0.ts and the next on seg1.ts. At end of file the line is null and the
     * new task returns at once. bufferedReader must be open before the call, as prepareAndPlay and
     * onResume arrange.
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
                Timber.tag("CurrentUserTest").i("readTsFileReader: %s", currentIndexLine);
                currentIndexLine = bufferedReader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // execute() uses AsyncTask's serial executor, so the background work of successive segment
        // tasks never runs at the same time.
        segmentDownloadTask = new SegmentDownloadTask();
        segmentDownloadTask.execute();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 352 with RESULT_OK carries the edited user as changed_user; it replaces
        // essentials and refreshes the name, @username and bio. Pictures come from
        // AppConstants.profilePic when set, otherwise from the large and thumbnail URLs in
        // UserPrefs.
        if (requestCode == 352 && resultCode == RESULT_OK) {
            essentials = (User) data.getSerializableExtra("changed_user");

            display_name.setText(essentials.getName());
            usernameView.setText("@" + essentials.username);
            bio.setText(essentials.bio);
            if (AppConstants.profilePic != null) {
                Glide.with(this).load(AppConstants.profilePic).into(profile_pic);
                Glide.with(this).load(AppConstants.profilePic).into(vb_user_pic);
            } else {
                Glide.with(this).load(UserPrefs.getProfilePic(CurrentUserProfilePage.this)).into(profile_pic);
                Glide.with(this).load(UserPrefs.getProfilePicThumb(CurrentUserProfilePage.this)).into(vb_user_pic);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set after super.onCreate but before setContentView, which makes it apply to
        // the inflated layout.
        super.setTheme(R.style.LightTheme2020);

        // Get the ViewModel.
        viewModel = ViewModelProviders.of(this).get(ProfileViewModel.class);

        // requestWindowFeature must run before setContentView or Android throws; the try keeps
        // such a failure from stopping startup.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            Timber.tag("CurrentUserTest").e("onCreate: %s", e.toString());
        }
        setContentView(R.layout.activity_profile);
        // On every API level the status bar ends up visible although the window was first made
        // fullscreen: API 30 and above show it through the insets controller, older levels force
        // not-fullscreen and clear the flag.
        if (Build.VERSION.SDK_INT >= 30) {
            getWindow().getInsetsController().show(WindowInsets.Type.statusBars());
        } else {
            // Pre-Android 11
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        appContext = CurrentUserProfilePage.this;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // Screen size in pixels is written to AppConstants, static state shared across the
            // app.
            AppConstants.screenHeight = displayMetrics.heightPixels;
            AppConstants.screenWidth = displayMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        long interval = 0;
        // A fetch interval of 0 asks Remote Config for fresh values whatever the cache age; the
        // result goes to ProfileRequestCallback with selector 1, tied to this activity's
        // lifecycle.
        firebaseRemoteConfig.fetch(interval).addOnCompleteListener(this, new ProfileRequestCallback(this, 1));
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
        loadingGif = findViewById(com.facebook.common.R.id.progress_bar);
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
        topic_rv.setPadding(0, 0, 0, 140);
        ((Group) findViewById(R.id.group_own_profile)).setVisibility(View.VISIBLE);
        Glide.with(this).load(R.drawable.profile_selected).into(vb_user_pic);
        Glide.with(this).load(R.drawable.ic_home_unselected).into(homeButton);
        // Clicks are spread over three listener classes that each take this activity and an
        // integer selector; the same selector means different actions in different classes, so
        // class and number must stay paired when either changes.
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
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, dl_drawer_layout, R.string.open, R.string.close);
        dl_drawer_layout.addDrawerListener(actionBarDrawerToggle);
        // syncState reads whether the drawer at 8388611 (Gravity.START) is open.
        actionBarDrawerToggle.syncState();
        // The toggle is attached to the drawer only as a listener; its indicator icon is turned
        // off.
        actionBarDrawerToggle.setDrawerIndicatorEnabled(false);

        // A null tint list keeps the drawer menu icons in their own colours.
        nav_view_dashboard.setItemIconTintList(null);
        nav_view_dashboard.setNavigationItemSelectedListener(this);

        View headerLayout =
                nav_view_dashboard.getHeaderView(0);

        ImageView userImage = (CircleImageView) headerLayout.findViewById(R.id.user_profile_drawer);

        TextView userFullName = headerLayout.findViewById(R.id.user_full_name);

        TextView userName = headerLayout.findViewById(R.id.view_profile);
        String imgUrl = UserPrefs.getProfilePicThumb(this);
        try {
            if (AppConstants.profilePic != null) {
                Glide.with(this).load(AppConstants.profilePic).into(userImage);
            } else if (imgUrl != null && !imgUrl.isEmpty()) {
                Glide.with(this).asBitmap().load(imgUrl).into(userImage);
            } else {
                Glide.with(this).load(R.drawable.profile_selected).into(userImage);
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
        // The profile prompt is shown only when the profile is incomplete and the prompt-shown
        // preference is not set.
        if (!UserPrefs.isProfileComplete(CurrentUserProfilePage.this))
            if (!UserPrefs.isProfilePromptShown(CurrentUserProfilePage.this)) {
                UserPrefs.showProfilePrompt(CurrentUserProfilePage.this);
            }

        // Scheduling lives is hidden in all three places, the icon, its label and the drawer item,
        // though the icon and label keep their listeners; the drawer's go_live item follows
        // UserPrefs.canGoLive.
        schedule_live.setVisibility(View.GONE);
        schedule_live_tv.setVisibility(View.GONE);
        nav_view_dashboard = findViewById(R.id.nav_view_dashboard);
        nav_view_dashboard.getMenu().findItem(R.id.schedule_lives).setVisible(false);
        schedule_live.setOnClickListener(new ProfileActionClickListener(this, 5));
        schedule_live_tv.setOnClickListener(new ProfileNavigationClickListener(this, 5));
        nav_view_dashboard = findViewById(R.id.nav_view_dashboard);
        nav_view_dashboard.getMenu().findItem(R.id.go_live).setVisible(UserPrefs.canGoLive(CurrentUserProfilePage.this));


        try {
            // The avatar URL LiveData is observed with this activity as owner, so updates stop
            // when it is destroyed.
            viewModel.getAvatarUrl(UserPrefs.getUserId(this)).observe(this, new ProfileDataCallback(this, 1));
            // Cached values from Paper are shown before fetchProfile runs; each text is set only
            // when its cached string is non-empty, and pictures prefer AppConstants values over
            // stored URLs.
            String coverPic = (String) Paper.book().read("cover_pic");
            if (AppConstants.coverPic != null) {
                Glide.with(this).load(AppConstants.coverPic).into(this.coverPic);
            } else {
                if (coverPic != null && !coverPic.isEmpty()) {
                    Glide.with(this).asBitmap().load(coverPic).into(this.coverPic);
                }
            }
            String profilePic = UserPrefs.getProfilePic(CurrentUserProfilePage.this);
            if (AppConstants.profilePic != null) {
                Glide.with(this).load(AppConstants.profilePic).into(profile_pic);
            } else {
                if (profilePic != null && !profilePic.isEmpty()) {
                    Glide.with(this).asBitmap().load(profilePic).into(profile_pic);
                }
            }
            String userImageNew = UserPrefs.getProfilePicThumb(CurrentUserProfilePage.this);
            if (AppConstants.profilePic != null) {
                Glide.with(this).load(AppConstants.profilePic).into(vb_user_pic);
            } else {
                if (userImageNew != null && !userImageNew.isEmpty()) {
                    Glide.with(this).asBitmap().load(userImageNew).into(vb_user_pic);
                }
            }
            String totalViewsUserCache = (String) Paper.book().read("total_views_user_cache");
            if (totalViewsUserCache != null && !totalViewsUserCache.isEmpty()) {
                viewsCountView.setText(totalViewsUserCache);
            }

            String followerCountCache = (String) Paper.book().read("follower_count_user_cache");
            if (followerCountCache != null && !followerCountCache.isEmpty()) {
                user_follower.setText(followerCountCache);
                // An exact match on 1 picks the singular label; any other count string, including
                // 0, gets the plural.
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

            // Unboxing the stored Integer throws when the key is absent; as this is the last step
            // in the try, the cached header values above stay on screen and only the video count
            // is left unset.
            int vbCount = (Integer) Paper.book().read("vb_count_user_cache");

            videos.setText(String.valueOf(vbCount));
        } catch (Exception e) {
            Timber.tag("CurrentUserTest").i("setProfileDetails: ERROR %s", e.toString());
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


        // The adapter gets the id of the item at currentVideoIndex when the list has one,
        // otherwise an empty string; on a fresh start the list is empty and the index 0, so the
        // empty string is used.
        if (currentVideoIndex < videoItems.size()) {
            videoAdapter = new VideoAdapter(this, videoItems, getItemId(videoItems.get(currentVideoIndex)), sessionId);
        } else {
            videoAdapter = new VideoAdapter(this, videoItems, "", sessionId);
        }
        // A one-column GridLayoutManager, which extends LinearLayoutManager, so the cast in
        // onScrollStateChanged holds.
        layoutManager = new GridLayoutManager(this, 1);
        topic_rv.setLayoutManager(layoutManager);
        videoItems = new ArrayList<>();


        topic_rv.setAdapter(videoAdapter);
        videoAdapter.listener = this;

        if (currentVideoIndex < videoItems.size()) {
            topic_rv.scrollToPosition(currentVideoIndex);
        }
        topic_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // Paging trigger: after at least one drag, with no request in flight and the end
                // not reached, a page is requested when five or fewer rows remain after the last
                // visible one. For example, 20 items with the last visible at index 14 gives 20 <=
                // 20 and loads the next page.
                if (scrolling && !loading && !endReached
                        && totalItemCount <= (lastVisibleItem + 6)) {
                    loadNextPage();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // scrolling turns true on the first drag and is not cleared here, so layout
                // changes before any drag never trigger paging.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    scrolling = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When the list settles, the first visible row becomes the current video; -1
                    // for an empty list and the row already playing are ignored, and playback
                    // switches only if that row's holder can be found.
                    int firstItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    Timber.tag("CurrentUserTest").i("onScrollStateChanged: " + firstItem + " " + currentVideoIndex);
                    if (firstItem < 0) return;
                    if (firstItem == currentVideoIndex) return;
                    currentVideoIndex = firstItem;
                    Timber.tag("CurrentUserTest").i("onScrollStateChanged: " + firstItem + " " + currentVideoIndex);
                    VideoAdapter.VideoViewHolder holder = (VideoAdapter.VideoViewHolder) topic_rv
                            .findViewHolderForAdapterPosition(firstItem);
                    if (holder != null) {
                        Timber.tag("CurrentUserTest").i("onScrollStateChanged holder: %s", holder.itemView);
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

        // The session id is requested at most once per activity instance and only for a non-empty
        // stored user id.
        if (!sessionInitialized) {
            sessionInitialized = true;

            String userId = UserPrefs.getUserId(CurrentUserProfilePage.this);
            if (!userId.isEmpty()) {
                // Gets the session id for this user.
                viewModel.getSessionId(userId).observe(this, new ProfileDataCallback(this, 2));
            }
        }
    }


    /**
     * Chat opens only when enabled and either the device is below API 26 or AppConstants.inSession
     * is false; otherwise a toast gives the reason.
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
        // Stops the progress loop and releases the player before super.onDestroy; the static
        // upload listener is cleared only if it still points at this instance, so a newer instance
        // that registered in its onResume keeps receiving updates.
        handler.removeCallbacks(runnable);
        if (player != null) {
            ((SimpleExoPlayer) player).release();
            player = null;
        }
        super.onDestroy();
        try {
            if (UploadVideoService.uploadListener == this)
                UploadVideoService.uploadListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Paper is initialised before any book() read below.
        Paper.init(CurrentUserProfilePage.this);
        // A player dialog still showing resumes its own player here, matching the pause in
        // onPause.
        if (playerDialog != null) {
            if (playerDialog.isShowing()) {
                if (dialogPlayer != null) {
                    dialogPlayer.setPlayWhenReady(true);
                }
            }
        }

        String analyticsCategoryNew = getClass().getSimpleName();

        String analyticsActionNew = "STARTED";

        AnalyticsTracker.getInstance(this).trackEvent(analyticsCategoryNew, analyticsActionNew);
        // paused_time is written by onPause as a millisecond string. If the gap exceeds
        // AppConstants.sessionTimeout, the app restarts at TrendingFollowingPage: paused at
        // 1000000 and resumed at 2900000 with a timeout of 1800000 gives 1900000, over the limit.
        // A value that fails to parse is ignored, and the rest of onResume still runs after the
        // restart is started.
        String timeStampStr = (String) Paper.book().read("paused_time");
        if (timeStampStr != null && !timeStampStr.isEmpty()) {

            try {
                long timeStamp = Long.parseLong(timeStampStr);
                long sessionTimeout = AppConstants.sessionTimeout;
                if (System.currentTimeMillis() - timeStamp > sessionTimeout) {
                    Timber.tag("CurrentUserTest").d("goToTrending route 4");
                    Intent intent = new Intent(CurrentUserProfilePage.this, TrendingFollowingPage.class);
                    // NEW_TASK with CLEAR_TASK empties the current task, so this profile and the
                    // screens under it leave the back stack.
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
                Glide.with(this).load(AppConstants.coverPic).into(this.coverPic);
            } else {
                if (coverPic != null && !coverPic.isEmpty()) {
                    Glide.with(this).asBitmap().load(coverPic).into(this.coverPic);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The close_download flag written by dismissDownloadPanel keeps the upload panel hidden on
        // later resumes.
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
        // After a pause the cached segment walk restarts: the playlist is reopened from its first
        // line, the same validity check as in prepareAndPlay is applied, and startPlaylistTask
        // walks from the first segment again, with segments already on disk passed over without a
        // download. Remote sources are not touched here.
        if (paused) {
            if (runningUri != null) {
                if (source.contains("cache")) {
                    try {
                        IOUtils.closeQuietly(bufferedReader);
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
        // Clearing the flag lets SegmentDownloadTask do its work again; onPause sets it again.
        paused = false;
        // Re-registered on every resume, so upload callbacks reach the instance in front.
        UploadVideoService.uploadListener = this;
        try {
            // While the upload service runs, the panel shows its static state: an error message
            // shows the retry button with that message, otherwise the status text and progress;
            // the cancel button is hidden in both cases.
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
                Glide.with(appContext).load(AppConstants.profilePic).into(profile_pic);
                Glide.with(appContext).load(AppConstants.profilePic).into(vb_user_pic);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Adds paging hints to qParamsString from the list, starting at position. It compares each
     * later id with the first id, or, until a repeat is found, with the most recent id; a repeat
     * sets hasSameIds and adds that id to the list. For ids a, a, b from position 0 with page_next
     * 1, the string gains &page_next=1&same=1&ids followed directly by a,a, and then &vb_score=
     * with the last item's score. Without a repeat only &vb_score= is added. Errors are printed
     * and leave what was already added.
     */
    public void appendVideoIds(int position) {
        try {
            String sameId = videoItems.get(position).id;
            // The list always starts with the id at position, even when the repeat found later is
            // a different id: for a, b, b the result is a,b,.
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
            // hasSameIds is a field, so a value set by an earlier call adds these parameters here
            // as well.
            if (hasSameIds) {
                qParamsString += "&page_next=" + page_next;
                qParamsString += "&same=1";
                qParamsString += "&ids" + mIds;

            }
            // The score of the last loaded item is sent on every call that reaches this line.
            qParamsString += "&vb_score=" +
                    videoItems.get(videoItems.size() - 1).vbScore;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the profile share link from essentials.id and the username with spaces turned into
     * hyphens, so id 42 and username my name end in user/42/my-name. Each share target gets a
     * ShareClickListener with the link and its own selector from 0 to 6. The two image targets are
     * hidden when their apps, checked by package name, are not installed. Nothing is shown until
     * essentials is set.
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
            shareLinkBtn.setVisibility(View.VISIBLE);   // the older screens share this dialog without the link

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
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shareOnTelegram.getLayoutParams();
                shareOnTelegram.setLayoutParams(params);
            }

            if (!AppUtils.isAppInstalled("org.telegram.messenger", getPackageManager())) {
                shareOnTelegram.setVisibility(View.GONE);
            }

            shareDialog.show();
        }

    }


    /**
     * Counts down to liveSchedule.scheduledTime, compared as epoch millis with the current time.
     * More than one second ahead starts a CountDownTimer ticking every second that writes two
     * digits each for hours, minutes and seconds; one second or less hides the scheduled item.
     * With no schedule or no time nothing happens; onStart calls this and onStop cancels the
     * timer.
     */
    public final void startCountdown() {
        if (liveSchedule != null) {
            long scheduledTime = 0;
            if (liveSchedule.scheduledTime != null) {
                scheduledTime = liveSchedule.scheduledTime;
                long curTime = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
                Timber.tag("CurrentUserTest").d("seconds remaining: Start %s %s", scheduledTime, curTime);
                long dif = scheduledTime - curTime;
                if (dif > 1000) {
                    countDownTimer = new CountDownTimer(dif, 1000) {
                        @Override
                        public void onTick(long l) {
                            // Splits the remaining millis into hours, minutes and seconds, then
                            // into tens and units. For 3725000 ms: 3725 s, 1 hour, (3725 - 3600) /
                            // 60 = 2 minutes, 3725 - 120 - 3600 = 5 seconds, shown as 0 1 : 0 2 :
                            // 0 5. Hours above 99 put more than one digit in the tens view, so 123
                            // hours shows 12 and 3.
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

                            Timber.tag("CurrentUserTest").d("seconds remaining: %s %s : %s %s : %s %s", hr1, hr2, min1, min2, sec1, sec2);
                            tv_hr.setText(String.valueOf(hr1));
                            tv_hr1.setText(String.valueOf(hr2));
                            tv_min.setText(String.valueOf(min1));
                            tv_min2.setText(String.valueOf(min2));
                            tv_sec.setText(String.valueOf(sec1));
                            tv_sec2.setText(String.valueOf(sec2));
                        }

                        @Override
                        public void onFinish() {
                            // A timer started on the main thread calls onFinish there, so
                            // runOnUiThread runs the runnable at once.
                            runOnUiThread(new CountdownFinishRunnable(CurrentUserProfilePage.this));
                        }
                    }.start();
                } else {
                    item_scheduled.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Records the pause: schedules runnableD after 5000 ms, sets paused so the segment walk stops,
     * logs TimePlayed for a started video, pauses playback, and stores paused_time for the session
     * timeout check in onResume.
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
                // TimePlayed uses the player position in ms while a player exists, else the
                // wall-clock time since startTimeStamp, and carries startTimeStamp as the session
                // start.
                if (player != null) {
                    startTime = ((SimpleExoPlayer) player).getCurrentPosition();
                }
                V2VideoListViewItem current_video = videoItems.get(currentVideoIndex);
                LanguageUtils.logVideoSession(CurrentUserProfilePage.this, getItemId(current_video), startTime + "", "TimePlayed", netWorkName, new JSONArray(), startTimeStamp + "");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (player != null) {
            ((SimpleExoPlayer) player).setPlayWhenReady(false);
        }

        // Stored as a string because onResume reads it back as a String and parses it with
        // Long.parseLong.
        Paper.book().write("paused_time", System.currentTimeMillis() + "");
        if (playerDialog != null) {
            if (playerDialog.isShowing()) {
                if (dialogPlayer != null) {
                    dialogPlayer.setPlayWhenReady(false);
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

    /**
     * An open drawer on the END side is closed first, so only the next back press leaves the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (dl_drawer_layout.isDrawerOpen(Gravity.END)) {
            dl_drawer_layout.closeDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * No active network counts as disconnected.
     */
    public final boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Logout for choice 1234. The session manager is stopped and emptied, a few Paper values and
     * the stored id and tokens are read, the whole book is destroyed, and the kept values are
     * written back: language, defaulting to Hindi, dark_mode, code, on_boarding, installer_package
     * and, when present, last_campaign_popup_date, login_mails and interest_ids. The reads must
     * stay before the destroy or those values are lost. LogoutTokenListener gets the id and tokens
     * read before the wipe once the messaging token is deleted.
     */
    @Override
    public void onDialogConfirm(int choiceInt) {
        if (choiceInt == 1234) {
            Paper.init(CurrentUserProfilePage.this);
            SessionManager sessionManager = SessionManager.getInstance();
            sessionManager.stop();
            sessionManager.clear();
            sessionManager.session = null;
            sessionManager.sessionData.setValue(null);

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
            // The three cache folders cleared are the content dir and its hls2000k and hlsAudio
            // subfolders; the content dir is created first when absent so the calls have a folder
            // to list.
            File cacheDir = StorageUtils.getStorageDir(CurrentUserProfilePage.this);

            File dir = new File(cacheDir + "/videoapp/.content");
            if (!dir.exists()) {
                dir.mkdirs();
                dir.setWritable(true, true);
                dir.setReadable(true, true);
            }
            clearFiles(dir);
            clearFiles(new File(dir, "/hls2000k"));
            clearFiles(new File(dir, "/hlsAudio"));
            //Clear the paper db fully.
            Paper.book().destroy();
            Paper.book().write("language", language);
            Paper.book().write("dark_mode", darkMode);
            Paper.book().write("code", code);
            Paper.book().write("on_boarding", onBoardingFlag);

            if (last_campaign_popup_date != null && !last_campaign_popup_date.isEmpty()) {
                Paper.book().write("last_campaign_popup_date", last_campaign_popup_date);
            }

            Paper.book().write("installer_package", installPackage);

            Timber.tag("CurrentUserTest").d("LoginMail %s", loginMails);
            if (loginMails != null) {
                Paper.book().write("login_mails", loginMails);
            }
            if (selectedInterest != null) {
                Paper.book().write("interest_ids", selectedInterest);
            }
            // Marks the app logged out and logs the WebEngage user out before the messaging token
            // is deleted.
            AppConstants.isLoggedIn = false;
            WebEngage.get().user().logout();
            FirebaseMessaging.getInstance().deleteToken().addOnSuccessListener(new LogoutTokenListener(this, userId, refreshToken,
                    accessToken));

        }
    }

    /**
     * Cancelling the logout prompt still sets RESULT_OK as the activity result; other choice ids
     * are ignored.
     */
    @Override
    public void onDialogCancel(int choiceInt) {
        if (choiceInt == 1234) {
            setResult(RESULT_OK);
        }
    }

    /**
     * Deletes the plain files directly inside a folder and leaves subfolders and their contents,
     * which is why logout calls it for each subfolder in turn. A path that is not a directory is
     * left alone, and a failure while listing is caught and printed.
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
     * INVISIBLE rather than GONE keeps the overlay in the layout, and making it clickable lets it
     * take taps meant for the content beneath while the add menu is open.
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

    /**
     * Opens LivePage with key_client_role set to 1.
     */
    public final void openLivePage() {
        Intent intent = new Intent(CurrentUserProfilePage.this, LivePage.class);
        intent.putExtra("key_client_role", 1);

        startActivity(intent);
    }

    /**
     * Requests get_profile with a Volley GET; ProfileDataCallback with selector 0 gets the
     * response and ProfileRequestCallback with selector 0 the error. Each call builds a new
     * RequestQueue and stores it in requestQueue, which loadNextPage then reuses. Unlike
     * loadNextPage it does not check loading, so onCreate and onRefresh each queue their own
     * request.
     */
    public final void fetchProfile() {

        requestQueue = Volley.newRequestQueue(appContext);
        Timber.tag("CurrentUserTest").i("getProfile: called");
        String newPath = AppConstants.baseUrl + "api/v1/" + "get_profile";
        Timber.tag("CurrentUserTest").d("getProfile url = %s", newPath);
        StringRequest updateRequest = new StringRequest(Request.Method.GET, newPath, new ProfileDataCallback(this, 0), new ProfileRequestCallback(this, 0)) {
            @Override
            public Map<String, String> getHeaders() {
                // Same header rule as loadNextPage; the log shows only whether a token exists.
                String token = (String) Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if (token != null && !token.isEmpty()) {
                    headers.put("Authorization", "Bearer " + token);
                }
                Timber.tag("CurrentUserTest").d("getProfile getHeaders %s", token == null ? null : "<redacted>");

                return headers;
            }
        };

        updateRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 2.0F));
        requestQueue.add(updateRequest);
    }

    /**
     * Pull-to-refresh: with no page request in flight, paging goes back to page 1, the error panel
     * is hidden, the profile is fetched again and the loaded video list is emptied; during a load
     * only the spinner is stopped. The spinner is turned off at once in both cases, not when data
     * arrives.
     */
    @Override
    public void onRefresh() {

        if (!loading) {
            endReached = false;
            page_next = 1;
            errorContainer.setVisibility(View.GONE);
            fetchProfile();
            if (videoItems != null) {
                videoItems.clear();
                Timber.tag("CurrentUserTest").i("onRefresh: Topic is cleared %s", videoItems.size());

            }

        }
        refreshLayout.setRefreshing(false);
    }

    /**
     * Counts as playing when a player exists, is neither ended (4) nor idle (1) and wants to play,
     * so buffering with playWhenReady set counts as playing; any exception reads as not playing.
     */
    public final boolean isPlayerPlaying() {
        boolean isPlayerPlaying = false;
        try {
            if (player != null && ((SimpleExoPlayer) player).getPlaybackState() != 4 && ((SimpleExoPlayer) player).getPlaybackState() != 1 && ((SimpleExoPlayer) player).getPlayWhenReady()) {
                isPlayerPlaying = true;
            }
        } catch (Exception e) {

        }
        return isPlayerPlaying;

    }

    /**
     * Upload callbacks go to the UI thread through runOnUiThread, so UploadProgressTask and
     * UploadMessageTask can update views whatever thread the service calls from.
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

    /**
     * The adapter's play request runs the full teardown in prepareAndPlay, so the current video
     * starts again from the beginning with a new player.
     */
    @Override
    public void onPlayRequested() {
        prepareAndPlay();
    }

    /**
     * Stores the choice so onResume keeps the panel hidden, then hides it now.
     */
    public final void dismissDownloadPanel() {
        Paper.book().write("close_download", "yes");
        if (uploadProgress != null) {
            uploadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Duration is the player position in ms while a player exists, else the wall-clock time since
     * startTimeStamp; videoItems must hold currentVideoIndex, or get throws to the caller, which
     * prepareAndPlay catches.
     */
    public final void logTimePlayed(String netWorkName) {
        long startTime = System.currentTimeMillis() - startTimeStamp;
        if (player != null) {
            startTime = ((SimpleExoPlayer) player).getCurrentPosition();
        }
        LanguageUtils.logVideoSession(this, getItemId(videoItems.get(currentVideoIndex)), "" + startTime, "TimePlayed", netWorkName, new JSONArray(), startTimeStamp + "");
    }

    /**
     * Opens or closes the add menu: the add button rotates, the overlay is shown or hidden, and
     * the two action buttons animate in or out with the live button delayed after the video
     * button; menuOpen keeps the new state for the next toggle.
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
