package stats;

import java.util.Locale;

/**
 * Stats of one remote stream: what is received from that user.
 */
public class RemoteStreamStats extends StreamStats {

    public int videoBitrate;
    public int audioBitrate;
    public int videoLossRate;
    public int audioLossRate;
    public int videoDelay;

    @Override
    public String toString() {
        return String.format(Locale.US, "Remote %d %s\nVideo: %dkbps loss %d%% delay %dms\nAudio: %dkbps loss %d%%",
                uid, super.toString(), videoBitrate, videoLossRate, videoDelay, audioBitrate, audioLossRate);
    }
}
