/*
 * Prefetches the first HLS video segments of a set of topics into a hidden folder on external
 * storage, so playback can start from local files. The topic list comes either from the "lists"
 * intent extra or from a popular-videos GET request made with Volley. For each topic,
 * onStartCommand writes the master, audio and 2000k video playlists to disk and reads up to three
 * ".ts" segment names from the video playlist into the index-aligned topics and paths lists.
 * downloadFiles then walks those lists one segment at a time through Retrofit, driven by the num
 * cursor, and each callback advances the cursor and recurses. When the cursor passes the end, it
 * records a timestamp, starts CachingCategoryService unless the service is being destroyed, and
 * stops itself.
 */
package com.dorvovik.dorvovik.servies;

import android.app.Service;
import android.content.Context;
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

import io.paperdb.Paper;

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
import retrofit2.Callback;

public class DownloadVideosService extends Service {
    private static final String TAG = DownloadVideosService.class.getName();
    /**
     * Holds the most recently constructed instance, assigned in the constructor.
     */
    public static DownloadVideosService downloadVideosService;
    /**
     * Topics passed in through the "lists" extra; being a field, it keeps its value from an
     * earlier start when a later intent lacks the extra.
     */
    private ArrayList<Topic> topics_lists;
    /**
     * Despite its name, holds segment file lines read from playlists, such as a line ending in
     * ".ts", not Topic objects; entry i pairs with entry i of paths.
     */
    private ArrayList<String> topics;
    /**
     * Always reset to 3 before each playlist is scanned, so at most three segments per topic are
     * queued.
     */
    private int max = 4;
    /**
     * CDN folder prefix for the segment at the same index in topics, with the fixed CDN base
     * removed so it can be passed to the Retrofit download call.
     */
    private ArrayList<String> paths;
    /**
     * Set in onDestroy; once true, the end of the download chain skips writing the timestamp and
     * starting CachingCategoryService.
     */
    private boolean isUpdatingCategory = false;

