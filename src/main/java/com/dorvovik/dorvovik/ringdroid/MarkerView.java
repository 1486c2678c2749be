/*
 * Shows a focusable image that acts as a draggable marker, reporting touch, D-pad and focus events
 * to one MarkerListener that does the real moving and redrawing. While no listener is set, touches
 * are still consumed but keys fall through to the default handling. keyRepeatCount grows with each
 * key-down and resets on key-up, so holding an arrow key makes the step size grow.
 */
package com.dorvovik.dorvovik.ringdroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class MarkerView extends AppCompatImageView {

    public MarkerListener listener;
    public int keyRepeatCount;


    public interface MarkerListener {
        void onKeyReleased();
        void onMarkerFocused(MarkerView markerView);
        void onMarkerPressed(MarkerView markerView, float x);
        void onMarkerMovedLeft(MarkerView markerView, int px);
        void onMarkerMovedRight(MarkerView markerView, int px);
        void onMarkerReleased(MarkerView markerView);
        void onMarkerDragged(MarkerView markerView, float x);
        void onMarkerSelected(MarkerView markerView);
        void onRedraw();
    }

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        keyRepeatCount = 0;
        listener = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The listener is told after the image itself has been drawn.
        super.onDraw(canvas);
        if (listener != null) {
            listener.onRedraw();
        }
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect rect) {
        if (focused && listener != null) {
            listener.onMarkerFocused(this);
        }
        super.onFocusChanged(focused, direction, rect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Counts every key-down, including keys that are not handled below.
        keyRepeatCount++;
        // step grows with how long the key has been held
        int delta = (int) java.lang.Math.sqrt(1 + keyRepeatCount/2);
        if (listener != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                listener.onMarkerMovedLeft(this, delta);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                listener.onMarkerMovedRight(this, delta);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                listener.onMarkerSelected(this);
                return true;
            }
        }
        // Other keys, or any key while the listener is null, get the default ImageView handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release restarts the step size at 1 for the next press.
        keyRepeatCount = 0;
        if (listener != null) {
            listener.onKeyReleased();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Taking focus here makes onFocusChanged report onMarkerFocused before the press is
            // reported. Raw X is in screen coordinates, not relative to this view.
            requestFocus();
            if (listener != null) listener.onMarkerPressed(this, event.getRawX());
            break;
        case MotionEvent.ACTION_UP:
            if (listener != null) listener.onMarkerReleased(this);
            break;
        case MotionEvent.ACTION_MOVE:
            if (listener != null) listener.onMarkerDragged(this, event.getRawX());
            break;
        }
        // Returning true for every action keeps move and up events coming to this view; other
        // actions are consumed without any callback.
        return true;
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }
}
