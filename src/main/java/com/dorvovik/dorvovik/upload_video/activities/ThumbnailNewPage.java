/*
 * Plays the chosen video and lets the user choose a cover image for it. The choices are a frame
 * near the one-second mark, a frame at a random second, or an image picked under request 21. The
 * chosen image is saved as a JPEG, and EditImagePage is opened with it. onCreate reads the video
 * path and its "mm:ss" duration from the launch intent, stops two background services if they are
 * running, and fills two frame slots in thumbnails through extractFrame. onClick switches
 * currentThumbnail between those slots and, on next, writes it to disk and forwards every launch
 * extra plus the image details. A successful editor result closes this screen with RESULT_OK as
 * well.
 */
package com.dorvovik.dorvovik.upload_video.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.base.BaseUpdateCheckActivity;
import com.dorvovik.dorvovik.servies.CachingCategoryService;
import com.dorvovik.dorvovik.servies.DownloadVideosService;
import com.dorvovik.dorvovik.video_edit.EditImagePage;

import io.paperdb.Paper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Random;

import utils.AnalyticsTracker;
import utils.ApiHelper;
import utils.AppUtils;

import utils.StorageUtils;

import com.dorvovik.dorvovik.data.Topic;

import clips.OnPreparedListener;

import preview.ThumbnailClickListener;

import clicklisteners.ActionClickListener;
import clicklisteners.BackRotateClickListener;

public class ThumbnailNewPage extends BaseUpdateCheckActivity implements View.OnClickListener {

    public static final int DEFAULT_VALUE = 0;
    public Intent launchIntent;
    /**
     * videoHeight starts at 480 and is replaced by the "height" extra when present.
     */
    public int videoHeight = 480, unusedCounter = 0;
    /**
     * filename is the video path or URI string, and duration is its "mm:ss" text. Both stay empty
     * when the "filename" extra is missing.
     */
    public String filename = "", duration = "";

    public String username;

