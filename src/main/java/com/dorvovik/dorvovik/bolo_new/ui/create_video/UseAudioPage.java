/*
 * Plays one music track and shows a three-column grid of videos fetched for that track from the
 * server, loading more as the user scrolls near the end. onCreate binds the views and listeners.
 * initContent reads the "music_item" extra, fills in the track details, creates and prepares a
 * MediaPlayer and starts the first video request. updateProgressBar cancels and re-posts
 * progressUpdater one second later to keep the seek bar and elapsed time in step with playback.
 * onStop releases the player and drops the handler, and onStart recreates both. showReportDialog
 * builds a radio-button dialog from report options and hands submission to ReportSubmitListener.
 */
package com.dorvovik.dorvovik.bolo_new.ui.create_video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.base.BaseLoginRequiredActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.DefaultRetryPolicy;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import io.paperdb.Paper;

import callbacks.OptionsClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import utils.ApiHelper;
import utils.LanguageUtils;
import helpers.PlayPauseClickListener;
import helpers.TextHelper;

import adapters.VideoGridAdapter;

import pl.droidsonroids.gif.GifImageView;

import timber.log.Timber;

import config.AppConstants;
import data.MusicItem;
import data.VideoItem;

import audio.AudioPageClickListener;
import audio.AudioPageErrorListener;
import audio.AudioPreparedListener;
import audio.ReportOption;

import com.bumptech.glide.Glide;

import observers.PlaybackCompletionListener;
import observers.BaseScreenCallback;

import playback.RestartedProgressRunnable;

import progress.ProgressUpdateRunnable;

import report.ReportSubmitListener;

public class UseAudioPage extends BaseLoginRequiredActivity implements SeekBar.OnSeekBarChangeListener, VideoGridAdapter.Listener {

    /**
     * Zero offset used in the seek and progress arithmetic, so adding or subtracting it leaves
     * positions unchanged.
     */
    public static final int DEFAULT_STATE = 0;
    public GifImageView progressGif;
    public ImageView backButton;
    public ImageView optionsButton;
    public TextView titleText;
    public SeekBar progressSeekBar;
    public ImageView musicImage;
    public TextView musicNameText;
    public TextView authorText;
    public TextView durationText;
    public ImageView playPauseIcon;
    public Button useAudioButton;
    public TextView videosCountText;
    public RecyclerView videoList;
    public LinearLayout errorLayout;

    public VideoGridAdapter adapter;
    public ArrayList<String> favoriteIds;
    public ArrayList<VideoItem> videos;
    public MediaPlayer mediaPlayer;
    /**
     * Playback length in milliseconds that sets the seek bar maximum. updateProgressBar caps it at
     * the player's own duration.
     */
    public int trackDuration = 0;
    /**
     * Set to null in onStop and recreated in onStart. A null handler is what stops
     * updateProgressBar from rescheduling itself.
     */
    public Handler progressHandler = new Handler();
    public Runnable progressUpdater = new ProgressUpdateRunnable(this);

    public boolean isPageLoading = false;
    /**
     * Becomes true on the first drag. Nothing in this class sets it back, so from then on every
     * scroll near the end may trigger a load.
     */
    public Boolean userScrolled = Boolean.FALSE;
    /**
     * Blocks a new video request while one is marked as running. It is reset to false at the end
     * of onCreate.
     */
    public boolean loadingVideos;
    public MusicItem musicItem;
    public int currentPage = 1;
    public ArrayList<String> savedAudioIds;
    public final ApiHelper audioRepository = new ApiHelper();
    public final List<ReportOption> reportOptions = new ArrayList<>();
    /**
     * Only the first loadVideos call stores the built URL here. Every request is sent to this
     * field's value, so whatever it holds decides which page is fetched.
     */
    public String videosUrl = null;

    public static void updateProgressBar(UseAudioPage audioActivity) {
        // With no handler, for example after onStop, nothing is updated or re-posted, which ends
        // the once-per-second loop.
        if (audioActivity.progressHandler != null) {
            if (audioActivity.progressUpdater != null) {
                // Removing the pending callback before posting again keeps exactly one update
                // queued, even if this method is called from several places.
                audioActivity.progressHandler.removeCallbacks(audioActivity.progressUpdater);
            }
            if (audioActivity.mediaPlayer != null) {
                // trackDuration can only shrink here. For example, a stored 60000 ms against a
                // 45000 ms track becomes 45000.
                if (audioActivity.trackDuration > audioActivity.mediaPlayer.getDuration()) {
                    audioActivity.trackDuration = audioActivity.mediaPlayer.getDuration();
                }
                audioActivity.progressSeekBar.setMax(audioActivity.trackDuration - DEFAULT_STATE);
                // setProgress here is not user-driven, so onProgressChanged sees fromUser as false
                // and does not seek, which avoids a feedback loop.
                audioActivity.progressSeekBar.setProgress(Math.abs(audioActivity.mediaPlayer.getCurrentPosition() - DEFAULT_STATE));
                Timber.tag("UseAudioActivity").i("updateProgressBar: " + audioActivity.mediaPlayer.getCurrentPosition() + " " + DEFAULT_STATE);
                // A position past trackDuration restarts playback from zero. For example, with
                // trackDuration 30000 and position 30500, the track loops to the start.
                if (audioActivity.trackDuration < Math.abs(audioActivity.mediaPlayer.getCurrentPosition())) {
                    audioActivity.mediaPlayer.seekTo(DEFAULT_STATE);
                    audioActivity.mediaPlayer.start();
                }

                // Integer division turns milliseconds into whole seconds. For example, 75300 ms
                // becomes 75 s, which is formatted as "01:15".
                int elapsedDuration = Math.abs(Math.abs(audioActivity.mediaPlayer.getCurrentPosition() - DEFAULT_STATE)) / 1000;
                String formattedDuration = String.format(Locale.getDefault(),
                        "%02d:%02d",
                        elapsedDuration / 60,
                        elapsedDuration % 60);
                audioActivity.durationText.setText(formattedDuration);
            }
            if (audioActivity.progressUpdater != null && audioActivity.progressHandler != null) {
                audioActivity.progressHandler.postDelayed(audioActivity.progressUpdater, 1000);
            }
        }
    }

