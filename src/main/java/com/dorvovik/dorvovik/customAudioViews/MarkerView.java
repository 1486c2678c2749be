/*
 * Focusable image view used as a draggable marker. It forwards draws, focus gains, D-pad keys and
 * touch gestures to one MarkerListener, which performs the actual moving. Each left or right key
 * press carries a step size that grows while the key is held and resets on key release. With no
 * listener set, touches are still consumed and keys fall through to the default handling.
 */
package com.dorvovik.dorvovik.customAudioViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class MarkerView extends AppCompatImageView {
    // Members
    public int keyRepeatCount;
    public MarkerListener listener;

    // Interface for listening to touch events related to this marker
    public interface MarkerListener {
        public void onCenterPressed(MarkerView marker);
        public void onFocused(MarkerView marker);
        public void onKeyLeft(MarkerView marker, int leftboundSet);
        public void onKeyReleased();
        public void onKeyRight(MarkerView marker, int rightboundSet);
        public void onTouchMove(MarkerView marker, float x);
        public void onTouchReleased(MarkerView marker);
        public void onTouchStart(MarkerView marker, float x);
        public void onDrawn();
    }

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        keyRepeatCount = 0;
        listener = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null) {
            listener.onDrawn();
        }
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus) {
            if (listener != null) {
                listener.onFocused(this);
            }
        }
        // The listener hears about the focus gain before the superclass handles it.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ++keyRepeatCount;
        // Step size grows slowly while the key is held down
        int n = (int)Math.sqrt(keyRepeatCount / 2 + 1);
        if (listener != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                listener.onKeyLeft(this, n);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                listener.onKeyRight(this, n);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                listener.onCenterPressed(this);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release resets the count, including keys this view does not handle.
        keyRepeatCount = 0;
        if (listener != null) {
            listener.onKeyReleased();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always grab focus when marker touched.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                if (listener != null) {
                    // Raw X is a screen coordinate, so positions stay consistent while the marker
                    // itself moves under the finger.
                    listener.onTouchStart(this, event.getRawX());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onTouchMove(this, event.getRawX());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onTouchReleased(this);
                }
                break;
        }
        // Returning true for every event keeps the move and up events of the gesture coming to
        // this view.
        return true;
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

}
