package com.dorvovik.dorvovik.landing;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

/**
 * Result of one feed segment download: a successful body is written to the segment's cache file
 * and the task goes on to the next segment (progress TRUE); an error reply, a failed write or a
 * failed call gives FALSE, which makes the screen stream the video instead. Progress reaches the
 * task on the main thread, as publishProgress would deliver it, and not at all once the task is
 * cancelled.
 */
public class SegmentDownloadCallback implements Callback<ResponseBody> {

    private final LandingPage.PlaylistLoadTask task;
    private final File file;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SegmentDownloadCallback(LandingPage.PlaylistLoadTask task, File file) {
        this.task = task;
        this.file = file;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (task.isCancelled()) {
            ResponseBody unused = response.body();
            if (unused != null) {
                unused.close();
            }
            return;
        }
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            Timber.tag("popularVideoPl").d("segment %s failed: %s", file.getName(), response.code());
            publish(false);
            return;
        }
        // The body streams from the network, so it is written off the main thread, where
        // Retrofit delivers this callback.
        new Thread(() -> publish(writeToFile(body, file))).start();
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        Timber.tag("popularVideoPl").d("segment %s failed: %s", file.getName(), t.toString());
        if (call.isCanceled()) {
            return;
        }
        publish(false);
    }

    private void publish(boolean next) {
        mainHandler.post(() -> {
            if (!task.isCancelled()) {
                task.onProgressUpdate(next);
            }
        });
    }

    /**
     * Writes to a temporary file first and renames it, so an interrupted write never leaves a
     * half segment that a later run would take as cached.
     */
    private static boolean writeToFile(ResponseBody body, File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File partial = new File(file.getPath() + ".part");
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(partial)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            partial.delete();
            Timber.tag("popularVideoPl").e("writeToFile %s", e.toString());
            return false;
        }
        return partial.renameTo(file);
    }
}
