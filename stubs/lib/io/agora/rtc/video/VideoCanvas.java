// Stand-in for the Agora RTC SDK's video canvas (io.agora.rtc.video.VideoCanvas), written for this project;
// it is not the library's code. A holder of the view a video stream is drawn in, its uid and modes.
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {

    public static final int RENDER_MODE_HIDDEN = 1;
    public static final int RENDER_MODE_FIT = 2;
    public static final int RENDER_MODE_FILL = 4;

    public View view;
    public int renderMode;
    public int uid;
    public int mirrorMode;

    public VideoCanvas(View view) {
        this(view, RENDER_MODE_HIDDEN, 0);
    }

    public VideoCanvas(View view, int renderMode, int uid) {
        this(view, renderMode, uid, 0);
    }

    public VideoCanvas(View view, int renderMode, int uid, int mirrorMode) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
        this.mirrorMode = mirrorMode;
    }
}
