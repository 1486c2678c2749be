/*
 * Runs a segmented camera recording screen. Each press of the record button starts or stops one
 * clip, and the clips collect in a list with their durations while a row of progress bars shows
 * the share of the 120-second budget each one used. Done and Save to Drafts start a chain at
 * addRateToVideo(0), which makes ffmpeg speed-changed copies clip by clip and then joins them with
 * ffmpeg, or with the transcoder when a gallery clip is present. The joined file then goes to
 * music mixing, to the thumbnail screen or into the stored draft list. onStop tears down the
 * recorder, preview view and music player, and onStart and onResume rebuild them, with
 * recordedMillis keeping music and chronometer in step.
 */
package com.dorvovik.dorvovik;

import Jni.FFmpegCmd;

import ffmpeg.FfmpegCommand;
import ffmpeg.ClipOverlay;
import ffmpeg.FfmpegRunner;
import ffmpeg.SpeedMediaType;
import ffmpeg.JoinClip;
import VideoHandle.OnEditorListener;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;

import com.dorvovik.dorvovik.base.BaseUpdateCheckActivity;
import com.dorvovik.dorvovik.upload_video.activities.ThumbnailNewPage;
import com.dorvovik.dorvovik.widget.SampleCameraGLView;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderOptions;
import com.otaliastudios.transcoder.common.TrackType;
import com.otaliastudios.transcoder.resample.DefaultAudioResampler;
import com.otaliastudios.transcoder.resize.ExactResizer;
import com.otaliastudios.transcoder.resize.MultiResizer;
import com.otaliastudios.transcoder.sink.DefaultDataSink;
import com.otaliastudios.transcoder.source.BlankAudioDataSource;
import com.otaliastudios.transcoder.source.DataSource;
import com.otaliastudios.transcoder.source.FilePathDataSource;
import com.otaliastudios.transcoder.strategy.DefaultAudioStrategy;
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy;
import com.otaliastudios.transcoder.stretch.DefaultAudioStretcher;
import com.otaliastudios.transcoder.time.DefaultTimeInterpolator;
import com.otaliastudios.transcoder.validator.DefaultValidator;

import effect.EffectChangeListener;
import effect.EffectPresenter;
import effect.EffectType;

import audio.AddMusicTask;

import track.MediaTrackUtil;

import mediainfo.MediaDurationUtil;

import io.paperdb.Paper;

import recording.ActivityTask;
import recording.DelayedSetClipTask;
import recording.ExportCallback;
import recording.FfmpegExecListener;
import recording.FileUtils;
import recording.PlaybackCompletionListener;
import recording.RecordCountDownTimer;
import recording.UiUpdateTask;

import helper.CountDownRecorder;
import helper.DialogHelper;
import utils.StorageUtils;

import camerarecorder.CameraRecorderBuilder;
import camerarecorder.GpuCameraRecorder;
import camerarecorder.RecorderCallback;
import camerarecorder.StartRecordingTask;

import capture.CameraResource;
import capture.CameraSession;

import gl.GlRenderer;
import gl.ReleaseRendererEvent;
import gl.SetFilterEvent;

import glfilter.EffectFilter;

import progress.ProgressTask;

import merge.UpdateTask;

import config.AppConstants;
import models.MusicItem;

import audiocrop.AudioCropDialog;
import editor.VideoClip;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements three callback contracts: effect changes swap the GL filter, the countdown helper's
 * onTickFinish starts a delayed recording, and the quit dialog's positive and neutral buttons
 * delete the clips or save a draft.
 */
public class BaseCameraActivity extends BaseUpdateCheckActivity implements EffectChangeListener, CountDownRecorder.CountDownCallback, DialogHelper.ConfirmCallback {
    public static final int DEFAULT_STATE;
    public AudioCropDialog audioCropDialog;
    public ProgressBar loadingBar;
    public Dialog progressDialog;
    public Button timerButton;
    public ProgressBar exportProgressBar;
    public Button uploadButton;
    public TextView exportProgressText;
    public ImageButton recordButton;
    public ImageButton switchCameraButton;
    public ImageButton deleteButton;
    public ImageButton doneButton;
    public ArrayList<ProgressBar> progressBars;
    public LinearLayout topBar;
    public LinearLayout progressContainer;
    public Context appContext;
    public Chronometer chronometer;
    public TextView captionText;
    public int currentSpeedOption;  // -2 to 2, see getSpeedFactor
    public TextView savingText;
    public TextView musicText;
    public CameraRecorderBuilder recorderBuilder;
    public float touchStartX;
    public MediaPlayer musicPlayer;
    public SampleCameraGLView cameraView;
    /**
     * Panel flags are flipped only by their toggle methods; onBackPressed checks them in a fixed
     * order to decide what Back closes.
     */
    public boolean isEffectsPanelOpen;
    public GpuCameraRecorder recorder;
    public boolean isTrimPanelOpen;
    /**
     * Clips in capture order, appended by recordBtnClicked for camera clips (sourceType 0) and by
     * onActivityResult for gallery clips (sourceType 1). While recording, the last element is the
     * clip being written. Files of sourceType 1 clips are never deleted here. When speedFilePath
     * is set it replaces filePath in every join.
     */
    public List<VideoClip> clips;
    public boolean isTimerPanelOpen;
    public ImageView filterIcon;
    public boolean isAudioCropVisible;
    public Button flashButton;
    public Group mainControlsGroup;
    public Button speedButton;
    public Group secondaryGroup;
    public Button effectsButton;
    public RadioGroup speedGroup;
    public RadioGroup filterGroup;
    public CountDownRecorder countDownRecorder;
    public RadioButton radioButton1;
    public RadioButton radioButton2;
    public RadioButton radioButton3;
    public RadioButton radioButton4;
    public RadioButton radioButton5;
    /**
     * Counts down the remaining recording budget; it is cancelled on stop and in onStop.
     */
    public CountDownTimer recordCountDownTimer;
    public MusicItem selectedMusic;
    /**
     * Passed to the recorder builder as lensFacing when startRecorder runs.
     */
    public int cameraId = 1;
    /**
     * The preview size is what the camera is asked for; outputWidth and outputHeight set the size
     * of the recorded files.
     */
    public int previewWidth = 1280;
    public int previewHeight = 720;
    public int outputWidth = 720;
    public int outputHeight = 720;
    public String hashTag = "";
    public String durationText = "";
    public String trendingHashtagsList = "";
    /**
     * Moved by horizontal swipes in onTouchEvent and kept in the range 0 to 21.
     */
    public int filterIndex = 0;
    public boolean stateFlag = false;
    /**
     * Flipped by showRecorder after it updates the controls. Callers that need its "show controls"
     * branch set this to true first.
     */
    public boolean isRecording = false;
    public boolean isFlashOn = false;
    /**
     * Starts true, so the flash button stays hidden until something clears it.
     */
    public boolean hasNoFlash = true;
    public final EffectPresenter effectPresenter = new EffectPresenter(this);
    /**
     * Must stay equal to maxRecordSeconds times 1000. The millisecond value feeds the countdown
     * timer, and the second value sets the progress bar weights.
     */
    public long maxRecordMillis = 2 * 60 * 1000;  // 120 sec
    /**
     * Sum of the durations of the finished clips. It sets the chronometer base, the remaining
     * countdown, and the music seek position in onStart and deleteLastClip.
     */
    public long recordedMillis = 0L;
    public long recordStartMillis = 0L;
    public long recordStopMillis = 0L;
    public String musicPath = "";
    /**
     * With lastExportPath, lets onDoneClicked reuse the last export when the clip count has not
     * changed since it was made. deleteLastClip resets it so that a removal forces a new export.
     */
    public int savedClipCount = 0;
    /**
     * When non-zero, the next record press opens the timer panel and waits this many seconds
     * before recording starts.
     */
    public int resumeCountdownSeconds = 0;
    /**
     * Set by the neutral dialog button; exportAndFinish then writes a draft instead of opening the
     * thumbnail screen. Cleared after the draft is saved or when the clips are too short.
     */
    public boolean isSavingDraft = false;
    /**
     * Counts recording segments. The first record press only increments it, and later presses also
     * add a new bar to progressContainer.
     */
    public int progressBarCount = 0;
    /**
     * Set once the budget runs out in captureLimitReached; recordBtnClicked refuses to start while
     * it is set, and deleteLastClip clears it.
     */
    public boolean isRecordingLimitReached = false;
    public int totalProgress = 0;
    public String lastExportPath = "";
    /**
     * Merge progress percent for the ffmpeg join. isMergeStarted latches on the first report below
     * 1.0, so a stray early report of 1.0 does not fill the bar.
     */
    public int mergeProgress = 0;
    public boolean isMergeStarted = false;
    /**
     * Overall percent across the per-clip speed steps, and subProgress is the part within the
     * current clip. isSubProgressActive latches the same way as isMergeStarted.
     */
    public int overallProgress = 0;
    public int subProgress = 0;
    public boolean isSubProgressActive = false;
    /**
     * The chosen effect survives recorder rebuilds because startRecorder reads it to pick the
     * initial filter.
     */
    public EffectType effectType = EffectType.DEFAULT;
    public int maxRecordSeconds = 2 * 60;

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * Builds the filter for the new effect and hands it to the GL thread through the view's event
     * queue, since GL state must be changed on that thread. Assumes the recorder exists. A null
     * filter leaves the current one in place.
     */
    @Override
    public void onEffectChanged(EffectType effectType) {
        this.effectType = effectType;
        EffectFilter filter = EffectFilterFactory.create(EffectFilterFactory.toFilterType(effectType), getApplicationContext());
        if (filter != null) {
            GlRenderer renderer = recorder.renderer;
            renderer.glView.queueEvent(new SetFilterEvent(renderer, filter));
        }
    }

