/*
 * Downloads a file from S3 and saves it under external storage, reporting progress to an optional
 * listener. downloadFile enqueues a Retrofit call, and a successful body is handed to an inner
 * AsyncTask. The task's background step streams the body to disk and publishes (bytes so far,
 * total) pairs, which the UI-thread progress callback turns into percentages and a finish call.
 * The listener should be set before downloadFile. The downloadZipFileTask and destinationPath
 * fields are shared between the callback, the task and saveToDisk.
 */
package com.dorvovik.dorvovik.Utils;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import androidx.core.util.Pair;

import com.dorvovik.dorvovik.remote.Api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FileDownloadUtils {
    private String TAG = "FileDownload";

    private File destinationFile;
    private DownloadZipFileTask downloadZipFileTask;
    private String destinationPath;
    private boolean isDownloading = false;
    /**
     * Sentinel for completion, compared by reference in onProgressUpdate: only this instance, or a
     * first value of -1, triggers onUpdateFinish.
     */
    private final Pair<Integer, Long> finishPair = new Pair<>(100, 100l);

    private UpdateProgressListener updateProgressListener;

    public FileDownloadUtils() {

    }

    public UpdateProgressListener getUpdateProgressListener() {
        return updateProgressListener;
    }

    public void setUpdateProgressListener(UpdateProgressListener updateProgressListener) {
        this.updateProgressListener = updateProgressListener;
    }

    /**
     * Builds a new client and Retrofit instance on every call, with no converter factory, so the
     * service may use only Retrofit's built-in types such as ResponseBody.
     */
    public <T> T createService(Class<T> serviceClass, String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder().build();
        Retrofit retro = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .build();
        return retro.create(serviceClass);
    }

    public void downloadFile(String url, String destinationPath) {
        this.destinationPath = destinationPath;

        Api api = createService(Api.class, "https://s3.amazonaws.com/");

        // Removes the S3 prefix so the remaining path resolves against the base URL given above.
        url = url.replaceAll("https://s3.amazonaws.com/", "");

        Call<ResponseBody> call = api.downloadFileWithDynamicUrlSync(url);
        // The request runs asynchronously. On Android, Retrofit delivers these callbacks on the
        // main thread, where the AsyncTask is started.
        call.enqueue(
                new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {

                            downloadZipFileTask = new DownloadZipFileTask();
                            downloadZipFileTask.execute(response.body());

                        } else {
                            // A non-2xx response or a network failure ends the download with
                            // onUpdateFinish and no progress calls.
                            Log.d(TAG, "Connection failed");
                            isDownloading = false;
                            if (updateProgressListener != null) updateProgressListener.onUpdateFinish();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        isDownloading = false;
                        if (updateProgressListener != null) updateProgressListener.onUpdateFinish();
                    }
                });
    }

    /**
     * Runs on the task's background thread and publishes through the downloadZipFileTask field, so
     * that field must be set first.
     */
    private void saveToDisk(ResponseBody body, String destinationPath) {
        try {
            // Files go to <external storage>/dorvovik/profile_image/<destinationPath>. The
            // directory is created on first use.
            File destinationDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dorvovik/profile_image");
            if (!destinationDir.exists()) destinationDir.mkdirs();

            destinationFile = new File(destinationDir, destinationPath);

            InputStream is = null;
            OutputStream os = null;

            try {
                is = body.byteStream();
                os = new FileOutputStream(destinationFile);

                byte data[] = new byte[4096];
                int count;

                int progress = 0;

                // contentLength is -1 when the size is unknown; the progress pairs then produce no
                // percentage because the total is not positive.
                long fileSize = body.contentLength();
                Log.d(TAG, "File Size=" + fileSize);

                while ((count = is.read(data)) != -1) {
                    os.write(data, 0, count);
                    progress += count;
                    // Each 4 KB chunk publishes a new pair; for example, 8192 of 32768 bytes shows
                    // as 25 percent.
                    Pair<Integer, Long> pairs = new Pair<>(progress, fileSize);
                    downloadZipFileTask.doProgress(pairs);
                }

                os.flush();
                Log.d(TAG, destinationFile.getParent());
                // (100, 100) signals completion to onProgressUpdate. The failure pair (-1, -1)
                // ends it too, with no progress call because its total is not positive.
                Pair<Integer, Long> pairs = finishPair;
                downloadZipFileTask.doProgress(pairs);
            } catch (IOException e) {
                e.printStackTrace();
                // Errors while opening or writing the file publish the failure pair. An error
                // while closing the streams escapes to the outer handler, which publishes nothing.
                Pair<Integer, Long> pairs = new Pair<>(-1, -1l);
                downloadZipFileTask.doProgress(pairs);
                Log.d(TAG, "Failed to save the file!");
                isDownloading = false;
            } finally {
                if (is != null) is.close();
                if (os != null) os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "Failed to save the file!");
            isDownloading = false;
            return;
        }
    }

    public interface UpdateProgressListener {
        void onProgress(int progress);

        void onUpdateFinish();
    }

    private class DownloadZipFileTask extends AsyncTask<ResponseBody, Pair<Integer, Long>, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(ResponseBody... urls) {
            String destinationFileName = destinationPath;
            saveToDisk(urls[0], destinationFileName);
            return null;
        }

        @Override
        protected void onProgressUpdate(Pair<Integer, Long>... progress) {
            int curr = progress[0].first;
            // The finish pair fires onUpdateFinish and then, because its total is 100, also
            // onProgress(100).
            if (progress[0] == finishPair || curr == -1) {
                isDownloading = false;
                if (updateProgressListener != null) updateProgressListener.onUpdateFinish();
            }

            if (progress[0].second > 0) {
                // Bytes over total, times 100, truncated: 1000 of 3000 gives 33.
                double currentProgress = curr / ((double) progress[0].second) * 100;
                int prgrss = (int) currentProgress;

                if (updateProgressListener != null) {
                    updateProgressListener.onProgress(prgrss);
                }
            }
        }

        /**
         * Exposes the protected publishProgress to saveToDisk. Values published on the background
         * thread reach onProgressUpdate on the UI thread.
         */
        public void doProgress(Pair<Integer, Long> progressDetails) {
            publishProgress(progressDetails);
        }

        @Override
        protected void onPostExecute(String result) {
            isDownloading = false;
        }
    }
}
