/*
 * Uploads photos for identity checks to S3 and then tells a backend where they were stored. The
 * caller builds this object with an Intent carrying the file extras, sets an UploadStatusListener,
 * and calls startUpload. The front image is uploaded first; when it completes, either the back
 * image is uploaded or the URLs are posted, and the back listener posts them once the back image
 * completes. The server's reply, or any transfer or request failure, ends in onSuccess or
 * onFailure. Upload errors are also appended to a dated local log file, which is itself uploaded,
 * with a POST to the server as fallback.
 */
package com.dorvovik.dorvovik.KYC.Utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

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
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.UserUtils;
import com.facebook.FacebookSdk;

import io.paperdb.Paper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

public class UploadDocs {
    private String TAG = "KYC_UploadDocs";

    /**
     * Bucket used for every transfer here: the front and back images and the uploaded log files.
     */
    private final String BUCKET_NAME = "YOUR_BUCKET_NAME";

    String user_id;

    File frontPicFile, backPicFile;
    String frontPicKey, backPicKey;
    /**
     * These start empty, so a one-sided document posts an empty backside_url rather than a missing
     * one.
     */
    String frontPicURL = "", backPicURL = "";
    AmazonS3Client s3;
    /**
     * isTwoSide picks whether the front listener chains a back upload; isUploading is set by
     * startUpload and not cleared here, so each instance starts at most one upload.
     */
    boolean isTwoSide, isUploading;
    TransferUtility transferUtility;
    /**
     * Holds only the most recent transfer: the back upload and appendLog's log upload both replace
     * it.
     */
    TransferObserver uploadObserver;
    private Intent intent;
    private Context context;
    UploadStatusListener uploadStatusListener;
    /**
     * Read from the Intent with default 1 and posted as document_type.
     */
    int doc_type;
    /**
     * Values for uploadType, which sendData uses to choose the selfie or the document endpoint.
     */
    public static final int DOCUMENT_UPLOAD = 1;
    public static final int SELFIE_UPLOAD = 3;
    private int uploadType;
    /**
     * Static, so every UploadDocs instance shares one Volley queue.
     */
    private static RequestQueue requestQueue;

    /**
     * Creates the queue lazily on first use and synchronizes so two threads can't each create one;
     * it is built from the application context, so the static field doesn't hold the caller's
     * Context.
     */
    private static synchronized RequestQueue getRequestQueue(Context c) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(c.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Builds the S3 client and TransferUtility and starts AWSMobileClient initialization and
     * sign-in, which finish asynchronously through callbacks. Because the listener can only be set
     * after construction, failures reported while this constructor runs reach errorInUploading
     * with no listener and are only logged.
     */
    public UploadDocs(Intent intent, Context context, int uploadType) {
        try {
            this.intent = intent;
            this.context = context;
            this.uploadType = uploadType;
            // Cognito identity credentials in US_EAST_1 sign requests made by the S3 client built
            // below.
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    FacebookSdk.getApplicationContext(),
                    "YOUR_IDENTITY_POOL_ID", // Identity Pool ID
                    Regions.US_EAST_1
            );
            // With these settings each S3 request is retried up to 3 times, and each connection
            // and socket read gives up after 20 seconds, over HTTPS.
            ClientConfiguration clientConfig = new ClientConfiguration();
            clientConfig.setMaxErrorRetry(3);
            clientConfig.setConnectionTimeout(20 * 1000); // 20 seconds
            clientConfig.setSocketTimeout(20 * 1000); // 20 seconds
            clientConfig.setProtocol(Protocol.HTTPS);
            s3 = new AmazonS3Client(credentialsProvider, clientConfig);
            // Initialization runs asynchronously; sign-in starts only from its success callback,
            // and the sign-in result is handled on the UI thread.
            AWSMobileClient.getInstance().initialize(FacebookSdk.getApplicationContext(), new Callback<UserStateDetails>() {
                @Override
                public void onResult(UserStateDetails userStateDetails) {
                    AWSMobileClient.getInstance().signIn("YOUR_USERNAME", "YOUR_PASSWORD", null, new Callback<SignInResult>() {
                        @Override
                        public void onResult(final SignInResult signInResult) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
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
                            // Sign-in failures are logged, sent to the server as kyc_error, and
                            // passed to the listener if one has already been set.
                            Log.e(TAG, "onError: ", e);
                            UserUtils.sendErrorLogs(context, Log.getStackTraceString(e),"kyc_error");
                            errorInUploading(Log.getStackTraceString(e));
                        }
                    });
                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "onError: ", e);
                    UserUtils.sendErrorLogs(context, Log.getStackTraceString(e),"kyc_error");
                    errorInUploading(Log.getStackTraceString(e));
                }
            });

