/*
 * Preview and share screen for a video file whose path arrives in the "file_path" extra. onCreate
 * loads the file into a VideoView with a MediaController and draws a Glide thumbnail from the same
 * file. It wires the share rows to listeners keyed by small numbers, and hides the Instagram and
 * Telegram rows when those apps are not installed. shareVideo sends the file to one package
 * through ACTION_SEND, and onPause stops playback.
 */
package com.dorvovik.dorvovik;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import io.paperdb.Paper;

import share.ShareClickListener;
import share.InstaClickListener;
import share.WhatsappClickListener;
import share.VideoCompletionListener;

import java.io.File;

import utils.AppUtils;

public class ShareScreenPage extends AppCompatActivity {


    public final String logTag = ShareScreenPage.class.getSimpleName();
    public static final int defaultValue = 0;
    public LinearLayout whatsappLayout, whatsappDirectLayout, instaLayout, instaStoryLayout, telegramLayout;
    public VideoView videoPlayer;
    public ImageView thumbnail, playPauseIcon;
    public String filePath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Paper.init(this);
        setTheme(R.style.LightTheme2020);
        setContentView(R.layout.activity_share_screen);

        filePath = getIntent().getStringExtra("file_path");
        whatsappLayout = findViewById(R.id.whatsapp_ll);
        whatsappDirectLayout = findViewById(R.id.whatsapp_direct_ll);
        instaLayout = findViewById(R.id.insta_ll);
        telegramLayout = findViewById(R.id.telegram_ll);
        instaStoryLayout = findViewById(R.id.insta_story_ll);
        videoPlayer = findViewById(R.id.video_player);
        thumbnail = findViewById(R.id.thumbnail);
        playPauseIcon = findViewById(R.id.iv_play_and_pause_icon);

        MediaController mediaController = new MediaController(this);

        videoPlayer.setVideoURI(Uri.parse(filePath));
        videoPlayer.setMediaController(mediaController);
        mediaController.setAnchorView(videoPlayer);
        videoPlayer.setOnCompletionListener(new VideoCompletionListener(this));

        try {
            // Loading the thumbnail is wrapped so that a Glide failure does not stop the remaining
            // setup.
            com.bumptech.glide.Glide.with(this).asBitmap().load(Uri.fromFile(new File(filePath))).into(thumbnail);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // The numbers tell apart views that share a listener class. For example, 0 and 1 with
        // WhatsappClickListener mark the WhatsApp row and the Instagram story row.
        whatsappLayout.setOnClickListener(new WhatsappClickListener(this, 0));
        whatsappDirectLayout.setOnClickListener(new ShareClickListener(this, 0));
        instaLayout.setOnClickListener(new InstaClickListener(this, 0));
        instaStoryLayout.setOnClickListener(new WhatsappClickListener(this, 1));
        telegramLayout.setOnClickListener(new ShareClickListener(this, 1));

        // Both Instagram rows depend on the single package check, so they are hidden together.
        if (!AppUtils.isAppInstalled("com.instagram.android", getPackageManager())){
            instaLayout.setVisibility(View.GONE);
            instaStoryLayout.setVisibility(View.GONE);
        }
        if (!AppUtils.isAppInstalled("org.telegram.messenger", getPackageManager()))
            telegramLayout.setVisibility(View.GONE);

        playPauseIcon.setOnClickListener(new InstaClickListener(this, 1));
    }

    public void shareVideo(String packageName) {
        Intent share = new Intent(Intent.ACTION_SEND);
        File file = new File(filePath);
        try {
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getApplicationContext(), "com.dorvovik.dorvovik.fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            // Limiting the intent to one package means startActivity throws when that app is
            // absent. The exception is caught and logged, and nothing is shared.
            share.setPackage(packageName);
            share.setType("video/*");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(share);
        } catch (Exception e) {
            timber.log.Timber.tag(logTag).e("shareVideo %s", e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Only a playing video is affected: it is paused, the player is hidden and the icon
            // switches to the play arrow. A paused or finished video is left as it is.
            if (videoPlayer != null && videoPlayer.isPlaying()) {
                videoPlayer.pause();
                videoPlayer.setVisibility(View.GONE);
                playPauseIcon.setImageResource(R.drawable.ic_play_button_arrowhead);
            }
        }
         catch (Exception e) {
            e.printStackTrace();
        }
    }
}
