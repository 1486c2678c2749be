/*
 * Full-screen activity that shows one user's profile or cover picture with their name and at most
 * one status badge. It reads the user, the cover-or-profile choice and an optional local image
 * path from intent extras, then loads the matching picture. The back and download buttons get
 * listeners that are handed this activity, and it is also set as the download presenter's
 * callback. Pause and resume are reported to the analytics tracker.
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

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.base.BaseUpdateCheckActivity;

import utils.AnalyticsTracker;
import helpers.ImageDownloadPresenter;
import helpers.NameUtils;

import com.bumptech.glide.Glide;

import navigation.BackClickListener;
import listeners.DownloadClickListener;

import core.UserProfileInfo;

import utils.ImageUtils;

public class FullScreenImagePage extends BaseUpdateCheckActivity implements ImageDownloadPresenter.Callback {

    public UserProfileInfo userInfo;
    public ImageView userImage, expertBadge, superstarBadge, businessBadge, backButton, downloadButton;
    public TextView userNameView,subtitleView,titleView;
    public Dialog dialog;
    public ProgressBar progressBar;
    public ImageDownloadPresenter presenter;
    public static final int INITIAL_FLAG = 0;

    public boolean isCoverPic;
    public String selectedImagePath = null;
    public String imageUrl="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.LightTheme2020);
        // A window feature must be requested before setContentView adds content, so this order
        // cannot change.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_screen_image);
        if (null != getSupportActionBar())
            getSupportActionBar().hide();

        userImage = findViewById(R.id.user_image);
        expertBadge = findViewById(R.id.is_expert);
        superstarBadge = findViewById(R.id.is_superstar);
        businessBadge = findViewById(R.id.is_business);
        userNameView = findViewById(R.id.tv_userName);
        backButton = findViewById(R.id.back_arrow);
        downloadButton = findViewById(R.id.download_image);
        isCoverPic = false;
        // Each extra is optional. Without "user", userInfo stays null, and the badge and imageUrl
        // steps below check for that.
        if (getIntent() != null && getIntent().hasExtra("user")) {
            userInfo = (UserProfileInfo) getIntent().getSerializableExtra("user");
        }

        if (getIntent() != null && getIntent().hasExtra("is_cover_pic")) {
            isCoverPic = getIntent().getBooleanExtra("is_cover_pic",false);
        }

        if (getIntent() != null && getIntent().hasExtra("selected_image")) {
            selectedImagePath = getIntent().getStringExtra("selected_image");
        }

        userNameView.setText(NameUtils.getDisplayName(userInfo));

        if(!isCoverPic) {
            // A non-empty "selected_image" path takes priority over the user's stored profile
            // picture, but only in profile mode.
            if(selectedImagePath == null || selectedImagePath.isEmpty()) {
                // Falls back to the default profile drawable when the user has no picture
                try {
                    (userInfo.profilePic.isEmpty()
                            ? Glide.with(this).load(Integer.valueOf(R.drawable.ic_profile_red))
                            : Glide.with(this).load(userInfo.profilePic)).into(userImage);
                } catch (Exception e) {
                    // A missing user or picture throws inside the try. The trace is printed and
                    // the image view stays empty instead of the activity stopping.
                    e.printStackTrace();
                }
            }
            else
                ImageUtils.loadImage(this,userImage,selectedImagePath);
        }else {
            try {
                // In cover mode an empty cover URL loads nothing, and there is no fallback
                // drawable as in profile mode.
                if (!userInfo.coverPic.isEmpty()) {
                    Glide.with(this).load(userInfo.coverPic).into(userImage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // All badges are hidden first so that at most one shows, in priority order: business, then
        // superstar, then expert.
        expertBadge.setVisibility(View.GONE);
        businessBadge.setVisibility(View.GONE);
        superstarBadge.setVisibility(View.GONE);

        if (userInfo != null) {
            if (userInfo.isBusiness) {
                businessBadge.setVisibility(View.VISIBLE);
            } else if (userInfo.isSuperStar) {
                superstarBadge.setVisibility(View.VISIBLE);
            } else if (userInfo.isExpert) {
                expertBadge.setVisibility(View.VISIBLE);
            }
        }
        backButton.setOnClickListener(new BackClickListener(this));

        presenter=new ImageDownloadPresenter();
        presenter.callback = this;
        // A GONE view takes no clicks, so the listener set below has no effect until something
        // makes the button visible.
        downloadButton.setVisibility(View.GONE);
        if (userInfo != null)
            imageUrl = (isCoverPic)?userInfo.coverPic:userInfo.profilePic;
        downloadButton.setOnClickListener(new DownloadClickListener(this));
    }

    @Override
    public void onPause() {
        AnalyticsTracker.getInstance(this).logScreenState(this.getClass().getSimpleName(), "PAUSED");
        super.onPause();
    }

    @Override
    public void onResume() {
        AnalyticsTracker.getInstance(this).logScreenState(this.getClass().getSimpleName(), "STARTED");
        super.onResume();
    }

}
