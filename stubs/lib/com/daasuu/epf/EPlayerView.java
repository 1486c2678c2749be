// Stand-in for ExoPlayerFilter's player view (com.daasuu.epf.EPlayerView), written for this project; it is not
// the library's code. A GLSurfaceView with no renderer: it keeps the player it is given (releasing the one it
// held before) and the current filter (releasing the one it replaces), and draws nothing; onResume/onPause
// only record the state, since there is no GL thread to start or stop.
package com.daasuu.epf;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.daasuu.epf.filter.GlFilter;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class EPlayerView extends GLSurfaceView {

    private SimpleExoPlayer player;
    private GlFilter glFilter;
    private boolean resumed;

    public EPlayerView(Context context) {
        this(context, null);
    }

    public EPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EPlayerView setSimpleExoPlayer(SimpleExoPlayer player) {
        if (this.player != null && this.player != player) {
            this.player.release();
        }
        this.player = player;
        return this;
    }

    public void setGlFilter(GlFilter glFilter) {
        if (this.glFilter != null && this.glFilter != glFilter) {
            this.glFilter.release();
        }
        this.glFilter = glFilter;
    }

    /** The player last handed to the view (this stand-in's way to see it; the library keeps it private). */
    public SimpleExoPlayer getSimpleExoPlayer() {
        return player;
    }

    /** The filter last set (this stand-in's way to see it; the library keeps it private). */
    public GlFilter getGlFilter() {
        return glFilter;
    }

    @Override
    public void onResume() {
        resumed = true;
    }

    @Override
    public void onPause() {
        resumed = false;
    }
}
