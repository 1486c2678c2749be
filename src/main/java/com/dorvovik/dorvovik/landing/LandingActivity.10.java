package com.dorvovik.dorvovik.landing;
import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.dorvovik.dorvovik.Utils.CommentUtils;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.adapter.CommentArrayAdapter;
import com.dorvovik.dorvovik.data.Comment;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.full_screen_with_up_next.UpNextFragment;
import com.dorvovik.dorvovik.interfaces.ServerAPI;
import com.dorvovik.dorvovik.login.LoginFragment;
import com.dorvovik.dorvovik.servies.DwonloadVideoService;
import com.dorvovik.dorvovik.servies.UploadVideoService;
import com.dorvovik.dorvovik.vertical_player_recycler.PlayerAdapter;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import io.paperdb.Paper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class LandingActivity extends AppCompatActivity implements UpNextFragment.VideoClickListener, PlayerAdapter.OnItemClickListener, DwonloadVideoService.OnProgressUpdateListener, CommentArrayAdapter.CommentDeleteListener, CommentArrayAdapter.CommentReplyListener, Player.EventListener, View.OnClickListener, LoginFragment.LoginFragmentListener, CommentArrayAdapter.ShowLoginListener, UploadVideoService.OnProgressUpdateListener {

    private String TAG = "popularVideoPl";
    private Topic current_topic;
    private ArrayList<Comment> comments;
    private String prev_url;
    private ArrayList<String> users_like;
    private boolean isLoadingComment;
    private CommentArrayAdapter commentArrayAdapter;
    private ProgressBar progressBar;
    private Button load_previous;
    private BufferedReader reader;
    File mydir;
    String line;
    boolean nextVideo;
    RequestQueue requestQueue;
    ServerAPI api;
    private long startTime;
    private Topic previous_topic;
    private boolean isPaused;
    DownloadTsReaderFiles downloadTsFiles;
    private ExoPlayer current_exoplayer;
    private String back_path;
    private String comment_id;
    Call<ResponseBody> call;
    long tsTime;
    Handler handler_close;
    Runnable runnable_close;


    private void fetchPreviousComment() {
        if (isLoadingComment)
            return;
        if (current_topic != null)
            return;
        isLoadingComment = true;
        load_previous.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, prev_url.replaceAll("comment_id=" + comment_id + "&", ""),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse comment: " + response);
                        try {
                            response = DorvoVikUtils.getLanguageResponse(response);
                            JSONObject commentObject = new JSONObject(response);
                            if (!commentObject.isNull("previous")) {
                                prev_url = commentObject.getString("previous").replace("http:", "https:");
                                load_previous.setVisibility(View.VISIBLE);
                            } else {
                                load_previous.setVisibility(View.GONE);
                            }
                            JSONArray mJsonArray = commentObject.getJSONArray("results");
                            if (mJsonArray.length() > 0) {
                                // Older comments go to the top, oldest last inserted
                                for (int i = mJsonArray.length() - 1; i >= 0; i--) {
                                    Comment obj = CommentUtils.getCommentFromJson(mJsonArray.getJSONObject(i));
                                    obj.setTopic_defined(current_topic);
                                    if (("" + obj.getId()).equals(comment_id)) {
                                        obj.setSelected(true);
                                    } else {
                                        obj.setSelected(false);
                                    }
                                    if (users_like.contains("" + obj.getId())) {
                                        obj.setIs_liked(true);
                                    } else {
                                        obj.setIs_liked(false);
                                    }
                                    comments.add(0, obj);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        isLoadingComment = false;
                        commentArrayAdapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoadingComment = false;
                progressBar.setVisibility(View.GONE);
                DorvoVikUtils.showVolleyError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String auth_token = Paper.book().read("access_token");
                Map<String, String> headerMap = new HashMap<>();
                if (auth_token != null && !auth_token.isEmpty())
                    headerMap.put("Authorization", "Bearer " + auth_token);
                return headerMap;
            }

        };
        queue.add(stringRequest);
    }


    private void recordTimePlayed(String type) {
        long time = System.currentTimeMillis() - startTime;
        if (current_exoplayer != null)
            time = current_exoplayer.getCurrentPosition();
        Log.d(TAG, "recordTimePlayed: playtime = " + time + ", topic = " + previous_topic.getTitle());
        CacheUtils.saveVideoPlayPauseAndStopTime(this, previous_topic.getId(), time + "", "TimePlayed", type, new JSONArray());
    }

    private void showToast(String msg) {
        Toast toastDisplay = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toastDisplay.setGravity(Gravity.CENTER, 0, 0);
        toastDisplay.show();
    }

    public void readTsFileReader() {
        if (call != null && call.isExecuted() && nextVideo)
            call.cancel();
        if (downloadTsFiles != null)
            downloadTsFiles.cancel(true);
        tsTime = System.currentTimeMillis();
        try {
            line = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Skip playlist lines until the next segment entry
        while (line != null && !line.contains(".ts")) {
            try {
                Log.d(TAG, "readTsFileReader: " + line);
                line = reader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        downloadTsFiles = new DownloadTsReaderFiles();
        downloadTsFiles.execute();
    }

    private void extractM3U8(String topic_id) {
        if (topic_id != null && topic_id.length() > 0) {
            try {
                topic_id = topic_id.substring(0, topic_id.length() - 1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(this
                        .getApplicationContext());
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    "https://api.example/api/v1/get_m3u8_of_ids/?ids=" + topic_id,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "onResponse: " + response);
                            try {
                                JSONArray mJsonArray = new JSONObject(response)
                                        .getJSONArray("results");
                                File dir = Environment.getExternalStorageDirectory();
                                mydir = new File(dir.getAbsolutePath()
                                        + "/dorvovik/.content");
                                if (!mydir.exists()) {
                                    mydir.mkdirs();
                                    mydir.setWritable(true, true);
                                    mydir.setReadable(true, true);
                                }
                                for (int i = 0; i < mJsonArray.length(); i++) {
                                    JSONObject newTopic = mJsonArray
                                            .getJSONObject(i);
                                    if (JsonUtils.getJsonValueFromKey(newTopic,
                                            "question_video").contains(
                                            "transcoder/lambda/et/")) {
                                        String url = JsonUtils
                                                .getJsonValueFromKey(newTopic,
                                                        "question_video")
                                                .replaceAll("\\\\", "");
                                        String[] url_peices = url.split("/");
                                        File displayImageFile = new File(
                                                mydir,
                                                "/"
                                                        + url_peices[url_peices.length - 1]);
                                        if (!displayImageFile.exists()) {
                                            displayImageFile.createNewFile();
                                        }
                                        try {
                                            FileOutputStream mFileOutputStram2 = new
                                                    FileOutputStream(
                                                    displayImageFile);
                                            // Point every variant at the 2000k rendition
                                            String data = JsonUtils
                                                    .getJsonValueFromKey(newTopic,
                                                            "m3u8_content")
                                                    .replaceAll("0400k", "2000k")
                                                    .replaceAll("1500k", "2000k")
                                                    .replaceAll("0600k", "2000k")
                                                    .replaceAll("1000k", "2000k");
                                            mFileOutputStram2.write(data
                                                    .getBytes());
                                            mFileOutputStram2.close();
                                        } catch (Exception ex) {
                                            String stackTrace = Log
                                                    .getStackTraceString(ex);
                                            Log.d(TAG, "doInBackground: "
                                                    + stackTrace);
                                            ex.printStackTrace();
                                        }

                                    } else {
                                        String url = JsonUtils
                                                .getJsonValueFromKey(newTopic,
                                                        "question_video")
                                                .replaceAll("\\\\", "");
                                        String[] urls = url.split("/");

                                        File displayImageFile = new File(
                                                mydir,
                                                "/"
                                                        + urls[urls.length
                                                        - 1]);

                                        File hlmAudio = new File(mydir,
                                                "/hlsAudio");
                                        if (!hlmAudio.exists())
                                            hlmAudio.mkdirs();
                                        File audiofileName = new File(mydir,
                                                "/hlsAudio/"
                                                        + urls[urls.length
                                                        - 2]
                                                        + ".m3u8");
                                        File highRes = new File(mydir,
                                                "/hls2000k");
                                        if (!highRes.exists())
                                            highRes.mkdirs();
                                        File higher_res = new File(mydir,
                                                "/hls2000k/"
                                                        + urls[urls.length
                                                        - 2]
                                                        + ".m3u8");
                                        if (!displayImageFile.exists()) {
                                            displayImageFile.createNewFile();
                                        }
                                        try {
                                            FileOutputStream mFileOutputStram2 = new
                                                    FileOutputStream(
                                                    displayImageFile);
                                            String data = JsonUtils
                                                    .getJsonValueFromKey(newTopic,
                                                            "m3u8_content")
                                                    .replaceAll("0400k", "2000k")
                                                    .replaceAll("1500k", "2000k")
                                                    .replaceAll("0600k", "2000k")
                                                    .replaceAll("1000k", "2000k");
                                            mFileOutputStram2.write(data
                                                    .getBytes());
                                            mFileOutputStram2.close();
                                        } catch (Exception ex) {
                                            String stackTrace = Log
                                                    .getStackTraceString(ex);
                                            Log.d(TAG, "doInBackground: "
                                                    + stackTrace);
                                            ex.printStackTrace();
                                        }
                                        if (!audiofileName.exists())
                                            audiofileName.createNewFile();
                                        try {
                                            FileOutputStream outlow = new FileOutputStream(
                                                    audiofileName);
                                            String data = JsonUtils
                                                    .getJsonValueFromKey(newTopic,
                                                            "audio_m3u8_content");
                                            outlow.write(data.getBytes());
                                            outlow.close();
                                        } catch (Exception ex) {
                                            String stackTrace = Log
                                                    .getStackTraceString(ex);
                                            Log.d(TAG, "doInBackground: "
                                                    + stackTrace);
                                            ex.printStackTrace();
                                        }
                                        if (!higher_res.exists())
                                            higher_res.createNewFile();
                                        try {
                                            FileOutputStream outhigh = new FileOutputStream(
                                                    higher_res);
                                            String data = JsonUtils
                                                    .getJsonValueFromKey(newTopic,
                                                            "video_m3u8_content");
                                            outhigh.write(data.getBytes());
                                            outhigh.close();
                                        } catch (Exception ex) {
                                            String stackTrace = Log
                                                    .getStackTraceString(ex);
                                            Log.d(TAG, "doInBackground: "
                                                    + stackTrace);
                                            ex.printStackTrace();
                                        }


                                    }
                                }
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    0,
                    2.0f));


            requestQueue.add(stringRequest);
        }
    }

    Topic vidToDownload;

    private void checkStoragePermissionAndDownloadVideo(Topic topic) {

        if (ContextCompat.checkSelfPermission(LandingActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            vidToDownload = topic;
            ActivityCompat.requestPermissions(LandingActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    10101);

        } else {
            startVideoDownload(topic);
        }
    }

    ImageView vb_image;
    private RelativeLayout download_progress;
    ProgressBar progress_uploading;
    TextView upper_title;
    Button close;

    @Override
    public void onProgressUpdate(final int progress, final String upperTitle, final boolean isComplete, final String imagePath) {
        try {
            LandingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (download_progress != null && download_progress.getVisibility() == View.GONE) {
                        download_progress.setVisibility(View.VISIBLE);
                        vb_image.setImageURI(Uri.parse(imagePath));
                    }
                    if (upper_title != null)
                        upper_title.setText(upperTitle);
                    if (progress_uploading != null) {
                        if (progress > 0) {
                            progress_uploading.setVisibility(View.VISIBLE);
                            progress_uploading.setProgress(progress);
                        } else
                            progress_uploading.setVisibility(View.INVISIBLE);
                    }
                    if (isComplete) {
                        if (handler_close != null && runnable_close != null) {
                            handler_close.postDelayed(runnable_close, 5000);
                        }
                        if (close != null) close.setVisibility(View.VISIBLE);
                        if (progress_uploading != null) progress_uploading.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorUpload(final String upperTitle) {
        try {
            LandingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (download_progress != null && download_progress.getVisibility() == View.GONE)
                        download_progress.setVisibility(View.VISIBLE);
                    if (upper_title != null)
                        upper_title.setText(upperTitle);
                    if (close != null) close.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class DownloadTsReaderFiles extends
            AsyncTask<Void, Boolean, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (!isPaused) {
                Boolean is_file_downloaded = false;
                try {
                    if (line != null) {
                        if (line.contains(".ts")) {
                            if (mydir == null) {
                                File dir = Environment.getExternalStorageDirectory();
                                mydir = new File(dir.getAbsolutePath() + "/dorvovik/.content");
                                if (!mydir.exists()) {
                                    mydir.mkdirs();
                                    mydir.setWritable(true, true);
                                    mydir.setReadable(true, true);
                                }
                            }
                            final File ts_localfile;
                            if (current_topic != null && current_topic.getVideo_cdn() != null && current_topic.getVideo_cdn().contains("transcoder/lambda/et/")) {
                                ts_localfile = new File(mydir, line);

                            } else {
                                ts_localfile = new File(mydir, "/hls2000k/" + line);
                            }

                            if (!isWithinDirectory(mydir, ts_localfile)) {
                                publishProgress(false);
                                return is_file_downloaded;
                            }

                            if (ts_localfile.exists()) {
                                publishProgress(true);
                            } else {
                                if (api == null)
                                    api = ServerAPI.retrofit.create(ServerAPI.class);
                                if (current_topic != null && current_topic.getVideo_cdn() != null && current_topic.getVideo_cdn().contains("transcoder/lambda/et/")) {
                                    call = api.downlload(back_path.replace("https://cdn.example/elastic-transcoder/", "") + line);
                                } else {
                                    call = api.downlload(back_path.replace("https://cdn.example/elastic-transcoder/", "") + "hls1000k/" + line);
                                }
                                call.enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                                        try {
                                            FileOutputStream fos = new FileOutputStream(ts_localfile);
                                            IOUtils.write(response.body().bytes(), fos);
                                            Log.d(TAG, "doInBackground: ");
                                            publishProgress(true);
                                        } catch (Exception e) {
                                            publishProgress(false);
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        publishProgress(false);
                                    }
                                });
                            }
                        } else {
                            publishProgress(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return is_file_downloaded;
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Boolean... result) {
            if (result[0]) {
                Log.d(TAG, "doInBackground: " + line);
                readTsFileReader();
            } else {
                // Segment download failed: fall back to streaming from the CDN
                cancel(true);
                setExoPlayerFromCdn(current_topic.getQuestion_video());

            }
            super.onProgressUpdate(result);
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }

        private boolean isWithinDirectory(File base, File file) throws IOException {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        }
    }

    @Override
    public void onClick(View view) {


    }

    public void goToNext() {


    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }


    @Override
    public void onIsPlayingChanged(boolean isPlaying) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onItemClicked(int position, String itemImage) {

    }

}
