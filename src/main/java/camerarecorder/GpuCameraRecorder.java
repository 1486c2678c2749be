/*
 * Ties the camera's life to the preview surface and each recording's life to one MediaRecorder.
 * The constructor registers a SurfaceHolder callback and also opens the camera at once when the
 * surface is already valid. openCamera and closeCamera share the camera field, and openCamera does
 * nothing while it is set. start unlocks that camera and hands it to a new recorder, or uses a
 * surface video source when no camera is open. stopRecording stops that recorder, frees it through
 * the session's video resource and locks the camera back. Flash support, start, completion and
 * errors are reported to the RecorderCallback.
 */
package camerarecorder;

import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.dorvovik.dorvovik.widget.SampleCameraGLView;

import capture.CameraResource;
import capture.CameraSession;
import gl.GlRenderer;

/**
 * Camera recorder of the recording screen: shows the camera preview on the view's surface and
 * records picture and sound into an mp4 file with a MediaRecorder. The camera opens when the
 * view's surface exists and is closed through cameraHandler (message 2). Drawing the preview
 * through the effect filter with GL is not rebuilt: the renderer only keeps the chosen filter.
 */
public class GpuCameraRecorder {

    /**
     * Message code that cameraHandler answers by closing the camera; other codes are consumed with
     * no action.
     */
    public static final int MSG_CLOSE_CAMERA = 2;
    private static final String TAG = "GPUCameraRecorder";

    public GlRenderer renderer;
    public CameraSession session;
    public Handler cameraHandler;
    /** True from the moment a start is posted until the recording stops. */
    public boolean isStarted;

    private final RecorderCallback callback;
    private final SampleCameraGLView glView;
    private final int fileWidth;
    private final int fileHeight;
    private final int cameraWidth;
    private final int cameraHeight;
    private final int lensFacing;
    private final boolean mute;
    private final boolean isLandscape;
    private final int degrees;

    private Camera camera;
    private int cameraOrientation;
    private MediaRecorder mediaRecorder;
    private boolean flashOn;

