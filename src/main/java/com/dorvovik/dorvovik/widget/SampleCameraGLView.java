package com.dorvovik.dorvovik.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

/**
 * The camera preview surface of the recording screen. The camera draws its preview straight onto
 * this view's surface; no GL renderer is attached, so events queued for the GL thread run in order
 * on the main thread instead, and pause/resume only matter once a renderer is set.
 */
public class SampleCameraGLView extends GLSurfaceView {

    private final Handler eventHandler = new Handler(Looper.getMainLooper());
    private boolean hasRenderer;

    public SampleCameraGLView(Context context) {
        super(context);
    }

    public SampleCameraGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        hasRenderer = true;
    }

    @Override
    public void queueEvent(Runnable event) {
        if (hasRenderer) {
            super.queueEvent(event);
        } else {
            eventHandler.post(event);
        }
    }

    @Override
    public void onPause() {
        if (hasRenderer) {
            super.onPause();
        }
    }

    @Override
    public void onResume() {
        if (hasRenderer) {
            super.onResume();
        }
    }
}