            // Both flags start false; startUpload overwrites isTwoSide from the Intent.
            isTwoSide = false;
            isUploading = false;

            // Every upload in this class goes through this utility, which uses the s3 client above
            // and the configuration held by AWSMobileClient.
            transferUtility = TransferUtility.builder()
                    .context(FacebookSdk.getApplicationContext())
                    .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                    .s3Client(s3)
                    .build();
        } catch (Exception e) {
            // Any construction failure goes to the listener path, if set, and to the kyc_error
            // server log.
            errorInUploading(Log.getStackTraceString(e));
            UserUtils.sendErrorLogs(context, Log.getStackTraceString(e),"kyc_error");
            e.printStackTrace();
        }
    }

    /**
     * Must be called before startUpload, otherwise success and failure are only written to logcat.
     */
    public void setOnUploadStatusListener(UploadStatusListener uploadStatusListener) {
        this.uploadStatusListener = uploadStatusListener;
    }

    /**
     * Reads the upload's details from the Intent and starts the front-side transfer; the rest of
     * the chain runs in FrontSideUploadListener.
     */
    public void startUpload() {
        try {
            // Expected extras: kyc_two_side, kyc_doc_type, aws_front_file and aws_front_key, plus
            // aws_back_file and aws_back_key when two-sided, and kyc_user_id.
            isTwoSide = intent.getBooleanExtra("kyc_two_side", false);
            doc_type = intent.getIntExtra("kyc_doc_type", 1);
            frontPicFile = (File) intent.getSerializableExtra("aws_front_file");
            frontPicKey = intent.getStringExtra("aws_front_key");
            frontPicURL = "https://bucket.example/" + frontPicKey;
            if (isTwoSide) {
                backPicFile = (File) intent.getSerializableExtra("aws_back_file");
                backPicKey = intent.getStringExtra("aws_back_key");
                backPicURL = "https://bucket.example/" + backPicKey;
            }

            Log.d(TAG, "onStartCommand: URLs = " + frontPicURL + ", " + backPicURL);

            user_id = intent.getStringExtra("kyc_user_id");
        } catch (Exception e) {
            // A failure while reading extras is only reported to the server log; the code below
            // still runs with whatever fields were set before the exception.
            UserUtils.sendErrorLogs(context, Log.getStackTraceString(e),"kyc_error");
        }
        Log.d(TAG, "onStartCommand: Starting upload");
        // Once the flag is true, a second call on the same instance re-reads the extras but starts
        // no new transfer.
        if (!isUploading) {
            isUploading = true;
            uploadObserver = transferUtility.upload(
                    BUCKET_NAME,
                    frontPicKey,
                    frontPicFile,
                    CannedAccessControlList.Private
            );
            uploadObserver.setTransferListener(new FrontSideUploadListener());
        }
    }

    /**
     * Reacts to the front transfer: on COMPLETED it starts the back upload or posts the data; on
     * FAILED or onError it reports failure.
     */
    private class FrontSideUploadListener implements TransferListener {
        @Override
        public void onStateChanged(int i, TransferState status) {
            if (TransferState.COMPLETED == status) {
                try {

                    // For two-sided documents the back upload starts only after the front one
                    // completes, so the two transfers never run at the same time.
                    if (isTwoSide) {
                        uploadObserver = transferUtility.upload(
                                BUCKET_NAME,
                                backPicKey,
                                backPicFile,
                                CannedAccessControlList.Private
                        );
                        uploadObserver.setTransferListener(new BackSideUploadListener());
                    } else {
                        Log.d(TAG, "onStateChanged: Front file uploaded");

                        sendData();
                    }
                } catch (Exception e) {
                    UserUtils.sendErrorLogs(context, Log.getStackTraceString(e),"kyc_error");
                }
            }
            // FAILED is reported separately from onError, with a fixed message naming the side.
            if (TransferState.FAILED == status) {
                Log.d(TAG, "onError: Front side");
                errorInUploading("Transfer of Front side Failed");
            }
        }

        @Override
        public void onProgressChanged(int i, long l, long l1) {
        }

        @Override
        public void onError(int i, Exception e) {
            Log.d(TAG, "onError: Front side");
            e.printStackTrace();
            try {
                String error = Log.getStackTraceString(e);
                appendLog("Error In Uploading Document To S3 : " + error);
            } catch (Exception ex) {
                UserUtils.sendErrorLogs(context, Log.getStackTraceString(ex),"kyc_error");
                errorInUploading(Log.getStackTraceString(ex));
            }
            Log.e(TAG, "onError: Front Side", e);
            errorInUploading(e.getMessage());
        }
    }

    /**
     * Reacts to the back transfer. It only runs for two-sided documents, and its COMPLETED state
     * means both images are in S3.
     */
    private class BackSideUploadListener implements TransferListener {
        @Override
        public void onStateChanged(int i, TransferState status) {
            if (TransferState.COMPLETED == status) {
                try {
                    Log.d(TAG, "onStateChanged: Both files uploaded");
                    sendData();
                } catch (Exception e) {
                    UserUtils.sendErrorLogs(context, Log.getStackTraceString(e),"kyc_error");
                }
            }
            if (TransferState.FAILED == status) {
                Log.d(TAG, "onError: Back side");
                errorInUploading("Transfer of Back side Failed");
            }
        }

        @Override
        public void onProgressChanged(int i, long l, long l1) {
        }


        @Override
        public void onError(int i, Exception e) {
            Log.d(TAG, "onError: Back side");
            e.printStackTrace();
            try {
                String error = Log.getStackTraceString(e);
                appendLog("Error In Uploading Documents To S3 : " + error);
            } catch (Exception ex) {
                UserUtils.sendErrorLogs(context, Log.getStackTraceString(ex),"kyc_error");
                errorInUploading(Log.getStackTraceString(ex));
            }
            Log.e(TAG, "onError: Back side", e);
            errorInUploading(e.getMessage());
        }
    }

    /**
     * Routes by uploadType; any value other than SELFIE_UPLOAD or DOCUMENT_UPLOAD, for example 2,
     * posts nothing and never calls the listener.
     */
    private void sendData() {
        switch (uploadType){
            case SELFIE_UPLOAD:
                sendSelfieData();
                break;
            case DOCUMENT_UPLOAD:
                sendDocumentData();
                break;
        }

    }

    /**
     * Posts the front image URL as pic_selfie_url; a selfie uses only the front-side fields.
     */
    private void sendSelfieData() {
        RequestQueue queue = getRequestQueue(context);
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://api.example/api/v1/save_kyc_selfie/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        // The check ignores case: a body of "Selfie Saved" or "SAVED" counts as
                        // success, and any other body is passed to onFailure as the error text.
                        if (!response.toLowerCase().contains("saved")) {
                            errorInUploading(response);
                        } else {
                            successInUploading(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP errors show the Volley error and then report its
                        // formatted text as the failure.
                        DorvoVikUtils.showVolleyError(error);
                        errorInUploading(DorvoVikUtils.getVolleyError(error, TAG));
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("pic_selfie_url", frontPicURL);
                Log.d(TAG, "getParams: " + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The bearer token comes from Paper storage; if it is null or empty the request
                // goes out without an Authorization header.
                String access_token = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if (access_token != null && !access_token.isEmpty()) {
                    headers.put("Authorization", "Bearer " + access_token);
                }
                return headers;
            }
        };
        // A 15 s initial timeout with 3 retries and multiplier 2 gives attempts timing out at 15
        // s, 45 s, 135 s and 405 s, since each retry adds the current timeout times 2.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                3,
                2f
        ));
        queue.add(stringRequest);
    }

    /**
     * Posts the document type and both side URLs once every required image has uploaded; one-sided
     * documents send an empty backside_url.
     */
    private void sendDocumentData() {
        RequestQueue queue = getRequestQueue(context);
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://api.example/api/v1/save_kyc_documents/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        // Unlike the selfie check, this one matches case: "Saved" succeeds but a
                        // body containing only "saved" is reported as a failure.
                        if (!response.contains("Saved")) {
                            errorInUploading(response);
                        } else {
                            successInUploading(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: " + error.getMessage());
                        errorInUploading(DorvoVikUtils.getVolleyError(error, TAG));
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // doc_type goes out as its decimal string, for example 1 becomes "1".
                params.put("document_type", String.valueOf(doc_type));
                params.put("frontside_url", frontPicURL);
                params.put("backside_url", backPicURL);
                Log.d(TAG, "getParams: " + params);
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                3,
                2f
        ));
        queue.add(stringRequest);
    }

    /**
     * Single exit for every failure path; with no listener set, the error is lost apart from this
     * debug log.
     */
    private void errorInUploading(String error) {
        if (uploadStatusListener != null) {
            Log.d(TAG, "errorInUploading: " + error);
            uploadStatusListener.onFailure(error);
        } else {
            Log.d(TAG, "errorInUploading: listener null");
        }
    }

    /**
     * Called only from the server response handlers, once the reply contains the expected "saved"
     * text.
     */
    private void successInUploading(String response) {
        if (uploadStatusListener != null) {
            Log.d(TAG, "successInUploading: " + response);
            uploadStatusListener.onSuccess(response);
        } else {
            Log.d(TAG, "successInUploading: listener null");
        }
    }

    /**
     * Appends a block with user, time, device and OS level plus the given text to a per-user,
     * per-day file, then uploads the whole file to S3. If that upload fails or any step throws,
     * the same details are posted to the server instead.
     */
    public void appendLog(String text) {
        String androidVersion = "";
        try {
            // SDK_INT is stored as a string, for example 33 becomes "33".
            androidVersion = Build.VERSION.SDK_INT + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Files live under the external storage root in dorvovik/logs; mkdirs creates any
            // missing parent folders.
            File folder = Environment.getExternalStorageDirectory();
            File logFolder = new File(folder.getAbsolutePath() + "/dorvovik/logs");
            if (!logFolder.exists()) {
                logFolder.mkdirs();
            }
            // The name joins cached profile name, cached user id and the current date, so calls on
            // the same day for the same user append to one file.
            String fileName2 = "/" + CacheUtils.getUserProfileNameFromCache(context) + "-" + CacheUtils.getUserIdFromCache(FacebookSdk.getApplicationContext()) + "-" + DorvoVikUtils.getDate() + ".txt";
            File logFile = new File(logFolder, fileName2);
            if (!logFile.exists()) {
                logFile.createNewFile();
            }

            // true opens the file in append mode
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            // Each entry begins with a separator line so that entries appended to the same daily
            // file stay apart.
            String logMessage = "=======================================================================\nUser Details : "
                    + CacheUtils.getUserProfileNameFromCache(FacebookSdk.getApplicationContext())
                    + "-"
                    + CacheUtils.getUserIdFromCache(FacebookSdk.getApplicationContext())
                    + "\nDate And Time : "
                    + DorvoVikUtils.getDateTime()
                    + "\nDevice name : "
                    + CognitoDeviceHelper.getDeviceName()
                    + "\nAndroid Version : "
                    + androidVersion
                    + "\nCurrent Apk Version : 3.1.7"
                    + "\n"
                    + text;
            buf.append(logMessage);
            buf.newLine();
            buf.close();
            // The anonymous listener below needs an effectively final copy, because androidVersion
            // is reassigned inside the try above.
            String finalAndroidVersion = androidVersion;
            // The key depends only on the date and file name, so each upload that day goes to the
            // same key and carries every entry written so far.
            uploadObserver = transferUtility.upload(
                    BUCKET_NAME,
                    "logs/" + DorvoVikUtils.getDate() + "/" + logFile.getName(),
                    logFile,
                    CannedAccessControlList.Private
            );
            uploadObserver.setTransferListener(new TransferListener() {

                @Override
                public void onStateChanged(int id, TransferState state) {
                    if (TransferState.COMPLETED == state) {
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                }

                @Override
                public void onError(int id, Exception ex) {
                    // If the log file can't reach S3, the entry text, without the user details, is
                    // posted to the server instead.
                    sendErrorLogToServer("\nDevice name : "
                            + CognitoDeviceHelper.getDeviceName()
                            + "\nAndroid Version : "
                            + finalAndroidVersion
                            + "\nCurrent Apk Version : 3.1.7"
                            + "\n"
                            + text);
                }

            });

        } catch (Exception e) {
            e.printStackTrace();

            // Also covers failures before the upload, such as folder or file creation or writing,
            // so the text still reaches the server.
            sendErrorLogToServer("\nDevice name : "
                    + CognitoDeviceHelper.getDeviceName()
                    + "\nAndroid Version : "
                    + androidVersion
                    + "\nCurrent Apk Version : 3.1.7"
                    + "\n"
                    + text);
        }
    }

    /**
     * Sends one log entry as the error_log form field; responses and errors are ignored and any
     * exception while queuing is only printed.
     */
    private void sendErrorLogToServer(final String errorMessageString) {
        try {
            RequestQueue queue = getRequestQueue(FacebookSdk.getApplicationContext());

            StringRequest sr = new StringRequest(Request.Method.POST, "https://api.example/api/v1/save_android_logs/", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Paper is initialized before reading, so this token lookup does not depend on
                    // Paper having been set up by the caller.
                    Paper.init(FacebookSdk.getApplicationContext());
                    String access_token = Paper.book().read("access_token");
                    Map<String, String> headers = new HashMap<>();

                    if (access_token != null && !access_token.isEmpty()) {
                        headers.put("Authorization", "Bearer " + access_token);
                    }
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("error_log", errorMessageString);
                    return params;
                }
            };

            try {
                // Zero retries means one attempt that times out after 30 s; the multiplier has no
                // effect without retries.
                sr.setRetryPolicy(new DefaultRetryPolicy(
                        30000,
                        0,
                        2f
                ));
                queue.add(sr);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the outcome: onSuccess gets the server's reply body, and onFailure gets a message,
     * stack trace or response body.
     */
    public interface UploadStatusListener {
        void onSuccess(String response);

        void onFailure(String error);
    }
}