    public GpuCameraRecorder(RecorderCallback callback, SampleCameraGLView glView, int fileWidth, int fileHeight,
                             int cameraWidth, int cameraHeight, int lensFacing, boolean flipHorizontal,
                             boolean flipVertical, boolean mute, CameraManager cameraManager,
                             boolean isLandscape, int degrees, boolean recordNoFilter) {
        this.callback = callback;
        this.glView = glView;
        this.fileWidth = fileWidth;
        this.fileHeight = fileHeight;
        this.cameraWidth = cameraWidth;
        this.cameraHeight = cameraHeight;
        this.lensFacing = lensFacing;
        this.mute = mute;
        this.isLandscape = isLandscape;
        this.degrees = degrees;
        renderer = new GlRenderer(glView);
        // Bound to the main looper, so a close posted from any thread runs on the main thread;
        // returning true marks every message as handled.
        cameraHandler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == MSG_CLOSE_CAMERA) {
                closeCamera();
            }
            return true;
        });
        SurfaceHolder holder = glView.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                openCamera(surfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                closeCamera();
            }
        });
        // surfaceCreated does not fire for a surface that already existed before the callback was
        // added, so the camera is opened here in that case.
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            openCamera(holder);
        }
    }

    private void openCamera(SurfaceHolder holder) {
        if (camera != null) {
            return;
        }
        // lensFacing 0 picks the front camera and any other value the back one; only the first
        // camera with that facing is tried, because the loop returns after it whether opening
        // worked or not.
        int wanted = lensFacing == 0 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing != wanted) {
                continue;
            }
            try {
                camera = Camera.open(id);
                // The screen rotation in degrees is 0 in portrait.
                int rotation = isLandscape ? (degrees + 360) % 360 : 0;
                // Example: a front sensor at 270 in portrait gives cameraOrientation 270 and a
                // display orientation of (360 - 270) % 360 = 90; a back sensor at 90 with degrees
                // 90 in landscape gives (90 - 90 + 360) % 360 = 0.
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraOrientation = (info.orientation + rotation) % 360;
                    camera.setDisplayOrientation((360 - cameraOrientation) % 360);
                } else {
                    cameraOrientation = (info.orientation - rotation + 360) % 360;
                    camera.setDisplayOrientation(cameraOrientation);
                }
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                // Reported only once the preview runs, because isFlashSupport reads the open
                // camera's parameters.
                callback.onGetFlashSupport(isFlashSupport());
            } catch (Exception e) {
                timber.log.Timber.tag(TAG).e("openCamera %s", e.toString());
                callback.onError(e);
                // Frees a camera that opened but failed afterwards, so camera is null again and
                // the next surfaceCreated can retry.
                closeCamera();
            }
            return;
        }
    }

    /**
     * Does nothing when no camera is open; camera is cleared even if stopPreview or release
     * throws, so a later open is not blocked.
     */
    private void closeCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                timber.log.Timber.tag(TAG).e("closeCamera %s", e.toString());
            }
            camera = null;
        }
    }

    /** Starts recording into filePath. Called through StartRecordingTask. */
    public void start(String filePath) {
        MediaRecorder recorder = new MediaRecorder();
        try {
            // The camera must be unlocked before setCamera so the recorder can use it; it stays
            // unlocked until stopRecording or the failure path locks it again.
            if (camera != null) {
                camera.unlock();
                recorder.setCamera(camera);
                recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            } else {
                recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            }
            if (!mute) {
                recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            }
            // MediaRecorder requires sources before the output format and encoders after it;
            // another order makes these calls throw IllegalStateException.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (!mute) {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            // The camera delivers landscape frames; the orientation hint turns them into the
            // fileWidth x fileHeight picture when played.
            recorder.setVideoSize(Math.max(cameraWidth, cameraHeight), Math.min(cameraWidth, cameraHeight));
            recorder.setVideoFrameRate(30);
            // Bit rate grows with the output size: 720 x 1280 x 3 gives 2,764,800 bits per second.
            recorder.setVideoEncodingBitRate(fileWidth * fileHeight * 3);
            // Uses the orientation worked out in openCamera, still the default 0 if no camera has
            // been opened.
            recorder.setOrientationHint(cameraOrientation);
            recorder.setOutputFile(filePath);
            if (camera == null) {
                recorder.setPreviewDisplay(glView.getHolder().getSurface());
            }
            recorder.prepare();
            recorder.start();
            // Kept only after start succeeds, so stopRecording finds null when no recording is
            // running.
            mediaRecorder = recorder;
            session = new CameraSession(filePath);
            // The session's one-shot resource owns releasing this recorder; stopRecording releases
            // it through here.
            session.videoResource = new CameraResource("video", recorder::release);
            callback.onRecordStart();
        } catch (Exception e) {
            timber.log.Timber.tag(TAG).e("start %s", e.toString());
            // On failure the new recorder is freed and the camera is locked back to this process
            // so the preview can keep using it.
            recorder.release();
            if (camera != null) {
                camera.lock();
            }
            isStarted = false;
            callback.onError(e);
        }
    }

    /** Stops the running recording, if any, and finishes its file. */
    public void stopRecording() {
        // The field is cleared before stop, so a second call takes the early return instead of
        // stopping the same recorder twice.
        MediaRecorder recorder = mediaRecorder;
        if (recorder == null) {
            isStarted = false;
            return;
        }
        mediaRecorder = null;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() right after start() has no frames to write and throws.
            timber.log.Timber.tag(TAG).e("stopRecording %s", e.toString());
        }
        // The resource runs recorder::release once; a repeated release finds the action already
        // used.
        if (session != null && session.videoResource != null) {
            session.videoResource.release();
        }
        if (camera != null) {
            try {
                // Takes the camera back from the recorder so preview and flash calls work on it
                // again.
                camera.lock();
            } catch (RuntimeException e) {
                timber.log.Timber.tag(TAG).e("lock %s", e.toString());
            }
        }
        isStarted = false;
        // Completion is reported even when stop threw and the file may hold no frames.
        callback.onRecordComplete();
    }

    /**
     * Torch mode is what counts as flash support; with no open camera the answer is false.
     */
    public boolean isFlashSupport() {
        if (camera == null) {
            return false;
        }
        java.util.List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /** Turns the torch on or off. */
    public void switchFlashMode() {
        if (!isFlashSupport()) {
            return;
        }
        // flashOn starts false and flips only when a torch-capable camera is open, so the first
        // call turns the torch on.
        flashOn = !flashOn;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }
}