    /**
     * One step of the export chain. A position below the clip count makes a speed copy of that
     * clip when needed and reports to setClipSuccess. A position equal to the count joins all
     * clips.
     */
    public final void addRateToVideo(int position) {
        timber.log.Timber.tag("BaseCameraActivity").d("addRateToVideo %s", position);
        // Joining: any gallery clip (sourceType 1) sends every clip through the transcoder. Only
        // camera clips go to mergeVideos.
        if (position == clips.size()) {
            for (int i = 0; i < clips.size(); i++) {
                if (clips.get(i).sourceType == 1) {
                    final String outputPath = getMergeOutputPath(appContext);
                    // gallery clips are joined with the transcoder instead of ffmpeg
                    ArrayList<DataSource> audioSources = new ArrayList<>();
                    ArrayList<DataSource> videoSources = new ArrayList<>();
                    DefaultDataSink sink = new DefaultDataSink(outputPath);
                    for (int j = 0; j < clips.size(); j++) {
                        DataSource source;
                        // The speed copy, when present, takes the place of the original file.
                        if (clips.get(j).speedFilePath != null) {
                            source = new FilePathDataSource(clips.get(j).speedFilePath);
                        } else {
                            source = new FilePathDataSource(clips.get(j).filePath);
                        }
                        // A source reads its tracks once initialized; the transcoder keeps it so.
                        source.initialize();
                        audioSources.add(source);
                        videoSources.add(source);
                    }
                    ExportCallback exportCallback = new ExportCallback(this, outputPath);
                    Transcoder transcoder = Transcoder.getInstance();
                    if (audioSources.isEmpty() && videoSources.isEmpty()) {
                        throw new IllegalStateException("we need at least one data source");
                    }
                    // Listener callbacks go to the calling thread's looper when it has one, and to
                    // the main looper otherwise.
                    Looper looper = Looper.myLooper();
                    Looper callbackLooper = looper == null ? Looper.getMainLooper() : looper;
                    Handler handler = new Handler(callbackLooper);
                    // Audio is re-encoded as AAC with the channel count and sample rate taken from
                    // the input.
                    DefaultAudioStrategy.Builder audioBuilder = DefaultAudioStrategy.builder();
                    audioBuilder.channels(DefaultAudioStrategy.CHANNELS_AS_INPUT);
                    audioBuilder.sampleRate(DefaultAudioStrategy.SAMPLE_RATE_AS_INPUT);
                    audioBuilder.mimeType("audio/mp4a-latm");
                    audioBuilder.bitRate(DefaultAudioStrategy.BITRATE_UNKNOWN);
                    DefaultAudioStrategy audioStrategy = audioBuilder.build();
                    // Every clip is resized to exactly 720 by 1280 and encoded as H.264 at 30 fps
                    // and 2 Mbit/s, with a key frame every 3 seconds.
                    ExactResizer exactSize = new ExactResizer(720, 1280);
                    MultiResizer resizer = new MultiResizer();
                    resizer.addResizer(exactSize);
                    DefaultVideoStrategy.Builder videoBuilder = new DefaultVideoStrategy.Builder(resizer);
                    videoBuilder.frameRate(30);
                    videoBuilder.bitRate(2000000L);
                    videoBuilder.keyFrameInterval(3.0F);
                    videoBuilder.mimeType("video/avc");
                    DefaultVideoStrategy videoStrategy = videoBuilder.build();
                    DefaultValidator validator = new DefaultValidator();
                    DefaultTimeInterpolator timeInterpolator = new DefaultTimeInterpolator();
                    DefaultAudioStretcher audioStretcher = new DefaultAudioStretcher();
                    DefaultAudioResampler audioResampler = new DefaultAudioResampler();
                    TranscoderOptions.Builder options = Transcoder.into(sink);
                    options.setListener(exportCallback);
                    TrackType audioTrack = TrackType.AUDIO;
                    // Walks the audio sources and stops as soon as some have an audio track and
                    // some do not. sameAudio stays true only when all agree.
                    Iterator<DataSource> iterator = audioSources.iterator();
                    boolean hasAudio = false;
                    boolean hasNoAudio = false;
                    boolean sameAudio;
                    while (true) {
                        if (!iterator.hasNext()) {
                            sameAudio = true;
                            break;
                        }
                        if (iterator.next().getTrackFormat(audioTrack) == null) {
                            hasNoAudio = true;
                        } else {
                            hasAudio = true;
                        }
                        if (hasAudio && hasNoAudio) {
                            sameAudio = false;
                            break;
                        }
                    }
                    // Mixed case: each source without audio is replaced by a silent source of its
                    // own duration. Example: clips A with sound and B without give [A,
                    // blank(duration of B)], so the audio and video sequences keep the same
                    // length.
                    if (!sameAudio) {
                        // sources without audio get a silent source of the same length
                        ArrayList<DataSource> paddedSources = new ArrayList<>();
                        for (DataSource source : audioSources) {
                            if (source.getTrackFormat(audioTrack) != null) {
                                paddedSources.add(source);
                            } else {
                                long sourceDuration = source.getDurationUs();
                                paddedSources.add(new BlankAudioDataSource(sourceDuration));
                            }
                        }
                        audioSources = paddedSources;
                    }
                    for (DataSource source : audioSources) {
                        options.addDataSource(TrackType.AUDIO, source);
                    }
                    for (DataSource source : videoSources) {
                        options.addDataSource(TrackType.VIDEO, source);
                    }
                    options.setListenerHandler(handler);
                    options.setAudioTrackStrategy(audioStrategy);
                    options.setVideoTrackStrategy(videoStrategy);
                    options.setValidator(validator);
                    options.setVideoRotation(0);
                    options.setTimeInterpolator(timeInterpolator);
                    options.setAudioStretcher(audioStretcher);
                    options.setAudioResampler(audioResampler);
                    // The result arrives in ExportCallback, which was given outputPath. This
                    // branch returns without reaching mergeVideos.
                    transcoder.transcode(options.build());
                    return;
                }
            }
            mergeVideos();
        } else {
            // A speed copy is needed only for a non-zero speed option with no copy yet, so reruns
            // of the chain reuse existing copies.
            if (clips.get(position).speed != 0 && clips.get(position).speedFilePath == null) {
                File file = new File(FileUtils.buildPath(StorageUtils.getStorageRoot(this), new StringBuilder(), "/dorvovik/Videos"));
                if (!file.exists()) {
                    file.mkdirs();
                }

                // Example: option 2 gives 3.0, and the copy plays three times faster.
                final float times = getSpeedFactor(clips.get(position).speed);
                final int index = position;

                // Names the copy with the current epoch milliseconds, for example
                // fps1700000000000.mp4, in the same Videos folder as the recordings.
                final File tmpFile = new File(file, new StringBuilder("/fps").append(System.currentTimeMillis()).append(".mp4").toString());

                timber.log.Timber.tag("BaseCameraActivity").d("times= %s", times);
                timber.log.Timber.tag("BaseCameraActivity").d(new StringBuilder("changePTS ").append(clips.get(index).filePath).append(" || ").append(tmpFile.getAbsolutePath()).append(" || ").append(index).toString());
                // The media type code 3 picks one of the filter layouts in changeSpeed, and the
                // listener below carries the chain forward.
                changeSpeed(clips.get(index).filePath, tmpFile.getAbsolutePath(), times, 3, new OnEditorListener() {

                    @Override
                    public void onFailure() {
                        // On failure speedFilePath stays null, so the chain goes on and the join
                        // uses the original clip at normal speed.
                        subProgress = 0;
                        isSubProgressActive = false;
                        setClipSuccess(clips.get(index), index);
                        timber.log.Timber.tag("BaseCameraActivity").d("addRateToVideo onFailure");
                        timber.log.Timber.tag("BaseCameraActivity").d(new StringBuilder("onFailure ").append(clips.get(index).filePath).append(" || ").append(tmpFile.getAbsolutePath()).append(" || ").append(index).append(overallProgress).toString());
                    }

                    @Override
                    public void onProgress(float p) {
                        // Clamped to 1.0 so the share of one clip never exceeds its slot.
                        if (p > 1.0f) {
                            p = 1.0f;
                        }
                        if (subProgress == 0 && p < 1.0f) {
                            isSubProgressActive = true;
                        }
                        if (isSubProgressActive) {
                            // Each clip gets an integer slot of 100 divided by the clip count.
                            // Example: 3 clips give slots of 33; clip index 1 at p 0.5 gives
                            // subProgress 16 and overallProgress 33 + 16 = 49.
                            subProgress = (int) (p * (100 / clips.size()));
                        }
                        overallProgress = ((100 / clips.size()) * index) + subProgress;
                        // Capped at 99 so the bar shows 100 only when the whole export is done.
                        if (overallProgress >= 100) {
                            overallProgress = 99;
                        }

                        runOnUiThread(new ProgressTask(BaseCameraActivity.this));
                    }

                    @Override
                    public void onSuccess() {
                        timber.log.Timber.tag("BaseCameraActivity").d("addRateToVideo onSuccess");
                        subProgress = 0;
                        isSubProgressActive = false;
                        // Recording the copy here makes the join pick it up, and a rerun skips
                        // this clip.
                        clips.get(index).speedFilePath = tmpFile.getAbsolutePath();
                        setClipSuccess(clips.get(index), index);
                    }
                });

            } else {
                // No speed copy is needed, so the chain moves straight to the next step.
                setClipSuccess(clips.get(position), position);
            }
        }
    }

