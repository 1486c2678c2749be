package com.dorvovik.dorvovik;

import android.content.Intent;

import com.dorvovik.dorvovik.data.User;
import com.dorvovik.dorvovik.servies.UploadCoverPicToS3;

import java.io.File;

/**
 * Cover change of the legacy own-profile screen: the same preview as ChangeCoverPage, but the
 * saved cover is uploaded at once by UploadCoverPicToS3 (key
 * "public/cover_pics/&lt;username&gt;_&lt;ms&gt;.jpeg", with the "user" extra passed on), which
 * reports to the profile screen.
 */
public class ChangeCoverActivity extends ChangeCoverPage {

    @Override
    protected void onCoverSaved(File file) {
        User user = (User) getIntent().getSerializableExtra("user");
        String username = user != null && user.getUsername() != null ? user.getUsername().replaceAll(" ", "_") : "user";
        Intent intent = new Intent(getApplicationContext(), UploadCoverPicToS3.class);
        intent.putExtra("aws_thumb_key", "public/cover_pics/" + username + "_" + System.currentTimeMillis() + ".jpeg");
        intent.putExtra("aws_thumbnail_file", file);
        intent.putExtra("user", user);
        startService(intent);
        finish();
    }
}
