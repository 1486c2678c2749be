/*
 * Runs a vertically paged video feed in which one item plays at a time, with comments, replies,
 * GIF comments, download-and-share and an upload banner on the same screen. onCreate builds
 * videoList from intent extras, a deep link or server requests and hands it to a PlayerAdapter on
 * a snap-scrolling RecyclerView. playVideo replaces the ExoPlayer for the item at videoPosition
 * and prefers a locally cached HLS playlist, which readPlaylistSegments and PlaylistLoadTask walk
 * one segment line at a time, fetching segments that are missing. setExoPlayerFromCdn,
 * onPlayerError and the fallback runnable switch to remote URLs when local or remote playback
 * fails. Most requests share one lazily built Volley queue, and activity fields such as
 * requestInFlight, playbackStarted, inBackground, commentsOpen and isNavigating coordinate these
 * paths between callbacks.
 */
package com.dorvovik.dorvovik.landing;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearLayoutManager;

import landing.FeedItem;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import com.dorvovik.dorvovik.NoInternetPage;
import com.dorvovik.dorvovik.ProfilePage;
import com.dorvovik.dorvovik.base.BaseUpdateCheckActivity;
import com.dorvovik.dorvovik.bolo_new.ui.login.LoginPage;
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;
import com.dorvovik.dorvovik.servies.CachingCategoryService;
import com.dorvovik.dorvovik.servies.DownloadVideosService;
import com.dorvovik.dorvovik.servies.DwonloadVideoService;
import com.dorvovik.dorvovik.servies.UploadVideoService;
import com.dorvovik.dorvovik.wrapper.WrapContentLinearLayoutManager;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.ui.GPHContentType;
import com.google.android.exoplayer2.BasePlayer;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import landing.HashtagSuggestionRequest;
import landing.LandingRequestCallback;
import landing.PlaybackTimerRunnable;
import landing.MentionSuggestionRequest;
import landing.PlayerScrollListener;

import io.paperdb.Paper;

import landing.CommentsResponseListener;
import share.ShareResponseListeners;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import utils.AnalyticsTracker;
import utils.LanguageUtils;
import utils.ShareUtils;
import analytics.UserActionLogger;

import adapters.CommentAdapter;
import adapters.HashtagAdapter;
import adapters.MentionAdapter;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import alerts.DialogHelper;
import utils.StorageUtils;

import retrofit2.Call;

import timber.log.Timber;

import models.SuggestionItem;
import org.apache.commons.io.IOUtils;

/**
 * Implements the listener interfaces of the player adapter, the download and upload services, the
 * comment adapter, ExoPlayer and the GIPHY dialog, so every one of those callbacks lands in this
 * one activity. startDownload and onResume register it on the services' static listener fields,
 * and onDestroy clears them.
 */
