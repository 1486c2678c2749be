/*
 * Shows a picked picture and, on save, decodes it again at a reduced size, writes it to the app
 * cache as a JPEG and hands that file to onCoverSaved. save() calls saveCover() and turns a null
 * result into a toast. onCoverSaved is the hook that subclasses replace: here it returns the file
 * to the caller, while ChangeCoverActivity starts an upload instead. imageUri is read once in
 * onCreate and is shared by the preview and the save.
 */
package com.dorvovik.dorvovik;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import navigation.BackClickListener;

/**
 * Preview of a picked cover picture ("path": the picked image's Uri). Saving writes the picture
 * as a JPEG (at most 1280 px on its longer side) and returns it to the caller as the "file" extra
 * with RESULT_OK; back returns nothing.
 */
public class ChangeCoverPage extends AppCompatActivity {

    /**
     * Limit on the longer side that the halving loop in saveCover works against.
     */
    private static final int MAX_SIDE = 1280;

    protected Uri imageUri;
    protected ImageView coverView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_cover);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        coverView = findViewById(R.id.iv_cover);
        // Without a "path" extra, imageUri stays null, the preview stays empty and every save ends
        // in the "Could not read the picture" toast.
        imageUri = getIntent().getParcelableExtra("path");
        if (imageUri != null) {
            coverView.setImageURI(imageUri);
        }
        findViewById(R.id.iv_back).setOnClickListener(new BackClickListener(this));
        findViewById(R.id.btn_save).setOnClickListener(v -> save());
    }

    /**
     * Any failure in saveCover, from a missing Uri to an unreadable stream, comes back as null, so
     * the hook only ever receives a written file.
     */
    private void save() {
        File file = saveCover();
        if (file == null) {
            Toast.makeText(this, "Could not read the picture", Toast.LENGTH_SHORT).show();
            return;
        }
        onCoverSaved(file);
    }

    /**
     * The saved cover is handed back to the caller.
     */
    protected void onCoverSaved(File file) {
        // The caller reads the written cache file from the "file" extra of the result.
        setResult(RESULT_OK, new Intent().putExtra("file", file));
        finish();
    }

    private File saveCover() {
        if (imageUri == null) {
            return null;
        }
        try {
            // First pass reads only the picture's size, so no pixels are allocated before the
            // sample size is known.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            int sample = 1;
            // Halves the picture until its longer side divided by the sample is no more than 1280.
            // For example, a width of 2600 gives 2600/1 > 1280, then 2600/2 = 1300 > 1280, then
            // 2600/4 = 650, so the sample is 4. If the bounds could not be read, the sizes are
            // negative, the sample stays 1 and the second decode returns null.
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            // A timestamped name in the cache directory keeps each save from overwriting the
            // previous file.
            File file = new File(getCacheDir(), "cover_" + System.currentTimeMillis() + ".jpeg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
