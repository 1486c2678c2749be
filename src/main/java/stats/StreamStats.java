package stats;

import java.util.Locale;

/**
 * Numbers of one video stream as shown over its tile. The uid is the engine uid read as an
 * unsigned 32-bit value.
 */
public abstract class StreamStats {

    public long uid;
    public int width;
    public int height;
    public int framerate;

    @Override
    public String toString() {
        return String.format(Locale.US, "%dx%d %dfps", width, height, framerate);
    }
}
