/*
 * Shows one campaign passed in through the launching intent: its banner image, its HTML guideline
 * text with clickable links, and a background picked from the list position it was opened at. The
 * page also acts as the upload listener held in the static UploadVideoService.uploadListener slot.
 * It claims that slot in onCreate and again in onResume, and it releases the slot in onDestroy
 * only if it still holds it. Upload progress and completion callbacks are wrapped in
 * UploadProgressTask and UploadStatusTask objects and run through runOnUiThread, so those tasks
 * can change this page's views. Clicks are delegated to helper listener objects that receive this
 * page.
 */
package com.dorvovik.dorvovik.discover;

import tasks.UploadBannerHideTask;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.base.BaseLoginRequiredActivity;
import com.dorvovik.dorvovik.servies.UploadVideoService;
import com.bumptech.glide.Glide;

import io.paperdb.Paper;

import upload.UploadProgressTask;
import upload.UploadStatusTask;

import helpers.DialogHelper;

import timber.log.Timber;

import models.Campaign;

import actions.ActionClickListener;

import clicks.MultiActionClickListener;

import voice.VoiceClickListener;

public class CampaignPage extends BaseLoginRequiredActivity implements UploadVideoService.UploadListener, DialogHelper.PasscodeListener {
    public TextView titleText;
    public Button joinButton;
    public Button shareButton;
    public ProgressBar progressBar;
    public ImageView bannerImage;
    public TextView guidelineText;
    public ImageView backImage;
    public ImageView badgeImage;
    public Button inviteButton;
    public RelativeLayout downloadBanner;
    public Campaign campaign;
    /**
     * Index of the campaign in the list it was opened from, read from the "position" extra. It
     * falls back to MAX_POSITION_NONE (0) when the extra is absent, and its only use here is to
     * choose the background drawable.
     */
    public int position=0;
    public static final int MAX_POSITION_NONE = 0;
    public RelativeLayout drawerLayout;
    public Handler handler = new Handler();
    public Runnable refreshRunnable = new UploadBannerHideTask(this);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.LightTheme2020);
        Timber.tag("CampaignPage").d("onCreate");
        setContentView(R.layout.activity_campaign);
        // The extra is cast from a Serializable, so campaign stays null when the intent carries no
        // "campaign" extra; the guideline and banner steps below check for null before using it.
        if (getIntent() != null && getIntent().hasExtra("campaign")) {
            campaign= (Campaign) getIntent().getSerializableExtra("campaign");
        }
        if (getIntent() != null && getIntent().hasExtra("position")) {
            position = getIntent().getIntExtra("position",MAX_POSITION_NONE);
        }

        bannerImage=findViewById(R.id.banner_campaign);
        guidelineText=findViewById(R.id.tv_guideline_info);
        backImage = findViewById(R.id.back);
        inviteButton=findViewById(R.id.invite_friends);
        downloadBanner=findViewById(R.id.download_banner);
        joinButton=findViewById(R.id.btn_join_campaign);
        shareButton=findViewById(R.id.iv_share);
        titleText=findViewById(R.id.tv_campaign_title);
        badgeImage=findViewById(R.id.bg_image);
        progressBar=findViewById(R.id.pb_upload_progress);
        drawerLayout=findViewById(R.id.dl_drawer_layout);


        // background colour cycles with the campaign's position in the list
        switch (position%5)
        {
            // Example: position 7 gives 7 % 5 = 2, the light purple drawable. A negative position
            // gives a negative remainder, no case matches, and the layout keeps its default
            // background.
            case 0:
                drawerLayout.setBackground(ContextCompat.getDrawable(this,R.drawable.ic_purple));
                break;
            case 1:
                drawerLayout.setBackground(ContextCompat.getDrawable(this,R.drawable.ic_blue));
                break;
            case 2:
                drawerLayout.setBackground(ContextCompat.getDrawable(this,R.drawable.ic_light_purple));
                break;
            case 3:
                drawerLayout.setBackground(ContextCompat.getDrawable(this,R.drawable.ic_pitch));
                break;
            case 4:
                drawerLayout.setBackground(ContextCompat.getDrawable(this,R.drawable.ic_light_blue));
                break;

        }


        // Without a LinkMovementMethod, links produced by Html.fromHtml are styled but do not
        // react to taps.
        guidelineText.setMovementMethod(new LinkMovementMethod());
        if (campaign!=null)
            guidelineText.setText(Html.fromHtml(campaign.guideline));
        backImage.setOnClickListener(new ActionClickListener(this, 0));
        // The service calls whichever listener sits in this static slot, so the most recently
        // created or resumed page receives upload events.
        UploadVideoService.uploadListener = this;
        inviteButton.setOnClickListener(new MultiActionClickListener(this));
        if (campaign!=null && campaign.imageUrl!=null)
            Glide.with(this).load(campaign.imageUrl).into(bannerImage);

        joinButton.setOnClickListener(new VoiceClickListener(this));

        shareButton.setOnClickListener(new ActionClickListener(this, 1));
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        try {
            // Clears the shared slot only while it still holds this page, so a listener set by a
            // screen that registered after this one stays in place.
            if (UploadVideoService.uploadListener == this)
                UploadVideoService.uploadListener = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void initContent() {
    }


    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onLoginCancelled() {

    }

    @Override
    public void onLocationResult(String location, Location rawLocation) {

    }

    /**
     * Writes the "close_download" flag to Paper storage before hiding the view, so the flag is
     * stored even if the banner view was not found.
     */
    public final void hideDownloadBanner(){
        Paper.book().write("close_download", "yes");
        if (downloadBanner!=null)
            downloadBanner.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers on every resume, so the slot points back to this page after another screen
        // that replaced it comes back here.
        UploadVideoService.uploadListener = this;
    }

    @Override
    public void onUploadStatus(int percentage, String video, boolean upload_status, String videoLocalPath) {
        try {
            // runOnUiThread runs the task at once when called on the UI thread and otherwise posts
            // it to that thread. Any exception thrown while building or running the task is
            // printed and then ignored.
            runOnUiThread(new UploadProgressTask(CampaignPage.this,
                    videoLocalPath,
                    video,
                    percentage,
                    upload_status));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUploadFinished(String video, boolean upload_status) {

        try {
            // Completion events take the same route to the UI thread as progress events, with the
            // video and its final upload status.
            runOnUiThread(new UploadStatusTask(CampaignPage.this, video, upload_status));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDialogPositive(int dialogID) {

    }

    @Override
    public void onDialogNegative(int dialogID) {

    }

}
