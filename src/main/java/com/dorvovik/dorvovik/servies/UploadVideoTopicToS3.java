/*
 * Uploads a video and its thumbnail to an S3 bucket from a started Android service, then posts
 * their public URLs as a reply to a topic through an HTTP API, reporting progress in one
 * notification. onCreate prepares the S3 client and TransferUtility, and onStartCommand reads the
 * file keys, files and topic from the intent and starts the video upload. When the video transfer
 * completes, its listener starts the thumbnail upload, and when that completes, its listener calls
 * uploadTopic. Every stage updates the same notification builder under ID 1 and calls stopSelf on
 * success or failure.
 */
package com.dorvovik.dorvovik.servies;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobile.client.results.SignInResult;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.data.Topic;

import io.paperdb.Paper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadVideoTopicToS3 extends Service {
    private String TAG = "UploadVideoByteToS3";
    AmazonS3Client s3;
    TransferUtility transferUtility;
    /**
     * Holds the video transfer first and is then reassigned to the thumbnail transfer, so
     * onTaskRemoved cancels whichever of the two was started last.
     */
    TransferObserver uploadObserver;

    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    /**
     * Set from intent extras in onStartCommand and read later by the listeners and by getParams,
     * so onStartCommand must run before any of them.
     */
    String video_key,thumbnail_key;
    File videoFile,thumnailFile;
    String duration="";
    String videoUrl = "";
    String thumbnailUrl = "";
    String languageId;
    Topic topic;
    /**
     * Created lazily in uploadTopic and stopped in onDestroy, so it stays null if the upload never
     * reaches the posting stage.
     */
    RequestQueue queue;

    @Override
    public void onCreate() {
        super.onCreate();
        try {

            // The credentials provider backs the S3 client, which is then handed to the
            // TransferUtility built at the end of this block.
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(

                    getApplicationContext(),

                    "YOUR_IDENTITY_POOL_ID", // Identity Pool ID

                    Regions.US_EAST_1 // Region

            );




            // Create an S3 client

            s3 = new AmazonS3Client(credentialsProvider);


            // Initialization reports back asynchronously, and sign-in is only attempted from the
            // success callback.
            AWSMobileClient.getInstance().initialize(getApplicationContext(), new Callback<UserStateDetails>() {
                @Override
                public void onResult(UserStateDetails userStateDetails) {
                    Log.i(TAG, "AWSMobileClient initialized. User State is " + userStateDetails.getUserState());


                    AWSMobileClient.getInstance().signIn("YOUR_USERNAME", "YOUR_PASSWORD", null, new Callback<SignInResult>() {
                        @Override
                        public void onResult(final SignInResult signInResult) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "Sign-in callback state: " + signInResult.getSignInState());
                                    // Every case only breaks, so the sign-in result is logged and
                                    // otherwise changes nothing in this service.
                                    switch (signInResult.getSignInState()) {

                                        case DONE:

                                            break;
                                        case SMS_MFA:
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.e(TAG, "Sign-in error", e);
                        }

                    });
                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "Initialization error.", e);
                }
            });



            // If anything earlier in this try block throws, this line is skipped and
            // transferUtility stays null; the upload call in onStartCommand then throws and lands
            // in its catch block, which shows the error notification.
            transferUtility = TransferUtility.builder()
                    .context(getApplicationContext())
                    .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                    .s3Client(s3)
                    .build();



        } catch (Exception e) {
            // The failure is only printed and the service stays alive, so onStartCommand still
            // runs afterwards.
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
           // The topic's ID is read only when the request body is built in getParams, so a missing
           // topic extra surfaces there rather than here.
           topic = (Topic) intent.getSerializableExtra("topic");
   
           // Both URLs are built from the object keys alone, and the uploads use PublicRead, so
           // these addresses are what the API receives as the comment and thumbnail.
           videoUrl ="https://media-bucket.example/"+video_key;
           thumbnailUrl ="https://media-bucket.example/"+thumbnail_key;

        // Only the video starts here, because the thumbnail upload is chained from
        // UploadVideoListener once this transfer reaches COMPLETED.
        uploadObserver = transferUtility.upload("media-bucket", video_key, videoFile, CannedAccessControlList.PublicRead);
        uploadObserver.setTransferListener(new UploadVideoListener());


           // The builder and manager are kept in fields so every listener and the Volley callbacks
           // can edit and re-post this same notification.
           notificationBuilder = new NotificationCompat.Builder(UploadVideoTopicToS3.this, "DorvoVik");
           notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

           notificationBuilder.
                   setAutoCancel(true)
                   .setOngoing(true)
                   .setDefaults(Notification.DEFAULT_ALL)
                   .setWhen(System.currentTimeMillis())
                   .setColor(Color.RED)
                   .setChannelId("Bolo Indya")
                   .setContentTitle("Uploading")
                   .setContentText("Uploading Video To Server ... ")
                   .setProgress(100, 0, false)
                   .setSmallIcon(R.drawable.ic_notification_bolo);
           // ID 1 is reused by every later notify call, so each update replaces this notification
           // instead of adding a new one.
           notificationManager.notify(1, notificationBuilder.build());
       }
       catch(Exception e){
           // A fresh builder is created because the failure may happen before the fields were
           // assigned in the try block.
           notificationBuilder = new NotificationCompat.Builder(UploadVideoTopicToS3.this, "DorvoVik");
           notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
           // Notification channels exist from Android O, so on those versions the channel is
           // created before posting, and older versions post directly.
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
               notificationBuilder.
                       setAutoCancel(true)
                       .setOngoing(false)
                       .setWhen(System.currentTimeMillis())
                       .setColor(Color.RED).
                       setContentTitle("Internal Error")
                       .setContentText("Error creating video byte.Please Try Again after some time")
                       .setSmallIcon(R.drawable.ic_notification_bolo);
               int importance = NotificationManager.IMPORTANCE_HIGH;
               NotificationChannel mChannel = new NotificationChannel("com.dorvovik.dorvovik", "Notification", importance);
               mChannel.setDescription("Bolo Indya");
               mChannel.setLightColor(Color.RED);
               notificationBuilder.setChannelId("com.dorvovik.dorvovik");
               notificationManager.createNotificationChannel(mChannel);
               notificationManager.notify(1, notificationBuilder.build());
           }
           else {
               notificationBuilder.
                       setAutoCancel(true)
                       .setOngoing(false)
                       .setWhen(System.currentTimeMillis())
                       .setColor(Color.RED)
                       .setChannelId("Bolo Indya")
                       .setContentTitle("Internal Error")
                       .setContentText("Error creating video byte.Please Try Again after some time")
                       .setSmallIcon(R.drawable.ic_notification_bolo);
               notificationManager.notify(1, notificationBuilder.build());
           }
           e.printStackTrace();
            stopSelf();
       }
        // START_NOT_STICKY tells the system not to recreate the service if it is killed, so an
        // interrupted upload is not restarted with a fresh intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is offered.
        return null;
    }


    private class UploadVideoListener implements TransferListener {

        @Override
        public void onStateChanged(int id, TransferState state) {

            // Only COMPLETED advances the chain, and other states are ignored here; failures reach
            // onError instead.
            if (TransferState.COMPLETED == state) {
              

                Log.d(TAG, "onStateChanged: " + id + ", " + state);
                try{
                // Reassigning uploadObserver lets onTaskRemoved cancel the thumbnail transfer
                // rather than the finished video transfer.
                uploadObserver = transferUtility.upload("media-bucket", thumbnail_key, thumnailFile, CannedAccessControlList.PublicRead);
                uploadObserver.setTransferListener(new UploadThumbnailListener());
                }
                catch(Exception e){

                    notificationBuilder.setContentTitle("Internal Error");
                    notificationBuilder.setContentText("Error creating video byte.Please Try Again after some time");
                    notificationBuilder.setProgress(0, 0, false);
                    notificationBuilder.setOngoing(false);
                    notificationManager.notify(1, notificationBuilder.build());
                    e.printStackTrace();
                    stopSelf();
                }
               
            }
        }




        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            // The ratio is computed in float before scaling. For example, 2,500,000 of 10,000,000
            // bytes gives 0.25 * 100 = 25. When both values are 0, the division yields NaN, which
            // casts to 0.
            int percentDown = (int) ((float) bytesCurrent / (float) bytesTotal * 100);
            Log.d(TAG, String.format("onProgressChanged: %d, total: %d, current: %d, percent: %d",
                            id, bytesTotal, bytesCurrent, percentDown));
                // Posting under ID 1 again replaces the text and progress bar of the existing
                // notification.
                notificationBuilder.setContentText(String.format("Video Answer is getting published %d", percentDown)+"%");
                notificationBuilder.setProgress(100, percentDown, false);
                notificationManager.notify(1, notificationBuilder.build());
        }

        @Override
        public void onError(int id, Exception ex) {
            Log.e(TAG, "onError: " + id, ex);
            notificationBuilder.setContentTitle("Internal Error");
            notificationBuilder.setContentText("Error creating video byte.Please Try Again after some time");
            notificationBuilder.setProgress(0, 0, false);
            notificationBuilder.setOngoing(false);
            notificationManager.notify(1, notificationBuilder.build());
            // Stopping here ends the chain, so neither the thumbnail upload nor the API call
            // happens after a video failure.
            stopSelf();


        }
    }


    private class UploadThumbnailListener implements TransferListener {

        @Override
        public void onStateChanged(int id, TransferState state) {
            if (TransferState.COMPLETED == state) {
                Log.d(TAG, "onStateChanged: " + id + ", " + state);
              
                // The bar is reset to 0 of 0 because the next step, the HTTP request, reports no
                // progress.
                notificationBuilder.setContentText(String.format("publishing answer"));
                notificationBuilder.setProgress(0, 0, false);
                notificationManager.notify(1, notificationBuilder.build());

           // The thumbnail is in the bucket at this point, so both URLs built in onStartCommand
           // now point at uploaded objects.
           uploadTopic();

            }
        }


        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            int percentDown = (int) ((float) bytesCurrent / (float) bytesTotal * 100);
            Log.d(TAG, String.format("onProgressChanged: %d, total: %d, current: %d, percent: %d",
                    id, bytesTotal, bytesCurrent, percentDown));
            notificationBuilder.setContentText(String.format("Answer Thumbnail is getting published %d", percentDown)+"%");
            notificationBuilder.setProgress(100, percentDown, false);
            notificationManager.notify(1, notificationBuilder.build());
        }

        @Override
        public void onError(int id, Exception ex) {
            // Unlike the video listener's onError, this handler catches any exception thrown while
            // updating the notification and only prints it.
            try {
                Log.e(TAG, "onError: " + id, ex);

                notificationBuilder.setContentTitle("Internal Error");
                notificationBuilder.setContentText("Error creating video byte.Please Try Again after some time");
                notificationBuilder.setProgress(0, 0, false);
                notificationBuilder.setOngoing(false);
                notificationManager.notify(1, notificationBuilder.build());
                stopSelf();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }


    private void uploadTopic() {
        // The request queue is created on the first call and reused afterwards.
        if (queue == null) {
            queue = Volley.newRequestQueue(getApplicationContext());
        }
        String url = "https://api.example/api/v1/reply_on_topic";


        // Volley sends the map from getParams as a form-encoded body of this POST.
        StringRequest reqAll = new StringRequest(Request.Method.POST, 
        url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                notificationBuilder.setContentText("Uploading Finished");
                notificationBuilder.setProgress(0, 0, false);
                notificationBuilder.setOngoing(false);
                notificationManager.notify(1, notificationBuilder.build());
                // A successful response is the last step of the chain, so the service stops itself
                // here.
                stopSelf();

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The notification keeps whatever text it last showed and only stops being ongoing
                // before the service stops.
                notificationBuilder.setOngoing(false);
                notificationManager.notify(1, notificationBuilder.build());
                stopSelf();
                DorvoVikUtils.showVolleyError(error);

            }

        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Every value comes from fields filled in onStartCommand. is_media and is_audio
                // are fixed strings marking the reply as a video.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("comment", videoUrl);
                params.put("language_id", languageId);
                params.put("topic_id", topic.getId());
                params.put("is_media", "True");
                params.put("thumbnail",thumbnailUrl);
                params.put("media_duration",duration);
                params.put("is_audio","False");
                return params;
            }

            /**



             * Passing some request headers



             * */

            @Override

            public Map<String, String> getHeaders() throws AuthFailureError {
                // The token is read from Paper storage each time headers are built, and the
                // Authorization header is left out when the token is null or empty.
                String access_token = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if(access_token!=null && !access_token.isEmpty())
                headers.put("Authorization", "Bearer " +access_token);

                return headers;

            }



        };

        // The request runs asynchronously, so this method returns at once and the result arrives
        // in the listeners above.
        queue.add(reqAll);


    }

    @Override

    public void onTaskRemoved(Intent rootIntent){
        Log.d("task_removed","removed_from_task");
        // Clearing all notifications removes the progress notification when the app's task is
        // swiped away.
        notificationManager.cancelAll();
        // This cancels the transfer whose observer is stored in uploadObserver, which is the video
        // or the thumbnail depending on how far the chain has progressed.
        transferUtility.cancel(uploadObserver.getId());
        super.onTaskRemoved(rootIntent);

    }
}