    public DownloadVideosService() {

        downloadVideosService = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                // A missing or null intent leaves topics_lists unchanged rather than cleared.
                if (intent.hasExtra("lists"))
                    topics_lists = (ArrayList<Topic>) intent.getSerializableExtra("lists");
            }
            // Topic ids already handled in this response, so a topic listed twice is written and
            // queued only once.
            final ArrayList<String> ids = new ArrayList<>();
            // Both lists are rebuilt on every start, and downloadFiles indexes them in parallel by
            // num.
            topics = new ArrayList<>();
            paths = new ArrayList<>();
            // The queue is created even when topics come from the intent; it is then stopped
            // without any request added.
            final RequestQueue mRequestQueue = Volley.newRequestQueue(this);
            // Fetches page 1 of popular videos for the current language id with is_expand=1; the
            // listener below does the same per-topic work as the intent branch.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://api.videoapp.example/api/v1/get_popular_video_bytes/?language_id="
                    + HelperMethods.getLangugaeID(getApplicationContext()) + "&page=1&is_expand=1",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String data) {
                            // Only one request is ever added, so the queue is stopped as soon as
                            // the reply arrives.
                            mRequestQueue.stop();
                            // The raw body passes through DorvoVikUtils.getLanguageResponse before
                            // it is parsed as JSON with a "topics" array.
                            data = DorvoVikUtils.getLanguageResponse(data);
                            Log.d(TAG, "onResponse: " + data);
                            try {
                                JSONObject jsonBodyObject = new JSONObject(data);
                                JSONArray jsonObject = jsonBodyObject.getJSONArray("topics");
                                Category topics_category = new Category();
                                for (int i = 0; i < jsonObject.length(); i++) {
                                    Topic topic = HelperMethods.getVideoByteWithUser(jsonObject.getJSONObject(i),topics_category);
                                    // The id is recorded before the playlist check, so a later
                                    // duplicate is skipped even if it carries content the first
                                    // copy lacked.
                                    if (!ids.contains(topic.getId())) {
                                        ids.add(topic.getId());
                                        // Topics without a master playlist are skipped entirely;
                                        // no files are written and no segments are queued for
                                        // them.
                                        if (topic.getM3u8_content() == null || topic.getM3u8_content().isEmpty()) {
                                            continue;
                                        }
                                        try {
                                            String externalRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dorvovik/.content";
                                            File myDirs = new File(externalRootDir);
                                            if (!myDirs.exists()) {
                                                myDirs.mkdirs();
                                                myDirs.setWritable(true, true);
                                                myDirs.setReadable(true, true);
                                            }
                                            String videoCdn1[] = topic.getVideo_cdn().replaceAll("\\\\", "").split("/");
                                            String path = "";
                                            for (int i1 = 0; i1 < videoCdn1.length - 1; i1++) {
                                                path += videoCdn1[i1] + "/";
                                            }
                                            // The last URL part names the master playlist file,
                                            // for example "/master.m3u8".
                                            String video_file_name1 = "/" + videoCdn1[videoCdn1.length - 1];
                                            File cdnFile = new File(myDirs, video_file_name1);
                                            File audioDirs = new File(myDirs, "/hlsAudio");
                                            if (!audioDirs.exists()) {
                                                audioDirs.mkdirs();
                                            }
                                            // The folder just before the file name names the
                                            // rendition playlists; for "…/abc/master.m3u8" this
                                            // gives "hlsAudio/abc.m3u8" and, below,
                                            // "hls2000k/abc.m3u8".
                                            String video_file_name = "/hlsAudio/" + videoCdn1[videoCdn1.length - 2] + ".m3u8";
                                            File audioFile = new File(myDirs, video_file_name);
                                            File videoDirs = new File(myDirs, "/hls2000k");
                                            if (!videoDirs.exists()) {
                                                videoDirs.mkdirs();
                                            }
                                            String video_file_name_video = "/hls2000k/" + videoCdn1[videoCdn1.length - 2] + ".m3u8";
                                            File videoFile = new File(myDirs, video_file_name_video);
                                            if (!cdnFile.exists())
                                                cdnFile.createNewFile();
                                            try (FileOutputStream fOut = new FileOutputStream(cdnFile)) {
                                                // Rewrites the 0400k, 0600k, 1000k and 1500k names
                                                // in the master playlist to 2000k, so each variant
                                                // entry points at the single hls2000k playlist
                                                // stored beside it.
                                                String value = topic.getM3u8_content().replaceAll("0400k", "2000k").replaceAll("1500k", "2000k").replaceAll("0600k", "2000k").replaceAll("1000k", "2000k");
                                                fOut.write(value.getBytes());
                                                fOut.close();
                                            } catch (Exception e) {
                                                String stackTraceString = Log.getStackTraceString(e);
                                                Log.d(TAG, "doInBackground: " + stackTraceString);
                                                e.printStackTrace();
                                            }

                                            if (!audioFile.exists())
                                                audioFile.createNewFile();
                                            try (FileOutputStream fOut = new FileOutputStream(audioFile)) {
                                                // A null audio playlist makes this throw; the catch
                                                // logs it and the video playlist is still written.
                                                fOut.write(topic.getAudio_m3u8_content().getBytes());
                                                fOut.close();
                                            } catch (Exception e) {
                                                String stackTraceString = Log.getStackTraceString(e);
                                                Log.d(TAG, "doInBackground: " + stackTraceString);
                                                e.printStackTrace();
                                            }

                                            if (!videoFile.exists())
                                                videoFile.createNewFile();
                                            try (FileOutputStream fOut = new FileOutputStream(videoFile)) {
                                                fOut.write(topic.getVideo_m3u8_content().getBytes());
                                                fOut.close();
                                            } catch (Exception e) {
                                                String stackTraceString = Log.getStackTraceString(e);
                                                Log.d(TAG, "doInBackground: " + stackTraceString);
                                                e.printStackTrace();
                                            }

                                            // queue the first few segments listed in the video playlist
                                            if (videoFile.exists()) {
                                                FileInputStream inputStream = new FileInputStream(videoFile);
                                                InputStreamReader inputStreamReader =
                                                        new InputStreamReader(inputStream);
                                                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                                                String receiveString = bufferedReader.readLine();
                                                // The field is set here, before each scan, so the
                                                // cap holds no matter what value it had before.
                                                max = 3;
                                                int num = 0;
                                                // This local num is separate from the num field that
                                                // drives downloadFiles, so scanning a playlist does
                                                // not move the download cursor.
                                                while (receiveString != null && num < max) {
                                                    if (receiveString.contains(".ts")) {
                                                        topics.add(receiveString);
                                                        // Each queued segment gets its own copy of the
                                                        // folder prefix, keeping paths the same length as
                                                        // topics.
                                                        paths.add(path.replaceAll("https://cdn.videoapp.example/elastic-transcoder/", ""));
                                                        num++;
                                                    }
                                                    receiveString = bufferedReader.readLine();
                                                }
                                                bufferedReader.close();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();

                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Resets the field cursor so downloadFiles starts from the first
                            // queued segment even when a response produced none.
                            num = 0;
                            // Runs even after a JSON error; with nothing queued, downloadFiles
                            // goes straight to its finish step.
                            downloadFiles();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the service still hands off to CachingCategoryService, but
                    // without writing the last_updated timestamp.
                    mRequestQueue.stop();
                    Context context = getApplicationContext();
                    Intent intent = new Intent(context, CachingCategoryService.class);
                    try {
                        context.startService(intent);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                    // stopSelf leads to onDestroy, which sets isUpdatingCategory, so no later
                    // completion of the chain starts the caching service a second time.
                    stopSelf();
                    DorvoVikUtils.showVolleyError(error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every request carries the auth headers built by CacheUtils from the
                    // application context.
                    return CacheUtils.getAuthHeader(getApplicationContext());
                }
            };

            // A non-empty list from the intent is processed locally, with no network request.
            if (topics_lists != null && topics_lists.size() > 0) {
                for (Topic topic : topics_lists) {
                    if (topic.getM3u8_content() == null || topic.getM3u8_content().isEmpty()) {
                        continue;
                    }
                    try {
                        File tempFilmDir = Environment.getExternalStorageDirectory();
                        File baseDirs = new File(tempFilmDir.getAbsolutePath() + "/dorvovik/.content");
                        if (!baseDirs.exists()) {
                            baseDirs.mkdirs();
                            baseDirs.setWritable(true, true);
                            baseDirs.setReadable(true, true);
                        }

                        // Same derivation as in the response handler: the path prefix comes from
                        // all URL parts but the last, and the playlist names come from the last
                        // two parts.
                        String videoCdn1[] = topic.getVideo_cdn().replaceAll("\\\\", "").split("/");
                        String path = "";
                        for (int i = 0; i < videoCdn1.length - 1; i++) {
                            path += videoCdn1[i] + "/";
                        }
                        String video_file_name1 = "/" + videoCdn1[videoCdn1.length - 1];
                        File cdnFile = new File(baseDirs, video_file_name1);
                        File audioDirs = new File(baseDirs, "/hlsAudio");
                        if (!audioDirs.exists()) {
                            audioDirs.mkdirs();
                        }
                        String video_file_name = "/hlsAudio/" + videoCdn1[videoCdn1.length - 2] + ".m3u8";
                        File audioFile = new File(baseDirs, video_file_name);
                        File videoDirs = new File(baseDirs, "/hls2000k");
                        if (!videoDirs.exists()) {
                            videoDirs.mkdirs();
                        }
                        String video_file_name_video = "/hls2000k/" + videoCdn1[videoCdn1.length - 2] + ".m3u8";
                        File videoFile = new File(baseDirs, video_file_name_video);
                        if (!cdnFile.exists())
                            cdnFile.createNewFile();
                        try (FileOutputStream fOut = new FileOutputStream(cdnFile)) {
                            String value = topic.getM3u8_content().replaceAll("0400k", "2000k").replaceAll("1500k", "2000k").replaceAll("0600k", "2000k").replaceAll("1000k", "2000k");
                            fOut.write(value.getBytes());
                            fOut.close();
                        } catch (Exception e) {
                            String stackTraceString = Log.getStackTraceString(e);
                            Log.d(TAG, "doInBackground: " + stackTraceString);
                            e.printStackTrace();
                        }

                        if (!audioFile.exists())
                            audioFile.createNewFile();
                        try (FileOutputStream fOut = new FileOutputStream(audioFile)) {
                            fOut.write(topic.getAudio_m3u8_content().getBytes());
                            fOut.close();
                        } catch (Exception e) {
                            String stackTraceString = Log.getStackTraceString(e);
                            Log.d(TAG, "doInBackground: " + stackTraceString);
                            e.printStackTrace();
                        }

                        if (!videoFile.exists())
                            videoFile.createNewFile();
                        try (FileOutputStream fOut = new FileOutputStream(videoFile)) {
                            fOut.write(topic.getVideo_m3u8_content().getBytes());
                            fOut.close();
                        } catch (Exception e) {
                            String stackTraceString = Log.getStackTraceString(e);
                            Log.d(TAG, "doInBackground: " + stackTraceString);
                            e.printStackTrace();
                        }

                        if (videoFile.exists()) {
                            FileInputStream inputStream = new FileInputStream(videoFile);
                            InputStreamReader inputStreamReader =
                                    new InputStreamReader(inputStream);
                            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                            String receiveString = bufferedReader.readLine();
                            // At most three segments per topic, taken in the order they appear in
                            // the playlist.
                            max = 3;
                            int num = 0;
                            while (receiveString != null && num < max) {
                                if (receiveString.contains(".ts")) {
                                    topics.add(receiveString);
                                    paths.add(path.replaceAll("https://cdn.videoapp.example/elastic-transcoder/", ""));
                                    num++;
                                }
                                receiveString = bufferedReader.readLine();
                            }
                            bufferedReader.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

                // Only the local branch stops the queue here; in the network branch the listeners
                // stop it.
                mRequestQueue.stop();
                num = 0;
                downloadFiles();
            } else {
                // A 30-second timeout, zero retries and a 2.0 backoff multiplier mean one attempt
                // only, then the error listener runs.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        30000,
                        0,
                        2.0F));
                mRequestQueue.add(stringRequest);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }

        return START_NOT_STICKY;
    }

    /**
     * Cursor into topics and paths; each step of downloadFiles advances it by exactly one,
     * whatever the outcome.
     */
    int num = 0;

    /**
     * Handles the segment at num, then calls itself again, either directly or from a Retrofit
     * callback, so segments are fetched one at a time in list order.
     */
    private void downloadFiles() {
        try {
            File tempFilmDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dorvovik/.content");
            if (!tempFilmDir.exists()) {
                tempFilmDir.mkdirs();
                tempFilmDir.setWritable(true, true);
                tempFilmDir.setReadable(true, true);
            }
            // Segments are saved under hls2000k, next to the video playlist that names them.
            File baseDirs = new File(tempFilmDir, "/hls2000k");
            // The end case is reached once every entry has been handled, including the empty case
            // where nothing was queued.
            if (num >= topics.size()) {
                // The finish step runs only while the service is not being destroyed.
                if (!isUpdatingCategory) {
                    try {
                        // Paper stores the finish time as a string of epoch milliseconds under the
                        // key last_updated.
                        Paper.book().write("last_updated", System.currentTimeMillis() + "");
                        Log.d(TAG, "onResponseTime: " + (System.currentTimeMillis()));

                        Context context = getApplicationContext();
                        Intent intent = new Intent(context, CachingCategoryService.class);
                        try {
                            context.startService(intent);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Stops the service in both the normal and the destroyed case once the lists are
                // used up.
                stopSelf();
                return;
            }
            try {
                try {
                    String path = paths.get(num);
                    final String ts_file = topics.get(num);
                    // The playlist line is resolved under hls2000k; a line such as "seg0.ts" gives
                    // hls2000k/seg0.ts.
                    File file = new File(baseDirs, "/" + ts_file);
                    // Playlist lines whose canonical path falls outside hls2000k, such as
                    // "../x.ts", are skipped without any download.
                    if (!isInsideDirectory(baseDirs, file)) {
                        num++;
                        downloadFiles();
                    } else if (!file.exists()) {
                        ServerAPI service = ServerAPI.retrofit.create(ServerAPI.class);
                        // The request path is the segment's folder prefix plus "hls1000k/" plus
                        // the segment name, while the file is saved under hls2000k.
                        service.downlload(path + "hls1000k/" + ts_file).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                                try {
                                    // The whole segment is read into memory before it is written;
                                    // a null body throws here, and the catch still advances the
                                    // cursor.
                                    byte[] bytes = response.body().bytes();
                                    try (FileOutputStream fOut = new FileOutputStream(file)) {
                                        IOUtils.write(bytes, fOut);
                                    }
                                    Log.d(TAG, "onResponse1:");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Runs after both success and a write error, so one bad segment
                                // never stalls the chain.
                                num++;
                                downloadFiles();
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                Log.d(TAG, "onFailure: ");
                                // Network failures are logged and skipped; there is no retry.
                                num++;
                                downloadFiles();
                            }
                        });

                    } else {
                        // An existing file counts as already cached and is not downloaded again.
                        num++;
                        downloadFiles();
                    }
                } catch (SecurityException e) {
                    // A storage permission error skips this segment only, and the chain moves on.
                    num++;
                    downloadFiles();
                    Log.e("SYNC getUpdate", "security error", e);
                }
            } catch (Exception e) {
                num++;
                downloadFiles();
                e.printStackTrace();
            }
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError ends the chain and stops the service without running the finish
            // step.
            e.printStackTrace();
            stopSelf();
        }
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links, so a name that escapes dir is caught
     * even when it looks nested.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        // The added separator stops a sibling such as "hls2000kX" from passing as inside
        // "hls2000k".
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    @Override
    public void onDestroy() {
        // Any download callback that arrives after this point still finishes the chain, but skips
        // the finish step.
        isUpdatingCategory = true;
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "onTaskRemoved: ");
        super.onTaskRemoved(rootIntent);
    }
}
