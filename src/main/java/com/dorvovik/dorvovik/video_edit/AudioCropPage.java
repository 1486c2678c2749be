/*
 * Lets the user pick a time range of a music track while a video plays, using a scrollable
 * waveform with a start marker and an end marker, and sets separate volumes for the track and the
 * video. onCreate wires the views, starts the video from the "filename" extra, and finds or
 * downloads the track from the "music_item" extra before loadAudio plays it and starts the
 * waveform loader. Touch, fling, zoom, key and text callbacks all edit the shared pixel state
 * (mStartPos, mEndPos, mOffset, mOffsetGoal, mMaxPos), and each then calls updateDisplay, which
 * eases or flings mOffset and lays out the waveform and both markers. On release the selected
 * pixels are turned into startFrame and endFrame, and onPause and onDestroy stop and release the
 * audio player.
 */
package com.dorvovik.dorvovik.video_edit;

import audiocrop.UpdateRunnable;

import android.app.ProgressDialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import audiocrop.ActionClickListener;
import audiocrop.ClickHandler;
import audiocrop.CompletionHandler;
import audiocrop.DelayedRunnable;
import audiocrop.DownloadCallback;
import audiocrop.PreparedHandler;
import audiocrop.WaveformLoader;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.ringdroid.MarkerView;
import com.dorvovik.dorvovik.ringdroid.WaveformView;

import com.bumptech.glide.Glide;

import api.MusicDownloadApi;

import java.io.File;
import java.io.IOException;

import utils.AppUtils;

import audiocrop.AudioCropNextClickListener;

import audiocrop.LoadCallback;

import pl.droidsonroids.gif.GifImageView;

import utils.StorageUtils;

import audiocrop.AudioData;

import audiocrop.PlaybackState;

import timber.log.Timber;

import models.MusicItem;

import audiocrop.CancelListener;

public class AudioCropPage extends AppCompatActivity implements View.OnClickListener, MarkerView.MarkerListener, WaveformView.WaveformListener, SeekBar.OnSeekBarChangeListener {

    public static final int DEFAULT_VALUE = 0;
    public VideoView videoView;
    public ImageView musicPicView;
    public TextView musicNameView;
    public TextView authorView;
    public TextView durationView;
    public SeekBar videoProgressBar;
    public TextView audioVolumeText;
    public TextView videoVolumeText;
    public SeekBar audioVolumeBar;
    public SeekBar videoVolumeBar;
    public ImageView nextButton;
    public ImageView saveButton;
    public ImageButton closeButton;
    public float audioVolume = 1;
    public float videoVolume = 1;
    public int endFrame = 0;
    public int startFrame = 0;
    public MediaPlayer audioPlayer;
    public MediaPlayer videoAudioPlayer;
    public WaveformView waveformView;
    public MarkerView startMarker;
    public MarkerView endMarker;
    public boolean startMarkerVisible = false;
    public boolean endMarkerVisible = false;
    public boolean isLoading = false;


    public long loadStartTime;
    public MusicItem musicItem;

    public File sourceFile;

    public AudioData audioData;
    public PlaybackState playbackState;
    public TextView startTextView;
    public TextView endTextView;
    public Handler handler;
    public GifImageView loadingGif;
    public ProgressDialog progressDialog;


    public String audioPath = "";
    public File audioFile;
    public File cachedFile;
    public ImageView playPauseIcon;
    public boolean wasCancelled = false;

    @Override
    public void onClick(View view) {

    }

    public Handler postHandler = new Handler();
    /**
     * Built once per activity instance and handed this activity, so whatever it runs reads this
     * instance's fields.
     */
    public final Runnable updateRunnable = new UpdateRunnable(this);

    @Override
    public void onWaveformDraw() {

    }

    /**
     * Saves the finger x and the current offset so onWaveformTouchMove can work out scrolling from
     * the drag distance; any fling in progress stops.
     */
    @Override
    public void onWaveformTouchStart(float x) {
        mTouching = true;
        mTouchStart = x;
        mWaveformOffsetStart = mOffset;
        mFlingVelocity = 0;
        nowMillis();
    }

