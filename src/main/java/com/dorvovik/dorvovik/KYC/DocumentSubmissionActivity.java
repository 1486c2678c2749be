/*
 * Lets a user pick a document type fetched from the server, attach a photo of one or both sides
 * from the camera or gallery, and upload them. onCreate requests the type list, and its response
 * fills documentTypesList and builds the selection dialog. Confirming a choice in updateLayout
 * sets howManySidesNeeded and empties both side slots. Each side click sets isFrontSide, which
 * onActivityResult and the createImageFile methods read to decide which path field and image view
 * to fill. validateData checks the paths against the side count and hands them to UploadDocs,
 * whose callbacks close the progress dialog and then either finish or open the next screen,
 * depending on whether a PAN-named type was seen.
 */
package com.dorvovik.dorvovik.KYC;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.KYC.Utils.KYCUtils;
import com.dorvovik.dorvovik.KYC.Utils.UploadDocs;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.data.kyc.DocumentType;
import com.bumptech.glide.Glide;

import io.paperdb.Paper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for its own views and for the OK and cancel buttons inside
 * the selection dialog, and it receives upload results from UploadDocs through
 * UploadStatusListener.
 */
public class DocumentSubmissionActivity extends AppCompatActivity implements View.OnClickListener, UploadDocs.UploadStatusListener {
    public static final String TAG = "KYC_DocSubmissionAct";
    TextView tv_dialog_title;

    //view for layouting before document is selected
    private ScrollView scrollView;
    /**
     * Shown while the type list loads, and hidden only after a successful parse, so it stays
     * visible if the request or the parse fails.
     */
    ProgressBar progressBar;
    /**
     * Placeholders sit over the image views and are hidden once a picture for that side is loaded,
     * then shown again whenever the side is cleared.
     */
    FrameLayout fl_front_placeholder, fl_back_placeholder;
    ImageView iv_front_uploaded_image, iv_back_uploaded_image;
    /**
     * Clickable containers for each side; both start invisible and become visible only after a
     * document type is chosen in refreshView.
     */
    FrameLayout fl_back_side_layout, fl_front_side_layout;
    /**
     * Styled like a spinner, but a click only reopens the selection dialog, and after a choice it
     * shows the chosen document's name.
     */
    TextView spinner_select_document;
    private LinearLayout ll_buttons;

    //view for document selecting, elements of the document select dialog
    private Dialog dialogDocumentSelect;
    /**
     * Non-cancellable progress dialog, created anew for each upload and dismissed in onSuccess or
     * onFailure.
     */
    private Dialog dialog_uploading;
    /**
     * First bound to the activity layout's group in onCreate, then replaced in initDocSelectDialog
     * by the group inside the dialog, which is the one updateLayout reads.
     */
    private RadioGroup rg_doc_list;
    private TextView tv_ok_dialog;
    private TextView tv_cancel_dialog;

    Button bt_save;

    /**
     * An empty string in frontPicPath or backPicPath means that side has no picture; validateData
     * tests exactly this.
     */
    String image_file, frontPicPath, backPicPath;
    /**
     * Records which side the pending camera or gallery request belongs to, so the result lands in
     * the right path field and image view.
     */
    Boolean isFrontSide;

    /**
     * Holds only the non-PAN types, in server order, so an index here matches the index of the
     * radio button built from it.
     */
    private ArrayList<DocumentType> documentTypesList; //list of document objects
    /**
     * Stays -1 until a type is confirmed, then takes the parsed no_image_required value;
     * validateData compares it with the two constants below.
     */
    private int howManySidesNeeded;
    private final int ONE_SIDED_DOCUMENT = 1;
    private final int TWO_SIDED_DOCUMENT = 2;
    private String user_id, selected_doc_name;
    /**
     * PAN_DocTypeID stays -1 unless a type whose name contains "pan" arrives, and onSuccess uses
     * that to pick the next screen.
     */
    private int selected_doc_id, PAN_DocTypeID;

    /**
     * Read from the "onks" extra, defaulting to true; when false, a successful upload just closes
     * this screen.
     */
    private boolean openNextKYCScreen;

