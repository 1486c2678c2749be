package capture;

/**
 * One recording into one file: the output path and the encoders writing it. The MediaRecorder
 * encodes picture and sound together, so it is the video resource and no separate audio resource
 * is held.
 */
public class CameraSession {

    public final String outputPath;
    public CameraResource videoResource;
    public CameraResource audioResource;

    public CameraSession(String outputPath) {
        this.outputPath = outputPath;
    }
}