    @Override
    public void onWaveformTouchEnd() {
        // Setting the goal to the current offset stops updateDisplay from easing the view anywhere
        // after the finger lifts.
        mTouching = false;
        mOffsetGoal = mOffset;
        nowMillis();
    }

    @Override
    public void onWaveformFling(float vx) {
        // The velocity is negated because a finger moving right should move the visible window
        // left, lowering mOffset; updateDisplay then turns it into steps that die away.
        mTouching = false;
        mOffsetGoal = mOffset;
        mFlingVelocity = (int) (-vx);
        updateDisplay();
    }

    @Override
    public void onWaveformZoomIn() {
        // Zooming rescales every pixel position, so start, end, maximum and offset are reread from
        // the waveform view rather than kept from before.
        waveformView.zoomIn();
        mStartPos = waveformView.getStart();
        mEndPos = waveformView.getEnd();
        mMaxPos = waveformView.getMaxPixels();
        mOffset = waveformView.getOffset();
        mOffsetGoal = mOffset;
        updateDisplay();
    }

    @Override
    public void onWaveformZoomOut() {
        waveformView.zoomOut();
        mStartPos = waveformView.getStart();
        mEndPos = waveformView.getEnd();
        mMaxPos = waveformView.getMaxPixels();
        mOffset = waveformView.getOffset();
        mOffsetGoal = mOffset;
        updateDisplay();
    }

    @Override
    public void onMarkerPressed(MarkerView marker, float pos) {
        // Snapshots both positions at press time so each drag event is measured from this
        // snapshot, not added to the last result, which keeps rounding errors from building up.
        mTouching = true;
        mTouchStart = pos;
        mMarkerPressStartPos = mStartPos;
        mMarkerPressEndPos = mEndPos;

    }

    @Override
    public void onMarkerDragged(MarkerView marker, float pos) {
        // Delta is the finger travel since the press; for example, pressed at 120 and now at 150
        // gives +30 pixels.
        float delta;
        delta = pos - mTouchStart;
        // Dragging the start marker moves the whole range, so both ends shift by the same delta
        // and the width stays the same unless clamping at 0 or mMaxPos cuts one end.
        if (marker == startMarker) {
            mStartPos = clampPixel((int) (mMarkerPressStartPos + delta));
            mEndPos = clampPixel((int) (mMarkerPressEndPos + delta));
        } else {
            mEndPos = clampPixel((int) (mMarkerPressEndPos + delta));
            // The end marker is never allowed closer to the start than mMarkerGap pixels; with the
            // gap at 0 it just can't cross the start.
            if (mEndPos < mStartPos + mMarkerGap) {
                mEndPos = mStartPos + mMarkerGap;
            }
        }
        updateDisplay();
    }

