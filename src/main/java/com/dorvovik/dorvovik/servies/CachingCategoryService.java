/*
 * Prefetches the opening of followed-feed videos into an external-storage content folder.
 * onStartCommand fetches one page of topics. For each new topic it writes the master, audio and
 * video HLS playlists, then queues up to two .ts segment names per video with their remote
 * folders. After the response is processed, downloadFiles works through that queue one entry at a
 * time: each Retrofit callback advances the shared index num and calls back in, and the service
 * stops itself when the queue runs out. The downloading flag keeps a second start from launching a
 * parallel chain while one is running.
 */
package com.dorvovik.dorvovik.servies;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;
import com.dorvovik.dorvovik.data.Category;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.interfaces.ServerAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class CachingCategoryService extends Service {

    private static final String TAG = "CacheCategory";
    /**
     * Segment names exactly as they appear in the video playlists; downloadFiles uses each one
     * both as the local file name and as the end of the remote path.
     */
    private ArrayList<String> topics;
    private ArrayList<Topic> topics_lists;
    private ArrayList<String> paths;
    /**
     * Per-video cap on queued segments; it is set to 2 before each playlist scan, so that is the
     * value the scan uses.
     */
    private int max = 4;
    /**
     * Static handle to the most recently constructed instance, assigned in the constructor.
     */
    public static CachingCategoryService cachingCategoryService;
    /**
     * Index of the next entry of topics and paths for downloadFiles; reset to 0 before each chain,
     * then incremented by every callback, skip or failure.
     */
    int num = 0;
    /**
     * Created lazily on the first start and reused by later starts; stopped in onDestroy.
     */
    private RequestQueue queue;
    /**
     * Set just before the feed request is queued and cleared by the error listener or when
     * downloadFiles reaches the end of the queue.
     */
    private boolean downloading;

    public CachingCategoryService()
    {
        cachingCategoryService = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A start that arrives mid-chain returns at once, so topics, paths and num are never
            // rebuilt under a running download.
            if (downloading)
                return START_NOT_STICKY;
            // Ids already handled in this response; a topic whose id repeats later in the array is
            // skipped, so its playlists are written and its segments queued only once.
            ArrayList<String> id_Arrays = new ArrayList<>();
            // topics and paths are parallel lists: entry i of paths is the remote folder for
            // segment name i of topics, and both are rebuilt on every start that finds no chain running.
            topics = new ArrayList<>();
            paths = new ArrayList<>();
            String url = "https://api.videoapp.example/api/v1/get_follow_post/?language_id=" + HelperMethods.getLangugaeID(getApplicationContext()) + "&page=1&is_expand=1";
            if (queue == null)
                queue = Volley.newRequestQueue(this);
            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String res = DorvoVikUtils.getLanguageResponse(response);
                    Log.d(TAG, "onResponse: " + res);
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        JSONArray jsonArray = jsonObject.getJSONArray("topics");
                        Category category = new Category();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Topic topic = HelperMethods.getVideoByteWithUser(jsonArray.getJSONObject(i), category);
                            if (!id_Arrays.contains(topic.getId())) {
                                id_Arrays.add(topic.getId());
                                // Only topics that carry master playlist text get files written
                                // and segments queued; the others just have their id recorded.
                                if (topic.getM3u8_content() != null && !topic.getM3u8_content().isEmpty()) {
                                    try {
                                        String localfile_hls1000k = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dorvovik/.content";
                                        File folderPathOfFile = new File(localfile_hls1000k);
                                        if (!folderPathOfFile.exists()) {
                                            folderPathOfFile.mkdirs();
                                            folderPathOfFile.setWritable(true, true);
                                            folderPathOfFile.setReadable(true, true);
                                        }
                                        // The CDN address is stripped of backslashes and split on
                                        // '/'. For a/b/master.m3u8 the loop below rebuilds "a/b/",
                                        // the last part names the master file, and the
                                        // second-to-last part (b) names both rendition playlists,
                                        // hlsAudio/b.m3u8 and hls2000k/b.m3u8.
                                        String[] cdn = topic.getVideo_cdn().replaceAll("\\\\", "").split("/");

                                        String topic_folder_path = "";
                                        for (int k = 0; k < cdn.length - 1; k++) {
                                            topic_folder_path = topic_folder_path + cdn[k] + "/";
                                        }
                                        // localfile_hls1000k is used as scratch text from here on:
                                        // first the master file name, then folder and playlist
                                        // names, then the rewritten master text.
                                        localfile_hls1000k = "/" + cdn[cdn.length - 1];
                                        File playlist_master = new File(folderPathOfFile, localfile_hls1000k);
                                        File localfile_hlsaudio = new File(folderPathOfFile, "/hlsAudio");
                                        if (!localfile_hlsaudio.exists()) {
                                            localfile_hlsaudio.mkdirs();
                                        }
                                        localfile_hlsaudio = new File(folderPathOfFile, "/hlsAudio/" + cdn[cdn.length - 2] + ".m3u8");
                                        localfile_hls1000k = "/hls2000k";
                                        File local_ts_folder = new File(folderPathOfFile, localfile_hls1000k);
                                        if (!local_ts_folder.exists()) {
                                            local_ts_folder.mkdirs();
                                        }
                                        localfile_hls1000k = "/hls2000k/" + cdn[cdn.length - 2] + ".m3u8";
                                        File playlist_video = new File(folderPathOfFile, localfile_hls1000k);
                                        // The names come from the server's address, so each target
                                        // must resolve inside the content folder; if one does not,
                                        // this topic is skipped before any playlist file is
                                        // written.
                                        if (!isInside(folderPathOfFile, playlist_master)
                                                || !isInside(folderPathOfFile, localfile_hlsaudio)
                                                || !isInside(folderPathOfFile, playlist_video)) {
                                            continue;
                                        }

                                        // Point every rendition of the master playlist at the 2000k stream
                                        localfile_hls1000k = topic.getM3u8_content().replaceAll("0400k", "2000k").replaceAll("1500k", "2000k").replaceAll("0600k", "2000k").replaceAll("1000k", "2000k");

                                        if (!playlist_master.exists())
                                            playlist_master.createNewFile();
                                        // Each of the three writes has its own catch, so a failure
                                        // on one playlist (for example missing audio text) still
                                        // lets the others be written and the segment scan run.
                                        try {
                                            FileOutputStream fos = new FileOutputStream(playlist_master);
                                            fos.write(localfile_hls1000k.getBytes());
                                            fos.close();
                                        } catch (Exception e) {
                                            Log.d(TAG, "doInBackground: " + Log.getStackTraceString(e));
                                            e.printStackTrace();
                                        }
//                        m3u8 audio download
                                        if (!localfile_hlsaudio.exists())
                                            localfile_hlsaudio.createNewFile();
                                        try {

                                            byte[] audioBytes = topic.getAudio_m3u8_content().getBytes();
                                            FileOutputStream fos = new FileOutputStream(localfile_hlsaudio);
                                            fos.write(audioBytes);
                                            fos.close();
                                        } catch (Exception e) {
                                            Log.d(TAG, "doInBackground: " + Log.getStackTraceString(e));
                                            e.printStackTrace();
                                        }

                                        if (!playlist_video.exists())
                                            playlist_video.createNewFile();
                                        try {

                                            FileOutputStream fos = new FileOutputStream(playlist_video);
                                            fos.write((topic.getVideo_m3u8_content()).getBytes());
                                            fos.close();
                                        } catch (Exception e) {
                                            Log.d(TAG, "doInBackground: " + Log.getStackTraceString(e));
                                            e.printStackTrace();
                                        }

                                        // Queue the first segments of the video playlist for prefetching
                                        if (playlist_video.exists()) {
                                            FileInputStream fIn = new FileInputStream(playlist_video);
                                            InputStreamReader isr = new InputStreamReader(fIn);
                                            BufferedReader buffreader = new BufferedReader(
                                                    isr);
                                            String readString = buffreader.readLine();
                                            // With max at 2, at most the first two .ts lines of
                                            // each video playlist are queued, in playlist order.
                                            max = 2;
                                            int j = 0;
                                            while (readString != null && j < max) {
                                                // Any line containing ".ts" counts and is stored
                                                // verbatim, with no trimming or URL handling.
                                                if (readString.contains(".ts")) {
                                                    j++;
                                                    topics.add(readString);
                                                    // The folder is stored with the CDN prefix removed;
                                                    // downloadFiles later joins what remains with
                                                    // "hls1000k/" and the segment name.
                                                    paths.add(topic_folder_path.replaceAll("https://cdn.videoapp.example/elastic-transcoder/", ""));
                                                }

                                                readString = buffreader.readLine();
                                            }
                                            buffreader.close();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached even when parsing fails, so the chain always starts at index 0; with
                    // an empty queue, downloadFiles clears downloading and stops the service right
                    // away.
                    num = 0;
                    downloadFiles();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Clearing the flag lets a later start try the feed again.
                    downloading = false;
                    stopSelf();
                    DorvoVikUtils.showVolleyError(error);

                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    return CacheUtils.getAuthHeader(getApplicationContext());
                }
            };
            // 30-second timeout and zero retries, so a slow or failed feed goes straight to the
            // error listener after one attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2.0F));
            // Set before queuing, so a start delivered before the response arrives is ignored.
            downloading = true;
            queue.add(request);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
        // NOT_STICKY means the system does not recreate the service after a process kill to resume
        // the chain.
        return START_NOT_STICKY;
    }

    // Downloads the queued segments one after another, then stops the service
    private void downloadFiles() {

        try {
                String localfile_hls2000k = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dorvovik/.content";

        File filePath = new File(localfile_hls2000k);
        if (!filePath.exists()) {
            filePath.mkdirs();
            filePath.setWritable(true, true);
            filePath.setReadable(true, true);
        }
        filePath = new File(filePath, "/hls2000k");
        // This is where the recursion ends: once num has passed the last queued entry, the flag is
        // cleared and the service stops.
        if (!(num < topics.size())) {

            downloading = false;
            stopSelf();
            return;
        }
            try {
                    File ts_localfile = new File(filePath, "/" + topics.get(num));
                    // A segment already on disk, or one whose name resolves outside hls2000k, is
                    // skipped with no network call. The local copy goes under hls2000k, while the
                    // remote path uses hls1000k.
                    if (isInside(filePath, ts_localfile) && !ts_localfile.exists()) {

                        // The call is asynchronous, so only one segment download is in flight at a
                        // time; the next step starts from inside its callback.
                        ServerAPI.retrofit.create(ServerAPI.class)
                                .downlload(paths.get(num) + "hls1000k/" + topics.get(num))
                                .enqueue(new retrofit2.Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                                        try (FileOutputStream fos = new FileOutputStream(ts_localfile)) {
                                            // On an HTTP error response the body is null, so the
                                            // write throws. The catch then deletes any partial
                                            // file, which makes the exists check let a later run
                                            // fetch that segment again.
                                            IOUtils.write(response.body().bytes(), fos);
                                            Log.d(TAG, "onResponse1:");
                                        } catch (Exception e) {
                                            ts_localfile.delete();
                                            e.printStackTrace();
                                        }
                                        // num advances whether or not the write succeeded, so one
                                        // bad segment never stalls the chain.
                                        num++;
                                        downloadFiles();
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        Log.d(TAG, "onFailure: ");
                                        num++;
                                        downloadFiles();
                                    }
                                });
                    } else {
                        num++;
                        downloadFiles();
                    }
                } catch (SecurityException e) {
                    num++;
                    downloadFiles();
                    Log.e("SYNC getUpdate", "security error", e);
                } catch (Exception e) {
                    num++;
                    downloadFiles();
                    e.printStackTrace();
                }


        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            stopSelf();
        }

    }

    /**
     * True only when file's canonical path lies under base's. Canonical resolution removes ".."
     * and symlinks, and the added separator keeps a sibling such as ".content2" from matching
     * ".content".
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * The service only runs through starts; binding returns no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        // Stops the Volley dispatcher threads created for this service.
        if (queue != null)
            queue.stop();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "onTaskRemoved: ");
        super.onTaskRemoved(rootIntent);
    }
}
