/*
 * Portrait video recording screen that fills in the view and limit fields of BaseCameraActivity.
 * onCreate finds the views and sets the recording limit from the "is_business" flag. It then
 * starts the camera preview, attaches numbered click listeners and one progress bar, and reads
 * hashtags and an optional music item from the launching intent. A music item, arriving either at
 * launch or in a RESULT_OK result with request code 10, opens AudioCropDialog. The dialog's
 * onAudioCropped callback stores the chosen audio and queues AddMusicTask on the UI thread.
 */
package com.dorvovik.dorvovik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import recording.AddMusicTask;

import io.paperdb.Paper;

import recording.MusicPickerClickListener;
import recording.CameraClickListener;
import recording.CaptureClickListener;
import recording.RateChangeListener;
import recording.RecordControlsClickListener;

import java.util.ArrayList;

import helper.CountDownRecorder;

import models.MusicItem;

import audiocrop.AudioCropDialog;

public class PortraitCameraPage extends BaseCameraActivity implements AudioCropDialog.AudioCropListener{

    public final String logTag = PortraitCameraPage.class.getSimpleName();

    public static final int defaultValue = 0;

    @Override
    public void onAudioCropped(String audioPath, MusicItem musicItem) {

        timber.log.Timber.tag(logTag).d("onAudioCropped "+musicItem+" "+musicItem.musicId);
        this.audioPath = audioPath;
        this.musicItem = musicItem;
        if (audioPath == null) {
            this.audioPath = musicItem.path;
        }

        String selectedMusicId = musicItem.musicId;
        timber.log.Timber.tag(logTag).d("audio_path = %s", this.audioPath);
        if (!this.audioPath.equals(""))
        {
            // runOnUiThread runs the task at once when already on the UI thread, and posts it
            // otherwise.
            runOnUiThread(new AddMusicTask(this, selectedMusicId));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTheme(R.style.LightTheme2020);
        setContentView(R.layout.activity_camera_portrate);
        appContext = this;

        // Business accounts may record up to 5 minutes, others up to 2 minutes
        maxRecordMillis = Paper.book().read("is_business", false) ? 300000L : 120000L;
        clips = new ArrayList<>();

        progressContainer = (LinearLayout) findViewById(R.id.progress_bar_ll);
        recordButton = (ImageButton) findViewById(R.id.btn_record);
        switchCameraButton = (ImageButton) findViewById(R.id.btn_switch_camera);
        musicText = (TextView) findViewById(R.id.music);
        chronometer = (Chronometer) findViewById(R.id.timer);
        effectsButton = findViewById(R.id.btn_cam);
        flashButton = findViewById(R.id.btn_flash);
        filterIcon =  findViewById(R.id.tv_drafts);
        speedButton = findViewById(R.id.timer_toggle_btn);
        mainControlsGroup = findViewById(R.id.group_record);
        secondaryGroup = findViewById(R.id.group_extras);
        timerButton =  findViewById(R.id.btn_timer);
        Button timerSelectButton = findViewById(R.id.btn_timer_select);
        speedGroup = findViewById(R.id.radioGroup);
        captionText = findViewById(R.id.countdown_text);
        filterGroup = findViewById(R.id.radio_group_rate);
        radioButton1 = findViewById(R.id.rb_03x);
        radioButton2 = findViewById(R.id.rb_05x);
        radioButton3 = findViewById(R.id.rb_1x);
        radioButton4 = findViewById(R.id.rb_2x);
        radioButton5 = findViewById(R.id.rb_3x);
        doneButton = findViewById(R.id.btn_capture);
        deleteButton = findViewById(R.id.btn_delete_clip);
        ImageButton closeFilterButton = findViewById(R.id.btn_close_filter);
        ImageButton resetButton = findViewById(R.id.btn_reset);
        topBar = findViewById(R.id.ll_filters);
        loadingBar = findViewById(R.id.progress_capture);

        stateFlag = false;

        setUpCameraPreview();

        // Starts from the idle record-button drawable.
        recordButton.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.ic_recordbutton, getTheme()));

        filterIndex = 0;

        uploadButton = findViewById(R.id.btn_gallery);

        RecyclerView filterRecycler = findViewById(R.id.rvFilterView);
        filterRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // effectPresenter's adapter must already exist at this point; it feeds the horizontal
        // strip of camera effects.
        filterRecycler.setAdapter(effectPresenter.adapter);

