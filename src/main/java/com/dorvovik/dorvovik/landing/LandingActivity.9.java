package com.dorvovik.dorvovik.landing;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.CommentUtils;
import com.dorvovik.dorvovik.Utils.SendAndroidLogs;
import com.dorvovik.dorvovik.Utils.TopicUtils;
import com.dorvovik.dorvovik.adapter.CommentArrayAdapter;
import com.dorvovik.dorvovik.data.Comment;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.full_screen_with_up_next.UpNextFragment;
import com.dorvovik.dorvovik.login.LoginFragment;
import com.dorvovik.dorvovik.servies.DwonloadVideoService;
import com.dorvovik.dorvovik.servies.UploadVideoService;
import com.dorvovik.dorvovik.vertical_player_recycler.PlayerAdapter;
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

import io.paperdb.Paper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Hosts the vertical video list and keeps at most one ExoPlayer, for the topic at
 * current_item_position; it also receives player events, comment paging and service progress
 * callbacks.
 */
public class LandingActivity extends AppCompatActivity implements UpNextFragment.VideoClickListener, PlayerAdapter.OnItemClickListener, DwonloadVideoService.OnProgressUpdateListener, CommentArrayAdapter.CommentDeleteListener, CommentArrayAdapter.CommentReplyListener, Player.EventListener, View.OnClickListener, LoginFragment.LoginFragmentListener, CommentArrayAdapter.ShowLoginListener, UploadVideoService.OnProgressUpdateListener {

    private String back_path;
    private int counter;
    Uri current_uri;
    DownloadTsReaderFiles downloadTsFiles;
    String line;
    private boolean mIsVisibleToUser;
    boolean nextVideo;
    private PlayerAdapter playerAdapter;
    private RecyclerView player_rv;
    private ProgressBar progressBar;
    private BufferedReader reader;
    ArrayList<Topic> topics;
    File video_localfile_ts;
    private int current_item_position;
    String androidId;
    Handler handler;
    Runnable runnable;
    private boolean isPlayed;
    private String cdn;
    private boolean showingDialog;
    boolean isErrorSent;

    private ExoPlayer current_exoplayer;
    private String TAG = "popularVideoPl", comment_id;
    private Topic current_topic;

