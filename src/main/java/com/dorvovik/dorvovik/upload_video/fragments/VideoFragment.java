/*
 * Runs an in-app video recorder screen. It opens an android.hardware.Camera, shows its preview on
 * a SurfaceView, and records audio and video with MediaRecorder into an mp4 under external
 * storage, while a CountDownTimer caps the length and shows the elapsed time. The start button
 * toggles between startVideoRecording and stopVideoRecording, and the timer's onFinish runs the
 * same stop logic when the cap is reached. Each stop either deletes a too-short clip and shows the
 * retry panel, or passes the file path, duration, height and hashtag or topic to ThumbnailActivity
 * and finishes the host. The camera handle mCamera is shared by the surface callbacks, visibility
 * hooks, camera switch and recorder; the release paths set it to null and several of them reopen
 * it when null, and the host must be an UploadVideoActivity because the context is cast to it.
 */
package com.dorvovik.dorvovik.upload_video.fragments;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.data.Constants;
import com.dorvovik.dorvovik.data.Topic;
import com.dorvovik.dorvovik.interfaces.FragmentListners;
import com.dorvovik.dorvovik.upload_video.ThumbnailActivity;
import com.dorvovik.dorvovik.upload_video.UploadVideoActivity;
import com.dorvovik.dorvovik.upload_video.VideoGalleryActivity;

import io.paperdb.Paper;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

//VideoRecordingClass for recording on any custom camera view
public class VideoFragment extends Fragment implements SurfaceHolder.Callback, View.OnClickListener {

    public static final String TAG = "VidRecordFrag";
    private Camera mCamera;
    private SurfaceView surfaceView;
    private Context context;
    Topic topic;
    /**
     * Last value passed to setUserVisibleHint; it decides whether onVisible or onInVisible runs
     * once the fragment is resumed.
     */
    boolean mIsVisibleToUser;
    private SurfaceHolder surfaceHolder;
    /**
     * Created eagerly, but startRecording releases whatever instance is here and builds a fresh
     * one, and the stop paths set this to null afterward.
     */
    public MediaRecorder mediaRecorder = new MediaRecorder();
    private Button btnStart,cancel_video;
    LinearLayout record_ll,upload_video;
    RelativeLayout re_record_ll;
    private Button record_again;

    /**
     * True only after startVideoRecording succeeds and until a stop path runs; the btnStart click
     * reads it to choose between starting and stopping.
     */
    boolean is_recording = false;
    private Button btnChangeCam;
    /**
     * Passed directly as the id to Camera.open, Camera.getCameraInfo and CamcorderProfile.get, so
     * the front and back facing constants serve as camera ids; front is the default set in
     * onCreateView.
     */
    private int currentCameraId;
    /**
     * orientation is the rotation hint written into the recorded file by setOrientationHint: 270
     * for the front camera and 90 for the back one.
     */
    int orientation,surface_orientation;
    /**
     * Set per recording to a name of the form /rec<milliseconds>.mp4, with a leading slash, and
     * sent to ThumbnailActivity as storage_path.
     */
    String fileName;
    /**
     * Last elapsed-time text shown by the timer, sent as the duration extra, so it reflects the
     * final whole-second tick rather than an exact length.
     */
    String audio_duration;
    TextView duration;
    private Button play_video;
    private Button cancel;
    File file;
    /**
     * Sent as the hash_tag extra whenever topic is null; it stays empty unless setHash is called.
     */
    String hash = "";
    public void setHash(String hash){
        this.hash = hash;
    }
    public String getHash()
    {
        return hash;
    }
    /**
     * Frame height sent to ThumbnailActivity; the camera switch keeps it in step with camprofile
     * (480 for front, 1080 for back).
     */
    int height = 480;
    FragmentListners.onFragmentClickItemListener callback;
    public void setCallback(FragmentListners.onFragmentClickItemListener callback){
        this.callback = callback;
    }


