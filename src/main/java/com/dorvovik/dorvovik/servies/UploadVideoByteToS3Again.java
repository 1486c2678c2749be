/*
 * Uploads a recorded video and then its thumbnail to an S3 bucket, then registers both with the
 * backend as a new topic, showing progress in one notification with id 1. onCreate prepares the
 * Cognito credentials, the S3 client and the TransferUtility. onStartCommand reads the keys and
 * files from the intent and starts the video upload. When the video upload completes, the
 * thumbnail upload starts, and when that completes, addVideoBytes posts the topic. The listeners
 * and request callbacks share the service's fields, mainly notificationBuilder,
 * notificationManager, uploadObserver and errorNotified. Failures are written to a log file that
 * is itself uploaded, posted to a logging endpoint, or handed with the same extras to another
 * service.
 */
package com.dorvovik.dorvovik.servies;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobile.client.results.SignInResult;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoDeviceHelper;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.JsonUtils;

import io.paperdb.Paper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadVideoByteToS3Again extends Service {
    /**
     * Created in onStartCommand and then changed in place by every listener and callback, so each
     * update keeps the earlier settings and only swaps text, progress or the ongoing flag.
     */
    NotificationCompat.Builder notificationBuilder;
    /**
     * Both files come from the intent and are deleted only after create_topic succeeds; on other
     * paths they stay on disk so sendToAnotherService can pass them on.
     */
    File videoFile;
    File thumnailFile;
    AmazonS3Client s3;
    TransferUtility transferUtility;
    /**
     * Holds whichever transfer started last: first the video, then the thumbnail, then possibly a
     * log file; onTaskRemoved cancels only the one held here.
     */
    TransferObserver uploadObserver;
    private String TAG = "UploadVideoByteAgain";
    String duration = "";
    String video_key;
    String thumbnail_key;
    /**
     * Built in onStartCommand from the upload keys and sent to create_topic as question_video and
     * question_image.
     */
    String videoUrl = "";
    String thumbnailUrl = "";
    /**
     * The default only lasts until onStartCommand, because getStringExtra returns null for a
     * missing extra and that null overwrites it.
     */
    String languageId = "1";
    String title = "";
    NotificationManager notificationManager;
    /**
     * Created lazily by getRequestQueue, shared by the create_topic and log requests, and stopped
     * in onDestroy.
     */
    RequestQueue volleyQueue;
    /**
     * Set once an error notification is showing, so that the callbacks in sendErrorLogToServer
     * leave it visible instead of cancelling every notification.
     */
    boolean errorNotified = false;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started with startService, never bound, so it returns no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "created");
        // Any exception here is only printed. transferUtility then stays null, so the upload call
        // in onStartCommand throws and the error notification branch runs.
        try {
            //Getting awsCredentials from aws cognito for media upload
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(getApplicationContext(), "YOUR_IDENTITY_POOL_ID", Regions.US_EAST_1);

            ClientConfiguration configuration =  new ClientConfiguration();
            configuration.setMaxErrorRetry(5);
            configuration.setConnectionTimeout(60000);
            configuration.setSocketTimeout(60000);
            configuration.setProtocol(Protocol.HTTP);

            s3 = new AmazonS3Client(credentialsProvider);
            // initialize reports through its callback, and sign-in is attempted only from the
            // success branch.
            AWSMobileClient.getInstance().initialize(getApplicationContext(), new Callback<UserStateDetails>() {
                @Override
                public void onResult(UserStateDetails userStateDetails) {
                    Log.i(TAG, "AWSMobileClient initialized. User State is " + userStateDetails.getUserState());
                    AWSMobileClient.getInstance().signIn("YOUR_USERNAME", "YOUR_PASSWORD", null, new Callback<SignInResult>() {

                        @Override
                        public void onResult(final SignInResult signInResult) {
                            // The sign-in result is handled on the UI thread, and each case of the
                            // switch only breaks, so the log line is its only effect.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "Sign-in callback state: " + signInResult.getSignInState());
                                    switch (signInResult.getSignInState()) {
                                        case DONE:
                                            break;
                                        case SMS_MFA:
                                            break;
                                        case NEW_PASSWORD_REQUIRED:
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(final Exception e) {
                            Log.e(TAG, "Sign-in failed", e);
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "AWSMobileClient initialization failed", e);
                }
            });
            // Built right after initialize is called, without waiting for its callback, using the
            // configuration AWSMobileClient holds at that moment.
            transferUtility = TransferUtility.builder()
                    .context(getApplicationContext())
                    .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                    .s3Client(s3)
                    .build();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            video_key = intent.getStringExtra("aws_file_key");
            videoFile = (File) intent.getSerializableExtra("aws_video_file");
            thumbnail_key = intent.getStringExtra("aws_thumb_key");
            thumnailFile = (File) intent.getSerializableExtra("aws_thumbnail_file");
            duration = intent.getStringExtra("duration");
            languageId = intent.getStringExtra("languageId");
            title = intent.getStringExtra("title");
            // Each public URL is the fixed prefix plus the same key used for the upload, so the
            // server gets addresses of the objects this service writes.
            videoUrl = "https://media.example/"+video_key;
            thumbnailUrl = "https://media.example/"+thumbnail_key;

            // The listener reads notificationBuilder and notificationManager, which are assigned
            // just below this call. PublicRead lets those plain URLs be fetched.
            uploadObserver = transferUtility.upload(
                    "example-media-bucket",
                    video_key,
                    videoFile, CannedAccessControlList.PublicRead);
            uploadObserver.setTransferListener(new UploadVideoListener());

            notificationBuilder = new NotificationCompat.Builder(this, "DorvoVik");
            //build custom notification
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android 8.0 (API 26) a notification needs a channel, so the channel is created
            // before notify; creating it again with the same id only updates it. Below that level,
            // NotificationCompat ignores the channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder.setAutoCancel(true)
                        .setOngoing(true)
                        .setWhen(System.currentTimeMillis())
                        .setOnlyAlertOnce(true)
                        .setColor(Color.RED)
                        .setContentTitle("Uploading")
                        .setContentText("Video Byte is getting processed")
                        .setSmallIcon(R.drawable.ic_notification_bolo);

                NotificationChannel notificationChannel = new NotificationChannel("com.dorvovik.dorvovik", "Notification", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("Bolo Indya");
                notificationChannel.setLightColor(Color.RED);
                notificationBuilder.setChannelId("com.dorvovik.dorvovik");
                notificationManager.createNotificationChannel(notificationChannel);

                // Every notify in this class uses id 1, so each progress or status update replaces
                // the same notification.
                notificationManager.notify(1, notificationBuilder.build());
            } else {
                notificationBuilder.setAutoCancel(true)
                        .setOngoing(true)
                        .setWhen(System.currentTimeMillis())
                        .setColor(Color.RED)
                        .setOnlyAlertOnce(true)
                        .setChannelId("Bolo Indya")
                        .setContentTitle("Uploading")
                        .setContentText("Video Byte is getting processed")
                        .setSmallIcon(R.drawable.ic_notification_bolo);
                notificationManager.notify(1, notificationBuilder.build());
            }
        } catch (Exception e) {
            // Reached when reading the extras or starting the upload throws, for example when
            // transferUtility is null. It shows a non-ongoing error notification, sets
            // errorNotified, and posts the stack trace.
            notificationBuilder = new NotificationCompat.Builder(this, "DorvoVik");
            //build custom notification
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder.setAutoCancel(true)
                        .setOngoing(false)
                        .setWhen(System.currentTimeMillis())
                        .setColor(Color.RED)
                        .setOnlyAlertOnce(true)
                        .setContentTitle("Internal Error")
                        .setContentText("Oops! We hate to say but Video byte could not be created. Please try again after few minutes.")
                        .setSmallIcon(R.drawable.ic_notification_bolo);
                NotificationChannel notificationChannel = new NotificationChannel("com.dorvovik.dorvovik", "Notification", NotificationManager.IMPORTANCE_HIGH);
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
                        .setOnlyAlertOnce(true)
                        .setChannelId("Bolo Indya")
                        .setContentTitle("Internal Error")
                        .setContentText("Oops! We hate to say but Video byte could not be created. Please try again after few minutes.")
                        .setSmallIcon(R.drawable.ic_notification_bolo);
                notificationManager.notify(1, notificationBuilder.build());
            }
            e.printStackTrace();
            String stackTraceString = Log.getStackTraceString(e);
            errorNotified = true;
            sendErrorLogToServer(stackTraceString);
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it, so an
        // interrupted upload is not restarted automatically.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stopping halts the queue's dispatcher threads. Nulling the field lets getRequestQueue
        // build a new queue if it is called again.
        if (volleyQueue != null) {
            volleyQueue.stop();
            volleyQueue = null;
        }
        super.onDestroy();
    }

    private RequestQueue getRequestQueue() {
        if (volleyQueue == null) {
            volleyQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return volleyQueue;
    }

    /**
     * Called only from UploadThumbnailListener once the thumbnail upload completes, so both URLs
     * sent here point at objects that were fully uploaded.
     */
    private void addVideoBytes() {
        RequestQueue requestQueue = getRequestQueue();
        StringRequest registerUserRequest = new StringRequest(Request.Method.POST, "https://api.example/api/v1/create_topic", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                try {
                    // The local copies are removed only after the server has answered with
                    // success.
                    if (videoFile.exists()) {
                        if (videoFile.delete()) {
                            Log.d(TAG, "deleted video");
                        }
                    }
                    if (thumnailFile.exists()) {
                        if (thumnailFile.delete()) {
                            Log.d(TAG, "deleted thumbnail");
                        }
                    }
                    // The response must hold a "topic" object with an integer "id". A missing key
                    // throws JSONException, which lands in the catch and turns the notification
                    // into the error message.
                    Paper.init(getApplicationContext());
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("topic");
                    String videoUrl = JsonUtils.getJsonValueFromKey(data, "video_cdn");
                    String topicId = data.getInt("id") + "";
                    // The topic id and the server's video_cdn value are kept in Paper's default
                    // book. The local videoUrl shadows the field that was sent.
                    Paper.book().write("topic_id", topicId);
                    Paper.book().write("video_cdn", videoUrl);
                    notificationBuilder.setContentTitle("Preparing Video byte");
                    notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText("We will notify you once it is published."));
                    notificationBuilder.setContentText("We will notify you once it is published.");
                    notificationBuilder.setProgress(0, 0, false);
                    notificationBuilder.setOngoing(false);
                    notificationManager.notify(1, notificationBuilder.build());
                    // After success, SensorService is started and this service stops itself.
                    Context context = getApplicationContext();
                    Intent sensorIntent = new Intent(context, SensorService.class);
                    context.startService(sensorIntent);
                    stopSelf();
                } catch (Exception e) {
                    e.printStackTrace();
                    notificationBuilder.setContentTitle("Internal Error");
                    notificationBuilder.setContentText("Oops! We hate to say but Video byte could not be created. Please try again after few minutes.");
                    notificationBuilder.setProgress(0, 0, false);
                    notificationBuilder.setOngoing(false);
                    notificationManager.notify(1, notificationBuilder.build());
                    stopSelf();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    // If the server sent a response body, it is only written through appendLog. If
                    // there is no response, as with a timeout or no connection, the upload data is
                    // passed to UploadVideoBytesUrlToServer instead.
                    if (volleyError != null && volleyError.networkResponse != null) {
                        try {
                            String errorResponse = new String(volleyError.networkResponse.data, "UTF-8");
                            // The class given here is where appendLog hands the upload data if
                            // writing or uploading the log fails.
                            appendLog("Error In create_topic Api : "+errorResponse, UploadVideoBytesUrlToServer.class);
                            Log.e("error_message", errorResponse);
                        } catch (UnsupportedEncodingException e) {
                        }
                    } else {
                        sendToAnotherService(UploadVideoBytesUrlToServer.class);
                    }
                } catch (Exception e) {
                    sendToAnotherService(UploadVideoBytesUrlToServer.class);
                    e.printStackTrace();
                    stopSelf();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these pairs as the form body of the POST. category_id and is_vb are
                // fixed for every request; the other five come from the intent.
                Map<String, String> params = new HashMap<>();
                params.put("question_video", videoUrl);
                params.put("language_id", languageId);
                params.put("question_image", thumbnailUrl);
                params.put("media_duration", duration);
                params.put("title", title);
                params.put("category_id", "58");
                params.put("is_vb", "1");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The Bearer header is added only when the stored token is non-null and non-empty;
                // otherwise the request goes out with no Authorization header.
                String access_token = Paper.book().read("access_token");
                Map headers = new HashMap();
                if (null != access_token && !access_token.isEmpty()) {
                    headers.put("Authorization", "Bearer " + access_token);
                }
                return headers;
            }
        };
        requestQueue.add(registerUserRequest);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            // When the app's task is removed, all notifications are cleared and the transfer
            // currently held in uploadObserver is cancelled. An exception here, such as a null
            // observer when no upload started, is only printed.
            notificationManager.cancelAll();
            transferUtility.cancel(uploadObserver.getId());
            super.onTaskRemoved(rootIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives events for the video upload and chains the thumbnail upload once it completes.
     */
    private class UploadVideoListener implements TransferListener {

        @Override
        public void onError(int id, Exception e) {
            try {
                Log.e(TAG, "onError: " + id, e);
                notificationBuilder.setContentTitle("Internal Error");
                notificationBuilder.setContentText("Oops! We hate to say but Video byte could not be created. Please try again after few minutes.");
                notificationBuilder.setProgress(0, 0, false);
                notificationBuilder.setOngoing(false);
                notificationManager.notify(1, notificationBuilder.build());
                String stackTraceString = Log.getStackTraceString(e);
                errorNotified = true;
                sendErrorLogToServer(stackTraceString);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        @Override
        public void onProgressChanged(int id, long current, long total) {
            // The cast to float avoids integer division, which would read 0 until the very end.
            // For example, 2,500,000 of 10,000,000 bytes gives 0.25 × 100 = 25, shown as "Video
            // Byte is uploading 25%" with the bar at 25 of 100.
            int done = (int) (((float) current / total) * 100);
            try {
                Log.d(TAG, String.format("onProgressChanged: %d, total: %d, current: %d, percent: %d", id, total, current, done));
                notificationBuilder.setContentText(String.format("Video Byte is uploading %d", done)+"%");
                notificationBuilder.setProgress(100, done, false);
                notificationManager.notify(1, notificationBuilder.build());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
            // Only COMPLETED acts here; every other state is ignored. Starting the thumbnail
            // upload replaces uploadObserver, and if starting fails, the error goes to appendLog
            // with UploadVideoByteThumbnailToS3 as the fallback service.
            if (TransferState.COMPLETED == newState) {
                try {
                    uploadObserver = transferUtility.upload(
                            "example-media-bucket",
                            thumbnail_key,
                            thumnailFile,
                            CannedAccessControlList.PublicRead);
                    uploadObserver.setTransferListener(new UploadThumbnailListener());
                } catch (Exception ex) {
                    String stackTraceString = Log.getStackTraceString(ex);
                    appendLog("Error In Uploading Thumbnail To S3 : "+stackTraceString, UploadVideoByteThumbnailToS3.class);
                }
            }
        }
    }

    /**
     * Receives events for the thumbnail upload. Its errors go only to appendLog and never show the
     * error notification.
     */
    private class UploadThumbnailListener implements TransferListener {
        @Override
        public void onError(int id, Exception e) {
            try {
                String stackTraceString = Log.getStackTraceString(e);
                appendLog("Error In Uploading Thumbnail To S3 : "+stackTraceString, UploadVideoByteThumbnailToS3.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onProgressChanged(int id, long current, long total) {
            int done = (int) (((float) current / total) * 100);
            try {
                notificationBuilder.setContentText(String.format("Video Byte is getting ready"));
                // The bar is indeterminate, so the computed percentage is not shown; only the text
                // changes.
                notificationBuilder.setProgress(100, done, true);
                notificationManager.notify(1, notificationBuilder.build());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
            if (TransferState.COMPLETED == newState) {
                Log.d(TAG, "onStateChanged: " + id + ", " + newState);
                notificationBuilder.setContentText(String.format("Video Byte is getting ready"));
                // With indeterminate set to true, the value 80 does not change the bar. The
                // notification only says the byte is getting ready while create_topic is posted.
                notificationBuilder.setProgress(100, 80, true);
                notificationManager.notify(1, notificationBuilder.build());
                addVideoBytes();
            }
        }
    }

    /**
     * Writes text to a per-user log file on external storage, then uploads that file. Whatever the
     * outcome, the service ends up stopped: on completion, through sendErrorLogToServer, or in the
     * catch below.
     */
    public void appendLog(final String text, final Class cls)
    {
        try
        {
            File root = Environment.getExternalStorageDirectory();
            File dir = new File (root.getAbsolutePath() + "/dorvovik" + "/logs");
            if(!dir.exists()) {
                dir.mkdirs();
            }
            // The name combines the cached profile name, the cached user id and
            // DorvoVikUtils.getDate(); the leading slash still resolves to a child of dir.
            File logFile = new File(dir,
                    "/"+ CacheUtils.getUserProfileNameFromCache(UploadVideoByteToS3Again.this) + "-"+ CacheUtils.getUserIdFromCache(getApplicationContext()) + "-"+DorvoVikUtils.getDate() + ".txt");
            try {
                // delete log files older than three days
                File mydir = dir;
                // The age limit is 1000 × 60 × 60 × 24 × 3 = 259,200,000 ms (three days), which
                // fits in an int. Every file in the folder older than that is deleted, whoever it
                // belongs to. If listFiles returns null, the NullPointerException is caught and
                // pruning is skipped.
                File fl[] = mydir.listFiles();
                for(int i=0;i<fl.length;i++){
                    if(new Date().getTime() - fl[i].lastModified() > (1000 * 60 * 60 * 24 * 3)){
                        fl[i].delete();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (!logFile.exists())
            {
                logFile.createNewFile();
            }
            //BufferedWriter for performance, true to set append to file flag
            String androidVersion = "";
            try {
                androidVersion += Build.VERSION.SDK_INT;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // The writer opens in append mode, so each call adds a block to the same file: a
            // separator line, user details, date and time, device name, SDK level, app version,
            // then the text.
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append("=======================================================================\n" + "User Details : " + CacheUtils.getUserProfileNameFromCache(getApplicationContext()) + "-" + CacheUtils.getUserIdFromCache(getApplicationContext()) + "\n" + "Date And Time : " + DorvoVikUtils.getDateTime() + "\n" + "Device name : " + CognitoDeviceHelper.getDeviceName() + "\n" + "Android Version : " + androidVersion + "\n" + "Current Apk Version : 3.1.7" + "\n" + text);
            buf.newLine();
            buf.close();
            final String finalAndroidVersion = androidVersion;
            uploadObserver = transferUtility.upload(
                    "example-media-bucket",
                    "logs/" + DorvoVikUtils.getDate()+"/"+logFile.getName(),
                    logFile,
                    CannedAccessControlList.Private);
            uploadObserver.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState newState) {
                    // A completed log upload cancels every notification, including an error
                    // notification already shown, and stops the service.
                    if (TransferState.COMPLETED == newState) {
                        notificationManager.cancelAll();
                        stopSelf();
                    }
                }

                @Override
                public void onProgressChanged(int id, long current, long total) {

                }

                @Override
                public void onError(int id, Exception ex) {
                    // If the log upload fails, the text goes to the logging endpoint with device,
                    // SDK and app version details but without the cached user name and id.
                    sendErrorLogToServer("\n" + "Device name : " + CognitoDeviceHelper.getDeviceName() + "\n" + "Android Version : " + finalAndroidVersion + "\n" + "Current Apk Version : 3.1.7" + "\n" + text);
                }
            });
        }
        catch (Exception ex){
            // If the log cannot be written or its upload cannot start, the upload data goes to cls
            // and this service stops.
            ex.printStackTrace();
            sendToAnotherService(cls);
            stopSelf();
        }
    }

    /**
     * Posts text as error_log to the logging endpoint. Every outcome, whether success, error
     * response or failure to build the request, ends in stopSelf.
     */
    private void sendErrorLogToServer(final String text) {
        try {
            RequestQueue queue = getRequestQueue();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/v1/save_android_logs/", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Notifications are cleared only when no error notification was shown, so an
                    // error message stays on screen after the service stops.
                    if (!errorNotified) {
                        notificationManager.cancelAll();
                    }
                    stopSelf();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (!errorNotified) {
                        notificationManager.cancelAll();
                    }
                    if (volleyError != null && volleyError.networkResponse != null) {
                        try {
                            String errorResponse = new String(volleyError.networkResponse.data, "UTF-8");
                            Log.e("error_message", errorResponse);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        stopSelf();
                    } else {
                        stopSelf();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Paper is initialised before reading, so the token lookup works even if no
                    // earlier code in this service called Paper.init.
                    Paper.init(getApplicationContext());
                    String access_token = Paper.book().read("access_token");
                    Map headers = new HashMap();
                    if (null != access_token && !access_token.isEmpty()) {
                        headers.put("Authorization", "Bearer " + access_token);
                    }
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("error_log", text);
                    return params;
                }
            };
            // A 30-second timeout with zero retries means one attempt only; the 2.0 backoff
            // multiplier never comes into play.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0,
                    2.0f));
            queue.add(stringRequest);
        }
        catch(Exception ex){
            ex.printStackTrace();
            // Reached when building or queueing the request throws. The null check matters because
            // this can run before notificationManager is assigned.
            if(notificationManager != null && !errorNotified){
                notificationManager.cancelAll();
            }
            stopSelf();
        }
    }

    /**
     * Starts cls with the same extra keys onStartCommand reads, so a service that reads those keys
     * can continue with the same title, keys, files, duration and language. This service then
     * stops itself.
     */
    private void sendToAnotherService(Class cls) {
        try {
            Context context = getApplicationContext();
            Intent sensorIntent = new Intent(context, cls);
            sensorIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            sensorIntent.putExtra("title", title);
            sensorIntent.putExtra("aws_file_key", video_key);
            // File is Serializable, so the video and thumbnail File objects travel as serializable
            // extras, matching how onStartCommand reads them.
            sensorIntent.putExtra("aws_video_file", videoFile);
            sensorIntent.putExtra("aws_thumb_key", thumbnail_key);
            sensorIntent.putExtra("aws_thumbnail_file", thumnailFile);
            sensorIntent.putExtra("duration", duration);
            sensorIntent.putExtra("languageId", languageId);
            context.startService(sensorIntent);
            stopSelf();
        }
        catch (Exception ex){
            // If starting the other service fails, any notification is cleared before stopping, so
            // no ongoing upload notification is left behind.
            if(notificationManager != null){
                notificationManager.cancelAll();
            }
            ex.printStackTrace();
            stopSelf();
        }
    }
}