    /**
     * Builds and runs an ffmpeg command that changes playback speed by the factor times and writes
     * outputFile. It reports through callback, and a factor outside 0.25 to 4.0 fails at once.
     */
    public void changeSpeed(String filePath, String outputFile, float times, int mediaType, OnEditorListener callback) {
        // Check range
        if (times < 0.25f || times > 4.0f) {
            timber.log.Timber.tag("BaseCameraActivity").e("ffmpeg times can only be 0.25 to 4");
            callback.onFailure();
            return;
        }

        // Prepare arguments
        FfmpegCommand args = new FfmpegCommand();

        args.add("ffmpeg");
        args.add("-y");
        args.add("-i");
        args.add(filePath);

        // atempo only takes 0.5 to 2.0, so two filters are chained outside that range
        String tempoFilter = "atempo=" + times;
        // Examples: 0.3 gives "atempo=0.5,atempo=0.6", 3.0 gives "atempo=2.0,atempo=1.5", and 1.5
        // stays "atempo=1.5". The product of the chained values equals times.
        if (times < 0.5f) {
            tempoFilter = "atempo=0.5,atempo=" + (times / 0.5f);
        } else if (times > 2.0f) {
            tempoFilter = "atempo=2.0,atempo=" + (times / 2.0f);
        }
        timber.log.Timber.tag("BaseCameraActivity").e("ffmpeg atempo:%s", tempoFilter);

        // 0: video only, 1: audio only, 2: video and audio
        switch (SpeedMediaType.index(mediaType)) {
            case 0:
                // video file
                args.add("-filter_complex");
                // Video timestamps are scaled by 1 divided by times. Example: times 3.0 writes
                // setpts=0.33333334*PTS, so frames come three times sooner.
                args.add("[0:v]setpts=" + (1.0f / times) + "*PTS");

                // remove video sound
                args.add("-an");

                break;
            case 1:
                // audio file
                args.add("-filter:a");
                args.add(tempoFilter);
                break;
            case 2:
                // video file
                args.add("-filter_complex");
                // Both streams are re-timed in one graph, and the labels [v] and [a] are mapped to
                // the output below.
                args.add("[0:v]setpts=" + (1.0f / times) + "*PTS[v];[0:a]" + tempoFilter + "[a]");

                //map
                args.add("-map");
                args.add("[v]");
                args.add("-map");
                args.add("[a]");
                break;
        }

        // The superfast x264 preset trades file size for encoding speed.
        args.add("-preset");
        args.add("superfast");

        // Output
        args.add(outputFile);

        // Run
        long duration = MediaDurationUtil.getDuration(filePath);
        duration = (long) (duration / times);
        String[] command = args.toArray(new String[0]);


        // The logged command joins the arguments without spaces, so it is for reading only.
        StringBuilder b = new StringBuilder();
        for (String s : command) {
            b.append(s);
        }
        timber.log.Timber.tag("BaseCameraActivity").e("cmd:%s", b);
        // FfmpegExecListener receives the run's result and is given callback, so the listener
        // passed in here is where the chain goes on.
        try {
            FFmpegCmd.exec(command, duration, new FfmpegExecListener(BaseCameraActivity.this, callback));
        } catch (Exception e) {
            timber.log.Timber.tag("BaseCameraActivity").i("execCmd: %s", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Last step of an export. In draft mode it stores the file as a draft and closes the screen.
     * Otherwise it adds the file to the media store and opens the thumbnail screen with request
     * code 1234.
     */
    public final void exportAndFinish(final String exportPath) {
        timber.log.Timber.tag("BaseCameraActivity").d("exportAndFinish");
        if (isSavingDraft) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // With one clip the export path can be that clip's own file, so clip files are deleted
            // only when there were several clips and a separate merged file exists.
            if (clips.size() > 1) {
                deleteClipFiles();
            }
            saveToDrafts(exportPath);
            finish();
        } else {
            // Remembers this export and the clip count so a later Done with the same clips reuses
            // it.
            this.lastExportPath = exportPath;
            if (clips != null) {
                savedClipCount = clips.size();
            }

            Context context = getApplicationContext();
            try {
                // Inserts a media store row with the file path in the _data column and then asks
                // the media scanner to index the file, so it shows in the gallery. Failures are
                // only logged.
                ContentValues contentValues = new ContentValues(2);
                contentValues.put("mime_type", "video/mp4");
                contentValues.put("_data", exportPath);
                context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + exportPath)));
            } catch (Exception exception) {
                timber.log.Timber.tag("BaseCameraActivity").e("BaseCameraActivity exportMp4ToGallery %s", exception.toString());
            }
            // Passes the file path, durationText, output height and hashtag strings to the
            // thumbnail screen, and adds the selected music item when a music label view exists.
            Intent intent = new Intent(this, ThumbnailNewPage.class).putExtra("filename", exportPath).putExtra("duration", this.durationText);
            intent.putExtra("storage_path", exportPath).putExtra("height", this.outputHeight).putExtra("trending_hashtags_list", this.trendingHashtagsList).putExtra("hash_tag", this.hashTag);
            if (this.musicText != null) {
                intent.putExtra("music_item", this.selectedMusic);
            }
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                runOnUiThread(new ActivityTask(this, 0));

            } catch (Exception e) {
                e.printStackTrace();
            }
            // A RESULT_OK for request 1234 in onActivityResult deletes the clip files and
            // finishes.
            startActivityForResult(intent, 1234);
        }
    }

    /**
     * Joins the camera clips with one ffmpeg filter graph. Each clip is scaled to the first clip's
     * size, the videos are concatenated, and the audio is concatenated only when every clip has an
     * audio track. On success it adds music or exports.
     */
    public final void mergeVideos() {
        runOnUiThread(new ActivityTask(this, 1));

        ArrayList<JoinClip> mc = new ArrayList<>();
        for (int i = 0; i < clips.size(); i++) {
            JoinClip clip;

            if (clips.get(i).speedFilePath != null) {
                clip = new JoinClip(clips.get(i).speedFilePath);
            } else {
                clip = new JoinClip(clips.get(i).filePath);
            }
            mc.add(clip);
        }

        timber.log.Timber.tag("BaseCameraActivity").d("mergeVideos");
        final String outputPath = getMergeOutputPath(appContext);
        int clipWidth = AppConstants.DEFAULT_VIDEO_WIDTH;
        int clipHeight = AppConstants.DEFAULT_VIDEO_HEIGHT;
        // The target size is read from the first clip's original file. If reading fails, the
        // AppConstants defaults stay.
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        try {
            m.setDataSource(clips.get(0).filePath);
            clipWidth = Integer.parseInt(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            clipHeight = Integer.parseInt(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                m.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Odd sizes are reduced by one pixel, for example 721 to 720, because 4:2:0 encoders such
        // as libx264 reject odd frame sizes.
        if (clipWidth % 2 != 0) {
            clipWidth = clipWidth - 1;
        }

        if (clipHeight % 2 != 0) {
            clipHeight = clipHeight - 1;
        }

        OnEditorListener callback = new OnEditorListener() {
            @Override
            public void onSuccess() {
                // When music is selected, the merged file goes to addMusic; otherwise the dialog
                // closes and the file is exported as it is.
                if (selectedMusic != null) {
                    addMusic(outputPath);
                } else {
                    progressDialog.dismiss();
                    exportAndFinish(outputPath);
                }
            }

            @Override
            public void onFailure() {
                timber.log.Timber.tag("BaseCameraActivity").i("onFailure: ");
                // Listener calls may come off the UI thread, so the dialog is dismissed through
                // runOnUiThread.
                runOnUiThread(() -> progressDialog.dismiss());
            }

            @Override
            public void onProgress(float progress) {
                if (progress > 1.0f) {
                    progress = 1.0f;
                }
                if (mergeProgress == 0 && progress < 1.0f) {
                    isMergeStarted = true;
                }
                if (isMergeStarted) {
                    mergeProgress = (int) (100 * progress);
                }
                runOnUiThread(new UpdateTask(BaseCameraActivity.this));
                timber.log.Timber.tag("BaseCameraActivity").i("onProgress: %s", progress);
            }


        };

        // Opens each input and looks for an audio track. The first clip without one stops the
        // scan, and an unreadable file fails the whole merge.
        boolean hasClipWithoutSound = false;
        for (JoinClip clip : mc) {
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(clip.path);
            } catch (IOException e) {
                e.printStackTrace();
                extractor.release();
                callback.onFailure();
                return;
            }
            int index = MediaTrackUtil.findAudioTrack(extractor);
            extractor.release();

            if (-1 == index) {
                hasClipWithoutSound = true;
                break;
            }
        }

        boolean skipAudio = hasClipWithoutSound;

        // A zero size from metadata falls back to 480 by 360.
        if (clipWidth == 0) {
            clipWidth = 480;
        }

        if (clipHeight == 0) {
            clipHeight = 360;
        }

        int width = clipWidth;
        int height = clipHeight;

        // Joining needs at least two clips; a single clip is exported through setClipSuccess
        // instead.
        if (mc.size() <= 1) throw new RuntimeException("Need more than one video");

        FfmpegCommand args = new FfmpegCommand();
        args.add("ffmpeg");
        args.add("-y");
        // Every clip becomes an ffmpeg input, so input i in the filter graph is clip i.
        for (JoinClip clip : mc) {
            args.add("-i");
            args.add(clip.path);
        }
        for (JoinClip clip : mc) {
            ArrayList<ClipOverlay> overlays = clip.overlays;
            if (overlays.size() > 0) {
                for (ClipOverlay overlay : overlays) {
                    args.add("-i");
                    args.add(null);
                }
            }
        }
        args.add("-filter_complex");


        StringBuilder videoMergeCmd = new StringBuilder();
        // Example for two 720 by 1280 clips with sound, the full graph reads:
        // [0:v]scale=720:1280,setdar=720/1280[outv0];[1:v]scale=720:1280,setdar=720/1280[outv1];[outv0][outv1]concat=n=2:v=1:a=0[outv];[0:a][1:a]concat=n=2:v=0:a=1[outa].
        for (int i = 0; i < mc.size(); i++) {
            videoMergeCmd.append("[").append(i).append(":v]").append("scale=").append(width).append(":");
            videoMergeCmd.append(height).append(",setdar=");
            videoMergeCmd.append(width + "/" + height).append("[outv").append(i).append("];");
        }

        // overlay inputs carry no picture, size or position of their own
        int next = mc.size();
        for (int i = 0; i < mc.size(); i++) {
            for (int j = 0; j < mc.get(i).overlays.size(); j++) {
                videoMergeCmd.append("[").append(next++).append(":0]").append("scale=").append(0.0F).append(":").append(0.0F).append("[p").append(i).append("a").append(j).append("];");
            }
        }
        for (int i = 0; i < mc.size(); i++) {
            for (int j = 0; j < mc.get(i).overlays.size(); j++) {
                videoMergeCmd.append("[outv").append(i).append("]").append("[p").append(i).append("a").append(j).append("]overlay=").append(0).append(":").append(0).append((String) null).append("[outv").append(i).append("];");
            }
        }

        for (int i = 0; i < mc.size(); i++) {
            videoMergeCmd.append("[outv").append(i).append("]");
        }
        // Concatenation is video only here; audio gets its own concat below so that a missing
        // track can leave it out.
        videoMergeCmd.append("concat=n=").append(mc.size()).append(":v=1:a=0").append("[outv]");

        // When skipAudio is set, the output has no audio stream at all, since mixing clips with
        // and without audio in one concat would fail.
        if (!skipAudio) {
            videoMergeCmd.append(";");
            for (int i = 0; i < mc.size(); i++) {
                videoMergeCmd.append("[").append(i).append(":a]");
            }
            videoMergeCmd.append("concat=n=").append(mc.size()).append(":v=0:a=1[outa]");
        }
        if (!videoMergeCmd.toString().equals("")) {
            args.add(videoMergeCmd.toString());
        }
        // Only the labelled graph outputs are mapped, so no original stream is copied through
        // unfiltered.
        args.add("-map");
        args.add("[outv]");
        if (!skipAudio) {
            args.add("-map");
            args.add("[outa]");
        }
        args.appendAll("".split(" "));
        args.add("-preset");
        args.add("superfast");


        // Output
        args.add(outputPath);
        // Run
        long duration = 0;
        // Sums clip durations for the runner, stopping at the first clip whose duration reads 0,
        // so only the clips before it count.
        for (JoinClip clip : mc) {
            long temp = MediaDurationUtil.getDuration(clip.path);
            if (temp == 0) {
                break;
            } else {
                duration += temp;
            }
        }

        FfmpegRunner.run(args, duration, callback);

    }

    /**
     * Toggles recording. Stopping closes the current clip and adds its duration to the total.
     * Starting may wait for the countdown, then creates a clip file, starts the recorder,
     * chronometer and music, and adds a progress bar segment.
     */
    public final void recordBtnClicked() {
        timber.log.Timber.tag("BaseCameraActivity").i("recordBtnClicked: ");
        // Once the budget is used up, only deleting a clip in deleteLastClip allows recording
        // again.
        if (isRecordingLimitReached) {
            Toast.makeText(BaseCameraActivity.this, "Recording Limit Reached!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The stop branch: the countdown is cancelled first so it cannot fire after the stop.
        if (isRecording) {
            if (recordCountDownTimer != null) {
                recordCountDownTimer.cancel();
            }
            recorder.stopRecording();
            // showRecorder runs while isRecording is still true, so it shows the controls again
            // and then flips the flag to false.
            showRecorder();
            try {
                durationText = chronometer.getText().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recordStopMillis = System.currentTimeMillis();

            // Wall-clock length of the clip just stopped. Example: started at 10,000 and stopped
            // at 14,500 gives 4,500 ms, and 4,500 is added to recordedMillis.
            long time = recordStopMillis - recordStartMillis;
            clips.get(clips.size() - 1).durationMillis = time;
            recordedMillis += time;
            chronometer.stop();
            if (musicPlayer != null) {
                musicPlayer.pause();
            }
        } else {
            // A pending countdown opens the timer panel and starts the delay.
            // resumeCountdownSeconds is cleared, so the call that follows from onTickFinish takes
            // the direct start branch.
            if (resumeCountdownSeconds != 0) {
                toggleTimerPanel();
                long countTime = resumeCountdownSeconds * 1000L;
                countDownRecorder.new DelayTimer(countTime, false).start();
                resumeCountdownSeconds = 0;
            } else {
                timber.log.Timber.tag("BaseCameraActivity").d(new StringBuilder("setCoutDownTimer ").append(recordCountDownTimer).append(" ").append(recordedMillis / 1000).append(" ").append(maxRecordMillis / 1000).append(" ").append((maxRecordMillis - recordedMillis) / 1000).toString());

                // The timer covers only the remaining budget. Example: 45,000 ms recorded leaves
                // 75,000 ms with one-second ticks.
                recordCountDownTimer = new RecordCountDownTimer(BaseCameraActivity.this, maxRecordMillis - recordedMillis, 1000);
                recordCountDownTimer.start();
                VideoClip clip = new VideoClip();
                File file = new File(FileUtils.buildPath(StorageUtils.getStorageRoot(appContext), new StringBuilder(), "/dorvovik/Videos"));
                if (!file.exists()) {
                    file.mkdirs();
                }
                Date date = new Date();
                // Each clip file is named rec plus the epoch milliseconds, so clips started in
                // different milliseconds never share a name.
                clip.filePath = new File(file, new StringBuilder("/rec").append(date.getTime()).append(".mp4").toString()).getAbsolutePath();
                clip.sourceType = 0;
                // The speed option is stored per clip because the speed copy is made later, at
                // export time.
                clip.speed = currentSpeedOption;
                clips.add(clip);

                GpuCameraRecorder cameraRecorder = recorder;
                String clipPath = clip.filePath;
                // Recording is started through a posted StartRecordingTask, and isStarted is set
                // at once so a second press before the task runs does not start it twice.
                if (!cameraRecorder.isStarted) {
                    new Handler().post(new StartRecordingTask(cameraRecorder, clipPath));
                    cameraRecorder.isStarted = true;
                }
                recordStartMillis = System.currentTimeMillis();
                // The base is moved back by the recorded total, so the chronometer goes on from
                // the running sum and does not restart from zero.
                chronometer.setBase(SystemClock.elapsedRealtime() - recordedMillis);
                chronometer.setVisibility(View.VISIBLE);
                chronometer.start();
                showRecorder();


                if (musicPlayer != null) {
                    timber.log.Timber.tag("BaseCameraActivity").i("recordBtnClicked: mediaPlayer Starts");

                    // Music plays at the inverse of the clip factor. Example: option 2 (3.0) plays
                    // music at about 0.33 speed, and once the clip is sped up three times the
                    // music is heard at normal speed. PlaybackParams needs API 23 and up.
                    float times = getSpeedFactor(currentSpeedOption);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //Set Play Speed
                        try {
                            timber.log.Timber.tag("BaseCameraActivity").e("setPlaySpeed: %s", times);
                            PlaybackParams myPlayBackParams = musicPlayer.getPlaybackParams();
                            myPlayBackParams.setSpeed(1 / times);
                            musicPlayer.setPlaybackParams(myPlayBackParams);
                        } catch (Exception e) {
                            timber.log.Timber.tag("BaseCameraActivity").e("setPlaySpeed: %s", e.toString());
                        }
                    }
                    musicPlayer.start();
                }

                // Freezes each existing bar: its weight and max become its current progress, so it
                // shows as a full segment sized by the seconds it used.
                if (progressBarCount > 0) {
                    totalProgress = 0;
                    for (int i = 0; i < progressBars.size(); i++) {
                        LinearLayout.LayoutParams param =
                                new LinearLayout.LayoutParams(
                                        0,
                                        20
                                );
                        param.weight = progressBars.get(i).getProgress();
                        totalProgress += progressBars.get(i).getProgress();
                        param.setMargins(0, 0, 2, 0);
                        progressBars.get(i).setPadding(0, 0, 0, 0);
                        progressBars.get(i).setLayoutParams(param);
                        progressBars.get(i).setMax(progressBars.get(i).getProgress());
                    }
                    ProgressBar pb2 = new ProgressBar(BaseCameraActivity.this, null, android.R.attr.progressBarStyleHorizontal);
                    LinearLayout.LayoutParams param =
                            new LinearLayout.LayoutParams(
                                    0,
                                    20
                            );
                    // The new bar takes the rest of the budget. Example: bars at 10 and 20 give
                    // totalProgress 30, so the new bar gets weight and max 120 - 30 = 90.
                    param.weight = maxRecordSeconds - totalProgress;
                    param.setMargins(0, 0, 2, 0);
                    pb2.setLayoutParams(param);
                    pb2.setScaleY(2F);
                    pb2.setProgress(0);
                    pb2.setMax(maxRecordSeconds - totalProgress);
                    pb2.setPadding(0, 0, 0, 0);
                    progressBars.add(pb2);
                    progressBarCount += 1;
                    progressContainer.addView(pb2);
                } else {
                    progressBarCount += 1;
                }
            }
        }
    }

    /**
     * Frees the camera pipeline and preview view; onResume rebuilds them. The GL view is paused
     * before the recorder is stopped and its resources are released.
     */
    public final void releaseRecorder() {
        if (cameraView != null) {
            cameraView.onPause();
        }
        if (recorder != null) {
            recorder.stopRecording();
            GpuCameraRecorder cameraRecorder = recorder;
            try {
                // Video and audio resources are released and their fields cleared. An exception
                // here, for example from a stop right after a start, is logged and teardown goes
                // on.
                CameraSession session = cameraRecorder.session;
                if (session != null) {
                    CameraResource videoResource = session.videoResource;
                    if (videoResource != null) {
                        videoResource.release();
                    }
                    session.videoResource = null;
                    CameraResource audioResource = session.audioResource;
                    if (audioResource != null) {
                        audioResource.release();
                    }
                    session.audioResource = null;
                    cameraRecorder.session = null;
                }
            } catch (Exception e) {
                Log.d("TAG", "RuntimeException: stop() is called immediately after start()");
            }
            // The renderer is released on the GL thread through the view's event queue, because GL
            // objects belong to that thread.
            GlRenderer renderer = cameraRecorder.renderer;
            if (renderer != null) {
                renderer.glView.queueEvent(new ReleaseRendererEvent(renderer));
                cameraRecorder.renderer = null;
            }
            // The camera thread is told through its handler, with message code 2, and the send is
            // made while holding the handler's lock.
            Handler cameraHandler = cameraRecorder.cameraHandler;
            if (cameraHandler != null) {
                synchronized (cameraHandler) {
                    cameraHandler.sendEmptyMessage(2);
                }
            }
            // Clearing the field makes onResume's null check call startRecorder.
            recorder = null;

        }
        // The view is taken out of wrap_view and cleared, so setUpCameraPreview puts a fresh one
        // in on resume.
        if (cameraView != null) {
            ((FrameLayout) findViewById(R.id.wrap_view)).removeView(cameraView);
            cameraView = null;
        }
    }

    /**
     * Cancels both timers before releasing the recorder, so no tick can reach a released recorder.
     * The music player is fully released and cleared, and onStart recreates it.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (recordCountDownTimer != null) {
            recordCountDownTimer.cancel();
        }
        if (countDownRecorder != null && countDownRecorder.timer != null) {
            countDownRecorder.timer.cancel();
        }
        releaseRecorder();
        try {
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.reset();
                musicPlayer.release();
                musicPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a GpuCameraRecorder for cameraView with the current sizes, lens and effect filter.
     * cameraView must exist already; onResume creates it first.
     */
    public final void startRecorder() {
        runOnUiThread(new UiUpdateTask(this, 0));
        recorderBuilder = new CameraRecorderBuilder(BaseCameraActivity.this, cameraView);
        recorderBuilder.cameraRecordListener = new RecorderCallback() {
        };
        recorderBuilder.fileWidth = outputWidth;
        recorderBuilder.fileHeight = outputHeight;
        recorderBuilder.cameraWidth = previewWidth;
        recorderBuilder.cameraHeight = previewHeight;
        recorderBuilder.lensFacing = cameraId;

        EffectType selected = effectType;

        // A failure while creating the filter is only logged, and the recorder starts without one.
        if (selected != null) {
            try {
                recorderBuilder.filter = EffectFilterFactory.create(EffectFilterFactory.toFilterType(selected), getApplicationContext());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        CameraRecorderBuilder builder = recorderBuilder;
        // Without a GL view the recorder cannot be built, so this throws instead.
        if (builder.glSurfaceView == null) {
            throw new IllegalArgumentException("glSurfaceView and windowManager, multiVideoEffects is NonNull !!");
        }
        CameraManager cameraManager = (CameraManager) builder.activity.getSystemService("camera");
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE.
        boolean isLandscape = builder.resources.getConfiguration().orientation == 2;
        int degrees;
        if (isLandscape) {
            int rotation = builder.activity.getWindowManager().getDefaultDisplay().getRotation();
            Log.d("GPUCameraRecorder", "Surface.ROTATION_90 = 1 rotation = " + rotation);
            // In landscape the angle comes from the display rotation: ROTATION_90 (1) gives -90,
            // and ROTATION_270 (3) gives 90. Portrait always uses 0.
            degrees = (rotation - 2) * 90;
        } else {
            degrees = 0;
        }
        GpuCameraRecorder cameraRecorder = new GpuCameraRecorder(builder.cameraRecordListener, builder.glSurfaceView,
                builder.fileWidth, builder.fileHeight, builder.cameraWidth, builder.cameraHeight, builder.lensFacing,
                false, false, false, cameraManager, isLandscape, degrees, false);
        EffectFilter filter = builder.filter;
        if (filter != null) {
            GlRenderer renderer = cameraRecorder.renderer;
            renderer.glView.queueEvent(new SetFilterEvent(renderer, filter));
        }
        // Drops the builder's activity and resources references, so the builder kept in
        // recorderBuilder does not hold them.
        builder.activity = null;
        builder.resources = null;
        recorder = cameraRecorder;
    }

    /**
     * Puts a new camera preview view into wrap_view. releaseRecorder takes it out again, so onResume
     * makes a new one when the screen comes back.
     */
    public final void setUpCameraPreview() {
        cameraView = new SampleCameraGLView(getApplicationContext());
        ((FrameLayout) findViewById(R.id.wrap_view)).addView(cameraView);
    }

    /**
     * Makes the Videos folder under the storage root when it is missing and returns a new path
     * named merge plus the epoch milliseconds.
     */
    public static String getMergeOutputPath(Context context) {
        File file = new File(FileUtils.buildPath(StorageUtils.getStorageRoot(context), new StringBuilder(), "/dorvovik/Videos"));
        if (!file.exists()) {
            file.mkdirs();
        }
        Date date = new Date();
        return new File(file, new StringBuilder("/merge").append(date.getTime()).append(".mp4").toString()).getAbsolutePath();
    }

    /**
     * Adding music is deferred 500 ms on the main looper through AddMusicTask, which is given the
     * video path.
     */
    public final void addMusic(String videoPath) {
        timber.log.Timber.tag("BaseCameraActivity").d("addMusic");
        new Handler(Looper.getMainLooper()).postDelayed(new AddMusicTask(this, videoPath), 500L);
    }

    /**
     * Ends recording when the budget runs out. It records the last clip's duration, stops
     * recorder, music and chronometer, fills the last bar and shows the controls, and it runs at
     * most once until deleteLastClip clears the flag.
     */
    public final void captureLimitReached() {
        timber.log.Timber.tag("BaseCameraActivity").i("captureLimitReached: ");
        try {
            if (!isRecordingLimitReached) {
                isRecordingLimitReached = true;
                recordStopMillis = System.currentTimeMillis();
                clips.get(clips.size() - 1).durationMillis = recordStopMillis - recordStartMillis;
                recordedMillis += clips.get(clips.size() - 1).durationMillis;
                recorder.stopRecording();
                if (musicPlayer != null) {
                    musicPlayer.pause();
                }
                recordButton.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.ic_recordbutton, getTheme()));
                try {
                    durationText = chronometer.getText().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                chronometer.stop();
                chronometer.setVisibility(View.GONE);
                // Setting the flag to true makes showRecorder take its "show controls" branch and
                // then flip the flag back to false.
                isRecording = true;
                try {
                    // The last bar may lag the timer by part of a second, so it is filled to its
                    // max.
                    ProgressBar lastBar = progressBars.get(progressBars.size() - 1);
                    if (lastBar.getProgress() != lastBar.getMax()) {
                        lastBar.setProgress(lastBar.getMax());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showRecorder();
            }
        } catch (Exception e) {
            timber.log.Timber.tag("BaseCameraActivity").e("captureLimitReached %s", e.toString());
        }
    }

    /**
     * Deletes the camera clips' files and their speed copies, keeping gallery files, then resets
     * the recorded total and rewinds the music. The clip list itself is left as it is.
     */
    public final void deleteClipFiles() {
        for (int i = 0; i < clips.size(); i++) {
            if (clips.get(i).sourceType != 1) {
                deleteClipFile(clips.get(i).filePath);
                if (clips.get(i).speedFilePath != null) {
                    deleteClipFile(clips.get(i).speedFilePath);
                }
            }
        }
        recordedMillis = 0L;
        if (musicText != null && musicPlayer != null) {
            musicPlayer.seekTo(0);
        }
    }

    /**
     * Restores the idle controls and removes the last clip. Its file is deleted only when
     * removeFile is true and it is a camera clip; its speed copy is always deleted. The recorded
     * total and the music position go back by the clip's duration.
     */
    public final void deleteLastClip(boolean removeFile) {
        if (recordButton.getVisibility() != View.VISIBLE) {
            recordButton.setVisibility(View.VISIBLE);
        }
        filterGroup.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.VISIBLE);
        musicText.setVisibility(View.VISIBLE);
        musicText.setEnabled(false);
        switchCameraButton.setVisibility(View.VISIBLE);
        speedButton.setVisibility(View.VISIBLE);
        timerButton.setVisibility(View.VISIBLE);
        effectsButton.setVisibility(View.VISIBLE);
        recordButton.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.ic_recordbutton, getTheme()));
        if (hasNoFlash) {
            flashButton.setVisibility(View.GONE);
        } else {
            flashButton.setVisibility(View.VISIBLE);
            updateFlashIcon();
        }
        timber.log.Timber.tag("BaseCameraActivity").d("deleteLastClip filepath.size()= %s", clips.size());
        if (clips.size() > 0) {
            VideoClip lastClip = clips.get(clips.size() - 1);
            boolean isDeleted;
            // Gallery clips count as deleted without touching their files.
            if (lastClip.sourceType != 1) {
                if (removeFile) {
                    isDeleted = deleteClipFile(lastClip.filePath);
                } else {
                    isDeleted = true;
                }
                if (lastClip.speedFilePath != null) {
                    deleteClipFile(lastClip.speedFilePath);
                }
            } else {
                isDeleted = true;
            }
            timber.log.Timber.tag("BaseCameraActivity").d("deleteLastClip isDeleted= %s", isDeleted);
            if (isDeleted) {
                // If the last export was made from exactly these clips it no longer matches, so
                // savedClipCount is reset and the next Done exports again.
                if (savedClipCount == clips.size()) {
                    savedClipCount = 0;
                }
                clips.remove(clips.size() - 1);
                timber.log.Timber.tag("BaseCameraActivity").d("deleteLastClip recordedTime= %s", recordedMillis);
                // Takes the clip's duration off the running total, which is also the new music
                // position in ms. Example: 12,000 total minus a 4,500 clip seeks to 7,500.
                long position = recordedMillis -= lastClip.durationMillis;
                try {
                    if (musicText != null && musicPlayer != null) {
                        musicPlayer.seekTo((int) position);
                    }
                } catch (Exception e) {
                    timber.log.Timber.tag("BaseCameraActivity").e("deleteLastClip %s", e.toString());
                }
                timber.log.Timber.tag("BaseCameraActivity").d(new StringBuilder("deleteLastClip recordedTime= ").append(recordedMillis).append(" ").append(lastClip.durationMillis).append(" ").append(lastClip.filePath).toString());
                runOnUiThread(new ProgressTask(this));
            }
        }
        // Removing a clip frees budget, so recording is allowed again.
        isRecordingLimitReached = false;
        runOnUiThread(new ActivityTask(this, 2));
        if (clips.size() == 0) {
            runOnUiThread(new UiUpdateTask(this, 2));
        }
    }

    /**
     * Returns true when the file is gone afterwards, either deleted or never there, and false only
     * when it exists and the delete fails.
     */
    public final boolean deleteClipFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            if (file.delete()) {
                timber.log.Timber.tag("BaseCameraActivity").d("file Deleted :%s", path);
                return true;
            }
            timber.log.Timber.tag("BaseCameraActivity").d("file not Deleted :%s", path);
            return false;
        }
        return true;
    }

    /**
     * Called when the record countdown ends: closes the timer panel and calls recordBtnClicked,
     * which then starts recording because the countdown value was already cleared.
     */
    @Override
    public void onTickFinish() {
        try {
            timber.log.Timber.tag("BaseCameraActivity").i("onTickFinish123: ");
            toggleTimerPanel();
            recordBtnClicked();
        } catch (Exception e) {
            timber.log.Timber.tag("BaseCameraActivity").e("BaseCameraActivity onTickFinish %s", e.toString());
        }
    }

    /**
     * Request 1234 is the thumbnail screen, and OK there means the video was handled, so the clips
     * are deleted and the screen closes. Request 1235 returns gallery clips in the extra "clips".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            deleteClipFiles();
            finish();
        } else if (requestCode == 1235 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("clips")) {
                try {
                    List<VideoClip> tempClips = (ArrayList<VideoClip>) data.getSerializableExtra("clips");
                    clips.addAll(tempClips);
                    // An empty last bar is the spare segment waiting for the next recording; it is
                    // removed before fixed segments for the gallery clips are added.
                    if (progressBars.get(progressBars.size() - 1).getProgress() == 0) {
                        try {
                            progressBars.remove(progressBars.size() - 1);
                            progressContainer.removeViewAt(progressContainer.getChildCount() - 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    for (VideoClip clip : tempClips) {
                        timber.log.Timber.tag("BaseCameraActivity").d("onActivityResult gallery clip %s", clip.durationMillis);
                        // Each gallery clip adds to the recorded total and moves the chronometer
                        // base as a recorded clip would. isRecording is set so that showRecorder
                        // shows the controls.
                        recordedMillis += clip.durationMillis;
                        chronometer.setBase(SystemClock.elapsedRealtime() - recordedMillis);
                        isRecording = true;
                        showRecorder();
                        totalProgress = 0;
                        for (int i = 0; i < progressBars.size(); i++) {
                            LinearLayout.LayoutParams param =
                                    new LinearLayout.LayoutParams(
                                            0,
                                            20
                                    );
                            param.weight = progressBars.get(i).getProgress();
                            totalProgress += progressBars.get(i).getProgress();
                            param.setMargins(0, 0, 2, 0);
                            progressBars.get(i).setPadding(0, 0, 0, 0);
                            progressBars.get(i).setLayoutParams(param);
                            progressBars.get(i).setMax(progressBars.get(i).getProgress());
                        }
                        ProgressBar pb2 = new ProgressBar(BaseCameraActivity.this, null, android.R.attr.progressBarStyleHorizontal);
                        LinearLayout.LayoutParams param =
                                new LinearLayout.LayoutParams(
                                        0,
                                        20
                                );
                        // A gallery segment is full from the start. Example: 8,400 ms gives
                        // weight, progress and max 8 seconds, with integer division dropping the
                        // remainder.
                        param.weight = (int) (clip.durationMillis / 1000L);
                        param.setMargins(0, 0, 2, 0);
                        pb2.setLayoutParams(param);
                        pb2.setScaleY(2);
                        pb2.setProgress((int) (clip.durationMillis / 1000L));
                        pb2.setMax(pb2.getProgress());
                        pb2.setPadding(0, 0, 0, 0);
                        progressBars.add(pb2);
                        progressBarCount += 1;
                        progressContainer.addView(pb2);
                    }
                } catch (Exception e) {
                    timber.log.Timber.tag("BaseCameraActivity").e("REQUEST_GALLERY $e%s", e.toString());
                }
            }
        }
    }

    /**
     * Back closes the audio crop dialog first, then an open effects or trim panel. It is ignored
     * while recording or while the timer panel is open. It leaves directly when there are no clips
     * and otherwise asks whether to discard or draft them.
     */
    @Override
    public void onBackPressed() {
        timber.log.Timber.tag("BaseCameraActivity").d(new StringBuilder("onBackPressed mAudioCropVisible= ").append(isAudioCropVisible).append(" audioCropDialog =").append(audioCropDialog).toString());
        if (isAudioCropVisible && audioCropDialog != null) {
            isAudioCropVisible = false;
            audioCropDialog.dismiss();
            return;
        }
        if (isEffectsPanelOpen) {
            toggleEffectsPanel();
        } else if (isTrimPanelOpen) {
            toggleSecondPanel();
        } else if (isRecording) {
            return;
        } else if (isTimerPanelOpen) {
            return;
        } else {
            if (clips.size() == 0) {
                super.onBackPressed();
            } else {
                String title = "Quit Capturing";
                String message = "Are you sure you want to discard your recording(s)?";
                String keepLabel = "No";
                String deleteLabel = "Delete";
                String draftLabel = "Save to Drafts";

                // 102 is the request code handed back to onDialogPositive and onDialogNeutral.
                DialogHelper.show(102, this, this, title, message,
                        Html.fromHtml("<font color='#000000'>" + keepLabel + "</font>"),
                        Html.fromHtml("<font color='#000000'>" + deleteLabel + "</font>"),
                        Html.fromHtml("<font color='#000000'>" + draftLabel + "</font>"));

            }
        }
    }

    @Override
    public void onDialogPositive(int requestCode) {
        // "Delete" in the quit dialog: the recorded clips are removed and the screen closes.
        deleteClipFiles();
        finish();
    }

    @Override
    public void onDialogNeutral(int requestCode) {
        // "Save to Drafts": the clips are joined as for Done, and exportAndFinish stores the result
        // as a draft.
        isSavingDraft = true;
        onDoneClicked();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Pauses the music with the screen, catching failures from a player in an invalid state.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (musicPlayer != null) {
            if (musicPlayer.isPlaying()) {
                try {
                    musicPlayer.getCurrentPosition();
                    musicPlayer.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Recreates what releaseRecorder cleared in onStop; the preview view must come first because
     * startRecorder needs it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (cameraView == null) setUpCameraPreview();
        if (recorder == null) startRecorder();
    }

    /**
     * Rebuilds the music player after onStop released it, but only when a music path is set.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            timber.log.Timber.tag("BaseCameraActivity").d("onStart recordedTime= %s", recordedMillis);
            if (musicPlayer == null && musicPath != null && !musicPath.isEmpty()) {
                musicPlayer = new MediaPlayer();
                musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                musicPlayer.setDataSource(musicPath);
                musicPlayer.setOnCompletionListener(new PlaybackCompletionListener(this, 0));
                musicPlayer.prepare();
                // Seeks to the recorded total so the music goes on where the last clip ended.
                musicPlayer.seekTo((int) recordedMillis);
            }
        } catch (Exception e1) {
            timber.log.Timber.tag("BaseCameraActivity").e("onStart %s", e1.toString());
        }
    }

    /**
     * Swipes wider than 150 pixels change filterIndex: a swipe to the right lowers it down to 0
     * and a swipe to the left raises it up to 21. Shorter moves do nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                float touchEndX = event.getX();
                if (Math.abs(touchEndX - touchStartX) > 150) {
                    if (touchEndX > touchStartX) {
                        if (filterIndex != 0) {
                            filterIndex--;

                        }
                    } else {
                        if (filterIndex < 21) {
                            filterIndex++;
                        }
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Shows upload when there are no clips yet, and delete and done once clips exist.
     */
    public final void showBottomControls() {
        filterIcon.setVisibility(View.VISIBLE);
        if (clips.size() == 0) {
            uploadButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Hides the main controls to show the effects bar, or restores them. The flag flips after the
     * views change, so the branch follows the state from before the call.
     */
    public void toggleEffectsPanel() {
        if (!isEffectsPanelOpen) {
            mainControlsGroup.setVisibility(View.GONE);
            topBar.setVisibility(View.VISIBLE);
            uploadButton.setVisibility(View.GONE);
            flashButton.setVisibility(View.GONE);
            filterIcon.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);

        } else {
            mainControlsGroup.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.INVISIBLE);
            showBottomControls();
            showFlashIfEnabled();

        }
        isEffectsPanelOpen = !isEffectsPanelOpen;
    }

    public final void showFlashIfEnabled() {
        if (!hasNoFlash) {
            flashButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the controls between recording mode (almost everything hidden, stop icon) and idle
     * mode, choosing by isRecording before the flip at the end.
     */
    public void showRecorder() {
        timber.log.Timber.tag("BaseCameraActivity").i("showRecorder: ");
        if (!isRecording) {
            filterGroup.setVisibility(View.GONE);
            filterIcon.setVisibility(View.GONE);
            musicText.setVisibility(View.GONE);
            switchCameraButton.setVisibility(View.GONE);
            speedButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
            flashButton.setVisibility(View.GONE);
            timerButton.setVisibility(View.GONE);
            effectsButton.setVisibility(View.GONE);
            uploadButton.setVisibility(View.GONE);
            recordButton.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.ic_stoprecording, getTheme()));

        } else {
            filterGroup.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);
            musicText.setVisibility(View.VISIBLE);
            musicText.setEnabled(false);
            switchCameraButton.setVisibility(View.VISIBLE);
            speedButton.setVisibility(View.VISIBLE);
            timerButton.setVisibility(View.VISIBLE);
            effectsButton.setVisibility(View.VISIBLE);
            filterIcon.setVisibility(View.VISIBLE);
            recordButton.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.ic_recordbutton, getTheme()));
            if (hasNoFlash) {
                flashButton.setVisibility(View.GONE);
            } else {
                flashButton.setVisibility(View.VISIBLE);
                updateFlashIcon();
            }
        }
        isRecording = !isRecording;
    }

    /**
     * The same hide and restore pattern as the effects panel, for secondaryGroup.
     */
    public void toggleSecondPanel() {
        if (!isTrimPanelOpen) {
            secondaryGroup.setVisibility(View.VISIBLE);
            mainControlsGroup.setVisibility(View.GONE);
            uploadButton.setVisibility(View.GONE);
            flashButton.setVisibility(View.GONE);
            filterIcon.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);

        } else {
            secondaryGroup.setVisibility(View.GONE);
            mainControlsGroup.setVisibility(View.VISIBLE);
            showBottomControls();
            showFlashIfEnabled();
        }
        isTrimPanelOpen = !isTrimPanelOpen;
    }

    @Override
    public void onTextChanged(String text) {
        captionText.setText(text);
    }

    /**
     * Shows the caption text on its rectangle background in place of the main controls, or hides
     * it and restores them. recordBtnClicked and onTickFinish both toggle it around a delayed
     * start.
     */
    public void toggleTimerPanel() {
        if (!isTimerPanelOpen) {
            mainControlsGroup.setVisibility(View.GONE);
            uploadButton.setVisibility(View.GONE);
            flashButton.setVisibility(View.GONE);
            filterIcon.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
            captionText.setVisibility(View.VISIBLE);
            captionText.setBackground(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.ic_rectangle_218, getTheme()));
        } else {
            captionText.setVisibility(View.GONE);
            mainControlsGroup.setVisibility(View.VISIBLE);
            showBottomControls();
            showFlashIfEnabled();
        }
        isTimerPanelOpen = !isTimerPanelOpen;
    }

    /**
     * Starts an export. A single clip at normal speed skips processing and goes to export or music
     * directly. Otherwise the progress dialog opens and the chain starts at clip 0.
     */
    public final void getMergedVideoPath() {
        timber.log.Timber.tag("BaseCameraActivity").d("getMergedVideoPath");
        if (clips.size() == 1 && clips.get(0).speed == 0) {
            if (selectedMusic == null) {
                exportAndFinish(clips.get(0).filePath);
            } else {
                addMusic(clips.get(0).filePath);
            }
        } else {
            progressDialog = new Dialog(BaseCameraActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_preparing);
            progressDialog.setCancelable(false);
            savingText = (TextView) progressDialog.findViewById(R.id.saving);
            exportProgressBar = (ProgressBar) progressDialog.findViewById(R.id.progress_bar_uploading);
            exportProgressText = (TextView) progressDialog.findViewById(R.id.progress_bar_uploading_precent);

            if (progressDialog != null) {
                progressDialog.show();
            }
            // addRateToVideo at index 0 begins the per-clip speed steps; the join happens once the
            // index reaches the clip count.
            addRateToVideo(0);
        }
    }

    /**
     * Maps the speed option to a playback factor: -2 is 0.3, -1 is 0.5, 1 is 2.0 and 2 is 3.0, and
     * every other value is 1.0. All results lie inside changeSpeed's range of 0.25 to 4.0.
     */
    public final float getSpeedFactor(int speed) {
        float times = 1.0f;
        switch (speed) {
            case -2:
                times = 0.3f;
                break;
            case -1:
                times = 0.5f;
                break;
            case 1:
                times = 2.0f;
                break;
            case 2:
                times = 3.0f;
                break;
        }
        return times;
    }

    /**
     * Measures the video, appends a draft entry with its path, duration text and an
     * epoch-milliseconds id to jsonArray, and writes the whole array under saved_draft_videos. If
     * the duration cannot be read it counts as 0.
     */
    public final void saveDraft(final String path, JSONArray jsonArray) {
        JSONObject draft = new JSONObject();
        int duration = 0;
        try {
            MediaPlayer mp = MediaPlayer.create(BaseCameraActivity.this, Uri.fromFile(new File(path)));
            duration = duration + mp.getDuration();
            mp.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: 73,500 ms gives 73 seconds, which becomes "01:13".
        duration = duration / 1000;
        int minutes = duration / 60;
        int seconds = duration % 60;
        durationText = String.format("%02d:%02d", minutes, seconds);

        try {
            draft.put("video_file_draft", path);
            draft.put("is_from_recording", true);
            draft.put("duration", durationText);
            draft.put("id", "" + System.currentTimeMillis());
            jsonArray.put(draft);
            Paper.book().write("saved_draft_videos", jsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs UiUpdateTask with mode 1 on the UI thread once the write has been attempted,
        // whether it succeeded or not.
        runOnUiThread(new UiUpdateTask(this, 1));
    }

    /**
     * Handles Done: reuses the last export when nothing changed since. Otherwise it requires at
     * least 5 seconds in total across the clips' files before exporting. An empty or null clip
     * list does nothing.
     */
    public final void onDoneClicked() {
        if (clips != null && !clips.isEmpty()) {
            if (savedClipCount == clips.size() && lastExportPath != null && !lastExportPath.isEmpty()) {
                exportAndFinish(lastExportPath);
            } else {
                try {
                    int totalDuration = 0;
                    for (int i = 0; i < clips.size(); i++) {
                        Toast.makeText(this, "Video Recorded", Toast.LENGTH_SHORT).show();
                        // Durations are read from each clip's original file through MediaPlayer,
                        // so speed copies do not count.
                        MediaPlayer mp = MediaPlayer.create(BaseCameraActivity.this, Uri.fromFile(new File(clips.get(i).filePath)));
                        totalDuration = totalDuration + mp.getDuration();
                        mp.release();
                    }
                    // Below 5,000 ms the export is refused, and draft mode is cleared so that a
                    // later Done exports normally.
                    if (totalDuration >= 5000) {
                        // An earlier merged file is deleted before a new one is made. With one
                        // clip the old export may be the clip itself, so nothing is deleted then.
                        if (savedClipCount > 1 && lastExportPath != null && !lastExportPath.isEmpty()) {
                            deleteClipFile(lastExportPath);
                        }
                        deleteButton.setVisibility(View.GONE);
                        int minutes = (totalDuration / 1000) / 60;
                        int seconds = (totalDuration / 1000) % 60;

                        durationText = "" + String.format("%02d:%02d", minutes, seconds);
                        getMergedVideoPath();
                    } else {
                        Toast.makeText(this, "Video should be of minimum 5 seconds", Toast.LENGTH_SHORT).show();
                        isSavingDraft = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the stored draft list, or starts an empty one when none is stored, adds this export
     * through saveDraft and leaves draft mode.
     */
    public final void saveToDrafts(String exportPath) {
        try {
            String savedDrafts = Paper.book().read("saved_draft_videos");
            JSONArray jsonArray = null;
            if (savedDrafts == null || savedDrafts.isEmpty()) {
                jsonArray = new JSONArray();
            } else {
                try {
                    jsonArray = new JSONArray(savedDrafts);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            saveDraft(exportPath, jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        isSavingDraft = false;
    }

    /**
     * Called by addRateToVideo after each clip's speed step, whether it succeeded or failed.
     */
    public final void setClipSuccess(VideoClip clip, int index) {
        timber.log.Timber.tag("BaseCameraActivity").d("setClipSuccess");
        if (clips.size() == 1) {
            // With a single clip, this ends the pipeline. With more clips, the next step is posted
            // 500 ms later on the main looper, with this clip's index. The clip's speed copy goes on
            // when there is one.
            String path = clip.speedFilePath != null ? clip.speedFilePath : clip.filePath;
            if (clip.speed != 0 && selectedMusic != null) {
                addMusic(path);
            } else {
                exportAndFinish(path);
            }
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new DelayedSetClipTask(this, index), 500);
        }
    }

    /**
     * setCompoundDrawables uses the drawable's own bounds, so they are set to its intrinsic size
     * first, or the icon would not show. The icon goes above the button text.
     */
    public final void updateFlashIcon() {
        Drawable img = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), isFlashOn ? R.drawable.ic_flash : R.drawable.ic_flashoff, getTheme());
        int h = img.getIntrinsicHeight();
        img.setBounds(0, 0, img.getIntrinsicWidth(), h);
        flashButton.setCompoundDrawables(null, img, null, null);
    }
}
