package helpers;

import android.content.Context;

import org.json.JSONArray;

import utils.AnalyticsTracker;

/**
 * Playback records of the home screen's Clips player, stored with the other player records
 * under "player_time" (see AnalyticsTracker).
 */
public class PlayerAnalytics {

    /** A playback event such as "StartPlayingcache" with the time it took. */
    public static void logEvent(Context context, String videoId, String time, String state, String netSpeed,
                                JSONArray pingSpeed) {
        AnalyticsTracker.logEvent(context, videoId, time, state, netSpeed, pingSpeed);
    }

    /** A "TimePlayed" record with the time playback started. */
    public static void logTimedEvent(Context context, String videoId, String time, String state, String netSpeed,
                                     JSONArray pingSpeed, String startingTime) {
        AnalyticsTracker.logTimedEvent(context, videoId, time, state, netSpeed, pingSpeed, startingTime);
    }

    private PlayerAnalytics() {
    }
}
