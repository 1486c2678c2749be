package camerarecorder;

import android.app.Activity;
import android.content.res.Resources;

import com.dorvovik.dorvovik.widget.SampleCameraGLView;

import glfilter.EffectFilter;

/**
 * Settings of the recorder to be made: the preview view, the output file size, the camera
 * picture size, the lens (1 back, 0 front) and the first filter. The screen reads the fields back
 * to build the GpuCameraRecorder and then clears activity and resources.
 */
public class CameraRecorderBuilder {

    public Activity activity;
    public Resources resources;
    public SampleCameraGLView glSurfaceView;
    public RecorderCallback cameraRecordListener;
    public int fileWidth = 720;
    public int fileHeight = 1280;
    public int cameraWidth = 1280;
    public int cameraHeight = 720;
    public int lensFacing = 1;
    public EffectFilter filter;

    public CameraRecorderBuilder(Activity activity, SampleCameraGLView glSurfaceView) {
        this.activity = activity;
        this.resources = activity.getResources();
        this.glSurfaceView = glSurfaceView;
    }
}
