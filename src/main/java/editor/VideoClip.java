package editor;

import java.io.Serializable;

/**
 * One clip of the recording session, recorded by the camera (sourceType 0) or picked from the
 * gallery (sourceType 1). speed is the speed option at recording time (-2 to 2, 0 is normal);
 * speedFilePath is the speed-changed copy once it has been made. Serializable so that the gallery
 * page can return its picks in the "clips" extra.
 */
public class VideoClip implements Serializable {
    public String filePath;
    public String speedFilePath;
    public int sourceType;
    public int speed;
    public long durationMillis;
}
