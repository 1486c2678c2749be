/*
 * Shows the user's profile fields on one screen and lets each be changed through a child edit
 * screen, a date dialog or a photo picker, then posts the whole profile in a single form request
 * when the tick is pressed. Starting values come from the User passed in the launching intent plus
 * locally cached date of birth, gender, income and phone number. Edits returning through
 * onActivityResult are written into that same User object and its labels. A new photo is saved as
 * a JPEG and uploaded first, and the returned path is kept in image_file so a later save sends it
 * as the profile picture. Any accepted edit sets anythingChanged, which makes back navigation
 * offer to save.
 */
package com.dorvovik.dorvovik.edit_profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.util.CognitoDeviceHelper;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.CheckAppVersionUtils;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.data.ResponseBodyBolo;
import com.dorvovik.dorvovik.data.User;
import com.dorvovik.dorvovik.following_for_you.ForYouActivity;
import com.dorvovik.dorvovik.remote.IUploadAPI;
import com.bumptech.glide.Glide;

import io.paperdb.Paper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Acts as the single click listener for every editable row, the back arrow and the tick; onClick
 * tells them apart by view id.
 */
public class EditProfileNewActivity extends AppCompatActivity implements View.OnClickListener {
    Context context;
    TextView tv_name, tv_username, tv_bio, tv_dob, tv_gender, tv_income, tv_change_dp, tv_phone_number;
    RelativeLayout rl_name, rl_username, rl_bio, rl_dob, rl_income, rl_gender, rl_phone_number;
    ImageView iv_profile_pic, iv_back, iv_tick;
    User user;
    Dialog dob_dialog, pic_dialog;
    DatePicker date_picker;
    /**
     * Date of birth as month/day/year with no zero padding, for example 3/14/1990; this is both
     * the form sent to the server and the form parsed back when the date dialog opens.
     */
    String dob_to_save;
    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell which child
     * screen returned; the camera and gallery use the literal codes 20 and 21 instead.
     */
    final int EDIT_NAME_ACTIVITY = 101;
    final int EDIT_USERNAME_ACT = 102;
    final int EDIT_BIO_ACT = 103;
    final int EDIT_INCOME = 104;
    final int EDIT_GENDER = 105;

    /**
     * Set by every accepted edit; when true, back navigation asks whether to save instead of
     * closing.
     */
    boolean anythingChanged = false;
    ProgressBar progress_bar;
    /**
     * Codes, not labels: gender uses "1" to "3" and income "1" to "4"; they are passed to the edit
     * screen and mapped to text on return.
     */
    String currIncome, currGender;
    public static final String TAG = "EditProfNew";
    Bitmap bitmap;
    /**
     * Server path of a freshly uploaded picture; stays empty until an upload reports success, and
     * empty means the save request keeps the user's existing picture.
     */
    String image_file = "";
    ProgressDialog progressDialog;
    Button take_photo;
    Button choose_photo;
    /**
     * Filled only inside sendErrorLogs, just before it is put into the log request.
     */
    String androidId = "";
    /**
     * Kept so requestPermission can see whether a prompt is already on screen and not stack
     * another.
     */
    AlertDialog permissionDialog;
    /**
     * Static, so one Volley queue is shared by every instance of this screen and survives
     * recreation.
     */
    private static RequestQueue requestQueue;

    private RequestQueue getRequestQueue() {
        // Built lazily on the application context so the long-lived queue does not hold on to an
        // activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paper must be initialised before setUserDetails and the request builders read from its
        // book.
        Paper.init(this);
        // The theme has to be applied before setContentView inflates the layout, or the views keep
        // the default theme.
        if(CacheUtils.isDarkMode(this)){
            setTheme(R.style.darkTheme);
        }
        else{
            setTheme(R.style.AppTheme);
        }
        // requestWindowFeature throws if called after content has been set; the catch keeps such a
        // failure from stopping the screen from opening.
        try{
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        catch (Exception e){
            Log.e(TAG, "onCreate: ", e);
        }
        // Hides the support action bar only when the applied theme provides one.
        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }
        // Prompts for storage, audio and camera access straight away; the same check repeats in
        // onResume.
        if (!checkPermissionForDevice()){
            requestPermission();
        }
        context=this;
        new CheckAppVersionUtils().checkAppVersion(this);
        setContentView(R.layout.activity_edit_profile_new);
        setViews();
        anythingChanged = false;
        if(getIntent()!=null){
            // The form is only filled when the launching intent carries the serialized User under
            // current_user; every later edit writes into this same object.
            if(getIntent().hasExtra("current_user")){
                user = (User) getIntent().getSerializableExtra("current_user");
                Log.d(TAG, "onCreate: "+user);
                setUserDetails();
            }
        }
    }



