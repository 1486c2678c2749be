/*
 * View that turns touches on a waveform into listener callbacks and holds the zoom level, scroll
 * offset and selection bounds. Pinches become zoom-in or zoom-out calls after each 40 px change in
 * horizontal span, flings report horizontal velocity, and other touches report drag start, move
 * and end. setZoomLevel rescales the selection and offset by two per level around the view's
 * centre.
 */
package com.dorvovik.dorvovik.customAudioViews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.dorvovik.dorvovik.R;

import audio.SoundFile;

import timber.log.Timber;

public class WaveformView extends View {
    public interface WaveformListener {
        public void onStartDrag(float x);

        public void onDrag(float x);

        public void onEndDrag();

        public void onFling2(float velocity);

        public void onZoomIn();

        public void onZoomOut();
    }

    /**
     * Cached per-pixel heights for the current zoom, set to null whenever the zoom level changes.
     */
    public int[] _heightsAtThisZoomLevel;
    public int _zoomLevel;
    public int _offset;
    public int _selectionStart;
    public int _selectionEnd;
    /**
     * Horizontal finger span at the last zoom step, the baseline for the 40 px threshold.
     */
    public float _initialScaleSpan;
    /**
     * Must be set before touch input arrives, because the gesture and touch callbacks call it
     * without a null check.
     */
    public WaveformListener _listener;
    public final GestureDetector _gestureDetector;
    public final ScaleGestureDetector _scaleGestureDetector;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFocusable(false);

        Resources res = getResources();
        Paint gridPaint = new Paint();
        gridPaint.setAntiAlias(false);
        gridPaint.setColor(res.getColor(R.color.colorGridLine));
        Paint selectedLinePaint = new Paint();
        selectedLinePaint.setAntiAlias(false);
        selectedLinePaint.setColor(res.getColor(R.color.red));
        Paint unselectedLinePaint = new Paint();
        unselectedLinePaint.setAntiAlias(false);
        unselectedLinePaint.setColor(res.getColor(R.color.red));
        Paint preRecordLineCachePaint = new Paint();
        preRecordLineCachePaint.setAntiAlias(false);
        preRecordLineCachePaint.setColor(res.getColor(R.color.white));
        Paint unselectedBkgndLinePaint = new Paint();
        unselectedBkgndLinePaint.setAntiAlias(true);
        unselectedBkgndLinePaint.setStrokeWidth(6.0f);
        unselectedBkgndLinePaint.setPathEffect(new DashPathEffect(new float[]{3.0f, 2.0f}, 0.0f));
        unselectedBkgndLinePaint.setColor(res.getColor(R.color.white));
        Paint borderLinePaint = new Paint();
        borderLinePaint.setAntiAlias(false);
        borderLinePaint.setStrokeWidth(3.0f);
        borderLinePaint.setColor(res.getColor(R.color.red));
        Paint timecodePaint = new Paint();
        timecodePaint.setTextSize(12);
        timecodePaint.setAntiAlias(true);
        timecodePaint.setColor(res.getColor(R.color.red));
        timecodePaint.setShadowLayer(2, 1, 1, res.getColor(R.color.red));

        // Only the horizontal velocity of a fling is passed on.
        _gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                _listener.onFling2(vx);
                return true;
            }
        });

        _scaleGestureDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    public boolean onScaleBegin(ScaleGestureDetector d) {
                        Timber.tag(TAG).e("Ringdroid ScaleBegin %s", d.getCurrentSpanX());
                        _initialScaleSpan = Math.abs(d.getCurrentSpanX());
                        return true;
                    }
                    public boolean onScale(ScaleGestureDetector d) {
                        float scale = Math.abs(d.getCurrentSpanX());
                        Timber.tag(TAG).e("Ringdroid Scale %s", (scale - _initialScaleSpan));
                        // With a baseline of 100 px, a span of 145 (a change of 45) zooms in and
                        // moves the baseline to 145. The next step then needs a span above 185 or
                        // below 105, so a long pinch fires several zoom steps in a row.
                        if (scale - _initialScaleSpan > 40) {
                            _listener.onZoomIn();
                            _initialScaleSpan = scale;
                        }
                        if (scale - _initialScaleSpan < -40) {
                            _listener.onZoomOut();
                            _initialScaleSpan = scale;
                        }
                        return true;
                    }
                    public void onScaleEnd(ScaleGestureDetector d) {
                        Timber.tag(TAG).e("Ringdroid ScaleEnd %s", d.getCurrentSpanX());
                    }
                });

        // Starts with no cached heights, offset 0 and an empty selection.
        _heightsAtThisZoomLevel = null;
        _offset = 0;
        _selectionStart = 0;
        _selectionEnd = 0;
    }

    public boolean _isDrawBorder = true;

    public void setIsDrawBorder(boolean isDrawBorder) {
        this._isDrawBorder = isDrawBorder;
    }

    public void setSoundFile(SoundFile soundFile) {
        throw null;
    }

    public void setPlayback(int pos) {
    }

    public void setListener(WaveformListener listener) {
        this._listener = listener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first. When the gesture detector reports a fling on
        // the up event, this method returns early, so onFling2 is sent instead of onEndDrag.
        _scaleGestureDetector.onTouchEvent(event);
        if (_gestureDetector.onTouchEvent(event)) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                _listener.onStartDrag(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                _listener.onDrag(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                _listener.onEndDrag();
                break;
        }
        return true;
    }

    public int getZoomLevel() {
        return this._zoomLevel;
    }

    /**
     * Each step down doubles the selection and recentres the offset. For example, with width 400
     * and offset 100, the centre 300 becomes 600 and the offset becomes 400.
     */
    public void setZoomLevel(int zoomLevel) {
        while (this._zoomLevel > zoomLevel) {
            if (this._zoomLevel > 0) {
                this._zoomLevel--;
                this._selectionStart *= 2;
                this._selectionEnd *= 2;
                this._heightsAtThisZoomLevel = null;
                int offsetCenter = this._offset + getMeasuredWidth() / 2;
                offsetCenter *= 2;
                this._offset = offsetCenter - getMeasuredWidth() / 2;
                // Clamped at 0 so the view never scrolls before the start of the waveform.
                if (this._offset < 0)
                    this._offset = 0;

                invalidate();
            }
        }
        // Raising the level stops at -1 whatever the target, so a call from -3 to 2 ends at -1.
        // Each step halves the values; for example, offset 400 with width 400 gives centre 600,
        // then 300, then offset 100.
        while (this._zoomLevel < zoomLevel && this._zoomLevel < -1) {
            if (this._zoomLevel < -1) {
                this._zoomLevel++;
                this._selectionStart /= 2;
                this._selectionEnd /= 2;
                int offsetCenter = this._offset + getMeasuredWidth() / 2;
                offsetCenter /= 2;
                this._offset = offsetCenter - getMeasuredWidth() / 2;
                if (this._offset < 0)
                    this._offset = 0;
                this._heightsAtThisZoomLevel = null;
                invalidate();
            }
        }
    }

    /**
     * Stores the values as given, in the current zoom level's units, without rescaling or
     * redrawing.
     */
    public void setParameters(int start, int end, int offset) {
        this._selectionStart = start;
        this._selectionEnd = end;
        this._offset = offset;
    }

    public int getStart() {
        return this._selectionStart;
    }

    public int getEnd() {
        return this._selectionEnd;
    }

    public int getOffset() {
        return this._offset;
    }

    /**
     * Tag used for this view's Timber log lines.
     */
    private static final String TAG = "WaveformView";

}
