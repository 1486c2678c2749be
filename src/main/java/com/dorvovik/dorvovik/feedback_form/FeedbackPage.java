/*
 * Runs a feedback screen where the user can attach a photo and submit it with contact details.
 * onCreate applies the chosen language to the resources before inflating the layout, then wires
 * the back, upload and submit buttons to listener objects and prefills the phone number from Paper
 * storage. When an image request returns through onActivityResult, the bitmap is shown, written to
 * a JPEG by saveBitmap, and posted by uploadImage as a multipart form on a background call.
 * uploadImage stores the remote object key in the public imageKey field. onPause and onResume
 * share a stored pause time that sends the user to TrendingFollowingPage after a long absence.
 */
package com.dorvovik.dorvovik.feedback_form;

import feedback.RunnableUiUpdate;

import feedback.BackClickListener;
import feedback.DialogDismissListener;
import feedback.PermissionClickListener;
import feedback.SigningInterceptor;
import feedback.UploadClickListener;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import io.paperdb.Paper;

import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import utils.ApiHelper;
import config.AppConfig;
import utils.LanguageUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import pl.droidsonroids.gif.GifImageView;

import utils.StorageUtils;

import config.AppConstants;

import feedback.PermissionCancelListener;
import feedback.PermissionSettingsListener;

public class FeedbackPage extends AppCompatActivity{

    public TextView titleText,messageText;
    public ImageView problemImage;
    public static final int DEFAULT_MODE = 0;
    public EditText descriptionField,contactEmail,contactNumber;
    /**
     * Empty until uploadImage runs; each upload replaces it with a fresh key before the request is
     * sent, so it holds the new key even if that upload later fails.
     */
    public String imageKey = "";
    public Dialog dialog;
    public GifImageView progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paper must be initialised before the "mobile_no" read further down.
        Paper.init(this);
        setTheme(R.style.LightTheme2020);

