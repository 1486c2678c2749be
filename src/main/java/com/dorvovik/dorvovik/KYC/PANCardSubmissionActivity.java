/*
 * Lets the user provide one photo of the PAN card, from the camera or the gallery, and uploads it
 * as a one-sided KYC document. picPath holds the local JPEG of that photo; both picking routes end
 * with a file at that path, and validateData refuses to upload while the path is empty.
 * panDocTypeId comes from the intent or from the document-type lookup. Save may only start the
 * upload once both values are set. UploadDocs reports back through onSuccess or onFailure, which
 * close the non-cancellable upload dialog opened by validateData. The lifecycle hooks record
 * STARTED and PAUSED through Jarvis under the class's simple name.
 */
package com.dorvovik.dorvovik.KYC;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.dorvovik.dorvovik.KYC.Utils.CheckKYCStatus;
import com.dorvovik.dorvovik.KYC.Utils.KYCUtils;
import com.dorvovik.dorvovik.KYC.Utils.UploadDocs;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.Jarvis;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * KYC step 2: a photo of the PAN card (front side only), taken with the camera or chosen from the
 * gallery, uploaded as a one-sided KYC document through UploadDocs. The document type id comes
 * from the "pan_id" extra; without it, the id of the document type whose name contains "pan" is
 * read from kyc_document_types. With "onks" true (the default) the next pending KYC screen opens
 * after the upload, otherwise the screen just closes.
 */
public class PANCardSubmissionActivity extends AppCompatActivity implements View.OnClickListener, UploadDocs.UploadStatusListener {

    public static final String TAG = "KYC_PANCardSubmitAct";
    /**
     * Position of this screen in the KYC order used by CheckKYCStatus.openNextActivity.
     */
    private static final int PAN_CARD_SCREEN = 2;
    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result.
     */
    final int REQUEST_TAKE_PHOTO = 17;
    final int REQUEST_GALLERY_PIC = 18;

    FrameLayout fl_front_placeholder, fl_front_side_layout;
    ImageView iv_front_uploaded_image;
    ProgressBar progressBar;
    Button bt_save;
    Dialog dialog_uploading;

