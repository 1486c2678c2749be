package ffmpeg;

import java.util.ArrayList;

/**
 * One input clip of a join: the file path and the images drawn over it.
 */
public class JoinClip {
    public String path;
    public ArrayList<ClipOverlay> overlays = new ArrayList<>();

    public JoinClip(String path) {
        this.path = path;
    }
}
