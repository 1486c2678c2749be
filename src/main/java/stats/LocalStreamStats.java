package stats;

import java.util.Locale;

/**
 * Stats of the local stream: what is sent, and the call's system numbers.
 */
public class LocalStreamStats extends StreamStats {

    public int sendBitrate;
    public int sendLossRate;
    public int cpuTotalUsage;
    public int cpuAppUsage;
    public int lastMileDelay;

    @Override
    public String toString() {
        return String.format(Locale.US, "Local %s\nSend: %dkbps loss %d%%\nCPU: %d%% app %d%% Delay: %dms",
                super.toString(), sendBitrate, sendLossRate, cpuTotalUsage, cpuAppUsage, lastMileDelay);
    }
}