    /**
     * Kept in a field so the upload object outlives the validateData call that starts it.
     */
    private UploadDocs uploadDocs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before setContentView so the inflated views pick up the dark or
        // light styles.
        super.onCreate(savedInstanceState);
        if (CacheUtils.isDarkMode(this)){
            setTheme(R.style.darkTheme);
        } else setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_document_submission);

        // The cached user id feeds the upload keys and the "kyc_user_id" extra in validateData.
        user_id = CacheUtils.getUserIdFromCache(this);
        scrollView = findViewById(R.id.scroll_view);
        progressBar = findViewById(R.id.progress_bar);
        fl_front_placeholder = findViewById(R.id.fl_front_placeholder);
        fl_back_placeholder = findViewById(R.id.fl_back_placeholder);
        iv_front_uploaded_image = findViewById(R.id.iv_uploaded_front);
        iv_back_uploaded_image = findViewById(R.id.iv_uploaded_back);
        fl_back_side_layout = findViewById(R.id.fl_back_side_layout);
        fl_front_side_layout = findViewById(R.id.fl_front_side_layout);


        // Neither side can be tapped until the user has chosen which document to upload.
        fl_front_side_layout.setVisibility(View.INVISIBLE);
        fl_back_side_layout.setVisibility(View.INVISIBLE);

        rg_doc_list = findViewById(R.id.rg_list);

        fl_back_side_layout.setOnClickListener(this);
        fl_front_side_layout.setOnClickListener(this);

        spinner_select_document = findViewById(R.id.spinner_select_document);
        bt_save = findViewById(R.id.bt_save);
        if (CacheUtils.isDarkMode(this)) bt_save.setBackground(getResources().getDrawable(R.drawable.border_white_outline));

        frontPicPath = "";
        backPicPath = "";
        isFrontSide = true;

        bt_save.setOnClickListener(this);
        spinner_select_document.setOnClickListener(this);

        //set to bogus values when starting activity
        howManySidesNeeded = -1;
        // Both values also serve as "not chosen" markers: validateData treats -1 sides as no
        // selection, and onSuccess treats a -1 PAN id as no PAN type.
        selected_doc_id = -1;
        PAN_DocTypeID = -1;

        // Default true means callers that send no extra continue into the rest of the flow after
        // upload.
        openNextKYCScreen = getIntent().getBooleanExtra("onks", true);

        documentTypesList = new ArrayList<>();

        // Paired with the "PAUSED" record written in onPause.
        Jarvis.getInstance(this).setTimeRecord(getClass().getSimpleName(), "STARTED");

        // The selection dialog is built only when this request succeeds, so dialogDocumentSelect
        // stays null until then.
        getDocumentList();
    }

    @Override
    public void onClick(View view) {

        // The OK and cancel ids belong to views in the selection dialog, reachable here because
        // initDocSelectDialog registers this activity as their listener.
        switch (view.getId()) {
            case R.id.fl_front_side_layout:
                // The side flag must be set before the chooser opens, because the result callback
                // and file creation read it later.
                isFrontSide = true;
                openDialogForImage();
                break;
            case R.id.fl_back_side_layout:
                isFrontSide = false;
                openDialogForImage();
                break;
            case R.id.spinner_select_document:
                //open choose dialog
                if (dialogDocumentSelect != null) {
                    dialogDocumentSelect.show();
                }
                break;
            case R.id.bt_ok_dialog:
                updateLayout();
                break;
            case R.id.bt_cancel_dialog:
                //just close the dialog
                if (dialogDocumentSelect != null) {
                    // hide keeps the dialog and its radio buttons alive so a later tap can show it
                    // again with the same choice checked.
                    dialogDocumentSelect.hide();
                }
                break;
            case R.id.bt_save:
                //call the submit api
                //validate and save
                validateData();
                break;
        }

    }

    /**
     * Builds a fresh two-button dialog on every side tap; both buttons dismiss it after launching
     * their request.
     */
    private void openDialogForImage() {
        final Dialog photoDialog = new Dialog(this);
        photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        photoDialog.setContentView(R.layout.dialog_choose_photo);
        Button takePhoto = photoDialog.findViewById(R.id.take_photo);
        Button choosePhoto = photoDialog.findViewById(R.id.choose_photo);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The temp file and its path are created inside dispatchTakePictureIntent before
                // the camera starts.
                dispatchTakePictureIntent();
                photoDialog.dismiss();
            }
        });
        choosePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);

                // Picks from the shared images collection; the chooser lets the user select which
                // gallery app handles it.
                photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(Intent.createChooser(photoPickerIntent, "Select File"), REQUEST_GALLERY_PIC);

                photoDialog.dismiss();
            }
        });
        photoDialog.show();
    }

    /**
     * These request codes only let onActivityResult tell the camera result from the gallery
     * result.
     */
    final int REQUEST_TAKE_PHOTO = 15;
    final int REQUEST_GALLERY_PIC = 16;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: Taking in result");
        // Camera path: the picture was written straight to the file created beforehand, so it is
        // read back from the stored path. Gallery path: the picture is read from the returned
        // content URI and a JPEG copy is written into app storage, which sets the path.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_TAKE_PHOTO) {
                File file;
                // The path chosen here is the one createImageFile stored for the same side just
                // before the camera launched.
                if (isFrontSide) {
                    file = new File(frontPicPath);
                } else {
                    file = new File(backPicPath);
                }
                Uri uri = Uri.fromFile(file);

                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    if (bitmap != null) {

                        // set image to imageView
                        if (isFrontSide) {
                            Glide.with(this).load(bitmap).into(iv_front_uploaded_image);
                            fl_front_placeholder.setVisibility(View.INVISIBLE);
                        } else {
                            Glide.with(this).load(bitmap).into(iv_back_uploaded_image);
                            fl_back_placeholder.setVisibility(View.INVISIBLE);
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_GALLERY_PIC) {

                Uri selectedImage = data.getData();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);

                    if (bitmap != null) {
                        if (isFrontSide) {
                            // Writing the copy is what fills frontPicPath or backPicPath; the
                            // returned File itself is not needed here.
                            File file = createImageFile(bitmap);
                            Glide.with(this).load(bitmap).into(iv_front_uploaded_image);
                            fl_front_placeholder.setVisibility(View.INVISIBLE);
                        } else {
                            File file = createImageFile(bitmap);
                            Glide.with(this).load(bitmap).into(iv_back_uploaded_image);
                            fl_back_placeholder.setVisibility(View.INVISIBLE);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    clearPicture();
                    DorvoVikUtils.showToast(this, "Could not load the selected image. Please try again.");
                }
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            clearPicture();
        }

        // Runs after every result, including cancellations, so the save button near the bottom
        // comes into view.
        scrollToBottom();
    }

    // The side being picked has no picture: its path is cleared and its placeholder shows again.
    private void clearPicture() {
        if (isFrontSide) {
            frontPicPath = "";
            fl_front_placeholder.setVisibility(View.VISIBLE);
        } else {
            backPicPath = "";
            fl_back_placeholder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The temp-file name is "doc" plus a yyyyMMdd_HHmmss stamp, and createTempFile adds its own
     * unique part, so two shots in the same second still get distinct files. The path is stored
     * for the current side before anything is written, which lets onActivityResult find it later.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "doc" + timeStamp;
        File image = File.createTempFile(imageFileName, ".jpg", getStorageDirectory());

        if (isFrontSide) {
            frontPicPath = image.getAbsolutePath();
        } else {
            backPicPath = image.getAbsolutePath();
        }

        return image;
    }

    /**
     * Same naming and path storage as the no-argument version, then the bitmap is written as JPEG
     * at quality 100. A false return from compress, or any write error, surfaces to the caller as
     * IOException, and the stream is closed on every path through the finally block.
     */
    private File createImageFile(Bitmap bitmap) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "doc" + timeStamp;
        File image = File.createTempFile(imageFileName, ".jpg", getStorageDirectory());

        if (isFrontSide) {
            frontPicPath = image.getAbsolutePath();
        } else {
            backPicPath = image.getAbsolutePath();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(image);
            // compress reports failure with a false return rather than an exception, so it is
            // turned into one here to share the error path.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                throw new IOException("Could not write image");
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Rewrapping keeps the method's declared IOException contract while the catch also
            // covers the IOException thrown just above.
            throw new IOException(e);
        } finally {
            if (fos != null) {
                fos.close();
            }
        }

        return image;
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a cameraCapture activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // A failure here leaves photoFile null, so the camera is not started at all.
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match a FileProvider declared for this package; the camera
                // app gets a content URI it is allowed to write, not a raw file path.
                Uri photoURI = FileProvider.getUriForFile(this,
                        getPackageName() + ".fileprovider", photoFile);
                // With EXTRA_OUTPUT the camera saves the full image into the file, and
                // onActivityResult reads it from the stored path rather than from the result
                // Intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        } else {
            DorvoVikUtils.showToast(this, "No camera application detected.");
        }

    }

    private File getStorageDirectory() {
        // Pictures are kept under the app's internal files directory; mkdirs simply returns false
        // when the folder already exists, and the folder is still returned.
        File folder = new File(getFilesDir(), "saved_images");
        folder.mkdirs();
        return folder;
    }

    private boolean validateData() {

        //check if one sided or two sided doc was selected
        switch (howManySidesNeeded) {
            case -1:
                //default(init val)  which means that user didnt select a doc
                DorvoVikUtils.showToast(this, "Please select a document from the top to upload pictures.");
                break;
            case TWO_SIDED_DOCUMENT:
                // Front is checked before back, so with both missing the user is first told about
                // the front side.
                if (frontPicPath.isEmpty()) {
                    DorvoVikUtils.showToast(this, "Please upload the front side image of this document!");
                } else if (backPicPath.isEmpty()) {
                    DorvoVikUtils.showToast(this, "Please upload the back side image of this document!");
                } else {
                    // Keys and files are built once both paths are known; the boolean passed to
                    // getUploadKey picks the front or the back key.
                    String frontkey = KYCUtils.getUploadKey(true, user_id, selected_doc_name);
                    File frontfile = KYCUtils.getUploadFile(frontPicPath, this);
                    String backKey = KYCUtils.getUploadKey(false, user_id, selected_doc_name);
                    File backfile = KYCUtils.getUploadFile(backPicPath, this);

                    Intent uploadsIntent = new Intent();
                    uploadsIntent.putExtra(
                            "kyc_two_side", true);
                    uploadsIntent.putExtra(
                            "kyc_doc_type", selected_doc_id);
                    uploadsIntent.putExtra(
                            "kyc_user_id", user_id);
                    uploadsIntent.putExtra("aws_front_key", frontkey);
                    uploadsIntent.putExtra("aws_front_file", frontfile);
                    uploadsIntent.putExtra("aws_back_key", backKey);
                    uploadsIntent.putExtra("aws_back_file", backfile);

                    // The listener is set before startUpload so any status the upload reports
                    // comes back to onSuccess or onFailure here.
                    uploadDocs = new UploadDocs(uploadsIntent, this, 1);
                    uploadDocs.setOnUploadStatusListener(this);
                    uploadDocs.startUpload();
                    // The blocking dialog appears once the upload has been started, and stays
                    // until one of the status callbacks dismisses it.
                    createUploadingDialog();

                    Log.d(TAG, "validateData: service started");

                    return true;
                }
                break;
            case ONE_SIDED_DOCUMENT:
                // One-sided documents need only the front picture, and the Intent carries no back
                // key or file.
                if (!frontPicPath.isEmpty()) {
                    String frontkey = KYCUtils.getUploadKey(true, user_id, selected_doc_name);
                    File frontfile = KYCUtils.getUploadFile(frontPicPath, this);
                    Log.d(TAG, "validateData: selected doc id = "+selected_doc_id);
                    Intent uploadsIntent = new Intent();
                    uploadsIntent.putExtra(
                            "kyc_two_side", false);
                    uploadsIntent.putExtra(
                            "kyc_doc_type", selected_doc_id);
                    uploadsIntent.putExtra(
                            "kyc_user_id", user_id);
                    uploadsIntent.putExtra("aws_front_key", frontkey);
                    uploadsIntent.putExtra("aws_front_file", frontfile);

                    uploadDocs = new UploadDocs(uploadsIntent, this, 1);
                    uploadDocs.setOnUploadStatusListener(this);
                    uploadDocs.startUpload();
                    createUploadingDialog();

                    return true;
                } else {
                    DorvoVikUtils.showToast(this, "Please upload the front side image of this document!");
                }
                break;

        }

        return false;
    }

    private void getDocumentList() {

        // GET request for the document types, expecting a JSON array of objects with id,
        // document_name and no_image_required.
        String url = "https://www.dorvovik.com/api/v1/kyc_document_types/";

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d(TAG, "onResponse: " + response);
                            JSONArray jsonArr = new JSONArray(response);
                            Log.d(TAG, "onResponse: json arr = " + jsonArr.length());
                            for (int i = 0; i < jsonArr.length(); i++) {
                                Log.d(TAG, "onResponse: loop starting = " + i);
                                JSONObject docJson = jsonArr.getJSONObject(i);
                                Log.d(TAG, "onResponse: docjson");
                                DocumentType documentType = new DocumentType();
                                int id = docJson.getInt("id");
                                String doc_name = docJson.getString("document_name");
                                // getString also accepts a numeric field and returns its text
                                // form, so a value of 2 becomes "2", which updateLayout parses
                                // back to a number.
                                String img_req = docJson.getString("no_image_required");
                                Log.d(TAG, "onResponse: doc json = " + docJson + ", doc_name = " + doc_name + ", " + img_req);
                                // Matching is a lowercase substring test, so "PAN Card" becomes
                                // "pan card" and matches, as would any name containing those three
                                // letters. Matched types are left out of the dialog and only their
                                // id is kept; if several match, the last one's id wins.
                                if (doc_name.toLowerCase().contains("pan")){
                                    //pan card found
                                    PAN_DocTypeID = id;
                                } else {
                                    documentType.setId(id);
                                    documentType.setDocument_name(doc_name);
                                    documentType.setNo_image_required(img_req);
                                    Log.d(TAG, "onResponse: inserted values");

                                    Log.d(TAG, "onResponse: loop ending = " + i);

                                    documentTypesList.add(documentType);

                                }
                            }

                            Log.d(TAG, "onResponse: LIST = " + documentTypesList);
                            // The dialog is built only after the whole array is parsed, so its
                            // radio buttons follow the final order of documentTypesList.
                            initDocSelectDialog();
                            dialogDocumentSelect.show();
                            progressBar.setVisibility(View.INVISIBLE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: " + error.getMessage());
                // dialogDocumentSelect stays null after this, so the document selector does
                // nothing until the activity is started again.
                DorvoVikUtils.showToast(DocumentSubmissionActivity.this, "Cannot connect to DorvoVik, please check your internet connection and try again.");

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The Authorization header is added only when a non-empty token is stored under
                // "access_token"; otherwise the request goes out with no headers.
                String token = Paper.book().read("access_token");
                Map<String, String> headers = new HashMap<>();
                if (token != null && !token.isEmpty()) {
                    headers.put("Authorization", "Bearer " + token);
                }

                return headers;
            }
        };

        requestQueue.add(stringRequest);

    }

    /**
     * Builds the selection dialog once per loaded list: one radio button per entry of
     * documentTypesList, added in list order, with this activity handling the dialog's OK and
     * cancel buttons.
     */
    private void initDocSelectDialog() {
        dialogDocumentSelect = new Dialog(this);
        dialogDocumentSelect.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDocumentSelect.setContentView(R.layout.dialog_select_options);
        tv_cancel_dialog = dialogDocumentSelect.findViewById(R.id.bt_cancel_dialog);
        tv_ok_dialog = dialogDocumentSelect.findViewById(R.id.bt_ok_dialog);
        // From here on rg_doc_list refers to the dialog's group, replacing the one found in
        // onCreate.
        rg_doc_list = dialogDocumentSelect.findViewById(R.id.rg_list);
        tv_dialog_title = dialogDocumentSelect.findViewById(R.id.tv_dialog_title);
        tv_dialog_title.setText(getResources().getString(R.string.select_document_dialog));
        ll_buttons = dialogDocumentSelect.findViewById(R.id.ll_buttons);

        //make the buttons visible
        ll_buttons.setVisibility(View.VISIBLE);

        tv_cancel_dialog.setOnClickListener(this);
        tv_ok_dialog.setOnClickListener(this);

        Log.d(TAG, "initDocSelectDialog: Creating dialog with list size = " + documentTypesList.size());
        for (int i = 0; i < documentTypesList.size(); i++) {

            // No id is set on the button; RadioGroup assigns a generated positive id to a child
            // added without one, which is the id updateLayout later receives.
            RadioButton rb = new RadioButton(this);
            rb.setText(documentTypesList.get(i).getDocument_name());
            rg_doc_list.addView(rb);
        }

        Log.d(TAG, "initDocSelectDialog: unselected = " + rg_doc_list.getCheckedRadioButtonId());
    }

    private void updateLayout() {
        // getCheckedRadioButtonId returns -1 when nothing is checked, while generated ids are
        // positive, so the test below separates "no choice" from a real choice.
        int checked_id = rg_doc_list.getCheckedRadioButtonId();
        Log.d(TAG, "updateLayout: checked id = " + checked_id + ", total list count = " + rg_doc_list.getChildCount());
        if (checked_id > 0) {
            //a valid document was selected
            //get the selected doc's details
            int selectedDocIndex = rg_doc_list.indexOfChild(rg_doc_list.findViewById(checked_id));

            DocumentType doc = documentTypesList.get(selectedDocIndex);
            String doc_name = doc.getDocument_name();
            String num_docs = doc.getNo_image_required();
            selected_doc_id = documentTypesList.get(selectedDocIndex).getId();
            selected_doc_name = documentTypesList.get(selectedDocIndex).getDocument_name();
            Log.d(TAG, "updateLayout: selected doc = " + documentTypesList.get(selectedDocIndex));

            //set the bottom to be the documentName
            spinner_select_document.setText(selected_doc_name);

            // For example, a stored "2" gives 2, so refreshView shows both sides, and validateData
            // requires a front and a back picture.
            howManySidesNeeded = Integer.valueOf(documentTypesList.get(selectedDocIndex).getNo_image_required());

            refreshView();
        } else {
            DorvoVikUtils.showToast(this, "Please select a document from the list.");
        }
    }

    /**
     * Both paths are emptied whenever a type is confirmed, even the same one again, so pictures
     * taken for an earlier choice are never submitted with a new one. Any side count other than 1
     * shows both slots.
     */
    private void refreshView() {
        dialogDocumentSelect.hide();
        frontPicPath = "";
        backPicPath = "";
        if (howManySidesNeeded == ONE_SIDED_DOCUMENT) {
            fl_back_side_layout.setVisibility(View.INVISIBLE);
            fl_front_side_layout.setVisibility(View.VISIBLE);
            fl_front_placeholder.setVisibility(View.VISIBLE);
            iv_front_uploaded_image.setImageDrawable(null);
        } else {
            fl_back_side_layout.setVisibility(View.VISIBLE);
            fl_front_side_layout.setVisibility(View.VISIBLE);
            fl_front_placeholder.setVisibility(View.VISIBLE);
            iv_front_uploaded_image.setImageDrawable(null);
            fl_back_placeholder.setVisibility(View.VISIBLE);
            iv_back_uploaded_image.setImageDrawable(null);
        }
    }

    /**
     * Logs each radio button's position and label, the order updateLayout depends on when it maps
     * a child index back to documentTypesList.
     */
    private void getDocOrder() {
        for (int i = 0; i < rg_doc_list.getChildCount(); i++) {
            Log.d(TAG, "getDocOrder: " + i + " " + ((RadioButton) rg_doc_list.getChildAt(i)).getText());
        }
    }

    /**
     * Runs the same parsing and dialog setup as the network response, but from the inline JSON
     * below with no request or auth header.
     */
    private void getDocumentListTest() {

        try {
            String json = "[{\"id\":1,\"created_at\":\"2019-09-03T14:21:16.178059\",\"last_modified\":\"2019-09-03T14:21:16.178130\",\"document_name\":\"Adhar Card\",\"no_image_required\":2},{\"id\":2,\"created_at\":\"2019-09-03T14:21:29.315968\",\"last_modified\":\"2019-09-03T14:21:29.316010\",\"document_name\":\"Voter ID Card\",\"no_image_required\":2},{\"id\":4,\"created_at\":\"2019-09-03T14:23:15.963475\",\"last_modified\":\"2019-09-03T14:23:15.963510\",\"document_name\":\"10th Certificate\",\"no_image_required\":1},{\"id\":5,\"created_at\":\"2019-09-03T14:23:27.056795\",\"last_modified\":\"2019-09-03T14:23:27.056840\",\"document_name\":\"PAN Card\",\"no_image_required\":1}]";
            Log.d(TAG, "onResponse: " + json);
            JSONArray jsonArr = new JSONArray(json);
            Log.d(TAG, "onResponse: json arr = " + jsonArr.length());
            for (int i = 0; i < jsonArr.length(); i++) {
                Log.d(TAG, "onResponse: loop starting = " + i);
                JSONObject docJson = jsonArr.getJSONObject(i);
                Log.d(TAG, "onResponse: docjson");
                DocumentType documentType = new DocumentType();
                int id = docJson.getInt("id");
                String doc_name = docJson.getString("document_name");
                String img_req = docJson.getString("no_image_required");
                Log.d(TAG, "onResponse: doc json = " + docJson + ", doc_name = " + doc_name + ", " + img_req);
                if (doc_name.toLowerCase().contains("pan")){
                    //pan card found
                    Log.d(TAG, "getDocumentListTest: FOUND PAN CARD ID = " + id);
                    PAN_DocTypeID = id;
                } else {
                    documentType.setId(id);
                    documentType.setDocument_name(doc_name);
                    documentType.setNo_image_required(img_req);
                    Log.d(TAG, "onResponse: inserted values");

                    Log.d(TAG, "onResponse: loop ending = " + i);

                    documentTypesList.add(documentType);

                }
            }

            Log.d(TAG, "onResponse: LIST = " + documentTypesList);
            initDocSelectDialog();
            dialogDocumentSelect.show();
            progressBar.setVisibility(View.INVISIBLE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * setCancelable(false) keeps back presses and outside touches from closing the dialog while
     * the upload is running.
     */
    private void createUploadingDialog(){
        dialog_uploading = new Dialog(this);
        dialog_uploading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_uploading.setContentView(R.layout.layout_uploading_dialog);
        dialog_uploading.setCancelable(false);
        dialog_uploading.show();
    }

    @Override
    public void onSuccess(String response) {
        //dismiss the popup and switch to the next activity
        dialog_uploading.dismiss();
        Log.d(TAG, "onSuccess: "+response);
        // With onks false, finishing returns to whichever screen opened this one.
        if (!openNextKYCScreen){
            this.finish();
        } else {
            //onks == true
            //check for pan card
            if (PAN_DocTypeID==-1){
                //pan card not present
                Intent intent = new Intent(this, TakeSelfieActivity.class);
                startActivity(intent);
            } else {
                //pan card found, do other things
                Intent intent = new Intent(this, PANCardSubmissionActivity.class);
                // The PAN type id captured while parsing the list is handed to the PAN screen
                // under "pan_id".
                intent.putExtra("pan_id", PAN_DocTypeID);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onFailure(String response) {
        //show error
        dialog_uploading.dismiss();
        Log.d(TAG, "onFailure: "+response);
        DorvoVikUtils.showToast(this, "There was some problem in uploading the documents. Please try again.");
    }

    private void scrollToBottom() {
        // The immediate smooth scroll uses the current height; the delayed full scroll runs again
        // after content such as a newly loaded image may have changed the layout.
        scrollView.smoothScrollTo(0, scrollView.getHeight());

        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 500L);
        Log.d(TAG, "scrollToBottom: Scrolling scrollView");
    }

    @Override
    public void onBackPressed() {
        // Back is routed through a confirmation, and the normal back behaviour runs only if the
        // user agrees.
        showExitDialog();
    }

    public void showExitDialog() {


        AlertDialog.Builder adb;
        adb = new AlertDialog.Builder(this);

        adb.setMessage(getResources().getString(R.string.leave_this_page))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Action for 'Yes' Button
                        DocumentSubmissionActivity.super.onBackPressed();
                    }
                });

        // The No button has no action; the dialog just closes and the user stays on this page.
        adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //  Action for 'NO' Button


            }
        });


        AlertDialog alertDialog = adb.create();
        alertDialog.show();
        // getButton returns the buttons only after show() has created them, so the text colours
        // are set after showing.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(getResources().getColor(R.color.black));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(getResources().getColor(R.color.black));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the "STARTED" record from onCreate and is written on every pause, not only when
        // the activity is left.
        Jarvis.getInstance(this).setTimeRecord(getClass().getSimpleName(), "PAUSED");
    }

}