    private void setUserDetails() {
        Log.d(TAG, "setUserDetails: "+user);
        // Glide is asked to load only a non-empty picture address, so the layout's own image stays
        // when there is none.
        if(!user.getProfile_pic().isEmpty()){
            Glide.with(this).load(user.getProfile_pic()).into(iv_profile_pic);
        }
        tv_name.setText(user.getName());
        tv_bio.setText(user.getBio());
        tv_username.setText(user.getUsername());

        //dob
        dob_to_save = CacheUtils.getDateOfBirth(this);
        // Date of birth, gender and income come from CacheUtils rather than the User object; the
        // cached date is in month/day/year form and is shown day-first, so 3/14/1990 appears as
        // 14/3/1990.
        tv_dob.setText(getDDMMYYFormat(dob_to_save));
        //gender
        currGender = CacheUtils.getGender(this);
        // Any code other than 1, 2 or 3, including an empty one, shows Male.
        switch (currGender){
            case "1":
                tv_gender.setText("Male");
                break;
            case "2":
                tv_gender.setText("Female");
                break;
            case "3":
                tv_gender.setText("Other");
                break;
            default:
                tv_gender.setText("Male");
                break;
        }

        ///income
        currIncome = CacheUtils.getIncome(this);
        // Codes 1 to 4 pick a string resource and anything else shows the first slab; the raw code
        // stays in currIncome for the edit screen.
        switch (currIncome){
            case "1":
                tv_income.setText(getResources().getString(R.string.income_slab_1));
                break;
            case "2":
                tv_income.setText(getResources().getString(R.string.income_slab_2));
                break;
            case "3":
                tv_income.setText(getResources().getString(R.string.income_slab_3));
                break;
            case "4":
                tv_income.setText(getResources().getString(R.string.income_slab_4));
                break;
            default:
                tv_income.setText(getResources().getString(R.string.income_slab_1));
                break;
        }
        // A missing value, an empty one and the literal text null are all treated as no stored
        // number and show a prompt instead.
        String ph_no = (String) Paper.book().read("user_phone_no");
        if (ph_no != null && !ph_no.isEmpty() && !ph_no.equals("null")){
            tv_phone_number.setText(ph_no);
        }
        else {
            tv_phone_number.setText("Set Phone No.");
        }
    }

