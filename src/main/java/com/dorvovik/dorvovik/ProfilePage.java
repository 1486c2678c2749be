/*
 * Shows one user's profile page. It works out which user to show from the launching intent or an
 * app link, requests the profile and that user's video list over Volley, and binds the results
 * into the header views and a paged RecyclerView. A single ExoPlayer serves the item at
 * currentPosition: stopPlayback releases the previous player and builds a new one, reading from
 * either the remote URL or a locally cached HLS playlist. For a cached playlist, readTsPlaylist
 * and the inner TsPlaylistLoader walk the file line by line through the shared playlistReader,
 * currentPlaylistLine, tsCall and tsLoader, queuing downloads for segment files not yet on disk.
 * The lifecycle methods pause and resume that walk, log play time, mirror UploadVideoService in a
 * banner, and run a countdown to a scheduled live event.
 */
package com.dorvovik.dorvovik;

import com.google.android.exoplayer2.source.TrackGroupArray;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelKt;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import analytics.AnalyticsHelper;

import api.TsDownloadApi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Request;
import com.dorvovik.dorvovik.base.BaseUpdateCheckActivity;
import com.dorvovik.dorvovik.bolo_new.ui.helper_views.TextViewWithImages;
import com.dorvovik.dorvovik.bolo_new.ui.login.LoginPage;
import com.dorvovik.dorvovik.data.UserActions;
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;
import com.dorvovik.dorvovik.servies.UploadVideoService;
import com.google.android.exoplayer2.BasePlayer;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.device.DeviceInfo;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import config.AppConstants;
import core.UserProfileInfo;
import core.VideoByte;

import followers.FollowListDialog;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import helpers.DialogHelper;
import utils.StorageUtils;

import io.paperdb.Paper;

import profile.BanAdminsConfigListener;
import profile.ProfileResponseListener;
import profile.ProfilePlaybackTick;
import profile.ProfileClickListener;
import profile.ProfileActionClickListener;
import profile.ProfileOptionClickListener;
import profile.ProfileSearchErrorListener;
import profile.ProfileResultListener;
import profile.ProfileSuccessListener;
import profile.ResultLiveData;
import profile.ProfileUploadProgressRunnable;
import profile.ReportUserRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import live.ScheduledLive;

import notifications.NotificationViewModel;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import pl.droidsonroids.gif.GifImageView;

import profile.ProfileViewModel;

import retrofit2.Call;

import session.SessionUtils;

import resource.Resource;

import timber.log.Timber;

import utils.AnalyticsTracker;
import utils.ApiHelper;
import utils.AppUtils;
import utils.LanguageUtils;

import videos.ProfileVideoAdapter;
import org.apache.commons.io.IOUtils;

/**
 * One instance serves as every listener it hands out: addListener(this) on each new player,
 * UploadVideoService.listener in onResume, followListDialog.listener, videoAdapter.callback, and
 * the dialogs shown with this as their listener. All those callbacks therefore read and write the
 * same fields below. TsPlaylistLoader.doInBackground and the getParams and getHeaders overrides of
 * the Volley requests run off the main thread. They read these fields, and doInBackground also
 * assigns contentDir, downloadApi and tsCall.
 */