    /**
     * Picks the media source type from the URI text alone. Only URIs containing both ".mp4" and
     * "http" are treated as progressive files; everything else, including local file URIs without
     * "http", is built as HLS.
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

    private ArrayList<String> users_like;
    private ArrayList<Comment> comments;
    private CommentArrayAdapter commentArrayAdapter;


    Call<ResponseBody> call;

    private String next_url, current_url;
    private int page;
    private boolean isCommentVisible, isPaused;
    private Button load_next;
    private long startTime, startTimeVideo;
    private boolean isLoadingComment;

    /**
     * Switches playback to current_topic. The order matters: the previous play is recorded,
     * pending loads are cancelled, the old player is released, and then a new player is built from
     * the cache or the network.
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
        Log.d(TAG, "playVideo: " + current_topic.getId() + " : " + System.currentTimeMillis());
        /*recordBlock*/
        {
            // isPlayed is true only after the previous player reached STATE_READY. This must run
            // before releaseExoPlayer, which resets isPlayed to false.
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
        // nextVideo is set true right here, so the cancellation below always runs.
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
        // releaseExoPlayer also restarts startTime and clears isPlayed, so the measurement for the
        // new video begins here.
        releaseExoPlayer();
        // Falls back to the holder laid out at current_item_position when the adapter has none. If
        // that row is not laid out yet, the holder stays null.
        if (playerAdapter.getCurrent_view_holder() == null) {
            PlayerAdapter.ViewHolder viewHolder = (PlayerAdapter.ViewHolder) player_rv.findViewHolderForLayoutPosition(current_item_position);
            if (viewHolder != null) {
                playerAdapter.setCurrent_view_holder(viewHolder);
            }
        }

        try {
            // The click time in milliseconds is stored as the event value of the "ClickOnPlay"
            // entry.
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
        // While an upload is running, both cached-file checks below are bypassed and the video is
        // streamed.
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
                // Example: "a/b/c/index.m3u8" gives file_name and video_name "index.m3u8",
                // back_path "a/b/c/", and results[length-2] "c". If the URL has no '/' and takes
                // the non-lambda branch, results[length-2] throws, and the outer catch leaves no
                // player prepared.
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
                DefaultTrackSelector trackSelector = new DefaultTrackSelector();
                trackSelector.setParameters(
                        new DefaultTrackSelector.ParametersBuilder()
                                .setForceLowestBitrate(false)
                                .setMaxVideoBitrate(30000000).setMaxVideoSize(1098, 1080)
                                .build()
                );
                isErrorSent = false;
                // The buffer values are in milliseconds: 32768 ms (about 33 s) minimum and 65536
                // ms (about 66 s) maximum. Playback starts, or resumes after a stall, once 1024 ms
                // are buffered.
                DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                        .setBufferDurationsMs(/*minBufferMs*/ 32 * 1024,
                        /*maxBufferMs*/ 64 * 1024,
                        /*bufferForPlaybackMs*/ 1024,
                        /*bufferForPlaybackAfterRebufferMs*/ 1024)
                        .createDefaultLoadControl();
                current_exoplayer = new SimpleExoPlayer.Builder(this).setLoadControl(loadControl).setTrackSelector(trackSelector).build();
                // A backup URL on the S3 bucket host is rewritten to the CloudFront host and
                // always wins over any local copy. onPlayerError depends on this rewrite to tell
                // which fallback to take.
                if (current_topic.getBackup_url().contains("in-dorvovik.s3.ap-south-1.amazonaws.com")) {
                    String cloudfront_url = current_topic.getBackup_url()
                            .replace("in-dorvovik.s3.ap-south-1.amazonaws.com", "d7lk2jr51sych.cloudfront.net");
                    uri = Uri.parse(cloudfront_url);
                } else {
                    String video_cdn = current_topic.getVideo_cdn();
                    // For lambda-transcoded videos, the cached copy is stored under the same file
                    // name as the last URL segment.
                    if (video_cdn.contains("transcoder/lambda/et/")) {
                        video_localfile_ts = video_localfile;
                        if (video_localfile.exists() && !isMyServiceRunning) {
                            /*readThisFileforverfiynullFile*/
                            {
                                try {
                                    FileInputStream fileInputStream = new FileInputStream(video_localfile);
                                    reader = new BufferedReader(new InputStreamReader(fileInputStream));
                                    counter = 0;
                                    line = reader.readLine();
                                    // A file with no first line, an empty first line, or one
                                    // containing "null" is treated as an unusable cache, and the
                                    // CDN URL is used instead.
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
                            cdn = "cache";
                        } else {
                            uri = Uri.parse(current_topic.getVideo_cdn());
                            cdn = "cdn";
                        }
                    } else {
                        // Other videos look for a local playlist named after the parent path
                        // segment. For example, segment "c" gives ".content/hls2000k/c.m3u8".
                        video_localfile_ts = new File(mediaStorageDir, "/hls2000k/" + results[results.length - 2] + ".m3u8");
                        if (video_localfile_ts.exists() && !isMyServiceRunning) {
                            /*readThisFileforverfiynullFile*/
                            {
                                try {
                                    FileInputStream fileInputStream = new FileInputStream(video_localfile_ts);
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
                            cdn = "cache";
                        } else {
                            uri = Uri.parse(current_topic.getVideo_cdn());
                            cdn = "cdn";
                        }
                    }
                }
                Log.d(TAG, "player: " + uri);
                current_uri = uri;
                MediaSource mediaSource = buildMediaSource(uri);
                // releaseExoPlayer has just cleared isPlayed, so playback normally starts as soon
                // as the player is ready.
                if (!isPlayed) {
                    current_exoplayer.setPlayWhenReady(true);
                }
                // The listener is attached before prepare so that the first BUFFERING and READY
                // states reach onPlayerStateChanged.
                current_exoplayer.addListener(this);
                startTimeVideo = System.currentTimeMillis();
                // Preparing with resetPosition true always starts the new source at 0.
                current_exoplayer.prepare(mediaSource, true, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // While buffering, the seek bar is disabled and the spinner shown, so the user cannot seek
        // into unloaded media.
        if (playbackState == Player.STATE_BUFFERING) {
            playerAdapter.getCurrent_view_holder().getProgress_video().setEnabled(false);
            playerAdapter.getCurrent_view_holder().getProgress_bar().setVisibility(View.VISIBLE);
        } else if (playbackState == Player.STATE_READY) {
            Log.d(TAG, "playVideostart: " + current_topic.getId() + " : " + System.currentTimeMillis());
            // An open dialog or a paused screen keeps the loaded player silent. This is reapplied
            // on every READY, because READY also follows seeks and rebuffering.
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
            playerAdapter.getCurrent_view_holder().getSimpleExoPlayer().setPlayer(current_exoplayer);
            // One runnable is created and reused. updateProgressBar removes any pending copy
            // first, so repeated READY states never stack tick loops.
            if (runnable == null) {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        updateProgressBar();
                    }
                };
            }
            handler.postDelayed(runnable, 0);
            // Runs once per prepared player. startTime was set in releaseExoPlayer, so
            // time_to_start spans from release to first READY; for example, 1500 ms.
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
                    CacheUtils.saveVideoPlayPauseAndStopTime(this, current_topic.getId(), DorvoVikUtils.getSecondsFromMilis(time_to_start), "StartPlaying" + cdn, video_url_time, new JSONArray());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TopicUtils.vbSeen(this, current_topic);
                // startTime restarts here, so later readings measure from the start of actual
                // playback.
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
     * Errors are handled only while the screen is visible to the user. Missing local files and bad
     * playlist headers fall back to the CDN URL. For segment errors, "0.0ts" reloads the current
     * URI and anything else retries. A 404 or 403 switches source, and all other errors retry.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        try {
            String error_string = Log.getStackTraceString(error);
            Log.d(TAG, "onPlayerError: " + error_string);
            if (mIsVisibleToUser) {
                if (error_string.contains("ENOENT (No such file or directory)") && !error_string.contains(".ts")) {
                    setExoPlayerFromCdn(current_topic.getVideo_cdn());
                } else {
                    try {
                        String exception = "";
                        // The topic id is prefixed so the sent log can be tied to the video.
                        if(current_topic != null && current_topic.getId() != null) {
                            exception = current_topic.getId() + "";
                        }
                        exception += Log.getStackTraceString(error);
                        if (exception.contains("#EXTM3U header")) {
                            setExoPlayerFromCdn(current_topic.getVideo_cdn());
                        } else if (exception.contains(".ts")) {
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
                                // A failing CloudFront-rewritten backup falls back to
                                // getQuestion_video; any other failing source falls back to
                                // getBackup_url.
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
                        // Retries send at most one log per player. setExoPlayerFromCdn clears the
                        // flag, so every fallback reload reaches this send once.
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
     * Once a second, updates the seek bar in milliseconds and the label with the remaining time in
     * whole seconds.
     */
    private void updateProgressBar() {
        // Removing pending callbacks first keeps exactly one tick scheduled.
        handler.removeCallbacks(runnable);
        long duration;
        long position;
        int duration_sub;
        if (current_exoplayer != null && playerAdapter != null) {
            playerAdapter.getCurrent_view_holder().getProgress_video().setMax((int) current_exoplayer.getDuration());
            playerAdapter.getCurrent_view_holder().getProgress_video().setProgress((int) current_exoplayer.getCurrentPosition());

            duration = current_exoplayer.getDuration() / 1000;
            position = current_exoplayer.getCurrentPosition() / 1000;
            // Example: a 95000 ms duration at position 30000 ms gives 95 and 30, so 65 s remain
            // and the label shows "01:05".
            duration_sub = Math.abs((int) (duration - position));
            // For this value the label is left unchanged and the tick is re-armed.
            if (duration_sub == 1511828489) {
                handler.postDelayed(runnable, 1000);
                return;
            }
            // With nothing left, the label shows the duration minutes and position seconds. A 95 s
            // video shows "01:35".
            if (duration_sub == 0) {
                playerAdapter.getCurrent_view_holder().getTv_duration().setText(String.format("%02d:%02d", (int) (duration / 60), (int) ((position % 60))));
            } else {
                playerAdapter.getCurrent_view_holder().getTv_duration().setText(String.format("%02d:%02d", (duration_sub / 60), duration_sub % 60));
            }
            // The loop re-arms itself and stops only when the player or adapter is null.
            handler.postDelayed(runnable, 1000);
        }

    }

    /**
     * Rewinds and pauses before releasing. startTime and isPlayed are reset even when no player
     * exists.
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
     * Counts as playing only when the player is neither ended nor idle and is set to play when
     * ready, so buffering with play intended counts as playing.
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
     * Rebuilds the player for a direct URL with default buffering, not the custom load control
     * used in playVideo. It autoplays unless the screen is paused, and always marks the source as
     * "cdn".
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
     * The in-flight guard applies only while current_url is non-empty. A successful response
     * clears current_url, so later calls skip the guard.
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
        // Strips the selected comment's parameter from the page URL. For example,
        // "?comment_id=42&page=2" becomes "?page=2". The pattern is a regular expression built
        // from comment_id.
        stringRequest = new StringRequest(Request.Method.GET, next_url.replaceAll("comment_id=" + comment_id + "&", ""),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse comment: " + response);
                        // The raw body is passed through getLanguageResponse before JSON parsing.
                        response = DorvoVikUtils.getLanguageResponse(response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // A null "next" marks the last page, and the load button stays hidden.
                            // Any next link is upgraded from http to https.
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
                                    // The comment matching comment_id is highlighted. The liked
                                    // state comes from users_like, keyed by the id as a string.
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
                        // These run even after a JSON parse failure, so page still advances and
                        // the adapter refreshes.
                        isLoadingComment = false;
                        current_url = "";
                        progressBar.setVisibility(View.GONE);
                        page++;
                        commentArrayAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, next_url and page are unchanged. The load button stays hidden,
                // because it was hidden when the request started.
                isLoadingComment = false;
                progressBar.setVisibility(View.GONE);
                DorvoVikUtils.showVolleyError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The Authorization header is sent only for a non-empty stored token. Otherwise
                // the request goes out without credentials.
                String access_token = Paper.book().read("access_token");
                Map<String, String> headerMap = new HashMap<>();
                if (access_token != null)
                    if (!access_token.isEmpty())
                        headerMap.put("Authorization", "Bearer " + access_token);
                return headerMap;
            }
        };
        // Uses a 60 s timeout and zero retries, so the backoff multiplier of 2 never applies.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 2));
        queue.add(stringRequest);
    }
}
