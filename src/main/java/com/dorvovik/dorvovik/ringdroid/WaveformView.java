package com.dorvovik.dorvovik.ringdroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import audio.SoundFile;

/**
 * Draws the waveform of a decoded audio file, one vertical line per pixel column, at one of
 * several zoom levels (pixels per audio frame: 1/16 up to 4, each level twice the previous).
 * The selection (start..end pixels) is drawn in the selection colour and the playback position as
 * a line; offset is the first pixel shown. Touches, flings and pinches are reported to the
 * listener, which moves the offset and the selection and hands them back with setParameters.
 * Positions are in pixels at the current zoom; pixelsToFrames gives the player position in
 * milliseconds.
 */
public class WaveformView extends View {

    public interface WaveformListener {
        void onWaveformTouchStart(float x);

        void onWaveformTouchMove(float x);

        void onWaveformTouchEnd();

        void onWaveformFling(float x);

        void onWaveformDraw();

        void onWaveformZoomIn();

        void onWaveformZoomOut();
    }

    /** Pixels per audio frame at each zoom level. */
    public static final double[] ZOOM_FACTORS = {1.0 / 16, 1.0 / 8, 1.0 / 4, 1.0 / 2, 1.0, 2.0, 4.0};

    public final Paint selectedPaint = new Paint();
    public final Paint unselectedPaint = new Paint();
    public final Paint playbackPaint = new Paint();
    public final Paint borderPaint = new Paint();

