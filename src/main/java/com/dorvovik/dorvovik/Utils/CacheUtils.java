/*
 * Reads and writes per-user settings and logs in Paper's default book, keyed by fixed strings.
 * Each method calls Paper.init with its context before touching Paper.book(), so the methods can
 * be called in any order. Scalar getters return a per-key default when the stored string is null
 * or empty. List values are stored as comma-joined strings, read back by splitting, and written
 * back with a trailing comma by the two toggle methods, which also report each change to the
 * Jarvis singleton. The Jarvis methods save, read and delete that singleton's string form under
 * "stored_user_actions", and the player method appends JSON records to an array string.
 */
package com.dorvovik.dorvovik.Utils;

import android.content.Context;
import android.util.Log;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheUtils {
    public static final String TAG = "CacheUtils";

    /**
     * Falls back to "Hindi" when no language is stored or the stored value is empty.
     */
    public static String getLanguageFromCache(Context context) {
        String default_language = "Hindi";
        Paper.init(context);
        String lang = Paper.book().read("language");
        if (lang == null || lang.isEmpty()) return default_language;
        return lang;
    }

    public static String getUserImageFromCache(Context context) {
        String default_image = "";
        Paper.init(context);
        String lang = Paper.book().read("user_image");
        if (lang == null || lang.isEmpty()) return default_image;
        return lang;
    }

    public static String getUserIdFromCache(Context context) {
        String default_id = "";
        Paper.init(context);
        String lang = Paper.book().read("user_id");
        if (lang == null || lang.isEmpty()) return default_id;
        return lang;
    }

    public static String getUserProfileNameFromCache(Context context) {
        String default_name = "";
        Paper.init(context);
        String lang = Paper.book().read("name");
        if (lang == null || lang.isEmpty()) return default_name;
        return lang;
    }

    /**
     * Splits the stored comma-joined ids. String.split drops trailing empty strings, so a stored
     * "3,7," gives [3, 7], while a stored empty string gives one empty entry. No stored value
     * gives an empty list.
     */
    public static ArrayList<String> getUsers_following(Context context) {
        ArrayList<String> users_following = new ArrayList<>();
        Paper.init(context);
        String users = Paper.book().read("follow_user");
        if (users != null) {
            users_following = new ArrayList(Arrays.asList(users.split(",")));
        }
        return users_following;
    }

    public static ArrayList<String> getUsers_follower(Context context) {
        ArrayList<String> users_follower = new ArrayList<>();
        Paper.init(context);
        String users = Paper.book().read("follower_user");
        if (users != null) {
            users_follower = new ArrayList(Arrays.asList(users.split(",")));
        }
        return users_follower;
    }

    public static ArrayList<String> getLikeTopic(Context context) {
        Paper.init(context);
        ArrayList<String> liked_topics = new ArrayList<>();
        String topics = Paper.book().read("like_topic");
        if (topics != null) {
            liked_topics = new ArrayList(Arrays.asList(topics.split(",")));
        }
        return liked_topics;
    }

    /**
     * Toggles tag in the liked list. A tag that is present is removed (first match) and reported
     * as unliked; an absent one is added at the end and reported as liked. The list is then
     * rejoined with a trailing comma: with "a,b," stored, toggling "a" writes "b," and toggling
     * "c" writes "a,b,c,".
     */
    public static void updateLikedTopic(Context context, String tag){
        ArrayList<String> liked_topics = new ArrayList<>();
        Paper.init(context);
        String topics = Paper.book().read("like_topic");
        if (topics != null) {
            liked_topics = new ArrayList(Arrays.asList(topics.split(",")));
        }
        if (liked_topics.contains(tag)) {
            liked_topics.remove(tag);
            Jarvis.getInstance(context).setVb_unliked(tag);
        }
        else {
            liked_topics.add(tag);
            Jarvis.getInstance(context).setVb_liked(tag);
        }
        String topic = "";
        for ( String t : liked_topics){
            topic += t + ",";
        }
        Paper.book().write("like_topic", topic);
    }

    /**
     * Same toggle as updateLikedTopic, on ids stored under "like_user" and reported to Jarvis as
     * commented or uncommented.
     */
    public static void updateLikedComment(Context context, String id){
        ArrayList<String> liked_comments = new ArrayList<>();
        Paper.init(context);
        String comments = Paper.book().read("like_user");
        if (comments != null) {
            liked_comments = new ArrayList(Arrays.asList(comments.split(",")));
        }
        if (liked_comments.contains(id)) {
            liked_comments.remove(id);
            Jarvis.getInstance(context).setVb_uncommented(id);
        }
        else {
            liked_comments.add(id);
            Jarvis.getInstance(context).setVb_commented(id);
        }
        String comment_id = "";
        for ( String t : liked_comments){
            comment_id += t + ",";
        }
        Paper.book().write("like_user", comment_id);
    }


    /**
     * Returns an empty map when no access token is stored, so callers send no Authorization
     * header; otherwise the map holds a single Bearer header.
     */
    public static Map<String, String> getAuthHeader(Context context) {
        Paper.init(context);
        String token = Paper.book().read("access_token");
        Map<String, String> http_header = new HashMap<>();
        if (token == null || token.isEmpty() )
        return http_header;
        http_header.put("Authorization", "Bearer " + token);
        return http_header;
    }

    public static String getDateOfBirth(Context context) {
        String default_dob = "";
        Paper.init(context);
        String lang = Paper.book().read("d_o_b");
        if (lang == null || lang.isEmpty()) return default_dob;
        return lang;
    }

    public static String getGender(Context context) {
        String default_gender = "";
        Paper.init(context);
        String lang = Paper.book().read("gender");
        if (lang == null || lang.isEmpty()) return default_gender;
        return lang;
    }

    /**
     * Income defaults to the string "4" rather than to an empty string.
     */
    public static String getIncome(Context context) {
        String default_income = "4";
        Paper.init(context);
        String lang = Paper.book().read("income");
        if (lang == null || lang.isEmpty()) return default_income;
        return lang;
    }

    public static ArrayList<String> getHashesList(Context context){
    ArrayList<String> hashes = new ArrayList<>();
    Paper.init(context);
    String hashes_list = Paper.book().read("block_hashes");
    if(hashes_list != null){
        hashes = new ArrayList<>(Arrays.asList(hashes_list.split(",")));
    }
        return hashes;
    }

    public static final String JARVIS_TAG = "Jarvis";

    /**
     * Returns the stored user-action string, or an empty string when the key is absent. A stored
     * value is read twice, once for the log.
     */
    public static String getLocalJarvis(Context context) {
        Paper.init(context);
        if(Paper.book().contains("stored_user_actions")){
            Log.d(JARVIS_TAG, "getLocalJarvis: "+Paper.book().read("stored_user_actions"));
          return Paper.book().read("stored_user_actions");
        }
        else {
            Log.d(JARVIS_TAG, "getLocalJarvis: EMPTY");
          return "";
        }
    }

    public static void saveLocalJarvis(Context context){
        Paper.init(context);
        // Overwrites any earlier snapshot with the current toString of the Jarvis instance.
        Paper.book().write("stored_user_actions", Jarvis.getInstance(context).toString());
    }

    public static void deleteLocalJarvis(Context context){
        Paper.init(context);
        // Jarvis.clearAllLogs runs only when a snapshot was stored. The final log call goes
        // through getLocalJarvis, which logs EMPTY after a deletion.
        if(Paper.book().contains("stored_user_actions")) {
            Paper.book().delete("stored_user_actions");
            Jarvis.clearAllLogs(context);
        }else {
            Log.d(JARVIS_TAG, "deleteLocalJarvis: "+"Stored user actions not found");
        }
        Log.d(JARVIS_TAG, "deleteLocalJarvis: "+getLocalJarvis(context));
    }

    /**
     * Appends one playback record to the JSON array string under "player_time". The record holds
     * the device maker and model from DorvoVikUtils, the given time, state and network type, and
     * the ping array as a string. The whole array is parsed, extended and rewritten on every call.
     */
    public static void saveVideoPlayPauseAndStopTime(Context context, String video_byte_id, String time, String type, String net_type, JSONArray ping_speed) {
        try {
            try {
                Paper.init(context);
                String player_data = Paper.book().read("player_time");
                // A missing or empty value starts a new array. Stored text that fails to parse
                // throws JSONException, which the inner handler catches, so this record is dropped
                // and the stored value is left as it is.
                if (player_data != null && !player_data.isEmpty()) {
                    try {
                        JSONArray array_data = new JSONArray(player_data);

                        JSONObject player_json = new JSONObject();

                        player_json.put("video_byte_id",video_byte_id);
                        player_json.put("manufacturer", DorvoVikUtils.getDeviceManufacture());
                        player_json.put("device_model", DorvoVikUtils.getDeviceModel());
                        player_json.put("miliseconds", time);
                        player_json.put("state", type);
                        player_json.put("net_speed", net_type);
                        player_json.put("ping_speed", ping_speed.toString());

                        array_data.put(player_json);

                        Paper.book().write("player_time", array_data.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    JSONArray array_data = new JSONArray();

                    JSONObject player_json = new JSONObject();

                    player_json.put("video_byte_id",video_byte_id);
                    player_json.put("manufacturer", DorvoVikUtils.getDeviceManufacture());
                    player_json.put("device_model", DorvoVikUtils.getDeviceModel());
                    player_json.put("miliseconds", time);
                    player_json.put("state", type);
                    player_json.put("net_speed", net_type);
                    player_json.put("ping_speed", ping_speed.toString());

                    array_data.put(player_json);

                    Paper.book().write("player_time", array_data.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
    }

    /**
     * Dark mode is on by default: a missing or empty value is stored as "yes" and true is
     * returned. Otherwise only the exact string "yes" means true.
     */
    public static boolean isDarkMode(Context context) {
        Paper.init(context);
        if (Paper.book().read("dark_mode") != null) {
            String IS_LOGIN = Paper.book().read("dark_mode");
            if (IS_LOGIN != null && !IS_LOGIN.isEmpty()) {
                return IS_LOGIN.equals("yes");
            } else {
                Paper.book().write("dark_mode", "yes");
                return true;
            }
        } else {
            Paper.book().write("dark_mode", "yes");
            return true;
        }
    }

}
