/*
 * Runs as an Android started service that uploads one image file to S3 and then saves its public
 * URL as the user's cover picture on the server. onCreate builds the S3 client and
 * TransferUtility. onStartCommand reads the key, file and User from the intent, starts the upload
 * and posts a progress notification. UploadThumbnailListener updates that notification and, once
 * the transfer completes, calls updateProfile, whose Volley callbacks record the result and stop
 * the service. All stages share notificationBuilder and notificationManager and repost under id 1,
 * so one notification moves from progress to result; onStartCommand must set these fields before
 * the listener or updateProfile use them.
 */
package com.dorvovik.dorvovik.servies;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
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
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.CurrentUserProfileActivity;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.data.User;

import io.paperdb.Paper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Each stage that ends the work calls stopSelf, so the service lives for one upload.
 */
public class UploadCoverPicToS3 extends Service {
    /**
     * Log tag for every Log call here: the class's simple name.
     */
    private String TAG=UploadCoverPicToS3.class.getSimpleName();
    AmazonS3Client s3;
    TransferUtility transferUtility;
    /**
     * Set in onStartCommand; onTaskRemoved cancels the transfer by its id, so it is null until a
     * start command has run.
     */
    TransferObserver uploadObserver;
    /**
     * Together with notificationBuilder, reused by every stage so that each notify(1, ...)
     * replaces the same notification instead of adding a new one.
     */
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    /**
     * thumbnail_key is the S3 object key from the intent; it is both the upload key and the tail
     * of the URL sent to the server and stored in Paper.
     */
    String video_key , thumbnail_key;
    String duration = "";
    String videoUrl = "";
    String thumbnailUrl = "";
    File videoFile, thumnailFile;
    String languageId = "1";
    String title = "";
    /**
     * Read from the "user" extra; getParams copies its name, bio, about, username and profile_pic
     * into the POST so those fields go along with the new cover_pic.
     */
    User user;

    /**
     * Static, so one listener is shared by every instance of the service; each call site checks
     * for null, so leaving it unset is allowed.
     */
    public static OnProgressUpdateListener progressListener;

    /**
     * Replaces any earlier listener; passing null clears it.
     */
    public static void  setProgressListener(OnProgressUpdateListener listener) {
        progressListener = listener;
    }
    /**
     * onUploadStart comes from onCreate, onComplete after the server accepts the new URL, and
     * onError when the transfer or the server request fails.
     */
    public interface OnProgressUpdateListener {
        void onUploadStart();
        void onComplete();
        void onError();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        try {

            // Fires before credentials or the upload exist, so a listener sees a start even if
            // setup then throws; the catch below does not call onError.
            if (progressListener!=null) {
                progressListener.onUploadStart();
            }
            // Cognito credentials in region US_EAST_1 back the S3 client built below.
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(getApplicationContext(), "YOUR_IDENTITY_POOL_ID", Regions.US_EAST_1);
            ClientConfiguration clientConfiguration = new ClientConfiguration();
            // Up to 5 retries, 60000 ms (60 s) connect and socket timeouts, and HTTPS for every S3
            // call.
            clientConfiguration.setMaxErrorRetry(5);
            clientConfiguration.setConnectionTimeout(60000);
            clientConfiguration.setSocketTimeout(60000);
            clientConfiguration.setProtocol(Protocol.HTTPS);

            s3 = new AmazonS3Client(credentialsProvider,clientConfiguration);

            // Sign-in is requested only from the initialize success callback; failures of either
            // step are only logged.
            AWSMobileClient.getInstance().initialize(getApplicationContext(), new Callback<UserStateDetails>() {
                @Override
                public void onResult(UserStateDetails result) {
                    AWSMobileClient.getInstance().signIn("YOUR_USERNAME", "YOUR_PASSWORD", null, new Callback<SignInResult>() {
                        @Override
                        public void onResult(final SignInResult signInResult) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Every branch only breaks, so the sign-in result changes
                                    // nothing the service does afterwards.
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
                        public void onError(Exception e) {
                            Log.e(TAG, "Sign-in failed", e);
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "AWSMobileClient initialization failed", e);
                }
            });

            // Takes its configuration from AWSMobileClient and sends through the s3 client above;
            // if anything in this block throws, transferUtility stays null and the catch runs.
            transferUtility = TransferUtility.builder().context(getApplicationContext()).awsConfiguration(AWSMobileClient.getInstance().getConfiguration()).s3Client(s3).build();
        } catch (Exception e) {
            // Any setup exception ends here: a dismissible "Please Try Again" notice under id 1,
            // then the service stops.
            notificationBuilder = new NotificationCompat.Builder(this, "DorvoVik");
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // From API 26 a notification is shown only on an existing channel, so the channel is
            // created with high importance before notify.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder.setAutoCancel(true)
                        .setOngoing(false)
                        .setWhen(System.currentTimeMillis())
                        .setColor(Color.RED)
                        .setOnlyAlertOnce(true)
                        .setContentTitle("Please Try Again")
                        .setContentText("Oops! We hate to say but your cover picture could not be uploaded. Please try again after few minutes.")
                        .setSmallIcon(R.drawable.ic_notification_bolo);

                String NOTIFICATION_CHANNEL_ID = "com.dorvovik.dorvovik";
                String channelName = "Notification";
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("Bolo Indya");
                notificationChannel.setLightColor(Color.RED);
                notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);

                notificationManager.createNotificationChannel(notificationChannel);
                notificationManager.notify(1, notificationBuilder.build());

            } else {
                // Below API 26 no channel is created and the builder's channel id is ignored.
                notificationBuilder.setAutoCancel(true)
                        .setOngoing(false)
                        .setWhen(System.currentTimeMillis())
                        .setColor(Color.RED)
                        .setOnlyAlertOnce(true)
                        .setChannelId("Bolo Indya")
                        .setContentTitle("Please Try Again")
                        .setContentText("Oops! We hate to say but your cover picture could not be uploaded. Please try again after few minutes.")
                        .setProgress(0, 0, false)
                        .setSmallIcon(R.drawable.ic_notification_bolo);

                notificationManager.notify(1, notificationBuilder.build());
            }

            stopSelf();
        }
    }

