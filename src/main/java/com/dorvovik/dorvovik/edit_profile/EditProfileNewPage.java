/*
 * An Android screen that shows the user's profile and lets each field be edited. onCreate binds
 * the views and fills them from a User passed in the launching intent, plus values stored with
 * Paper. It also queues a GET to the get_profile endpoint on a Volley queue. Tapping a field opens
 * a child screen under a request code, and onActivityResult writes the returned value into the
 * shared user object, sets hasChanges and reveals the update button. saveProfile sends the edited
 * user and dob through the view model. Picked profile and cover images are shown at once and
 * uploaded through the view model, and a back press with pending edits asks before leaving.
 */
package com.dorvovik.dorvovik.edit_profile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.ChangeCoverPage;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.base.BaseUpdateCheckActivity;
import com.dorvovik.dorvovik.bolo_new.ui.go_live.thumbnail.CropImagePage;
import com.dorvovik.dorvovik.servies.UploadCoverPicToS3;
import com.bumptech.glide.Glide;

import config.AppConstants;
import models.User;

import dialog.DialogHelper;

import editprofile.ActionClickListener;
import editprofile.GoBackListener;
import editprofile.PermissionDialogListener;
import editprofile.ProfileCallback;
import editprofile.ProfileErrorListener;
import editprofile.ProfileRequest;

import io.paperdb.Paper;

import java.io.File;
import java.util.Calendar;
import java.util.Objects;

import listener.CoverPickClickListener;

import picker.DatePickerOkListener;

import pl.droidsonroids.gif.GifImageView;

import timber.log.Timber;

import upload.ProfileUploadObserver;

import utils.AnalyticsTracker;
import utils.AppUtils;

import viewmodel.EditProfileViewModel;

