package com.dorvovik.dorvovik;

import java.io.File;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Finishes one step of the own-profile page's segment walk: the downloaded segment is written to
 * its local file and the walk moves on (true). A failed download or write stops the walk (false).
 * Retrofit calls back on the main thread, where the task's progress is handled.
 */
public class SegmentDownloadCallback implements Callback<ResponseBody> {

    private final CurrentUserProfilePage.SegmentDownloadTask task;
    private final File file;

    public SegmentDownloadCallback(CurrentUserProfilePage.SegmentDownloadTask task, File file) {
        this.task = task;
        this.file = file;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new java.io.IOException("segment download failed: " + response.code());
            }
            TsDownloadCallback.writeToFile(body, file);
            task.onProgressUpdate(true);
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            task.onProgressUpdate(false);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        task.onProgressUpdate(false);
    }
}
