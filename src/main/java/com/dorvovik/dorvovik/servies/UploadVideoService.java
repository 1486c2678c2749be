package com.dorvovik.dorvovik.servies;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.data.Topic;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import ffmpeg.FfmpegCommand;
import ffmpeg.FfmpegRunner;
import VideoHandle.OnEditorListener;
import io.paperdb.Paper;
import mediainfo.MediaDurationUtil;
import config.AppConstants;

/**
 * Uploads a recorded video and its thumbnail, then creates the video on the backend. The video
 * file goes to S3 (Cognito credentials, as the other upload services do), then the thumbnail, then
 * the video is registered: a reply to a topic when the "topic" extra is present (reply_on_topic),
 * otherwise a new video (create_topic). Before the upload the editor's work is put on the video
 * (see applyEdits).
 * <p>
 * Screens follow the upload in two ways. While it runs they read the static state fields below
 * when they resume (each screen reads the state under the names it uses; all names of one value
 * always hold the same value). Live updates go to every registered listener on the main thread:
 * the legacy screens each own one OnProgressUpdateListener slot (set in onResume, cleared in
 * onDestroy), the newer screens use the shared UploadListener slots "listener" and
 * "uploadListener".
 */
public class UploadVideoService extends Service {

    private static final String TAG = "UploadVideoService";
    private static final String BUCKET = "media-bucket";
    private static final String MEDIA_HOST = "https://media-bucket.example/";
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "com.dorvovik.dorvovik";

    /**
     * Live callbacks of the newer screens. Screens name the two callbacks differently, so every
     * name is here with an empty default and each screen overrides the ones it uses. A progress
     * update (progress 0-100, status text, finished, local thumbnail path) reaches every
     * four-argument method, a message (text, success) every two-argument method, a failure
     * onUploadFailed / onUploadError, and the progress alone onUploadProgress(int).
     */
    public interface UploadListener {
        default void onUploadResult(int progress, String message, boolean finished, String thumbnailPath) {
        }

        default void onUploadStatusChanged(int progress, String message, boolean finished, String thumbnailPath) {
        }

        default void onUploadProgress(int progress, String message, boolean finished, String thumbnailPath) {
        }

        default void onUploadStatus(int progress, String message, boolean finished, String thumbnailPath) {
        }

        default void showUploadStatus(int progress, String message, boolean finished, String thumbnailPath) {
        }

        default void onUploadStatus(String message, boolean success) {
        }

        default void onUploadMessage(String message, boolean success) {
        }

        /** Told whether the upload failed (the player's banner shows its retry then). */
        default void onUploadStatusChanged(String message, boolean failed) {
        }

        default void onVideoUploadUpdate(String message, boolean success) {
        }

        default void onUploadFinished(String message, boolean success) {
        }

        default void showMessage(String message, boolean success) {
        }

        default void onUploadFailed(int code, String message) {
        }

        default void onUploadProgress(int progress) {
        }

        default void onUploadError(int code) {
        }
    }

    /**
     * Live callbacks of the legacy screens: progress (0-100, status text, finished, local
     * thumbnail path) and failure text.
     */
    public interface OnProgressUpdateListener {
        void onProgressUpdate(int progress, String message, boolean finished, String imagePath);

        void onErrorUpload(String message);
    }

    public static UploadListener listener;
    public static UploadListener uploadListener;

    private static OnProgressUpdateListener forYouListener;
    private static OnProgressUpdateListener discoverListener;
    private static OnProgressUpdateListener challengeListener;
    private static OnProgressUpdateListener landingListener;
    private static OnProgressUpdateListener notificationListener;
    private static OnProgressUpdateListener otherProfileListener;
    private static OnProgressUpdateListener profileListener;
    private static OnProgressUpdateListener searchListener;

    public static final String defaultUploadTitle = "Uploading your video...";

    /** Status text of the running upload (all names hold the same value). */
    public static String last_message = "";
    public static String statusMessage = "";
    public static String progressMessage = "";
    public static String uploadTitle = "";

