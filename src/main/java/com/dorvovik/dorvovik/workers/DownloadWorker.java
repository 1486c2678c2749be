/*
 * Reads a JSON array of playlist URLs from Paper storage and processes each one whose local .m3u8
 * file exists under dorvovik/hls2000k on external storage, downloading its .ts segments over
 * Retrofit into that folder. Work moves as a chain: readTsFileReader starts a DownloadTsFiles task
 * that reads one playlist line, and each branch then either starts the next task (directly or from
 * the Retrofit callback) or counts down chainDone. doWork blocks on that latch, so playlists are
 * handled one after another, all sharing the reader, count and chainDone fields.
 */
package com.dorvovik.dorvovik.workers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import io.paperdb.Paper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;

import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Worker that, for each playlist URL stored under the Paper key "urls", opens the matching local
 * .m3u8 file and fetches its first media segments into the same folder. The downloads run on
 * AsyncTask and Retrofit threads, and doWork waits for each playlist to finish before the next.
 */
public class DownloadWorker extends Worker {

    private static final String TAG = "DownloadWorker";
    /**
     * Number of .ts lines accepted so far, compared against 3 in doInBackground; it is never reset
     * between playlists, so the limit covers the whole run of one worker instance.
     */
    int count = 0;
    /**
     * Open reader over the current playlist; each DownloadTsFiles task consumes exactly one line
     * from it.
     */
    BufferedReader reader;
    private DownloadTsFiles downloadTask;
    /**
     * Latch the chain releases once when it stops for the current playlist; doWork waits on it.
     */
    private CountDownLatch chainDone;
    String back_path;


    public DownloadWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        // Paper must be initialised with a context before Paper.book() is used.
        Paper.init(getApplicationContext());
        String urls = Paper.book().read("urls");
        // A missing or empty value skips all work and still reports success.
        if (urls != null && !urls.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(urls);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String url = jsonArray.getString(i);
                    try {
                        File directory = Environment.getExternalStorageDirectory();
                        String[] split = url.split("/");
                        String file_name = split[split.length - 1];
                        back_path = file_name;
                        String path = directory.getAbsolutePath() + "/dorvovik/hls2000k";
                        File filePath = new File(path);
                        if (!filePath.exists()) {
                            filePath.mkdirs();
                        }
                        File file = new File(filePath, "/" + split[split.length - 2] + ".m3u8");

                        if (file.exists()) {
                            Log.d(TAG, "doWork: file Exists");
                            FileInputStream inputStream = new FileInputStream(file);
                            reader = new BufferedReader(new InputStreamReader(inputStream));
                            try {
                                // A fresh latch is stored before the chain starts because the
                                // chain's countDown calls target whatever latch is in the field.
                                chainDone = new CountDownLatch(1);
                                readTsFileReader();
                                // The reader must stay open until the chain ends, so it is closed
                                // only after this wait returns.
                                chainDone.await();
                            } finally {
                                reader.close();
                            }
                        }

                    } catch (Exception e) {
                        // An error here skips this playlist only; the loop continues with the next
                        // URL.
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Success is returned whether or not any segment was downloaded.
        return Result.success();
    }


    // Cancels any running task and starts a new one to handle the next playlist line.
    private void readTsFileReader() {

        // This is also called from inside a running task or a Retrofit callback, so the task being
        // cancelled can be the one whose line was just handled.
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        downloadTask = new DownloadTsFiles();
        downloadTask.execute();

    }

    /**
     * Canonical paths resolve ".." and symbolic links; the trailing separator stops a sibling such
     * as "hls2000kX" from matching, and the base folder itself yields false. Example: a line
     * "../a.ts" resolves to ".../dorvovik/a.ts", which is outside, so false.
     */
    private static boolean isInsideDirectory(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(basePath + File.separator);
    }


    public interface ServerAPI {

        /**
         * Fields in an interface are implicitly static and final, so one Retrofit instance is
         * shared by every request.
         */
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://media-cdn.example/elastic-transcoder/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();


        @GET
        Call<ResponseBody> downlload(@Url String Path);
    }


    public class DownloadTsFiles extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(final Void... params) {
            try {
                // Each task reads a single line; a null result means the playlist has ended.
                String line = reader.readLine();
                Log.d(TAG, "doInBackground: " + line);
                // Only the first three segments of the playlist are fetched.
                if (line != null && count < 3) {
                    // Lines without ".ts", such as playlist tags, are skipped by starting the next
                    // task and are not counted.
                    if (line.contains(".ts")) {
                        // The counter rises before any download, so segments that are skipped,
                        // already present or failed still use up one of the three slots.
                        count++;
                        try {
                            File directory = Environment.getExternalStorageDirectory();
                            String path = directory.getAbsolutePath() + "/dorvovik/hls2000k";
                            File filePath = new File(path);
                            final File tsLocalFile = new File(filePath, "/" + line);
                            if (!isInsideDirectory(filePath, tsLocalFile)) {
                                Log.d(TAG, "doInBackground: outside folder");
                                readTsFileReader();
                            } else if (tsLocalFile.exists()) {
                                Log.d(TAG, "doInBackground: exists");
                                readTsFileReader();
                            } else {
                                Log.d(TAG, "doInBackground: not exists");

                                ServerAPI server = ServerAPI.retrofit.create(ServerAPI.class);


                                // The segment is requested under "hls1000k/" relative to the base
                                // URL but saved into the local hls2000k folder.
                                Call<ResponseBody> responseBodyCall = server.downlload("hls1000k/" + line);

                                // The request runs asynchronously; the chain continues from the
                                // callback instead of from this task.
                                responseBodyCall.enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        try {
                                            ResponseBody body = response.body();
                                            // Retrofit leaves the body null for non-successful
                                            // responses; throwing sends this case to the cleanup
                                            // below.
                                            if (body == null) {
                                                throw new IOException("HTTP " + response.code());
                                            }
                                            FileOutputStream fos = new FileOutputStream(tsLocalFile);
                                            try {
                                                // body.bytes() loads the whole segment into memory
                                                // before it is written.
                                                IOUtils.write(body.bytes(), fos);
                                            } finally {
                                                fos.close();
                                            }
                                            Log.d(TAG, "onResponse: ");


                                        } catch (Exception e) {
                                            Log.d(TAG, "onResponse: " + Log.getStackTraceString(e));
                                            // The partial file is removed so the exists check
                                            // above does not later treat it as a complete segment.
                                            tsLocalFile.delete();
                                        }
                                        readTsFileReader();

                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        Log.d(TAG, "onFailure: " + Log.getStackTraceString(t));
                                        readTsFileReader();
                                    }
                                });

                            }
                        } catch (SecurityException e) {
                            Log.e("SYNC getUpdate", "security error", e);
                            // An unexpected error ends the chain for this playlist by releasing
                            // doWork.
                            chainDone.countDown();
                        } catch (Exception e) {
                            e.printStackTrace();
                            chainDone.countDown();
                        }
                    } else {
                        readTsFileReader();
                    }
                } else {
                    // End of playlist or the three-segment limit releases doWork so it can move to
                    // the next URL.
                    chainDone.countDown();
                }
            } catch (Exception e) {
                e.printStackTrace();
                chainDone.countDown();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            if (bool) {
                readTsFileReader();
            }
        }
    }

}