public class LandingPage extends BaseUpdateCheckActivity implements landing.PlayerAdapter.PlayerListener,
        DwonloadVideoService.DownloadListener, CommentAdapter.ReplyListener, CommentAdapter.SelectionListener,
        Player.Listener, View.OnClickListener, CommentAdapter.LoginListener, UploadVideoService.UploadListener,
        com.giphy.sdk.ui.views.GiphyDialogFragment.GifSelectionListener, DialogHelper.PasscodeListener {

    public static final int DEFAULT_STATE;
    /**
     * Sent with the LoginPage launch in showLoginDialog; onActivityResult marks the user logged in
     * only when this code comes back with RESULT_OK.
     */
    private final static int LOGIN_REQUEST_CODE = 1555;

    /**
     * Topic ids already taken from the video_bytes extra; onCreate checks this list so a repeated
     * id is added to videoList only once.
     */
    public ArrayList<String> videoIds;
    public ArrayList<SuggestionItem> suggestionItems;
    public ArrayList<String> suggestedHashtags;
    public RecyclerView playerRecyclerView;
    public ArrayList<String> suggestedMentions;
    public landing.PlayerAdapter playerAdapter;
    public MentionAdapter mentionAdapter;
    /**
     * Set when a drag starts on the comment list and cleared as soon as the last row is reached,
     * so one drag asks for at most one more page of comments.
     */
    public boolean isLoadingMore;
    public HashtagAdapter hashtagAdapter;
    /**
     * Everything in the current CDN URL up to and including its last slash; playVideo rebuilds it
     * for each video and PlaylistLoadTask prefixes it to segment names to form download paths.
     */
    public String baseUrl;
    public boolean isVisible;
    public ArrayList<models.Comment> commentList;
    public CommentAdapter commentAdapter;
    /**
     * Open reader on the cached playlist. playVideo and onResume close any earlier reader before
     * opening a new one, and each readPlaylistSegments call moves it forward to the next segment
     * line.
     */
    public BufferedReader playlistReader;
    public RecyclerView commentRecyclerView;
    public RecyclerView suggestionsRecyclerView;
    public ArrayList<String> likedUserIds;
    public GifImageView progressGif;
    public RelativeLayout commentLayout;
    public Dialog downloadDialog;
    public RelativeLayout userCommentLayout;
    public ProgressBar dialogProgress;
    public RelativeLayout uploadLayout;
    public GifImageView mascotGif;
    public ImageView backButton;
    public RequestQueue requestQueue;
    public ImageView submitButton;
    public ImageView profilePic;
    public String accessToken;
    public ImageView gifButton;
    public String language;
    public String languageId;
    public TextView uploadPercentText;
    public TextView firstCommentText;
    public TextView commentTitleText;
    public TextView postingCommentText;
    public ProgressBar uploadProgress;
    public TextView duplicateText;
    public ImageView uploadThumbnail;
    public RelativeLayout downloadLayout;
    public EditText commentInput;
    public models.UnusedHolder disposables;
    public models.GifData gifDetails;
    public ArrayList<FeedItem> videoList;
    public models.Comment selectedComment;
    public RelativeLayout selectedCommentLayout;
    public RelativeLayout progressLayout;
    public Button editCommentButton;
    public Button deleteCommentButton;
    public Button loadPreviousButton;
    public Button loadNextButton;
    public ImageView closeSelectedButton;
    /**
     * Local playlist picked by playVideo; onResume reopens this same file to restart segment
     * reading after the screen returns from the background.
     */
    public File cachedPlaylistFile;
    public Dialog optionsDialog;
    /**
     * The URI most recently given to a player; onPlayerError reads it to choose a fallback, and
     * onResume resumes cached reading only while it is non-null.
     */
    public Uri currentUri;
    public Dialog confirmDialog;
    /**
     * The latest segment task; readPlaylistSegments, playVideo and onPause cancel it before a new
     * one starts or the screen leaves.
     */
    public PlaylistLoadTask playlistTask;
    public ExoPlayer exoPlayer;
    /**
     * The segment download in progress, kept so that a new segment walk, a new video or onPause
     * can cancel it.
     */
    public Call<ResponseBody> downloadCall;
    public FeedItem currentVideo;
    /**
     * Retrofit client for segment downloads, created on first need inside PlaylistLoadTask.
     */
    public api.SegmentApi hlsClient;
    /**
     * reportWatchTime reports against this item, not against currentVideo.
     */
    public FeedItem watchedVideo;
    /**
     * Cache folder for segments, created with owner-only read and write on first use inside
     * PlaylistLoadTask.
     */
    public File segmentDir;
    /**
     * Set by playVideo; readPlaylistSegments cancels a pending segment download only once this is
     * true.
     */
    public boolean playlistRequested;
    /**
     * The playlist line being acted on: the first line when the file is opened, then each segment
     * line that readPlaylistSegments finds; null once the file is exhausted, which ends the
     * segment walk.
     */
    public String currentPlaylistLine;
    public models.Topic pendingDownloadTopic;
    public models.Category category;
    public TextView uploadTitleText;
    public Button retryUploadButton;
    public Button cancelUploadButton;
    public String userId = "";
    public int selectedCommentIndex = 0;
    /**
     * Shared guard for the feed and suggestion requests: fetchCategoryVideos, fetchPopularVideos
     * and both suggestion helpers send only while it is false and then set it, so a call made
     * while it is set sends nothing.
     */
    public boolean requestInFlight = false;
    /**
     * Set when the deep link contains "topic/"; onBackPressed then opens the trending page before
     * finishing.
     */
    public boolean isTopicLink = false;
    /**
     * Id of a single topic to open, taken from the id extra or parsed from a deep link; while
     * empty, the feed comes from the list extras or the user and popular feeds.
     */
    public String targetId = "";
    public String commentId = "";
    public boolean isReplying = false;
    public boolean replyPending = false;
    /**
     * Index in videoList of the item that plays; playNextVideo moves it forward and the adapter
     * position follows it.
     */
    public int videoPosition = 0;
    /**
     * Clock value in milliseconds that marks the start of the watch-time measurement;
     * releasePlayer resets it and the first ready state resets it again.
     */
    public long playStartTime = 0L;
    public int pageNumber = 1;
    public String fromHome = "";
    public boolean commentsOpen = false;
    /**
     * Created together with the activity on the main thread, so runnables posted to it run on that
     * thread and can touch views.
     */
    public Handler handler = new Handler();
    /**
     * updatePlaybackTimer removes this runnable and posts it again on handler with a one-second
     * delay, which keeps a single chain of label refreshes.
     */
    public Runnable progressRunnable = new PlaybackTimerRunnable(this, 0);
    /**
     * True once the current player first reaches the ready state. It makes StartPlaying log once
     * per player, and it gates the TimePlayed reports in playVideo and onPause; releasePlayer
     * clears it.
     */
    public boolean playbackStarted = false;
    /**
     * Either "cache" or "cdn"; it is appended to the StartPlaying event name, and onResume resumes
     * segment reading only when it contains "cache".
     */
    public String videoSource = "cache";
    /**
     * Set in onPause and cleared in onResume. While set, PlaylistLoadTask returns without doing
     * anything and setExoPlayerFromCdn prepares the player without starting playback.
     */
    public boolean inBackground = false;
    public int commentTotal = 0;
    /**
     * Page counter for comment offsets; loadComments multiplies it by 15, and openComments resets
     * it to 0.
     */
    public int commentPage = 0;
    public boolean isLoggedIn = false;
    /**
     * Share target code handed to the download service. onCreate ends by setting 5439, and
     * onDownloadReady treats 5439 as a plain save, not a share.
     */
    public int sharePlatform = 0;
    /**
     * "none" means no share target; shareToWhatsapp sets a real package name here.
     */
    public String sharePackage = "none";
    /**
     * Set when playNextVideo advances and cleared when the new player becomes ready, so a second
     * end-of-video event cannot skip another item before the next one starts.
     */
    public Boolean isNavigating = Boolean.FALSE;
    public String challengeHash = "";
    public boolean isMyProfile = false;
    public String pendingCommentText = "";
    public String pendingCommentId = "";
    /**
     * URL of the one-time request for the notification comment thread, built in openComments.
     */
    public String commentsUrl = "";
    public boolean commentsRequested = false;
    public int loadedCommentCount = 0;
    public Handler fallbackHandler = new Handler();
    /**
     * When run, it switches to the topic's CDN URL; ads are left alone because of the Topic check,
     * and onPause removes any pending post of it.
     */
    public Runnable fallbackRunnable = () -> { if (currentVideo instanceof models.Topic) setExoPlayerFromCdn(((models.Topic) currentVideo).videoCdn); };

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * Writes the remaining play time into the duration label of the bound holder and posts
     * progressRunnable again one second later. It returns without posting again when there is no
     * adapter or no player. Example: a duration of 47 s at position 12 s leaves 35 s, shown as
     * "00:35". When no time remains, the label is built from the total minutes and the current
     * seconds instead, so 65 s at 65 s shows "01:05".
     */
    public static void updatePlaybackTimer(LandingPage page) {
        page.handler.removeCallbacks(page.progressRunnable);
        if (page.playerAdapter == null) {
            return;
        }
        ExoPlayer exoPlayer = page.exoPlayer;
        if (exoPlayer == null) {
            return;
        }

        ((SimpleExoPlayer) exoPlayer).getCurrentPosition();

        try {
            long totalSecs = ((SimpleExoPlayer) page.exoPlayer).getDuration() / 1000L;
            long currentSecs = ((SimpleExoPlayer) page.exoPlayer).getCurrentPosition() / 1000L;
            // The difference is taken as an absolute value, so a position past the reported
            // duration still gives a count that is not negative.
            int timeLeft = Math.abs((int) (totalSecs - currentSecs));

            if (timeLeft != 1511828489) {
                String timeStr;
                if (timeLeft == 0) {
                    timeStr = String.format("%02d:%02d", Integer.valueOf((int) (totalSecs / 60L)),
                            Integer.valueOf((int) (currentSecs % 60L)));
                } else {
                    timeStr = String.format("%02d:%02d", Integer.valueOf(timeLeft / 60), Integer.valueOf(timeLeft % 60));
                }

                Timber.tag("popularVideoPl").d("playerAdapter.getCurrent_ad_view_holder() " + page.playerAdapter.adHolder + " " + timeStr);
                landing.PlayerAdapter adapter = page.playerAdapter;
                // When an ad holder is bound, its label is updated and its action button counts
                // down through updateCountdown if the button carries a timer tag; otherwise the
                // video holder's label is updated.
                if (adapter.adHolder != null) {
                    Timber.tag("popularVideoPl").d("playerAdapter.getCurrent_ad_view_holder() " + page.playerAdapter.adHolder.durationText + " " + timeStr);
                    page.playerAdapter.adHolder.durationText.setText(timeStr);
                    Button btn = page.playerAdapter.adHolder.actionButton;
                    if (btn.getTag() != null) {
                        page.updateCountdown(btn, currentSecs);
                    }
                    if (btn.getTag() != null) {
                        page.updateCountdown(btn, currentSecs);
                    }
                } else {
                    adapter.videoHolder.durationText.setText(timeStr);
                }
            }
            // Posted again inside the try, so an exception anywhere above stops the one-second
            // refreshes until the next ready state posts the runnable again.
            page.handler.postDelayed(page.progressRunnable, 1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTs the typed query to the hashtag suggestion endpoint; SuggestionResponseListener gets 0
     * here and 1 in the mention version, and LandingRequestCallback handles errors. The request is
     * built even when requestInFlight is set, but it is queued only when the flag is clear. It
     * uses a 30 s timeout and no retries.
     */
    public static void requestHashtagSuggestions(LandingPage page, String query, EditText editText, boolean isComment) {
        RequestQueue queue = page.getRequestQueue();
        Request<String> hashtagRequest = new HashtagSuggestionRequest(page, 1,
                config.AppConstants.BASE_URL + "api/v1/" + "hashtag_suggestion/",
                new landing.SuggestionResponseListener(page, isComment, editText, 0),
                new LandingRequestCallback(page, 4), query);
        if (!page.requestInFlight) {
            page.requestInFlight = true;
            try {
                hashtagRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2.0F));
            } catch (Exception e) {
                e.printStackTrace();
            }
            queue.add(hashtagRequest);
        }
    }

    /**
     * Same flow as requestHashtagSuggestions but for the mention endpoint, and no retry policy is
     * set here, so Volley's default policy applies.
     */
    public static void requestMentionSuggestions(LandingPage page, String query, EditText editText, boolean isComment) {
        RequestQueue queue = page.getRequestQueue();
        MentionSuggestionRequest mentionRequest = new MentionSuggestionRequest(page, 1,
                config.AppConstants.BASE_URL + "api/v1/" + "mention_suggestion/",
                new landing.SuggestionResponseListener(page, isComment, editText, 1),
                new LandingRequestCallback(page, 6), query);
        if (!page.requestInFlight) {
            page.requestInFlight = true;
            queue.add(mentionRequest);
        }
    }

    /**
     * Reports a skip for the first action of type brand_partner, whose value is parsed as the
     * numeric ad id. The loop stops after that first match whether the report succeeds or the
     * parse fails, and nothing happens when the ad has no actions list.
     */
    public static void skipBrandPartnerAd(LandingPage page, landing.AdItem tempVideo) {
        if (tempVideo.actions != null) {
            for (int k = 0; k < tempVideo.actions.size(); k++) {
                if (tempVideo.actions.get(k).type.equals("brand_partner")) {
                    String adId = tempVideo.actions.get(k).value;
                    try {
                        analytics.AdEventTracker.track(page, "skipped", Long.parseLong(adId), "ad");
                        return;
                    } catch (Exception e) {
                        Timber.tag("popularVideoPl").e("brand partner %s", e.toString());
                        return;
                    }
                }
            }
        }
    }

    /**
     * Adds one to the current topic's comment count and refreshes the visible count. This happens
     * only when a video holder is bound and the current item is a topic (type 102). Example: "41"
     * becomes "42" and is then formatted for display. A count that is not numeric makes parseInt
     * throw before anything is assigned, so the outer catch leaves the topic unchanged.
     */
    public void incrementCommentCount() {
        try {
            if (playerAdapter.videoHolder != null && videoList.get(videoPosition).getItemType() == 102) {
                models.Topic topic = (models.Topic) videoList.get(videoPosition);
                topic.commentCount = "" + (Integer.parseInt(topic.commentCount) + 1);
                topic.commentCountDisplay = models.Topic.formatCount(topic.commentCount);
                landing.PlayerAdapter.VideoViewHolder holder = playerAdapter.videoHolder;
                String countText = topic.commentCountDisplay;
                try {
                    holder.commentCountText.setText(countText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles ExoPlayer's playback states: 2 (buffering) shows the loader of the bound holder, 3
     * (ready) hides the loader and thumbnail, attaches the player and starts the timer, and 4
     * (ended) moves to the next item. When ForYouState holds an active player, an ended video is
     * only rewound and paused.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == 2) {
            landing.PlayerAdapter adapter = playerAdapter;
            // A bound video holder takes priority; otherwise the ad holder has to be set, or the
            // chained call throws.
            landing.PlayerAdapter.VideoViewHolder videoHolder = adapter.videoHolder;
            (videoHolder != null ? videoHolder.loader : adapter.adHolder.loader).setVisibility(View.VISIBLE);
        } else if (playbackState == 3) {
            landing.PlayerAdapter adapter = playerAdapter;
            PlayerView playerView;
            if (adapter.videoHolder != null) {
                adapter.videoHolder.loader.setVisibility(View.GONE);
                landing.PlayerAdapter.VideoViewHolder holder = playerAdapter.videoHolder;
                try {
                    holder.thumbnail.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                playerView = playerAdapter.videoHolder.playerView;
            } else {
                adapter.adHolder.loader.setVisibility(View.GONE);
                landing.PlayerAdapter.AdViewHolder holder = playerAdapter.adHolder;
                try {
                    holder.thumbnail.setVisibility(View.GONE);
                    holder.playerView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                playerView = playerAdapter.adHolder.playerView;
            }

            // The player is attached only here, after the thumbnail is hidden, so the view shows
            // video from the first ready state onward and the thumbnail stays visible while
            // buffering.
            playerView.setPlayer(exoPlayer);
            // Clearing this lets playNextVideo advance again now that the new item is ready.
            isNavigating = Boolean.FALSE;
            // The field starts non-null, so a new runnable is built only if something else has
            // cleared it.
            if (progressRunnable == null) {
                progressRunnable = new PlaybackTimerRunnable(this, 2);
            }
            handler.postDelayed(progressRunnable, 0L);
            // Runs on the first ready state of this player only. It logs StartPlaying with the
            // time taken to start, for example 850 ms when releasePlayer ran 850 ms earlier,
            // records a view for topics, and then restarts the clock so the later TimePlayed
            // report counts from the moment playback began.
            if (!playbackStarted) {
                try {
                    String networkType = "";
                    try {
                        // getActiveNetworkInfo returns null when there is no active network; the
                        // call on it then throws, and networkType stays empty while the event is
                        // still logged.
                        NetworkInfo activeNetwork = ((ConnectivityManager) getSystemService("connectivity"))
                                .getActiveNetworkInfo();
                        networkType = utils.AppUtils.getNetworkType(activeNetwork.getType(), activeNetwork.getSubtype());
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    long elapsed = System.currentTimeMillis() - playStartTime;
                    AnalyticsTracker.logEvent(this, getVideoId(currentVideo), utils.AppUtils.formatMillis(elapsed),
                            "StartPlaying" + videoSource, networkType, new JSONArray());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (currentVideo.getItemType() == 102) {
                    analytics.ViewTracker.recordView(this, (models.Topic) currentVideo);
                }

                playStartTime = System.currentTimeMillis();
                playbackStarted = true;
            }
        } else if (playbackState == 4) {
            try {
                // Another feed's player is active, so this one is only rewound and paused and the
                // feed does not advance.
                if (com.dorvovik.dorvovik.following_for_you.ForYouState.activePlayer != null) {
                    ExoPlayer exoPlayer = this.exoPlayer;
                    if (exoPlayer != null) {
                        ((BasePlayer) exoPlayer).seekTo(0L);
                        ((SimpleExoPlayer) this.exoPlayer).setPlayWhenReady(false);
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            playNextVideo();
        }
    }

    /**
     * Called by the download service with the saved file's name. A share target is used when
     * sharePlatform is not 5439 and sharePackage is not "none". From Android 7.0 (API 24) the file
     * is passed as a FileProvider content URI, because file URIs cannot be handed to other apps
     * there; below that a plain file URI is used. Otherwise the video counts as saved and a toast
     * says so.
     */
    @Override
    public void onDownloadReady(String path) {
        if (sharePlatform != 5439 && !sharePackage.equals("none")) {
            // Move the downloaded video to the shared videos folder and share it
            File storageDir = StorageUtils.getStorageDir(this);
            // The downloaded file is looked up under "dorvovik/Videos". The folder is created if
            // it is missing, readable and writable by the owner only.
            File destDir = new File(storageDir.getAbsolutePath() + "/dorvovik/Videos");
            if (!destDir.exists()) {
                destDir.mkdirs();
                destDir.setWritable(true, true);
                destDir.setReadable(true, true);
            }
            File dest = new File(destDir, path);
            ShareUtils.shareVideo(this,
                    Build.VERSION.SDK_INT >= 24
                    ? FileProvider.getUriForFile(getApplicationContext(), "com.dorvovik.dorvovik.fileprovider", dest)
                    : Uri.fromFile(dest), sharePlatform, sharePackage);
            try {
                Dialog dialog = downloadDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Timber.tag("popularVideoPl").e("dialog %s", e.toString());
            }
            downloadLayout.setVisibility(View.GONE);
        } else {
            try {
                downloadDialog.dismiss();
                downloadLayout.setVisibility(View.GONE);
                Toast toast = Toast.makeText(getApplicationContext(), "Video Saved", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } catch (Exception e) {
                downloadDialog.dismiss();
                downloadLayout.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks a recovery path by searching the text of the error's stack trace, and does nothing
     * while the screen is not visible. A missing local file that is not a segment switches to the
     * CDN URL. A bad playlist header also switches to the CDN. Segment errors retry the same
     * player, or reload currentUri when the text contains "0.0ts". A 404 or 403 switches to the
     * original or the backup URL depending on the current host, and anything else retries.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        try {
            String errorMessage = Log.getStackTraceString(error);
            Timber.tag("popularVideoPl").i("onPlayerError: %s", errorMessage);
            if (!isVisible) {
                return;
            }
            String emptyId = "";
            String videoCdn;
            String originalUrl;
            String backupUrl;
            // Ads have a single URL, so their original and backup fallbacks are empty strings.
            if (currentVideo.getItemType() == 101) {
                videoCdn = ((landing.AdItem) currentVideo).videoUrl;
                originalUrl = "";
                backupUrl = "";
            } else {
                models.Topic topic = (models.Topic) currentVideo;
                videoCdn = topic.videoCdn;
                backupUrl = topic.backupUrl;
                originalUrl = topic.videoUrl;
            }
            if (errorMessage.contains("ENOENT (No such file or directory)") && !errorMessage.contains(".ts")) {
                setExoPlayerFromCdn(videoCdn);
            } else {
                try {
                    FeedItem video = currentVideo;
                    // The video id is placed in front of the stack trace, so the contains checks
                    // below run on the id and the trace together.
                    String details = (video != null && getVideoId(video) != null ? "" + getVideoId(currentVideo) : emptyId)
                            + Log.getStackTraceString(error);
                    if (details.contains("#EXTM3U header")) {
                        setExoPlayerFromCdn(videoCdn);
                    } else if (details.contains(".ts")) {
                        if (details.contains("0.0ts")) {
                            if (currentUri != null) {
                                try {
                                    setExoPlayerFromCdn(currentUri.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return;
                            }
                        }
                        if (exoPlayer == null) {
                            return;
                        }
                        ((SimpleExoPlayer) exoPlayer).retry();
                    } else if (details.contains("404") || details.contains("403")) {
                        // When the failing URI is on the CDN host checked here, playback moves to
                        // the topic's original URL; for any other host it moves to the backup URL.
                        if (currentUri != null && currentUri.toString().contains("cloudfront.net")) {
                            setExoPlayerFromCdn(originalUrl);
                        } else {
                            setExoPlayerFromCdn(backupUrl);
                        }
                    } else {
                        if (exoPlayer == null) {
                            return;
                        }
                        ((SimpleExoPlayer) exoPlayer).retry();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one page of 15 comments for the topic at offset commentPage times 15, so page 2
     * starts at offset 30; CommentsResponseListener handles the reply. It shows the progress GIF
     * and the title first, then sends with a 15 s initial timeout, up to 3 retries and a backoff
     * multiplier of 2.
     */
    public final void loadComments(models.Topic loadTopic) {
        RequestQueue commentsQueue = getRequestQueue();
        StringBuilder builder = new StringBuilder();
        builder.append(config.AppConstants.BASE_URL).append("api/v1/").append("topics/ddwd/");
        String url = builder.append(loadTopic.id).append("/comments?limit=15&offset=").append(commentPage * 15).toString();
        CommentsResponseListener commentsListener = new CommentsResponseListener(this, loadTopic);
        landing.LandingResponseCallback commentsErrorListener = new landing.LandingResponseCallback(this, 7);
        Request<String> commentsRequest = new StringRequest(Request.Method.GET, url, commentsListener, commentsErrorListener);
        progressGif.setVisibility(View.VISIBLE);
        commentTitleText.setText("Comments");
        commentsRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 2.0F));
        commentsQueue.add(commentsRequest);
    }

    /**
     * Type 101 items are ads and return their adId as text; every other type is cast to Topic and
     * returns its id.
     */
    public final String getVideoId(FeedItem item) {
        return item.getItemType() == 101 ? ((landing.AdItem) item).adId.toString() : ((models.Topic) item).id;
    }

    /**
     * Chooses the endpoint and method from category.id. "0" GETs the popular videos for the
     * current language and page, "-1" and "-2" hand off to fetchUserVideos, "-4" GETs the recent
     * videos, and any other id POSTs to the api/v1/ base with page, category_id and language_id as
     * form fields. The request is sent only while requestInFlight is clear, with a 50 s timeout
     * and 3 retries.
     */
    public void fetchCategoryVideos() {
        String url = config.AppConstants.BASE_URL + "api/v1/" + "";
        String categoryId = category.id;
        int method;
        switch (categoryId) {
            case "0":
                url = config.AppConstants.BASE_URL + "api/v3/" + "get_popular_video_bytes/?language_id="
                        + LanguageUtils.getCurrentLanguageId(this) + "&page=" + pageNumber;
                method = 0;
                break;
            case "-1":
            case "-2":
                fetchUserVideos();
                return;
            case "-4":
                url = config.AppConstants.BASE_URL + "api/v1/" + "get_recent_videos/?language_id="
                        + LanguageUtils.getCurrentLanguageId(this) + "&page=" + pageNumber;
                method = 0;
                break;
            default:
                method = 1;
                break;
        }
        RequestQueue queue = getRequestQueue();
        Request<String> request = new StringRequest(method, url, new landing.LandingResponseCallback(this, 5),
                new landing.LandingVolleyCallback(this, 4)) {
            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("page", "" + LandingPage.this.pageNumber);
                params.put("category_id", LandingPage.this.category.id);
                params.put("language_id", LanguageUtils.getCurrentLanguageId(LandingPage.this));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                String token = (String) Paper.book().read("access_token");
                HashMap<String, String> headers = new HashMap<>();
                if (token != null && !token.isEmpty()) {
                    Timber.tag("popularVideoPl").i("getAuthHeader: token present");
                    headers.put("Authorization", "Bearer " + token);
                }
                return headers;
            }
        };
        if (!requestInFlight) {
            request.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 2.0F));
            queue.add(request);
            requestInFlight = true;
        }
    }

    /**
     * Switches playback to the item at videoPosition. It pauses the old player, reports its watch
     * time if it had started, cancels segment work and releases it. It then binds the matching
     * view holder, logs ClickOnPlay, builds a new ExoPlayer with the track limits and load control
     * below, and prepares it from the cached playlist or the CDN URL. Each stage catches its own
     * exceptions, so a failure in one stage does not stop the later ones.
     */
    public void playVideo() {
        try {
            ExoPlayer exoPlayer = this.exoPlayer;
            if (exoPlayer != null) {
                ((BasePlayer) exoPlayer).seekTo(0L);
                ((SimpleExoPlayer) this.exoPlayer).setPlayWhenReady(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // currentVideo is filled in from videoPosition only when it is null; a value already set
        // is not replaced here.
        if (this.currentVideo == null) {
            ArrayList<FeedItem> videoList = this.videoList;
            if (videoList != null && videoList.size() > 0 && videoPosition < this.videoList.size()) {
                this.currentVideo = this.videoList.get(videoPosition);
            }
        }
        Timber.tag("popularVideoPl")
                .i("playVideo: " + getVideoId(this.currentVideo) + " : " + System.currentTimeMillis());
        if (playbackStarted) {
            try {
                String networkType;
                try {
                    NetworkInfo activeNetwork = ((ConnectivityManager) getSystemService("connectivity"))
                            .getActiveNetworkInfo();
                    networkType = utils.AppUtils.getNetworkType(activeNetwork.getType(), activeNetwork.getSubtype());
                } catch (Exception e) {
                    e.printStackTrace();
                    networkType = "";
                }
                // This has to run before releasePlayer below, which nulls the player and resets
                // playStartTime that the report reads.
                reportWatchTime(networkType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        playlistRequested = true;
        try {
            Call<ResponseBody> downloadCall = this.downloadCall;
            if (downloadCall != null && downloadCall.isExecuted() && playlistRequested) {
                this.downloadCall.cancel();
            }
            PlaylistLoadTask playlistTask = this.playlistTask;
            if (playlistTask != null) {
                playlistTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        releasePlayer();
        try {
            // The adapter may not yet hold the holder for videoPosition, so it is looked up in the
            // RecyclerView. When found, it is stored and the other kind of holder is cleared,
            // because onPlayerStateChanged uses whichever one is non-null and prefers videoHolder.
            if (this.videoList.get(videoPosition).getItemType() == 102 && playerAdapter.videoHolder == null) {
                landing.PlayerAdapter.VideoViewHolder holder =
                        (landing.PlayerAdapter.VideoViewHolder) playerRecyclerView.findViewHolderForAdapterPosition(videoPosition);
                Timber.tag("popularVideoPl").d("setViewHolder holder= %s", holder);
                if (holder != null) {
                    playerAdapter.videoHolder = holder;
                    playerAdapter.adHolder = null;
                }
            } else if (this.videoList.get(videoPosition).getItemType() == 101 && playerAdapter.adHolder == null) {
                landing.PlayerAdapter.AdViewHolder holder = (landing.PlayerAdapter.AdViewHolder) playerRecyclerView.findViewHolderForAdapterPosition(videoPosition);
                Timber.tag("popularVideoPl").d("setViewHolder ad holder= %s", holder);
                if (holder != null) {
                    playerAdapter.adHolder = holder;
                    playerAdapter.videoHolder = null;
                }
            }
        } catch (Exception e) {
            Timber.tag("popularVideoPl").e("setViewHolder e= %s", e.toString());
        }
        try {
            long currentTimeMillis = System.currentTimeMillis();
            String networkType;
            try {
                NetworkInfo activeNetwork = ((ConnectivityManager) getSystemService("connectivity"))
                        .getActiveNetworkInfo();
                networkType = utils.AppUtils.getNetworkType(activeNetwork.getType(), activeNetwork.getSubtype());
            } catch (Exception e) {
                e.printStackTrace();
                networkType = "";
            }
            AnalyticsTracker.logEvent(this, getVideoId(this.currentVideo), "" + currentTimeMillis, "ClickOnPlay",
                    networkType, new JSONArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean uploadRunning;
        try {
            // A running upload makes playback skip the cached playlist and stream from the CDN, as
            // checked below.
            uploadRunning = utils.AppUtils.isServiceRunning(UploadVideoService.class, this);
        } catch (Exception e) {
            e.printStackTrace();
            uploadRunning = false;
        }
        try {
            String videoCdn;
            String backupUrl;
            if (this.currentVideo.getItemType() == 101) {
                videoCdn = ((landing.AdItem) this.currentVideo).videoUrl;
                backupUrl = "";
            } else {
                models.Topic topic = (models.Topic) this.currentVideo;
                videoCdn = topic.videoCdn;
                backupUrl = topic.backupUrl;
            }
            // Splits the CDN URL on "/": every part except the last forms baseUrl with a trailing
            // slash, and the last part is the file name. Example: "a/b/c/index.m3u8" gives baseUrl
            // "a/b/c/" and the file name "index.m3u8".
            String[] parts = videoCdn.split("/");
            baseUrl = "";
            for (int i = 0; i < parts.length - 1; i++) {
                baseUrl = baseUrl + parts[i] + "/";
            }
            String fileName = parts[parts.length - 1];
            File storageDir = StorageUtils.getStorageDir(this);
            File contentDir = new File(storageDir.getAbsolutePath() + "/dorvovik/.content");
            if (!contentDir.exists()) {
                contentDir.mkdirs();
                contentDir.setWritable(true, true);
                contentDir.setReadable(true, true);
            }
            File videoFile = new File(contentDir, fileName);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();
            DefaultTrackSelector.ParametersBuilder parameters = new DefaultTrackSelector.ParametersBuilder();
            // Track selection is capped at 1098x1080 pixels and 30,000,000 bits per second,
            // without forcing the lowest bitrate.
            parameters.setForceLowestBitrate(false);
            parameters.setMaxVideoBitrate(30000000);
            parameters.setMaxVideoSize(1098, 1080);
            trackSelector.setParameters(parameters.build());
            // setBufferDurationsMs checks each buffer value against the one it must not be below
            // (1024, 32768, 65536), and build() then makes the load control from the same numbers
            // with a DefaultAllocator(true, 65536).
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(32768, 65536, 1024, 1024).build();
            // Unlike setExoPlayerFromCdn, this player uses the custom load control built above.
            SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(this);
            playerBuilder.setLoadControl(loadControl);
            playerBuilder.setTrackSelector(trackSelector);
            this.exoPlayer = playerBuilder.build();

            // Play from the cached playlist when it exists, otherwise stream from the CDN
            Uri uri;
            // When backupUrl points at the bucket host checked here, videoCdn is streamed directly
            // and the cache is not looked up at all.
            if (backupUrl.contains("media-bucket.storage.example")) {
                uri = Uri.parse(videoCdn);
            } else {
                // For URLs outside the transcoder path, the cached playlist is hls2000k/ plus the
                // URL's parent folder name plus ".m3u8" in the content folder, so
                // ".../abc/index.m3u8" looks for "hls2000k/abc.m3u8". For transcoder URLs the
                // cached file is the URL's own file name.
                if (!videoCdn.contains("transcoder/lambda/et/")) {
                    cachedPlaylistFile = new File(contentDir, "/hls2000k/" + parts[parts.length - 2] + ".m3u8");
                } else {
                    cachedPlaylistFile = videoFile;
                }
                if (!cachedPlaylistFile.exists() || uploadRunning) {
                    uri = Uri.parse(videoCdn);
                    videoSource = "cdn";
                } else {
                    try {
                        IOUtils.closeQuietly(playlistReader);
                        FileInputStream stream = new FileInputStream(cachedPlaylistFile);
                        // Only the first line is read to judge the file: a missing first line, an
                        // empty one or one containing "null" counts as not cached. The reader
                        // stays open so readPlaylistSegments carries on from the second line.
                        String line = (playlistReader = new BufferedReader(new InputStreamReader(stream))).readLine();
                        this.currentPlaylistLine = line;
                        if (line != null && !line.isEmpty() && !this.currentPlaylistLine.contains("null")) {
                            uri = Uri.fromFile(videoFile);
                            videoSource = "cache";
                            // Starts the segment walk, which checks each segment in the cache and
                            // downloads any that are missing.
                            readPlaylistSegments();
                        } else {
                            uri = Uri.parse(videoCdn);
                            videoSource = "cdn";
                        }
                    } catch (FileNotFoundException e) {
                        uri = Uri.parse(videoCdn);
                        videoSource = "cdn";
                        e.printStackTrace();
                    }
                }
            }
            Timber.tag("popularVideoPl").i("player: %s", uri);
            currentUri = uri;
            MediaSource source = buildMediaSource(uri);
            // releasePlayer above clears playbackStarted, so this branch is normally taken and the
            // new player starts as soon as it is ready.
            if (!playbackStarted) {
                ((SimpleExoPlayer) this.exoPlayer).setPlayWhenReady(true);
            }
            ((SimpleExoPlayer) this.exoPlayer).addListener(this);
            ((SimpleExoPlayer) this.exoPlayer).prepare(source, true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the saved language, sets up the fullscreen layout and login state, and builds the
     * feed. It stops early with the no-internet screen when no network is connected; a failed
     * check counts as connected. Feed sources are taken in this order: a single topic extra, the
     * video_bytes list, a deep-linked topic id, and then a user's videos or the popular videos
     * when the list is still empty.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTheme(com.dorvovik.dorvovik.R.style.LightTheme2020);
        Paper.init(this);
        String savedLanguage = (String) Paper.book().read("language");
        // Hindi is the default when no language is saved; the locale is applied before
        // setContentView so the layout inflates with that language's resources.
        language = savedLanguage == null || savedLanguage.isEmpty() ? "Hindi" : savedLanguage;
        languageId = LanguageUtils.getLanguageId(language);
        String localeCode = LanguageUtils.getLocaleCode(language);
        Locale locale = new Locale(localeCode);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
        onConfigurationChanged(configuration);
        // 1 is Window.FEATURE_NO_TITLE, which like the fullscreen flag has to be requested before
        // setContentView adds the content.
        requestWindowFeature(1);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(com.dorvovik.dorvovik.R.layout.activity_landing);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        boolean isConnected;
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService("connectivity"))
                    .getActiveNetworkInfo();
            isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            isConnected = true;
        }
        if (!isConnected) {
            startActivity(new Intent(this, NoInternetPage.class));
            return;
        }
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            config.AppConstants.screenHeight = metrics.heightPixels;
            config.AppConstants.screenWidth = metrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String token = (String) Paper.book().read("access_token");
        String guestUser = (String) Paper.book().read("guest_user");
        // A stored token is not enough on its own: guest_user equal to "1" marks a guest, who is
        // treated as not logged in.
        if (token != null && !token.isEmpty()) {
            accessToken = token;
            isLoggedIn = guestUser == null || guestUser.isEmpty() || !guestUser.equals("1");
        } else {
            accessToken = "";
            isLoggedIn = false;
        }
        try {
            prefs.UserPrefs.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mascotGif = (GifImageView) findViewById(com.dorvovik.dorvovik.R.id.gif_bolo);
        Glide.with(this).load(ResourcesCompat.getDrawable(getResources(), com.dorvovik.dorvovik.R.drawable.mascot, getTheme())).into(mascotGif);
        videoIds = new ArrayList<>();
        this.videoList = new ArrayList<>();
        commentList = new ArrayList<>();
        // The stored value is a comma-separated list of ids; addCommentFromJson marks a comment as
        // liked when its id appears in it.
        String likedUsers = (String) Paper.book().read("like_user");
        if (likedUsers != null) {
            likedUserIds = new ArrayList<>(Arrays.asList(likedUsers.split(",")));
        } else {
            likedUserIds = new ArrayList<>();
        }
        if (getIntent().hasExtra("my_profile")) {
            isMyProfile = getIntent().getBooleanExtra("my_profile", false);
        }
        if (getIntent().hasExtra("id")) {
            targetId = getIntent().getStringExtra("id");
        }
        if (getIntent().hasExtra("comment_id")) {
            commentId = getIntent().getStringExtra("comment_id");
        }
        if (getIntent().hasExtra("from_home")) {
            fromHome = getIntent().getStringExtra("from_home");
        }
        // A topic passed on its own goes first in the list and becomes currentVideo.
        if (getIntent().hasExtra("topic")) {
            models.Topic topic = (models.Topic) getIntent().getSerializableExtra("topic");
            this.currentVideo = topic;
            this.videoList.add(topic);
        }
        StringBuilder uncachedIds = new StringBuilder();
        videoPosition = getIntent().getIntExtra("position", 0);
        if (getIntent().hasExtra("video_bytes")) {
            ArrayList serializableExtra = (ArrayList) getIntent().getSerializableExtra("video_bytes");
            if (serializableExtra != null) {
                // Each topic id is added once. The last path part of its CDN URL, with every
                // backslash removed, is looked up in the content folder, and ids whose file is
                // missing are collected with a trailing comma. A topic without a CDN URL stays in
                // the feed but is never collected.
                for (models.Topic topic : (ArrayList<models.Topic>) serializableExtra) {
                    Timber.tag("popularVideoPl")
                            .d("oncreate topic.getId()= " + topic.id + " topic.getVideo_cdn()= " + topic.videoCdn
                            + " || topic.getType()=");
                    if (!videoIds.contains(topic.id)) {
                        this.videoList.add(topic);
                        videoIds.add(topic.id);
                        File storageDir = StorageUtils.getStorageDir(this);
                        File contentDir = new File(storageDir.getAbsolutePath() + "/dorvovik/.content");
                        if (!contentDir.exists()) {
                            contentDir.mkdirs();
                            contentDir.setWritable(true, true);
                            contentDir.setReadable(true, true);
                        }
                        String videoCdn = topic.videoCdn;
                        if (videoCdn == null) {
                            continue;
                        }
                        String[] parts = videoCdn.replaceAll("\\\\", "").split("/");
                        if (!new File(contentDir, "/" + parts[parts.length - 1]).exists()) {
                            uncachedIds.append(topic.id);
                            uncachedIds.append(",");
                        }
                    }
                }
            }
        }
        String ids = uncachedIds.toString();
        // Example: uncached ids 12 and 15 collect as "12,15,", and dropping the last character
        // sends "12,15" in one GET with a 10 s timeout and no retries.
        if (ids != null && ids.length() > 0) {
            try {
                ids = ids.substring(0, ids.length() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }
            Request<String> m3u8Request = new StringRequest(Request.Method.GET,
                    config.AppConstants.BASE_URL + "api/v1/" + "get_m3u8_of_ids/?ids=" + ids,
                    new landing.LandingResponseCallback(this, 0), com.dorvovik.dorvovik.VolleyErrorListeners.M3U8_ERROR);
            m3u8Request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 2.0F));
            requestQueue.add(m3u8Request);
        }
        // The permission prompt appears only on first launch: the flag is written right after the
        // request, whether or not the user grants it, so later launches skip this block.
        String permissionAsked = (String) Paper.book().read("has_permission_granted");
        if (permissionAsked == null || permissionAsked.isEmpty()) {
            int storagePermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            int audioPermission = ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO");
            int cameraPermission = ContextCompat.checkSelfPermission(this, "android.permission.CAMERA");
            // 0 is PackageManager.PERMISSION_GRANTED; the request is made when any one of the
            // three permissions is missing.
            if (!(storagePermission == 0 && audioPermission == 0 && cameraPermission == 0)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO",
                        "android.permission.CAMERA"}, 1000);
                Paper.book().write("has_permission_granted", "yes");
            } else {
                Paper.book().write("has_permission_granted", "yes");
            }
        }
        if (getIntent() != null && getIntent().hasExtra("category")) {
            category = (models.Category) getIntent().getSerializableExtra("category");
        }
        if (getIntent() != null && getIntent().hasExtra("page_no")) {
            pageNumber = getIntent().getIntExtra("page_no", 2);
        }
        if (getIntent() != null && getIntent().hasExtra("challengehash")) {
            challengeHash = getIntent().getStringExtra("challengehash");
        }
        // A non-null action is taken to mean the screen was opened from a link. If there is no
        // data, data.toString() throws and the catch leaves targetId as it was.
        if (getIntent().getAction() != null) {
            Uri data = getIntent().getData();
            try {
                Timber.tag("popularVideoPl").d("data.toString() = %s", data.toString());
                String linkId;
                // For video_bytes links the id is the second path part after the prefix, so
                // "title/123" gives "123". A link matching no known prefix sets targetId to empty.
                if (data.toString().contains("https://www.videoapp.example/video_bytes/")) {
                    linkId = data.toString().replace("https://www.videoapp.example/video_bytes/", "").split("/")[1];
                    targetId = linkId;
                } else if (data.toString().contains("https://www.streamapp.example/video_bytes/")) {
                    linkId = data.toString().replace("https://www.streamapp.example/video_bytes/", "").split("/")[1];
                    targetId = linkId;
                } else {
                    String link = data.toString();
                    utils.LinkConstants linkConstants = utils.LinkConstants.INSTANCE;
                    if (!link.contains("https://streamapp.onelink.example/video_bytes/")) {
                        targetId = "";
                    } else {
                        linkId = data.toString().replace("https://streamapp.onelink.example/video_bytes/", "").split("/")[1];
                        targetId = linkId;
                    }
                }
                // For topic links the id is the first path part after the prefix, so "456/title"
                // gives "456". This check runs after the video_bytes one, so a topic link replaces
                // targetId, and a topic link under none of the known prefixes empties it.
                if (data.toString().contains("topic/")) {
                    isTopicLink = true;
                    String topicId;
                    if (data.toString().contains("https://www.videoapp.example/topic/")) {
                        topicId = data.toString().replace("https://www.videoapp.example/topic/", "").split("/")[0];
                        targetId = topicId;
                    } else if (data.toString().contains("https://www.streamapp.example/topic/")) {
                        topicId = data.toString().replace("https://www.streamapp.example/topic/", "").split("/")[0];
                        targetId = topicId;
                    } else {
                        String link = data.toString();
                        utils.LinkConstants linkConstants = utils.LinkConstants.INSTANCE;
                        if (!link.contains("https://streamapp.onelink.example/topic/")) {
                            targetId = "";
                        } else {
                            topicId = data.toString().replace("https://streamapp.onelink.example/topic/", "").split("/")[0];
                            targetId = topicId;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (getIntent().hasExtra("user_id")) {
            userId = getIntent().getStringExtra("user_id");
        }
        duplicateText = (TextView) findViewById(com.dorvovik.dorvovik.R.id.text_duplicate);
        commentTitleText = (TextView) findViewById(com.dorvovik.dorvovik.R.id.comment_text);
        firstCommentText = (TextView) findViewById(com.dorvovik.dorvovik.R.id.be_the_first_to_comment);
        progressGif = (GifImageView) findViewById(com.dorvovik.dorvovik.R.id.progress);
        suggestionsRecyclerView = (RecyclerView) findViewById(com.dorvovik.dorvovik.R.id.suggetions_rv);
        commentInput = (EditText) findViewById(com.dorvovik.dorvovik.R.id.edit_title_et);
        downloadLayout = (RelativeLayout) findViewById(com.dorvovik.dorvovik.R.id.download);
        (postingCommentText = (TextView) findViewById(com.dorvovik.dorvovik.R.id.tv_posting_comment)).setVisibility(View.GONE);
        playerRecyclerView = (RecyclerView) findViewById(com.dorvovik.dorvovik.R.id.player_rv);
        commentRecyclerView = (RecyclerView) findViewById(com.dorvovik.dorvovik.R.id.comment_rv);
        commentLayout = (RelativeLayout) findViewById(com.dorvovik.dorvovik.R.id.comment_rl);
        userCommentLayout = (RelativeLayout) findViewById(com.dorvovik.dorvovik.R.id.user_comment);
        backButton = (ImageView) findViewById(com.dorvovik.dorvovik.R.id.iv_back_comment);
        uploadPercentText = (TextView) findViewById(com.dorvovik.dorvovik.R.id.progress_bar_uploading_precent);
        submitButton = (ImageView) findViewById(com.dorvovik.dorvovik.R.id.submit);
        gifButton = (ImageView) findViewById(com.dorvovik.dorvovik.R.id.iv_gif);
        selectedCommentLayout = (RelativeLayout) findViewById(com.dorvovik.dorvovik.R.id.ll_selected_comment);
        loadPreviousButton = (Button) findViewById(com.dorvovik.dorvovik.R.id.load_previous);
        loadNextButton = (Button) findViewById(com.dorvovik.dorvovik.R.id.load_next);
        closeSelectedButton = (ImageView) findViewById(com.dorvovik.dorvovik.R.id.iv_close_selected_comment);
        deleteCommentButton = (Button) findViewById(com.dorvovik.dorvovik.R.id.iv_delete_comment);
        editCommentButton = (Button) findViewById(com.dorvovik.dorvovik.R.id.iv_edit_comment);
        profilePic = (ImageView) findViewById(com.dorvovik.dorvovik.R.id.iv_user_profile_pic);
        progressLayout = (RelativeLayout) findViewById(com.dorvovik.dorvovik.R.id.progress_rl);
        LinearLayout popularVideoLayout = (LinearLayout) findViewById(com.dorvovik.dorvovik.R.id.popular_video_ll);
        uploadLayout = (RelativeLayout) findViewById(2131362342);
        retryUploadButton = (Button) findViewById(2131362226);
        cancelUploadButton = (Button) findViewById(2131363287);
        uploadTitleText = (TextView) findViewById(2131363971);
        uploadThumbnail = (ImageView) findViewById(2131363988);
        uploadProgress = (ProgressBar) findViewById(2131363185);
        if (targetId.isEmpty() && this.videoList == null) {
            this.videoList = new ArrayList<>();
        }
        // The upload panel's views are looked up by number (values/public.xml keeps those ids); onResume checks them the same way.
        if (retryUploadButton != null) {
            retryUploadButton.setOnClickListener(new landing.PanelClickListener(this, 0));
        }
        if (cancelUploadButton != null) {
            cancelUploadButton.setOnClickListener(new landing.LandingClickListener(this, 0));
        }
        Timber.tag("popularVideoPl").d("isMyProfile2 = %s", isMyProfile);
        Timber.tag("popularVideoPl").d("current_item_position %s || %s", videoPosition, this.videoList.size());
        // With a valid start position, the adapter is given that item's id as the current one and
        // currentVideo defaults to that item; otherwise the adapter starts with an empty id.
        if (videoPosition < this.videoList.size()) {
            landing.PlayerAdapter adapter = new landing.PlayerAdapter(this.videoList, this,
                    getVideoId(this.videoList.get(videoPosition)), isLoggedIn, accessToken);
            playerAdapter = adapter;
            if (isMyProfile) {
                adapter.isMyProfile = true;
            }
            adapter.listener = this;
            if (this.currentVideo == null) {
                this.currentVideo = this.videoList.get(videoPosition);
            }
        } else {
            landing.PlayerAdapter adapter = new landing.PlayerAdapter(this.videoList, this, "", isLoggedIn, accessToken);
            playerAdapter = adapter;
            if (isMyProfile) {
                adapter.isMyProfile = true;
            }
            adapter.listener = this;
        }
        playerRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // PagerSnapHelper settles each fling on one whole item, so one video fills the screen at a
        // time.
        new PagerSnapHelper().attachToRecyclerView(playerRecyclerView);
        playerRecyclerView.setAdapter(playerAdapter);
        playerAdapter.callback = this;
        if (videoPosition < this.videoList.size()) {
            playerRecyclerView.scrollToPosition(videoPosition);
        }
        // Loading a user's videos skips the comment panel setup below
        setup: {
            if (targetId.isEmpty()) {
                if (this.videoList.size() > 0) {
                    if (this.currentVideo == null) {
                        this.currentVideo = this.videoList.get(0);
                    }
                } else {
                    progressLayout.setVisibility(View.VISIBLE);
                    String user = userId;
                    if (user != null && !user.isEmpty()) {
                        pageNumber = 1;
                        Timber.tag("popularVideoPl").i("topic_page: %s", pageNumber);
                        fetchUserVideos();
                        break setup;
                    }
                    fetchPopularVideos();
                }
            } else {
                // A deep-linked topic is fetched from the notification topic endpoint only when no
                // topic came with the intent, using a 60 s timeout and no retries. If a topic did
                // come, it is added to the list when missing, the first list item is marked
                // current, and popular videos are fetched to follow it.
                progressLayout.setVisibility(View.VISIBLE);
                RequestQueue topicQueue = getRequestQueue();
                StringBuilder builder = new StringBuilder();
                builder.append(config.AppConstants.BASE_URL).append("api/v1/").append("notification_topic/?topic_id=");
                String topicUrl = builder.append(targetId).toString();
                Timber.tag("popularVideoPl").d("getParticularTopic: %s", topicUrl);
                Request<String> topicRequest = new landing.TopicRequest(this, 0, topicUrl,
                        new landing.LandingVolleyCallback(this, 0), new LandingRequestCallback(this, 0));
                FeedItem video = this.currentVideo;
                if (video == null) {
                    topicRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 2.0F));
                    topicQueue.add(topicRequest);
                } else if (video.getItemType() == 102) {
                    models.Topic topic = (models.Topic) this.currentVideo;
                    if (!this.videoList.contains(topic)) {
                        this.videoList.add(topic);
                    }
                    playerAdapter.setCurrentVideoId(getVideoId(this.videoList.get(0)));
                    playerAdapter.notifyDataSetChanged();
                    fetchPopularVideos();
                }
            }
            String profilePicUrl = prefs.UserPrefs.getProfilePicUrl(this);
            try {
                (profilePicUrl != null && !profilePicUrl.isEmpty() ? Glide.with(this).asBitmap().load(profilePicUrl)
                        : Glide.with(this).load(Integer.valueOf(com.dorvovik.dorvovik.R.drawable.ic_profile_red))).into(profilePic);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ViewGroup.LayoutParams layoutParams = commentLayout.getLayoutParams();
            double screenHeight = config.AppConstants.screenHeight;
            // The comment panel takes half of the screen height measured above; for example 2000
            // px gives 1000 px.
            layoutParams.height = (int) (screenHeight * 0.5);
            backButton.setOnClickListener(new landing.LandingClickListener(this, 1));
            loadPreviousButton.setOnClickListener(new landing.CommentActionClickListener(this, 0));
            loadNextButton.setOnClickListener(new landing.PanelClickListener(this, 1));
            deleteCommentButton.setOnClickListener(new landing.LandingClickListener(this, 2));
            editCommentButton.setOnClickListener(new landing.CommentActionClickListener(this, 1));
            closeSelectedButton.setOnClickListener(new landing.PanelClickListener(this, 2));
            playerRecyclerView.addOnScrollListener(new PlayerScrollListener(this));
            submitButton.setOnClickListener(new landing.LandingClickListener(this, 3));
            gifButton.setOnClickListener(new landing.CommentActionClickListener(this, 2));
            userCommentLayout.setOnClickListener(new landing.PanelClickListener(this, 3));
            // Input type 0 (TYPE_NULL) keeps the comment box from taking typed text for logged-out
            // users; onResume sets type 1 (plain text) once a login is found.
            if (!isLoggedIn) {
                commentInput.setInputType(0);
            }
            commentInput.setOnClickListener(new landing.LandingClickListener(this, 4));
            commentInput.addTextChangedListener(new landing.CommentTextWatcher(this));
        }
        RequestQueue followQueue = getRequestQueue();
        // This request is queued on every path through onCreate except the no-internet return,
        // including the user-video path that leaves the setup block early.
        Request<String> followRequest = new landing.FollowLikeListRequest(this, 1,
                config.AppConstants.BASE_URL + "api/v1/" + "get_user_follow_and_like_list/",
                new landing.LandingResponseCallback(this, 1), callbacks.CommonListeners.FOLLOW_LIST_ERROR);
        followRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2.0F));
        followQueue.add(followRequest);
        // Set last, so until a share method changes it, a finished download is handled as a plain
        // save in onDownloadReady.
        sharePlatform = 5439;
    }

    @Override
    public void onDestroy() {
        // The player is paused before release. The upload and download service listeners are
        // cleared so the services no longer call back into this destroyed screen.
        super.onDestroy();
        try {
            ExoPlayer exoPlayer = this.exoPlayer;
            if (exoPlayer != null) {
                ((SimpleExoPlayer) exoPlayer).setPlayWhenReady(false);
                releasePlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UploadVideoService.listener = null;
        if (DwonloadVideoService.listener == this) {
            DwonloadVideoService.listener = null;
        }
    }

    /**
     * Logs a PAUSED action and stores the action log. It then reports watch time for a started
     * player, using the player's position or the elapsed time when there is no player, and pauses
     * playback. It also stops segment loading, any pending segment download and the pending CDN
     * fallback. inBackground keeps PlaylistLoadTask and setExoPlayerFromCdn from doing work until
     * onResume.
     */
    @Override
    public void onPause() {
        isVisible = false;
        Paper.init(this);
        UserActionLogger.getInstance(this).addAction(getClass().getSimpleName(), "PAUSED");
        Paper.init(this);
        Paper.book().write("stored_user_actions", UserActionLogger.getInstance(this).toString());
        inBackground = true;
        if (playbackStarted) {
            try {
                String networkType;
                try {
                    NetworkInfo activeNetwork = ((ConnectivityManager) getSystemService("connectivity"))
                            .getActiveNetworkInfo();
                    networkType = utils.AppUtils.getNetworkType(activeNetwork.getType(), activeNetwork.getSubtype());
                } catch (Exception e) {
                    e.printStackTrace();
                    networkType = "";
                }
                long elapsed = System.currentTimeMillis() - playStartTime;
                ExoPlayer exoPlayer = this.exoPlayer;
                long position = exoPlayer != null ? ((SimpleExoPlayer) exoPlayer).getCurrentPosition() : elapsed;
                AnalyticsTracker.logTimedEvent(this, getVideoId(currentVideo), "" + position, "TimePlayed", networkType,
                        new JSONArray(), "" + playStartTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ExoPlayer exoPlayer = this.exoPlayer;
        if (exoPlayer != null) {
            ((SimpleExoPlayer) exoPlayer).setPlayWhenReady(false);
        }
        try {
            PlaylistLoadTask playlistTask = this.playlistTask;
            if (playlistTask != null) {
                playlistTask.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Call<ResponseBody> downloadCall = this.downloadCall;
            if (downloadCall != null && downloadCall.isExecuted()) {
                this.downloadCall.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Handler fallbackHandler = this.fallbackHandler;
        if (fallbackHandler != null) {
            Runnable fallbackRunnable = this.fallbackRunnable;
            if (fallbackRunnable != null) {
                fallbackHandler.removeCallbacks(fallbackRunnable);
            }
        }
        super.onPause();
    }

    /**
     * Reads the login state again from storage, because a login may have finished while the screen
     * was hidden; a logged-in user gets plain text input in the comment box, and both adapters are
     * told. On return from the background with cached playback, segment reading restarts. The
     * activity then registers as the upload listener and rebuilds the upload banner from the
     * service's static fields.
     */
    @Override
    public void onResume() {
        UserActionLogger.getInstance(this).addAction(getClass().getSimpleName(), "STARTED");
        isVisible = true;
        String token = (String) Paper.book().read("access_token");
        String guestUser = (String) Paper.book().read("guest_user");
        if (token != null && !token.isEmpty()) {
            accessToken = token;
            boolean loggedIn = !(guestUser != null && !guestUser.isEmpty() && guestUser.equals("1"));
            isLoggedIn = loggedIn;
            if (loggedIn) {
                landing.PlayerAdapter adapter = playerAdapter;
                if (adapter != null) {
                    String currentToken = accessToken;
                    if (currentToken != null && !currentToken.isEmpty()) {
                        adapter.isLoggedIn = true;
                    }
                }
                try {
                    commentInput.setInputType(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    CommentAdapter adapterForComments = commentAdapter;
                    if (adapterForComments != null) {
                        adapterForComments.isLoggedIn = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            accessToken = "";
            isLoggedIn = false;
        }
        // The playlist is reopened and read from the top, so the segment walk starts again from
        // the first segment; segments already in the cache are found and passed over.
        if (inBackground && currentUri != null && videoSource.contains("cache")) {
            try {
                IOUtils.closeQuietly(playlistReader);
                FileInputStream stream = new FileInputStream(cachedPlaylistFile);
                String line = (playlistReader = new BufferedReader(new InputStreamReader(stream))).readLine();
                this.currentPlaylistLine = line;
                if (line != null && !line.isEmpty() && !this.currentPlaylistLine.contains("null")) {
                    readPlaylistSegments();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        inBackground = false;
        UploadVideoService.listener = this;
        try {
            if (utils.AppUtils.isServiceRunning(UploadVideoService.class, this)) {
                RelativeLayout layout = uploadLayout;
                if (layout != null) {
                    layout.setVisibility(View.VISIBLE);
                }
                Button cancelButton = this.cancelUploadButton;
                if (cancelButton != null) {
                    cancelButton.setVisibility(View.GONE);
                }
                // A non-empty failure message means the upload failed, so it is shown together
                // with the retry button; otherwise the current status and progress are shown. The
                // cancel button is hidden in both cases.
                String failureMessage = UploadVideoService.failureMessage;
                if (failureMessage != null && !failureMessage.isEmpty()) {
                    TextView titleText = this.uploadTitleText;
                    if (titleText != null) {
                        titleText.setText(UploadVideoService.failureMessage);
                    }
                    Button retryButton = this.retryUploadButton;
                    if (retryButton != null) {
                        retryButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    TextView titleText = this.uploadTitleText;
                    if (titleText != null) {
                        titleText.setText(UploadVideoService.statusMessage);
                    }
                    ProgressBar bar = uploadProgress;
                    if (bar != null) {
                        bar.setProgress(UploadVideoService.progress);
                    }
                }
                ImageView thumbnail = this.uploadThumbnail;
                if (thumbnail != null) {
                    String thumbnailUri = UploadVideoService.thumbnailUri;
                    if (thumbnailUri != null) {
                        thumbnail.setImageURI(Uri.parse(thumbnailUri));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Pauses playback before opening the report dialog for the topic, and passes the current
     * accessToken to it.
     */
    public void showReportDialog(models.Topic topic) {
        try {
            ExoPlayer exoPlayer = this.exoPlayer;
            if (exoPlayer != null) {
                ((SimpleExoPlayer) exoPlayer).setPlayWhenReady(false);
            }
            new dialogs.ReportDialog(this, topic.id, accessToken, "video").show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the ad button down to its enable time. The tag's durationMs is the delay in
     * milliseconds. For example, 5000 ms at position 3 s shows "00:02", and at 0 s remaining or
     * past it the button is enabled and shows its label.
     */
    public final void updateCountdown(Button btn, long currentPositionSec) {
        landing.AdButtonTag timerData = (landing.AdButtonTag) btn.getTag();

        if (timerData.durationMs > 0L) {
            long totalDurationSec = timerData.durationMs / 1000L;
            String countdownText;
            int secondsRemaining = (int) (totalDurationSec - currentPositionSec);

            if (secondsRemaining > 0) {
                Timber.tag("popularVideoPl").d("playerAdapter coutdown " + timerData.label + " " + timerData.durationMs + " "
                        + totalDurationSec + " " + secondsRemaining);
                int minutes = secondsRemaining / 60;
                int secs = secondsRemaining % 60;
                countdownText = String.format("%02d:%02d", minutes, secs);
            } else {
                btn.setEnabled(true);
                countdownText = timerData.label;
            }
            btn.setText(countdownText);
        }
    }

    /**
     * Replaces the player with one that streams the given URL directly. Unlike playVideo, it keeps
     * the default load control and never looks at the cache. It records the URL in currentUri for
     * the next onPlayerError check, sets videoSource to "cdn", and starts playback only while the
     * screen is not in the background.
     */
    public final void setExoPlayerFromCdn(String videoCdn) {
        releasePlayer();
        Timber.tag("popularVideoPl").i("setExoPlayerFromCdn: %s", videoCdn);

        Uri uri = currentUri = Uri.parse(videoCdn);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        DefaultTrackSelector.ParametersBuilder parameters = new DefaultTrackSelector.ParametersBuilder();
        parameters.setForceLowestBitrate(false);
        parameters.setMaxVideoBitrate(30000000);
        parameters.setMaxVideoSize(1098, 1080);
        trackSelector.setParameters(parameters.build());
        SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(this);
        playerBuilder.setTrackSelector(trackSelector);
        exoPlayer = playerBuilder.build();
        videoSource = "cdn";

        MediaSource source = buildMediaSource(uri);
        if (!inBackground) {
            ((SimpleExoPlayer) exoPlayer).setPlayWhenReady(true);
        }
        ((SimpleExoPlayer) exoPlayer).addListener(this);
        ((SimpleExoPlayer) exoPlayer).prepare(source, true, false);
    }

    /**
     * Sets the share target and package, logs the share on the server, then starts the download,
     * asking for storage permission first when needed, so onDownloadReady can share the saved
     * file. The visible share count is raised locally, and a count that is not numeric stays
     * unchanged because parseInt throws before the assignment.
     */
    public final void shareToWhatsapp(models.Topic selectedTopic, int sharePlatform) {
        this.sharePlatform = sharePlatform;
        this.sharePackage = "com.whatsapp";
        shareOnTimeline("whatsapp_share", selectedTopic);
        requestStoragePermissionForDownload(selectedTopic);
        try {
            if (playerAdapter.videoHolder != null && videoList.get(videoPosition).getItemType() == 102) {
                models.Topic topic = (models.Topic) videoList.get(videoPosition);
                String shareCount = topic.whatsappShareCount = "" + (Integer.parseInt(topic.whatsappShareCount) + 1);
                landing.PlayerAdapter.VideoViewHolder holder = playerAdapter.videoHolder;
                try {
                    holder.shareCountText.setText(shareCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the comment state and builds a new CommentAdapter for the topic, then loads the first
     * page. When the screen was opened for a specific comment id, the thread is instead fetched
     * once, keyed by targetId, with 10 per page and the comment_id parameter.
     */
    public void openComments(models.Topic topic) {
        commentList = new ArrayList<>();
        commentTotal = 0;
        commentPage = 0;
        this.currentVideo = topic;
        commentsOpen = true;
        userCommentLayout.setVisibility(View.VISIBLE);
        commentLayout.setVisibility(View.VISIBLE);

        if (commentInput != null) {
            commentInput.setText("");
        }

        try {
            String profilePicUrl = prefs.UserPrefs.getProfilePicUrl(this);
            if (profilePicUrl != null && !profilePicUrl.isEmpty()) {
                Glide.with(this).asBitmap().load(profilePicUrl).into(profilePic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter shows the same list object that addCommentFromJson appends to, so new rows
        // appear after notifyItemInserted.
        commentAdapter = new CommentAdapter(commentList, this, topic);
        commentAdapter.isLoggedIn = isLoggedIn;
        commentAdapter.selectionListener = this;
        commentAdapter.loginListener = this;
        commentAdapter.replyListener = this;

        if (AnalyticsTracker.isSuperUser(this)) {
            commentAdapter.isSuperUser = true;
        }
        commentRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        commentRecyclerView.setAdapter(commentAdapter);

        commentRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == 1) {
                    LandingPage.this.isLoadingMore = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                WrapContentLinearLayoutManager layoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                LandingPage page = LandingPage.this;
                // Loads more comments when a drag reaches the last row, for example 5 visible rows
                // starting at position 10 of 15. The next page is fetched only while commentTotal
                // is greater than the list size minus one and the current item is a topic.
                if (page.isLoadingMore && (visibleItemCount + firstVisibleItem) == totalItemCount) {
                    page.isLoadingMore = false;
                    if (page.commentTotal > page.commentList.size() - 1 && page.currentVideo.getItemType() == 102) {
                        page.loadComments((models.Topic) page.currentVideo);
                    }
                }
            }
        });

        String notificationCommentId = commentId;
        if (notificationCommentId != null && !notificationCommentId.isEmpty()) {
            // commentsRequested makes this a single request for the lifetime of the activity.
            if ((commentsUrl.isEmpty() || !commentsRequested) && currentVideo != null) {
                progressGif.setVisibility(View.VISIBLE);
                commentsRequested = true;
                StringBuilder builder = new StringBuilder();
                builder.append(config.AppConstants.BASE_URL).append("api/v1/").append("topics/ddwd/");
                // The offset uses pages of 10 here, compared with 15 in loadComments; commentPage
                // was reset above, so the offset is 0.
                commentsUrl = builder.append(targetId).append("/comments/?limit=10&offset=").append(commentPage * 10).toString();
                if (!commentId.isEmpty()) {
                    commentsUrl = commentsUrl + "&comment_id=" + commentId;
                }

                getRequestQueue().add(new landing.CommentsRequest(this, 0, commentsUrl, new LandingRequestCallback(this, 2),
                        new landing.LandingResponseCallback(this, 4)));
            }
        } else {
            loadComments(topic);
        }
    }

    /**
     * Stores the chosen GIF's id and type for postReply, which sends them in place of text and
     * then clears them. A logged-out user gets the login screen and the GIF stays stored; while a
     * reply is pending, nothing is posted.
     */
    @Override
    public void onGifSelected(Media media, String text, GPHContentType contentType) {
        Timber.tag("popularVideoPl").d("getGiphy: gif selected = " + media.getId() + " " + media.getSlug() + " "
                + media.getType().name() + " " + media.getType().toString() + " " + media.getUrl());

        gifDetails = new models.GifData();
        gifDetails.id = media.getId();
        gifDetails.type = media.getType().name();
        if (isLoggedIn) {
            if (!replyPending) {
                postingCommentText.setVisibility(View.VISIBLE);
                postReply();
            }
        } else {
            Timber.tag("popularVideoPl").d("showLogInDialog 5");
            showLoginDialog();
        }
    }

    /**
     * Starts the single-video download service unless it is already running, in which case the
     * user is asked to wait. Any running bulk-download or category-caching service is stopped
     * first. The activity registers as the service's listener and shows a progress dialog that
     * cannot be cancelled, whose bar and percent text onDownloadProgress updates. isVisible is
     * cleared, so onPlayerError ignores player errors while the dialog is up.
     */
    public final void startDownload(models.Topic selectedTopic) {
        if (!utils.AppUtils.isServiceRunning(DwonloadVideoService.class, this)) {
            try {
                if (utils.AppUtils.isServiceRunning(DownloadVideosService.class, this)) {
                    DownloadVideosService.downloadVideosService.stopSelf();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (utils.AppUtils.isServiceRunning(CachingCategoryService.class, this)) {
                    CachingCategoryService.cachingCategoryService.stopSelf();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Context context = this.getApplicationContext();
            Intent startServiceIntent = new Intent(context, DwonloadVideoService.class);

            if (selectedTopic != null) {
                startServiceIntent.putExtra("topic", selectedTopic);
            }
            startServiceIntent.putExtra("platform", sharePlatform);
            startServiceIntent.putExtra("package_name", sharePackage);

            DwonloadVideoService.listener = LandingPage.this;

            downloadDialog = new Dialog(this);
            downloadDialog.requestWindowFeature(1);
            downloadDialog.setContentView(com.dorvovik.dorvovik.R.layout.dialog_download);
            downloadDialog.setCancelable(false);
            dialogProgress = (ProgressBar) downloadDialog.findViewById(com.dorvovik.dorvovik.R.id.progress_bar_uploading);
            uploadPercentText = (TextView) downloadDialog.findViewById(com.dorvovik.dorvovik.R.id.progress_bar_uploading_precent);
            downloadDialog.show();
            isVisible = false;

            try {
                context.startService(startServiceIntent);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            Toast toast = Toast.makeText(getApplicationContext(),
                    "Please wait another video is preparing for sharing.",
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Parses one comment, marks it liked when its id is in likedUserIds, appends it and notifies
     * only the new last row. A comment that fails to parse is skipped.
     */
    public final void addCommentFromJson(JSONObject rdObject, models.Topic topic) {
        try {
            models.Comment comment = landing.CommentRepliesReader.parseComment(rdObject);
            comment.isLiked = likedUserIds.contains("" + comment.id);
            commentList.add(comment);
            commentAdapter.notifyItemInserted(commentList.size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginRequired() {
        Timber.tag("popularVideoPl").d("showLogInDialog 8");

        showLoginDialog();
    }

    /**
     * The change is posted through runOnUiThread so it runs on the main thread whichever thread
     * the service calls from.
     */
    @Override
    public void onUploadProgress(int progress, String message, boolean finished, String thumbnailPath) {
        try {
            runOnUiThread(new landing.UploadProgressRunnable(this, thumbnailPath, message, progress, finished));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {}

    @Override
    public void onUploadFailed(int code, String message) {}

    /**
     * Posts the typed comment, or the stored GIF in place of text, to the reply endpoint;
     * replyPending blocks any further post while it is set. Volley builds the params when it sends
     * the request, so the comment box is read at that moment and gifDetails is cleared then. Only
     * topics produce params, so an ad sends an empty form. It uses a 60 s timeout and no retries,
     * so a timed-out post is not sent again.
     */
    public final void postReply() {
        if (replyPending) {
            return;
        }
        replyPending = true;

        if (currentVideo.getItemType() == 102) {
            models.Topic topic = (models.Topic) currentVideo;
            analytics.AnalyticsHelper activityHelper = new analytics.AnalyticsHelper();
            activityHelper.logComment(topic, gifDetails != null);
        }

        String url = config.AppConstants.BASE_URL + "api/v1/" + "reply_on_topic";
        RequestQueue queue = getRequestQueue();
        Request<String> replyRequest = new StringRequest(Request.Method.POST, url, new landing.LandingVolleyCallback(this, 1),
                new LandingRequestCallback(this, 1)) {
            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                if (LandingPage.this.currentVideo.getItemType() == 102) {
                    LandingPage page = LandingPage.this;
                    models.Topic topic = (models.Topic) page.currentVideo;
                    if (page.gifDetails != null) {
                        // A GIF comment sends two literal quote characters as its text and the
                        // GIF's string form as its details.
                        params.put("comment", "\"\"");
                        params.put("language_id", LandingPage.this.languageId);
                        params.put("gify_details", LandingPage.this.gifDetails.toString());
                        params.put("topic_id", topic.id);
                        LandingPage.this.gifDetails = null;
                    } else {
                        params.put("comment", page.commentInput.getText().toString());
                        params.put("language_id", LandingPage.this.languageId);
                        params.put("topic_id", topic.id);
                        params.put("gify_details", "{}");
                    }
                }
                Timber.tag("popularVideoPl").i("getParams: %s", params);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                String currentToken = (String) Paper.book().read("access_token");
                HashMap<String, String> headers = new HashMap<String, String>();
                if (currentToken != null && !currentToken.isEmpty()) {
                    headers.put("Authorization", "Bearer " + currentToken);
                }
                return headers;
            }
        };

        replyRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 2.0F));
        queue.add(replyRequest);
    }

    @Override
    public void onReplyClicked(String username) {
        if (!isLoggedIn) {
            Timber.tag("popularVideoPl").d("showLogInDialog 7");
            showLoginDialog();
            return;
        }
        Timber.tag("popularVideoPl").i("onReplyClicked: %s", username);
        String replyText = "@" + username + " ";
        isReplying = true;
        commentInput.setText(replyText);
        commentInput.setSelection(commentInput.getText().length());
        commentInput.requestFocus();
        commentInput.getText().setSpan(new ForegroundColorSpan(getResources().getColor(com.dorvovik.dorvovik.R.color.blue)),
                0, replyText.length(), 33);
        ((InputMethodManager) getSystemService("input_method")).showSoftInput(commentInput, 1);
    }

    /**
     * Any URI whose text contains ".m3u8" plays as HLS. Everything else, including local files and
     * any failure while building the HLS source, falls back to a progressive source.
     */
    public final MediaSource buildMediaSource(Uri uri) {
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, "videoapp");
        try {
            if (uri.toString().contains(".m3u8")) {
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

    /**
     * Without write permission, the topic waits in pendingDownloadTopic and request code 10101
     * sends the answer to onRequestPermissionsResult, which starts the download if permission is
     * granted.
     */
    public final void requestStoragePermissionForDownload(models.Topic topic) {
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            pendingDownloadTopic = topic;
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 10101);
        } else {
            startDownload(topic);
        }
    }

    /**
     * Stores the close_download flag in Paper and hides the upload banner if it is present.
     */
    public final void closeDownloadBanner() {
        Paper.book().write("close_download", "yes");
        if (uploadLayout != null) {
            uploadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * GETs the popular videos for the current language and page, with LandingResponseCallback 3
     * handling the reply. It is sent only while requestInFlight is clear, with a 15 s timeout, 3
     * retries and a doubling backoff.
     */
    public void fetchPopularVideos() {
        RequestQueue queue = getRequestQueue();
        Request<String> popularRequest = new StringRequest(Request.Method.GET,
                config.AppConstants.BASE_URL + "api/v3/get_popular_video_bytes/?language_id="
                + LanguageUtils.getCurrentLanguageId(this) + "&page=" + pageNumber,
                new landing.LandingResponseCallback(this, 3), new landing.LandingVolleyCallback(this, 2)) {
            @Override
            public Map<String, String> getHeaders() {
                String token = (String) Paper.book().read("access_token");
                HashMap<String, String> headers = new HashMap<>();
                if (token != null && !token.isEmpty()) {
                    Timber.tag("popularVideoPl").i("getAuthHeader: token present");
                    headers.put("Authorization", "Bearer " + token);
                }
                return headers;
            }
        };
        if (!requestInFlight) {
            requestInFlight = true;
            popularRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 2.0F));
            queue.add(popularRequest);
        }
    }

    /**
     * Pages through a user's videos 15 at a time, without the requestInFlight guard. Each response
     * appends the parsed topics. After a successful response the page number goes up, and the
     * first page also adds the paging scroll listener and sets currentVideo. If the whole feed is
     * still empty after a response, the user's profile opens and this screen finishes.
     */
    public final void fetchUserVideos() {
        RequestQueue queue = getRequestQueue();
        StringBuilder builder = new StringBuilder();
        builder.append(config.AppConstants.BASE_URL).append("api/v1/").append("get_vb_list/?user_id=");
        String url = builder.append(userId).append("&page=").append(pageNumber).append("&limit=15").toString();
        Response.Listener userVideosListener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String serverText = utils.AppUtils.decodeResponse((String) response);
                try {
                    JSONArray results = new JSONObject(serverText).getJSONArray("results");
                    models.Category emptyCategory = new models.Category();
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject item = results.getJSONObject(i);
                        LandingPage.this.videoList.add(LanguageUtils.parseTopic(item, emptyCategory));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (LandingPage.this.videoList.size() > 0) {
                    LandingPage.this.playerAdapter.notifyDataSetChanged();
                    LandingPage page = LandingPage.this;
                    if (page.pageNumber == 1) {
                        page.playerRecyclerView.addOnScrollListener(new UserVideosScrollListener(LandingPage.this));
                        page.currentVideo = page.videoList.get(page.videoPosition);
                    }
                    LandingPage.this.progressLayout.setVisibility(View.GONE);
                    LandingPage.this.pageNumber++;
                } else {
                    Intent intent = new Intent(LandingPage.this, ProfilePage.class);
                    intent.putExtra("user_id_following", LandingPage.this.userId);
                    LandingPage.this.startActivity(intent);
                    LandingPage.this.finish();
                }
            }
        };
        landing.LandingResponseCallback errorListener = new landing.LandingResponseCallback(this, 2);
        Request<String> userVideosRequest = new StringRequest(Request.Method.GET, url, userVideosListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                String token = (String) Paper.book().read("access_token");
                HashMap<String, String> headers = new HashMap<String, String>();
                if (token != null && !token.isEmpty()) {
                    headers.put("Authorization", "Bearer " + token);
                }
                return headers;
            }
        };
        userVideosRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 2.0F));
        queue.add(userVideosRequest);
    }

    @Override
    public void onUploadStatusChanged(String message, boolean failed) {
        try {
            runOnUiThread(new landing.UploadStatusRunnable(this, message, failed));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismissed(GPHContentType contentType) {
        Timber.tag("popularVideoPl").d("getGiphy: onDismissed = %s", contentType);
    }

    /**
     * True when a player exists, is neither ended (4) nor idle (1), and is set to play; buffering
     * counts as playing. Any exception gives false.
     */
    public final boolean isPlayingNow() {
        boolean isPlaying = false;
        try {
            if (exoPlayer != null && ((SimpleExoPlayer) exoPlayer).getPlaybackState() != 4
                    && ((SimpleExoPlayer) exoPlayer).getPlaybackState() != 1
                    && ((SimpleExoPlayer) exoPlayer).getPlayWhenReady()) {
                isPlaying = true;
            }
        } catch (Exception ignored) {}
        return isPlaying;
    }

    /**
     * Moves forward only when there is a next item and no move is already pending, so with 5 items
     * position 3 can move and position 4 cannot. The player is rewound and paused; then, unless
     * comments are open, the position, currentVideo and the adapter's current id move ahead and
     * the list scrolls. This method does not call playVideo.
     */
    public void playNextVideo() {
        try {
            if (videoList != null && (videoPosition >= 0 && videoPosition < videoList.size() - 1) && !isNavigating) {
                if (exoPlayer != null) {
                    ((BasePlayer) exoPlayer).seekTo(0L);
                    ((SimpleExoPlayer) exoPlayer).setPlayWhenReady(false);
                }

                // Don't auto-advance while comments are open
                if (!commentsOpen) {
                    Timber.tag("popularVideoPl").i("CURRENT %s", videoPosition);
                    videoPosition++;
                    isNavigating = Boolean.TRUE;

                    currentVideo = videoList.get(videoPosition);
                    playerAdapter.setCurrentVideoId(getVideoId(videoList.get(videoPosition)));
                    playerRecyclerView.scrollToPosition(videoPosition);
                    playerAdapter.notifyItemChanged(videoPosition);
                    ((SimpleExoPlayer) exoPlayer).setPlayWhenReady(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {}

    /**
     * Moves playlistReader to the next line containing ".ts" and starts a new PlaylistLoadTask for
     * it, after cancelling the previous task and segment download. At the end of the file
     * currentPlaylistLine becomes null, and the task returns without doing anything.
     */
    public void readPlaylistSegments() {
        if (downloadCall != null && downloadCall.isExecuted() && playlistRequested) {
            downloadCall.cancel();
        }
        if (playlistTask != null) {
            playlistTask.cancel(true);
        }
        long tsReadStart = System.currentTimeMillis();
        try {
            // The line read here moves past the segment just handled; the loop below then skips
            // tags such as #EXTINF until the next segment.
            currentPlaylistLine = playlistReader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Skip the playlist header lines up to the first segment
        while (currentPlaylistLine != null && !(currentPlaylistLine.contains(".ts"))) {
            try {
                Timber.tag("popularVideoPl").i("readTsFileReader: %s", currentPlaylistLine);
                currentPlaylistLine = playlistReader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A new task is created each time, because an AsyncTask can be executed only once.
        playlistTask = new PlaylistLoadTask();
        playlistTask.execute();
    }

    @Override
    public void onDownloadFailed() {
        try {
            downloadDialog.dismiss();
            downloadLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs TimePlayed for watchedVideo with the player's current position in milliseconds, or with
     * the time elapsed since playStartTime when there is no player, along with the start time.
     */
    public final void reportWatchTime(String networkType) {
        long elapsed = System.currentTimeMillis() - playStartTime;
        ExoPlayer exoPlayer = this.exoPlayer;
        long currentPlayer = exoPlayer != null ? ((SimpleExoPlayer) exoPlayer).getCurrentPosition() : elapsed;
        AnalyticsTracker.logTimedEvent(this, getVideoId(watchedVideo), "" + currentPlayer, "TimePlayed",
                networkType, new JSONArray(), playStartTime + "");
    }

    /**
     * Rewinds, pauses and releases the player and drops the reference, then resets the watch clock
     * and playbackStarted so the next player's first ready state logs StartPlaying again. Without
     * a player, only the clock and the flag are reset.
     */
    public final void releasePlayer() {
        try {
            ExoPlayer exoPlayer = this.exoPlayer;
            if (exoPlayer != null) {
                ((BasePlayer) exoPlayer).seekTo(0L);
                ((SimpleExoPlayer) this.exoPlayer).setPlayWhenReady(false);
                ((SimpleExoPlayer) this.exoPlayer).release();
                this.exoPlayer = null;
            }
            playStartTime = System.currentTimeMillis();
            playbackStarted = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
            isLoggedIn = true;
        }
    }

    /**
     * When the screen was opened for a comment id, it finishes without the other checks. Otherwise
     * an open comment panel is closed and the screen stays. With no panel open, a screen opened
     * from home or from a topic link starts the trending page in a new, cleared task before
     * finishing.
     */
    @Override
    public void onBackPressed() {
        if (commentId != null && !commentId.isEmpty()) {
            try {
                if (exoPlayer != null) {
                    ((SimpleExoPlayer) exoPlayer).addListener(null);
                    throw null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                selectedCommentLayout.setVisibility(View.INVISIBLE);
                if (userCommentLayout.getVisibility() == View.VISIBLE) {
                    if (playerAdapter != null) {
                        playerAdapter.onCommentsClosed();
                    }
                    commentsOpen = false;
                    userCommentLayout.setVisibility(View.GONE);
                    commentLayout.setVisibility(View.GONE);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ((fromHome != null && !fromHome.isEmpty()) || isTopicLink) {
                Intent intent = new Intent(this, TrendingFollowingPage.class);
                // NEW_TASK together with CLEAR_TASK replaces the current task, so Back from the
                // trending page does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
        finish();
    }

    @Override
    public void onClick(View view) {}

    /**
     * Any permission answer marks the first-run request as done. For 10101, a grant (0) starts the
     * waiting download; a denial, or an empty result from an interrupted prompt, shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Paper.book().write("has_permission_granted", "yes");
        if (requestCode == 10101) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                if (pendingDownloadTopic != null) {
                    startDownload(pendingDownloadTopic);
                }
            } else {
                Toast.makeText(LandingPage.this,
                        "Please give storage permission to download and share the video.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hides the selected-comment bar and clears the adapter's selection; it needs the adapter that
     * openComments creates, or the call throws NullPointerException.
     */
    public final void hideCommentPanel() {
        selectedCommentLayout.setVisibility(View.INVISIBLE);

        commentAdapter.clearSelection();
        commentAdapter.notifyDataSetChanged();
    }

    @Override
    public void didSearchTerm(String query) {
        Timber.tag("popularVideoPl").d("getGiphy: didSearchTerm = %s", query);
    }

    /**
     * Stores the selected comment and its index and shows the action bar; the edit button is
     * visible only for the user's own comments. It returns false.
     */
    @Override
    public boolean onCommentSelected(int position, String commentId, boolean isMyComment) {
        selectedComment = commentList.get(position);
        selectedCommentIndex = position;

        selectedCommentLayout.setVisibility(View.VISIBLE);
        if (isMyComment) {
            editCommentButton.setVisibility(View.VISIBLE);
        } else {
            editCommentButton.setVisibility(View.INVISIBLE);
        }

        return false;
    }

    /**
     * POSTs topic_id and share_on to the share endpoint, with a bearer header when a token is
     * stored and the default retry policy; the shared static listeners handle the reply.
     */
    public final void shareOnTimeline(String shareOn, models.Topic topic) {
        getRequestQueue()
                .add(new StringRequest(Request.Method.POST, config.AppConstants.BASE_URL + "api/v1/" + "shareontimeline/",
                ShareResponseListeners.SHARE_ON_TIMELINE, com.dorvovik.dorvovik.VolleyErrorListeners.SHARE_ERROR) {
            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("topic_id", topic.id);
                params.put("share_on", shareOn);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                String token = (String) Paper.book().read("access_token");
                HashMap<String, String> headers = new HashMap<>();
                if (token != null && !token.isEmpty()) {
                    Timber.tag("popularVideoPl").i("getAuthHeader: token present");
                    headers.put("Authorization", "Bearer " + token);
                }
                return headers;
            }
        });
    }

    @Override
    public void onPositionDiscontinuity(int reason) {}

    /**
     * Pauses playback and opens LoginPage for a result. onActivityResult sets isLoggedIn on
     * RESULT_OK, and onResume reads the stored token again.
     */
    public final void showLoginDialog() {
        Timber.tag("popularVideoPl").d("showLogInDialog");
        if (exoPlayer != null) {
            ((SimpleExoPlayer) exoPlayer).setPlayWhenReady(false);
        }
        startActivityForResult(new Intent(LandingPage.this, LoginPage.class), LOGIN_REQUEST_CODE);
    }

    /**
     * val is a percentage, so 42 shows "42%"; the bar and text come from the dialog that
     * startDownload builds.
     */
    @Override
    public void onDownloadProgress(int val) {
        uploadPercentText.setText(val + "%");
        dialogProgress.setProgress(val);
    }

    public void showLoginPrompt() {
        Timber.tag("popularVideoPl").d("showLogInDialog 6");

        showLoginDialog();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {}

    /**
     * Builds one Volley queue per activity on first use, with the application context; the m3u8
     * request in onCreate fills the same field directly.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Compares canonical paths, so ".." parts and links are resolved first, and a trailing
     * separator is added to the folder path so a sibling with the same prefix does not match.
     * Example: folder /a/b becomes "/a/b/", so /a/b/x.ts is inside and /a/bc/x.ts is not.
     */
    private boolean isWithinDirectory(File dir, File file) throws IOException {
        String basePath = dir.getCanonicalPath();
        String targetPath = file.getCanonicalPath();
        return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    /**
     * Handles one playlist line per run, off the main thread. A segment already in the cache, or a
     * line without ".ts", publishes true so onProgressUpdate reads the next line. A missing
     * segment is downloaded, and SegmentDownloadCallback receives the result. A segment path that
     * resolves outside the cache folder publishes false, which switches to the remote URL.
     */
    public class PlaylistLoadTask extends AsyncTask<Void, Boolean, Boolean> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            // While the screen is paused the run does nothing, which ends the chain; onResume
            // starts it again.
            if (inBackground) {
                return Boolean.FALSE;
            }
            try {
                String videoUrl;
                if (currentVideo.getItemType() == 101) {
                    videoUrl = ((landing.AdItem) currentVideo).videoUrl;
                } else {
                    videoUrl = ((models.Topic) currentVideo).videoCdn;
                }
                if (currentPlaylistLine == null) {
                    return Boolean.FALSE;
                }
                if (currentPlaylistLine.contains(".ts")) {

                    if (segmentDir == null) {
                        File cacheBase = StorageUtils.getStorageDir(LandingPage.this);
                        segmentDir = new File(cacheBase.getAbsolutePath() + "/dorvovik/.content");
                        if (!segmentDir.exists()) {
                            segmentDir.mkdirs();
                            segmentDir.setWritable(true, true);
                            segmentDir.setReadable(true, true);
                        }
                    }

                    File cacheFile;
                    // Transcoder videos keep their segments directly in the cache folder; other
                    // videos keep them under hls2000k/.
                    if (currentVideo != null && videoUrl != null && videoUrl.contains("transcoder/lambda/et/")) {
                        cacheFile = new File(segmentDir, currentPlaylistLine);
                    } else {
                        cacheFile = new File(segmentDir, "/hls2000k/" + currentPlaylistLine);
                    }

                    // Checked before the file is used, because the segment name comes from
                    // playlist text and may contain ".." parts.
                    if (!isWithinDirectory(segmentDir, cacheFile)) {
                        publishProgress(Boolean.FALSE);
                    } else if (cacheFile.exists()) {
                        publishProgress(Boolean.TRUE);
                    } else {
                        if (hlsClient == null) {
                            hlsClient = api.SegmentApi.RETROFIT.create(api.SegmentApi.class);
                        }
                        // The remote path drops the CDN prefix from baseUrl; for videos outside
                        // the transcoder path, a quality folder is placed before the segment name.
                        String segmentPath;
                        if (currentVideo != null && videoUrl != null && videoUrl.contains("transcoder/lambda/et/")) {
                            segmentPath = baseUrl.replace("https://media.cdn.example/elastic-transcoder/", "")
                                    + currentPlaylistLine;
                        } else {
                            segmentPath = baseUrl.replace("https://media.cdn.example/elastic-transcoder/", "")
                                    + "hls1000k/" + currentPlaylistLine;
                        }
                        // Kept in downloadCall so readPlaylistSegments, playVideo and onPause can
                        // cancel it.
                        downloadCall = hlsClient.downloadSegment(segmentPath);
                        downloadCall.enqueue(new SegmentDownloadCallback(this, cacheFile));
                    }
                } else {
                    publishProgress(Boolean.TRUE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return Boolean.FALSE;
        }

        /**
         * Runs on the main thread. True moves to the next segment line; false cancels this task
         * and restarts playback from the topic's original video URL, which is empty for ads.
         */
        @Override
        public void onProgressUpdate(Boolean... progress) {
            if (progress[0]) {
                Timber.tag("popularVideoPl").i("doInBackground: %s", currentPlaylistLine);
                readPlaylistSegments();
            } else {
                cancel(true);
                String videoUrl;
                if (currentVideo.getItemType() == 101) {
                    landing.AdItem ad = (landing.AdItem) currentVideo;
                    videoUrl = "";
                } else {
                    videoUrl = ((models.Topic) currentVideo).videoUrl;
                }

                setExoPlayerFromCdn(videoUrl);
            }
            super.onProgressUpdate(progress);
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }
}