    /** Failure text, "" while no failure happened (all names hold the same value). */
    public static String last_error_message = "";
    public static String errorMessage = "";
    public static String failureMessage = "";
    public static String resultMessage = "";

    /** Progress 0-100 (all names hold the same value). */
    public static int last_progress = 0;
    public static int progress = 0;
    public static int uploadProgress = 0;

    /** Local path of the thumbnail being uploaded, null before an upload (all names hold it). */
    public static String image_path;
    public static String thumbnailPath;
    public static String thumbnailUri;
    public static String thumbPath;
    public static String thumbUri;

    /** The intent of the last upload, so a failed upload can be started again. */
    private static Intent lastRequest;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private boolean running;

    public static void setOnProgressChangedListener(OnProgressUpdateListener l) {
        forYouListener = l;
    }

    public static void setOnProgressDiscoverChangedListener(OnProgressUpdateListener l) {
        discoverListener = l;
    }

    public static void setOnProgressChallengeActChangedListener(OnProgressUpdateListener l) {
        challengeListener = l;
    }

    public static void setOnProgressLandingangedListener(OnProgressUpdateListener l) {
        landingListener = l;
    }

    public static void setOnProgressNotificationChangedListener(OnProgressUpdateListener l) {
        notificationListener = l;
    }

    public static void setOnProgressOtherProfileChangedListener(OnProgressUpdateListener l) {
        otherProfileListener = l;
    }

    public static void setOnProgressProfileChangedListener(OnProgressUpdateListener l) {
        profileListener = l;
    }

    public static void setOnProgressSearchChangedListener(OnProgressUpdateListener l) {
        searchListener = l;
    }

