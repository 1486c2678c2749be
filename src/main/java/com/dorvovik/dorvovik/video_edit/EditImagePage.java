/*
 * Lets the user place emoji, text and drawings on an overlay bitmap that sits over a looping video
 * preview, pick a GL filter for that preview, and attach audio, then hands everything to
 * UploadNewPage. onCreate reads the source size from the intent, falling back to values stored
 * with Paper, gives the video container and the editor view the same height, and wires the panels,
 * adapters and PhotoEditor. onResume builds the ExoPlayer and EPlayerView that onFilterSelected
 * later filters. Filter, audio and volume choices are put on launchIntent, whose extras saveImage
 * copies into the upload intent along with an optional PNG of the overlay.
 */
package com.dorvovik.dorvovik.video_edit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import calc.ScaleMath;
import calc.TintMath;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.upload_video.activities.UploadNewPage;
import com.dorvovik.dorvovik.video_edit.base.BaseActivity;
import com.daasuu.epf.EPlayerView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.material.snackbar.Snackbar;

import config.AppConstants;
import models.MusicItem;

import effects.ChannelFilter;
import effects.EffectChangeListener;
import effects.EffectAdapter;
import effects.EffectType;
import effects.TemperatureFilter;

import filters.AdjustFilter;
import filters.BaseFilter;
import filters.CombinedFilter;
import filters.CurveFilter;
import filters.GrayFilter;
import filters.PosterFilter;
import filters.SepiaToneFilter;
import filters.ToneVignetteFilter;

import io.paperdb.Paper;

import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.ViewType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

import playback.AudioCompletionListener;

import textinput.TextDoneListener;

import textstyle.StyledTextListener;

import tools.ToolsAdapter;

import utils.DialogHelper;
import utils.StorageUtils;

public class EditImagePage extends BaseActivity implements OnPhotoEditorListener, View.OnClickListener, ToolsPanel.Listener, EmojiPanel.Listener, FilterPanel.Listener, ToolsAdapter.Listener, EffectChangeListener, DialogHelper.PasscodeListener {
    public static final int REQUEST_NONE = 0;
    /**
     * Height used for the video and editor views; it starts as the "thumb_height" extra and
     * onCreate rescales it to the screen width.
     */
    public int thumbHeight = 800;
    /**
     * Keeps the unscaled "thumb_height" value, which saveImage uses as the target output height.
     */
    public int applyFilter = 800;
    /**
     * Source width from "thumb_width" or the stored camera width; it is the width of the blank
     * overlay bitmap and the target output width in saveImage.
     */
    public int cropWidth = 1280;
    public MusicItem musicItem;
    /**
     * An empty or null path means no audio, and setUpMediaPlayer returns early in that case.
     */
    public String audioPath = "";
    /**
     * The intent that started this activity; extras are added to it over time and saveImage copies
     * all of them into the upload intent.
     */
    public Intent launchIntent;
    public EPlayerView playerView;
    public SimpleExoPlayer exoPlayer;
    public File videoFile;
    public RelativeLayout videoView;
    public RecyclerView toolsRecycler;
    public RecyclerView filterRecycler;
    public ToolsAdapter toolsAdapter;
    public final EffectAdapter filterAdapter = new EffectAdapter(this);
    public ToolsPanel toolsPanel;
    public EmojiPanel constraintTools;
    public FilterPanel filterPanel;
    /**
     * toggleFilterView flips this flag; while it is true, back presses call toggleFilterView
     * instead of showing the exit dialog.
     */
    public boolean filterPanelHidden;

    public RelativeLayout rootView;
    public PhotoEditorView photoEditorView;
    public PhotoEditor photoEditor;
    public MediaPlayer audioPlayer;
    /**
     * saveImage writes and attaches the overlay PNG only while this is true.
     */
    public boolean hasDrawing = false;
    public ImageView closeButton;
    public ImageView doneButton;
    /**
     * Sent to the upload page as the "filter" extra; onFilterSelected sets it.
     */
    public String filterName = "DEFAULT";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paper must be initialised before the Paper.book() reads below.
        Paper.init(this);
        // Window features have to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setTheme(R.style.LightTheme2020);
        setContentView(R.layout.activity_edit_image_2);
        launchIntent = getIntent();

        closeButton = findViewById(R.id.closeButton);
        doneButton = findViewById(R.id.doneButton);
        photoEditorView = findViewById(R.id.photoEditorView);
        toolsRecycler        = findViewById(R.id.rvConstraintTools);
        filterRecycler       = findViewById(R.id.rvFilterView);
        RelativeLayout parent         = findViewById(R.id.parent);
        videoView            = findViewById(R.id.video_view);
        rootView = findViewById(R.id.rootView);

