/*
 * Uploads a recorded video and its thumbnail to S3 one after the other, then registers both with a
 * create_topic POST, showing every step on one notification with id 1. onCreate builds the S3
 * client and TransferUtility. onStartCommand reads the intent extras into fields and starts the
 * video upload. UploadVideoListener starts the thumbnail upload when the video completes.
 * UploadThumbnailListener calls addVideoBytes, which on success stores the topic in Paper, starts
 * SensorService and stops. On most failures appendLog writes a log file, uploads it, and
 * sendToAnotherService hands the same extras to a retry service. The callbacks share mutable
 * fields, and uploadObserver always points at the most recently started transfer.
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

public class UploadVideoByteToS3 extends Service {

    /**
     * Tag used by the Log.e calls in the sign-in callbacks.
     */
    private String TAG = UploadVideoByteToS3.class.getSimpleName();

    /**
     * Built in onCreate; if onCreate throws, this stays null and every later upload fails inside
     * its own try block.
     */
    AmazonS3Client s3;
    /**
     * Used for every transfer, including log uploads, so it must be built before onStartCommand or
     * appendLog runs.
     */
    TransferUtility transferUtility;
    /**
     * One builder is reused by all callbacks, so each notify(1, ...) replaces the same
     * notification instead of adding a new one.
     */
    NotificationCompat.Builder notificationBuilder;
    /**
     * Keys and files come from the start intent and are forwarded unchanged by
     * sendToAnotherService.
     */
    String video_key,thumbnail_key;
    File videoFile,thumnailFile;
    /**
     * getStringExtra returns null for an absent extra, so these defaults are replaced by null when
     * the caller omits them.
     */
    String duration = "";
    String videoUrl = "";
    String thumbnailUrl ="";
    String languageId = "1";
    String title = "";
    String username = "";
    /**
     * Read from the intent with 480 as the fallback.
     */
    int height = 480;
    NotificationManager notificationManager;
    boolean isUploading = false;
    /**
     * Reassigned by each upload call (video, thumbnail, log), so onTaskRemoved cancels only
     * whichever transfer was started last.
     */
    TransferObserver uploadObserver;
    RequestQueue volleyQueue;

    /**
     * Creates the Volley queue lazily; onDestroy stops it and nulls the field, so a later call
     * builds a new queue.
     */
    private RequestQueue getRequestQueue() {
        if (volleyQueue == null) {
            volleyQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return volleyQueue;
    }

    /**
     * Any exception is only printed, leaving s3 or transferUtility null; onStartCommand then fails
     * in its try block and takes its error path.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // Credentials come from a Cognito identity pool in US_EAST_1 and are cached by the
            // provider.
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(getApplicationContext(), "YOUR_IDENTITY_POOL_ID", Regions.US_EAST_1);
            ClientConfiguration configuration = new ClientConfiguration();
            // Up to 5 retries, with 60,000 ms connect and socket timeouts, over HTTPS only.
            configuration.setMaxErrorRetry(5);
            configuration.setConnectionTimeout(60 * 1000);
            configuration.setSocketTimeout(60 * 1000);
            configuration.setProtocol(Protocol.HTTPS);

            s3 = new AmazonS3Client(credentialsProvider, configuration);
            // initialize is asynchronous, so sign-in happens later on its callback, not before the
            // TransferUtility below is built.
            AWSMobileClient.getInstance().initialize(getApplicationContext(), new Callback<UserStateDetails>() {

                @Override
                public void onResult(UserStateDetails userStateDetails) {
                    AWSMobileClient.getInstance().signIn("YOUR_USERNAME", "YOUR_PASSWORD", null, new Callback<SignInResult>() {

                        @Override
                        public void onResult(final SignInResult signInResult) {
                            // The sign-in state is switched on the UI thread, but every case only
                            // breaks, so no state changes what the service does.
                            ThreadUtils.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    switch (signInResult.getSignInState()) {
                                        case DONE:
                                            break;
                                        case SMS_MFA:
                                            break;
                                        case NEW_PASSWORD_REQUIRED:
                                            // User has to set new password
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Exception e) {
                            // A failed sign-in is only logged; uploads still go through the
                            // Cognito credentials provider given to s3.
                            Log.e(TAG, "Sign-in failed", e);
                        }
                    });

                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "AWSMobileClient initialization failed", e);
                }
            });


            // Reads getConfiguration at the moment initialize has been requested, and passes s3
            // explicitly so uploads use the client configured above.
            transferUtility =
                    TransferUtility.builder()
                            .context(getApplicationContext())
                            .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                            .s3Client(s3)
                            .build();


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns START_NOT_STICKY, so if the system kills the service it is not restarted with a null
     * intent. Any exception while reading extras or starting the upload switches the notification
     * to "Internal Error" and logs through the one-argument appendLog, which ends the service
     * instead of forwarding it.
     */
    @Override
    public int onStartCommand(Intent i, int flags, int startId) {

        try {

            video_key = i.getStringExtra("aws_file_key");
            // File is Serializable, which lets the caller pass it as an extra;
            // sendToAnotherService puts it back the same way.
            videoFile = (File) i.getSerializableExtra("aws_video_file");
            thumbnail_key = i.getStringExtra("aws_thumb_key");
            thumnailFile = (File) i.getSerializableExtra("aws_thumbnail_file");

            duration = i.getStringExtra("duration");
            languageId = i.getStringExtra("languageId");
            title = i.getStringExtra("title");
            username = i.getStringExtra("username");
            height = i.getIntExtra("height",480);

            // Public URLs are derived by appending each key to a fixed prefix and are later sent
            // to the server as the question_video and question_image form fields.
            videoUrl = "https://media-bucket.example/"+video_key;
            thumbnailUrl ="https://media-bucket.example/"+thumbnail_key;

            // The channel id given here is overridden by setChannelId in both branches below.
            notificationBuilder = new NotificationCompat.Builder(this, "DorvoVik");
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Notification channels exist only from API 26, and the channel must be created before
            // notify or the notification is not shown there.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                notificationBuilder.setAutoCancel(true)
                    .setOngoing(true)
                    .setWhen(System.currentTimeMillis())
                    .setColor(0xFFFF0000)
                    .setContentTitle("Uploading")
                    .setOnlyAlertOnce(true)
                    .setContentText("Video Byte is getting processed")
                    .setSmallIcon(R.drawable.ic_notification_bolo);

                // Every update in the class uses id 1, so they all replace this notification.
                int NOTIFICATION_ID = 1;
                String CHANNEL_ID = "com.dorvovik.dorvovik";
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Notification", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("Video App");
                notificationChannel.setLightColor(Color.RED);
                notificationBuilder.setChannelId(CHANNEL_ID);

                notificationManager.createNotificationChannel(notificationChannel);
                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            } else {
                notificationBuilder.setAutoCancel(true)
                    .setOngoing(true)
                    .setWhen(System.currentTimeMillis())
                    .setColor(0xFFFF0000)
                    .setChannelId("Bolo Indya")
                    .setOnlyAlertOnce(true)
                    .setContentTitle("Uploading")
                    .setContentText("Video Byte is getting processed")
                    .setSmallIcon(R.drawable.ic_notification_bolo);

                int NOTIFICATION_ID = 1;
                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            }

            // PublicRead ACL lets the URL built above be fetched without credentials; the listener
            // drives the rest of the chain.
            uploadObserver = transferUtility.upload("media-bucket",
                    video_key,
                    videoFile,
                    CannedAccessControlList.PublicRead);
            uploadObserver.setTransferListener(new UploadVideoListener());

        }catch (Exception e){

            // The builder is rebuilt because the exception may have been thrown before it was
            // assigned.
            notificationBuilder = new NotificationCompat.Builder(this, "DorvoVik");
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // setOngoing(false), unlike the normal path, so the user can swipe the error away.
                notificationBuilder.setAutoCancel(true)
                    .setOngoing(false)
                    .setWhen(System.currentTimeMillis())
                    .setColor(0xFFFF0000)
                    .setContentTitle("Internal Error")
                    .setOnlyAlertOnce(true)
                    .setContentText("Oops! We hate to say but Video byte could not be created. Please try again after few minutes.")
                    .setSmallIcon(R.drawable.ic_notification_bolo);

                int NOTIFICATION_ID = 1;
                String CHANNEL_ID = "com.dorvovik.dorvovik";
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Notification", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("Video App");
                notificationChannel.setLightColor(Color.RED);
                notificationBuilder.setChannelId(CHANNEL_ID);

                notificationManager.createNotificationChannel(notificationChannel);
                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            } else {
                notificationBuilder.setAutoCancel(true)
                    .setOngoing(false)
                    .setWhen(System.currentTimeMillis())
                    .setColor(0xFFFF0000)
                    .setChannelId("Bolo Indya")
                    .setOnlyAlertOnce(true)
                    .setContentTitle("Internal Error")
                    .setContentText("Oops! We hate to say but Video byte could not be created. Please try again after few minutes.")
                    .setSmallIcon(R.drawable.ic_notification_bolo);

                int NOTIFICATION_ID = 1;
                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            }

            // The one-argument overload uploads the log and then stops the service; nothing is
            // retried from here.
            appendLog("Data Is Missing "+ Log.getStackTraceString(e));
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending Volley work and drops the queue so getRequestQueue would recreate it.
        if (volleyQueue != null) {
            volleyQueue.stop();
            volleyQueue = null;
        }
    }

    /**
     * Posts the uploaded URLs and metadata as form fields with a bearer token. On a 2xx reply it
     * deletes the local files, saves topic id and video_cdn, updates the notification, starts
     * SensorService and stops. If the server answered with an error, its body is logged and
     * forwarded to UploadVideoBytesUrlToServer. If there was no response at all, the extras are
     * forwarded directly.
     */
    private void addVideoBytes(){

        RequestQueue requestQueue = getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/api/v1/create_topic",
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The local files are removed before the response is parsed, so they are
                        // gone even if parsing then fails.
                        if (videoFile.exists()){
                            videoFile.delete();
                        }
                        if (thumnailFile.exists()){
                            thumnailFile.delete();
                        }
                        // Paper must be initialised with a context before book() is used.
                        Paper.init(getApplicationContext());

                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject topicObject = jsonObject.getJSONObject("topic");

                        String videoCdn = JsonUtils.getJsonValueFromKey(topicObject, "video_cdn");
                        // getInt throws if "id" is missing or not numeric, which lands in the
                        // catch block and shows "Internal Error".
                        String topicId = topicObject.getInt("id") + "";
                        // Both values are persisted in Paper's default book for other components
                        // to read after this service stops.
                        Paper.book().write("topic_id", topicId);
                        Paper.book().write("video_cdn", videoCdn);

                        notificationBuilder.setContentTitle("Preparing Video byte");
                        notificationBuilder.setStyle(
                            new NotificationCompat.BigTextStyle()
                                .bigText("We will notify you once it is published."));
                        notificationBuilder.setContentText("We will notify you once it is published.");
                        // Zero max with indeterminate false removes the progress bar from the
                        // notification.
                        notificationBuilder.setProgress(0, 0, false);
                        notificationBuilder.setOngoing(false);
                        notificationManager.notify(1, notificationBuilder.build());

                        Context context = getApplicationContext();
                        // Control passes to SensorService and this service stops itself.
                        context.startService(new Intent(context, SensorService.class));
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
            public void onErrorResponse(VolleyError error) {
                try {
                    // A non-null networkResponse means the server replied with an error status, so
                    // its body is decoded as UTF-8 for the log.
                    if (error != null && error.networkResponse != null) {
                        try {
                            String res = new String(error.networkResponse.data, "UTF-8");
                            // After the log upload completes (or its fallback POST finishes),
                            // appendLog forwards the extras to the given service.
                            appendLog("Error In create_topic Api : "+res, UploadVideoBytesUrlToServer.class);
                            Log.e("error_message", res);
                        } catch (UnsupportedEncodingException e1) {
                        }
                    } else {
                        // No response at all, for example a timeout or no connectivity, so the
                        // extras are forwarded without logging.
                        sendToAnotherService(UploadVideoBytesUrlToServer.class);
                    }
                }catch (Exception e){
                    sendToAnotherService(UploadVideoBytesUrlToServer.class);
                    e.printStackTrace();
                    stopSelf();
                }
            }
        }) {
            // Sent as form-encoded POST body; category_id and is_vb are fixed values, while the
            // others come from the start intent.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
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
                Map<String, String> headers = new HashMap<>();
                Paper.init(getApplicationContext());


                String accessToken = Paper.book().read("access_token");
                if (accessToken != null && !accessToken.isEmpty()) {
                    headers.put("Authorization", "Bearer " + accessToken);

                }

                return headers;
            }
        };

        requestQueue.add(stringRequest);
    }

    private void checkNetworkStateAndConnection(){

    }

    /**
     * Runs when the user removes the app's task: clears all notifications and cancels the transfer
     * in uploadObserver, which is the most recently started one.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            if (notificationManager!=null) {
                notificationManager.cancelAll();
            }

            if (transferUtility!=null && uploadObserver!=null){
                transferUtility.cancel(uploadObserver.getId());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        super.onTaskRemoved(rootIntent);

    }

    /**
     * Appends an entry to today's per-user log file under external storage, prunes old log files,
     * and uploads the file privately under logs/<date>/. When the upload completes it forwards the
     * extras to classOfService. If the upload fails, the text is posted to the server first and
     * then forwarded. If anything throws before the listener is attached, it forwards at once.
     */
    public void appendLog(final String text,final Class classOfService) {

        String androidVersion = "";

        try {

            File root = Environment.getExternalStorageDirectory();
            final File logDir = new File(root.getAbsolutePath()+"/dorvovik/logs");
            if (!logDir.exists()) {
                logDir.mkdirs();
            }

            String userName = CacheUtils.getUserProfileNameFromCache(this);
            String userId = CacheUtils.getUserIdFromCache(getApplicationContext());

            // One file per user per day, so entries made on the same day append to the same file.
            String fileName = "/"+userName+"-"+userId+"-"+ DorvoVikUtils.getDate()+".txt";

            final File logFile = new File(logDir, fileName);

            // delete log files older than three days
            try {
                // Pruning has its own try so a failure there does not stop the entry from being
                // written.
                File[] files = logDir.listFiles();

                for (int i = 0; i < files.length; i++) {

                    // 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, so any file not modified in the
                    // last three days is deleted.
                    if (new Date().getTime() - files[i].lastModified() > 3 * 24 * 60 * 60 * 1000l) {
                        files[i].delete();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }


            if (!logFile.exists()) {
                logFile.createNewFile();
            }

            try {
                androidVersion = android.os.Build.VERSION.SDK_INT+"";
            } catch (Exception e) {
                e.printStackTrace();
            }

            // FileWriter in append mode keeps earlier entries in the file.
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            // Each entry begins with a separator line, then user, time, device, SDK level and app
            // version, followed by the caller's text.
            buf.append("=======================================================================\n" +
                "User Details : "+CacheUtils.getUserProfileNameFromCache(getApplicationContext())+"-"+CacheUtils.getUserIdFromCache(getApplicationContext())+
                "\nDate And Time : "+ DorvoVikUtils.getDateTime()+
                "\nDevice name : "+ CognitoDeviceHelper.getDeviceName() +
                "\nAndroid Version : "+ androidVersion+
                "\nCurrent Apk Version : "+ "3.1.7" +"\n"+text);
            buf.newLine();
            buf.close();

            // Copied into an effectively final local so the anonymous listener can capture it.
            final String finalAndroidVersion = androidVersion;
            // Private ACL, unlike the media uploads; the key groups logs by date.
            uploadObserver = transferUtility.upload("media-bucket", "logs/"+DorvoVikUtils.getDate()+"/" + logFile.getName(),
                logFile,
                CannedAccessControlList.Private);

            uploadObserver.setTransferListener(new TransferListener() {

                @Override
                public void onStateChanged(int id, TransferState state) {
                    // Only COMPLETED forwards; errors arrive through onError below.
                    if (TransferState.COMPLETED == state) {
                        sendToAnotherService(classOfService);
                    }
                }

                @Override
                public void onProgressChanged(int id, long current, long total) {

                }

                @Override
                public void onError(int id, Exception ex) {

                    // The fallback server log carries device details and text but not the user
                    // header line.
                    sendErrorLogToServer("\nDevice name : "+CognitoDeviceHelper.getDeviceName()+
                        "\nAndroid Version : "+ finalAndroidVersion+
                        "\nCurrent Apk Version : "+ "3.1.7" +"\n"+text,classOfService);

                }
            });

        } catch (Exception e) {

            e.printStackTrace();

            // Forward even when logging failed, so the retry service still receives the upload
            // data.
            sendToAnotherService(classOfService);
            stopSelf();
        }
    }


    /**
     * Same entry format and upload as the two-argument overload, without pruning, and it ends the
     * service rather than forwarding: completion calls stopSelf, and upload errors post to the
     * server, which then stops.
     */
    public void appendLog(final String text) {

        String androidVersion = "";

        try {
            androidVersion = android.os.Build.VERSION.SDK_INT+"";
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            File root = Environment.getExternalStorageDirectory();
            final File logDir = new File(root.getAbsolutePath() + "/dorvovik/logs");
            if (!logDir.exists()) {
                logDir.mkdirs();
            }

            String userName = CacheUtils.getUserProfileNameFromCache(this);
            String userId = CacheUtils.getUserIdFromCache(getApplicationContext());

            String fileName = "/" + userName + "-" + userId + "-" + DorvoVikUtils.getDate() + ".txt";

            File logFile = new File(logDir, fileName);
            if (!logFile.exists()) {
                logFile.createNewFile();
            }

            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append("=======================================================================\n" +
                "User Details : " + CacheUtils.getUserProfileNameFromCache(getApplicationContext()) + "-" + CacheUtils.getUserIdFromCache(getApplicationContext()) +
                "\nDate And Time : " + DorvoVikUtils.getDateTime() +
                "\nDevice name : " + CognitoDeviceHelper.getDeviceName() +
                "\nAndroid Version : " + androidVersion +
                "\nCurrent Apk Version : " + "3.1.7" + "\n" + text);
            buf.newLine();
            buf.close();


            final String finalAndroidVersion = androidVersion;
            uploadObserver = transferUtility.upload("media-bucket",
                "logs/" + DorvoVikUtils.getDate() + "/" + logFile.getName(),
                logFile,
                CannedAccessControlList.Private);
            uploadObserver.setTransferListener(new TransferListener() {

                @Override
                public void onStateChanged(int id, TransferState state) {

                    if (TransferState.COMPLETED == state) {
                        stopSelf();
                    }
                }

                @Override
                public void onProgressChanged(int id, long current, long total) {

                }

                @Override
                public void onError(int id, Exception ex) {
                    sendErrorLogToServer("\nDevice name : "+CognitoDeviceHelper.getDeviceName()+
                        "\nAndroid Version : "+ finalAndroidVersion+
                        "\nCurrent Apk Version : "+ "3.1.7" +"\n"+text);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            sendErrorLogToServer("\nDevice name : "+CognitoDeviceHelper.getDeviceName()+
                "\nAndroid Version : "+ androidVersion+
                "\nCurrent Apk Version : "+ "3.1.7" +"\n"+text);
        }
    }

    /**
     * Posts the text as error_log with the bearer token and stops the service whether the request
     * succeeds or fails.
     */
    private void sendErrorLogToServer(final String text){

        try {

            RequestQueue requestQueue = getRequestQueue();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/api/v1/save_android_logs/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        stopSelf();
                    }

                }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    stopSelf();
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    Paper.init(getApplicationContext());

                    String accessToken = Paper.book().read("access_token");
                    if (accessToken != null && !accessToken.isEmpty()) {
                        headers.put("Authorization", "Bearer " + accessToken);
                    }

                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("error_log", text);

                    return params;
                }
            };

            // 30,000 ms timeout and 0 retries, so exactly one attempt is made; the 2.0 backoff
            // multiplier has no effect without retries.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                2.0f));
            requestQueue.add(stringRequest);

        }catch (Exception e){
            e.printStackTrace();
            stopSelf();

        }

    }

        /**
         * Same request as above, but both outcomes forward the extras to classOfService instead of
         * stopping, and so does a failure to build the request.
         */
        private void sendErrorLogToServer(final String text, final Class classOfService){

        try {

            RequestQueue requestQueue = getRequestQueue();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/api/v1/save_android_logs/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        sendToAnotherService(classOfService);
                    }

                }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    sendToAnotherService(classOfService);
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    Paper.init(getApplicationContext());

                    String accessToken = Paper.book().read("access_token");
                    if (accessToken != null && !accessToken.isEmpty()) {
                        headers.put("Authorization", "Bearer " + accessToken);
                    }

                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("error_log", text);

                    return params;
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                2.0f));
            requestQueue.add(stringRequest);

        }catch (Exception e){
            sendToAnotherService(classOfService);
        }

    }


    /**
     * Starts classOfService with title, both keys, both files, duration and languageId copied from
     * the fields, then stops this service. Username and height are not copied.
     */
    private void sendToAnotherService(Class classOfService){

        try {
            Context context = getApplicationContext();

            Intent intent = new Intent(context, classOfService);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("title",title);
            intent.putExtra("aws_file_key",video_key);
            // Files go back as Serializable extras, matching the getSerializableExtra casts in
            // onStartCommand.
            intent.putExtra("aws_video_file",videoFile);
            intent.putExtra("aws_thumb_key",thumbnail_key);
            intent.putExtra("aws_thumbnail_file",thumnailFile);

            intent.putExtra("duration",duration);
            intent.putExtra("languageId",languageId);

            context.startService(intent);

            stopSelf();
        }catch (Exception e1){
            // If the next service cannot be started, the notification is cleared so no stale
            // "Uploading" state remains.
            if (notificationManager!=null){
                notificationManager.cancelAll();
            }
            e1.printStackTrace();
            stopSelf();
        }
    }

    /**
     * Listens to the video transfer. Completion starts the thumbnail upload, progress is shown as
     * a percentage, and an error is logged and forwarded to UploadVideoByteToS3Again.
     */
    private class UploadVideoListener implements TransferListener {

        @Override
        public void onStateChanged(int id, TransferState state) {
            if (TransferState.COMPLETED == state) {
                try {
                    // The thumbnail upload starts only after the video completes and replaces
                    // uploadObserver.
                    uploadObserver = transferUtility.upload("media-bucket",
                            thumbnail_key,
                            thumnailFile,
                            CannedAccessControlList.PublicRead);
                    uploadObserver.setTransferListener(new UploadThumbnailListener());

                    notificationBuilder.setContentText(String.format("Video Byte is getting ready"));
                    // Indeterminate bar, because the thumbnail phase shows no percentage.
                    notificationBuilder.setProgress(100, 0, true);
                    notificationManager.notify(1, notificationBuilder.build());

                }catch (Exception e){
                    String trace = Log.getStackTraceString(e);
                    // A failure to start the thumbnail upload hands off to
                    // UploadVideoByteThumbnailToS3 after the log upload.
                    appendLog("Error In Uploading Thumbnail To S3 : "+trace,UploadVideoByteThumbnailToS3.class);
                }

            }
        }

        @Override
        public void onProgressChanged(int id, long current, long total) {

            // Float division avoids integer truncation: current 5,242,880 of total 10,485,760
            // gives 0.5 * 100 = 50. A total of 0 gives NaN, which the int cast turns into 0.
            int percentDone = (int) ((current / (float) total) * 100);
            // The percent sign is appended outside String.format so it needs no escaping in the
            // pattern.
            notificationBuilder.setContentText(String.format("Video Byte is uploading %d",percentDone) + "%");
            notificationBuilder.setProgress(100, percentDone, false);
            notificationManager.notify(1, notificationBuilder.build());

        }

        @Override
        public void onError(int id, Exception ex) {
            try {
                String trace = Log.getStackTraceString(ex);
                appendLog("Error In Uploading Video To S3 : "+trace,UploadVideoByteToS3Again.class);
            }catch (Exception e){
                e.printStackTrace();
                stopSelf();
            }
        }
    }


    /**
     * Listens to the thumbnail transfer. Completion triggers the create_topic request, progress
     * keeps an indeterminate bar, and an error forwards to UploadVideoByteThumbnailToS3.
     */
    private class UploadThumbnailListener implements TransferListener {

        @Override
        public void onStateChanged(int id, TransferState state) {
            if (TransferState.COMPLETED == state) {
                notificationBuilder.setContentText(String.format("Video Byte is getting ready"));
                // Indeterminate is true, so the value 80 is not drawn; the bar keeps animating
                // while the server request runs.
                notificationBuilder.setProgress(100, 80, true);
                notificationManager.notify(1, notificationBuilder.build());
                // Both files are now on S3, so the URLs built in onStartCommand are valid to send.
                addVideoBytes();
            }
        }

        @Override
        public void onProgressChanged(int id, long current, long total) {
            notificationBuilder.setContentText(String.format("Video Byte is getting ready"));
            // With indeterminate set, the computed percentage is passed but not displayed.
            notificationBuilder.setProgress(100, (int) ((current / (float) total) * 100), true);
            notificationManager.notify(1, notificationBuilder.build());

        }

        @Override
        public void onError(int id, Exception ex) {
            try {
                String trace = Log.getStackTraceString(ex);
                appendLog("Error In Uploading Thumbnail To S3 : "+trace,UploadVideoByteThumbnailToS3.class);
            }catch (Exception e){
                e.printStackTrace();
                stopSelf();
            }
        }
    }

}