    /**
     * The system creates the service by reflection, which needs a public no-argument constructor.
     */
    public UploadCoverPicToS3() {}

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            notificationManager.cancelAll();
            transferUtility.cancel(uploadObserver.getId());
            super.onTaskRemoved(rootIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Extras "aws_thumb_key", "aws_thumbnail_file" and "user"; the file and User arrive as
            // Serializable. A missing extra or a null transferUtility throws and lands in the
            // catch.
            thumbnail_key = intent.getStringExtra("aws_thumb_key");
            thumnailFile = (File) intent.getSerializableExtra("aws_thumbnail_file");
            user = (User) intent.getSerializableExtra("user");

            // The same URL is rebuilt in updateProfile from thumbnail_key.
            thumbnailUrl = "https://example-bucket.s3.example/" + thumbnail_key;
            // PublicRead lets the URL above be fetched without credentials; upload returns at
            // once, and the observer reports progress and state later.
            uploadObserver = transferUtility.upload("example-bucket", thumbnail_key, thumnailFile, CannedAccessControlList.PublicRead);
            uploadObserver.setTransferListener(new UploadThumbnailListener());

            notificationBuilder = new NotificationCompat.Builder(this, "DorvoVik");
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Ongoing, so it can't be swiped away while uploading; the bar starts at 0 of 100, and
            // setOnlyAlertOnce keeps later progress reposts silent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder.setAutoCancel(true)
                        .setOngoing(true)
                        .setWhen(System.currentTimeMillis())
                        .setColor(Color.RED)
                        .setOnlyAlertOnce(true)
                        .setContentTitle("Uploading")
                        .setContentText("Cover picture is getting uploaded.")
                        .setProgress(100, 0, false)
                        .setSmallIcon(R.drawable.ic_notification_bolo);

                String NOTIFICATION_CHANNEL_ID = "com.dorvovik.dorvovik";
                String channelName = "Notification";
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("Bolo Indya");
                notificationChannel.setLightColor(Color.RED);
                notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);