    public String thumbnailPath = "";
    public VideoView videoPlayer;
    public ImageView thumbnailPreview, videoPreview, thumbnail1, thumbnail2, thumbnail6, rotate, uploadImage;
    public RelativeLayout uploadImageRl;
    /**
     * Upper bound, in seconds, for picking the random frame.
     */
    public int videoDurationSeconds;
    /**
     * Only slots 0 and 1 are filled: the first-second frame and the random frame.
     */
    public Bitmap thumbnails[] = new Bitmap[5];
    /**
     * The image saved on next. extractFrame also returns it as a fallback when frame extraction
     * fails.
     */
    public Bitmap currentThumbnail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.LightTheme2020);
        try {
            // requestWindowFeature has to run before setContentView; failures here are only
            // logged.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            timber.log.Timber.tag("ThumbnailNewAct").e("onCreate:  %s", e.toString());
        }

        setContentView(R.layout.activity_thumbnail_new);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        try {
            // Stops the service through its static instance when AppUtils reports it running. Any
            // error is printed and setup continues.
            if (AppUtils.isServiceRunning(DownloadVideosService.class, this)) {
                DownloadVideosService.downloadVideosService.stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (AppUtils.isServiceRunning(CachingCategoryService.class, this)) {
                CachingCategoryService.cachingCategoryService.stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        username = Paper.book().read("username");

        if (username != null) {
            // Spaces become underscores, so "a b" is sent on as "a_b".
            username = username.replaceAll(" ", "_");
        }

        RelativeLayout thumbnailView = (RelativeLayout) findViewById(R.id.thumbnail_preview_view);
        ImageView arrowBack = (ImageView) findViewById(R.id.ArrowBack);
        ImageView nextIcon = (ImageView) findViewById(R.id.next_icon);
        thumbnail1 = (ImageView) findViewById(R.id.thumbnail_1);
        thumbnail2 = (ImageView) findViewById(R.id.thumbnail_2);
        thumbnail6 = (ImageView) findViewById(R.id.thumbnail_6);
        uploadImage = (ImageView) findViewById(R.id.upload_image);
        uploadImageRl = (RelativeLayout) findViewById(R.id.upload_image_rl);
        videoPlayer = (VideoView) findViewById(R.id.video_player);
        thumbnailPreview = (ImageView) findViewById(R.id.thumbnail);
        videoPreview = (ImageView) findViewById(R.id.video_preview);
        rotate = (ImageView) findViewById(R.id.rotate);

        thumbnail1.setOnClickListener(this);
        thumbnail2.setOnClickListener(this);
        arrowBack.setOnClickListener(this);
        nextIcon.setOnClickListener(this);

        launchIntent = getIntent();

        if (launchIntent != null) {
            if (getIntent().hasExtra("topic")) {
                Topic topic = (Topic) getIntent().getSerializableExtra("topic");
            }
        }

        if (launchIntent != null) {
            if (getIntent().hasExtra("hash_tag")) {
                getIntent().getStringExtra("hash_tag");
            }
        }

        if (launchIntent != null) {
            if (getIntent().hasExtra("height")) {
                videoHeight = getIntent().getIntExtra("height", videoHeight);
            }
        }

        if (launchIntent != null) {
            if (getIntent().hasExtra("filename")) {
                filename = getIntent().getStringExtra("filename");
                duration = getIntent().getStringExtra("duration");
                getIntent().getStringExtra("storage_path");
            }
        }

        if (launchIntent.hasExtra("trending_hashtags_list")) {
            String trendingList = getIntent().getStringExtra("trending_hashtags_list");

            timber.log.Timber.tag("ThumbnailNewAct").i("setViews: %s", trendingList);
        } else {
            timber.log.Timber.tag("ThumbnailNewAct").i("setViews: no source hashtag");
        }

        if (launchIntent.hasExtra("audio_path")) {
            launchIntent.getStringExtra("audio_path");
        }

        MediaController mediaController = new MediaController(this);
        // Anchors the playback controls to the player view.
        mediaController.setAnchorView(videoPlayer);
        videoPlayer.setVideoURI(Uri.parse(filename));
        videoPlayer.setMediaController(mediaController);

        thumbnailPreview.setVisibility(View.GONE);
        videoPlayer.setVisibility(View.VISIBLE);

        videoPlayer.start();
        videoPlayer.setOnPreparedListener(new OnPreparedListener(this));
        videoPlayer.requestFocus();

        videoPreview.setOnClickListener(new ThumbnailClickListener(this, 0));

        // Frame at second 1, i.e. 1000000 microseconds, for the first slot.
        currentThumbnail = extractFrame(filename, 1);

        thumbnails[0] = currentThumbnail;
        thumbnail1.setImageBitmap(currentThumbnail);

        // The duration text is "mm:ss"; one- and two-minute videos use a fixed upper bound
        if (duration.contains("01:")) {
            videoDurationSeconds = 59;
        } else if (duration.contains("02:")) {
            videoDurationSeconds = 110;
        } else {
            try {
                // Any other text takes the seconds after "mm:". For example, "00:45" gives 45; a
                // short or non-numeric string gives 0.
                videoDurationSeconds = Integer.parseInt(duration.substring(3));
            } catch (Exception e) {
                videoDurationSeconds = 0;
            }
        }

        Random random = new Random();

        try {
            int randomNumber = 0;
            // nextInt needs a positive bound. With 45 it yields 0 to 44, and with 0 the frame is
            // taken at time 0.
            if(videoDurationSeconds>0){
                randomNumber = random.nextInt(videoDurationSeconds);
            }
            timber.log.Timber.tag("ThumbnailNewAct").i("initVariables: " + randomNumber + ", " + duration);
            Bitmap randomFrame = extractFrame(filename, randomNumber);

            thumbnails[1] = randomFrame;
            thumbnail2.setImageBitmap(randomFrame);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The preview is hidden while the video shows, but it already holds the first frame.
        thumbnailPreview.setImageBitmap(currentThumbnail);

        rotate.setOnClickListener(new BackRotateClickListener(ThumbnailNewPage.this));

        uploadImageRl.setOnClickListener(new ActionClickListener(ThumbnailNewPage.this));

        uploadImage.setOnClickListener(new ThumbnailClickListener(this, 1));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Padding of 5 outlines the chosen slot, and the other slot's padding is cleared.
            case R.id.thumbnail_1:
                try {
                    thumbnail2.setPadding(0, 0, 0, 0);
                    thumbnail1.setPadding(5, 5, 5, 5);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                currentThumbnail = thumbnails[0];
                thumbnailPreview.setImageBitmap(currentThumbnail);
                break;
            case R.id.thumbnail_2:
                try {
                    thumbnail1.setPadding(0, 0, 0, 0);
                    thumbnail2.setPadding(5, 5, 5, 5);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                currentThumbnail = thumbnails[1];
                thumbnailPreview.setImageBitmap(currentThumbnail);
                break;
            case R.id.ArrowBack:
                onBackPressed();
                break;
            case R.id.next_icon:
                Intent nextIntent = new Intent(this, EditImagePage.class);
                // Copies every launch extra, then adds or overrides the keys below.
                nextIntent.putExtras(launchIntent);

                Bitmap finalBitmap = currentThumbnail;

                File outputDir = StorageUtils.getOutputDirectory(ThumbnailNewPage.this);
                String location = outputDir +
                        "/saved_images";
                // Create imageDir
                File mypath = new File(location);
                // Creates saved_images under the app output directory if needed.
                mypath.mkdirs();

                Date now = new Date();
                // Name built from the current millis, "/img<millis>.jpg". File(parent, child)
                // resolves it inside saved_images despite the leading slash.
                thumbnailPath = "/img" + now.getTime() + ".jpg";
                File file = new File(mypath, thumbnailPath);
                if (file.exists()) file.delete();
                // At JPEG quality 90. If writing fails, the error is printed and the editor is
                // still opened with this path.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // These defaults remain only if both reads below fail.
                int thumbnailWidth = 1280, thumbnailHeight = 1280, tempWidth = 800, tempHeight = 800;
                try {
                    thumbnailHeight = currentThumbnail.getWidth();
                    tempWidth = currentThumbnail.getWidth();
                    thumbnailWidth = currentThumbnail.getHeight();
                } catch (Exception e) {
                    timber.log.Timber.tag("ThumbnailNewAct").e("saveImage:  %s", e.toString());
                }

                try {
                    // For a 720 by 1280 frame this sets tempWidth 720, thumbnailWidth 1280,
                    // thumbnailHeight 720 and tempHeight 1280. So "thumb_width" and "height" carry
                    // the frame width, and "thumb_height" and "width" carry its height.
                    tempWidth = thumbnails[0].getWidth();
                    thumbnailWidth = thumbnails[0].getHeight();
                    thumbnailHeight = thumbnails[0].getWidth();
                    tempHeight = thumbnails[0].getHeight();
                } catch (Exception e) {
                    timber.log.Timber.tag("ThumbnailNewAct").e("saveImage:  %s", e.toString());
                }

                nextIntent.putExtra("thumb_width", thumbnailHeight);
                nextIntent.putExtra("thumb_height", tempHeight);

                nextIntent.putExtra("height", tempWidth);
                nextIntent.putExtra("width", thumbnailWidth);

                nextIntent.putExtra("thumbnail_address", thumbnailPath);
                // java.io.File is Serializable, so the file object travels as an extra.
                nextIntent.putExtra("thumbnail_file", file);
                nextIntent.putExtra("username", username);
                nextIntent.putExtra("languageId", ApiHelper.getLanguageId(this));


                if (getIntent().hasExtra("music_item")) {
                    nextIntent.putExtra("music_item", getIntent().getSerializableExtra("music_item"));
                }

                // A RESULT_OK for 1234 comes back to onActivityResult and closes this screen.
                startActivityForResult(nextIntent, 1234);
                break;
        }
    }

    /**
     * Converts pos seconds to microseconds and takes the nearest sync frame, so the image may come
     * from slightly before or after that second. On failure it returns currentThumbnail, which is
     * still null during the first call in onCreate. The retriever is released in every case.
     */
    public final Bitmap extractFrame(String videoPath, int pos) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            Bitmap image = retriever.getFrameAtTime(pos * 1000000,
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

            return image;
        } catch (Exception e) {
            e.printStackTrace();

            return currentThumbnail;
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked image becomes the cover and shows in the preview and the third slot. It is
        // not stored in thumbnails, so tapping slot 1 or 2 replaces it.
        if (requestCode == 21 && resultCode == RESULT_OK) {
            Uri imageUri = data.getData();

            try {
                currentThumbnail = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                thumbnailPreview.setImageBitmap(currentThumbnail);

                thumbnail6.setImageBitmap(currentThumbnail);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // nothing to do for this request
        } else if (requestCode == 1234 && resultCode == RESULT_OK) {
            // Editor success closes this screen with RESULT_OK as well.
            setResult(RESULT_OK);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onResume() {
        AnalyticsTracker.getInstance(this).trackScreenState(getClass().getSimpleName(), "STARTED");

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        AnalyticsTracker.getInstance(this).trackScreenState(getClass().getSimpleName(), "PAUSED");

        try {
            if (videoPlayer != null) {
                // Pauses playback when the screen leaves the foreground.
                if (videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsTracker.getInstance(getApplicationContext());
        Long.toString(System.currentTimeMillis());
    }
}
