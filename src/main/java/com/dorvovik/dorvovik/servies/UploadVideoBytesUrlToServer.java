/*
 * Turns an already uploaded video and thumbnail into a published topic. Each start reads the
 * storage keys, local files and metadata from the intent, builds the media URLs and posts them to
 * a topic-creation endpoint through a lazily created Volley queue, showing progress in
 * notification id 1. On success the local files are deleted, the returned topic id and CDN value
 * are saved with Paper, the notification is updated and SensorService is started. On failure the
 * notifications are cancelled and any error text is posted to a log endpoint. Every path ends with
 * stopSelf(startId) for the start that began it.
 */
package com.dorvovik.dorvovik.servies;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.JsonUtils;

import io.paperdb.Paper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadVideoBytesUrlToServer extends Service {
    /**
     * Tag used by the Log.d calls when the local files are deleted.
     */
    private String TAG = "UploadVideoBytesUrl";
    /**
     * Per-start values written by onStartCommand. Any start replaces them, and getStringExtra
     * returns null for an extra that is absent, so the initial defaults do not survive a start.
     */
    String video_key, thumbnail_key, duration = "", videoUrl = "", thumbnailUrl = "", languageId = "1", title = "";
    /**
     * Local copies of the media, passed in as Serializable File extras and deleted after the
     * server accepts the topic.
     */
    File videoFile , thumnailFile;
    /**
     * The manager and builder are shared between onStartCommand and the Volley callbacks, which
     * rebuild and re-post the same notification id 1.
     */
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    /**
     * Created on first use by getRequestQueue and stopped and cleared in onDestroy, so a later
     * start builds a fresh queue.
     */
    private RequestQueue requestQueue;

    /**
     * Android creates services through a public no-argument constructor, so this one must stay.
     */
    public UploadVideoBytesUrlToServer() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * Any exception here, such as a null intent or an extra of the wrong type, falls through to
     * the catch. The catch shows an error notification and reports the stack trace.
     * START_NOT_STICKY means a process kill does not restart the upload.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        try {
            video_key = intent.getStringExtra("aws_file_key");
            videoFile = (File) intent.getSerializableExtra("aws_video_file");

            thumbnail_key = intent.getStringExtra("aws_thumb_key");
            thumnailFile = (File) intent.getSerializableExtra("aws_thumbnail_file");

            duration = intent.getStringExtra("duration");
            languageId = intent.getStringExtra("languageId");
            title = intent.getStringExtra("title");

            videoUrl = "https://media-uploads.example/"+video_key;
            thumbnailUrl = "https://media-uploads.example/"+thumbnail_key;

            notificationBuilder = new NotificationCompat.Builder(this, "DorvoVik");
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Android O and later need a notification channel, so this branch creates one and
            // binds the builder to it. The older branch instead shows a fixed progress bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                notificationBuilder.setAutoCancel(true)
                        .setOngoing(true)
                        .setWhen(System.currentTimeMillis())
                        .setColor(Color.RED)
                        .setOnlyAlertOnce(true)
                        .setContentTitle("Uploading")
                        .setContentText("Video Byte is getting ready")
                        .setSmallIcon(R.drawable.ic_notification_bolo);

                int importance = NotificationManager.IMPORTANCE_HIGH;

                // Re-creating a channel with an existing id does not add a second channel, so
                // doing this on every start is harmless.
                NotificationChannel notificationChannel = new NotificationChannel("com.dorvovik.dorvovik", "Notification", importance);
                notificationChannel.setDescription("Bolo Indya");
                notificationChannel.setLightColor(Color.RED);
                notificationBuilder.setChannelId("com.dorvovik.dorvovik");

                notificationManager.createNotificationChannel(notificationChannel);
                notificationManager.notify(1, notificationBuilder.build());
            } else {
                notificationBuilder.setAutoCancel(true)
                        .setOngoing(true)
                        .setWhen(System.currentTimeMillis())
                        .setColor(Color.RED)
                        .setChannelId("Bolo Indya")
                        .setOnlyAlertOnce(true)
                        .setContentTitle("Uploading")
                        .setContentText("Video Byte is getting ready")
                        .setProgress(100, 95, false)
                        .setSmallIcon(R.drawable.ic_notification_bolo);

                notificationManager.notify(1, notificationBuilder.build());
            }

                // The start id is passed on so the callbacks stop only this start.
                addVideoBytes(startId);
        } catch (Exception e) {
            // Builder and manager are rebuilt because the exception may have been thrown before
            // either was assigned above.
            notificationBuilder = new NotificationCompat.Builder(this, "DorvoVik");
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder.setAutoCancel(true)
                        .setOngoing(false)
                        .setWhen(System.currentTimeMillis())
                        .setColor(Color.RED)
                        .setContentTitle("Internal Error")
                        .setContentText("Oops! We hate to say but Video byte could not be created. Please try again after few minutes.")
                        .setSmallIcon(R.drawable.ic_notification_bolo);

                int importance = NotificationManager.IMPORTANCE_HIGH;

                NotificationChannel notificationChannel = new NotificationChannel("com.dorvovik.dorvovik", "Notification", importance);
                notificationChannel.setDescription("Bolo Indya");
                notificationChannel.setLightColor(Color.RED);
                notificationBuilder.setChannelId("com.dorvovik.dorvovik");

                notificationManager.createNotificationChannel(notificationChannel);
                notificationManager.notify(1, notificationBuilder.build());
            } else {
                notificationBuilder.setAutoCancel(true)
                        .setOngoing(false)
                        .setWhen(System.currentTimeMillis())
                        .setColor(Color.RED)
                        .setChannelId("Bolo Indya")
                        .setContentTitle("Internal Error")
                        .setContentText("Oops! We hate to say but Video byte could not be created. Please try again after few minutes.")
                        .setProgress(0, 0, false)
                        .setSmallIcon(R.drawable.ic_notification_bolo);

                notificationManager.notify(1, notificationBuilder.build());

            }
            // sendErrorLogToServer calls stopSelf itself once its request finishes, so the service
            // is not stopped here.
            sendErrorLogToServer(Log.getStackTraceString(e), startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stopping the queue drops its pending requests before the service goes away.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Shared by both request methods, so the topic request and the error log use one queue.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service, so binding is refused.
        return null;
    }

    /**
     * Copies the shared fields into finals so the anonymous request keeps this start's values even
     * if a later onStartCommand overwrites the fields while the request is in flight.
     */
    private void addVideoBytes(final int requestStartId) {
        final RequestQueue queue = getRequestQueue();
        final File requestVideoFile = videoFile;
        final File requestThumbnailFile = thumnailFile;
        final String requestVideoUrl = videoUrl, requestThumbnailUrl = thumbnailUrl,
                requestLanguageId = languageId, requestDuration = duration, requestTitle = title;

        StringRequest request = new StringRequest(Request.Method.POST,  "https://www.videoapp.example/api/v1/create_topic",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // delete files
                        try {
                            // The files are deleted before the response is parsed, so they are
                            // gone even when the JSON below turns out to be malformed.
                            if(requestVideoFile.exists()){
                                if(requestVideoFile.delete()){
                                    Log.d(TAG, "deleted video" );
                                }
                            }
                            if(requestThumbnailFile.exists()){
                                if(requestThumbnailFile.delete()){
                                    Log.d(TAG, "deleted thumbnail" );
                                }
                            }

                            // Paper must be initialised before book() is used. The response must
                            // hold a "topic" object with an integer "id", or a JSONException sends
                            // control to the catch.
                            Paper.init(getApplicationContext());
                            JSONObject jsonObject = new JSONObject(response);
                            jsonObject = jsonObject.getJSONObject("topic");

                            // The numeric id is stored as text, for example 42 becomes "42".
                            String topic_id = jsonObject.getInt("id") + "";
                            String video_cdn = JsonUtils.getJsonValueFromKey(jsonObject,"video_cdn");

                            Paper.book().write("topic_id", topic_id);
                            Paper.book().write("video_cdn",video_cdn);

                            // Re-posting under id 1 replaces the "Uploading" notification instead
                            // of adding a new one.
                            notificationBuilder.setContentTitle("Preparing Video byte");
                            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText("We will notify you once it is published."));
                            notificationBuilder.setContentText("We will notify you once it is published.");
                            notificationBuilder.setProgress(0,0,false);
                            notificationBuilder.setOngoing(false);
                            notificationManager.notify(1, notificationBuilder.build());

                            // SensorService is started before this start stops, so the follow-up
                            // work does not depend on this service staying alive.
                            Context context = getApplicationContext();
                            context.startService(new Intent(context, SensorService.class));
                            stopSelf(requestStartId);
                        } catch(Exception e) {
                            // cancelAll removes every notification this app has posted, not only
                            // id 1.
                            if (notificationManager != null) {
                                notificationManager.cancelAll();
                            }
                            e.printStackTrace();
                            stopSelf(requestStartId);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Send Error Response
                if (error != null && error.networkResponse != null) {
                    try {
                        String errorRes = new String(error.networkResponse.data,"UTF-8");
                        notificationManager.cancelAll();
                        sendErrorLogToServer(errorRes, requestStartId);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (notificationManager != null) {
                        notificationManager.cancelAll();
                    }
                    stopSelf(requestStartId);
                }
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> defaultParams = new HashMap<>();
                defaultParams.put("question_video",requestVideoUrl);
                defaultParams.put("language_id",requestLanguageId);
                defaultParams.put("question_image",requestThumbnailUrl);
                defaultParams.put("media_duration",requestDuration);
                defaultParams.put("title",requestTitle);
                defaultParams.put("category_id","58");
                defaultParams.put("is_vb","1");
                return defaultParams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String token = Paper.book().read("access_token");
                Map<String, String> defaultHeaders = new HashMap<>();
                // The Authorization header is added only when a non-empty token is stored,
                // otherwise the request goes without it.
                if (token != null && !token.isEmpty())
                    defaultHeaders.put("Authorization", "Bearer " + token);
                return defaultHeaders;
            }
        };
        // Volley runs the callbacks above on the main thread, so they may touch the notification
        // and stop the service directly.
        queue.add(request);
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            notificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Posts free-text error details and stops the given start whether the post succeeds or fails.
     */
    private void sendErrorLogToServer(final String logDetails, final int logStartId) {
        try {

            final RequestQueue queue = getRequestQueue();

            StringRequest request = new StringRequest(Request.Method.POST, "https://www.videoapp.example/api/v1/save_android_logs/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Both outcomes keep the error notification posted by
                            // onStartCommand's catch, and then stop the service.
                            stopSelf(logStartId);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    stopSelf(logStartId);
                }
            }
            ) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Initialised here because this can run from onStartCommand's catch before any
                    // other code has called Paper.init.
                    Paper.init(getApplicationContext());
                    String token = Paper.book().read("access_token");
                    Map<String, String> defaultHeaders = new HashMap<>();
                    if (token != null && !token.isEmpty())
                        defaultHeaders.put("Authorization", "Bearer " + token);
                    return defaultHeaders;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> defaultParams = new HashMap<>();
                    defaultParams.put("error_log", logDetails);
                    return defaultParams;
                }
            };
            // 30-second timeout with zero retries, so the backoff multiplier of 2 never takes
            // effect and the log is sent at most once.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2));
            queue.add(request);

        } catch (Exception e) {
            // If building or queueing the request throws, no callback will ever run, so the start
            // is stopped here instead.
            e.printStackTrace();
            stopSelf(logStartId);
        }
    }
}