                notificationManager.createNotificationChannel(notificationChannel);
                notificationManager.notify(1, notificationBuilder.build());

            } else {
                notificationBuilder.setAutoCancel(true)
                        .setOngoing(true)
                        .setWhen(System.currentTimeMillis())
                        .setColor(Color.RED)
                        .setOnlyAlertOnce(true)
                        .setChannelId("Bolo Indya")
                        .setContentTitle("Uploading")
                        .setContentText("Cover picture is getting uploaded.")
                        .setProgress(100, 0, false)
                        .setSmallIcon(R.drawable.ic_notification_bolo);

                notificationManager.notify(1, notificationBuilder.build());
            }

        } catch (Exception e) {
            // Reading the extras or starting the upload failed: shows "Internal Error" under id 1
            // and stops. The progress listener is not told.
            notificationBuilder = new NotificationCompat.Builder(this, "DorvoVik");
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder.setAutoCancel(true)
                        .setOngoing(false)
                        .setWhen(System.currentTimeMillis())
                        .setColor(Color.RED)
                        .setContentTitle("Internal Error")
                        .setContentText("Oops! We hate to say but your cover picture could not be uploaded. Please try again after few minutes.")
                        .setSmallIcon(R.drawable.ic_notification_bolo);

                String NOTIFICATION_CHANNEL_ID = "com.dorvovik.dorvovik";
                String channelName = "Notification";
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("Bolo Indya");
                notificationChannel.setLightColor(Color.RED);
                notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);

                notificationManager.createNotificationChannel(notificationChannel);
                notificationManager.notify(1, notificationBuilder.build());

            } else {
                notificationBuilder.setAutoCancel(true)
                        .setOngoing(false)
                        .setWhen(System.currentTimeMillis())
                        .setColor(Color.RED)
                        .setChannelId("Bolo Indya")
                        .setContentTitle("Internal Error")
                        .setContentText("Oops! We hate to say but your cover picture could not be uploaded. Please try again after few minutes.")
                        .setSmallIcon(R.drawable.ic_notification_bolo);

                notificationManager.notify(1, notificationBuilder.build());
            }

            e.printStackTrace();
            stopSelf();
        } return START_NOT_STICKY;
   }

    /**
     * Receives TransferUtility callbacks for the upload started in onStartCommand and drives the
     * shared notification.
     */
    private class UploadThumbnailListener implements TransferListener {
        @Override
        public void onStateChanged(int id, TransferState state) {
            // Only COMPLETED leads on to the server update; other states are ignored here.
            if (TransferState.COMPLETED == state) {
                updateProfile();
            }
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            String notificattionText = "Cover picture is getting uploaded.";

            // String.format with no arguments returns the text unchanged.
            notificationBuilder.setContentText(String.format(notificattionText));
            // Percent of bytes sent; for example, 250000 of 1000000 gives 25. The bar is
            // determinate and shows this value. A zero bytesTotal gives NaN, which casts to 0.
            notificationBuilder.setProgress(100, (int) (bytesCurrent / (float) bytesTotal * 100), false);
            // Reposts under id 1 with each progress callback, replacing the previous bar.
            notificationManager.notify(1, notificationBuilder.build());
        }

        @Override
        public void onError(int id, Exception e) {
            // Turns the upload notice into a dismissible error, tells the listener and stops.
            Log.e(TAG, Log.getStackTraceString(e));
            notificationBuilder.setContentTitle("Please Try Again")
                    .setContentText("Oops! We hate to say but your cover picture could not be uploaded. Please try again after few minutes.")
                    .setProgress(0, 0, false)
                    .setOngoing(false);
            notificationManager.notify(1, notificationBuilder.build());
            if (progressListener!=null) {
                progressListener.onError();
            }
            // Ends the service after a failed transfer; updateProfile is never reached.
            stopSelf();
        }

    }

    /**
     * POSTs the profile form with the new cover_pic URL and a bearer token from Paper. On success
     * it stores the URL, turns the notification into a tappable "updated" notice, calls onComplete
     * and stops; on failure it shows a toast, removes the notification, calls onError and stops.
     */
    private void updateProfile() {

        // A new queue just for this request; both callbacks stop it once the single response
        // arrives.
        final RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest updatePostRequest = new StringRequest(Request.Method.POST, "https://www.app.example/api/v1/fb_profile_settings/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                queue.stop();
                // Saved under Paper key "cover_pic", so later reads of that key get the uploaded
                // picture's URL.
                Paper.book().write("cover_pic", "https://example-bucket.s3.example/" + thumbnail_key);

                Intent intent = new Intent( getApplicationContext(), CurrentUserProfileActivity.class);
                // A tap opens CurrentUserProfileActivity; request code 0 with FLAG_UPDATE_CURRENT
                // updates any matching PendingIntent in place.
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentTitle("Cover picture updated!");
                // Null text and setProgress(0, 0, false) remove the upload message and the bar.
                notificationBuilder.setContentText(null);
                notificationBuilder.setProgress(0, 0, false);
                notificationBuilder.setContentIntent(pendingIntent);
                // No longer ongoing, so it can be swiped away; auto-cancel set earlier removes it
                // on tap.
                notificationBuilder.setOngoing(false);
                notificationManager.notify(1, notificationBuilder.build());

                if (progressListener!=null) {
                    progressListener.onComplete();
                }

                Log.d(TAG, "onResponse: Updated profile response");

                stopSelf();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                Toast.makeText(getApplicationContext(), "Please Try Again !",Toast.LENGTH_SHORT).show();
                 DorvoVikUtils.getVolleyError(error, TAG);
                // Removes the progress notice instead of showing an error there, so the toast is
                // the only visible sign.
                notificationManager.cancel(1);

                if (progressListener!=null) {
                    progressListener.onError();
                }
                stopSelf();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("activity", "profile_save");
                params.put("profile_pic", user.getProfile_pic());
                String editGender = Paper.book().read("gender");
                if(editGender != null && !editGender.isEmpty()) {
                    params.put("gender", editGender);
                }
                String editDOB = Paper.book().read("d_o_b");
                if(editDOB != null && !editDOB.isEmpty()) {
                    params.put("d_o_b", editDOB);
                }
                params.put("name", user.getName());
                params.put("bio", user.getBio());
                params.put("about", user.getAbout());
                params.put("username", user.getUsername());
                params.put("cover_pic", "https://example-bucket.s3.example/" + thumbnail_key);
                Log.d(TAG, "getParams: cover_pic = " + thumbnail_key);

                Log.d(TAG, "getParams: " + params.toString());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String token = Paper.book().read("access_token");
                Map<String, String> params = new HashMap<String, String>();
                if(token!=null && !token.isEmpty()) {
                    params.put("Authorization", "Bearer " + token);
                }
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Keeps StringRequest's default parsing of the response body.
                return super.parseNetworkResponse(response);
            }
        };
        // The request runs in the background; Volley calls onResponse or onErrorResponse on the
        // main thread.
        queue.add(updatePostRequest);
    }

    @Override
    public void onDestroy() {
        // Only calls super; a transfer or request still in flight is not cancelled here.
        super.onDestroy();
    }

}