public class EditProfileNewPage
    extends BaseUpdateCheckActivity
    implements View.OnClickListener, DialogHelper.PasscodeListener {
  /**
   * Passed to setResult when the user declines to save; 0 is the same value as
   * Activity.RESULT_CANCELED.
   */
  public static final int RESULT_NONE = 0;
  public TextView usernameText;
  public TextView nameText;
  public TextView bioText;
  public TextView dobText;
  public TextView genderText;
  public TextView phoneText;
  public ImageView profilePic;
  public ImageView coverPic;
  public ImageView backButton;
  public Button updateButton;
  public GifImageView progressBar;
  /**
   * Shared, mutable state that every edit writes into; it stays null if the intent carries no
   * "current_user", and then onClick refuses every tap.
   */
  public User user;
  public Context context;
  public DatePicker datePicker;
  public Dialog datePickerDialog;
  public EditProfileViewModel viewModel;
  public String countryCode;
  public String phoneNo;
  /**
   * Held as MM/DD/YYYY: the date dialog reads part 0 as the month and part 1 as the day, and
   * formatDobForDisplay swaps those two parts for display.
   */
  public String dob;
  /**
   * Gender code string; setGenderText maps "1" and "3" and shows every other value as Female.
   */
  public String gender;
  /**
   * Set only by successful text-field edits in onActivityResult; it drives the update button's
   * visibility, whether saveProfile sends or just finishes, and whether back asks to save.
   */
  public boolean hasChanges = false;
  private RequestQueue queue;
  private AlertDialog permissionDialog;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Set before setContentView so the layout inflates with this theme.
    setTheme(R.style.LightTheme2020);

    viewModel = ViewModelProviders.of(this).get(EditProfileViewModel.class);

    Paper.init(this);
    try {
      // requestWindowFeature throws if content was already added, so the failure is caught and
      // logged rather than crashing the screen.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
    } catch (Exception e) {
      Timber.tag("EditProfNewTest").e("onCreate: %s", e.toString());
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) actionBar.hide();
    // Checked before the layout is set; onResume repeats the check, and showPermissionDialog's own
    // guard keeps the two calls from stacking dialogs.
    if (!hasRequiredPermissions()) showPermissionDialog();
    this.context = this;
    setContentView(R.layout.activity_edit_profile2);
    TextView toolbarTitle = findViewById(R.id.toolbar_title);
    toolbarTitle.setText("Edit Profile");
    this.nameText = findViewById(R.id.tv_name);
    this.usernameText = findViewById(R.id.tv_username);
    this.bioText = findViewById(R.id.tv_bio);
    this.dobText = findViewById(R.id.tv_date_of_birth);
    this.genderText = findViewById(R.id.tv_gender);
    this.phoneText = findViewById(R.id.tv_phone_number);
    this.profilePic = findViewById(R.id.iv_profile_pic);
    this.coverPic = findViewById(R.id.iv_cover_pic);
    ImageView profilePicUpdate = findViewById(R.id.iv_edit_profile_pic);
    ImageView coverPicUpdate = findViewById(R.id.iv_edit_cover_pic);
    this.backButton = findViewById(R.id.iv_back_options);
    this.updateButton = findViewById(R.id.btn_update);
    this.progressBar = findViewById(R.id.progress_bar);
    profilePicUpdate.setOnClickListener(this);
    coverPicUpdate.setOnClickListener(this);
    backButton.setOnClickListener(new ActionClickListener(this, 0));
    updateButton.setOnClickListener(this);
    nameText.setOnClickListener(this);
    bioText.setOnClickListener(this);
    usernameText.setOnClickListener(this);
    dobText.setOnClickListener(this);
    genderText.setOnClickListener(this);
    phoneText.setOnClickListener(this);
    bioText.setSelected(true);
    hasChanges = false;
    // Hidden until an edit comes back from a child screen.
    updateButton.setVisibility(View.INVISIBLE);
    // Without this extra, user stays null and the screen shows only the layout defaults plus
    // whatever the network callback provides.
    if (getIntent() != null && getIntent().hasExtra("current_user")) {
      this.user = (User) getIntent().getSerializableExtra("current_user");
      if (user != null) {
        populateUserDetails();
      }
    }
    // Kept in a field so onDestroy can stop it.
    queue = Volley.newRequestQueue(context);
    Timber.tag("EditProfNewTest").i("getProfile: called");
    String getProfileURL = AppConstants.BASE_URL + "api/v1/" + "get_profile";
    ProfileRequest request = new ProfileRequest(this, Request.Method.GET, getProfileURL,
        new ProfileCallback(this, 1), new ProfileErrorListener(this));
    // Volley grows the timeout by timeout times the multiplier after each failure, so the four
    // attempts (one plus three retries) wait 15 s, 45 s, 135 s and 405 s.
    RetryPolicy policy = new DefaultRetryPolicy(15000, 3, 2.0F);
    request.setRetryPolicy(policy);
    queue.add(request);
  }

  @SuppressLint("SetTextI18n")
  public final void populateUserDetails() {
    if (user != null) {
      // The user's own image URL wins over a non-null default picture.
      if (user.profilePic != null
          && !user.profilePic.isEmpty()
          && !this.isDestroyed()
          && !this.isFinishing()) {
        Glide.with(this).load(user.profilePic).into(profilePic);
      }
      else if (AppConstants.DEFAULT_PROFILE_PIC != null) {
        Glide.with(this).load(AppConstants.DEFAULT_PROFILE_PIC).into(profilePic);
      }

      String coverImageUrl = user.coverPic;
      try {
        // Same precedence for the cover: the user cover URL wins. The CoverPickClickListener is attached only when there is
        // neither a default cover nor a user cover URL.
        if (coverImageUrl != null && !coverImageUrl.isEmpty()) {
          Glide.with(this).asBitmap().load(coverImageUrl).into(coverPic);
          coverPic.setOnClickListener(null);
        }
        else if (AppConstants.DEFAULT_COVER_PIC != null) {
          Glide.with(this)
              .load(AppConstants.DEFAULT_COVER_PIC)
              .into(coverPic);
          coverPic.setOnClickListener(null);
        } else {
          coverPic.setOnClickListener(new CoverPickClickListener(this));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      nameText.setText(user.getName());
      bioText.setText(user.bio);
      usernameText.setText(user.username);

      Paper.init(this);
      // The stored "d_o_b" entry is normalised to "" so dob is never left null for
      // formatDobForDisplay or the date dialog.
      String saved_dob = (String) Paper.book().read("d_o_b");
      if (saved_dob == null || saved_dob.isEmpty()) {
        saved_dob = "";
      }
      // A dob already in the field is kept when AppUtils.isValidText accepts it; otherwise the
      // stored value is used, and an empty one shows "DD/MM/YYYY".
      if (!AppUtils.isValidText(dob)) {
        dob = saved_dob;
      }

      dobText.setText(formatDobForDisplay(dob));
      dobText.setSelected(true);

      Paper.init(this);
      String saved_gender = (String) Paper.book().read("gender");
      if (saved_gender == null || saved_gender.isEmpty()) {
        saved_gender = "";
      }
      // Stored gender is the fallback, and the user object's gender overrides it. When both are
      // empty, "" reaches setGenderText and displays as Female.
      gender = saved_gender;
      if (AppUtils.isValidText(user.getGender())) {
        gender = user.getGender();
      }
      setGenderText(gender);

      phoneNo = (String) Paper.book().read("user_phone_no");
      countryCode = (String) Paper.book().read("user_country_code");
      // The literal text "null" counts as missing. The country code is prefixed without a
      // separator, so "+1" and "5550100" show as "+15550100".
      if (phoneNo != null && !phoneNo.isEmpty() && !phoneNo.equals("null")) {
        if (countryCode == null || countryCode.equals("null")) {
          countryCode = "";
        }
        String phone = countryCode + phoneNo + "";
        phoneText.setText(phone);
      } else {
        phoneText.setText("Set Phone No.");
        Timber.tag("EditProfNewTest")
            .i(String.format("setUserDetails: %s", phoneNo));
      }
    }
  }

  public final void setGenderText(String gender) {
    // Maps "1" to Male, "3" to Other, and anything else, including "" or "2", to Female. A switch
    // on a null string throws, so callers pass non-null codes.
    switch (gender) {
      case "1":
        genderText.setText("Male");
        break;
      case "3":
        genderText.setText("Other");
        break;
      default:
        genderText.setText("Female");
        break;
    }
  }

  @Override
  public void onClick(View view) {
    // Every tap is blocked until user exists, because each branch below reads or forwards its
    // fields.
    if (user == null) {
      Toast.makeText(context, "Please Wait While Loading Data.", Toast.LENGTH_SHORT).show();
      return;
    }
    Intent intent;
    // The request codes here (101, 102, 103, 105, 1009 and 23 via openImagePicker) must match the
    // cases in onActivityResult, which tells the returned value apart by them.
    switch (view.getId()) {
      case R.id.tv_name:
        intent = new Intent(this, EditNamePage.class);
        intent.putExtra("field_name", "Name");
        intent.putExtra("field_value", user.getName());
        startActivityForResult(intent, 101);
        break;

      case R.id.tv_username:
        intent = new Intent(this, EditNamePage.class);
        intent.putExtra("field_name", "Username");
        intent.putExtra("field_value", user.username);
        startActivityForResult(intent, 102);
        break;

      case R.id.tv_bio:
        intent = new Intent(this, EditNamePage.class);
        intent.putExtra("field_name", "Bio");
        intent.putExtra("field_value", user.bio);
        startActivityForResult(intent, 103);
        break;

      case R.id.iv_edit_profile_pic:
        startActivityForResult(new Intent(context, CropImagePage.class), 1009);
        break;

      case R.id.iv_edit_cover_pic:
        openImagePicker();
        break;

      case R.id.btn_update:
        saveProfile();
        break;

      case R.id.tv_gender:
        intent = new Intent(this, EditNamePage.class);
        intent.putExtra("field_name", "Gender");
        intent.putExtra("field_value", gender);
        startActivityForResult(intent, 105);
        break;

      case R.id.tv_date_of_birth:
        datePickerDialog = new Dialog(this);
        datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        datePickerDialog.setContentView(R.layout.dialog_date_picker);

        Button cancel = datePickerDialog.findViewById(R.id.cancel);
        Button done = datePickerDialog.findViewById(R.id.ok);
        datePicker = datePickerDialog.findViewById(R.id.date_picker);
        cancel.setOnClickListener(new ActionClickListener(this, 1));
        done.setOnClickListener(new DatePickerOkListener(this));
        // users must be at least 13 years old
        final Calendar maxDateCalendar = Calendar.getInstance();
        maxDateCalendar.add(Calendar.YEAR, -13);
        long maxDate = maxDateCalendar.getTimeInMillis();
        datePicker.setMaxDate(maxDate);
        // The picker starts at the latest allowed date unless dob parses. For "07/15/1990" it
        // calls updateDate(1990, 6, 15), since Calendar months start at 0. A parse failure is
        // caught, and the values not yet overwritten stay in place.
        int dobYY = maxDateCalendar.get(Calendar.YEAR);
        int dobMM = maxDateCalendar.get(Calendar.MONTH);
        int dobDD = maxDateCalendar.get(Calendar.DAY_OF_MONTH);
        try {
          if (!this.dob.isEmpty()) {
            String[] dobSplit = this.dob.split("/");
            dobYY = Integer.valueOf(dobSplit[2]);
            dobMM = Integer.valueOf(dobSplit[0]) - 1;
            dobDD = Integer.valueOf(dobSplit[1]);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        datePicker.updateDate(dobYY, dobMM, dobDD);
        datePickerDialog.show();
        break;
      // Opened without a result code, so nothing comes back to onActivityResult and hasChanges is
      // untouched by phone edits.
      case R.id.tv_phone_number:
        intent = new Intent(this, EditPhoneNumPage.class);
        Timber.tag("EditProfNewTest")
            .i(String.format("setUserDetails: %s%s", "1 user_phone_number: ", phoneNo));
        if (phoneNo != null && !phoneNo.isEmpty()) {
          intent.putExtra("phone", phoneNo);
          intent.putExtra("country_code", countryCode);
        } else {
          intent.putExtra("phone", "");
        }
        startActivity(intent);
        break;
    }
  }

  public final void openImagePicker() {
    // The chosen image URI returns under code 23, and onActivityResult forwards it to
    // ChangeCoverPage for the cover flow.
    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    intent.setType("image/*");
    startActivityForResult(Intent.createChooser(intent, "Select File"), 23);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // The picked URI and the current user go to ChangeCoverPage, whose output file comes back
      // under code 1010.
      case 23:
        if (resultCode == RESULT_OK && data != null) {
          try {
            Uri imageUri = data.getData();
            Intent intent =
                new Intent(this, ChangeCoverPage.class).putExtra("path", imageUri).putExtra(
                    "user", user);
            startActivityForResult(intent, 1010);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        break;

      // The cropped file is previewed at once and uploaded as type "profile". This path does not
      // set hasChanges, so the upload runs independently of the update button.
      case 1009:
        if (resultCode == RESULT_OK && data != null && data.hasExtra("thumbnail_file")) {
          final File file = (File) data.getSerializableExtra("thumbnail_file");
          try {
            if (file.exists()) {
              Bitmap bmp = MediaStore.Images.Media.getBitmap(
                  this.getContentResolver(), Uri.fromFile(file));
              Timber.tag("EditProfNewTest").d("Crop createImageFile3 %s", bmp);
              profilePic.setImageBitmap(bmp);
              uploadProfileImage(file, "profile");
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        break;
      case 1010:
        // Unlike the other cases, this one does not check resultCode; any result carrying a "file"
        // extra is previewed and uploaded as type "cover".
        if (data != null && data.hasExtra("file")) {
          final File file = (File) data.getSerializableExtra("file");
          try {
            if (file.exists()) {
              Bitmap bmp = MediaStore.Images.Media.getBitmap(
                  this.getContentResolver(), Uri.fromFile(file));
              Timber.tag("EditProfNewTest").d("Crop createImageFile3 %s", bmp);
              coverPic.setImageBitmap(bmp);
              uploadProfileImage(file, "cover");
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        break;

      // The four text edits share one pattern: a null "field_value_new" leaves the field as it
      // was, but a RESULT_OK still marks hasChanges.
      case 101:
        if (resultCode == RESULT_OK) {
          String name = data.getStringExtra("field_value_new");
          if (name != null) {
            user.name = name;
            nameText.setText(user.getName());
          }
          hasChanges = true;
        }
        break;

      case 102:
        if (resultCode == RESULT_OK) {
          String username = data.getStringExtra("field_value_new");
          if (username != null) {
            user.username = username;
            usernameText.setText(username);
          }
          hasChanges = true;
        }
        break;

      case 103:
        if (resultCode == RESULT_OK) {
          String bio = data.getStringExtra("field_value_new");
          if (bio != null) {
            user.bio = bio;
            bioText.setText(bio);
            Timber.tag("EditProfNewTest")
                .i(String.format("onActivityResult: 1 changing bio : %s", user.bio));
          }
          hasChanges = true;
        }
        break;

      case 105:
        if (resultCode == RESULT_OK) {
          gender = data.getStringExtra("field_value_new");
          if (gender != null) {
            user.gender = gender;
            setGenderText(gender);
          }
          hasChanges = true;
        }
        break;
    }
    // Recomputed after every result, including image results. Since nothing here resets
    // hasChanges, the button stays visible once any edit has returned.
    if (hasChanges) {
      updateButton.setVisibility(View.VISIBLE);
    } else {
      updateButton.setVisibility(View.INVISIBLE);
    }
  }

  public final void saveProfile() {
    // With no pending edits, leaving the screen is the whole action. Otherwise name and username
    // must be non-empty before the request is sent.
    if (hasChanges) {
      if (user.getName().isEmpty()) {
        Toast.makeText(context, "Name cannot be left blank", Toast.LENGTH_SHORT).show();
      } else if (user.username.isEmpty()) {
        Toast.makeText(context, "Username cannot be left blank", Toast.LENGTH_SHORT).show();
      } else {
        progressBar.setVisibility(View.VISIBLE);
        // Sends the shared user plus dob, which is held outside the user object. The reply is
        // observed with the same ProfileCallback type as the initial fetch, with 0 here and 1
        // there as its second argument.
        viewModel.updateUserProfile(user, dob).observe(this,
            new ProfileCallback(this, 0));
      }
    } else
      finish();
  }

  public void uploadProfileImage(File file, String typeImg) {
    // typeImg is "profile" or "cover" and goes to both the upload and its observer, so the
    // observer knows which image the result belongs to.
    viewModel.uploadProfileImage(file, typeImg).observe(this,
        new ProfileUploadObserver(this, typeImg));
  }

  /**
   * Swaps the first two slash-separated parts, turning "07/15/1990" into "15/07/1990". Fewer than
   * three parts throws an index error, which is caught and gives the placeholder; parts past the
   * third are dropped. A null argument is not handled here.
   */
  public final String formatDobForDisplay(String dob) {
    if (dob.isEmpty() || dob.equals("null")) {
      return "DD/MM/YYYY";
    }
    String[] dobValues = dob.split("/");
    String temp;
    try {
      temp = dobValues[0];
      dobValues[0] = dobValues[1];
      dobValues[1] = temp;
      return dobValues[0] + "/" + dobValues[1] + "/" + dobValues[2];
    } catch (Exception ex) {
      Timber.tag("EditProfNewTest")
          .i(String.format("getDDMMYYFormat: %s", ex.getMessage()));
      return "DD/MM/YYYY";
    }
  }

  @Override
  public void onBackPressed() {
    // Request code 1234 routes the dialog's answers to onDialogPositive and onDialogNegative,
    // which ignore any other code.
    if (hasChanges)
      DialogHelper.showConfirmDialog(1234, this, this, "",
          "You have made some changes. Do you want to save them?", "No", "Save", true, null,
          false, null);
    else
      finish();
  }

  @Override
  public void onDialogPositive(int requestCode) {
    switch (requestCode) {
      case 1234:
        // Choosing Save runs the same path as the update button.
        saveProfile();
        break;
    }
  }

  @Override
  public void onDialogNegative(int requestCode) {
    switch (requestCode) {
      case 1234:
        // Discards the pending edits and returns code 0 with an empty intent to the caller.
        setResult(RESULT_NONE, new Intent());
        finish();
        break;
    }
  }

  @Override
  public void onPause() {
    AnalyticsTracker.getInstance(this).trackScreen(this.getClass().getSimpleName(), "PAUSED");
    Objects.requireNonNull(AnalyticsTracker.getInstance(this.getApplicationContext()));
    Long.toString(System.currentTimeMillis());
    super.onPause();
  }

  @Override
  public void onDestroy() {
    // Stopping the queue halts dispatch of requests still pending, such as the get_profile fetch.
    super.onDestroy();
    if (queue != null) queue.stop();
    try {
      // Clears the static listener field on UploadCoverPicToS3 when this screen is destroyed.
      UploadCoverPicToS3.progressListener = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onResume(){
    super.onResume();
    // Rechecked on every resume, because permissions can change while the user is in the system
    // settings.
    if (!hasRequiredPermissions()) showPermissionDialog();
    AnalyticsTracker.getInstance(this).trackScreen(this.getClass().getSimpleName(), "STARTED");
  }

  public boolean hasRequiredPermissions() {
    // All three permissions must be granted; a single denial returns false and leads the callers
    // to show the dialog.
    int perm1 = ContextCompat.checkSelfPermission(
        this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    int perm2 = ContextCompat.checkSelfPermission(
        this, Manifest.permission.RECORD_AUDIO);
    int perm3 = ContextCompat.checkSelfPermission(
        this, Manifest.permission.CAMERA);
    return perm1 == PackageManager.PERMISSION_GRANTED
        && perm2 == PackageManager.PERMISSION_GRANTED
        && perm3 == PackageManager.PERMISSION_GRANTED;
  }

  public void showPermissionDialog() {
    // Prevents a second dialog when onCreate and onResume both find permissions missing.
    if (permissionDialog != null && permissionDialog.isShowing()) return;
    // Html.fromHtml colours the two button labels; the positive button goes to
    // PermissionDialogListener, and the negative uses the shared GoBackListener instance.
    permissionDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyleDOB)
        .setMessage(
            "You need to enable permissions to use this feature. \n"
                + "Go To Permissions > Enable All Permissions")
        .setPositiveButton(
            Html.fromHtml("<font color='#00B0CE'>Enable Permissions</font>"), new PermissionDialogListener(this))
        .setNegativeButton(Html.fromHtml("<font color='#1a1a1a'>Go back</font>"),
            GoBackListener.INSTANCE)
        .show();
  }
}
