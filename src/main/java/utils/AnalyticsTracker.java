package utils;

import android.content.Context;

import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.Jarvis;
import com.dorvovik.dorvovik.data.UserActions;

import io.paperdb.Paper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records what the user does. Screen time goes into the session's one UserActions recorder (the
 * one Jarvis holds): screens report "STARTED" in onResume and "PAUSED" in onPause through
 * getInstance(context), and toString gives the recorder's JSON for "stored_user_actions".
 * Playback records are appended to the JSON array under the Paper key "player_time".
 */
public class AnalyticsTracker {

    private final UserActions userActions;

    private AnalyticsTracker(UserActions userActions) {
        this.userActions = userActions;
    }

    /**
     * A tracker over the session's recorder; every instance writes to the same recorder.
     */
    public static AnalyticsTracker getInstance(Context context) {
        return new AnalyticsTracker(Jarvis.getInstance(context));
    }

    /**
     * The session's UserActions recorder itself.
     */
    public static UserActions getUserActions(Context context) {
        return Jarvis.getInstance(context);
    }

    /**
     * Time spent on a screen: "STARTED" starts the screen's clock and "PAUSED" adds the time since
     * then to its total (UserActions.setTimeRecord).
     */
    public void logScreenState(String screenName, String state) {
        userActions.setTimeRecord(screenName, state);
    }

    /**
     * Same as logScreenState.
     */
    public void trackScreenState(String screenName, String state) {
        userActions.setTimeRecord(screenName, state);
    }

    /**
     * Same as logScreenState.
     */
    public void trackScreen(String screenName, String state) {
        userActions.setTimeRecord(screenName, state);
    }

    /**
     * Same as logScreenState.
     */
    public void trackEvent(String screenName, String state) {
        userActions.setTimeRecord(screenName, state);
    }

    /**
     * Same as logScreenState.
     */
    public void logEvent(String screenName, String state) {
        userActions.setTimeRecord(screenName, state);
    }

    /**
     * The recorder's JSON, as stored under "stored_user_actions".
     */
    @Override
    public String toString() {
        return userActions.toString();
    }

    /**
     * Appends one playback record (video id, device, time, state such as "StartPlaying" or
     * "ClickOnPlay", network speed and ping speeds) to "player_time".
     */
    public static void logEvent(Context context, String videoId, String time, String state, String netSpeed,
                                JSONArray pingSpeed) {
        CacheUtils.saveVideoPlayPauseAndStopTime(context, videoId, time, state, netSpeed, pingSpeed);
    }

    /**
     * Like logEvent, with the time the playback started (epoch milliseconds) as "starting_time";
     * used for the "TimePlayed" records. Stored text that is not a JSON array drops the record
     * and leaves the stored value as it was.
     */
    public static void logTimedEvent(Context context, String videoId, String time, String state, String netSpeed,
                                     JSONArray pingSpeed, String startingTime) {
        Paper.init(context);
        String stored = Paper.book().read("player_time");
        try {
            JSONArray records = (stored != null && !stored.isEmpty()) ? new JSONArray(stored) : new JSONArray();
            JSONObject record = new JSONObject();
            record.put("video_byte_id", videoId);
            record.put("manufacturer", DorvoVikUtils.getDeviceManufacture());
            record.put("device_model", DorvoVikUtils.getDeviceModel());
            record.put("miliseconds", time);
            record.put("state", state);
            record.put("net_speed", netSpeed);
            record.put("starting_time", startingTime);
            record.put("ping_speed", pingSpeed.toString());
            records.put(record);
            Paper.book().write("player_time", records.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True for the staff accounts the app singles out elsewhere (they get the test push topic):
     * stored user ids 41, 19, 40, 328, 1492 and 39342.
     */
    public static boolean isSuperUser(Context context) {
        Paper.init(context);
        String userId = Paper.book().read("user_id");
        if (userId == null) {
            return false;
        }
        return userId.equals("41") || userId.equals("19") || userId.equals("40") || userId.equals("328")
                || userId.equals("1492") || userId.equals("39342");
    }
}