    @Override
    public void onMarkerReleased(MarkerView marker) {
        // Clearing mTouching comes first because setTargetOffset, reached through
        // setOffsetGoalStart/End, does nothing while a touch is active.
        mTouching = false;

        // Record the selected range in frames and seek playback to its start.
        try {
            endFrame = waveformView.pixelsToFrames(mEndPos);
            startFrame = waveformView.pixelsToFrames(mStartPos);
            // The start value from pixelsToFrames is passed straight to seekTo, so playback
            // restarts at the position of the start marker.
            audioPlayer.seekTo(waveformView.pixelsToFrames(mStartPos));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (marker == startMarker) {
            setOffsetGoalStart();
        } else {
            setOffsetGoalEnd();
        }
    }

    /**
     * Screen density, read in onCreate and used to scale the 6-unit top offset of the start
     * marker.
     */
    public float mDensity;
    public int mMarkerTopOffset = 0;

    /**
     * Offset at touch start; touch moves are measured from it.
     */
    public int mWaveformOffsetStart = 0;
    public int mMarkerPressStartPos = 0;
    public int mMarkerPressEndPos = 0;

    @Override
    public void onMarkerSelected(MarkerView marker) {

    }

    @Override
    public void onMarkerMovedLeft(MarkerView marker, int velocity) {
        // Setting mKeyActive stops onRedraw from easing toward the goal until onKeyReleased clears
        // it.
        mKeyActive = true;
        if (marker == startMarker) {
            int oldStartPos = mStartPos;
            // Moving the start marker left shifts the end by the distance the start really moved
            // after clamping, so at position 0 both ends stop together.
            mStartPos = clampPixel(mStartPos - velocity);

            mEndPos = clampPixel(mEndPos - (oldStartPos - mStartPos));
            setOffsetGoalStart();
        }
        if (marker == endMarker) {
            // When the two markers meet, moving the end left pulls the start along with it;
            // otherwise the end stops at the start.
            if (mEndPos == mStartPos) {
                mStartPos = clampPixel(mStartPos - velocity);
                mEndPos = mStartPos;
            } else {
                mEndPos = Math.max(clampPixel(mEndPos - velocity), mStartPos);
            }
            setOffsetGoalEnd();
        }
        updateDisplay();

    }

    @Override
    public void onMarkerMovedRight(MarkerView marker, int velocity) {
        mKeyActive = true;
        if (marker == startMarker) {
            int oldStartPos = mStartPos;

            // Unlike the left move this does not use clampPixel, only an upper cap at mMaxPos, so
            // the start can't pass the end of the waveform.
            mStartPos += velocity;

            if (mStartPos > mMaxPos)
                mStartPos = mMaxPos;

            // The end follows by the same distance the start moved after capping; for example
            // start 990, velocity 20, mMaxPos 1000 moves start by 10, so end also moves by 10 and
            // is then capped at 1000.
            mEndPos += (mStartPos - oldStartPos);
            if (mEndPos > mMaxPos)
                mEndPos = mMaxPos;
            setOffsetGoalStart();
        }
        if (marker == endMarker) {
            // Moving the end right needs no check against the start, since it can only move away
            // from it.
            mEndPos += velocity;
            if (mEndPos > mMaxPos) {
                mEndPos = mMaxPos;
            }
            setOffsetGoalEnd();
        }
        updateDisplay();
    }

    @Override
    public void onMarkerFocused(MarkerView marker) {
        mKeyActive = false;
        if (marker == startMarker) {
            // Centres the view on the focused marker by aiming half the view width to its left,
            // e.g. marker at 600 in a 400-pixel view gives a target of 400.
            setTargetOffset(mStartPos - mWidth / 2);
        } else {
            setTargetOffset(mEndPos - mWidth / 2);
        }

        // handler is only created in loadAudio, so before any audio has loaded this post is
        // skipped.
        if (handler != null)
            handler.postDelayed(new DelayedRunnable(this, 0), 100);
    }

    @Override
    public void onWaveformTouchMove(float x) {
        // Offset is the start offset plus how far the finger moved left, e.g. touch at 100 with
        // offset 50, finger now at 60, gives 50 + 40 = 90, clamped to 0..mMaxPos.
        mOffset = clampPixel((int) (mTouchStart - x + mWaveformOffsetStart));
        updateDisplay();
    }

    @Override
    public void onRedraw() {
        // Width is reread on every redraw so centring in setTargetOffset uses the current measured
        // size.
        mWidth = waveformView.getMeasuredWidth();
        // Called by the waveform view on redraw; it keeps the easing animation going only while
        // the goal isn't reached and no key is held, or while a fling is still running.
        if (mOffsetGoal != mOffset && !mKeyActive)
            updateDisplay();
        else if (mFlingVelocity != 0) {
            updateDisplay();
        }

    }

    /**
     * Least pixel distance the end marker must keep from the start while dragged.
     */
    public int mMarkerGap = 0;
    public int mMaxPos;
    /**
     * True while a finger is on the waveform or a marker; it pauses offset easing and makes
     * setTargetOffset ignore calls.
     */
    public boolean mTouching = false;
    public float mTouchStart = 0;
    public int mStartPos = 0;
    public int mEndPos = 0;
    public boolean mKeyActive = false;

    public int mFlingVelocity = 0;

    /**
     * Logs the end position and centres the view on it through setTargetOffset; it also sets
     * mMarkerTopOffset, which updateDisplay uses as the top margin of the start marker.
     */
    public final void setOffsetGoalEnd() {
        Timber.tag("AudioCropMain").d("setOffsetGoalEnd: %s", mEndPos);
        RelativeLayout.LayoutParams endMarkerLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
        mMarkerTopOffset = (int) (6 * mDensity);
        endMarkerLp.setMargins(mEndPos, 0, 0, 0);
        setTargetOffset(mEndPos - mWidth / 2);
    }

    public int mWidth;

    // Keeps the target offset within the scrollable range of the waveform.
    public final void setTargetOffset(int targetOffset) {
        // Any call during a touch is dropped, so the view can't scroll against the user's finger.
        if (mTouching) return;
        mOffsetGoal = targetOffset;
        // Keeps the view centre at or before mMaxPos; for example width 400, mMaxPos 1000 and
        // target 900 gives 900 + 200 > 1000, so the goal becomes 800.
        if (mOffsetGoal + mWidth / 2 > mMaxPos)
            mOffsetGoal = mMaxPos - mWidth / 2;
        if (mOffsetGoal < 0)
            mOffsetGoal = 0;

    }

    /**
     * Same as setOffsetGoalEnd but centres on the start position.
     */
    public final void setOffsetGoalStart() {
        Timber.tag("AudioCropMain").d("setOffsetGoalStart: %s", mStartPos);
        RelativeLayout.LayoutParams startMarkerLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
        mMarkerTopOffset = (int) (6 * mDensity);
        startMarkerLp.setMargins(mStartPos, 0, 0, 0);
        setTargetOffset(mStartPos - mWidth / 2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.LightTheme2020);
        setContentView(R.layout.activity_audio_crop_main);

        videoView = (VideoView) findViewById(R.id.video_player);
        musicPicView = (ImageView) findViewById(R.id.iv_music_pic);
        musicNameView = (TextView) findViewById(R.id.tv_music_name);
        authorView = (TextView) findViewById(R.id.tv_author);
        durationView = (TextView) findViewById(R.id.tv_duration);
        videoProgressBar = (SeekBar) findViewById(R.id.progress_video);
        audioVolumeText = (TextView) findViewById(R.id.audio_volume);
        videoVolumeText = (TextView) findViewById(R.id.video_volume);
        nextButton = (ImageView) findViewById(R.id.next);
        saveButton = (ImageView) findViewById(R.id.save_btn);
        closeButton = (ImageButton) findViewById(R.id.close_audio);
        waveformView = (WaveformView) findViewById(R.id.waveform);
        waveformView.setListener(this);
        TextView markStartButton = (TextView) findViewById(R.id.mark_start);
        // Start and end mark buttons get separate listeners, told apart by the index passed with
        // this activity.
        markStartButton.setOnClickListener(new ClickHandler(this, 0));
        TextView markEndButton = (TextView) findViewById(R.id.mark_end);
        markEndButton.setOnClickListener(new ActionClickListener(this,0));
        startTextView = (TextView) findViewById(R.id.starttext);
        startTextView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                try {
                    // Text is read as seconds, converted to waveform pixels and clamped; text that
                    // is not a number throws NumberFormatException, which is caught so the
                    // positions stay as they were.
                    mStartPos = clampPixel(waveformView.secondsToPixels(Double.parseDouble(startTextView.getText().toString())));
                    // If the new start passes the end, the end is pushed up to match so the range
                    // never turns negative.
                    mEndPos = Math.max(mEndPos, mStartPos);
                    updateDisplay();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        endTextView = (TextView) findViewById(R.id.endtext);
        endTextView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                try {
                    // The end typed in is never allowed below the current start.
                    mEndPos = Math.max(clampPixel(waveformView.secondsToPixels(Double.parseDouble(endTextView.getText().toString()))), mStartPos);
                    updateDisplay();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


        // Until a larger mMaxPos is assigned, clampPixel maps every position to 0, so markers and
        // typed times all fall at 0.
        mMaxPos = 0;

        startMarker = (MarkerView) findViewById(R.id.startmarker);
        startMarker.setListener(this);
        startMarker.setAlpha(1.0f);
        startMarker.setFocusable(true);
        startMarker.setFocusableInTouchMode(true);
        startMarkerVisible = true;

        endMarker = (MarkerView) findViewById(R.id.endmarker);
        endMarker.setListener(this);
        endMarker.setAlpha(1.0f);
        endMarker.setFocusable(true);
        endMarker.setFocusableInTouchMode(true);
        endMarkerVisible = true;

        loadingGif = (GifImageView) findViewById(R.id.progress_loading_audio);
        playPauseIcon = (ImageView) findViewById(R.id.iv_play_and_pause_icon);
        audioVolumeBar = (SeekBar) findViewById(R.id.progress_audio_volume);
        videoVolumeBar = (SeekBar) findViewById(R.id.progress_video_volume);
        // Both volume bars start at full (100 of 100), matching audioVolume and videoVolume
        // starting at 1.
        audioVolumeBar.setProgress(100);
        videoVolumeBar.setProgress(100);
        videoVolumeBar.setMax(100);
        audioVolumeBar.setMax(100);
        audioVolumeBar.setOnSeekBarChangeListener(this);
        videoVolumeBar.setOnSeekBarChangeListener(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        nextButton.setOnClickListener(new AudioCropNextClickListener(this));
        closeButton.setOnClickListener(new ClickHandler(this, 1));
        saveButton.setOnClickListener(new ActionClickListener(this, 1));

        waveformView.setListener(this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDensity = metrics.density;
        // The video comes from the "filename" extra as a URI and starts at once; its completion
        // and prepared events go to handlers indexed 0.
        if (getIntent() != null && getIntent().hasExtra("filename")) {
            String filename = getIntent().getStringExtra("filename");
            videoView.setVideoURI(Uri.parse(filename));
            videoView.setOnCompletionListener(new CompletionHandler(this, 0));
            videoView.setOnPreparedListener(new PreparedHandler(this, 0));
            videoView.start();
        }
        if (getIntent() != null && getIntent().hasExtra("music_item")) {
            musicItem = (MusicItem) getIntent().getSerializableExtra("music_item");
            if (musicItem != null) {
                (AppUtils.isNotEmpty(musicItem.imageUrl) ? Glide.with(this).load(musicItem.imageUrl) :
                        Glide.with(this).load(R.drawable.background_curved_grey)).into(musicPicView);
                if (AppUtils.isNotEmpty(musicItem.getAuthorName()))
                    authorView.setText(musicItem.getAuthorName());
                if (AppUtils.isNotEmpty(musicItem.name))
                    musicNameView.setText(musicItem.name);
                audioPlayer = new MediaPlayer();
                audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                String type;
                // Without a usable "type" extra the track is treated as a library item.
                if (getIntent().hasExtra("type") && getIntent().getStringExtra("type") != null) {
                    type = getIntent().getStringExtra("type");
                } else {
                    type = "library";
                }
                if (type != null && type.equalsIgnoreCase("library")) {
                    File loc = StorageUtils.getStorageDir(this);
                    // Library tracks are cached under mediaapp/Audio in the storage directory,
                    // named after the last path segment of the item's path.
                    File folder = new File(loc + "/mediaapp/" + "Audio");
                    if (!folder.exists())
                        folder.mkdirs();
                    try {
                        String[] songPieces = musicItem.path.split("/");
                        File file = new File(folder, songPieces[songPieces.length - 1]);
                        audioFile = file;
                        // An already cached file is loaded at once; otherwise a download dialog is
                        // shown and the file is fetched with the host prefix removed from its
                        // path, handing the response to DownloadCallback.
                        if (file.exists()) {
                            loadAudio(file.getAbsolutePath());
                        } else {
                            progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
                            progressDialog.setTitle("Downloading ...");
                            progressDialog.show();
                            MusicDownloadApi.client.create(MusicDownloadApi.class)
                                    .downloadFile(musicItem.path.replace("https://storage-host.example/", ""))
                                    .enqueue(new DownloadCallback(this));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (type != null && type.equalsIgnoreCase("local")) {
                    // Local items use their path directly, and the audio loads only if that file
                    // exists; otherwise nothing plays and no waveform loads.
                    String abs = musicItem.path;
                    Timber.tag("AudioCropMain").i("onViewCreated local abs %s", abs);
                    try {
                        audioFile = new File(abs);
                        Timber.tag("AudioCropMain").i("onViewCreated local audioFile %s", audioFile);
                    } catch (Exception e) {
                        Timber.tag("AudioCropMain").e("onViewCreated audioFile %s", e.toString());
                    }
                    if (audioFile != null) {
                        Timber.tag("AudioCropMain").i("onViewCreated local audioFile.exists() %s", audioFile.exists());
                        if (audioFile.exists()) {
                            loadAudio(audioFile.getAbsolutePath());
                        }
                    }

                }
            }
        }
        playPauseIcon.setOnClickListener(new ActionClickListener(this, 2));

    }

    /**
     * Monotonic clock in milliseconds, from nanoTime divided by one million, so it is not affected
     * by changes to the wall clock.
     */
    public final long nowMillis() {
        return System.nanoTime() / 1000000;
    }

    /**
     * Clamps a pixel position into 0..mMaxPos; for example with mMaxPos 1000, -5 gives 0 and 1200
     * gives 1000.
     */
    public final int clampPixel(int val) {
        if (val < 0)
            return 0;
        else
            return Math.min(val, mMaxPos);
    }

    /**
     * Synchronized because it is called from touch callbacks, text watchers and redraws, and it
     * both reads and writes the shared offset fields.
     */
    public final synchronized void updateDisplay() {
        if (!mTouching) {
            if (mFlingVelocity != 0) {
                // Each call moves the offset by a thirtieth of the fling velocity, then lowers the
                // velocity's size by 80; for example 400 gives steps of 13, 10, 8, 5 and 2, then
                // the velocity reaches 0.
                int offsetDelta = mFlingVelocity / 30;
                if (mFlingVelocity > 80)
                    mFlingVelocity -= 80;
                else if (mFlingVelocity < -80)
                    mFlingVelocity += 80;
                else
                    mFlingVelocity = 0;
                mOffset += offsetDelta;
                // Reaching either end of the scroll range stops the fling at once.
                if (mOffset + mWidth / 2 > mMaxPos) {
                    mOffset = mMaxPos - mWidth / 2;
                    mFlingVelocity = 0;
                }
                if (mOffset < 0) {
                    mOffset = 0;
                    mFlingVelocity = 0;
                }
                // Keeping the goal at the offset means easing does not pull the view back after a
                // fling.
                mOffsetGoal = mOffset;
            } else {
                int offsetDelta = mOffsetGoal - mOffset;

                // Easing moves a tenth of the remaining gap each call, at least one pixel; for
                // example a gap of 50 moves 5, a gap of 7 moves 1, and a gap of -25 moves -2.
                if (offsetDelta > 10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta > 0)
                    offsetDelta = 1;
                else if (offsetDelta < -10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta < 0)
                    offsetDelta = -1;
                else
                    offsetDelta = 0;
                mOffset += offsetDelta;
            }
        }
        waveformView.setParameters(mStartPos, mEndPos, mOffset);
        waveformView.invalidate();
        // Marker positions are made relative to the visible window by subtracting the offset.
        int startX = mStartPos - mOffset - 0;
        // The start marker is hidden once its right edge scrolls left of the view; when it comes
        // back it is shown through a posted runnable, which needs handler to exist.
        if (startX + startMarker.getWidth() >= 0) {
            if (!startMarkerVisible) {
                if (handler != null)
                    handler.postDelayed(new DelayedRunnable(this, 1), 0);
            }
        } else {
            if (startMarkerVisible) {
                startMarker.setAlpha(0.0f);
                startMarkerVisible = false;
            }
            // A hidden marker is parked at x 0 rather than given a negative margin.
            startX = 0;
        }

        // The end marker is placed so its right edge, not its left, lines up with the end
        // position.
        int endX = mEndPos - mOffset - endMarker.getWidth() + 0;
        if (endX + endMarker.getWidth() >= 0) {
            if (!endMarkerVisible) {
                if (handler != null)
                    handler.postDelayed(() -> { endMarkerVisible = true; endMarker.setAlpha(1.0f); }, 0);
            }
        } else {
            if (endMarkerVisible) {
                endMarker.setAlpha(0.0f);
                endMarkerVisible = false;
            }
            endX = 0;
        }
        RelativeLayout.LayoutParams startlayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        startlayoutParams.setMargins(startX, mMarkerTopOffset, -startMarker.getWidth(), -startMarker.getHeight());
        startMarker.setLayoutParams(startlayoutParams);
        RelativeLayout.LayoutParams endlayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The end marker sits at the bottom of the waveform, with its top margin set to the
        // waveform height minus the marker height.
        endlayoutParams.setMargins(endX, waveformView.getMeasuredHeight() - endMarker.getHeight() - 0, -startMarker.getWidth(), -startMarker.getHeight());
        endMarker.setLayoutParams(endlayoutParams);
    }

    public int mOffset = 0;
    public int mOffsetGoal;


    /**
     * Sets the file on the shared audio player, prepares it synchronously and starts it, then
     * shows a cancellable loading dialog and starts WaveformLoader, whose progress and result go
     * to LoadCallback.
     */
    public final void loadAudio(String filename) {
        try {
            audioPath = filename;
            audioPlayer.setDataSource(audioPath);
            audioPlayer.prepare();
            audioPlayer.start();
            audioPlayer.setOnCompletionListener(new CompletionHandler(this, 1));
            audioPlayer.setOnPreparedListener(new PreparedHandler(this, 1));
        } catch (IOException e) {
            e.printStackTrace();
        }

        sourceFile = new File(audioPath);

        loadStartTime = System.currentTimeMillis();
        isLoading = true;
        loadingGif.setVisibility(View.VISIBLE);
        // The handler used by updateDisplay and onMarkerFocused is created here, so those posts
        // are skipped until audio has begun loading.
        handler = new Handler();
        sourceFile = new File(audioPath);
        loadStartTime = nowMillis();
        isLoading = true;
        wasCancelled = false;

        progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgressNumberFormat("");
        progressDialog.setTitle("Loading ...");
        progressDialog.setCancelable(true);
        // Cancelling the dialog goes to CancelListener; wasCancelled was just reset to false for
        // this load.
        progressDialog.setOnCancelListener(new CancelListener(this));
        progressDialog.show();
        LoadCallback callback = new LoadCallback(this);
        WaveformLoader loader = new WaveformLoader(this, callback);
        loader.start();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (audioPlayer != null) {
            // reset puts the player back in its idle state, so playing again requires a new
            // setDataSource and prepare.
            audioPlayer.stop();
            audioPlayer.reset();
        }
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onDestroy() {
        if (audioPlayer != null) {
            // The field is nulled after release so the null checks in onPause and
            // onProgressChanged skip the released player.
            audioPlayer.release();
            audioPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == audioVolumeBar) {
            // Progress is a percentage turned into a gain of 0..1, e.g. 45 gives 0.45 on both
            // channels; the label updates even when no player exists.
            audioVolume = (float) progress / 100;
            audioVolumeText.setText(progress + "%");
            if (audioPlayer == null) return;
            audioPlayer.setVolume(audioVolume, audioVolume);
        } else if (seekBar == videoVolumeBar) {
            videoVolume = (float) progress / 100;
            videoVolumeText.setText(progress + "%");
            // When videoAudioPlayer is null only the stored value and label change.
            if (videoAudioPlayer == null) return;
            videoAudioPlayer.setVolume(videoVolume, videoVolume);
        } else if (seekBar == videoProgressBar) {
            // Only user drags seek; position changes made in code are ignored, so updating the bar
            // does not cause a seek.
            if (fromUser && audioPlayer != null) {
                Timber.tag("AudioCropMain").d("onProgressChanged: " + progress + " " + startFrame);
                if (audioPlayer != null) {
                    // Progress is counted from the selection start, so 0 seeks to startFrame.
                    audioPlayer.seekTo(progress + startFrame);
                }
            }

        }

    }


    @Override
    public void onKeyReleased() {
        // Clearing the key flag lets onRedraw resume easing toward the offset goal.
        mKeyActive = false;
        updateDisplay();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