        //Change the language according to selection
        String lang_code = utils.ApiHelper.getLanguageCode(LanguageUtils.getLanguage(FeedbackPage.this));
        // The locale is pushed into the resource configuration before setContentView, so strings
        // inflated from the layout resolve in the selected language.
        Locale locale = new Locale(lang_code);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
        onConfigurationChanged(conf);
        setContentView(R.layout.activity_feedback);

        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText("Send Feedback");
        ImageView backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new BackClickListener(this, 0));
        Button button = findViewById(R.id.upload_image);
        problemImage = (ImageView) findViewById(R.id.problem_image);
        contactEmail = (EditText) findViewById(R.id.contact_email);
        contactNumber = (EditText) findViewById(R.id.contact_number);
        progressBar = (GifImageView) findViewById(R.id.progress_bar);
        descriptionField=findViewById(R.id.description_edittext);
        if(LanguageUtils.isDarkMode(FeedbackPage.this)){
            descriptionField.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.border_curved_white_outline,getTheme()));
        }
        Button submitBtn=findViewById(R.id.submit);
        // Keeps the soft keyboard closed when the screen opens, even though the form has text
        // fields.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        contactEmail.setHint("Email *");
        contactNumber.setHint("Number *");
        button.setOnClickListener(new UploadClickListener(this, 0));
        submitBtn.setOnClickListener(new feedback.SubmitClickListener(this));
        String phone_no = (String) Paper.book().read("mobile_no");
        // Skips a missing, empty or literal "null" stored number, so the field keeps its hint
        // instead of showing that text.
        if(phone_no != null && !phone_no.isEmpty() && !phone_no.equals("null")) {
            contactNumber.setText(phone_no);
        }
    }

    /**
     * Dark mode uses the default dialog theme with PermissionSettingsListener and
     * DialogDismissListener, while light mode uses AppCompatAlertDialogStyle with
     * PermissionClickListener and PermissionCancelListener; the message and button labels are the
     * same in both.
     */
    public void showPermissionDialog() {
        AlertDialog.Builder alertDialog;
        if(LanguageUtils.isDarkMode(FeedbackPage.this)) {
            alertDialog = new AlertDialog.Builder(FeedbackPage.this).setMessage("You need to enable permissions to use this feature. \nGo To Permissions > Enable All Permissions").setPositiveButton("Enable Permissions", new PermissionSettingsListener(this))
                    .setNegativeButton("Go back", DialogDismissListener.INSTANCE);
        }
        else
            alertDialog = new AlertDialog.Builder(FeedbackPage.this, R.style.AppCompatAlertDialogStyle).setMessage("You need to enable permissions to use this feature. \nGo To Permissions > Enable All Permissions").setPositiveButton("Enable Permissions", new PermissionClickListener(this))
                    .setNegativeButton("Go back", PermissionCancelListener.INSTANCE);
       alertDialog.show();
    }

    /*
     * Saves the bitmap as a JPEG file in the saved_images folder
     */
    public final File saveBitmap(Bitmap bitmap){
        String path = StorageUtils.getStorageDir(this).getAbsolutePath();
        String user_id = LanguageUtils.getUserId(this);
        File dir = new File(path+"/saved_images");
        dir.mkdirs();
        // The name pairs the user id with the current millis, for example user 42 gives
        // "UserImage42_<millis>.jpg", so saves by the same user rarely collide.
        String fileName = "UserImage"+user_id+"_"+System.currentTimeMillis() +".jpg";
        File file = new File(dir,fileName);
        // Only a second save within the same millisecond hits this, and the older file is
        // replaced.
        if(file.exists())
            file.delete();
        try{
            FileOutputStream fOut = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting. If writing fails the exception is only
            // printed and the possibly empty file is still returned and uploaded.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch(Exception e){
            e.printStackTrace();
        }

        return file;

    }

    public void uploadImage(File file){
        // The spinner is hidden again in either callback below, on the UI thread.
        progressBar.setVisibility(View.VISIBLE);
        // For user 42 the key looks like "public/user_feedbacks/feed_back_image_42_<millis>.jpeg",
        // a fresh name per upload, independent of the local file name.
        imageKey = new StringBuilder().append("public/user_feedbacks/feed_back_image_").append(utils.LanguageUtils.getUserId(this))
                .append("_").append(System.currentTimeMillis()).append(".jpeg").toString();
        OkHttpClient client;
        String fileName = file.getName();
        try{
            // Uses the last path segment of the key, e.g. "feed_back_image_42_<millis>.jpeg", as
            // the multipart filename; if this failed, the local file name from above would be
            // kept.
            String fileNames[] = imageKey.split("/");
            fileName = fileNames[fileNames.length - 1];
        } catch (Exception e){
            e.printStackTrace();
        }
        // S3-style POST form fields: key, ACL, redirect target, content type and the image part,
        // followed by metadata, signature and policy fields sent exactly as written here.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("key", imageKey)
                .addFormDataPart("acl", "public-read")
                .addFormDataPart("success_action_redirect", "https://www.app.example/superman/")
                .addFormDataPart("content-type", "image/jpeg")
                .addFormDataPart("file",fileName, RequestBody.create(MediaType.parse("image/jpeg"), file))
                .addFormDataPart("x-amz-meta-uuid", "14365123651274")
                .addFormDataPart("x-amz-signature", "kos3NHJW+qUaQMpYZfaOs19hUMRw=")
                .addFormDataPart("policy", "eyAiZXhwaXJhdGlvbiI6ICIyMDE1LTEyLTMwVDEyOjAwOjAwLjAwMFoiLA0KICAiY29uZGl0aW9ucyI6IFsNCiAgICB7ImJ1Y2tldCI6ICJzaWd2NGV4YW1wbGVidWNrZXQifSwNCiAgICBbInN0YXJ0cy13aXRoIiwgIiRrZXkiLCAidXNlci91c2VyMS8iXSwNCiAgICB7ImFjbCI6ICJwdWJsaWMtcmVhZCJ9LA0KICAgIHsic3VjY2Vzc19hY3Rpb25fcmVkaXJlY3QiOiAiaHR0cDovL3NpZ3Y0ZXhhbXBsZWJ1Y2tldC5zMy5hbWF6b25hd3MuY29tL3N1Y2Nlc3NmdWxfdXBsb2FkLmh0bWwifSwNCiAgICBbInN0YXJ0cy13aXRoIiwgIiRDb250ZW50LVR5cGUiLCAiaW1hZ2UvIl0sDQogICAgeyJ4LWFtei1tZXRhLXV1aWQiOiAiMTQzNjUxMjM2NTEyNzQifSwNCiAgICB7IngtYW16LXNlcnZlci1zaWRlLWVuY3J5cHRpb24iOiAiQUVTMjU2In0sDQogICAgWyJzdGFydHMtd2l0aCIsICIkeC1hbXotbWV0YS10YWciLCAiIl0sDQoNCiAgICB7IngtYW16LWNyZWRlbnRpYWwiOiAiQUtJQUlPU0ZPRE5ON0VYQU1QTEUvMjAxNTEyMjkvdXMtZWFzdC0xL3MzL2F3czRfcmVxdWVzdCJ9LA0KICAgIHsieC1hbXotYWxnb3JpdGhtIjogIkFXUzQtSE1BQy1TSEEyNTYifSwNCiAgICB7IngtYW16LWRhdGUiOiAiMjAxNTEyMjlUMDAwMDAwWiIgfQ0KICBdDQp9").build();

        AppConfig config = AppConfig.INSTANCE;
        // A new client is built per upload with one-minute connect, read and write limits; as a
        // network interceptor, SigningInterceptor sees each request actually sent, including
        // redirect hops.
        client = new OkHttpClient.Builder()
                .followRedirects(true).followSslRedirects(true)
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .retryOnConnectionFailure(true)
                .addNetworkInterceptor(new SigningInterceptor(config, 0))
                .build();
        Request request = new Request.Builder()
            .url("https://media-bucket.example/")
            .addHeader("content-type", "multipart/form-data;")
            .addHeader("cache-control", "no-cache")
            .post(requestBody)
            .build();
        // The Firebase Performance wrapper records the call's timing; both callbacks run on an
        // OkHttp worker thread, hence runOnUiThread for any view change.
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only the spinner is reset; imageKey keeps the key of the failed upload.
                runOnUiThread(() -> progressBar.setVisibility(View.GONE));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully and discarded, which also closes it. OkHttp calls
                // onResponse for any HTTP status, so error replies also reach RunnableUiUpdate.
                response.body().string();
                runOnUiThread(new RunnableUiUpdate(FeedbackPage.this));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 20 expects a Bitmap in the "data" extra and code 21 a content Uri; both codes must
        // match the ones used when these requests were started.
        if((requestCode == 20) && resultCode == RESULT_OK){
            Bitmap photo = (Bitmap) intent.getExtras().get("data");
            problemImage.setVisibility(View.VISIBLE);
            problemImage.setImageBitmap(photo);
            File tempFile1 = saveBitmap(photo);
            uploadImage(tempFile1);
        }
        else if(requestCode == 21 && resultCode==RESULT_OK){
            Uri uri = intent.getData();
            try {
                // Any decode or upload setup failure here is printed and the picked image is
                // neither shown nor uploaded.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
                        uri);
                problemImage.setVisibility(View.VISIBLE);
                problemImage.setImageBitmap(bitmap);
                File tempFile1 = saveBitmap(bitmap);
                uploadImage(tempFile1);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default: break;
        }
        return true;
    }

    @Override
    public void onPause() {
        // Stored as a string because onResume reads it back as a String and parses it.
        Paper.book().write("paused_time", "" + System.currentTimeMillis());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paper is initialised again since the activity may resume in a fresh process state.
        Paper.init(this);
        String linpasumt = (String) Paper.book().read("paused_time");
        if (linpasumt != null && !linpasumt.isEmpty()) {
            try {
                long lpt = Long.parseLong(linpasumt);
                long cmt = System.currentTimeMillis();
                // For example, paused at 1,000,000 ms and resumed more than PAUSE_TIMEOUT ms
                // later, the user is sent to TrendingFollowingPage; an unparsable stored value is
                // caught and the screen stays.
                if (cmt - lpt > AppConstants.PAUSE_TIMEOUT) {
                    Intent intent = new Intent(this, TrendingFollowingPage.class);
                    // These flags clear the current task, so this feedback screen is dropped from
                    // the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
