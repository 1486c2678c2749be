package com.dorvovik.dorvovik.upload_video;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvovik.dorvovik.PortraitCameraPage;

/**
 * Entry to making a video (push type 5, the home feed, a campaign's "join"): opens the recorder,
 * PortraitCameraPage, with the caller's extras ("hash_tag", "trending_hashtags_list") and closes,
 * so back from the recorder returns to the caller.
 */
public class UploadVideoPage extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent recorder = new Intent(this, PortraitCameraPage.class);
        if (getIntent() != null && getIntent().getExtras() != null) {
            recorder.putExtras(getIntent().getExtras());
        }
        startActivity(recorder);
        finish();
    }
}
