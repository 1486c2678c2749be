/*
 * Uploads a thumbnail file to the media bucket, then registers a video byte with the API using
 * public URLs built from the video and thumbnail keys, showing progress in notification id 1
 * throughout. onCreate builds the S3 client and TransferUtility. onStartCommand copies intent
 * extras into fields and starts the thumbnail upload. UploadThumbnailListener drives the progress
 * bar and, on completion, calls addVideoBytes to post the create_topic request. A successful
 * response deletes the local files, stores the topic id and CDN value with Paper, and starts
 * SensorService. An HTTP error is written by appendLog, which uploads the log and then re-sends
 * the same extras to UploadVideoBytesUrlToServer through sendToAnotherService. Setup failures post
 * a stack trace through sendErrorLogToServer instead. The fields set in onStartCommand are shared
 * with every callback, so onCreate and onStartCommand must complete before any listener fires.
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadVideoByteThumbnailToS3 extends Service {
    /**
     * Log tag used only for the sign-in and file-deletion messages.
     */
    private String TAG = "UploadVideoThumbToS3";
    AmazonS3Client s3;
    TransferUtility transferUtility;
    /**
     * Reassigned by appendLog to the log-file upload, so onTaskRemoved cancels whichever transfer
     * was started last.
     */
    TransferObserver uploadObserver;
    /**
     * Received as Serializable extras, passed on unchanged by sendToAnotherService, and deleted
     * only after create_topic succeeds.
     */
    File videoFile,thumnailFile;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    /**
     * These defaults hold only until onStartCommand runs; getStringExtra returns null for a
     * missing extra, so an absent duration, languageId or title becomes null, not the default.
     */
    String video_key,thumbnail_key,duration="",videoUrl="",thumbnailUrl="",languageId="1",title="";
    /**
     * Set once an error notification is on screen, so the callbacks in sendErrorLogToServer skip
     * cancelAll and leave that message visible.
     */
    boolean errorNotified = false;


    /**
     * Android creates services through a public no-argument constructor; all setup happens in
     * onCreate.
     */
    public UploadVideoByteThumbnailToS3() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Cognito credentials, cached by the provider, for the given identity pool in
            // US_EAST_1; these sign the requests made by the s3 client.
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    getApplicationContext(),
                    "YOUR_COGNITO_IDENTITY_POOL_ID", // Identity Pool ID
                    Regions.US_EAST_1 // Region
            );
            // Each S3 request may be retried up to 5 times, with 60,000 ms limits for connecting
            // and for socket reads, over HTTPS only.
            ClientConfiguration clientConfig = new ClientConfiguration();
            clientConfig.setMaxErrorRetry(5);
            clientConfig.setConnectionTimeout(60 * 1000); // 60 seconds
            clientConfig.setSocketTimeout(60 * 1000);     // 60 seconds
            clientConfig.setProtocol(Protocol.HTTPS);
            s3 = new AmazonS3Client(credentialsProvider,clientConfig);

            // Initialization and sign-in finish later, through callbacks. The TransferUtility
            // below is built right away from the mobile client's configuration and does not wait
            // for them.
            AWSMobileClient.getInstance().initialize(getApplicationContext(), new Callback<UserStateDetails>() {
                @Override
                public void onResult(final UserStateDetails userStateDetails) {
                    AWSMobileClient.getInstance().signIn("YOUR_USERNAME", "YOUR_PASSWORD", null, new Callback<SignInResult>() {
                        @Override
                        public void onResult(final SignInResult signInResult) {

                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Every sign-in state just breaks, so the sign-in result does
                                    // not change any field of this service.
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
                            // A sign-in failure is logged only; the service keeps running and the
                            // upload is still attempted.
                            Log.e(TAG, "Sign-in failed", e);
                        }
                    });
                }
                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "AWSMobileClient initialization failed", e);
                }
            });
            // The TransferUtility uses the s3 client above, so uploads carry the Cognito
            // credentials and the retry and timeout settings.
            transferUtility = TransferUtility.builder()
                    .context(getApplicationContext())
                    .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                    .s3Client(s3)
                    .build();

        } catch (Exception e) {
            // If any setup step throws, the user sees an error in notification id 1, the same id
            // the later progress notification uses, so that one replaces this one.
            notificationBuilder=new NotificationCompat.Builder(this,"DorvoVik");
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android O on, a notification must belong to a channel. Creating the channel
            // with the same id again is harmless, and IMPORTANCE_HIGH lets the error alert the
            // user.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder.setAutoCancel(true)
                        .setOngoing(false)
                        .setWhen(System.currentTimeMillis())
                        .setColor(Color.RED)
                        .setOnlyAlertOnce(true)
                        .setContentTitle("Internal Error")
                        .setContentText("Oops! We hate to say but Video byte could not be created. Please try again after few minutes.")
                        .setSmallIcon(R.drawable.ic_notification_bolo);

                String NOTIFICATION_CHANNEL_ID = "com.dorvovik.dorvovik";
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Notification", NotificationManager.IMPORTANCE_HIGH);
                // Configure the notification channel.
                notificationChannel.setDescription("Bolo Indya");
                notificationChannel.setLightColor(Color.RED);
                notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                notificationManager.createNotificationChannel(notificationChannel);
                notificationManager.notify(1, notificationBuilder.build());
            }
            else {
                // Before O, channel ids are ignored. setProgress(0, 0, false) shows no progress
                // bar.
                notificationBuilder.setAutoCancel(true)
                        .setOngoing(false)
                        .setWhen(System.currentTimeMillis())
                        .setColor(Color.RED)
                        .setOnlyAlertOnce(true)
                        .setChannelId("Bolo Indya")
                        .setContentTitle("Internal Error")
                        .setContentText("Oops! We hate to say but Video byte could not be created. Please try again after few minutes.")
                        .setProgress(0, 0, false)
                        .setSmallIcon(R.drawable.ic_notification_bolo);
                notificationManager.notify(1, notificationBuilder.build());
            }
            // Must be set before sendErrorLogToServer, whose callbacks check it to decide whether
            // to cancel notifications.
            errorNotified = true;
            // The posted stack trace is the only record of the failure; when that request ends,
            // its callbacks call stopSelf.
            sendErrorLogToServer(Log.getStackTraceString(e));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, a missing extra cast, or a null transferUtility from a failed onCreate
        // throws inside this try and lands in the error-notification catch.
        try {
            video_key=intent.getStringExtra("aws_file_key");
            videoFile=(File)intent.getSerializableExtra("aws_video_file");
            thumbnail_key=intent.getStringExtra("aws_thumb_key");
            thumnailFile=(File)intent.getSerializableExtra("aws_thumbnail_file");
            duration=intent.getStringExtra("duration");
            languageId=intent.getStringExtra("languageId");
            title=intent.getStringExtra("title");
            videoUrl= "https://media.example/" +video_key;
            thumbnailUrl= "https://media.example/" +thumbnail_key;

            // Only the thumbnail file is uploaded here, with public-read access; every later step
            // runs from UploadThumbnailListener.
            uploadObserver = transferUtility.upload("media-bucket",thumbnail_key, thumnailFile, CannedAccessControlList.PublicRead);
            uploadObserver.setTransferListener(new UploadThumbnailListener());


            // Progress notification: ongoing, max 100, starting at 0. The listener keeps updating
            // this builder, so it must stay assigned.
            notificationBuilder=new NotificationCompat.Builder(this,"DorvoVik");
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder.setAutoCancel(true)
                        .setOngoing(true)
                        .setWhen(System.currentTimeMillis())
                        .setColor(Color.RED)
                        .setOnlyAlertOnce(true)
                        .setContentTitle("Uploading")
                        .setContentText("Video Byte is getting ready")
                        .setProgress(100, 0, false)
                        .setSmallIcon(R.drawable.ic_notification_bolo);

                String NOTIFICATION_CHANNEL_ID = "com.dorvovik.dorvovik";
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Notification", NotificationManager.IMPORTANCE_HIGH);
                // Configure the notification channel.
                notificationChannel.setDescription("Bolo Indya");
                notificationChannel.setLightColor(Color.RED);
                notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                notificationManager.createNotificationChannel(notificationChannel);
                notificationManager.notify(1, notificationBuilder.build());
            }
            else {
                // Pre-O version of the same progress notification, without a channel.
                notificationBuilder.setAutoCancel(true)
                        .setOngoing(true)
                        .setWhen(System.currentTimeMillis())
                        .setColor(Color.RED)
                        .setOnlyAlertOnce(true)
                        .setChannelId("Bolo Indya")
                        .setContentTitle("Uploading")
                        .setContentText("Video Byte is getting ready")
                        .setProgress(100, 0, false)
                        .setSmallIcon(R.drawable.ic_notification_bolo);
                notificationManager.notify(1, notificationBuilder.build());
            }

        } catch (Exception e) {
            // Same error notification as in onCreate, except that setOnlyAlertOnce is not set.
            notificationBuilder=new NotificationCompat.Builder(this,"DorvoVik");
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder.setAutoCancel(true)
                        .setOngoing(false)
                        .setWhen(System.currentTimeMillis())
                        .setColor(Color.RED)
                        .setContentTitle("Internal Error")
                        .setContentText("Oops! We hate to say but Video byte could not be created. Please try again after few minutes.")
                        .setSmallIcon(R.drawable.ic_notification_bolo);

                String NOTIFICATION_CHANNEL_ID = "com.dorvovik.dorvovik";
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Notification", NotificationManager.IMPORTANCE_HIGH);
                // Configure the notification channel.
                notificationChannel.setDescription("Bolo Indya");
                notificationChannel.setLightColor(Color.RED);
                notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                notificationManager.createNotificationChannel(notificationChannel);
                notificationManager.notify(1, notificationBuilder.build());
            }
            else {
                notificationBuilder.setAutoCancel(true)
                        .setOngoing(false)
                        .setWhen(System.currentTimeMillis())
                        .setColor(Color.RED)
                        .setChannelId("Bolo Indya")
                        .setContentTitle("Internal Error")
                        .setContentText("Oops! We hate to say but Video byte could not be created. Please try again after few minutes.")
                        .setSmallIcon(R.drawable.ic_notification_bolo);
                notificationManager.notify(1, notificationBuilder.build());
            }
            // Marked before the log post so that its callbacks keep the error notification
            // visible.
            errorNotified = true;
            sendErrorLogToServer(Log.getStackTraceString(e));
            e.printStackTrace();
        }
        // START_NOT_STICKY: if the process is killed, the service is not recreated with a null
        // intent.
        return START_NOT_STICKY;
    }

    /**
     * Posts the video byte to create_topic using a new Volley queue. Both callbacks stop that
     * queue, so it serves this one request.
     */
    private void addVideoBytes() {
        try {
            RequestQueue requestQueue=Volley.newRequestQueue(getApplicationContext());
            StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://api.example/api/v1/create_topic", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    requestQueue.stop();
                    try {
                        // Local copies are removed only after the server has accepted the topic;
                        // on failure they stay, so a handoff can still use them.
                        if (videoFile.exists() && videoFile.delete()) {
                            Log.d(TAG, "deleted video");
                        }

                        if (thumnailFile.exists() && thumnailFile.delete()) {
                            Log.d(TAG, "deleted thumbnail");
                        }
                        // Paper must be initialized before Paper.book() is used in this callback.
                        Paper.init(getApplicationContext());
                        // The response must hold a "topic" object with an integer "id". If it does
                        // not, a JSONException leads to the catch, which cancels notifications
                        // even though the files are already deleted.
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject topicObject = jsonObject.getJSONObject("topic");
                        // The id is stored as a string; 42 becomes "42".
                        String topic_id = topicObject.getInt("id")+"";
                        String videoCDN = JsonUtils.getJsonValueFromKey(topicObject,"video_cdn");
                        Paper.book().write("topic_id", topic_id);
                        Paper.book().write("video_cdn", videoCDN);
                        // The progress notification becomes a non-ongoing message with no bar,
                        // telling the user that publishing will be announced later.
                        notificationBuilder.setContentTitle("Preparing Video byte");
                        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText("We will notify you once it is published."));
                        notificationBuilder.setContentText("We will notify you once it is published.");
                        notificationBuilder.setProgress(0,0, false);
                        notificationBuilder.setOngoing(false);
                        notificationManager.notify(1, notificationBuilder.build());
                        Context context = getApplicationContext();
                        // SensorService is started before this service stops itself.
                        context.startService(new Intent(context, SensorService.class));
                        stopSelf();
                    } catch (Exception e) {
                        e.printStackTrace();
                        notificationManager.cancelAll();
                        stopSelf();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    requestQueue.stop();
                    try {
                        // A response that carries a body is decoded as UTF-8 and goes to
                        // appendLog, which uploads it and then hands off. Timeouts and connection
                        // failures have no networkResponse and hand off at once.
                        if (error != null && error.networkResponse != null) {
                            String jsonString = new String(error.networkResponse.data,
                                    "UTF-8");
                            appendLog(jsonString, UploadVideoBytesUrlToServer.class);
                        } else {
                            if(notificationManager!=null) {
                                notificationManager.cancelAll();
                            }
                            sendToAnotherService(UploadVideoBytesUrlToServer.class);
                        }
                    } catch (Exception e) {
                        if(notificationManager!=null) {
                            notificationManager.cancelAll();
                        }
                        e.printStackTrace();
                        sendToAnotherService(UploadVideoBytesUrlToServer.class);
                    }
                }
            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String> params=new HashMap<>();
                    params.put("question_video",videoUrl);
                    params.put("language_id",languageId);
                    params.put("question_image",thumbnailUrl);
                    params.put("media_duration",duration);
                    params.put("title",title);
                    params.put("category_id","58");
                    params.put("is_vb","1");
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    String access_token = Paper.book().read("access_token");
                    Map<String, String> headers = new HashMap<>();
                    if (access_token != null && !access_token.isEmpty()) {
                        headers.put("Authorization", "Bearer " + access_token);
                    }
                    return headers;
                }
            };
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            if(notificationManager!=null) {
                notificationManager.cancelAll();
            }
            e.printStackTrace();
            stopSelf();
        }

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            notificationManager.cancelAll();
            transferUtility.cancel(uploadObserver.getId());
            super.onTaskRemoved(rootIntent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class UploadThumbnailListener implements TransferListener {

        @Override
        public void onStateChanged(int id, TransferState state) {
            // Once the thumbnail is uploaded, the bar switches to indeterminate; in that mode the
            // 80 is not shown as a value. Then the API call starts.
            if (TransferState.COMPLETED == state) {
                notificationBuilder.setContentText(String.format("Video Byte is getting ready"));
                notificationBuilder.setProgress(100,80,true);
                notificationManager.notify(1, notificationBuilder.build());
                addVideoBytes();
            }
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            // Dividing as float avoids integer truncation; 512,000 of 1,024,000 bytes gives 0.5 ×
            // 100 = 50.
            int percentage = (int) ((bytesCurrent / (float) bytesTotal) * 100);
            notificationBuilder.setContentText(String.format("Video Byte is getting ready"));
            notificationBuilder.setProgress(100,percentage,false);
            notificationManager.notify(1, notificationBuilder.build());
        }

        @Override
        public void onError(int id, Exception ex) {
            String error_json = Log.getStackTraceString(ex);
            sendErrorLogToServer(error_json);
        }

    }


    /**
     * Appends a failure report to a per-user daily file on external storage, prunes old logs, and
     * uploads the file privately. When the upload completes or fails, it hands the original extras
     * to service c.
     */
    public void appendLog(String jsonString, Class c) {
        String androidOS="";
        try {
            File root = Environment.getExternalStorageDirectory();
            File logs = new File(root.getAbsolutePath()+"/dorvovik/logs");
            if(!logs.exists()){
                logs.mkdirs();
            }
            // The name is profile name, user id and date, so repeated failures on the same day
            // append to one file.
            String fname = "/"+ CacheUtils.getUserProfileNameFromCache(this)+"-"+CacheUtils.getUserIdFromCache(getApplicationContext())+"-"+DorvoVikUtils.getDate()+".txt";
            final File logFile = new File(logs,fname);
            try {
                // remove log files older than three days
                File files[]=logs.listFiles();
                for (int i=0;i<files.length;i++){
                    long diff = new Date().getTime()-files[i].lastModified();
                    if(diff > 3L * 24 * 60 * 60 * 1000){
                        files[i].delete();
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            if (!logFile.exists())
                logFile.createNewFile();
            try{
                androidOS=Build.VERSION.SDK_INT+"";
            } catch (Exception e){
                e.printStackTrace();
            }
            // FileWriter is opened in append mode, so earlier reports in the same daily file are
            // kept.
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append("=======================================================================\n" +
                    "User Details : "+CacheUtils.getUserProfileNameFromCache(getApplicationContext())+"-"+CacheUtils.getUserIdFromCache(getApplicationContext())+"\n" +
                    "Date And Time : "+DorvoVikUtils.getDateTime()+"\n" +
                    "Device name : "+CognitoDeviceHelper.getDeviceName()+"\n" +
                    "Android Version : "+androidOS+"\n" +
                    "Current Apk Version : 3.1.7\n"+
                    jsonString);
            buf.newLine();
            buf.close();

            // Uploaded under logs/<date>/ with private access. uploadObserver is replaced, so the
            // thumbnail observer is no longer tracked.
            uploadObserver = transferUtility.upload(
                    "media-bucket",
                    "logs/"+DorvoVikUtils.getDate()+"/"+logFile.getName(),
                    logFile,
                    CannedAccessControlList.Private
            );
            uploadObserver.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    // Only a completed upload clears notifications here; the handoff comes first
                    // so the next service receives the same extras.
                    if (TransferState.COMPLETED == state) {
                        sendToAnotherService(c);
                        notificationManager.cancelAll();
                        stopSelf();
                    }
                }
                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                }
                @Override
                public void onError(int id, Exception ex) {
                    // On failure the handoff still happens; sendToAnotherService stops this
                    // service.
                    sendToAnotherService(c);
                }
            });
        } catch(Exception e) {
            // Any I/O or upload error still hands off, so the video byte is retried by c.
            e.printStackTrace();
            sendToAnotherService(c);
            stopSelf();
        }
    }

    /**
     * Posts a stack trace to the log endpoint. Whatever the outcome, the service stops, and the
     * progress notification is cleared unless an error notification is showing.
     */
    private void sendErrorLogToServer(final String jsonString) {
        try {
            RequestQueue requestQueue= Volley.newRequestQueue(getApplicationContext());
            StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://api.example/api/v1/save_android_logs/", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    requestQueue.stop();
                    if (!errorNotified) {
                        notificationManager.cancelAll();
                    }
                    stopSelf();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    requestQueue.stop();
                    if (!errorNotified) {
                        notificationManager.cancelAll();
                    }
                    stopSelf();
                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Paper is initialized here because this request can be the first Paper use,
                    // for example after onCreate fails.
                    Paper.init(getApplicationContext());
                    String access_token = Paper.book().read("access_token");
                    Map<String, String> headers = new HashMap<>();
                    if (access_token != null && !access_token.isEmpty()) {
                        headers.put("Authorization", "Bearer " + access_token);
                    }
                    return headers;
                }
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String,String> params=new HashMap<>();
                    params.put("error_log",jsonString);
                    return params;
                }
            };
            try {
                // 30,000 ms timeout with zero retries, so the 2.0 backoff multiplier never takes
                // effect and a failure ends the service after one attempt.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,0,2.0f));
                requestQueue.add(stringRequest);
            } catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e){
            e.printStackTrace();
            if(notificationManager!=null) {
                notificationManager.cancelAll();
            }
            stopSelf();
        }
    }

    /**
     * Starts service c with the same extra keys that onStartCommand reads, so the receiver gets
     * identical inputs. This service then stops.
     */
    private void sendToAnotherService(Class c) {
        try{
            Context context=getApplicationContext();
            Intent intent=new Intent(context,c);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // languageId and duration may be null if they were absent from the original intent;
            // they are forwarded as they are.
            intent.putExtra("title",title);
            intent.putExtra("aws_file_key",video_key);
            intent.putExtra("aws_video_file", videoFile);
            intent.putExtra("aws_thumb_key",thumbnail_key);
            intent.putExtra("aws_thumbnail_file",thumnailFile);
            intent.putExtra("duration",duration);
            intent.putExtra("languageId",languageId);
            context.startService(intent);
            // Stopping here ends this upload; further work belongs to the started service.
            stopSelf();
        } catch (Exception e){
            // If starting c throws, notifications are cleared and the work ends with no handoff.
            if(notificationManager!=null) {
                notificationManager.cancelAll();
            }
            e.printStackTrace();
            stopSelf();
        }
    }
}
