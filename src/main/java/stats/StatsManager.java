package stats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the stats of every stream on screen, keyed by uid. The video grid adds and removes the
 * entries with its tiles and, while enabled, shows them every two seconds; the live screen fills
 * them from the engine's stats callbacks.
 */
public class StatsManager {

    /** Uids in tile order; the local stream's entry (uid 0) is kept first. */
    public final List<Integer> streamUids = new ArrayList<>();
    public final Map<Integer, StreamStats> statsData = new HashMap<>();
    public boolean enabled = false;

    public StreamStats getStreamStats(int uid) {
        return statsData.get(uid);
    }

    public void enableStats(boolean enabled) {
        this.enabled = enabled;
    }

    public void clearAllData() {
        streamUids.clear();
        statsData.clear();
    }
}