public class ProfilePage extends BaseUpdateCheckActivity implements SwipeRefreshLayout.OnRefreshListener,
        FollowListDialog.Listener, UploadVideoService.UploadListener, DialogHelper.PasscodeListener, Player.Listener,
        ProfileVideoAdapter.Callback {
    public static final int DEFAULT_STATE;
    public TextView instaCountText;
    public ConstraintLayout scheduledLayout;
    public ShapeableImageView scheduledUserImage;
    public TextViewWithImages scheduledUserName;
    public TextView followerLabel;
    /**
     * hourTensText, hourOnesText, minuteTensText, minuteOnesText, secondTensText and
     * secondOnesText each show one decimal digit of the countdown built in startLiveCountdown,
     * tens then ones for hours, minutes and seconds.
     */
    public TextView hourTensText;
    public TextView followingLabel;
    public TextView hourOnesText;
    public TextView goToTrendingText;
    public TextView minuteTensText;
    public TextView uploadStatusText;
    public TextView minuteOnesText;
    public TextView usernameText;
    public TextView secondTensText;
    public LottieAnimationView emptyAnimation;
    public TextView secondOnesText;
    public TextViewWithImages nameText;
    public ImageView profilePic;
    /**
     * Only startTime is read, by startLiveCountdown, as epoch milliseconds. A null object or a
     * null startTime starts no timer and leaves scheduledLayout as it is.
     */
    public ScheduledLive scheduledLive;
    public ImageView coverPic;
    /**
     * Holds the countdown started in startLiveCountdown. onStop cancels it and the next onStart
     * builds a new one, so a stop and start pair does not leave two timers ticking.
     */
    public CountDownTimer countDownTimer;
    public ImageView uploadThumbnail;
    public View failedLayout;
    public ImageView banButton;
    /**
     * liveDialog and livePlayer are handled as a pair. onResume and onPause toggle livePlayer's
     * playWhenReady only while liveDialog is showing, and onDestroy releases livePlayer whether or
     * not the dialog exists.
     */
    public Dialog liveDialog;
    public ImageView backButton;
    public PlayerView livePlayerView;
    public ImageView shareButton;
    public SimpleExoPlayer livePlayer;
    public ImageView reportButton;
    public GifImageView loadingGif;
    public ImageView liveRing;
    public RecyclerView videoRecyclerView;
    public RelativeLayout mainLayout;
    public LinearLayout errorLayout;
    public LottieAnimationView loadingAnimation;
    public RelativeLayout uploadLayout;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The player for the item at currentPosition. stopPlayback releases the previous one and
     * builds a fresh SimpleExoPlayer, and onDestroy releases the last. Callers cast it to
     * SimpleExoPlayer or BasePlayer, so any replacement must be a SimpleExoPlayer. It is null
     * between a release and the next build, and each dereference here checks for that first.
     */
    public ExoPlayer player;
    public Button followButton;
    public Button unfollowButton;
    public Button retryButton;
    public Button ignoreButton;
    public TextViewWithImages messageButton;
    public ApiHelper apiHelper;
    /**
     * Open reader over playlistFile, shared by stopPlayback, onResume and readTsPlaylist. Each
     * reopen closes the old reader quietly first, and readTsPlaylist moves it forward to the next
     * segment line.
     */
    public BufferedReader playlistReader;
    public String userId;
    public Dialog dialog;
    /**
     * videoUrl with its last path segment removed, always ending in '/'. stopPlayback builds it,
     * and TsPlaylistLoader puts it in front of segment names when requesting downloads.
     */
    public String videoBaseUrl;
    public GifImageView progressGif;
    public UserProfileInfo user;
    public ClipboardManager clipboardManager;
    /**
     * Uri last handed to the player, either the remote URL or a local file. onResume restarts the
     * cached segment walk only when this is non-null.
     */
    public Uri playingUri;
    public TextView viewsCountText;
    /**
     * Ids the logged-in user follows, as strings. initViews loads them and bindProfileDetails
     * reloads them on every bind.
     */
    public ArrayList<String> followingIds;
    public ArrayList<String> savedItems;
    public TextView followerCountText;
    public ProfileVideoAdapter videoAdapter;
    public TextView followingCountText;
    /**
     * Items shown by the adapter, indexed by currentPosition. stopPlayback, onPlayerStateChanged,
     * onPause, logTimePlayed and TsPlaylistLoader all read the entry at currentPosition, and each
     * of those reads sits inside a try, so an out-of-range index there is printed and skipped.
     */
    public ArrayList<VideoByte> videos;
    public TextView bioText;
    /**
     * Local playlist for the current item. stopPlayback sets it before choosing between cache and
     * network, and onResume reopens it.
     */
    public File playlistFile;
    public TextView videoCountText;
    /**
     * Guards paging: fetchVideoList returns at once while it is true and sets it just before
     * queuing a request. onRefresh and the scroll listener check it too, so this page starts one
     * page request at a time.
     */
    public boolean isLoading;
    /**
     * tsLoader is the loader for the current playlist line, and tsCall the segment download it
     * last enqueued. readTsPlaylist, stopPlayback and onDestroy cancel them before starting new
     * work or leaving the page.
     */
    public TsPlaylistLoader tsLoader;
    public Call<ResponseBody> tsCall;
    public TsDownloadApi downloadApi;
    /**
     * Directory for cached playlists and segments. TsPlaylistLoader creates it lazily at the same
     * relative path stopPlayback uses, and keeps it for the life of the page.
     */
    public File contentDir;
    /**
     * Set by stopPlayback. readTsPlaylist and stopPlayback cancel an already executed tsCall only
     * while this is true.
     */
    public boolean playbackSwitched;
    /**
     * The playlist line being handled: the first line right after a reopen, then each segment line
     * readTsPlaylist stops on. It is null once the reader reaches the end, which makes the loader
     * return without further work.
     */
    public String currentPlaylistLine;
    public ProgressBar uploadProgressBar;
    public GridLayoutManager layoutManager;
    public FollowListDialog followListDialog;
    public ProfileViewModel viewModel;
    public NotificationViewModel notificationViewModel;
    public ImageView instaButton;
    /**
     * Set when initViews takes its userId from intent data. onResume then skips the idle-timeout
     * redirect to the trending page.
     */
    public boolean openedFromLink = false;
    /**
     * userScrolled, isLoggedIn and reachedEnd are Boolean objects, unboxed wherever they are
     * tested. userScrolled turns true on the first drag and enables the paging check in
     * onScrolled.
     */
    public Boolean userScrolled = false;
    public Boolean isLoggedIn = false;
    /**
     * Paging stops while this is true; onRefresh sets it back to false.
     */
    public Boolean reachedEnd = false;
    /**
     * Next page number for fetchVideoList, starting at 1, and onRefresh resets it to 1. Page 1
     * shows the full-screen progressGif; later pages post ProfileListRunnable to the list instead.
     */
    public int page = 1;
    /**
     * Set by the first followUser call that queues a request. While it stays set, later calls
     * build a request but do not queue it.
     */
    public boolean followRequested = false;
    public String searchName = "";
    public String accessToken = "";
    public String topicId = "";
    public boolean scheduleFlag = false;
    public boolean liveLinkOpened;
    /**
     * True when the page came from intent data, a following extra or a watch-live link.
     * onBackPressed then starts TrendingFollowingPage as the root of a cleared task.
     */
    public boolean fromLinkCheck;
    /**
     * playStartTime and playbackStarted work as a pair. stopPlayback resets the time and clears
     * the flag. The first STATE_READY logs StartPlaying with the gap since that time and then sets
     * both. onPause and stopPlayback log TimePlayed only while the flag is set.
     */
    public long playStartTime;
    public boolean playbackStarted;
    /**
     * Adapter index of the item that owns the player; the scroll listener moves it to the first
     * visible item.
     */
    public int currentPosition;
    public Handler progressHandler;
    /**
     * Tick posted to progressHandler. The constructor builds it with argument 0, and
     * onPlayerStateChanged builds one with argument 1 only if it is null. onDestroy removes any
     * pending post.
     */
    public Runnable progressRunnable;
    /**
     * Boolean object, false from the constructor. onPause sets it and onResume clears it.
     * TsPlaylistLoader checks it first and does nothing while it is true, which halts the segment
     * walk.
     */
    public Boolean isPaused;
    /**
     * Either "cache" or "cdn"; onResume resumes the segment walk only when it contains "cache".
     */
    public String videoSource;
    /**
     * Set once the topic lookup in initViews is queued, so the lookup is not repeated while it
     * stays set.
     */
    public boolean topicRequested;
    /**
     * True until the first bindProfileDetails. That call alone subscribes to checkLiveStatus and
     * clears the flag, so later binds add no observer.
     */
    public boolean firstBind;
    /**
     * Extra query text appended raw after the page number in fetchVideoList. When non-empty it has
     * to start with '&' to form a separate parameter.
     */
    public String pageQuery;
    /**
     * Created by the first fetchVideoList and reused for every later page; onDestroy stops it.
     * Every other request here makes a new queue.
     */
    private RequestQueue videoListQueue;

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * Handles one playlist line per instance. A segment already on disk, or any line that is not a
     * segment, publishes TRUE, so onProgressUpdate calls readTsPlaylist, which cancels this task
     * and starts a fresh one on the next segment. A missing segment instead enqueues a download
     * with a TsDownloadCallback holding this loader and the target file, and this task publishes
     * nothing for it. doInBackground always returns false and onPostExecute ignores that value.
     */
    public class TsPlaylistLoader extends AsyncTask<Void, Boolean, Boolean> {
        public TsPlaylistLoader() {
        }

        @Override
        public Boolean doInBackground(Void[] voids) {
            // A paused page publishes nothing here, so the chain of loaders stops on this line
            // until onResume restarts it.
            if (!ProfilePage.this.isPaused) {
                try {
                    String videoUrl = ProfilePage.this.videos.get(ProfilePage.this.currentPosition).videoUrl;
                    // A null line means the reader reached the end of the playlist, so the walk
                    // stops here.
                    if (ProfilePage.this.currentPlaylistLine == null) {
                        return false;
                    }
                    // Any line without ".ts" takes the else branch below and is passed over
                    // straight away.
                    if (ProfilePage.this.currentPlaylistLine.contains(".ts")) {
                        // contentDir is built once per page, on the first segment. Its path
                        // matches the one stopPlayback uses, so cached playlists and their
                        // segments share one directory.
                        if (ProfilePage.this.contentDir == null) {
                            File file = StorageUtils.getStorageDir(ProfilePage.this);
                            ProfilePage.this.contentDir = new File(file.getAbsolutePath() + "/videoapp/.content");
                            if (!ProfilePage.this.contentDir.exists()) {
                                ProfilePage.this.contentDir.mkdirs();
                                ProfilePage.this.contentDir.setWritable(true, true);
                                ProfilePage.this.contentDir.setReadable(true, true);
                            }
                        }
                        // Playlists whose URL contains the transcoder path keep segments directly
                        // in contentDir; others keep them under an hls2000k subfolder. For the
                        // line "seg_3.ts" that gives contentDir/seg_3.ts or
                        // contentDir/hls2000k/seg_3.ts.
                        File file2 = videoUrl != null && videoUrl.contains("transcoder/lambda/et/") ? new File(ProfilePage.this.contentDir, ProfilePage.this.currentPlaylistLine) : new File(ProfilePage.this.contentDir, "/hls2000k/" + ProfilePage.this.currentPlaylistLine);
                        if (file2.exists()) {
                            publishProgress(Boolean.TRUE);
                        } else {
                            // downloadApi is created once from the shared Retrofit client and
                            // reused by every later loader of this page.
                            if (ProfilePage.this.downloadApi == null) {
                                ProfilePage.this.downloadApi = TsDownloadApi.client.create(TsDownloadApi.class);
                            }
                            if (videoUrl != null && videoUrl.contains("transcoder/lambda/et/")) {
                                // The request path is videoBaseUrl with its fixed CDN prefix
                                // removed, followed by the segment name. For playlists outside the
                                // transcoder path an hls1000k folder is inserted in between.
                                ProfilePage.this.tsCall = ProfilePage.this.downloadApi.download(ProfilePage.this.videoBaseUrl.replace("https://cdn.videoapp.example/elastic-transcoder/", "") + ProfilePage.this.currentPlaylistLine);
                            } else {
                                ProfilePage.this.tsCall = ProfilePage.this.downloadApi.download(ProfilePage.this.videoBaseUrl.replace("https://cdn.videoapp.example/elastic-transcoder/", "") + "hls1000k/" + ProfilePage.this.currentPlaylistLine);
                            }
                            // enqueue returns at once and the download completes asynchronously.
                            // tsCall keeps the call so stopPlayback, readTsPlaylist and onDestroy
                            // can cancel it.
                            ProfilePage.this.tsCall.enqueue(new TsDownloadCallback(this, file2));
                        }
                    } else {
                        publishProgress(Boolean.TRUE);
                    }
                    return false;
                } catch (Exception e) {
                    // Any failure, for example currentPosition past the end of videos, is printed
                    // and ends this step with nothing published, which stops the walk.
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        public void onProgressUpdate(Boolean[] boolArr) {
            // TRUE advances to the next segment on the main thread; FALSE cancels this task. The
            // relays below can publish either value from outside.
            if (boolArr[0]) {
                Timber.tag("ProfileActivity").i("doInBackground: %s", ProfilePage.this.currentPlaylistLine);
                ProfilePage.this.readTsPlaylist();
            } else {
                cancel(true);
            }
            super.onProgressUpdate(boolArr);
        }

        @Override
        public void onPostExecute(Boolean bool) {
        }

        /**
         * Static relays that call the protected publishProgress for a given loader. The array
         * passed must really be a Boolean[], or the cast throws ClassCastException. The three
         * bodies are identical.
         */
        public static void relayProgressOne(TsPlaylistLoader loader, Object[] objArr) {
            loader.publishProgress((Boolean[]) objArr);
        }

        public static void relayProgressTwo(TsPlaylistLoader loader, Object[] objArr) {
            loader.publishProgress((Boolean[]) objArr);
        }

        public static void relayProgressThree(TsPlaylistLoader loader, Object[] objArr) {
            loader.publishProgress((Boolean[]) objArr);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * The player-listener callbacks from here down only pass their arguments on to the listener's
     * default methods. Real behaviour lives in onPlayerStateChanged, and onAudioSessionIdChanged
     * does nothing. ExoPlayer 2.14.2 has no onPlayerErrorChanged or
     * onTrackSelectionParametersChanged callback, so those two are never called and do nothing.
     */
    public void onPlayerErrorChanged(ExoPlaybackException exoPlaybackException) {
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    /**
     * runOnUiThread runs the runnable at once when already on the main thread and posts it
     * otherwise. The view work in ProfileUploadProgressRunnable therefore always happens on the
     * main thread, whichever thread the service calls from.
     */
    @Override
    public void onUploadResult(int height, String url, boolean success, String location) {
        try {
            runOnUiThread(new ProfileUploadProgressRunnable(this, location, url, height, success));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    /**
     * Adapter callback for a play request. stopPlayback releases the old player and then builds
     * and starts a new one for currentPosition, so this both stops and restarts playback.
     */
    @Override
    public void onPlayRequested() {
        stopPlayback();
    }

    public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Player.Listener.super.onPlayerError(error);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
        Player.Listener.super.onAvailableCommandsChanged(availableCommands);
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

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Player.Listener.super.onTracksChanged(trackGroups, trackSelections);
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        Player.Listener.super.onPlaybackStateChanged(state);
    }

    @Override
    public void onSeekProcessed() {
        Player.Listener.super.onSeekProcessed();
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Player.Listener.super.onLoadingChanged(isLoading);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.Listener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override
    public void onCues(List cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int reason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(reason);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    /**
     * Only request code 9077 acts. It queues a POST (method 1) to the report endpoint on a fresh
     * Volley queue; ReportUserRequest builds the request and the two listeners receive the result.
     */
    @Override
    public void onDialogConfirm(int requestCode) {
        if (requestCode == 9077) {
            Volley.newRequestQueue(this).add(new ReportUserRequest(this, 1, AppConstants.baseUrl + "api/v1/" + "report/", new ProfileSuccessListener(this, 2), ProfileReportErrorListener.LOG_ONLY));
        }
    }

    /**
     * Same thread hand-off as onUploadResult, here for ProfileUploadResultRunnable with the
     * playlist and the loader flag.
     */
    @Override
    public void onUploadStatus(String playlist, boolean isLoader) {
        try {
            runOnUiThread(new profile.ProfileUploadResultRunnable(this, playlist, isLoader));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats the field initializers and fills the remaining defaults. new Handler() binds
     * progressHandler to the looper of the thread that constructs the activity, which Android does
     * on the main thread, so ticks run there.
     */
    public ProfilePage() {
        Boolean bool = Boolean.FALSE;
        this.userScrolled = bool;
        this.isLoggedIn = bool;
        this.reachedEnd = bool;
        this.page = 1;
        this.followRequested = false;
        this.searchName = "";
        this.accessToken = "";
        this.topicId = "";
        this.scheduleFlag = false;
        this.liveLinkOpened = false;
        this.fromLinkCheck = false;
        this.playStartTime = 0L;
        this.playbackStarted = false;
        this.currentPosition = 0;
        this.progressHandler = new Handler();

        this.progressRunnable = new ProfilePlaybackTick(this, 0);
        this.isPaused = bool;
        this.videoSource = "cache";
        this.topicRequested = false;
        this.firstBind = true;
        this.pageQuery = "";
    }

    public static void schedulePositionUpdate(ProfilePage profilePage) {
        // removeCallbacks drops every pending post of this runnable, so repeated calls leave at
        // most one tick queued.
        profilePage.progressHandler.removeCallbacks(profilePage.progressRunnable);
        if (profilePage.videoAdapter != null && profilePage.player != null) {
            ((SimpleExoPlayer) profilePage.player).getCurrentPosition();
            try {
                Handler handler;
                Runnable runnable;
                if (Math.abs((int) ((((SimpleExoPlayer) profilePage.player).getDuration() / 1000L) - ((SimpleExoPlayer) profilePage.player).getCurrentPosition() / 1000L)) == 1511828489) {
                    handler = profilePage.progressHandler;
                    runnable = profilePage.progressRunnable;
                } else {
                    handler = profilePage.progressHandler;
                    runnable = profilePage.progressRunnable;
                }
                // Queues the next tick one second later. With no adapter or no player nothing is
                // queued, and ticking stops until progressRunnable is posted again, as
                // onPlayerStateChanged does on STATE_READY.
                handler.postDelayed(runnable, 1000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Flips playWhenReady to the opposite of isPlayerPlaying, then reads isPlayerPlaying again to
     * set the icon, so the icon reflects the state after the change. Example: in STATE_ENDED the
     * first read is false and playWhenReady becomes true, but the second read is still false, so
     * the icon stays visible. activeHolder must be set, because it is used without a null check.
     */
    @Override
    public void togglePlayback() {
        ExoPlayer currentPlayer = this.player;
        if (currentPlayer != null) {
            ((SimpleExoPlayer) currentPlayer).setPlayWhenReady(!isPlayerPlaying());
            if (isPlayerPlaying()) {
                videoAdapter.activeHolder.playIcon.setVisibility(View.GONE);
            } else {
                videoAdapter.activeHolder.playIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Null-safe: a null item gives a null id, which the logging calls receive as is.
     */
    public final String getVideoId(VideoByte videoBytesUser) {
        return videoBytesUser != null ? videoBytesUser.id : null;
    }

    /**
     * A null player, state 1 or state 4, or a false getPlayWhenReady() all count as not playing.
     * An exception while querying the player counts as not playing too.
     */
    public final boolean isPlayerPlaying() {
        try {
            return (this.player == null || ((SimpleExoPlayer) this.player).getPlaybackState() == 4 || ((SimpleExoPlayer) this.player).getPlaybackState() == 1 || !((SimpleExoPlayer) this.player).getPlayWhenReady()) ? false : true;
        } catch (Exception e) {}
        return false;
    }

    /**
     * thumbnail=true rewrites the URL to a sized variant on the media host and retries through
     * ProfilePictureRetryRunnable on failure. A URL without that prefix is loaded unchanged.
     * thumbnail=false loads a bitmap with no retry. Both use a 60 s timeout. A null URL throws
     * inside the try and is only printed.
     */
    public final void loadImageInto(ImageView imageView, boolean thumbnail, String str) {
        try {
            // Glide.with throws for a destroyed activity, so a late call after finishing returns
            // here instead.
            if (isFinishing() || isDestroyed()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            (thumbnail ? ((RequestBuilder) Glide.with(this)
                    .load(str.replace("https://media.videoapp.example/", "http://media.videoapp.example/200x300/"))
                    .timeout(60000)).listener(new RequestListener() {
                @Override
                public boolean onLoadFailed(GlideException error, Object model, Target target, boolean isFirstResource) {
                    // retry loading the image a second later
                    new Handler().postDelayed(new profile.ProfilePictureRetryRunnable(this, imageView, str), 1000L);
                    // Returning false lets Glide still run its normal failure handling on the
                    // target after the retry is scheduled.
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    // false lets Glide set the loaded image on the view as usual.
                    return false;
                }
            }) : (RequestBuilder) Glide.with(this).asBitmap().load(str).timeout(60000)).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one page of the user's videos, with results going to ProfileResultListener(this, 3)
     * and errors to ProfileResponseListener(this, 2). The URL needs user to be set. A null user
     * throws before isLoading is set, so the error is logged and a later call can try again.
     */
    public final void fetchVideoList() {
        if (!this.isLoading) {
            if (this.page > 1) {
                // Later pages show the in-list loader, posted so it runs after the current layout
                // pass.
                this.videoRecyclerView.post(new profile.ProfileListRunnable(this));
            } else {
                this.progressGif.setVisibility(View.VISIBLE);
            }
            try {
                if (this.videoListQueue == null) {
                    this.videoListQueue = Volley.newRequestQueue(this);
                }
                RequestQueue queue = this.videoListQueue;
                // The URL carries user.id, page and pageQuery. For user 42 on page 3 with an empty
                // pageQuery it ends in "?user_id=42&page=3".
                Request<String> request = new StringRequest(Request.Method.GET, AppConstants.baseUrl + "api/v1/get_vb_list/?user_id=" + this.user.id + "&page=" + this.page + this.pageQuery, new ProfileResultListener(this, 3), new ProfileResponseListener(this, 2)) {

                    @Override
                    public Map<String, String> getHeaders() {
                        // Runs on Volley's network thread when the request is sent, so the token
                        // is read at send time. An absent or empty token sends no Authorization
                        // header.
                        String str = (String) Paper.book().read("access_token");
                        HashMap<String, String> hashMap = new HashMap<>();
                        if (str != null && !str.isEmpty()) {
                            hashMap.put("Authorization", "Bearer " + str);
                        }
                        return hashMap;
                    }

                };
                this.isLoading = true;
                this.emptyAnimation.setVisibility(View.GONE);
                // 15 s first timeout, 3 retries, backoff 2. Volley adds twice the current timeout
                // on each retry, so the four attempts get 15 s, 45 s, 135 s and 405 s.
                request.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 2.0f));
                queue.add(request);
            } catch (Exception e) {
                Timber.tag("ProfileActivity").e("fetchVideoBytesUser %s", e.toString());
            }
        }
    }

    /**
     * Analytics is recorded on every call, before the followRequested check, while the POST is
     * queued only when that flag is clear. The form body carries the profile's id as a string.
     */
    public final void followUser() {
        new AnalyticsHelper().trackUserFollowed(this.user);
        RequestQueue queue = Volley.newRequestQueue(this);
        Request<String> request = new StringRequest(Request.Method.POST, AppConstants.baseUrl + "api/v1/" + "follow_user/", new ProfileSuccessListener(this, 3), new ProfileResultListener(this, 4)) {

            @Override
            public Map<String, String> getParams() {
                HashMap hashMap = new HashMap();
                hashMap.put("user_following_id", "" + ProfilePage.this.user.id);
                return hashMap;
            }

            @Override
            public Map<String, String> getHeaders() {
                String str = (String) Paper.book().read("access_token");
                HashMap<String, String> hashMap = new HashMap<>();
                if (str != null && !str.isEmpty()) {
                    hashMap.put("Authorization", "Bearer " + str);
                }
                return hashMap;
            }
        };
        if (!this.followRequested) {
            this.followRequested = true;
            try {
                // Zero retries: a single attempt with a 10 s timeout.
                request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 2.0f));
            } catch (Exception e) {
                e.printStackTrace();
            }
            queue.add(request);
        }
    }

    /**
     * Precedence is verified, then super star, then red tick, so a user with several flags gets
     * only the first token. bindProfileDetails appends the token to the display name; null means
     * no badge.
     */
    public final String getVerifiedBadge() {
        UserProfileInfo clipInfo = this.user;
        if (clipInfo != null) {
            if (clipInfo.isVerified) {
                return "[img src=bluetick/]";
            }
            if (clipInfo.isSuperStar) {
                return "[img src=super_star/]";
            }
            if (clipInfo.isRedTick) {
                return "[img src=redtick/]";
            }
        }
        return null;
    }

    /**
     * State 2 (buffering) shows both loaders and returns. State 4 (ended) rewinds to 0 and pauses,
     * so a finished video waits on its first frame. State 1 (idle) does nothing. State 3 (ready)
     * runs the rest of the method.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == 2) {
            Timber.tag("ProfileActivity").d("player state STATE_BUFFERING " + this.loadingGif);
            if (this.loadingGif != null) {
                this.loadingGif.setVisibility(View.VISIBLE);
            }
            // The adapter must exist here; activeHolder may not, and a missing holder only skips
            // the per-item loader.
            ProfileVideoAdapter.ViewHolder holder = this.videoAdapter.activeHolder;
            if (holder != null) {
                holder.loader.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }

        if (playbackState != 3) {
            if (playbackState == 4) {
                try {
                    ExoPlayer currentPlayer = this.player;
                    if (currentPlayer != null) {
                        ((BasePlayer) currentPlayer).seekTo(0L);
                        ((SimpleExoPlayer) this.player).setPlayWhenReady(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        Timber.tag("ProfileActivity").d("player state STATE_READY " + this.loadingGif);
        if (this.loadingGif != null) {
            this.loadingGif.setVisibility(View.GONE);
        }
        ProfileVideoAdapter.ViewHolder holder = this.videoAdapter.activeHolder;
        if (holder != null) {
            holder.loader.setVisibility(View.GONE);
            ProfileVideoAdapter.ViewHolder activeHolder = this.videoAdapter.activeHolder;
            try {
                activeHolder.thumbnail.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The player is attached to the item's PlayerView only once it is ready, so the
            // thumbnail covers the item until then.
            this.videoAdapter.activeHolder.playerView.setPlayer(this.player);
        }
        // The tick is posted to run on the next loop pass. schedulePositionUpdate removes every
        // pending post of this runnable before requeueing, so repeated ready states leave no extra
        // copies once it runs.
        if (this.progressRunnable == null) {
            this.progressRunnable = new ProfilePlaybackTick(this, 1);
        }
        this.progressHandler.postDelayed(this.progressRunnable, 0);
        if (!this.playbackStarted) {
            try {
                String networkSpeed = "";
                try {
                    // getActiveNetworkInfo returns null when no network is active; the resulting
                    // exception is caught and the network type stays empty.
                    NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    networkSpeed = AppUtils.getNetworkType(activeNetworkInfo.getType(), activeNetworkInfo.getSubtype());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Gap from the last stopPlayback to the first ready state. Example: playStartTime
                // 10,000 and now 10,850 gives 850 ms, which AppUtils.formatDuration formats before
                // it is logged as StartPlaying. playStartTime is then reset, so TimePlayed counts
                // from this moment.
                long elapsed = System.currentTimeMillis() - this.playStartTime;
                LanguageUtils.logVideoEvent(this, getVideoId(this.videos.get(this.currentPosition)), AppUtils.formatDuration(elapsed), "StartPlaying", networkSpeed, new JSONArray());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            this.playStartTime = System.currentTimeMillis();
            this.playbackStarted = true;
        }
    }

    /**
     * Tries six fixed user-link prefixes in order, http and https for each of three hosts. The
     * first prefix found anywhere in the URI is removed, and the text up to the next '/' is the
     * id. Example: a known prefix followed by "4821/videos" gives "4821". Any other URI gives
     * null, and a null uri throws.
     */
    public final String parseUserIdFromUri(Uri uri) {
        if (uri.toString().contains("https://www.videoapp.example/user/")) {
            return uri.toString().replace("https://www.videoapp.example/user/", "").split("/")[0];
        }
        if (uri.toString().contains("https://www.liveapp.example/user/")) {
            return uri.toString().replace("https://www.liveapp.example/user/", "").split("/")[0];
        }
        if (uri.toString().contains("https://links.liveapp.example/user/")) {
            return uri.toString().replace("https://links.liveapp.example/user/", "").split("/")[0];
        }
        if (uri.toString().contains("http://www.videoapp.example/user/")) {
            return uri.toString().replace("http://www.videoapp.example/user/", "").split("/")[0];
        }
        if (uri.toString().contains("http://www.liveapp.example/user/")) {
            return uri.toString().replace("http://www.liveapp.example/user/", "").split("/")[0];
        }
        if (uri.toString().contains("http://links.liveapp.example/user/")) {
            return uri.toString().replace("http://links.liveapp.example/user/", "").split("/")[0];
        }
        return null;
    }

    /**
     * POSTs the user_id form field on a new Volley queue each call, with no Authorization header
     * and the same 15 s, 3-retry policy as the video list. getParams runs on Volley's thread, so
     * it sends userId as it stands at send time.
     */
    public final void fetchUserProfile() {
        Timber.tag("ProfileActivity").i("on Response get user id : %s", this.userId);
        RequestQueue queue = Volley.newRequestQueue(this);
        Request<String> request = new StringRequest(Request.Method.POST, AppConstants.baseUrl + "api/v1/" + "get_userprofile/", new ProfileSuccessListener(this, 0), new ProfileResultListener(this, 0)) {

            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<>();
                Timber.tag("ProfileActivity").i("getParams: %s", ProfilePage.this.userId);
                hashMap.put("user_id", ProfilePage.this.userId);
                return hashMap;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 2.0f));
        queue.add(request);
    }

    /**
     * Fills the header from user and then requests the current video page. Every call rebuilds the
     * click listeners and reloads followingIds. user must be non-null for everything after the
     * loaders are hidden, and user.profilePic must be non-null, since isEmpty is called on it
     * without a check.
     */
    public final void bindProfileDetails() {
        Timber.tag("ProfileActivity").i("is_live:%s", this.user);
        // Subscribes with this activity as lifecycle owner, so the observer stops with the page.
        if (this.firstBind) {
            this.firstBind = false;
            this.viewModel.checkLiveStatus(userId).observe(this, new ProfileResponseListener(this, 3));
        }

        this.progressGif.setVisibility(View.GONE);
        this.loadingAnimation.setVisibility(View.GONE);
        try {
            // A finishing page still hides its loaders but skips the binding.
            if (isFinishing() || isDestroyed()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UserProfileInfo clipInfo = this.user;
        if (clipInfo != null) {
            // An empty picture URL loads nothing and also drops the picture's click handler.
            if (!clipInfo.profilePic.isEmpty()) {
                loadImageInto(this.profilePic, true, this.user.profilePic);
            } else {
                this.profilePic.setOnClickListener(null);
            }
            Timber.tag("ProfileActivity").i("is_live:%s", this.user.isLive);
            // A live user gets the ring overlay and no outline. Otherwise the ring is hidden but
            // keeps its space, and the grey outline is drawn.
            if (this.user.isLive) {
                this.liveRing.setVisibility(View.VISIBLE);
                this.profilePic.setBackground(null);
            } else {
                this.liveRing.setVisibility(View.INVISIBLE);
                this.profilePic.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.circle_outline_grey, getTheme()));
            }
            Timber.tag("ProfileActivity").i("setProfileDetails: coverpic = %s", this.user.coverPic);
            if (this.user.coverPic != null && !this.user.coverPic.isEmpty()) {
                Glide.with(this).load(this.user.coverPic).into(this.coverPic);
            }
            String displayName = this.user.getName();
            String verifiedBadge = getVerifiedBadge();
            if (verifiedBadge != null) {
                displayName = displayName + verifiedBadge;
            }
            this.nameText.setText(displayName);
            String str = "@" + this.user.username;
            this.usernameText.setText(str);
            if (this.user.bio == null || this.user.bio.isEmpty()) {
                this.bioText.setVisibility(View.GONE);
            } else {
                Timber.tag("ProfileActivity").d("setting user bio " + this.user.bio);
                this.bioText.setText(this.user.bio);
                this.bioText.setVisibility(View.VISIBLE);
            }
            this.viewsCountText.setText(this.user.viewCount);
            // followerCount is a string: exactly "1" picks the singular label, while "0", "2" or
            // "1,000" pick the plural.
            this.followerLabel.setText(this.user.followerCount.equals("1") ? getResources().getString(R.string.follower) : getResources().getString(R.string.followers));
            // On the viewer's own profile the follow and message buttons are hidden; the ids are
            // compared as strings.
            if (LanguageUtils.getUserId(this).equals("" + this.user.id)) {
                this.followButton.setVisibility(View.GONE);
                this.messageButton.setVisibility(View.GONE);
            } else {
                this.followButton.setVisibility(View.VISIBLE);
                this.messageButton.setVisibility(View.VISIBLE);
            }
            this.unfollowButton.setVisibility(View.GONE);
            this.followButton.setOnClickListener(new ProfileActionClickListener(this, 3));
            this.unfollowButton.setOnClickListener(new ProfileClickListener(this, 2));
            this.reportButton.setOnClickListener(new ProfileOptionClickListener(this, 2));
            this.messageButton.setOnClickListener(new ProfileActionClickListener(this, 4));
            this.user.isFollowing = false;
            // The loop both refreshes followingIds and, on a match with the profile's id, swaps
            // follow for unfollow.
            for (String followingId : this.followingIds = LanguageUtils.getFollowingIds(this)) {
                if (("" + this.user.id).equals(followingId)) {
                    this.followButton.setVisibility(View.GONE);
                    this.unfollowButton.setVisibility(View.VISIBLE);
                    this.user.isFollowing = true;
                }
            }
            this.followerCountText.setText(String.valueOf(this.user.followerCount));
            this.followingCountText.setText(String.valueOf(this.user.followingCount));
            // isFollowing is worked out a second time, here against userId rather than user.id,
            // and the button swap above stays as it was.
            this.user.isFollowing = false;
            for (String followingId : this.followingIds) {
                if (this.userId.equals(followingId)) {
                    this.user.isFollowing = true;
                }
            }
            // follower_user is a comma-separated id list kept in Paper. Example: "12,45,78" with
            // profile id 45 relabels the follow button as follow back. A missing value leaves the
            // list empty.
            if (!this.user.isFollowing) {
                ArrayList arrayList = new ArrayList();
                Paper.init(this);
                String str2 = (String) Paper.book().read("follower_user");
                if (str2 != null) {
                    arrayList = new ArrayList(Arrays.asList(str2.split(",")));
                }
                if (arrayList.contains("" + this.user.id)) {
                    this.followButton.setText(getResources().getString(R.string.follow_back));
                }
            }
            this.videoCountText.setText("" + this.user.videoCount);
            this.followerLabel.setOnClickListener(new ProfileClickListener(this, 3));
            this.followerCountText.setOnClickListener(new ProfileOptionClickListener(this, 3));
            this.followingCountText.setOnClickListener(new ProfileActionClickListener(this, 5));
            this.followingLabel.setOnClickListener(new ProfileClickListener(this, 4));
            if (this.user.coverPic == null || this.user.coverPic.isEmpty()) {
                this.coverPic.setOnClickListener(null);
            } else {
                this.coverPic.setOnClickListener(new ProfileOptionClickListener(this, 4));
            }
            // Requests whatever page is current, so a rebind also refetches that page.
            fetchVideoList();
        }
    }

    /**
     * Picks the name as the display name, else "@" plus the username, else the word "user".
     * Request code 9087 comes back to onDialogPositiveClick.
     */
    public final void showLiveNotifyDialog() {
        UserProfileInfo clipInfo = this.user;
        String name;
        if (clipInfo != null && clipInfo.getName() != null && !this.user.getName().isEmpty()) {
            name = this.user.getName();
        } else {
            UserProfileInfo current = this.user;
            name = current != null && current.username != null ? "@" + this.user.username : "user";
        }
        DialogHelper.showDialog(9087, this, this, "", "We will notify you when " + name + " goes live again!", "View More Lives",
                true, null, null);
    }

    /**
     * Both list dialogs are stored in followListDialog, so the field refers to whichever list
     * opened last. Each needs user set and records the viewed user's id in UserActions.
     */
    public final void showFollowersDialog() {
        this.followListDialog = new FollowListDialog();
        this.followListDialog.isLoggedIn = this.isLoggedIn;
        this.followListDialog.listener = this;
        this.followListDialog.userId = this.user.id + "";
        this.followListDialog.setListType("follower");
        this.followListDialog.show(getSupportFragmentManager(), "dialog");
        UserActions actions = AnalyticsTracker.getUserActions(this);
        String clickedUserId = Integer.toString(this.user.id);
        actions.setProfile_viewed_followers(clickedUserId);
    }

    /**
     * Same flow as showFollowersDialog, with the following list and its own analytics setter.
     */
    public final void showFollowingDialog() {
        this.followListDialog = new FollowListDialog();
        this.followListDialog.isLoggedIn = this.isLoggedIn;
        this.followListDialog.listener = this;
        this.followListDialog.userId = this.user.id + "";
        this.followListDialog.setListType("following");
        this.followListDialog.show(getSupportFragmentManager(), "dialog");
        UserActions actions = AnalyticsTracker.getUserActions(this);
        String clickedUserId = Integer.toString(this.user.id);
        actions.setProfile_viewed_following(clickedUserId);
    }

    /**
     * The result comes back to onActivityResult under request code 1555.
     */
    public final void openLoginPage() {
        startActivityForResult(new Intent(this, LoginPage.class), 1555);
    }

    @Override
    public void onDialogPositiveClick(int requestCode) {
        // Clears the whole task, makes TrendingFollowingPage its root, then finishes this page.
        if (requestCode == 9087) {
            Intent intent = new Intent(this, TrendingFollowingPage.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The live dialog's player is resumed only while the dialog is showing, mirroring onPause.
        Dialog currentDialog = this.liveDialog;
        if (currentDialog != null && currentDialog.isShowing()) {
            SimpleExoPlayer exoPlayer = this.livePlayer;
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(true);
            }
        }
        AnalyticsTracker.getUserActions(this).setTimeRecord(getClass().getSimpleName(), "STARTED");
        try {
            Paper.init(this);
            String str = (String) Paper.book().read("paused_time");
            // Idle-timeout redirect: with a stored time T written by onPause, the trending page
            // starts when now minus T exceeds AppConstants.sessionTimeoutMs. Pages opened from a
            // link skip this. A non-numeric stored value throws NumberFormatException, which is
            // only printed. This page is not finished here.
            if (!this.openedFromLink && str != null && !str.isEmpty()) {
                try {
                    if (System.currentTimeMillis() - Long.parseLong(str) > AppConstants.sessionTimeoutMs) {
                        Timber.tag("ProfileActivity").d("start ForYouActivity onResume");
                        Intent intent = new Intent(this, TrendingFollowingPage.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String str2 = (String) Paper.book().read("access_token");
            String str3 = (String) Paper.book().read("guest_user");
            // Logged in means a non-empty token and a guest_user value other than "1". With no
            // token the viewer counts as logged out whatever guest_user holds.
            if (str2 != null && !str2.isEmpty()) {
                this.accessToken = str2;
                this.isLoggedIn = !(str3 != null && !str3.isEmpty() && str3.equals("1"));
            } else {
                this.accessToken = "";
                this.isLoggedIn = false;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Read outside the try above; hideDownloadBanner writes the "yes" that hides the banner.
        String str4 = (String) Paper.book().read("close_download");
        if (str4 != null && str4.equals("yes")) {
            RelativeLayout relativeLayout = this.uploadLayout;
            if (relativeLayout != null) {
                relativeLayout.setVisibility(View.GONE);
            }
        }

        // Resumes the cached segment walk. The playlist is reopened from its first line, and
        // readTsPlaylist skips forward to the first segment. Segments already on disk pass without
        // downloading.
        // Cleared before the walk is restarted, because the loader does no work while this is true.
        boolean wasPaused = this.isPaused;
        this.isPaused = false;
        if (wasPaused && this.playingUri != null && this.videoSource.contains("cache")) {
            try {
                IOUtils.closeQuietly(this.playlistReader);
                // playlistFile must have been set by an earlier stopPlayback; otherwise opening it
                // throws and the walk is not resumed.
                this.playlistReader = new BufferedReader(new InputStreamReader(new FileInputStream(this.playlistFile)));
                this.currentPlaylistLine = this.playlistReader.readLine();
                String str5 = this.currentPlaylistLine;
                // Only the first line is read here, and readTsPlaylist reads on from the second,
                // so the first line never counts as a segment. An empty first line, or one
                // containing "null", leaves the walk stopped.
                if (str5 != null && !str5.isEmpty() && !this.currentPlaylistLine.contains("null")) {
                    readTsPlaylist();
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }

        // A static slot, so whichever page resumed last gets the upload callbacks; onDestroy sets
        // it to null.
        UploadVideoService.listener = this;
        try {
            // Mirrors UploadVideoService's static state while it runs. An error message shows the
            // error text and the retry button; otherwise the status text and progress are shown.
            // The ignore button is hidden in both cases.
            if (AppUtils.isServiceRunning(UploadVideoService.class, this)) {
                RelativeLayout relativeLayout2 = this.uploadLayout;
                if (relativeLayout2 != null) {
                    relativeLayout2.setVisibility(View.VISIBLE);
                }

                Button button = this.ignoreButton;
                if (button != null) {
                    button.setVisibility(View.GONE);
                }
                String str6 = UploadVideoService.errorMessage;
                if (str6 == null || str6.isEmpty()) {
                    TextView textView = this.uploadStatusText;
                    if (textView != null) {
                        textView.setText(UploadVideoService.statusMessage);
                    }

                    ProgressBar progressBar = this.uploadProgressBar;
                    if (progressBar != null) {
                        progressBar.setProgress(UploadVideoService.progress);
                    }
                } else {
                    TextView textView2 = this.uploadStatusText;
                    if (textView2 != null) {
                        textView2.setText(UploadVideoService.errorMessage);
                    }

                    Button button2 = this.retryButton;
                    if (button2 != null) {
                        button2.setVisibility(View.VISIBLE);
                    }

                }
                ImageView imageView = this.uploadThumbnail;
                if (imageView != null && UploadVideoService.thumbnailPath != null) {
                    imageView.setImageURI(Uri.parse(UploadVideoService.thumbnailPath));
                }
            }
        } catch (Exception e4) {
            e4.printStackTrace();
        }
    }

    /**
     * The stored "yes" is read by every later onResume, which keeps the banner hidden there too.
     */
    public final void hideDownloadBanner() {
        Paper.book().write("close_download", "yes");
        RelativeLayout relativeLayout = this.uploadLayout;
        if (relativeLayout != null) {
            relativeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first and finishes the page as usual. For link-opened pages the
        // trending page is then started as the root of a cleared task.
        super.onBackPressed();
        Timber.tag("ProfileActivity").d("gototrending fromLinkCheck %s", this.fromLinkCheck);
        if (this.fromLinkCheck) {
            Intent intent = new Intent(this, TrendingFollowingPage.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // setTheme and requestWindowFeature(1), the no-title feature, must come before
        // setContentView, which throws if the feature is requested later. The main layout stays
        // hidden behind the loading animation until initViews or the watch-live path continues.
        setTheme(R.style.LightTheme2020);
        requestWindowFeature(1);
        setContentView(R.layout.activity_profile_user);
        Paper.init(this);
        this.mainLayout = (RelativeLayout) findViewById(R.id.rl_main);
        this.loadingAnimation = (LottieAnimationView) findViewById(R.id.av_loading);
        this.mainLayout.setVisibility(View.GONE);
        this.viewModel = ViewModelProviders.of(this).get(ProfileViewModel.class);
        this.loadingAnimation.setVisibility(View.VISIBLE);
        // Only an intent with an action, and with data whose text contains "user" and whose intent
        // query parameter equals watchlive in any case, takes the live path. Every other launch
        // runs initViews.
        if (getIntent() == null || getIntent().getAction() == null || getIntent().getData() == null
                || !getIntent().getData().toString().contains("user")
                || getIntent().getData().getQueryParameter("intent") == null
                || !getIntent().getData().getQueryParameter("intent").toLowerCase(Locale.ROOT).equals("watchlive")) {
            Timber.tag("ProfileActivity").d("handleAppLink viewSetOnCreate1");
            initViews();
            return;
        }
        this.loadingAnimation.playAnimation();
        String linkUserId = parseUserIdFromUri(getIntent().getData());
        Timber.tag("ProfileActivity").d("handleAppLink userId %s", linkUserId);
        // When UserIdCheck rejects the id, nothing more starts here: no request and no initViews.
        if (profile.UserIdCheck.isUserId(linkUserId)) {
            this.liveLinkOpened = true;
            this.fromLinkCheck = true;
            if (linkUserId != null && !linkUserId.isEmpty()) {
                Timber.tag("ProfileActivity").d("handleAppLink fetchLiveEventOfUser %s", linkUserId);
                ProfileViewModel profileViewModel = this.viewModel;
                MutableLiveData liveEvent = ResultLiveData.create(Timber.tag("f"), "handleAppLink fetchLiveEventOfUser api hit", new Object[0]);
                // LOADING is set before the request is launched, so the observer sees the
                // loading state first.
                liveEvent.setValue(new Resource<>(Resource.Status.LOADING, null, null, null, null));
                // The coroutine runs in the ViewModel's scope, so it is cancelled when that
                // ViewModel is cleared. Observing with this activity delivers results only while
                // the page is at least started.
                BuildersKt.launch(ViewModelKt.getViewModelScope(profileViewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new profile.WatchLiveCoroutine(profileViewModel, linkUserId, liveEvent, null));
                liveEvent.observe(this, new ProfileResultListener(this, 1));
            }
        }
    }

    /**
     * Binds views, works out which user to show from the intent, starts the matching requests,
     * then sets up the list, listeners, analytics and remote config. Login status uses the same
     * rule as onResume.
     */
    public final void initViews() {
        this.mainLayout.setVisibility(View.VISIBLE);
        String str = (String) Paper.book().read("access_token");
        String str2 = (String) Paper.book().read("guest_user");
        if (str != null && !str.isEmpty()) {
            this.accessToken = str;
            this.isLoggedIn = str2 == null || str2.isEmpty() || !str2.equals("1");
        } else {
            this.accessToken = "";
            this.isLoggedIn = false;
        }
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            Timber.tag("ProfileActivity").e("onCreate: %s", e.toString());
        }
        String str3 = (String) Paper.book().read("user_id");
        String str4 = (String) Paper.book().read("user_id");
        String str5 = (String) Paper.book().read("code");
        String str6 = (String) Paper.book().read("ip");
        this.failedLayout = findViewById(R.id.layout_failed);
        this.scheduledLayout = (ConstraintLayout) findViewById(R.id.item_scheduled);
        this.scheduledUserImage = (ShapeableImageView) findViewById(R.id.iv_user);
        this.scheduledUserName = (TextViewWithImages) findViewById(R.id.tv_user_name);
        this.hourTensText = (TextView) findViewById(R.id.tv_hr);
        this.hourOnesText = (TextView) findViewById(R.id.tv_hr1);
        this.minuteTensText = (TextView) findViewById(R.id.tv_min);
        this.minuteOnesText = (TextView) findViewById(R.id.tv_min2);
        this.secondTensText = (TextView) findViewById(R.id.tv_sec);
        this.secondOnesText = (TextView) findViewById(R.id.tv_sec2);
        this.profilePic = (ImageView) findViewById(R.id.iv_profile_pic);
        this.liveRing = (ImageView) findViewById(R.id.iv_profile_pic_foreground);
        this.nameText = (TextViewWithImages) findViewById(R.id.tv_name);
        this.bioText = (TextView) findViewById(R.id.tv_bio);
        this.coverPic = (ImageView) findViewById(R.id.iv_cover_pic);
        this.followButton = (Button) findViewById(R.id.follow);
        this.unfollowButton = (Button) findViewById(R.id.un_follow);
        this.messageButton = (TextViewWithImages) findViewById(R.id.message);
        this.followingCountText = (TextView) findViewById(R.id.user_following);
        this.followerCountText = (TextView) findViewById(R.id.follower);
        this.followingLabel = (TextView) findViewById(R.id.tv_following);
        this.progressGif = (GifImageView) findViewById(R.id.progress_bar);
        this.videoCountText = (TextView) findViewById(R.id.videos);
        this.videoRecyclerView = (RecyclerView) findViewById(R.id.topic_rv);
        this.emptyAnimation = (LottieAnimationView) findViewById(R.id.av_empty_fav);
        this.followerLabel = (TextView) findViewById(R.id.tv_follower);
        this.goToTrendingText = (TextView) findViewById(R.id.gototrending);
        Volley.newRequestQueue(this);
        this.errorLayout = (LinearLayout) findViewById(R.id.error_in_fetching_data);
        this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        this.viewsCountText = (TextView) findViewById(R.id.tv_views_count);
        this.backButton = (ImageView) findViewById(R.id.back);
        this.usernameText = (TextView) findViewById(R.id.username);
        this.shareButton = (ImageView) findViewById(R.id.iv_share_user);
        this.banButton = (ImageView) findViewById(R.id.iv_ban);
        this.reportButton = (ImageView) findViewById(R.id.iv_reports);
        this.reportButton.setVisibility(View.VISIBLE);
        this.isLoading = false;
        this.apiHelper = new ApiHelper();
        this.followingIds = LanguageUtils.getFollowingIds(this);

        this.instaButton = (ImageView) findViewById(R.id.iv_insta);
        this.instaCountText = (TextView) findViewById(R.id.tv_insta_count);

        this.instaButton.setOnClickListener(new ProfileClickListener(this, 5));
        // The extras are tested one after another, not as alternatives. An intent carrying several
        // of them starts several profile fetches, and the last branch to run decides userId.
        if (getIntent() != null) {
            // Any intent with an action fetches the profile, even without data; userId then keeps
            // whatever it held before.
            if (getIntent().getAction() != null) {
                Uri data = getIntent().getData();
                if (data != null) {
                    this.openedFromLink = true;
                    this.fromLinkCheck = true;
                    if (data.toString().contains("user")) {
                        this.userId = parseUserIdFromUri(data);
                    } else {
                        // Data without "user": the fixed prefix is removed and element 1 after
                        // splitting on '/' is the id, so "ref/42" gives "42". With no '/' the
                        // index throws and is only printed.
                        try {
                            this.userId = data.toString().replace("https://www.videoapp.example/invite/", "").split("/")[1];
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                Timber.tag("ProfileActivity").d("part_user_id= %s", this.userId);
                fetchUserProfile();
            }
            if (getIntent().hasExtra("user_id_following")) {
                this.fromLinkCheck = true;
                this.userId = getIntent().getStringExtra("user_id_following");
                fetchUserProfile();
            }
            if (getIntent().hasExtra("user_id")) {
                // getLongExtra returns the default 0 when the extra is stored under another type,
                // which gives userId "0".
                this.userId = "" + getIntent().getLongExtra("user_id", 0L);
                fetchUserProfile();
            }
            if (getIntent().hasExtra("user")) {
                // The passed object is bound at once, and then the profile is fetched again from
                // the server.
                this.user = (UserProfileInfo) getIntent().getSerializableExtra("user");
                this.userId = this.user.id + "";
                Timber.tag("ProfileActivity").d("getIntent().hasExtra(user) %s", this.userId);
                bindProfileDetails();
                fetchUserProfile();
            }
            if (getIntent().hasExtra("user_name")) {
                this.searchName = getIntent().getStringExtra("user_name");
                RequestQueue queue = Volley.newRequestQueue(this);
                StringBuilder sb = new StringBuilder();
                sb.append(AppConstants.baseUrl).append("api/v1/").append("search/users?term=");
                // Only spaces are encoded, as '+': "two words" becomes "two+words", and other
                // characters go into the URL unchanged.
                String searchUrl = sb.append(this.searchName.replaceAll(" ", "+")).append("&offset=0").toString();
                Request<String> request = new StringRequest(Request.Method.GET, searchUrl, new ProfileResponseListener(this, 1), ProfileSearchErrorListener.LOG_ONLY);
                // 30 s first timeout and 3 retries with backoff 2, so the attempts get 30 s, 90 s,
                // 270 s and 810 s.
                request.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 2.0f));
                queue.add(request);
            }
            if (getIntent().hasExtra("topic_id")) {
                this.topicId = getIntent().getStringExtra("topic_id");
                if (!this.topicRequested) {
                    RequestQueue queue = Volley.newRequestQueue(this);
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(AppConstants.baseUrl).append("api/v1/").append("get_user_details_from_topic_id/?id=");
                    Request<String> request = new StringRequest(Request.Method.GET, sb2.append(this.topicId).toString(), new ProfileSuccessListener(this, 1), new ProfileResultListener(this, 2));
                    this.topicRequested = true;
                    // No retries: a single attempt with a 30 s timeout.
                    request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2.0f));
                    queue.add(request);
                }
            }
        }
        this.savedItems = this.apiHelper.getSavedItems(this);
        if (this.videos == null) {
            this.videos = new ArrayList<>();
        }
        // Takes the adapter's starting item id from currentPosition when it is in range. On a
        // fresh page videos is empty, so the id is "".
        if (this.currentPosition < this.videos.size()) {
            this.videoAdapter = new ProfileVideoAdapter(this, this.videos, getVideoId(this.videos.get(this.currentPosition)), this.userId);
        } else {
            this.videoAdapter = new ProfileVideoAdapter(this, this.videos, "", this.userId);
        }
        // A one-column grid. GridLayoutManager extends LinearLayoutManager, which the cast in the
        // scroll listener relies on.
        this.layoutManager = new GridLayoutManager(this, 1);
        this.videoRecyclerView.setLayoutManager(this.layoutManager);
        this.videos = new ArrayList<>();
        this.videoRecyclerView.setAdapter(this.videoAdapter);
        this.videoAdapter.callback = this;
        if (this.currentPosition < this.videos.size()) {
            this.videoRecyclerView.scrollToPosition(this.currentPosition);
        }
        this.uploadLayout = (RelativeLayout) findViewById(R.id.rl_upload);
        this.retryButton = (Button) findViewById(R.id.retry);
        this.ignoreButton = (Button) findViewById(R.id.ignore);
        this.uploadStatusText = (TextView) findViewById(R.id.tv_upload);
        this.uploadThumbnail = (ImageView) findViewById(R.id.iv_src);
        this.uploadProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.swipeRefreshLayout.setOnRefreshListener(this);
        this.videoRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 1 is dragging and state 0 is idle. Only when scrolling settles does the
                // first visible item become current; its holder then gets the player through
                // stopPlayback.
                if (newState == 1) {
                    ProfilePage.this.userScrolled = Boolean.TRUE;
                } else if (newState == 0) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
                    Timber.tag("ProfileActivity").i(new StringBuilder("onScrollStateChanged: ").append(firstVisible).append(" ")
                            .append(ProfilePage.this.currentPosition).append(" ").append(ProfilePage.this.videoAdapter.getItemCount())
                            .toString());
                    // findFirstVisibleItemPosition gives -1 when there are no items, which is
                    // skipped. A holder not yet laid out leaves currentPosition moved with no
                    // player change.
                    if (firstVisible >= 0 && firstVisible != ProfilePage.this.currentPosition) {
                        ProfilePage.this.currentPosition = firstVisible;
                        Timber.tag("ProfileActivity").i(new StringBuilder("onScrollStateChanged new: ").append(firstVisible).append(" ")
                                .append(ProfilePage.this.currentPosition).toString());
                        ProfileVideoAdapter.ViewHolder holder = (ProfileVideoAdapter.ViewHolder) ProfilePage.this.videoRecyclerView.findViewHolderForAdapterPosition(firstVisible);
                        if (holder != null) {
                            ProfilePage.this.videoAdapter.activeHolder = holder;
                            ProfilePage.this.stopPlayback();
                        }
                    }


                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisible = ProfilePage.this.layoutManager.findLastVisibleItemPosition();
                int itemCount = ProfilePage.this.layoutManager.getItemCount();
                if (ProfilePage.this.userScrolled) {
                    ProfilePage profilePage = ProfilePage.this;
                    if (!profilePage.isLoading && !profilePage.reachedEnd) {
                        // Prefetch window of 6 items. With 20 items loaded, a last visible index
                        // of 14 gives 20, which reaches the count and fetches; index 13 gives 19
                        // and does not. Nothing loads until the user has dragged once.
                        lastVisible += 6;
                        if (itemCount <= lastVisible) {
                            ProfilePage.this.fetchVideoList();
                        }
                    }
                }
            }
        });
        this.banButton.setOnClickListener(new ProfileActionClickListener(this, 0));
        this.backButton.setOnClickListener(new ProfileClickListener(this, 0));
        this.shareButton.setOnClickListener(new ProfileOptionClickListener(this, 0));
        this.goToTrendingText.setOnClickListener(new ProfileActionClickListener(this, 1));
        this.profilePic.setOnClickListener(new ProfileClickListener(this, 1));
        this.retryButton.setOnClickListener(new ProfileOptionClickListener(this, 1));
        this.ignoreButton.setOnClickListener(new ProfileActionClickListener(this, 2));
        // When initViews runs from onCreate, user is still null here unless the "user" extra was
        // present. The null access then throws, is caught and logged, and the profile-view event
        // is not sent.
        AnalyticsHelper activityHelper = new AnalyticsHelper();
        UserProfileInfo clipInfo = this.user;
        try {
            HashMap hashMap = new HashMap();
            hashMap.put("Username", clipInfo.username);
            hashMap.put("Name", clipInfo.getName());
            hashMap.put("User Id", clipInfo.id);
            hashMap.put("User Type", activityHelper.getUserType(clipInfo));
            activityHelper.mixpanel.track("User Profile Viewed", hashMap);
        } catch (Exception e3) {
            Timber.tag("b").d("logUserProfileViewed %s", e3.toString());
        }
        try {
            // The screen size goes into static AppConstants fields shared by the whole app.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            AppConstants.screenHeight = displayMetrics.heightPixels;
            AppConstants.screenWidth = displayMetrics.widthPixels;
        } catch (Exception e4) {
            e4.printStackTrace();
        }

        // fetch(0) sets a zero minimum fetch interval, so cached config is not reused. The
        // activity-scoped listener is dropped when the page stops, so BanAdminsConfigListener may
        // not run if the fetch ends after that.
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.fetch(0L).addOnCompleteListener(this, new BanAdminsConfigListener(this, remoteConfig));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful login started by openLoginPage marks the viewer logged in and
        // re-checks the ban button.
        if (requestCode == 1555 && resultCode == RESULT_OK) {
            this.isLoggedIn = true;
            updateBanVisibility();
        }
    }

    @Override
    public void onRefresh() {
        // Refreshes only when no page is loading: it returns to page 1, clears the list in place
        // and fetches the profile again. The swipe spinner is stopped at once in every case.
        if (!this.isLoading) {
            this.page = 1;
            this.reachedEnd = false;
            this.errorLayout.setVisibility(View.GONE);
            ArrayList<VideoByte> arrayList = this.videos;
            if (arrayList != null) {
                arrayList.clear();
            }
            fetchUserProfile();
        }
        this.swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * SessionUtils.getUserId must not return null, and an empty id leaves isBanAdmin and the
     * button unchanged. isBanAdmin is static, so the result is shared app-wide. Example: a
     * logged-in id "7" found in banAdminIds shows the button.
     */
    public final void updateBanVisibility() {
        String loggedInUserId = SessionUtils.getUserId(this);

        if (!loggedInUserId.isEmpty()) {
            AppConstants.isBanAdmin = AppConstants.banAdminIds.contains(loggedInUserId);
            if (this.banButton != null) {
                this.banButton.setVisibility(AppConstants.isBanAdmin ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * isPaused is set first, so any loader that starts after this does nothing. TimePlayed is
     * logged only after playback started. With a player the value is its position in ms, for
     * example 12400 for 12.4 s in; without one it is wall time since playStartTime. The player is
     * paused, not released, and paused_time is stored for the timeout check in onResume.
     */
    @Override
    public void onPause() {
        Paper.init(this);
        AnalyticsTracker.getUserActions(this).setTimeRecord(getClass().getSimpleName(), "PAUSED");
        this.isPaused = true;
        if (this.playbackStarted) {
            try {
                String networkSpeed = "";
                try {
                    NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    networkSpeed = AppUtils.getNetworkType(activeNetworkInfo.getType(), activeNetworkInfo.getSubtype());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                long playedTime = System.currentTimeMillis() - this.playStartTime;
                ExoPlayer currentPlayer = this.player;
                if (currentPlayer != null) {
                    playedTime = ((SimpleExoPlayer) currentPlayer).getCurrentPosition();
                }
                LanguageUtils.logVideoPlayTime(this, getVideoId(this.videos.get(this.currentPosition)), "" + playedTime, "TimePlayed", networkSpeed, new JSONArray(), "" + this.playStartTime);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        ExoPlayer currentPlayer = this.player;
        if (currentPlayer != null) {
            ((SimpleExoPlayer) currentPlayer).setPlayWhenReady(false);
        }
        Paper.book().write("paused_time", "" + System.currentTimeMillis());
        Dialog currentDialog = this.liveDialog;
        if (currentDialog != null && currentDialog.isShowing()) {
            SimpleExoPlayer exoPlayer = this.livePlayer;
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(false);
            }
        }
        super.onPause();
    }

    /**
     * startTime is in epoch ms. More than one second left starts a timer that ticks every second;
     * otherwise the scheduled card is hidden.
     */
    public final void startLiveCountdown() {
        ScheduledLive live = this.scheduledLive;
        if (live != null) {
            Long startTime = live.startTime;
            if (startTime != null) {
                long longValue = startTime;
                long timeInMillis = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
                Timber.tag("ProfileActivity").d("seconds remaining: Start %s %s", longValue, timeInMillis);
                long remaining = longValue - timeInMillis;
                if (remaining > 1000L) {
                    this.countDownTimer = new CountDownTimer(remaining, 1000L) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Splits the remaining ms into hours, minutes and seconds. Example:
                            // 3,725,000 ms gives 1 h, the remaining 125,000 ms give 2 min, and 5 s
                            // is left, shown as 0 1 : 0 2 : 0 5. From 100 hours up the tens box
                            // holds two or more digits; 123 h shows "12" and "3".
                            long hours = millisUntilFinished / 3600000L;
                            long afterHours = millisUntilFinished - 3600000L * hours;
                            long minutes = afterHours / 60000L;
                            long seconds = (afterHours - 60000L * minutes) / 1000L;
                            if (seconds < 0L) {
                                seconds = 0L;
                            }
                            if (minutes < 0L) {
                                minutes = 0L;
                            }
                            if (hours < 0L) {
                                hours = 0L;
                            }
                            long hourOnes = hours % 10L;
                            long hourTens = hours / 10L;
                            long minuteOnes = minutes % 10L;
                            long minuteTens = minutes / 10L;
                            long secondOnes = seconds % 10L;
                            long secondTens = seconds / 10L;
                            Timber.tag("ProfileActivity").d("seconds remaining: %s %s : %s %s : %s %s", hourTens, hourOnes, minuteTens, minuteOnes, secondTens, secondOnes);
                            ProfilePage.this.hourTensText.setText(String.valueOf(hourTens));
                            ProfilePage.this.hourOnesText.setText(String.valueOf(hourOnes));
                            ProfilePage.this.minuteTensText.setText(String.valueOf(minuteTens));
                            ProfilePage.this.minuteOnesText.setText(String.valueOf(minuteOnes));
                            ProfilePage.this.secondTensText.setText(String.valueOf(secondTens));
                            ProfilePage.this.secondOnesText.setText(String.valueOf(secondOnes));
                        }

                        @Override
                        public void onFinish() {
                            Timber.tag("ProfileActivity").d("seconds remaining: Done");
                            // ProfileListRunnable receives this timer and runs on the main thread.
                            ProfilePage.this.runOnUiThread(new profile.ProfileListRunnable(ProfilePage.this, this));
                        }
                    }.start();
                } else {
                    this.scheduledLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, which cancels the timer, so each visible period runs one fresh
        // countdown from the current time.
        startLiveCountdown();
    }

    @Override
    public void onStop() {
        super.onStop();
        CountDownTimer timer = this.countDownTimer;
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Order: detach the upload listener, stop the ticks, cancel the segment walk and its download,
     * release both players, stop the page queue, then call super.onDestroy.
     */
    @Override
    public void onDestroy() {
        UploadVideoService.listener = null;
        this.progressHandler.removeCallbacks(this.progressRunnable);
        if (this.tsLoader != null) {
            this.tsLoader.cancel(true);
        }
        if (this.tsCall != null) {
            this.tsCall.cancel();
        }
        if (this.player != null) {
            ((SimpleExoPlayer) this.player).release();
            this.player = null;
        }
        if (this.livePlayer != null) {
            this.livePlayer.release();
            this.livePlayer = null;
        }
        if (this.videoListQueue != null) {
            this.videoListQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Switches playback to the item at currentPosition. It rewinds and pauses the old player, logs
     * TimePlayed if playback had started, cancels the segment walk and releases the old player. It
     * then picks the holder, logs ClickOnPlay, and builds and prepares a new player. Each stage
     * has its own catch, so one failure does not stop the stages after it.
     */
    public void stopPlayback() {
        try {
            ExoPlayer currentPlayer = this.player;
            if (currentPlayer != null) {
                ((BasePlayer) currentPlayer).seekTo(0L);
                ((SimpleExoPlayer) this.player).setPlayWhenReady(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.playbackStarted) {
            try {
                String networkSpeed;
                try {
                    NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    networkSpeed = AppUtils.getNetworkType(activeNetworkInfo.getType(), activeNetworkInfo.getSubtype());
                } catch (Exception e) {
                    e.printStackTrace();
                    networkSpeed = "";
                }
                logTimePlayed(networkSpeed);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // Set before the check below, so an executed tsCall is always cancelled here.
        this.playbackSwitched = true;
        try {
            Call<ResponseBody> call = this.tsCall;
            if (call != null && call.isExecuted() && this.playbackSwitched) {
                this.tsCall.cancel();
            }

            if (this.tsLoader != null) {
                this.tsLoader.cancel(true);
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        try {
            ExoPlayer currentPlayer = this.player;
            if (currentPlayer != null) {
                ((BasePlayer) currentPlayer).seekTo(0L);
                ((SimpleExoPlayer) this.player).setPlayWhenReady(false);
                ((SimpleExoPlayer) this.player).release();
                this.player = null;
            }
            // Restarting the clock here makes the StartPlaying log in onPlayerStateChanged measure
            // from this switch.
            this.playStartTime = System.currentTimeMillis();
            this.playbackStarted = false;
        } catch (Exception e4) {
            e4.printStackTrace();
        }
        try {
            // activeHolder is filled only when empty; a holder already set by the scroll listener
            // stays.
            if (this.videoAdapter.activeHolder == null) {
                ProfileVideoAdapter.ViewHolder holder = (ProfileVideoAdapter.ViewHolder) this.videoRecyclerView.findViewHolderForAdapterPosition(this.currentPosition);
                Timber.tag("ProfileActivity").d("setViewHolder holder= %s", holder);
                if (holder != null) {
                    this.videoAdapter.activeHolder = holder;
                }
            }
        } catch (Exception e5) {
            Timber.tag("ProfileActivity").e("setViewHolder e= %s", e5.toString());
        }
        try {
            long currentTimeMillis = System.currentTimeMillis();
            String networkSpeed;
            try {
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                networkSpeed = AppUtils.getNetworkType(activeNetworkInfo.getType(), activeNetworkInfo.getSubtype());
            } catch (Exception e) {
                e.printStackTrace();
                networkSpeed = "";
            }
            LanguageUtils.logVideoEvent(this, getVideoId(this.videos.get(this.currentPosition)), "" + currentTimeMillis, "ClickOnPlay", networkSpeed, new JSONArray());
        } catch (Exception e6) {
            e6.printStackTrace();
        }
        boolean serviceRunning;
        try {
            // While an upload runs, cached playlists are not used and the network URL plays.
            serviceRunning = AppUtils.isServiceRunning(UploadVideoService.class, this);
        } catch (Exception ex) {
            ex.printStackTrace();
            serviceRunning = false;
        }
        try {
            String videoUrl = this.videos.get(this.currentPosition).videoUrl;
            String videoStorageStatus = this.videos.get(this.currentPosition).storageUrl;
            String[] split = videoUrl.split("/");
            this.videoBaseUrl = "";
            // Rebuilds the URL without its last segment. Example: "dir/sub/v.m3u8" splits into
            // dir, sub and v.m3u8, giving base "dir/sub/" and name "v.m3u8". The empty piece
            // between the two slashes after a scheme is joined back, so "//" survives.
            for (int i = 0; i < split.length - 1; i++) {
                this.videoBaseUrl = this.videoBaseUrl + split[i] + "/";
            }
            File file = StorageUtils.getStorageDir(this);
            String str = split[split.length - 1];
            File file2 = new File(file.getAbsolutePath() + "/videoapp/.content");
            if (!file2.exists()) {
                file2.mkdirs();
                file2.setWritable(true, true);
                file2.setReadable(true, true);
            }
            // The cached playlist for transcoder-path URLs, named after the URL's last segment and
            // kept in the same directory TsPlaylistLoader uses.
            File file3 = new File(file2, str);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();
            DefaultTrackSelector.ParametersBuilder build = new DefaultTrackSelector.ParametersBuilder();
            build.setForceLowestBitrate(false);
            build.setMaxVideoBitrate(30000000);
            // Caps video tracks at 1098 by 1080 pixels and 30 Mbit/s.
            build.setMaxVideoSize(1098, 1080);
            trackSelector.setParameters(build.build());
            DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder();
            // The arguments are minimum buffer, maximum buffer, buffer before starting, and buffer
            // before restarting after a stall, all in ms. Playback may start with 1 s buffered,
            // and loading stops at 3 s ahead.
            loadControlBuilder.setBufferDurationsMs(1000, 3000, 1000, 1000);
            // setBufferDurationsMs checks these 1000 and 3000 values itself, so each buffer value
            // is given in that one call only.
            DefaultAllocator allocator = new DefaultAllocator(true, 65536);
            // The allocator hands out 64 KiB blocks and trims on reset. A target of -1 lets the
            // load control compute its byte target from the renderers, and no back buffer is kept.
            DefaultLoadControl loadControl = loadControlBuilder.setAllocator(allocator).setTargetBufferBytes(-1)
                    .setPrioritizeTimeOverSizeThresholds(false).setBackBuffer(0, false).build();
            SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(this);
            builder.setLoadControl(loadControl);
            builder.setTrackSelector(trackSelector);
            this.player = builder.build();
            Uri uri;
            // Items whose storageUrl has the storage host play straight from videoUrl with no
            // caching. storageUrl must be non-null, or the whole build ends in the outer catch.
            if (videoStorageStatus.contains("storage.videoapp.example")) {
                uri = Uri.parse(videoUrl);
            } else {
                // The cache is used only when the playlist file exists and no upload runs. Its
                // first line must also be non-empty and free of "null"; otherwise the network URL
                // plays.
                if (videoUrl.contains("transcoder/lambda/et/")) {
                    this.playlistFile = file3;
                    if (!file3.exists() || serviceRunning) {
                        uri = Uri.parse(videoUrl);
                        this.videoSource = "cdn";
                    } else {
                        try {
                            IOUtils.closeQuietly(this.playlistReader);
                            this.playlistReader = new BufferedReader(new InputStreamReader(new FileInputStream(file3)));
                            String str3 = this.playlistReader.readLine();
                            this.currentPlaylistLine = str3;
                            if (str3 != null && !str3.isEmpty() && !this.currentPlaylistLine.contains("null")) {
                                uri = Uri.fromFile(file3);
                                this.videoSource = "cache";
                                readTsPlaylist();
                            } else {
                                uri = Uri.parse(videoUrl);
                            }
                        } catch (FileNotFoundException e7) {
                            uri = Uri.parse(videoUrl);
                            this.videoSource = "cdn";
                            e7.printStackTrace();
                        }
                        this.videoSource = "cache";
                    }
                } else {
                    // Other URLs keep the playlist under hls2000k, named after the URL's parent
                    // folder: "abc/index.m3u8" gives hls2000k/abc.m3u8.
                    this.playlistFile = new File(file2, "/hls2000k/" + split[split.length - 2] + ".m3u8");
                    if (!this.playlistFile.exists() || serviceRunning) {
                        uri = Uri.parse(videoUrl);
                        this.videoSource = "cdn";
                    } else {
                        try {
                            IOUtils.closeQuietly(this.playlistReader);
                            this.playlistReader = new BufferedReader(new InputStreamReader(new FileInputStream(this.playlistFile)));
                            String str4 = this.playlistReader.readLine();
                            this.currentPlaylistLine = str4;
                            if (str4 != null && !str4.isEmpty() && !this.currentPlaylistLine.contains("null")) {
                                uri = Uri.fromFile(file3);
                                this.videoSource = "cache";
                                readTsPlaylist();
                            } else {
                                uri = Uri.parse(videoUrl);
                            }
                        } catch (FileNotFoundException e8) {
                            uri = Uri.parse(videoUrl);
                            this.videoSource = "cdn";
                            e8.printStackTrace();
                        }
                        this.videoSource = "cache";
                    }
                }
            }
            Timber.tag("ProfileActivity").i("player: %s", uri);
            // Kept for onResume, which restarts the segment walk only when this is set.
            this.playingUri = uri;
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, "videoapp");
            MediaSource mediaSource = null;
            try {
                // A URI containing .m3u8 gets an HLS source. Anything else, or a failure in the
                // HLS factory, falls back to a progressive source.
                if (uri.toString().contains(".m3u8")) {
                    mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
                }
            } catch (Exception e9) {
                e9.printStackTrace();
            }
            if (mediaSource == null) {
                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            }
            // playbackStarted was cleared above, so the new player normally starts as soon as it
            // is ready. addListener routes its state changes to onPlayerStateChanged, and prepare
            // resets the position but keeps the state.
            if (!this.playbackStarted) {
                ((SimpleExoPlayer) this.player).setPlayWhenReady(true);
            }
            ((SimpleExoPlayer) this.player).addListener(this);
            ((SimpleExoPlayer) this.player).prepare(mediaSource, true, false);
        } catch (Exception e10) {
            e10.printStackTrace();
        }
    }

    /**
     * Moves the cached walk to the next segment line and starts a fresh TsPlaylistLoader for it.
     * playlistReader must be open; a null reader throws out of this method. Example: after the
     * first line, "#EXT-X-VERSION:3" and "#EXTINF:2.0," are skipped and the walk stops on
     * "seg0.ts". At end of file the line is null and the new loader returns at once.
     */
    public void readTsPlaylist() {
        // An earlier download is cancelled only once it has executed and playbackSwitched is set;
        // any earlier loader is cancelled in every case.
        Call<ResponseBody> call = this.tsCall;
        if (call != null && call.isExecuted() && this.playbackSwitched) {
            this.tsCall.cancel();
        }
        TsPlaylistLoader loader = this.tsLoader;
        if (loader != null) {
            loader.cancel(true);
        }
        System.currentTimeMillis();

        // skip playlist lines until the next segment entry
        try {
            this.currentPlaylistLine = this.playlistReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Lines without ".ts" are logged and skipped. An IOException on a read is printed, and the
        // loop reads again.
        while (this.currentPlaylistLine != null && !this.currentPlaylistLine.contains(".ts")) {
            try {
                Timber.tag("ProfileActivity").i("readTsFileReader: %s", this.currentPlaylistLine);
                this.currentPlaylistLine = this.playlistReader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A new task for each line, because an AsyncTask can be executed only once.
        this.tsLoader = new TsPlaylistLoader();
        this.tsLoader.execute(new Void[0]);
    }

    /**
     * Logs the player's position in ms when a player exists, and otherwise wall time since
     * playStartTime. The entry at currentPosition must exist, or the call throws to its caller.
     */
    public final void logTimePlayed(String networkType) {
        long playedTime;
        long elapsed = System.currentTimeMillis() - this.playStartTime;
        ExoPlayer currentPlayer = this.player;
        if (currentPlayer != null) {
            playedTime = ((SimpleExoPlayer) currentPlayer).getCurrentPosition();
        } else {
            playedTime = elapsed;
        }
        LanguageUtils.logVideoPlayTime(this, getVideoId(this.videos.get(this.currentPosition)), "" + playedTime, "TimePlayed", networkType, new JSONArray(), this.playStartTime + "");
    }
}
