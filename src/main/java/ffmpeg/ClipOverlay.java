package ffmpeg;

/**
 * An image drawn over a clip while the clips are joined (path and placement on the frame). The
 * camera screen adds none, so every clip's overlay list stays empty.
 */
public class ClipOverlay {
    public String picturePath;
    public float x;
    public float y;
    public float width;
    public float height;
}