    /**
     * Starts the last upload again (after a failure). Does nothing when no upload was started in
     * this process.
     */
    public static void retryUpload(Context context) {
        if (lastRequest != null) {
            context.getApplicationContext().startService(new Intent(lastRequest));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        if (running) {
            // One upload at a time: a second start while one runs is ignored.
            return START_NOT_STICKY;
        }
        running = true;
        lastRequest = new Intent(intent);
        final UploadJob job = new UploadJob(intent);
        last_error_message = errorMessage = failureMessage = resultMessage = "";
        String thumb = job.thumbnailFile != null ? job.thumbnailFile.getAbsolutePath() : null;
        image_path = thumbnailPath = thumbnailUri = thumbPath = thumbUri = thumb;
        Paper.init(getApplicationContext());
        showNotification("Uploading", "Your video is being uploaded", true);
        publishProgress(0, defaultUploadTitle, false);
        applyEdits(job);
        return START_NOT_STICKY;
    }

    /**
     * Puts the editor's work on the video with ffmpeg, as the recorder's join and AddMusicTask do:
     * the filter's ffmpeg counterpart, the layer of texts and emoji over every frame, and the music
     * picked in the editor as the sound (the result ends with the shorter of video and music).
     * Then the upload runs; with nothing to apply, or when ffmpeg fails, the video is uploaded as
     * it is.
     */
    private void applyEdits(final UploadJob job) {
        boolean layer = job.layerPath != null && new File(job.layerPath).exists();
        boolean music = !job.audioPath.isEmpty();
        if (job.videoFile == null || !layer && !music && job.filter == null) {
            new Thread(() -> runUpload(job), "UploadVideoService").start();
            return;
        }
        final File edited = new File(getCacheDir(), "edited" + System.currentTimeMillis() + ".mp4");
        FfmpegCommand args = new FfmpegCommand().appendAll(new String[]{"ffmpeg", "-y", "-i", job.videoFile.getAbsolutePath()});
        if (layer) {
            args.appendAll(new String[]{"-i", job.layerPath});
        }
        if (music) {
            args.appendAll(new String[]{"-i", job.audioPath});
        }
        args.appendAll(new String[]{"-filter_complex", "[0:v]" + (job.filter == null ? "null" : job.filter)
                + (layer ? "[f];[f][1:v]overlay" : "") + "[v]", "-map", "[v]", "-map", music ? (layer ? "2:a" : "1:a") : "0:a?",
                "-c:a", "aac", "-shortest", "-preset", "superfast", edited.getAbsolutePath()});
        FfmpegRunner.run(args, MediaDurationUtil.getDuration(job.videoFile.getAbsolutePath()), new OnEditorListener() {
            @Override
            public void onSuccess() {
                job.recordedFile = job.videoFile;
                job.videoFile = edited;
                new Thread(() -> runUpload(job), "UploadVideoService").start();
            }

            @Override
            public void onFailure() {
                Log.e(TAG, "ffmpeg failed, uploading the video as it is");
                new Thread(() -> runUpload(job), "UploadVideoService").start();
            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }

    /**
     * ffmpeg's counterpart of the filter that EditImagePage previews under the name it sends as
     * "filter", or null for none: DEFAULT (the video unchanged), OPACITY (its level 1 leaves the
     * video opaque), TONE_CURVE_SAMPLE (its curve file is not in the app's assets, so the preview
     * shows the video unchanged) and TONE (the cartoon look, which no ffmpeg filter gives).
     */
    private static String ffmpegFilter(String name) {
        String sepia = "colorchannelmixer=.393:.769:.189:0:.349:.686:.168:0:.272:.534:.131";
        String poster = "floor(val/25.5+0.5)*25.5";
        switch (name == null ? "" : name) {
            case "BRIGHTNESS":
                return "eq=brightness=0.2";
            case "CONTRAST":
                return "eq=contrast=2.5";
            case "EXPOSURE":
                return "exposure=exposure=1";
            case "FILTER_GROUP_SAMPLE":
                return sepia + ",vignette";
            case "GRAY_SCALE":
                return "hue=s=0";
            case "MONOCHROME":
                return "colorize=hue=30:saturation=0.33";
            case "PIXELATION":
                return "pixelize=w=14:h=14";
            case "POSTERIZE":
                return "lutrgb=r=" + poster + ":g=" + poster + ":b=" + poster;
            case "RGB":
                return "colorchannelmixer=rr=0";
            case "SATURATION":
                return "eq=saturation=1.5";
            case "SEPIA":
                return sepia;
            case "VIGNETTE":
                return "vignette";
            case "WHITE_BALANCE":
                return "colortemperature=temperature=40000";
            default:
                return null;
        }
    }

    /**
     * The values an upload needs, read from the starting intent.
     */
    private static class UploadJob {
        final String videoKey;
        /** The recorded video, then the edited one; recordedFile keeps the recorded one once edited. */
        File videoFile;
        File recordedFile;
        final String thumbnailKey;
        final File thumbnailFile;
        final Topic topic;
        final String title;
        final String duration;
        final String languageId;
        final String categories;
        final String location;
        final String latitude;
        final String longitude;
        final int width;
        final int height;
        final String musicId;
        final String layerPath;
        final String audioPath;
        final String filter;

        UploadJob(Intent intent) {
            videoKey = intent.getStringExtra("aws_file_key");
            videoFile = (File) intent.getSerializableExtra("aws_video_file");
            thumbnailKey = intent.getStringExtra("aws_thumb_key");
            thumbnailFile = (File) intent.getSerializableExtra("aws_thumbnail_file");
            topic = (Topic) intent.getSerializableExtra("topic");
            title = orEmpty(intent.getStringExtra("title"));
            duration = orEmpty(intent.getStringExtra("duration"));
            String language = intent.getStringExtra("selected_language");
            if (language == null || language.isEmpty()) {
                language = intent.getStringExtra("languageId");
            }
            languageId = language == null || language.isEmpty() ? "1" : language;
            categories = orEmpty(intent.getStringExtra("category_list"));
            location = orEmpty(intent.getStringExtra("location"));
            latitude = orEmpty(intent.getStringExtra("latitude_video"));
            longitude = orEmpty(intent.getStringExtra("longitude_video"));
            width = intent.getIntExtra("width", 0);
            height = intent.getIntExtra("height", 0);
            models.MusicItem music = (models.MusicItem) intent.getSerializableExtra("music_item");
            musicId = music == null || music.musicId == null ? "" : music.musicId;
            layerPath = intent.getStringExtra("saved_filter_image");
            audioPath = orEmpty(intent.getStringExtra("audio_path"));
            filter = ffmpegFilter(intent.getStringExtra("filter"));
        }

        private static String orEmpty(String value) {
            return value == null ? "" : value;
        }
    }

    /**
     * Runs on the upload thread: the video (0-90%), then the thumbnail (90-95%), then the
     * registration on the backend.
     */
    private void runUpload(UploadJob job) {
        try {
            if (job.videoFile == null || !job.videoFile.exists()) {
                throw new IllegalArgumentException("video file missing");
            }
            AmazonS3Client s3 = newS3Client();
            final long videoSize = Math.max(1L, job.videoFile.length());
            final long[] sent = {0L};
            PutObjectRequest videoRequest = new PutObjectRequest(BUCKET, job.videoKey, job.videoFile)
                    .withCannedAcl(CannedAccessControlList.PublicRead);
            videoRequest.setGeneralProgressListener(new ProgressListener() {
                @Override
                public void progressChanged(ProgressEvent event) {
                    sent[0] += event.getBytesTransferred();
                    int percent = (int) Math.min(90L, sent[0] * 90L / videoSize);
                    if (percent != progress) {
                        publishProgress(percent, defaultUploadTitle, false);
                    }
                }
            });
            s3.putObject(videoRequest);
            publishProgress(90, defaultUploadTitle, false);
            if (job.thumbnailFile != null && job.thumbnailFile.exists()) {
                s3.putObject(new PutObjectRequest(BUCKET, job.thumbnailKey, job.thumbnailFile)
                        .withCannedAcl(CannedAccessControlList.PublicRead));
            }
            publishProgress(95, "Processing your video...", false);
            mainHandler.post(() -> registerVideo(job));
        } catch (Exception e) {
            Log.e(TAG, "upload failed", e);
            mainHandler.post(() -> fail("Upload failed. Please retry."));
        }
    }

    private AmazonS3Client newS3Client() {
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(), "YOUR_IDENTITY_POOL_ID", Regions.US_EAST_1);
        ClientConfiguration configuration = new ClientConfiguration();
        configuration.setMaxErrorRetry(5);
        configuration.setConnectionTimeout(60 * 1000);
        configuration.setSocketTimeout(60 * 1000);
        configuration.setProtocol(Protocol.HTTPS);
        return new AmazonS3Client(credentialsProvider, configuration);
    }

    /**
     * Registers the uploaded video. A reply to a topic posts reply_on_topic with the video as the
     * comment; a new video posts create_topic. The reply's "topic" object (id, video_cdn) is kept
     * in Paper under "topic_id" and "video_cdn" as the other upload services do.
     */
    private void registerVideo(final UploadJob job) {
        final String videoUrl = MEDIA_HOST + job.videoKey;
        final String thumbnailUrl = MEDIA_HOST + job.thumbnailKey;
        boolean reply = job.topic != null;
        String url = AppConstants.baseUrl + "api/v1/" + (reply ? "reply_on_topic" : "create_topic");
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject topic = new JSONObject(response).optJSONObject("topic");
                if (topic != null) {
                    Paper.book().write("topic_id", JsonUtils.getJsonValueFromKey(topic, "id"));
                    Paper.book().write("video_cdn", JsonUtils.getJsonValueFromKey(topic, "video_cdn"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            deleteQuietly(job.videoFile);
            deleteQuietly(job.recordedFile);
            deleteQuietly(job.thumbnailFile);
            succeed();
        }, error -> {
            DorvoVikUtils.getVolleyError(error, TAG);
            fail("Upload failed. Please retry.");
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("language_id", job.languageId);
                params.put("media_duration", job.duration);
                if (reply) {
                    params.put("comment", videoUrl);
                    params.put("topic_id", job.topic.getId());
                    params.put("is_media", "True");
                    params.put("is_audio", "False");
                    params.put("thumbnail", thumbnailUrl);
                } else {
                    params.put("question_video", videoUrl);
                    params.put("question_image", thumbnailUrl);
                    params.put("title", job.title);
                    params.put("is_vb", "1");
                    params.put("category_id", job.categories);
                    params.put("vb_width", String.valueOf(job.width));
                    params.put("vb_height", String.valueOf(job.height));
                    if (!job.musicId.isEmpty()) {
                        params.put("music_id", job.musicId);
                    }
                    if (!job.location.isEmpty()) {
                        params.put("location", job.location);
                    }
                    if (!job.latitude.isEmpty()) {
                        params.put("latitude", job.latitude);
                        params.put("longitude", job.longitude);
                    }
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return CacheUtils.getAuthHeader(getApplicationContext());
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2.0f));
        queue.add(request);
    }

    private static void deleteQuietly(File file) {
        try {
            if (file != null && file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void succeed() {
        String message = "Your video is uploaded. We will notify you once it is published.";
        publishProgress(100, message, true);
        publishMessage(message, true);
        showNotification("Video uploaded", message, false);
        running = false;
        stopSelf();
    }

    private void fail(String message) {
        last_error_message = errorMessage = failureMessage = resultMessage = message;
        notifyFailure(message);
        showNotification("Upload failed", message, false);
        running = false;
        stopSelf();
    }

    /**
     * Stores the progress under all its names and tells every listener, on the main thread.
     */
    private void publishProgress(final int value, final String message, final boolean finished) {
        last_progress = progress = uploadProgress = value;
        last_message = statusMessage = progressMessage = uploadTitle = message;
        final String thumb = image_path;
        mainHandler.post(() -> {
            for (OnProgressUpdateListener l : legacyListeners()) {
                l.onProgressUpdate(value, message, finished, thumb);
            }
            for (UploadListener l : uploadListeners()) {
                l.onUploadResult(value, message, finished, thumb);
                l.onUploadStatusChanged(value, message, finished, thumb);
                l.onUploadProgress(value, message, finished, thumb);
                l.onUploadStatus(value, message, finished, thumb);
                l.showUploadStatus(value, message, finished, thumb);
                l.onUploadProgress(value);
            }
        });
        if (notificationBuilder != null && !finished) {
            notificationBuilder.setProgress(100, value, false);
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    private void publishMessage(final String message, final boolean success) {
        mainHandler.post(() -> {
            for (UploadListener l : uploadListeners()) {
                l.onUploadStatus(message, success);
                l.onUploadMessage(message, success);
                l.onUploadStatusChanged(message, !success);
                l.onVideoUploadUpdate(message, success);
                l.onUploadFinished(message, success);
                l.showMessage(message, success);
            }
        });
    }

    private void notifyFailure(final String message) {
        publishMessage(message, false);
        mainHandler.post(() -> {
            for (OnProgressUpdateListener l : legacyListeners()) {
                l.onErrorUpload(message);
            }
            for (UploadListener l : uploadListeners()) {
                l.onUploadFailed(0, message);
                l.onUploadError(0);
            }
        });
    }

    private static java.util.List<OnProgressUpdateListener> legacyListeners() {
        java.util.List<OnProgressUpdateListener> list = new java.util.ArrayList<>();
        for (OnProgressUpdateListener l : new OnProgressUpdateListener[]{forYouListener, discoverListener,
                challengeListener, landingListener, notificationListener, otherProfileListener,
                profileListener, searchListener}) {
            if (l != null && !list.contains(l)) {
                list.add(l);
            }
        }
        return list;
    }

    private static java.util.List<UploadListener> uploadListeners() {
        java.util.List<UploadListener> list = new java.util.ArrayList<>();
        if (listener != null) {
            list.add(listener);
        }
        if (uploadListener != null && uploadListener != listener) {
            list.add(uploadListener);
        }
        return list;
    }

    private void showNotification(String title, String text, boolean ongoing) {
        try {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setAutoCancel(true)
                    .setOngoing(ongoing)
                    .setOnlyAlertOnce(true)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.ic_notification_bolo);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Notification",
                        NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
