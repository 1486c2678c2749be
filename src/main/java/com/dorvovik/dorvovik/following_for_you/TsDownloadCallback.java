package com.dorvovik.dorvovik.following_for_you;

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
 * Result of one Clips segment download: a successful body is written to the segment's cache file
 * and TRUE is published, so the task moves on to the next segment; an error reply, a failed
 * write or a failed call publishes FALSE, which makes the page stream the video instead. A call
 * cancelled on purpose publishes nothing.
 */
public class TsDownloadCallback implements Callback<ResponseBody> {

    private final TrendingFollowingPage.HlsDownloadTask task;
    private final File file;

    public TsDownloadCallback(TrendingFollowingPage.HlsDownloadTask task, File file) {
        this.task = task;
        this.file = file;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        ResponseBody body = response.body();
        if (task.isCancelled()) {
            if (body != null) {
                body.close();
            }
            return;
        }
        if (!response.isSuccessful() || body == null) {
            Timber.tag("TrendingLiveTest").d("segment %s failed: %s", file.getName(), response.code());
            TrendingFollowingPage.HlsDownloadTask.publishFromResponse(task, new Boolean[]{Boolean.FALSE});
            return;
        }
        // The body streams from the network, so it is written off the main thread, where
        // Retrofit delivers this callback.
        new Thread(() -> {
            if (writeToFile(body, file)) {
                TrendingFollowingPage.HlsDownloadTask.publishFromCallback(task, new Boolean[]{Boolean.TRUE});
            } else {
                TrendingFollowingPage.HlsDownloadTask.publishFromResponse(task, new Boolean[]{Boolean.FALSE});
            }
        }).start();
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        Timber.tag("TrendingLiveTest").d("segment %s failed: %s", file.getName(), t.toString());
        if (call.isCanceled() || task.isCancelled()) {
            return;
        }
        TrendingFollowingPage.HlsDownloadTask.publishFromFailure(task, new Boolean[]{Boolean.FALSE});
    }

    /**
     * Writes to a temporary file first and renames it, so an interrupted write never leaves a
     * half segment that a later run would take as cached.
     */
    static boolean writeToFile(ResponseBody body, File file) {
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
            Timber.tag("TrendingLiveTest").e("writeToFile %s", e.toString());
            return false;
        }
        return partial.renameTo(file);
    }
}