    /**
     * Looks up every view once and routes all row, back and tick clicks to this activity's
     * onClick.
     */
    private void setViews() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_bio = (TextView) findViewById(R.id.tv_bio);
        tv_dob = (TextView) findViewById(R.id.tv_dob);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        tv_income = (TextView) findViewById(R.id.tv_income);
        tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
        iv_profile_pic = (ImageView) findViewById(R.id.iv_profile_pic);
        tv_change_dp = (TextView) findViewById(R.id.tv_edit_prof_pic);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_tick = (ImageView) findViewById(R.id.iv_tick);
        rl_name = (RelativeLayout) findViewById(R.id.rl_name);
        rl_username = (RelativeLayout) findViewById(R.id.rl_username);
        rl_bio = (RelativeLayout) findViewById(R.id.rl_bio);
        rl_dob = (RelativeLayout) findViewById(R.id.rl_dob);
        rl_gender = (RelativeLayout) findViewById(R.id.rl_gender);
        rl_income = (RelativeLayout) findViewById(R.id.rl_income);
        rl_phone_number = (RelativeLayout) findViewById(R.id.rl_phone_number);
        rl_name.setOnClickListener(this);
        rl_username.setOnClickListener(this);
        rl_bio.setOnClickListener(this);
        rl_dob.setOnClickListener(this);
        rl_income.setOnClickListener(this);
        rl_phone_number.setOnClickListener(this);
        rl_gender.setOnClickListener(this);
        tv_change_dp.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_tick.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Name, username and bio open the same edit screen with a field_name that tells it which
        // field it edits; income and gender pass their codes rather than labels.
        switch (view.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_tick:
                updateProfile();
                break;
            case R.id.rl_name:
                intent = new Intent(this, EditNameActivity.class);
                intent.putExtra("field_name", "Name");
                intent.putExtra("field_value", user.getName());
                startActivityForResult(intent, EDIT_NAME_ACTIVITY);
                break;
            case R.id.rl_username:
                intent = new Intent(this, EditNameActivity.class);
                intent.putExtra("field_name", "Username");
                intent.putExtra("field_value", user.getUsername());
                startActivityForResult(intent, EDIT_USERNAME_ACT);
                break;
            case R.id.rl_bio:
                intent = new Intent(this, EditNameActivity.class);
                intent.putExtra("field_name", "Bio");
                intent.putExtra("field_value", user.getBio());
                startActivityForResult(intent, EDIT_BIO_ACT);
                break;
            case R.id.rl_dob:
                showDOBDialog();
                break;
            case R.id.rl_income:
                intent = new Intent(this, EditNameActivity.class);
                intent.putExtra("field_name", "Income");
                intent.putExtra("field_value", currIncome);
                startActivityForResult(intent, EDIT_INCOME);
                break;
            case R.id.rl_gender:
                intent = new Intent(this, EditNameActivity.class);
                intent.putExtra("field_name", "Gender");
                intent.putExtra("field_value", currGender);
                startActivityForResult(intent, EDIT_GENDER);
                break;
            case R.id.tv_edit_prof_pic:
                changeDP();
                break;
            case R.id.rl_phone_number:
                // The phone number is edited without a result callback, so it neither updates the
                // label here nor sets anythingChanged; when no number is stored, the placeholder
                // text is what gets passed.
                intent = new Intent(this, EditPhoneNumActivity.class);
                intent.putExtra("phone", tv_phone_number.getText().toString());
                startActivity(intent);
                break;
        }
    }

    /**
     * Opens a two-button dialog for a new profile picture, but only once all three permissions are
     * granted; otherwise it shows the permission prompt and returns.
     */
    private void changeDP() {
        try {
            if (!checkPermissionForDevice()){
                requestPermission();
                return;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // A new dialog is built on each call, replacing the reference held in pic_dialog.
        pic_dialog = new Dialog(this);
        pic_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pic_dialog.setContentView(R.layout.dialog_choose_photo);
        take_photo = (Button) pic_dialog.findViewById(R.id.take_photo);
        choose_photo = (Button) pic_dialog.findViewById(R.id.choose_photo);
        take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Launches the camera only when some app can handle the capture intent; otherwise
                // the tap does nothing and the dialog stays open.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Code 20 is handled in onActivityResult, which reads the small bitmap the
                    // camera returns in the data extra.
                    startActivityForResult(takePictureIntent, 20);
                    pic_dialog.hide();
                }
            }
        });
        choose_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // setType allows any image, while EXTRA_MIME_TYPES narrows what pickers that
                // honour it offer to PNG and JPEG.
                final String[] extraMimeTypes = {
                        "image/png","image/jpg", "image/jpeg" };
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, extraMimeTypes);
                // Code 21 leads to the gallery branch of onActivityResult, which loads the picked
                // URI as a bitmap.
                startActivityForResult(
                        Intent.createChooser(intent, "Select File"),
                        21);

                pic_dialog.hide();
            }
        });
        pic_dialog.show();
    }
    /**
     * True only when storage, audio and camera permissions are all granted; one missing grant
     * makes the whole check fail.
     */
    public boolean checkPermissionForDevice() {
        int result = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(this, RECORD_AUDIO);
        int result2 = ContextCompat.checkSelfPermission(this, CAMERA);

        return result == PackageManager.PERMISSION_GRANTED
                && result1 == PackageManager.PERMISSION_GRANTED
                && result2 == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission() {
        // Returns early while a prompt is still visible, since onCreate, onResume and changeDP can
        // each call this in quick succession.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        // The two branches build the same prompt and differ only in dialog style; the light theme
        // uses the app's AppCompat alert style.
        if(CacheUtils.isDarkMode(this)){
            permissionDialog = new AlertDialog.Builder(EditProfileNewActivity.this)
                    .setMessage("You need to enable permissions to use this feature. \nGo To Permissions > Enable All Permissions")
                    .setPositiveButton("Enable Permissions", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            // Opens this app's details page in system settings, addressed by its
                            // package name, where permissions can be granted by hand.
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("Go back", new DialogInterface.OnClickListener() {
                        // Go back only closes the prompt; onResume or the next photo attempt shows
                        // it again while permissions are missing.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
        else{
            permissionDialog = new AlertDialog.Builder(EditProfileNewActivity.this, R.style.AppCompatAlertDialogStyle)
                    .setMessage("You need to enable permissions to use this feature. \nGo To Permissions > Enable All Permissions")
                    .setPositiveButton("Enable Permissions", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("Go back", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks on every return to the screen, so coming back from the settings page without
        // granting access shows the prompt again.
        if (!checkPermissionForDevice()) {
            requestPermission();
        }
        // Records a STARTED entry under this class's simple name; onPause records the matching
        // PAUSED entry.
        Jarvis.getInstance(this).setTimeRecord(this.getClass().getSimpleName(), "STARTED");
    }

    @Override
    protected void onPause() {
        // The PAUSED entry and the session end time are both written before super.onPause runs.
        Jarvis.getInstance(this).setTimeRecord(this.getClass().getSimpleName(), "PAUSED");
        Jarvis.getInstance(getApplicationContext()).setSession_end_time();
        super.onPause();
    }

    /**
     * Builds the date dialog, limits it to dates up to now and presets it from dob_to_save,
     * falling back to today's date.
     */
    private void showDOBDialog() {
        dob_dialog = new Dialog(this);
        dob_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dob_dialog.setContentView(R.layout.dialog_date_picker);
        Button cancel_btn = (Button) dob_dialog.findViewById(R.id.cancel);
        Button ok_btn = (Button) dob_dialog.findViewById(R.id.ok);
        date_picker = (DatePicker) dob_dialog.findViewById(R.id.date_picker);
        // Future dates cannot be picked because the maximum is the current moment.
        date_picker.setMaxDate(new Date().getTime());
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dob_dialog.dismiss();
            }
        });
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DatePicker months run from 0, so one is added: picking 14 March 1990 gives month
                // 2, stored as 3/14/1990 and shown as 14/3/1990. Only the label and dob_to_save
                // change; nothing is sent until the profile is saved.
                int month = (date_picker.getMonth() + 1);
                int day = date_picker.getDayOfMonth();
                int year = date_picker.getYear();
                dob_to_save = month + "/" + day + "/" + year;
                tv_dob.setText(getDDMMYYFormat(dob_to_save));
                anythingChanged = true;
                dob_dialog.dismiss();
            }
        });
        // Today's date is the preset when no stored date exists or it cannot be parsed.
        Calendar calendar =  Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        try {
            // Reads back the month/day/year order written above and turns the month back to
            // 0-based, so 3/14/1990 presets year 1990, month 2, day 14. A null or malformed string
            // throws inside the try, and the catch leaves today's date in place.
            if(!dob_to_save.isEmpty()){
                String[] dob_arr = dob_to_save.split("/");
                year = Integer.valueOf(dob_arr[2]);
                month = Integer.valueOf(dob_arr[0]) - 1;
                day = Integer.valueOf(dob_arr[1]);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        date_picker.updateDate(year, month, day);
        dob_dialog.show();
    }

    /**
     * Writes the bitmap as a full-quality JPEG into a saved_images folder on external storage,
     * named after the username, and returns the file even when writing failed.
     */
    private File saveImage(Bitmap bitmap){
        String workingDir = Environment.getExternalStorageDirectory().toString();
        String tail = "/saved_images";
        //creating a directory to save the image
        File dir = new File(workingDir + tail);
        dir.mkdirs();
        String fileName = "UserImage"+user.getUsername()+".jpg";
        //saving the file on external storage
        File file = new File(dir,fileName);
        // An earlier picture for the same username is deleted first, so each user keeps one file
        // that is replaced on every change.
        if(file.exists()){
            file.delete();
        }
        // try-with-resources closes the stream whether or not compression succeeds.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Uploads the file as a multipart part named file and, on a success status, keeps the returned
     * body in image_file for updateProfile to send.
     */
    private void uploadFileToServer(File file) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Uploading ...");
        // The non-cancelable progress dialog blocks the screen until the call either responds or
        // fails; both callbacks dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        // Connect, write and read timeouts are each five minutes, so a slow upload can keep the
        // dialog up that long before onFailure runs.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .build();
        // A new Retrofit client with Gson conversion is built on every upload, and IUploadAPI's
        // uploadFile supplies the call for the multipart body.
        IUploadAPI service = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl("https://www.api-host.example/api/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(IUploadAPI.class);
        Call<ResponseBodyBolo> call = service.uploadFile(body);
        // Retrofit runs the call off the main thread and delivers both callbacks on it, so they
        // can touch the dialog directly.
        call.enqueue(new Callback<ResponseBodyBolo>() {
            @Override
            public void onResponse(Call<ResponseBodyBolo> call, Response<ResponseBodyBolo> response) {
                try {
                    // body is null for an unsuccessful HTTP response; the resulting exception,
                    // like any status other than success, leaves image_file unchanged, so a save
                    // would still send the old picture.
                    ResponseBodyBolo resBody = response.body();
                    if(resBody.getStatus().equals("success")){
                        image_file = resBody.getBody();
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ResponseBodyBolo> call, Throwable t) {
                // Network failures send the full stack trace to the log endpoint under the type
                // profile_pic_fails; the user only sees the dialog close.
                String data = Log.getStackTraceString(t);
                sendErrorLogs(data, "profile_pic_fails");
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        });
    }
    /**
     * Posts an error report as form fields, prefixed with device name, SDK level and app version;
     * the response and any error are ignored.
     */
    private void sendErrorLogs(String errorLog, String logType) {
        String androidOS = "";
        try {
            // Appending the int to an empty string turns the SDK level into text, such as "30".
            androidOS = androidOS + Build.VERSION.SDK_INT;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The device's ANDROID_ID is stored in the field so getParams below can read it.
            androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String user_data = "\nDevice name : "+ CognitoDeviceHelper.getDeviceName()+"\nAndroid Version : "+androidOS+"\nCurrent Apk Version : 3.1.7\n";

        try {
            RequestQueue queue = getRequestQueue();
            StringRequest strRequest = new StringRequest(Request.Method.POST, "https://www.api-host.example/api/v1/save_android_logs/",

                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {

                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // The bearer header is added only when a non-empty token is cached; otherwise
                    // the request goes without authorisation.
                    String access_token = (String) Paper.book().read("access_token");
                    Map<String, String> headers = new HashMap<String, String>();
                    if (access_token != null && !access_token.isEmpty()) {
                        headers.put("Authorization", "Bearer " + access_token);
                    }
                    return headers;
                }

                /**
                 * Passing some request Params
                 */
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // The device summary comes before the caller's text in a single error_log
                    // field.
                    params.put("error_log", user_data + errorLog);
                    params.put("log_type", logType);
                    params.put("android_id", androidId);
                    return params;
                }
            };
            // A 30-second timeout with zero retries means each report is attempted exactly once;
            // the backoff multiplier has no effect without retries.
            strRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2));
            queue.add(strRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Validates name and username, then posts every profile field in one form request; the screen
     * closes only when the server replies with the message Profile Saved.
     */
    private void updateProfile() {
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        // A blank name or username stops here with a toast and no request; bio and the other
        // fields may be empty.
        if (user.getName().toString().isEmpty()) {
            Toast.makeText(context, "Name cannot be left blank", Toast.LENGTH_SHORT).show();
        }else if (user.getUsername().toString().isEmpty()) {
            Toast.makeText(context, "Username cannot be left blank", Toast.LENGTH_SHORT).show();
        }else {
            progress_bar.setVisibility(View.VISIBLE);
            RequestQueue queue = getRequestQueue();
            // Volley delivers both listeners on the main thread, so they can change progress_bar
            // and start activities directly.
            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.api-host.example/api/v1/fb_profile_settings/",
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.d(TAG, "onResponse: "+response);
                                JSONObject jobj = new JSONObject(response);
                                // A message of Profile Saved closes the screen; any other message
                                // is toasted, and a reply without a message key only hides the
                                // progress bar.
                                if (jobj.has("message")) {
                                    if (jobj.getString("message").equals("Profile Saved")) {
                                        progress_bar.setVisibility(View.GONE);
                                        finish();
                                    } else {
                                        progress_bar.setVisibility(View.GONE);
                                        Toast.makeText(context, jobj.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs after every outcome, including a reply that is not JSON, so the
                            // progress bar never stays visible once a reply arrives.
                            progress_bar.setVisibility(View.GONE);
                        }
                    },new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On any network or HTTP error the error is logged and the app restarts at
                    // ForYouActivity in a fresh task; the flags clear the current back stack, so
                    // this screen and its unsaved edits are gone.
                    progress_bar.setVisibility(View.GONE);
                    DorvoVikUtils.getVolleyError(error, TAG);
                    Intent intent = new Intent(context, ForYouActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("activity", "profile_save");
                    // An empty image_file means no upload succeeded, so the current picture
                    // address is sent and cached; otherwise the newly uploaded path replaces it in
                    // both places.
                    if(image_file.isEmpty()){
                        params.put("profile_pic", user.getProfile_pic());
                        Paper.book().write("user_image",user.getProfile_pic());
                    }
                    else{
                        Paper.book().write("user_image", image_file);
                        params.put("profile_pic", image_file);
                    }
                    // Gender and income are sent only when the User holds them, and their cached
                    // copies are written under gender and income.
                    if (user.getGender() != null) {
                        Paper.book().write("gender",user.getGender());
                        params.put("gender", user.getGender());
                    }
                    if (user.getIncome() != null) {
                        Paper.book().write("income",user.getIncome());
                        params.put("salary_range", user.getIncome());
                    }
                    // The cover picture is read from Paper, not edited here, and is sent as an
                    // empty string when nothing is cached.
                    String cover_pic_url = (String) Paper.book().read("cover_pic");
                    if(cover_pic_url != null && !cover_pic_url.isEmpty()){
                        params.put("cover_pic", cover_pic_url);
                    }
                    else{
                        params.put("cover_pic", "");
                    }
                    // Date of birth goes out in month/day/year form, for example 3/14/1990, and is
                    // skipped when unset.
                    if(dob_to_save != null && !dob_to_save.isEmpty()){
                        params.put("d_o_b", dob_to_save);
                        Paper.book().write("d_o_b", dob_to_save);
                    }
                    params.put("name", user.getName());
                    params.put("bio", user.getBio());
                    // The bio text is sent under both the bio and about keys.
                    params.put("about", user.getBio());
                    // All spaces are removed from the username, so "ab cd" is sent as "abcd",
                    // while the label still shows what was typed.
                    params.put("username", user.getUsername().toString().replaceAll(" ", ""));
                    Paper.book().write("name",user.getName());
                    Log.d(TAG, "getParams: "+params);
                    return params;
                }

                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Same optional bearer header as the log request: added only when a non-empty
                    // token is cached.
                    String access_token = (String) Paper.book().read("access_token");
                    Map<String, String> headers = new HashMap<String, String>();
                    if (access_token != null && !access_token.isEmpty()) {
                        headers.put("Authorization", "Bearer " + access_token);
                    }
                    return headers;
                }

                @Override
                protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
                }

            };
            queue.add(postRequest);
        }
    }

    /**
     * Yes starts updateProfile and leaves the screen open until the save succeeds; No returns
     * RESULT_CANCELED and closes without sending anything.
     */
    public void showExitDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage("You have made some changes. Do you want to save them?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        updateProfile();
                    }
                });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        });
        AlertDialog alertDialog=builder.create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Closes straight away when nothing changed; otherwise asks whether to save first.
        if(anythingChanged){
            showExitDialog();
        }
        else{
            finish();
        }
    }
    /**
     * Swaps the first two slash-separated parts, turning the stored month/day/year into
     * day/month/year: 3/14/1990 becomes 14/3/1990, and the year part passes through unchanged.
     * Empty input or the literal text null gives the DD/MM/YYYY placeholder.
     */
    private String getDDMMYYFormat(String yymmdd){
        if(yymmdd.isEmpty() || yymmdd.equals("null")){
            return "DD/MM/YYYY";
        }
        String[] dob_arr = yymmdd.split("/");
        try {
            String temp = dob_arr[0];
            dob_arr[0] = dob_arr[1];
            dob_arr[1] = temp;
        }
        catch (Exception e){
            Log.d(TAG, "getDDMMYYFormat: "+e.getMessage());
        }
        String temp = dob_arr[0] + '/' + dob_arr[1] + '/' + dob_arr[2];
        Log.d(TAG, "getDDMMYYFormat: "+yymmdd + ", "+temp);
        return temp;
    }
    /**
     * Handles returns from the edit screens, the camera and the gallery. For the edit codes, a
     * RESULT_OK return marks the form changed even when it carries no field_value_new; only a
     * non-null value updates the User and its label.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case EDIT_NAME_ACTIVITY:
                if(resultCode == RESULT_OK){
                    String new_name = data.getStringExtra("field_value_new");
                    if(new_name != null){
                        user.setName(new_name);
                        tv_name.setText(user.getName());
                    }
                    anythingChanged = true;
                }
                break;
            case EDIT_USERNAME_ACT:
                if(resultCode == RESULT_OK){
                    String new_username = data.getStringExtra("field_value_new");
                    if(new_username != null){
                        user.setUsername(new_username);
                        tv_username.setText(user.getUsername());
                    }
                    anythingChanged = true;
                }
                break;
            case EDIT_BIO_ACT:
                if(resultCode == RESULT_OK){
                    String new_bio = data.getStringExtra("field_value_new");
                    if(new_bio != null){
                        user.setBio(new_bio);
                        tv_bio.setText(user.getBio());
                    }
                    anythingChanged = true;
                }
                break;
            case EDIT_INCOME:
                if(resultCode == RESULT_OK){
                    // currIncome is overwritten before the null check, so a result without the
                    // extra leaves it null for the next edit.
                    currIncome = data.getStringExtra("field_value_new");
                    if(currIncome != null){
                        user.setIncome(currIncome);
                        // Code 1 falls to the default, which shows the same first slab as any
                        // unknown code.
                        switch (currIncome){
                            case "2":
                                tv_income.setText(getResources().getString(R.string.income_slab_2));
                                break;
                            case "3":
                                tv_income.setText(getResources().getString(R.string.income_slab_3));
                                break;
                            case "4":
                                tv_income.setText(getResources().getString(R.string.income_slab_4));
                                break;
                            default:
                                tv_income.setText(getResources().getString(R.string.income_slab_1));
                                break;
                        }
                    }
                    anythingChanged = true;
                }
                break;
            case EDIT_GENDER:
                if(resultCode == RESULT_OK){
                    // As with income, currGender takes the returned code before the null check,
                    // and unknown codes are labelled Male.
                    currGender = data.getStringExtra("field_value_new");
                    if(currGender != null){
                        user.setGender(currGender);
                        switch (currGender){
                            case "1":
                                tv_gender.setText("Male");
                                break;
                            case "2":
                                tv_gender.setText("Female");
                                break;
                            case "3":
                                tv_gender.setText("Other");
                                break;
                            default:
                                tv_gender.setText("Male");
                                break;
                        }
                    }
                    anythingChanged = true;
                }
                break;
        }
        // These checks run after the switch; codes 20 and 21 match none of its cases.
        if (requestCode == 20 && resultCode == RESULT_OK) {
            //open camera
            bitmap = (Bitmap) data.getExtras().get("data");
            // The camera branch uses the small bitmap delivered in the result's data extra, since
            // no output file is requested; it is shown at once, then saved and uploaded.
            iv_profile_pic.setImageBitmap(bitmap);
            File file_ = saveImage(bitmap);
            uploadFileToServer(file_);
            // anythingChanged is set as soon as the upload starts, before the server has returned
            // a path.
            anythingChanged = true;
        }
        else if (requestCode == 21 && resultCode == RESULT_OK) {
            //gallery
            Uri uri = data.getData();
            try {
                // Decodes the full picked image; if the URI cannot be read, showing, saving and
                // uploading are all skipped.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                iv_profile_pic.setImageBitmap(bitmap);
                File file_ = saveImage(bitmap);
                uploadFileToServer(file_);
                anythingChanged = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
