package utils;

import android.content.Context;

import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.HelperMethods;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

import io.paperdb.Paper;

/**
 * The user's language and the other per-user values stored in the Paper book, plus the playback
 * log under "player_time". Reads go through CacheUtils and HelperMethods, so the defaults are
 * theirs: "Hindi" for a missing language, "" for a missing id or name, dark mode on.
 */
public class LanguageUtils {

    /**
     * The stored language name, "Hindi" when none is stored.
     */
    public static String getLanguage(Context context) {
        return CacheUtils.getLanguageFromCache(context);
    }

    public static String getSelectedLanguage(Context context) {
        return CacheUtils.getLanguageFromCache(context);
    }

    /**
     * The numeric id ("1" English, "2" Hindi, ...) of the stored language.
     */
    public static String getCurrentLanguageId(Context context) {
        return HelperMethods.getLangugaeID(context);
    }

    /**
     * The numeric id of a language name; Hindi and unknown names give "2".
     */
    public static String getLanguageId(String language) {
        return HelperMethods.getLanguageId(language);
    }

    /**
     * The two-letter locale code of a language name ("English" gives "en"); unknown names give
     * "hi".
     */
    public static String getLocaleCode(String language) {
        return HelperMethods.getLocaleLanguage(language);
    }

    public static String getLanguageCode(String language) {
        return HelperMethods.getLocaleLanguage(language);
    }

    public static boolean isDarkMode(Context context) {
        return CacheUtils.isDarkMode(context);
    }

    public static String getUserId(Context context) {
        return CacheUtils.getUserIdFromCache(context);
    }

    public static String getFullName(Context context) {
        return CacheUtils.getUserProfileNameFromCache(context);
    }

    /**
     * The stored session id, "" when none is stored.
     */
    public static String getSessionId(Context context) {
        Paper.init(context);
        String sessionId = Paper.book().read("session_id");
        if (sessionId == null || sessionId.isEmpty()) {
            return "";
        }
        return sessionId;
    }

    /**
     * Ids of the users the current user follows ("follow_user").
     */
    public static ArrayList<String> getFollowingIds(Context context) {
        return CacheUtils.getUsers_following(context);
    }

    /**
     * Ids of the videos the user liked ("like_topic").
     */
    public static ArrayList<String> getFavoriteIds(Context context) {
        return CacheUtils.getLikeTopic(context);
    }

    /**
     * Ids stored under "like_user", comma-joined like the other lists.
     */
    public static ArrayList<String> getSavedIds(Context context) {
        ArrayList<String> ids = new ArrayList<>();
        Paper.init(context);
        String stored = Paper.book().read("like_user");
        if (stored != null) {
            ids = new ArrayList<>(Arrays.asList(stored.split(",")));
        }
        return ids;
    }

    /**
     * Appends one playback record (video id, device, time, state, network) to "player_time".
     */
    public static void logVideoEvent(Context context, String videoId, String time, String state, String netSpeed, JSONArray pingSpeed) {
        CacheUtils.saveVideoPlayPauseAndStopTime(context, videoId, time, state, netSpeed, pingSpeed);
    }

    /**
     * Same record as logVideoEvent, with the time the playback started as "starting_time".
     */
    public static void logVideoSession(Context context, String videoId, String time, String state, String netSpeed, JSONArray pingSpeed, String startingTime) {
        logWithStart(context, videoId, time, state, netSpeed, pingSpeed, startingTime);
    }

    public static void logVideoPlayTime(Context context, String videoId, String time, String state, String netSpeed, JSONArray pingSpeed, String startingTime) {
        logWithStart(context, videoId, time, state, netSpeed, pingSpeed, startingTime);
    }

    /**
     * Like CacheUtils, a stored text that is not a JSON array leaves it unchanged and drops the
     * record.
     */
    private static void logWithStart(Context context, String videoId, String time, String state, String netSpeed, JSONArray pingSpeed, String startingTime) {
        try {
            Paper.init(context);
            String playerData = Paper.book().read("player_time");
            JSONArray records = playerData == null || playerData.isEmpty() ? new JSONArray() : new JSONArray(playerData);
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** One video of a user's list, read as the feed reads its topics, in the given category. */
    public static models.Topic parseTopic(org.json.JSONObject json, models.Category category) {
        return models.Topic.fromJson(json, category);
    }
}