    /**
     * Counts timer ticks, one per second, and is compared against lower_limit to reject clips that
     * are too short.
     */
    int seconds_recorded = 0;
    /**
     * Quality argument for CamcorderProfile.get; 4 is QUALITY_480P, used for the front camera, and
     * 1 is QUALITY_HIGH, used for the back camera.
     */
    int camprofile = 4;
    /**
     * Default two-minute cap: 120000 ms with a tick every 1000 ms. onCreateView swaps it for a
     * five-minute timer for business accounts.
     */
    CountDownTimer countDownTimer = new CountDownTimer(120000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            seconds_recorded++;
            long millis = millisUntilFinished;
            // millis / 1000 is the whole number of seconds left. For example, 105000 ms gives 105,
            // so the elapsed time is |105 - 120| = 15 and the display shows 00:15.
            if ((millis / 1000) > 60){
                audio_duration = String.format("00:%02d", Math.abs((millis / 1000) - 120));
                duration.setText(audio_duration);

            }else if ((millis / 1000) == 60){
                audio_duration = "01:00";
                duration.setText(audio_duration);
            }else if ((millis / 1000) == 0) {
                audio_duration = "02:00";
                duration.setText(audio_duration);
            }else if ((millis / 1000) < 60){
                // Second minute: 45000 ms leaves 45 s, |45 - 60| = 15, so the display shows 01:15.
                audio_duration = String.format("01:%02d", Math.abs((millis / 1000) - 60));
                duration.setText(audio_duration);
            }
        }

        @Override
        public void onFinish() {
            // Reached when the cap expires while recording. It resets the UI to the idle state and
            // stops the recorder before deciding whether the clip is kept.
            is_recording = false;
            btnChangeCam.setVisibility(View.VISIBLE);
            upload_video.setVisibility(View.VISIBLE);
            btnStart.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_button,0,0,0);
            stopRecording();
            // Nulled so startRecording builds a new recorder instead of reusing the released one.
            mediaRecorder = null;