    @Override
    public void onLocationResult(String from, Location location) {

    }

    @Override
    public void initContent() {

        // Relies on onCreate having bound the views already, since the track details are written
        // straight into them.
        if (getIntent() != null) {
            if (getIntent().hasExtra("music_item")) {
                musicItem = (MusicItem) getIntent().getSerializableExtra("music_item");
                Timber.tag("UseAudioActivity").d("music= %s", musicItem);
                // The image falls back to a grey placeholder when the URL is empty. Author and
                // title are set only when non-empty, so otherwise the layout's text stays.
                if (musicItem != null) {
                    (TextHelper.isNotEmpty(musicItem.imageUrl)
                            ? Glide.with(this).load(musicItem.imageUrl)
                            : Glide.with(this).load(R.drawable.background_curved_grey))
                            .into(musicImage);
                    if (TextHelper.isNotEmpty(musicItem.getAuthor()))
                        authorText.setText(musicItem.getAuthor());
                    if (TextHelper.isNotEmpty(musicItem.title))
                        musicNameText.setText(musicItem.title);
                    // A new player is created here so that prepareAudio's setDataSource runs on a
                    // player in its idle state.
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    prepareAudio(musicItem);
                    loadVideos();

                }
            }
        }
    }

    public final void loadVideos() {
        RequestQueue volley = Volley.newRequestQueue(this);
        String url = new StringBuilder()
                .append(AppConstants.baseUrl)
                .append("api/v1/")
                .append("music/")
                .append(musicItem.id)
                .append("/videos/").toString();
        // Later calls ignore the freshly built url and keep requesting whatever videosUrl holds.
        if (videosUrl == null) {
            videosUrl = url;
        }
        Timber.tag("UseAudioActivity").d("url = %s", url);
        StringRequest request = new StringRequest(Request.Method.GET, videosUrl, new BaseScreenCallback(this),
                new AudioPageErrorListener(this, 1)) {
            // Headers are built when Volley sends the request, so the token read from storage is
            // the current one. With no token, no Authorization header is added.
            @Override
            public Map<String, String> getHeaders() {
                String access_token = Paper.book().read("access_token");
                HashMap<String, String> headers = new HashMap<>();
                if (access_token != null && !access_token.isEmpty()) {
                    String auth = "Bearer " + access_token;
                    headers.put("Authorization", auth);
                }

                return headers;
            }
        };
        // The request object is always built, but it is sent only when no load is marked as
        // running. A call during a load is silently dropped.
        if (!loadingVideos) {
            loadingVideos = true;
            // 15000 ms timeout, up to 3 retries, and a backoff multiplier of 2 that grows the
            // timeout on each retry.
            request.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 2f));
            volley.add(request);
            // The loading indicator is shown only when a request is actually queued.
            progressGif.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Preparation runs asynchronously, and the listeners are attached first. Only IOException is
     * caught.
     */
    public final void prepareAudio(MusicItem data) {
        try {
            mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
            mediaPlayer.setOnPreparedListener(new AudioPreparedListener(this));
            // setDataSource is valid only on an idle player, which is why both initContent and
            // onStart create a new MediaPlayer before calling this method.
            mediaPlayer.setDataSource(data.audioUrl);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void showReportDialog(List<ReportOption> content) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_report_audio, viewGroup, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        // The dialog is shown only while the activity is neither finishing nor destroyed, because
        // a window cannot be attached to an activity that is going away.
        if (!this.isFinishing()) {
            if (!this.isDestroyed()) {
                alertDialog.show();
            }
        }

        RadioGroup rg_options = dialogView.findViewById(R.id.radio_reports);
        // Builds the options from the content argument, not from the reportOptions field. The
        // buttons are added after show, and they still appear because the dialog displays this
        // same view.
        for (int i = 0; i < content.size(); i++) {
            RadioButton rb = new RadioButton(this);
            // Each button's id is the option's id, so the group's checked id identifies the chosen
            // report option directly.
            rb.setId(content.get(i).id);
            rb.setText(content.get(i).text);
            rb.setTextColor(getResources().getColor(R.color.black));
            Timber.tag("UseAudioActivity").d("rg options = %s", rb.getId());

            // setButtonTintList needs API 21 or higher, so older devices keep the default radio
            // colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ColorStateList colorStateList = new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_enabled}, //disabled
                                new int[]{android.R.attr.state_enabled} //enabled
                        },
                        new int[]{

                                Color.GRAY //disabled
                                , Color.BLACK //enabled

                        }
                );

                rb.setButtonTintList(colorStateList);//set the color tint list
            }