    public SoundFile soundFile;
    /** Loudness of each frame, 0..1. */
    public double[] heights;
    public int zoomLevel;
    public int offset;
    public int selectionStart;
    public int selectionEnd;
    /** Playback position in pixels, or -1 for none. */
    public int playbackPos = -1;
    public float density = 1.0f;
    public boolean initialized;
    public WaveformListener listener;
    public float initialScaleSpan;

    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleGestureDetector;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        selectedPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        unselectedPaint.setColor(Color.argb(0x99, 0xFF, 0xFF, 0xFF));
        playbackPaint.setColor(Color.WHITE);
        borderPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        borderPaint.setStrokeWidth(3.0f);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (listener != null) {
                    listener.onWaveformFling(vx);
                }
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                initialScaleSpan = Math.abs(detector.getCurrentSpanX());
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float span = Math.abs(detector.getCurrentSpanX());
                if (listener != null) {
                    if (span - initialScaleSpan > 40) {
                        listener.onWaveformZoomIn();
                        initialScaleSpan = span;
                    } else if (span - initialScaleSpan < -40) {
                        listener.onWaveformZoomOut();
                        initialScaleSpan = span;
                    }
                }
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Takes the decoded file and normalises its frame gains to heights 0..1. */
    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        int[] gains = soundFile.getFrameGains();
        heights = new double[gains.length];
        int max = 1;
        for (int gain : gains) {
            max = Math.max(max, gain);
        }
        for (int i = 0; i < gains.length; i++) {
            // a little smoothing over the neighbouring frames, as the lines are drawn per pixel
            double sum = gains[i];
            int n = 1;
            if (i > 0) {
                sum += gains[i - 1];
                n++;
            }
            if (i < gains.length - 1) {
                sum += gains[i + 1];
                n++;
            }
            heights[i] = Math.min(1.0, (sum / n) / max);
        }
        initialized = true;
        invalidate();
    }

    /**
     * Picks the largest zoom at which the whole track fits in the view's width (the screen width
     * before the view is measured) and resets the selection and offset.
     */
    public void recomputeHeights(float density) {
        this.density = density;
        if (soundFile == null) {
            return;
        }
        int width = getMeasuredWidth() > 0 ? getMeasuredWidth() : getResources().getDisplayMetrics().widthPixels;
        zoomLevel = 0;
        for (int level = ZOOM_FACTORS.length - 1; level >= 0; level--) {
            if (lengthAt(level) <= width) {
                zoomLevel = level;
                break;
            }
        }
        offset = 0;
        selectionStart = 0;
        selectionEnd = 0;
        invalidate();
    }

    public int lengthAt(int level) {
        int frames = soundFile == null ? 0 : soundFile.getNumFrames();
        return (int) Math.ceil(frames * ZOOM_FACTORS[level]);
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public boolean canZoomIn() {
        return zoomLevel < ZOOM_FACTORS.length - 1;
    }

    public boolean canZoomOut() {
        return zoomLevel > 0;
    }

    public void zoomIn() {
        if (canZoomIn()) {
            rescale(zoomLevel + 1);
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            rescale(zoomLevel - 1);
        }
    }

    /** Changes the zoom keeping the selection on the same audio and the view's centre in place. */
    public void rescale(int level) {
        double ratio = ZOOM_FACTORS[level] / ZOOM_FACTORS[zoomLevel];
        zoomLevel = level;
        selectionStart = (int) (selectionStart * ratio);
        selectionEnd = (int) (selectionEnd * ratio);
        if (playbackPos >= 0) {
            playbackPos = (int) (playbackPos * ratio);
        }
        int half = getMeasuredWidth() / 2;
        offset = (int) ((offset + half) * ratio) - half;
        if (offset < 0) {
            offset = 0;
        }
        invalidate();
    }

    /** Width of the whole waveform in pixels at the current zoom. */
    public int maxPos() {
        return lengthAt(zoomLevel);
    }

    public int getMaxPixels() {
        return maxPos();
    }

    public double framesPerSecond() {
        if (soundFile == null || soundFile.getSampleRate() == 0) {
            return 1.0;
        }
        return (double) soundFile.getSampleRate() / soundFile.getSamplesPerFrame();
    }

    public double pixelsToSeconds(int pixels) {
        return pixels / (ZOOM_FACTORS[zoomLevel] * framesPerSecond());
    }

    public int secondsToPixels(double seconds) {
        return (int) (seconds * ZOOM_FACTORS[zoomLevel] * framesPerSecond() + 0.5);
    }

    /** The player position, in milliseconds, of a pixel position. */
    public int pixelsToFrames(int pixels) {
        return (int) (pixelsToSeconds(pixels) * 1000.0 + 0.5);
    }

    public int millisecsToPixels(int millis) {
        return secondsToPixels(millis / 1000.0);
    }

    public void setParameters(int start, int end, int offset) {
        this.selectionStart = start;
        this.selectionEnd = end;
        this.offset = offset;
    }

    public int getStart() {
        return selectionStart;
    }

    public int getEnd() {
        return selectionEnd;
    }

    public int getOffset() {
        return offset;
    }

    /** Playback position in pixels, -1 to hide the line. */
    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    /** Height 0..1 of a pixel column at the current zoom: the loudest frame it covers. */
    public double heightAt(int pixel) {
        if (heights == null || heights.length == 0) {
            return 0;
        }
        double factor = ZOOM_FACTORS[zoomLevel];
        int first = (int) (pixel / factor);
        int last = (int) ((pixel + 1) / factor);
        if (first >= heights.length) {
            return 0;
        }
        double value = heights[first];
        for (int i = first + 1; i < last && i < heights.length; i++) {
            value = Math.max(value, heights[i]);
        }
        return value;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (initialized) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            int center = height / 2;
            int max = maxPos();
            for (int x = 0; x < width; x++) {
                int pixel = offset + x;
                if (pixel >= max) {
                    break;
                }
                Paint paint = pixel >= selectionStart && pixel < selectionEnd ? selectedPaint : unselectedPaint;
                int half = (int) (heightAt(pixel) * (center - 1));
                canvas.drawLine(x, center - half, x, center + 1 + half, paint);
                if (pixel == playbackPos) {
                    canvas.drawLine(x, 0, x, height, playbackPaint);
                }
            }
            float startX = selectionStart - offset;
            float endX = selectionEnd - offset;
            canvas.drawLine(startX, 0, startX, height, borderPaint);
            canvas.drawLine(endX, 0, endX, height, borderPaint);
        }
        if (listener != null) {
            listener.onWaveformDraw();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        if (listener == null) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onWaveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onWaveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onWaveformTouchEnd();
                break;
            default:
                break;
        }
        return true;
    }
}
