/*
 * Captures a selfie with the device camera app and uploads it as the KYC selfie document. A tap on
 * the placeholder or on "take another" creates a timestamped JPEG file, passes its FileProvider
 * URI to the camera, and keeps the path in capturePath, which survives recreation through the
 * saved instance state. When the camera returns OK, the file is decoded and previewed with Glide,
 * and its path is copied into picPath, which Continue requires to be non-empty. Continue hands a
 * one-sided document description to UploadDocs with step 3. On success the screen either finishes
 * or calls CheckKYCStatus, and shows the done dialog when that call returns false.
 */
package com.dorvovik.dorvovik.KYC;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.dorvovik.dorvovik.KYC.Utils.CheckKYCStatus;
import com.dorvovik.dorvovik.KYC.Utils.KYCUtils;
import com.dorvovik.dorvovik.KYC.Utils.UploadDocs;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.following_for_you.ForYouActivity;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TakeSelfieActivity extends AppCompatActivity implements View.OnClickListener, UploadDocs.UploadStatusListener {

    public static final String TAG = "KYC_TakeSelfieAct";
    /**
     * onActivityResult matches results against this same constant; the exact value only has to be
     * consistent between the two.
     */
    private final int REQUEST_TAKE_PHOTO = 21;
    Button bt_confirm_upload, bt_take_another, bt_save;
    RelativeLayout rl_actual_selfie_layout, rl_selfie_placeholder;
    ImageView iv_selfie;
    Bitmap bitmap_selfie;
    String picPath;
    /**
     * capturePath is where the camera is told to write, and it changes on every launch. picPath is
     * copied from it only after a capture decodes, so a cancelled capture leaves the earlier
     * selfie in place for Continue.
     */
    String capturePath;
    LinearLayout bt_layout;
    Dialog dialog_uploading;

    private String user_id;
    private boolean openNextKYCScreen;

    UploadDocs uploadDocs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CacheUtils.isDarkMode(this)) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_take_selfie);

        // Used both to build the upload key and as the "kyc_user_id" extra for UploadDocs.
        user_id = CacheUtils.getUserIdFromCache(this);

        bt_layout = findViewById(R.id.bt_layout);
        bt_confirm_upload = findViewById(R.id.bt_continue);
        bt_take_another = findViewById(R.id.bt_upload_another);
        rl_actual_selfie_layout = findViewById(R.id.rl_actual_selfie_layout);
        rl_selfie_placeholder = findViewById(R.id.rl_selfie_placeholder);
        iv_selfie = findViewById(R.id.iv_selfie);
        bt_save = findViewById(R.id.bt_save);

        rl_selfie_placeholder.setOnClickListener(this);
        rl_actual_selfie_layout.setOnClickListener(this);
        bt_take_another.setOnClickListener(this);
        bt_confirm_upload.setOnClickListener(this);
        // When the launching intent has no "onks" extra, the value defaults to true.
        openNextKYCScreen = getIntent().getBooleanExtra("onks", true);

        // An empty path means no selfie has been captured yet, and Continue refuses to upload
        // until it is set.
        picPath = "";
        // Restored because the activity can be recreated while the camera app is in front. Without
        // it, onActivityResult would build a File from a null path and throw.
        if (savedInstanceState != null) {
            capturePath = savedInstanceState.getString("capture_path");
        }

        Jarvis.getInstance(this).setTimeRecord(this.getClass().getSimpleName(), "STARTED");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_selfie_placeholder:
                dispatchTakePictureIntent();
                break;

            case R.id.bt_upload_another:
                dispatchTakePictureIntent();
                break;

            case R.id.bt_continue:
                if (!picPath.isEmpty()) {
                    validateData();
                } else
                    DorvoVikUtils.showToast(this, "Please capture a selfie where your face is visible for verification.");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled captures and other request codes fall through, so the current preview and
        // picPath stay as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_TAKE_PHOTO) {
                File f = new File(capturePath);
                try {
                    // The camera writes the full image to the EXTRA_OUTPUT file, so it is read
                    // from capturePath rather than from the returned intent. A null bitmap or an
                    // IOException leaves the placeholder showing.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(f));
                    if (bitmap != null) {
                        picPath = capturePath;
                        bitmap_selfie = bitmap;
                        Glide.with(this).load(bitmap).into(iv_selfie);
                        // Swaps the placeholder for the preview and shows the Continue and "take
                        // another" buttons.
                        rl_selfie_placeholder.setVisibility(View.GONE);
                        rl_actual_selfie_layout.setVisibility(View.VISIBLE);
                        bt_layout.setVisibility(View.VISIBLE);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Names the file "doc" + yyyyMMdd_HHmmss. createTempFile inserts extra characters before
     * ".jpg", so two captures in the same second still get distinct files. It also sets capturePath
     * as a side effect.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "doc" + timeStamp;
        File storageDir = getStorageDirectory();
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        capturePath = imageFile.getAbsolutePath();
        return imageFile;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, so a capture started before recreation can still be
        // read afterwards.
        outState.putString("capture_path", capturePath);
    }

    // Invoking an intent to open the devices camera app
    private void dispatchTakePictureIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app can handle the capture intent, and the else
        // branch reports that.
        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match the one declared for the app's FileProvider, here the
                // package name plus ".fileprovider". A mismatch makes getUriForFile throw.
                Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // This is not a platform-defined extra, so a camera app may ignore it and open
                // another camera.
                intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
                startActivityForResult(intent, REQUEST_TAKE_PHOTO);
            }
        } else {
            DorvoVikUtils.showToast(this, "No camera application detected.");
        }
    }

    // Returns the storage directory
    private File getStorageDirectory() {
        String extDir = Environment.getExternalStorageDirectory().toString();
        File file = new File(extDir + "/saved_images");
        // If the directory cannot be created, createTempFile fails with an IOException.
        // dispatchTakePictureIntent catches it, and the camera is not launched.
        file.mkdirs();
        return file;
    }

    private void validateData() {
        // The key comes from KYCUtils.getUploadKey with true, the user id and "selfie", and the
        // file from KYCUtils.getUploadFile on picPath. The extras describe a one-sided document,
        // so only the front key and front file are set.
        String userKey = KYCUtils.getUploadKey(true, user_id, "selfie");
        File docFile = KYCUtils.getUploadFile(picPath, TakeSelfieActivity.this);

        Intent intent = new Intent();
        intent.putExtra("kyc_two_side", false);
        intent.putExtra("kyc_user_id", user_id);
        intent.putExtra("aws_front_key", userKey);
        intent.putExtra("aws_front_file", docFile);

        createUploadingDialog();

        // The step 3 given here is the same 3 passed to CheckKYCStatus.openNextActivity in
        // onSuccess.
        uploadDocs = new UploadDocs(intent, this, 3);
        uploadDocs.setOnUploadStatusListener(this);
        uploadDocs.startUpload();
    }

    private void createUploadingDialog() {
        dialog_uploading = new Dialog(this);
        dialog_uploading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_uploading.setContentView(R.layout.layout_uploading_dialog);
        dialog_uploading.setCancelable(false);
        dialog_uploading.show();
    }

    /**
     * When launched with "onks" false, the screen just finishes back to its caller. Otherwise
     * openNextActivity(3, …) is called, and the done dialog appears only when it returns false.
     * This method does not finish the activity in that path.
     */
    @Override
    public void onSuccess(String key) {
        dialog_uploading.dismiss();
        if (!openNextKYCScreen)
            finish();
        else {
            boolean showComplete = CheckKYCStatus.openNextActivity(3, getApplicationContext());

            if (!showComplete) {
                createKYCDoneDialog();
            }
        }
    }

    @Override
    public void onFailure(String error) {
        dialog_uploading.dismiss();
        DorvoVikUtils.showToast(this, "There was some problem in uploading the documents. Please try again.");
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * "Yes" runs the default back behaviour through TakeSelfieActivity.super, which skips the
     * override and avoids a loop. "No" only closes the prompt.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(getResources().getString(R.string.leave_this_page)).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                TakeSelfieActivity.super.onBackPressed();
            }
        });
        builder1.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert1 = builder1.create();
        alert1.show();
        alert1.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
        alert1.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Both branches build the same dialog, which cannot be cancelled. Dark mode adds only the
     * AppCompatAlertDialogStyle theme. Ok starts ForYouActivity with FLAG_ACTIVITY_CLEAR_TOP and
     * finishes this screen.
     */
    private void createKYCDoneDialog() {
        if (CacheUtils.isDarkMode(this)) {
            new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                    .setTitle("KYC Submitted")
                    .setMessage("Your KYC responses have been submitted, you will be notified once the verification is complete.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Intent i = new Intent(getApplicationContext(), ForYouActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("KYC Submitted")
                    .setMessage("Your KYC responses have been submitted, you will be notified once the verification is complete.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Intent i = new Intent(getApplicationContext(), ForYouActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, not only on exit, and pairs with the "STARTED" record written in
        // onCreate.
        Jarvis.getInstance(this).setTimeRecord(this.getClass().getSimpleName(), "PAUSED");
        Jarvis.getInstance(getApplicationContext()).setSession_end_time();
    }
}