        // The stored camera height, or 800 if none was stored, is the fallback when the intent has
        // no "thumb_height".
        int h = Paper.book().read("camera_height", 800);

        // ToolsAdapter gets false only when the intent carries a non-null music item; in every
        // other case it gets true.
        if (this.getIntent().hasExtra("music_item")){
            MusicItem item = (MusicItem) this.getIntent().getSerializableExtra("music_item");
            if (item != null) {
                musicItem = item;
                if (this.getIntent().hasExtra("audio_path")) {
                    audioPath = this.getIntent().getStringExtra("audio_path");
                }
                toolsAdapter = new ToolsAdapter(this, false);
            } else {
                toolsAdapter = new ToolsAdapter(this, true);
            }
        } else {
            toolsAdapter = new ToolsAdapter(this, true);
        }
        thumbHeight = this.getIntent().getIntExtra("thumb_height", h);
        // Reads the same extra as thumbHeight so that the unscaled height survives the rescaling
        // below.
        applyFilter = this.getIntent().getIntExtra("thumb_height", h);
        cropWidth = this.getIntent().getIntExtra("thumb_width", Paper.book().read("camera_width", 1280));
        Timber.tag("EditImagePage").d("initViews: "+thumbHeight+" "+cropWidth);
        try {
            // When the screen width is not positive, the unscaled height is kept.
            if (AppConstants.screenWidth > 0) {
                // The cast applies only to the ScaleMath result, and the rest is int arithmetic.
                // For example, a result of 864 with thumbHeight 800 and cropWidth 1280 gives 864 *
                // 800 / 1280 = 540. A cropWidth of 0 throws ArithmeticException, which the catch
                // absorbs, leaving thumbHeight unscaled.
                thumbHeight = (int) ScaleMath.scaled(AppConstants.screenWidth, AppConstants.screenWidth, AppConstants.screenWidth, AppConstants.screenWidth, 0.8) * thumbHeight / cropWidth;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Timber.tag("EditImagePage").d("initViews: "+thumbHeight+" "+cropWidth);

        // Both views get the same height so the overlay lines up with the video underneath it.
        ViewGroup.LayoutParams videoLayoutParams = videoView.getLayoutParams();
        videoLayoutParams.height = thumbHeight;

        videoView.setLayoutParams(videoLayoutParams);

        ViewGroup.LayoutParams photoLayoutParams = photoEditorView.getLayoutParams();
        photoLayoutParams.height = thumbHeight;
        photoEditorView.setLayoutParams(photoLayoutParams);

        // A blank bitmap of the source size gives the editor its canvas; cropWidth and thumbHeight
        // must both be positive here or createBitmap throws.
        Bitmap cropBitmap = Bitmap.createBitmap(cropWidth, thumbHeight, Bitmap.Config.ARGB_8888);
        photoEditorView.getSource().setImageBitmap(cropBitmap);

        closeButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        ImageView imgSource = photoEditorView.getSource();
        Intent intent = this.getIntent();
        // An intent shared with an image MIME type replaces the blank canvas with that image.
        if (null != intent) {
            String type = intent.getType();
            if (null != type) {
                if (type.startsWith("image/")) {
                    Uri imageUri = intent.getData();
                    if (null != imageUri) {
                        imgSource.setImageURI(imageUri);
                    }

                }
            }
        }

        Typeface mTextRobotoTf = Typeface.createFromAsset(getAssets(), "proximanova_regular.otf");
        toolsPanel = new ToolsPanel();
        constraintTools = new EmojiPanel();
        filterPanel = new FilterPanel();
        filterPanel.listener = this;
        constraintTools.listener = this;
        toolsPanel.listener = this;

        LinearLayoutManager llmTools = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        toolsRecycler.setLayoutManager(llmTools);
        toolsRecycler.setAdapter(toolsAdapter);

        LinearLayoutManager llmFilters = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        filterRecycler.setLayoutManager(llmFilters);
        filterRecycler.setAdapter(filterAdapter);

        // Text added through the editor can be pinch-scaled and uses the bundled font unless a
        // style overrides it.
        PhotoEditor.Builder photoEditorBuilder =
            new PhotoEditor.Builder(this, photoEditorView);

        photoEditorBuilder.setPinchTextScalable(true);
        photoEditorBuilder.setDefaultTextTypeface(mTextRobotoTf);


        photoEditor = photoEditorBuilder.build();

        // Add, edit and view-change callbacks from the editor come back to this activity.
        photoEditor.setOnPhotoEditorListener(this);
    }

    /**
     * Opens TextEditorDialog with the trimmed text, text colour and background colour passed as
     * arguments; a StyledTextListener built on this activity handles the result.
     */
    public void showTextEditorWithBackground(View rootView, String text, int textColor, int backgroundColor) {
        String strText = text.trim();

        String tag = TextEditorDialog.TAG;

        Bundle args = new Bundle();
        args.putString("extra_input_text", strText);
        args.putInt("extra_color_code", textColor);
        args.putInt("extra_back_color_code", backgroundColor);

        TextEditorDialog mediaAdapter = new TextEditorDialog();
        mediaAdapter.setArguments(args);
        mediaAdapter.show(getSupportFragmentManager(), TextEditorDialog.TAG);

        mediaAdapter.listener = new StyledTextListener(this);
    }

    @Override
    public void onFilterSelected(EffectType effectType) {
        // cases follow the declaration order of EffectType
        switch (effectType.ordinal()) {
            case 1:
                filterName = "BRIGHTNESS";
                break;
            case 2:
                filterName = "CONTRAST";
                break;
            case 3:
                filterName = "EXPOSURE";
                break;
            case 4:
                filterName = "FILTER_GROUP_SAMPLE";
                break;
            case 5:
                filterName = "GRAY_SCALE";
                break;
            case 7:
                filterName = "MONOCHROME";
                break;
            case 8:
                filterName = "OPACITY";
                break;
            case 10:
                filterName = "PIXELATION";
                break;
            case 11:
                filterName = "POSTERIZE";
                break;
            case 12:
                filterName = "RGB";
                break;
            case 13:
                filterName = "SATURATION";
                break;
            case 14:
                filterName = "SEPIA";
                break;
            case 15:
                filterName = "TONE_CURVE_SAMPLE";
                break;
            case 16:
                filterName = "TONE";
                break;
            case 17:
                filterName = "VIGNETTE";
                break;
            case 18:
                filterName = "WHITE_BALANCE";
                break;
            default:
                filterName = "DEFAULT";

        }
        BaseFilter filter = null;
        Context context = getApplicationContext();
        switch (effectType.ordinal()) {

            case 0: {
                // AdjustFilter modes are picked by the constructor argument; in the cases that set
                // it, level sets the strength.
                AdjustFilter adjustFilter = new AdjustFilter(0);
                adjustFilter.level = 0.1f;
                filter = adjustFilter;
                break;
            }
            case 1: {
                AdjustFilter adjustFilter = new AdjustFilter(0);
                adjustFilter.level = 0.2f;
                filter = adjustFilter;
                break;
            }
            case 2: {
                AdjustFilter adjustFilter = new AdjustFilter(1);
                adjustFilter.level = 2.5f;
                filter = adjustFilter;
                break;
            }
            case 3:
                filter = new AdjustFilter(2);
                break;
            case 4:
                filter = new CombinedFilter(new SepiaToneFilter(), new ToneVignetteFilter(1));
                break;

            case 5:
                filter = new GrayFilter();
                break;

            case 7:
                filter = new AdjustFilter(3);
                break;

            case 8:
                filter = new AdjustFilter(4);
                break;

            case 10:
                filter = new ChannelFilter(1);
                break;

            case 11:
                filter = new PosterFilter();
                break;

            case 12: {
                ChannelFilter rgbFilter = new ChannelFilter(0);
                rgbFilter.level = 0.0f;
                filter = rgbFilter;
                break;
            }

            case 13:
                filter = new AdjustFilter(5);
                break;

            case 14:
                filter = new SepiaToneFilter();
                break;

            case 15:
                try {
                    // If the curve asset cannot be opened, the case falls back to a plain
                    // BaseFilter so the player still receives a filter.
                    InputStream is = context.getAssets().open("acv/tone_cuver_sample.acv");
                    filter = new CurveFilter(is);
                } catch (IOException e) {
                    Timber.tag("b").e("FilterType Error");
                    filter = new BaseFilter();
                }
                break;

            case 16:
                filter = new ToneVignetteFilter(0);
                break;
            case 17:
                filter = new ToneVignetteFilter(1);
                break;
            case 18: {
                TemperatureFilter whiteBalance = new TemperatureFilter();
                double temperature = 2400.0;
                // The temperature is mapped around 5000: (2400 - 5000) * 0.0004 = -1.04.
                whiteBalance.temperature = (float) ((temperature - 5000.0) * 0.0004);
                double tint = 2.0;
                whiteBalance.tint = (float) TintMath.tint(tint, tint, tint, tint, 100.0);
                filter = whiteBalance;
                break;
            }
            default:
                filter = new BaseFilter();
        }
        // playerView only exists after onResume has built it, so this must not run before then.
        playerView.setGlFilter(filter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.closeButton:
                onBackPressed();
                break;

            case R.id.doneButton:
                saveImage();
                break;
        }
    }

    /**
     * Shows a blocking spinner, captures the editor view, fits it into cropWidth x applyFilter,
     * and starts UploadNewPage with launchIntent's extras. Any exception, including those rethrown
     * from the inner blocks, reaches the outer catch, which dismisses the spinner and shows the
     * error text.
     */
    public final void saveImage() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Saving...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

        try {
            PhotoEditor photoEditor = this.photoEditor;
            // Each sticker's border and close icon are hidden so they do not appear in the
            // captured bitmap; the ids come from the PhotoEditor library.
            for (int i = 0; i < photoEditorView.getChildCount(); i++) {
                View childAt = photoEditorView.getChildAt(i);
                FrameLayout frmBorder = childAt.findViewById(ja.burhanrashid52.photoeditor.R.id.frmBorder);
                if (frmBorder != null) {
                    frmBorder.setBackgroundResource(0);
                }
                ImageView imgClose = childAt.findViewById(ja.burhanrashid52.photoeditor.R.id.imgPhotoEditorClose);
                if (imgClose != null) {
                    imgClose.setVisibility(View.GONE);
                }
            }
            // The drawing cache holds the view as it is rendered, overlays included.
            photoEditorView.setDrawingCacheEnabled(true);
            Bitmap b = photoEditorView.getDrawingCache();
            int width = cropWidth, height = applyFilter;
            // The capture is fitted inside the target box while keeping its own aspect ratio. For
            // example, a 1080x540 capture (ratio 2.0) into 1280x800 (ratio 1.6) takes the else
            // branch: height = 1280 / 2.0 = 640, so the output is 1280x640.
            if (applyFilter > 0 && cropWidth > 0) {
                float SCALE = (float) b.getWidth() / (float) b.getHeight();
                float view = (float) width / height;
                if (view > SCALE) {
                    width = (int) ((float) height * SCALE);
                } else {
                    height = (int) ((float) width / SCALE);
                }
                b = Bitmap.createScaledBitmap(b, width, height, true);
            }
            Intent resultIntent = new Intent(this, UploadNewPage.class);

            // These extras go onto launchIntent, not resultIntent, so they persist across repeated
            // saves and are copied in together at the putExtras call below.
            launchIntent.putExtra("audio_path",audioPath);
            launchIntent.putExtra("filter",filterName);
            if (musicItem != null) {
                launchIntent.putExtra("music_item", musicItem);
            }
            if (b != null && hasDrawing) {
                try {
                    int bitmapWidth = b.getWidth();
                    int bitmapHeight = b.getHeight();
                    Bitmap trimmedBitmap;
                    try {
                        // One int per pixel; a value of 0 is a fully transparent pixel.
                        int[] pixels = new int[bitmapWidth * bitmapHeight];
                        b.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
                        // the bounds of the visible content are scanned, but the copy keeps the whole bitmap
                        int left = 0;
                        // Finds the first column holding any non-zero pixel; left stays 0 if the
                        // bitmap is fully transparent.
                        leftScan:
                        for (int x = 0; x < bitmapWidth; x++) {
                            for (int y = 0; y < bitmapHeight; y++) {
                                if (pixels[y * bitmapWidth + x] != 0) {
                                    left = x;
                                    break leftScan;
                                }
                            }
                        }
                        int top = 0;
                        topScan:
                        for (int y = 0; y < bitmapHeight; y++) {
                            for (int x = left; x < bitmapWidth; x++) {
                                if (pixels[y * bitmapWidth + x] != 0) {
                                    top = y;
                                    break topScan;
                                }
                            }
                        }
                        // The loop stops with right on the last column that holds a non-zero
                        // pixel, or left - 1 if there is none.
                        int right = bitmapWidth - 1;
                        rightScan:
                        for (; right >= left; right--) {
                            for (int y = bitmapHeight - 1; y >= top; y--) {
                                if (pixels[y * bitmapWidth + right] != 0) {
                                    break rightScan;
                                }
                            }
                        }
                        int bottom = bitmapHeight - 1;
                        bottomScan:
                        for (; bottom >= top; bottom--) {
                            for (int x = bitmapWidth - 1; x >= left; x--) {
                                if (pixels[bottom * bitmapWidth + x] != 0) {
                                    break bottomScan;
                                }
                            }
                        }
                        trimmedBitmap = Bitmap.createBitmap(b, 0, 0, bitmapWidth, bitmapHeight);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Rethrowing sends the failure to the outer handler so the spinner is
                        // dismissed and the message is shown.
                        throw e;
                    }
                    // A timestamped file name keeps successive saves apart; the path is passed on
                    // as "saved_filter_image".
                    File outImageFile = StorageUtils.saveBitmap(("img" + System.currentTimeMillis() + ".png"), this, trimmedBitmap);
                    launchIntent.putExtra("saved_filter_image", outImageFile.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }


            // The upload screen receives every extra on launchIntent, including the original
            // "filename".
            resultIntent.putExtras(launchIntent);
            if (this.progressDialog != null)
                this.progressDialog.dismiss();
            // When the upload screen returns RESULT_OK for request code 1234, onActivityResult
            // finishes this screen with RESULT_OK too.
            startActivityForResult(resultIntent, 1234);

        } catch (Exception e) {
            e.printStackTrace();
            if (this.progressDialog != null)
                this.progressDialog.dismiss();

            // The error text goes into a Snackbar on the content view, or a Toast if that view is
            // missing.
            String message = e.toString();
            View contentView = findViewById(android.R.id.content);
            if (contentView != null) {
                Snackbar.make(contentView, message, -1).show();
            } else {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onEmojiClick(String text) {
        photoEditor.addEmoji(text);
    }

    @Override
    public void onEditTextChangeListener(View rootView, String text, int textColor) {
        String strText = text.trim();

        final TextEditorDialog mediaAdapter = TextEditorDialog.show(this, strText, textColor);
        mediaAdapter.listener = new TextDoneListener(this);

    }

    @Override
    public void onChipClick(boolean btnLeft, String chipText) {

    }

    @Override
    public void onNegativeClick(int requestCode) {
        if (requestCode == 1234) {
            saveImage();
        }
    }

    @Override
    public void onPositiveClick(int requestCode) {
        if (requestCode == 1234) {
            finish();
        }
    }

    public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {
        Timber.tag("EditImagePage").d("onAddViewListener() called with: viewType = [" + viewType + "], numberOfAddedViews = [" + numberOfAddedViews + "]");
    }

    public void onStartViewChangeListener(ViewType viewType) {
        Timber.tag("EditImagePage").d("onStartViewChangeListener() called with: viewType = [" + viewType + "]");
    }

    public void onStopViewChangeListener(ViewType viewType) {
        Timber.tag("EditImagePage").d("onStopViewChangeListener() called with: viewType = [" + viewType + "]");
    }

    @Override
    public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {}

    @Override
    public void onTouchSourceImage(android.view.MotionEvent event) {}

    @Override
    public void onBackPressed() {
        if (filterPanelHidden) {
            toggleFilterView();
        } else {
            DialogHelper.showDialog(
                    1234, this, this, "Exit", "Do you want to exit without saving?", "No", "Yes", true, null, false,
                    null);
        }
    }

    public void toggleFilterView() {
        // The delayed transition animates the visibility change inside rootView.
        TransitionManager.beginDelayedTransition(rootView, null);
        View element = filterRecycler;
        // Visibility comes from the old flag, and then the flag flips. With the flag false, the
        // list becomes VISIBLE and the flag turns true; the next call sets INVISIBLE and clears
        // the flag.
        element.setVisibility(filterPanelHidden ? View.INVISIBLE : View.VISIBLE);
        filterPanelHidden ^= true;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (exoPlayer == null) {
                if (launchIntent != null && launchIntent.hasExtra("filename")) {
                    videoFile = new File(launchIntent.getStringExtra("filename"));
                }
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, "demoapp");
                ProgressiveMediaSource mediaItem = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.fromFile(videoFile));
                // The looping source repeats the clip until the player is released.
                LoopingMediaSource mediaSource = new LoopingMediaSource(mediaItem);
                SimpleExoPlayer.Builder b = new SimpleExoPlayer.Builder(this);
                exoPlayer = b.build();
                // Both flags reset the playback position and state before the source is loaded.
                exoPlayer.prepare(mediaSource, true, true);
                exoPlayer.setPlayWhenReady(true);
                exoPlayer.setVolume((float) 0.5);
                playerView = new EPlayerView(this);
                // hand the player to the view, releasing one it held before
                playerView.setSimpleExoPlayer(exoPlayer);

                // The player view fills the container whose height onCreate set.
                videoView.addView(playerView);
                playerView.onResume();
            } else {
                exoPlayer.setPlayWhenReady(true);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.edittor_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        // Video is paused so it can resume. The audio player is stopped and reset, so it needs a
        // new data source and prepare, which setUpMediaPlayer provides, before it can play again.
        super.onPause();

        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
        if (audioPlayer != null) {
            this.audioPlayer.stop();
            this.audioPlayer.reset();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The players are released and nulled so that a later onResume would build a new
        // ExoPlayer.
        super.onDestroy();
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * Replaces any existing audio player with a new one prepared synchronously from audioPath at
     * the given volume for both channels. An IOException is only logged, leaving an unprepared
     * player. Callers call start right after this and wrap both calls in a try block.
     */
    public final void setUpMediaPlayer(float audioVolume) {
        if (this.audioPath == null || this.audioPath.equals("")) {
            return;
        }
        try {
            if (audioPlayer != null) {
                audioPlayer.release();
            }
            audioPlayer = new MediaPlayer();
            audioPlayer.setAudioStreamType(3);
            audioPlayer.setDataSource(this.audioPath);
            audioPlayer.setOnCompletionListener(new AudioCompletionListener(this));
            audioPlayer.setVolume(audioVolume,audioVolume);
            audioPlayer.prepare();
        } catch (IOException e) {
            Timber.tag("EditImagePage").e("setUpMediaPlayer %s", e.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10: {
                    if (data != null) {
                        if (data != null && data.hasExtra("music_item")) {
                            musicItem = (MusicItem) data.getSerializableExtra("music_item");
                            if (audioPlayer == null) {
                                audioPlayer = new MediaPlayer();
                                audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            }
                        }
                        float audioVolume = 1.0f;
                        float videoVolumePercent = 1.0f;
                        // Volumes are copied onto launchIntent so the upload page receives them.
                        if (data != null && data.hasExtra("audio_volume")) {
                            audioVolume = data.getFloatExtra("audio_volume", 1.0f);
                            launchIntent.putExtra("audio_volume",audioVolume);
                        }
                        if (data != null && data.hasExtra("video_volume")) {
                            videoVolumePercent = data.getFloatExtra("video_volume", 1.0f);
                            launchIntent.putExtra("video_volume",videoVolumePercent);
                        }
                        // A trimmed audio file takes priority over the music item's own path.
                        if (data != null && data.hasExtra("audio_path_trim")) {
                            launchIntent.putExtra("audio_path_trim", data.getStringExtra("audio_path_trim"));
                            this.audioPath = data.getStringExtra("audio_path_trim");
                            if (data.hasExtra("audio_volume")) {
                                audioVolume = data.getFloatExtra("audio_volume", 1.0f);
                            }
                            try {
                                setUpMediaPlayer(audioVolume);
                                audioPlayer.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (data != null && data.hasExtra("music_item") &&
                            data.hasExtra("audio_volume")) {
                            try {
                                musicItem = (MusicItem) data.getSerializableExtra("music_item");
                                launchIntent.putExtra("audio_path", this.musicItem.path);
                                this.audioPath = musicItem.path;
                                if (data.hasExtra("audio_volume")) {
                                    audioVolume = data.getFloatExtra("audio_volume", 1.0f);
                                }
                                setUpMediaPlayer(audioVolume);
                                audioPlayer.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
                case 53: {
                    try {
                        // Added stickers and text are cleared before the new image replaces the
                        // canvas.
                        photoEditor.clearAllViews();
                        Uri selectedImage = data.getData();
                        Bitmap bitmapImg = MediaStore.Images.Media.getBitmap(
                            this.getContentResolver(), selectedImage);
                        photoEditorView.getSource().setImageBitmap(bitmapImg);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 52: {
                    photoEditor.clearAllViews();
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    photoEditorView.getSource().setImageBitmap(photo);
                }
                break;

                // A successful upload closes this screen as well and reports success to its
                // caller.
                case 1234:
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.done) {
            saveImage();
        }
        // Returning true consumes every menu item, whether or not it is the done item.
        return true;
    }
}