    private String user_id;
    /**
     * An empty string means no usable photo yet. createImageFile sets it before the camera runs,
     * and onActivityResult clears it again on a cancelled capture or a failed load.
     */
    private String picPath;
    /**
     * -1 means the document type is not known yet. It is then filled in by getPanDocumentType, or
     * stays -1 when no type name contains "pan".
     */
    private int panDocTypeId;
    /**
     * Read from the KYC intent and defaults to true. When false, a successful upload just closes
     * the screen.
     */
    private boolean openNextKYCScreen;
    private UploadDocs uploadDocs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView so that the inflated views take its
        // colours.
        if (CacheUtils.isDarkMode(this)) {
            setTheme(R.style.darkTheme);
        } else setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_pan_card_submission);

        user_id = CacheUtils.getUserIdFromCache(this);
        progressBar = findViewById(R.id.progress_bar);
        fl_front_side_layout = findViewById(R.id.fl_front_side_layout);
        fl_front_placeholder = findViewById(R.id.fl_front_placeholder);
        iv_front_uploaded_image = findViewById(R.id.iv_uploaded_front);
        bt_save = findViewById(R.id.bt_save);

        fl_front_side_layout.setOnClickListener(this);
        bt_save.setOnClickListener(this);

        picPath = "";
        panDocTypeId = getIntent().getIntExtra("pan_id", -1);
        openNextKYCScreen = getIntent().getBooleanExtra(KYCUtils.OPEN_NEXT_KYC_SCREEN, true);

        Jarvis.getInstance(this).setTimeRecord(getClass().getSimpleName(), "STARTED");

        // Only a missing "pan_id" needs the server lookup. Otherwise the progress bar is hidden at
        // once, since nothing is loading.
        if (panDocTypeId == -1) {
            getPanDocumentType();
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_front_side_layout:
                openDialogForImage();
                break;
            case R.id.bt_save:
                validateData();
                break;
        }
    }

    /**
     * Reads the KYC document types and keeps the id of the one whose name contains "pan".
     */
    private void getPanDocumentType() {
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://www.dorvovik.com/api/v1/kyc_document_types/",
                response -> {
                    progressBar.setVisibility(View.INVISIBLE);
                    try {
                        JSONArray jsonArr = new JSONArray(response);
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject docJson = jsonArr.getJSONObject(i);
                            // The first document type whose lower-cased name contains "pan" wins
                            // and the loop stops. If none matches, the id keeps its previous
                            // value.
                            if (docJson.getString("document_name").toLowerCase().contains("pan")) {
                                panDocTypeId = docJson.getInt("id");
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "getPanDocumentType: " + panDocTypeId);
                },
                error -> {
                    progressBar.setVisibility(View.INVISIBLE);
                    Log.e(TAG, "onErrorResponse: " + error.getMessage());
                    // On a network failure the id stays unknown, and validateData starts this
                    // lookup again on the next save.
                    DorvoVikUtils.showToast(PANCardSubmissionActivity.this, "Cannot connect to DorvoVik, please check your internet connection and try again.");
                }) {
            @Override
            public java.util.Map<String, String> getHeaders() {
                // The cached auth header is sent with the lookup.
                return CacheUtils.getAuthHeader(PANCardSubmissionActivity.this);
            }
        };
        requestQueue.add(stringRequest);
    }

    private void openDialogForImage() {
        final Dialog photoDialog = new Dialog(this);
        photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        photoDialog.setContentView(R.layout.dialog_choose_photo);
        Button takePhoto = photoDialog.findViewById(R.id.take_photo);
        Button choosePhoto = photoDialog.findViewById(R.id.choose_photo);
        // The dialog closes right after the camera or the picker is launched, and the photo
        // arrives later in onActivityResult.
        takePhoto.setOnClickListener(view -> {
            dispatchTakePictureIntent();
            photoDialog.dismiss();
        });
        choosePhoto.setOnClickListener(view -> {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // The ACTION_PICK intent is wrapped in a chooser, so the user picks which gallery app
            // to use.
            startActivityForResult(Intent.createChooser(photoPickerIntent, "Select File"), REQUEST_GALLERY_PIC);
            photoDialog.dismiss();
        });
        photoDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera run has already had picPath set to a file the camera never wrote, so
        // the path is cleared and the placeholder shown again. A cancelled gallery pick keeps the
        // previous photo.
        if (resultCode != RESULT_OK) {
            if (requestCode == REQUEST_TAKE_PHOTO) {
                picPath = "";
                fl_front_placeholder.setVisibility(View.VISIBLE);
            }
            return;
        }
        try {
            Bitmap bitmap = null;
            if (requestCode == REQUEST_TAKE_PHOTO) {
                // The camera wrote its picture into the file at picPath, so the preview is read
                // back from that same file.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(new File(picPath)));
            } else if (requestCode == REQUEST_GALLERY_PIC && data != null) {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                if (bitmap != null) {
                    // A gallery picture exists only behind its content Uri, so it is copied into a
                    // local JPEG, which also sets picPath for the upload.
                    writeImageFile(bitmap);
                }
            }
            // The placeholder is hidden only when a bitmap was actually loaded.
            if (bitmap != null) {
                Glide.with(this).load(bitmap).into(iv_front_uploaded_image);
                fl_front_placeholder.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            // Any load failure clears picPath and restores the placeholder, so a photo that failed
            // to load cannot be uploaded.
            e.printStackTrace();
            picPath = "";
            fl_front_placeholder.setVisibility(View.VISIBLE);
            DorvoVikUtils.showToast(this, "Could not load the image, please try again.");
        }
    }

    private File createImageFile() throws IOException {
        // The second-level timestamp only prefixes the name. createTempFile adds its own unique
        // part, so two files in the same second do not collide.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File image = File.createTempFile("doc" + timeStamp, ".jpg", getStorageDirectory());
        // Every new file, whether for the camera or a gallery copy, replaces the photo that will
        // be uploaded.
        picPath = image.getAbsolutePath();
        return image;
    }

    private void writeImageFile(Bitmap bitmap) throws IOException {
        File image = createImageFile();
        FileOutputStream fos = new FileOutputStream(image);
        // Full-quality JPEG, so the copied gallery picture loses as little as possible before
        // upload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.flush();
        fos.close();
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that can handle the capture intent, only the toast is shown and picPath
        // is unchanged.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                // The camera app gets a content Uri through the FileProvider with the
                // "<package>.fileprovider" authority, not a raw file path, and writes the
                // full-size picture there.
                Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        } else {
            DorvoVikUtils.showToast(this, "No camera application detected.");
        }
    }

    private File getStorageDirectory() {
        File folder = new File(Environment.getExternalStorageDirectory().toString() + "/" + "saved_images");
        // mkdirs makes the folder on first use and does nothing when it already exists.
        folder.mkdirs();
        return folder;
    }

    private void validateData() {
        // The photo is checked before the document type, so the user is asked for the picture
        // first.
        if (picPath.isEmpty()) {
            DorvoVikUtils.showToast(this, "Please upload the front side image of your PAN card!");
            return;
        }
        // A missing type shows the connection toast and retries the lookup. The user has to tap
        // save again once it has finished.
        if (panDocTypeId == -1) {
            DorvoVikUtils.showToast(this, "Cannot connect to DorvoVik, please check your internet connection and try again.");
            getPanDocumentType();
            return;
        }
        Intent uploadsIntent = new Intent();
        // A one-sided document, so only the front key and file are passed.
        uploadsIntent.putExtra("kyc_two_side", false);
        uploadsIntent.putExtra("kyc_doc_type", panDocTypeId);
        uploadsIntent.putExtra("kyc_user_id", user_id);
        uploadsIntent.putExtra("aws_front_key", KYCUtils.getUploadKey(true, user_id, "PAN Card"));
        uploadsIntent.putExtra("aws_front_file", KYCUtils.getUploadFile(picPath, this));

        // The dialog is opened before the upload starts, because both UploadDocs callbacks dismiss
        // it.
        createUploadingDialog();
        uploadDocs = new UploadDocs(uploadsIntent, this, UploadDocs.DOCUMENT_UPLOAD);
        uploadDocs.setOnUploadStatusListener(this);
        uploadDocs.startUpload();
    }

    private void createUploadingDialog() {
        dialog_uploading = new Dialog(this);
        dialog_uploading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_uploading.setContentView(R.layout.layout_uploading_dialog);
        // Not cancellable, so the user cannot leave the dialog while the upload runs.
        dialog_uploading.setCancelable(false);
        dialog_uploading.show();
    }

    @Override
    public void onSuccess(String response) {
        dialog_uploading.dismiss();
        Log.d(TAG, "onSuccess: " + response);
        if (openNextKYCScreen) {
            // Opens the KYC screen that follows position 2, then closes this one either way.
            CheckKYCStatus.openNextActivity(PAN_CARD_SCREEN, getApplicationContext());
        }
        finish();
    }

    @Override
    public void onFailure(String response) {
        // On failure the screen stays open with picPath kept, so save can simply be tapped again.
        dialog_uploading.dismiss();
        Log.d(TAG, "onFailure: " + response);
        DorvoVikUtils.showToast(this, "There was some problem in uploading the documents. Please try again.");
    }

    @Override
    public void onBackPressed() {
        // Back only leaves after the user confirms. "No" keeps the screen open, and with it the
        // chosen photo.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.leave_this_page))
                .setPositiveButton("Yes", (DialogInterface dialog, int id) -> PANCardSubmissionActivity.super.onBackPressed())
                .setNegativeButton("No", (DialogInterface dialog, int id) -> { })
                .create();
        alertDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Jarvis.getInstance(this).setTimeRecord(getClass().getSimpleName(), "PAUSED");
    }
}