        countDownRecorder = new CountDownRecorder(this);

        // Several views share one listener class, and the number passed with each one tells those
        // views apart. A number's meaning belongs to its class, so 0 in RecordControlsClickListener is not
        // 0 in CameraClickListener.
        speedButton.setOnClickListener(new RecordControlsClickListener(this, 0));
        effectsButton.setOnClickListener(new CameraClickListener(this, 1));
        filterIcon.setOnClickListener(new CaptureClickListener(PortraitCameraPage.this, 1));
        uploadButton.setOnClickListener(new RecordControlsClickListener(this, 2));
        timerButton.setOnClickListener(new CameraClickListener(this, 2));
        timerSelectButton.setOnClickListener(new CaptureClickListener(PortraitCameraPage.this, 2));
        recordButton.setOnClickListener(new RecordControlsClickListener(this, 3));
        flashButton.setOnClickListener(new CameraClickListener(this, 3));
        switchCameraButton.setOnClickListener(new CaptureClickListener(PortraitCameraPage.this, 3));

        closeFilterButton.setOnClickListener(new RecordControlsClickListener(this, 4));
        resetButton.setOnClickListener(new CameraClickListener(this, 0));

        doneButton.setOnClickListener(new CaptureClickListener(PortraitCameraPage.this, 0));
        deleteButton.setOnClickListener(new RecordControlsClickListener(this, 1));

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        progressBars = new ArrayList<>();
        // A single horizontal bar with weight 120 fills the container at the start. Its maximum is
        // the base class's maxRecordSeconds, not the maxRecordMillis set above.
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 20);
        layoutParams.weight = 120.0f;
        progressBar.setLayoutParams(layoutParams);
        progressBar.setScaleY(2f);
        progressBar.setProgress(0);
        progressBar.setMax(maxRecordSeconds);
        progressBars.add(progressBar);
        progressContainer.addView(progressBar);

        filterGroup.setOnCheckedChangeListener(new RateChangeListener(this));

        Intent data = getIntent();
        if (data!=null && data.hasExtra("hash_tag")){
            hashTag = data.getStringExtra("hash_tag");
        }

        if (data!=null && data.hasExtra("trending_hashtags_list")){
            trendingHashtags = data.getStringExtra("trending_hashtags_list");
        }
        // If the launch intent carries a music item, the crop dialog appears straight away.
        setMusicItem(data);

        // Preview and output are both fixed at 720 by 1280, a 9:16 portrait frame.
        previewWidth = 720;
        previewHeight = 1280;
        outputHeight = 1280;
        outputWidth = 720;
        // This class declares its own hashTag, which hides the base class field. Both are assigned
        // so that base-class code sees the launch value as well.
        super.hashTag = hashTag;
        trendingHashtagsList = trendingHashtags;

        musicText.setOnClickListener(new MusicPickerClickListener(this));

    }

    /**
     * The local musicItem shadows the field, which is set only in onAudioCropped. audioPath is
     * replaced from the item only when it is null, so a path that is already set is kept. The
     * item's type is copied from the same intent's "type" extra before it goes to the dialog.
     */
    public final void setMusicItem(Intent data) {

        if (data != null && data.hasExtra("music_item")) {

            MusicItem musicItem = (MusicItem) data.getSerializableExtra("music_item");
            if (musicItem != null)
            {
                isAudioCropVisible = true;
                if (audioPath == null)
                    audioPath = musicItem.path;
                musicItem.type = data.getStringExtra("type");
                audioCropDialog = new AudioCropDialog();
                timber.log.Timber.tag("AudioCropTest").d("setMusicItem %s", musicItem);
                audioCropDialog.musicItem = musicItem;
                audioCropDialog.show(getSupportFragmentManager(), "music_crop");

            }
        }
    }

    /**
     * The empty defaults stand when the launch intent lacks the "hash_tag" or
     * "trending_hashtags_list" extras.
     */
    public PortraitCameraPage() {
        hashTag = "";
        trendingHashtags = "";
        audioPath = "";
    }

    public String hashTag;
    public String trendingHashtags;
    public MusicItem musicItem;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK result with request code 10 is treated as a music choice. Any other
        // result is ignored here.
        if (resultCode == Activity.RESULT_OK && requestCode == 10)
            setMusicItem(data);
    }

    public String audioPath = "";
}