            // Too short: the file is deleted and rescanned so the gallery drops it, and the retry
            // panel replaces the record controls.
            if (seconds_recorded < lower_limit){
                try {
                    if (file.exists()) file.delete();
                    refreshGallery(file);
                }catch (Exception e){
                    e.printStackTrace();
                }
                Toast.makeText(context, "Video byte is too short. You may want to explain more", Toast.LENGTH_SHORT).show();
                record_ll.setVisibility(View.GONE);
                re_record_ll.setVisibility(View.VISIBLE);
            }else {
                // Frees the camera before ThumbnailActivity starts and the host is finished.
                releaseCamera();

                Log.d(TAG, "onFinish: 1 trending = "+ trendingHashtagsList);
                refreshGallery(file);
                Intent intent = new Intent(context, ThumbnailActivity.class)
                        .putExtra("filename", file.getAbsolutePath())
                        .putExtra("duration", audio_duration)
                        .putExtra("storage_path", fileName)
                        .putExtra("storage_path", fileName)
                        .putExtra("height", height)
                        .putExtra("trending_hashtags_list", trendingHashtagsList);
                // Exactly one of hash_tag or topic is sent, depending on whether a topic is set.
                if (topic == null) intent.putExtra("hash_tag", hash);
                else intent.putExtra("topic", topic);
                startActivity(intent);
                if (getActivity()!=null)
                    getActivity().finish();
            }

        }
    };
    int lower_limit = 1 ;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.mIsVisibleToUser = isVisibleToUser;

        if (isResumed()) { // fragment has been created at this point
            if (this.mIsVisibleToUser) {
                onVisible();
            } else {
                onInVisible();
            }
        }
    }

    public void onInVisible() {
    }
    /**
     * Re-registers the surface callback and reopens the camera when the fragment becomes visible
     * again. If the camera is still held, Camera.open throws a RuntimeException, which is only
     * logged here.
     */
    private void onVisible() {
        //start camera
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        try {
            mCamera = Camera.open(currentCameraId);
            // Computes the preview size from the camera's supported sizes; only onCreateView
            // applies the result to the view's layout.
            calculatePreviewSize(mCamera,"1");
            mCamera.startPreview();

        } catch (IllegalStateException e){
            Log.d(TAG, "onVisible: " + e);
            e.printStackTrace();
        }catch (RuntimeException e){
            Log.d(TAG, "onVisible: " + e);
            e.printStackTrace();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The timer is cancelled first so its onFinish cannot run on a detached fragment and start
        // ThumbnailActivity.
        countDownTimer.cancel();
        stopRecording();
        releaseCamera();
        is_recording = false;
        btnChangeCam.setVisibility(View.GONE);
        upload_video.setVisibility(View.GONE);
        btnStart.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_button,0,0,0);

        // Restores the front-camera defaults so the next attach starts on the front camera.
        // camprofile and height keep whatever the last switch set.
        currentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        orientation = 270;
        surface_orientation = 90;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video, container, false);


        // The inflater's context is cast to UploadVideoActivity later, so the host activity must
        // be of that type.
        context = inflater.getContext();
        currentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        orientation = 270;
        surface_orientation = 90;
        surfaceView = (SurfaceView) v.findViewById(R.id.surface_camera);

        btnStart = (Button) v.findViewById(R.id.btnStart);
        btnStart.setOnClickListener(this);
        duration = (TextView) v.findViewById(R.id.duration);
        btnChangeCam = (Button) v.findViewById(R.id.btnChangeCam);
        cancel_video = (Button) v.findViewById(R.id.cancel_video);
        re_record_ll = (RelativeLayout) v.findViewById(R.id.re_record_ll);
        record_ll = (LinearLayout) v.findViewById(R.id.record_ll);
        upload_video = (LinearLayout) v.findViewById(R.id.upload_video);
        record_again = (Button) v.findViewById(R.id.record_again);
        btnChangeCam.setOnClickListener(this);
        // The callback must be registered so that surfaceCreated, surfaceChanged and
        // surfaceDestroyed manage the camera along with the surface.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Replaces a null list with an empty string so the extras and log lines below never carry
        // null.
        if (trendingHashtagsList == null){
            trendingHashtagsList="";
        }

        //PaperDB to check daynight theme mode
        Paper.init(context);
        String dark_mode_prefs = Paper.book().read("dark_mode");
        // Only the exact stored value "yes" switches the retry button to the dark background; a
        // missing value keeps the layout default.
        if (dark_mode_prefs != null && !dark_mode_prefs.isEmpty() && dark_mode_prefs.equals("yes"))
            try {
                record_again.setBackground(context.getResources().getDrawable(R.drawable.backgrond_dark_blue_with_white_border));
            } catch (Exception e) {
                e.printStackTrace();
            }

        //check if user is creator or not to restrict user from 2 minute video limit
        try {
            // Defaults to false when the key is absent. The timer swap must happen before
            // recording starts because btnStart's click uses whatever countDownTimer holds.
            boolean is_business = Paper.book().read("is_business",false);
            if (is_business){
                countDownTimer = new CountDownTimer(300000,1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        seconds_recorded++;
                        // Elapsed seconds, found from the 300 s total. For example, 170000 ms left
                        // gives 300 - 170 = 130 s, which is 2 minutes and 10 seconds, shown as
                        // 02:10.
                        long millis = 300 - (millisUntilFinished / 1000);
                        long minutes = millis / 60;
                        long seconds = millis % 60;
                        Log.d(TAG, "onTick: "+minutes + " " + seconds);
                        audio_duration = String.format("%02d:%02d", minutes, seconds);
                        duration.setText(audio_duration);
                    }

                    @Override
                    public void onFinish() {
                        // Same keep-or-discard logic as the default timer's onFinish, run when the
                        // five-minute cap expires.
                        is_recording = false;
                        btnChangeCam.setVisibility(View.VISIBLE);
                        upload_video.setVisibility(View.VISIBLE);
                        btnStart.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_button,0,0,0);
                        stopRecording();
                        mediaRecorder = null;

                        if (seconds_recorded < lower_limit){
                            try {
                                if (file.exists()) file.delete();
                                refreshGallery(file);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            Toast.makeText(context, "Video byte is too short. You may want to explain more", Toast.LENGTH_SHORT).show();
                            record_ll.setVisibility(View.GONE);
                            re_record_ll.setVisibility(View.VISIBLE);
                        }else {
                            releaseCamera();
                            Log.d(TAG, "onFinish: 1 trending = "+ trendingHashtagsList);
                            refreshGallery(file);
                            Intent intent = new Intent(context, ThumbnailActivity.class)
                                    .putExtra("filename", file.getAbsolutePath())
                                    .putExtra("duration", audio_duration)
                                    .putExtra("storage_path", fileName)
                                    .putExtra("storage_path", fileName)
                                    .putExtra("height", height)
                                    .putExtra("trending_hashtags_list", trendingHashtagsList);
                            if (topic == null) intent.putExtra("hash_tag", hash);
                            else intent.putExtra("topic", topic);
                            startActivity(intent);
                            if (getActivity()!=null)
                                getActivity().finish();
                        }
                    }
                };
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mCamera = Camera.open(currentCameraId);
            calculatePreviewSize(mCamera,"2");
            // calculatePreviewSize sets both fields, so the screen-size fallback runs only if they
            // equal -1. A failed Camera.open skips this block, leaving the layout's own size.
            if (CAMERA_PREVIEW_HEIGHT != -1 && CAMERA_PREVIEW_WIDTH != -1) {
                surfaceView.getLayoutParams().height = CAMERA_PREVIEW_HEIGHT;
                surfaceView.getLayoutParams().width = CAMERA_PREVIEW_WIDTH;
            } else {
                surfaceView.getLayoutParams().height = Constants.SCREEN_HEIGHT;
                surfaceView.getLayoutParams().width = Constants.SCREEN_WIDTH;
            }
            mCamera.startPreview();
        } catch (IllegalStateException e){
            e.printStackTrace();
        }catch (RuntimeException e){
            e.printStackTrace();
        }

        // Retry hides the retry panel, shows the record controls again and starts a fresh
        // recording with a new file name.
        record_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                re_record_ll.setVisibility(View.GONE);
                record_ll.setVisibility(View.VISIBLE);
                try {
                    startVideoRecording();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Leaves the recorder for the gallery picker, carrying the hashtag and trending list, and
        // finishes the host.
        upload_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, VideoGalleryActivity.class).putExtra("hash",hash).putExtra("trending_hashtags_list", trendingHashtagsList));
                if (getActivity()!=null)
                    getActivity().finish();
            }
        });

        return v;
    }

    /**
     * Order matters for MediaRecorder: the camera is unlocked and attached, the sources are set
     * before setProfile, then the output and hint are set before prepare and start. Failures
     * surface as IOException or IllegalStateException to startVideoRecording.
     */
    protected void startRecording()
            throws IOException, IllegalStateException {

        // The camera is null after a switch failure, surfaceDestroyed or releaseCamera, so it is
        // reopened here before recording.
        if (mCamera == null) {
            mCamera = Camera.open(currentCameraId);
            calculatePreviewSize(mCamera,"3");
        }

        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath() + "/dorvovik/Videos");

        // mkdirs creates any missing parent folders under external storage; its result is not
        // checked.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The current time in milliseconds gives each recording a distinct name. The leading slash
        // still resolves under dir when passed to new File(dir, fileName).
        fileName = "/rec"+new Date().getTime()+".mp4";
        file = new File(dir, fileName);

        // Any earlier instance, including the one created with the field, is released before a new
        // one is built.
        if (mediaRecorder != null) mediaRecorder.release();
        mediaRecorder = new MediaRecorder();

        try {
            // The camera must be unlocked before MediaRecorder can take it over through setCamera.
            // A failure here is only logged, so the error shows up later in prepare or start.
            mCamera.unlock();
        } catch (Exception e){
            e.printStackTrace();
        }

        mediaRecorder.setCamera(mCamera);

        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // setProfile fixes the output format, codecs, bitrate and frame size from the camera's
        // profile at the camprofile quality.
        mediaRecorder.setProfile(CamcorderProfile.get(currentCameraId, camprofile));

        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());

        // Concatenates dir with the slash-led fileName, giving the same path that file refers to.
        String videoPath = dir+fileName;
        mediaRecorder.setOutputFile(videoPath);
        mediaRecorder.setOrientationHint(orientation);
        mediaRecorder.prepare();
        mediaRecorder.start();
        // Scans the file while it is still being written; the stop paths scan it again once it is
        // complete or deleted.
        refreshGallery(file);

    }

    /**
     * Asks the media scanner to index the file, or drop it if it was deleted, through a broadcast
     * sent from the host UploadVideoActivity.
     */
    private void refreshGallery(File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        ((UploadVideoActivity) context).sendBroadcast(mediaScanIntent);
    }

    /**
     * stop throws when nothing usable was recorded; that exception is only printed, and callers
     * then null the field.
     */
    protected void stopRecording() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
                mediaRecorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
        }
    }

    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
        }
    }

    /**
     * Nulling the handle lets the null checks in startRecording and surfaceCreated know they must
     * reopen the camera.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Reapplies rotation and display orientation and restarts the preview on the current camera
     * whenever the surface size or format changes; any failure, including a null camera, is only
     * printed.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        try {
            android.hardware.Camera.CameraInfo info =
                    new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(currentCameraId, info);
            // Maps the display rotation constant to degrees for the formula below.
            int rotation = ((UploadVideoActivity) context).getWindowManager().getDefaultDisplay()
                    .getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0: degrees = 0; break;
                case Surface.ROTATION_90: degrees = 90; break;
                case Surface.ROTATION_180: degrees = 180; break;
                case Surface.ROTATION_270: degrees = 270; break;
            }

            int result;
            // Counter-rotates the sensor against the display. For example, a sensor orientation of
            // 270 with the display at ROTATION_90 gives (270 - 90 + 360) % 360 = 180; the + 360
            // keeps the result non-negative.
            result = (info.orientation - degrees + 360) % 360;
            Camera.Parameters p = mCamera.getParameters();
            // Camera.Parameters.setRotation affects captured pictures; the rotation of the
            // recorded video comes from setOrientationHint in startRecording.
            p.setRotation(result);
            mCamera.setParameters(p);
            // The preview is always turned 90 degrees, which suits a portrait screen whatever the
            // computed result is.
            mCamera.setDisplayOrientation(90);

            mCamera.startPreview();
            mCamera.setPreviewDisplay(surfaceHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the open camera if there is one, otherwise opens currentCameraId, then applies
     * rotation and binds the preview to the new surface.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        if (mCamera != null) {

            android.hardware.Camera.CameraInfo info =
                    new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(currentCameraId, info);
            int rotation = ((UploadVideoActivity) context).getWindowManager().getDefaultDisplay()
                    .getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0: degrees = 0; break;
                case Surface.ROTATION_90: degrees = 90; break;
                case Surface.ROTATION_180: degrees = 180; break;
                case Surface.ROTATION_270: degrees = 270; break;
            }

            int result;
            result = (info.orientation - degrees + 360) % 360;
            try {
                Camera.Parameters p = mCamera.getParameters();
                p.setRotation(result);
                mCamera.setParameters(p);
                mCamera.setDisplayOrientation(90);


                mCamera.startPreview();
                mCamera.setPreviewDisplay(surfaceHolder);
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            try {
                mCamera = Camera.open(currentCameraId);
                android.hardware.Camera.CameraInfo info =
                        new android.hardware.Camera.CameraInfo();
                android.hardware.Camera.getCameraInfo(currentCameraId, info);
                int rotation = ((UploadVideoActivity) context).getWindowManager().getDefaultDisplay()
                        .getRotation();
                int degrees = 0;
                switch (rotation) {
                    case Surface.ROTATION_0: degrees = 0; break;
                    case Surface.ROTATION_90: degrees = 90; break;
                    case Surface.ROTATION_180: degrees = 180; break;
                    case Surface.ROTATION_270: degrees = 270; break;
                }

                int result;
                result = (info.orientation - degrees + 360) % 360;

                Camera.Parameters p = mCamera.getParameters();
                p.setRotation(result);
                mCamera.setParameters(p);
                mCamera.setDisplayOrientation(90);

                mCamera.startPreview();
                try {
                    mCamera.setPreviewDisplay(surfaceHolder);
                } catch (Exception e){
                    e.printStackTrace();
                }
                Log.i("Surface", "Created");
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Toast.makeText(context, "Please wait as your camera gets prepared for recording." +
                        "Try Again later or restart your device.", Toast.LENGTH_LONG).show();
            } catch (RuntimeException e){
                e.printStackTrace();
                Toast.makeText(context, "Please wait as your camera gets prepared for recording." +
                        "Try Again later or restart your device.", Toast.LENGTH_LONG).show();
            }
        }


    }

    /**
     * Stops and releases the camera whenever the surface goes away, so the next surfaceCreated
     * opens it again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        try {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * btnChangeCam toggles between the front and back cameras and their recording settings;
     * btnStart starts or stops recording.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnChangeCam:

                // A switch sets four values together: camera id, orientation hint, profile quality
                // and reported height. Keep them in step when adding cameras.
                if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    currentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                    orientation = 270;
                    surface_orientation = 90;
                    camprofile = 4;
                    height = 480;
                } else {
                    orientation = 90;
                    surface_orientation = 90;
                    currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                    camprofile = 1;
                    height = 1080;
                }

                // The old camera must be released before the other one is opened. If mCamera is
                // null, the NullPointerException lands in the RuntimeException catch and no camera
                // is opened here.
                try {
                    mCamera.stopPreview();
                    mCamera.release();
                    mCamera = null;
                    mCamera = Camera.open(currentCameraId);

                    android.hardware.Camera.CameraInfo info =
                            new android.hardware.Camera.CameraInfo();
                    android.hardware.Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info);
                    int rotation = ((UploadVideoActivity) context).getWindowManager().getDefaultDisplay()
                            .getRotation();
                    int degrees = 0;
                    switch (rotation) {
                        case Surface.ROTATION_0: degrees = 0; break;
                        case Surface.ROTATION_90: degrees = 90; break;
                        case Surface.ROTATION_180: degrees = 180; break;
                        case Surface.ROTATION_270: degrees = 270; break;
                    }

                    int result;
                    result = (info.orientation - degrees + 360) % 360;

                    Camera.Parameters p = mCamera.getParameters();
                    p.setRotation(result);

                    // The preview surface is attached before the parameters and orientation are
                    // applied and the preview is started.
                    mCamera.setPreviewDisplay(surfaceHolder);

                    mCamera.setParameters(p);
                    mCamera.setDisplayOrientation(90);
                    mCamera.startPreview();
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btnStart:
                if (!is_recording){
                    startVideoRecording();
                }else {
                    // The timer is cancelled before stopping so its onFinish cannot run the stop
                    // logic a second time.
                    countDownTimer.cancel();
                    stopVideoRecording();
                }

                break;

            default:
                break;

        }
    }

    /**
     * The recording flag and UI only switch to the recording state after startRecording succeeds;
     * on failure the screen stays idle and the recorder is released.
     */
    private void startVideoRecording() {
        try {
            startRecording();
            countDownTimer.start();

            // Camera switching and gallery upload are hidden while recording so the camera and
            // file are not changed underneath the recorder.
            is_recording = true;
            btnStart.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_button_red,0,0,0);
            btnChangeCam.setVisibility(View.GONE);
            upload_video.setVisibility(View.GONE);
        } catch (IOException e) {
            Log.i(null, "Problem " + e.getMessage());
            mediaRecorder.release();
            e.printStackTrace();

        } catch (IllegalStateException e) {
            Log.i(null, "Problem " + e.getMessage());
            mediaRecorder.release();
            e.printStackTrace();
        }
    }

    /**
     * Manual stop path, matching the timer's onFinish: reset the UI, stop the recorder, then
     * discard a short clip or hand it to ThumbnailActivity.
     */
    private void stopVideoRecording() {
        is_recording = false;
        btnChangeCam.setVisibility(View.VISIBLE);
        upload_video.setVisibility(View.VISIBLE);
        btnStart.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_button,0,0,0);
        stopRecording();
        mediaRecorder = null;

        // With lower_limit at 1, a stop before the first tick has been counted treats the clip as
        // empty.
        if (seconds_recorded < lower_limit){
            try {
                if (file.exists()) file.delete();
                refreshGallery(file);
            }catch (Exception e){
                e.printStackTrace();
            }
            Toast.makeText(context, "Video byte is too short. You may want to explain more", Toast.LENGTH_SHORT).show();
            record_ll.setVisibility(View.GONE);
            re_record_ll.setVisibility(View.VISIBLE);
        }else {
            releaseCamera();
            refreshGallery(file);
            // The two branches differ only in sending hash_tag or topic.
            if(topic==null){
                Log.d(TAG, "onFinish: 2 trending = "+ trendingHashtagsList);
                startActivity(new Intent(context, ThumbnailActivity.class)
                        .putExtra("filename", file.getAbsolutePath())
                        .putExtra("duration", audio_duration)
                        .putExtra("storage_path", fileName)
                        .putExtra("height", height)
                        .putExtra("trending_hashtags_list",trendingHashtagsList)
                        .putExtra("hash_tag", hash));

            }else {
                Log.d(TAG, "onFinish: 3 trending = "+ trendingHashtagsList);
                startActivity(new Intent(context, ThumbnailActivity.class)
                        .putExtra("filename", file.getAbsolutePath())
                        .putExtra("height", height)
                        .putExtra("duration", audio_duration)
                        .putExtra("storage_path", fileName)
                        .putExtra("trending_hashtags_list",trendingHashtagsList)
                        .putExtra("topic", topic));

            }

            // The host is finished so returning from ThumbnailActivity does not land back on the
            // recorder.
            if (getActivity()!=null)
                getActivity().finish();
        }
    }

    /**
     * Preview size in pixels computed by calculatePreviewSize; both are 0 until it first runs.
     */
    int CAMERA_PREVIEW_HEIGHT,CAMERA_PREVIEW_WIDTH;
    private void calculatePreviewSize(Camera mCamera, String data){  // data is any string

        // picks the supported preview size with the widest aspect ratio and scales it to the screen width
        List<Camera.Size> mSupportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
        // Index of the size with the largest width-to-height ratio seen so far; ratio starts at 0,
        // so the first entry always replaces it. An empty list makes the get below throw
        // IndexOutOfBoundsException.
        int max = 0;
        float ratio = 0;
        for (int i = 0; i < mSupportedPreviewSizes.size(); i++) {
            float r = (float) (mSupportedPreviewSizes.get(i).width) / mSupportedPreviewSizes.get(i).height;
            Log.d(TAG, "calculatePreviewSize: " + "* h = " + mSupportedPreviewSizes.get(i).height+", w = "+mSupportedPreviewSizes.get(i).width+", r = " + r);
            // The strict comparison keeps the first of several sizes with equal ratios. For
            // example, between 640x480 (1.33) and 1920x1080 (1.78), the 1920x1080 size is chosen.
            if (r > ratio) {
                ratio = r;
                max = i;
            }
        }

        Camera.Size justLargerPreviewSize = mSupportedPreviewSizes.get(max);

        Log.d(TAG, "calculatePreviewSize: " + "Max height = " + justLargerPreviewSize.height + ", width = " + justLargerPreviewSize.width);

        int h;
        int w;
        // Puts the longer side in w, because the preview is shown turned 90 degrees on a portrait
        // screen.
        if (justLargerPreviewSize.width > justLargerPreviewSize.height) {
             w = justLargerPreviewSize.width;
             h = justLargerPreviewSize.height;
        }else {
             w = justLargerPreviewSize.height;
             h = justLargerPreviewSize.width;
        }

        CAMERA_PREVIEW_WIDTH = Constants.SCREEN_WIDTH;
        // Scales the long side to the screen width. For example, with a 1080 px screen width and a
        // 1920x1080 preview, the height is 1080 * 1920 / 1080 = 1920. Integer division drops any
        // fraction.
        CAMERA_PREVIEW_HEIGHT = (CAMERA_PREVIEW_WIDTH * w) / h;

        Log.d(TAG, "calculatePreviewSize: cph = "+CAMERA_PREVIEW_HEIGHT+", chw = "+CAMERA_PREVIEW_WIDTH);

    }

    /**
     * Passed through to ThumbnailActivity and VideoGalleryActivity unchanged; onCreateView
     * replaces null with an empty string.
     */
    String trendingHashtagsList  ;
    /**
     * May be called before onCreateView; the stored value is read only when a recording finishes
     * or the upload button is pressed.
     */
    public void setTrendingHashtagsList(String trendingHashtagsList) {
        this.trendingHashtagsList = trendingHashtagsList;
        Log.d(TAG, "setting trending: "+ this.trendingHashtagsList);
    }
}
