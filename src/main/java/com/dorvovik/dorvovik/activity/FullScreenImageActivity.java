/*
 * Full-screen viewer for a user's profile or cover picture, which arrive through the "user" and
 * "is_cover_pic" intent extras. onCreate loads the image and name via UserUtils, shows at most one
 * badge, and wires a download button that starts FileDownloadUtils and opens a progress dialog.
 * The activity is the download's progress listener: onProgress updates the dialog's views and
 * onUpdateFinish dismisses it, so both depend on the dialog having been built in the click handler
 * first.
 */
package com.dorvovik.dorvovik.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.FileDownloadUtils;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.Utils.UserUtils;
import com.dorvovik.dorvovik.data.User;

public class FullScreenImageActivity extends AppCompatActivity implements FileDownloadUtils.UpdateProgressListener {

    ImageView user_image, is_expert, is_superstar, is_business, iv_back, download_image;
    TextView tv_userName;
    User user;
    private static final String TAG ="FullScreenImage";
    boolean isCoverPic;
    ProgressBar progress_bar_uploading;
    TextView saving;
    Dialog dialog;
    /**
     * URL to download; it stays empty when no user extra was supplied.
     */
    String download_pic="";

    FileDownloadUtils fileDownloadUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_screen_image);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        user_image =  findViewById(R.id.user_image);
        is_expert = findViewById(R.id.is_expert);
        is_superstar =  findViewById(R.id.is_superstar);
        is_business = findViewById(R.id.is_business);

        tv_userName =  findViewById(R.id.tv_userName);
        iv_back =  findViewById(R.id.iv_back);
        download_image= findViewById(R.id.download_image);

        // Defaults to the profile picture unless the extra says otherwise.
        isCoverPic = false;

        if(getIntent()!=null && getIntent().hasExtra("user"))
           user = (User) getIntent().getSerializableExtra("user");

        if(getIntent()!=null && getIntent().hasExtra("is_cover_pic"))
            isCoverPic = getIntent().getBooleanExtra("is_cover_pic",false);


        // With no user extra, user is null; the UserUtils helpers catch that, giving an empty name
        // and an untouched image.
        tv_userName.setText(UserUtils.getUSerNameFromUserObject(user));
        if(!isCoverPic)
           UserUtils.setUserImageFromUserObject(user, this, user_image);
        else
            UserUtils.setCoverImageFromUserObject(user, this, user_image);

        is_expert.setVisibility(View.GONE);
        is_business.setVisibility(View.GONE);
        is_superstar.setVisibility(View.GONE);

        // Badges are exclusive, in the priority order business, superstar, expert: a user flagged
        // both business and expert shows only the business badge.
        if (user != null) {
            if (user.isIs_business()) is_business.setVisibility(View.VISIBLE);
            else if(user.isIs_super_star()) is_superstar.setVisibility(View.VISIBLE);
            else if(user.isIs_expert()) is_expert.setVisibility(View.VISIBLE);
        }
        // Back on Click
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        fileDownloadUtils = new FileDownloadUtils();
        fileDownloadUtils.setUpdateProgressListener(this);

        download_image.setVisibility(View.GONE);
        // The download source follows the same cover-or-profile choice as the displayed image.
        if (user != null) {
            if(isCoverPic)
                download_pic=user.getCover_pic();
            else
                download_pic=user.getProfile_pic();
        }

        download_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is named from the display name plus .jpeg, e.g. an empty name and
                // username x1 gives x1.jpeg. The download is started before the dialog and its
                // views are built.
                fileDownloadUtils.downloadFile(download_pic, UserUtils.getUSerNameFromUserObject(user)+".jpeg");
                dialog = new Dialog(FullScreenImageActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_download);
                // Not cancelable, so the dialog stays open until onUpdateFinish dismisses it.
                dialog.setCancelable(false);
                progress_bar_uploading = dialog.findViewById(R.id.progress_bar_uploading);
                progress_bar_uploading_precent = dialog.findViewById(R.id.progress_bar_uploading_precent);
                saving = dialog.findViewById(R.id.saving);
                dialog.show();
            }
        });
    }

    TextView progress_bar_uploading_precent;
    /**
     * Shows the raw progress value with a percent sign, e.g. 42 becomes "42 %", and relabels the
     * dialog as Saving.
     */
    @Override
    public void onProgress(int progress) {
        progress_bar_uploading.setProgress(progress);
        progress_bar_uploading_precent.setText(progress+" %");
        saving.setText("Saving");
    }

    @Override
    public void onUpdateFinish() {
        dialog.dismiss();
    }

    @Override
    protected void onResume() {
        Jarvis.getInstance(this).setTimeRecord(getClass().getSimpleName(), "STARTED");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Jarvis.getInstance(this).setTimeRecord(getClass().getSimpleName(), "PAUSED");
        super.onPause();
    }

}
