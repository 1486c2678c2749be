package rtc;

/**
 * The video settings of the live screens, held once by the application: the channel to join, the
 * index into VideoConstants.videoDimensions of the default encoder size, and the indexes into
 * VideoConstants.mirrorModes for the local view, the remote views and the encoded stream.
 */
public class EngineConfig {

    /** Index of the default size: VideoConstants.videoDimensions[2] is 480x360. */
    public static final int DEFAULT_DIMEN_INDEX = 2;

    public int videoDimenIndex = DEFAULT_DIMEN_INDEX;
    public String channelName = "";
    public int uid = 0;

    /** 0 is the engine's automatic mirror mode (VideoConstants.mirrorModes[0]). */
    public int mirrorLocalIndex = 0;
    public int mirrorRemoteIndex = 0;
    public int mirrorEncodeIndex = 0;

    public boolean showStats = false;
}
