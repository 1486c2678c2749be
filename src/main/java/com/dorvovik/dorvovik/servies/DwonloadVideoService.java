package com.dorvovik.dorvovik.servies;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dorvovik.dorvovik.data.Topic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

import models.VideoByte;
import timber.log.Timber;
import utils.StorageUtils;

/**
 * Downloads one video so the screen that started it can share or keep it. The "topic" extra names
 * the video (a data.Topic, a models.Topic or a models.VideoByte); its ready-made download copy is
 * fetched when it has one, otherwise its original upload. The file is saved as "<id>.mp4" in
 * "dorvovik/Videos" where each kind of listener looks for it: the landing screens' DownloadListener
 * under the app's storage folder (StorageUtils.getStorageDir), the older screens'
 * OnProgressUpdateListener under Environment.getExternalStorageDirectory(); the file name is handed
 * to the listeners. Progress (0-100) and the result reach the listeners on the main
 * thread; a second start while a download runs is ignored.
 */
public class DwonloadVideoService extends Service {

    private static final String TAG = "DwonloadVideoService";

    /**
     * Listener of the older feed screens: percentage, file name when done, or failure.
     */
    public interface OnProgressUpdateListener {
        void onProgressUpdate(int percentage);

        void onComplete(String fileName);

        void onErrorDownload();
    }

    /**
     * Listener of the landing screen: percentage, file name when done, or failure.
     */
    public interface DownloadListener {
        void onDownloadProgress(int percentage);

        void onDownloadReady(String fileName);

        void onDownloadFailed();
    }

    public static DownloadListener listener;
    private static OnProgressUpdateListener progressListener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Thread worker;

    public static void setOnProgressChangedListener(OnProgressUpdateListener onProgressUpdateListener) {
        progressListener = onProgressUpdateListener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (worker != null && worker.isAlive()) {
            return START_NOT_STICKY;
        }
        Serializable video = intent != null ? intent.getSerializableExtra("topic") : null;
        String id = idOf(video);
        String url = downloadUrlOf(video);
        if (id.isEmpty() || url.isEmpty()) {
            Timber.tag(TAG).e("nothing to download");
            reportFailure();
            stopSelf();
            return START_NOT_STICKY;
        }
        File folder = new File(StorageUtils.getStorageDir(getApplicationContext()).getAbsolutePath() + "/dorvovik/Videos");
        File olderFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dorvovik/Videos");
        boolean forLanding = listener != null || progressListener == null;
        boolean forOlder = progressListener != null;
        String fileName = id + ".mp4";
        worker = new Thread(() -> {
            File first = forLanding ? folder : olderFolder;
            boolean saved = download(url, first, fileName)
                    && (!forLanding || !forOlder || copy(new File(first, fileName), olderFolder));
            mainHandler.post(() -> {
                if (saved) {
                    reportComplete(fileName);
                } else {
                    reportFailure();
                }
                stopSelf();
            });
        });
        worker.start();
        return START_NOT_STICKY;
    }

    /**
     * Writes into a temporary file and renames it when complete, so a broken download never
     * leaves a file that looks finished.
     */
    private boolean download(String url, File folder, String fileName) {
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File partial = new File(folder, fileName + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                Timber.tag(TAG).e("download %s answered %d", url, code);
                return false;
            }
            long total = connection.getContentLengthLong();
            long done = 0L;
            int lastPercent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[16384];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0L) {
                        int percent = (int) (done * 100L / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            reportProgress(percent);
                        }
                    }
                }
            }
            reportProgress(100);
            File target = new File(folder, fileName);
            if (target.exists()) {
                target.delete();
            }
            return partial.renameTo(target);
        } catch (Exception e) {
            Timber.tag(TAG).e("download %s", e.toString());
            partial.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Copies a finished download into another folder, through a temporary file as download does. */
    private boolean copy(File file, File folder) {
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File partial = new File(folder, file.getName() + ".part");
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(partial)) {
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            Timber.tag(TAG).e("copy to %s: %s", folder, e.toString());
            partial.delete();
            return false;
        }
        File target = new File(folder, file.getName());
        if (target.exists()) {
            target.delete();
        }
        return partial.renameTo(target);
    }

    private void reportProgress(int percent) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onDownloadProgress(percent);
            }
            if (progressListener != null) {
                progressListener.onProgressUpdate(percent);
            }
        });
    }

    private void reportComplete(String fileName) {
        if (listener != null) {
            listener.onDownloadReady(fileName);
        }
        if (progressListener != null) {
            progressListener.onComplete(fileName);
        }
    }

    private void reportFailure() {
        if (listener != null) {
            listener.onDownloadFailed();
        }
        if (progressListener != null) {
            progressListener.onErrorDownload();
        }
    }

    static String idOf(Serializable video) {
        if (video instanceof Topic) {
            return nonNull(((Topic) video).getId());
        }
        if (video instanceof models.Topic) {
            return nonNull(((models.Topic) video).id);
        }
        if (video instanceof VideoByte) {
            return nonNull(((VideoByte) video).id);
        }
        return "";
    }

    /**
     * The ready-made download copy first, then the original upload, then the playing URL.
     */
    static String downloadUrlOf(Serializable video) {
        if (video instanceof Topic) {
            Topic topic = (Topic) video;
            return firstNonEmpty(topic.getDownloaded_url(), topic.getQuestion_video(), topic.getVideo_cdn());
        }
        if (video instanceof models.Topic) {
            models.Topic topic = (models.Topic) video;
            return firstNonEmpty(topic.downloadedUrl, topic.videoUrl, topic.videoCdn);
        }
        if (video instanceof VideoByte) {
            VideoByte byteVideo = (VideoByte) video;
            return firstNonEmpty(byteVideo.downloadedUrl, byteVideo.cdnUrl, byteVideo.videoUrl);
        }
        return "";
    }

    private static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return "";
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