            rg_options.addView(rb);
        }

        Button ok = dialogView.findViewById(R.id.buttonOk);
        ok.setText(getString(R.string.submit));
        ok.setOnClickListener(new ReportSubmitListener(this, rg_options, alertDialog));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs the language and login setup first, so the locale is already applied
        // when the layout is inflated.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.use_audio);
        titleText = findViewById(R.id.toolbar_title);
        musicImage = findViewById(R.id.iv_music_pic);
        musicNameText = findViewById(R.id.tv_music_name);
        authorText = findViewById(R.id.tv_author);
        durationText = findViewById(R.id.tv_duration);
        progressSeekBar = findViewById(R.id.progress_video);
        playPauseIcon = findViewById(R.id.iv_play_and_pause_icon);
        useAudioButton = findViewById(R.id.btn_use_audio);
        videoList = findViewById(R.id.rv_videoa);
        errorLayout = findViewById(R.id.error_in_fetching_data);
        progressGif = findViewById(R.id.progress_bar);

        backButton = findViewById(R.id.iv_back_toolbar);
        optionsButton = findViewById(R.id.iv_options_toolbar);
        videosCountText = findViewById(R.id.tv_videos);
        backButton.setOnClickListener(new AudioPageClickListener(this, 0));
        titleText.setText("Use Audio");
        optionsButton.setOnClickListener(new OptionsClickListener(this));
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        playPauseIcon.setOnClickListener(new PlayPauseClickListener(this));
        useAudioButton.setOnClickListener(new AudioPageClickListener(this, 1));
        // Three columns per row. The same manager is used by the scroll listener to find how far
        // the list has been scrolled.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        videoList.setLayoutManager(layoutManager);
        videos = new ArrayList<>();
        String lang = LanguageUtils.getLanguage(this);
        adapter = new VideoGridAdapter(this, videos, lang);
        videoList.setAdapter(adapter);
        adapter.listener = UseAudioPage.this;
        videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Despite its name, this holds the last visible position.
                final int firstVisibleItem = layoutManager.findLastVisibleItemPosition();
                final int totalItemCount = layoutManager.getItemCount();
                if (userScrolled) {
                    if (!isPageLoading) {
                        // Loads more once the end is within six items. For example, with 30 items
                        // and last visible position 24, 30 <= 30 triggers loadVideos.
                        if (totalItemCount <= firstVisibleItem + 6) {
                            loadVideos();
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a real drag sets the flag, so layout passes and programmatic scrolls before
                // any touch do not trigger paging.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolled = true;
                }
            }
        });
        favoriteIds = LanguageUtils.getFavoriteIds(this);
        savedAudioIds = audioRepository.getSavedAudioIds(this);
        // Cleared after setup so that the first loadVideos call from initContent is allowed to
        // send its request.
        loadingVideos = false;
    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onLoginCancelled() {

    }

    @Override
    public Activity getHostActivity() {
        // Returning this is safe even during super.onCreate, because it needs no fields set by
        // this class.
        return this;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a playing track is paused, and the icon switches to play to match. A paused or
        // unprepared player is left alone.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playPauseIcon.setImageResource(R.drawable.ic_play_icon_transparent);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags on this seek bar move playback. Programmatic progress updates are
        // ignored.
        if (seekBar == progressSeekBar && fromUser && mediaPlayer != null) {
            Timber.tag("UseAudioActivity").i("onProgressChanged: " + (progress) + " " + DEFAULT_STATE);
            mediaPlayer.seekTo(progress + DEFAULT_STATE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A null handler means onStop ran. Both the handler and the runnable are recreated, using
        // RestartedProgressRunnable this time.
        if (this.progressHandler == null) {
            this.progressHandler = new Handler();
            this.progressUpdater = new RestartedProgressRunnable(this);
        }

        // After onStop the player is null. It is rebuilt only when a track was already loaded, so
        // a start before initContent does nothing here.
        if (mediaPlayer == null && musicItem != null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            prepareAudio(musicItem);
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStop() {
        super.onStop();
        // The player is released and set to null, so onStart builds and prepares a new one.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (this.progressHandler != null && this.progressUpdater != null) {
            // Removing the pending update and nulling the handler stops updateProgressBar from
            // posting again. It also tells onStart to build a new handler.
            this.progressHandler.removeCallbacks(this.progressUpdater);
            this.progressHandler = null;
        }
    }
}
