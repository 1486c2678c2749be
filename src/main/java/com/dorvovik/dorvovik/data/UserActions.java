/*
 * Collects one user's in-app activity for a session and turns it into a JSON string with Gson:
 * content impressions, views, likes, shares, profile actions, interest changes, searches, loading
 * times and per-key time spent. Each record method appends a timestamped entry to a lazily created
 * list or map, so action types never recorded stay null and a default Gson leaves them out. The
 * constructor fills user id, language and device info from the cache and system settings, and
 * fromString and toString round-trip the whole object. setTimeRecord pairs STARTED and PAUSED
 * calls per key to add up time spent and to move the session start and end times.
 */
package com.dorvovik.dorvovik.data;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.Utils.UserUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class UserActions implements JsonSerializer<UserActions> {
    /**
     * Log tag for the constructor's debug line.
     */
    public static final String TAG = "Jarvis";
    private String user_id;
    /**
     * Each entry is a String array whose first element is an id and whose last is the
     * epoch-millisecond time of the action; profile_visit_entry, profile_share and vb_share hold a
     * second value (entry point or platform) in the middle, and vb_playtime holds only the id and
     * a caller-supplied time.
     */
    private ArrayList<String[]> vb_impressions,vb_viewed,vb_liked,vb_commented,vb_unliked,vb_uncommented,
            profile_visit_entry,profile_follow,profile_unfollow,profile_report,
            profile_share,profile_viewed_followers,profile_viewed_following,vb_share,vb_playtime;
    /**
     * Session times are epoch milliseconds kept as decimal strings; session_end_time starts as "0"
     * until a setter or a PAUSED record moves it.
     */
    private String session_start_time,session_end_time,user_phone_info,android_id;
    private ArrayList<String> user_languages;
    /**
     * Same {id, timestamp} layout as the lists above, with the interest id or search text first.
     */
    private ArrayList<String[]> interest_added,interest_removed,searches;
    /**
     * Each value is a list of "time_timestamp" strings, one per call, keyed by content id or
     * activity name.
     */
    private HashMap<String,ArrayList<String>> vb_loading_time,activity_time_spend;
    /**
     * Per-key stopwatch state, created and updated only through setTimeRecord.
     */
    private HashMap<String,TimeRecord> record_time_spend;

    /**
     * user_languages starts with the cached language as its only element; later setUser_languages
     * calls append to it.
     */
    public UserActions(Context context){
        this.user_id = CacheUtils.getUserIdFromCache(context);
        this.session_start_time = Long.toString(System.currentTimeMillis());
        this.session_end_time = Long.toString(0);
        this.user_phone_info = UserUtils.getPhoneBasicInfo()+" "+UserUtils.getAppVersion();
        this.user_languages = new ArrayList<>();
        this.user_languages.add(CacheUtils.getLanguageFromCache(context));
        this.android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.d(TAG, "UserActions: android_id = "+this.android_id);
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Creates the list on first use, so the field stays null, and is omitted by Gson, until the
     * first impression is recorded.
     */
    private ArrayList<String[]> getVb_impressions() {
        if(vb_impressions==null){
            vb_impressions = new ArrayList<>();
        }
        return vb_impressions;
    }

    /**
     * Appends rather than replaces despite the setter name: each call adds {vb_id, now}, so one id
     * seen twice gives two entries.
     */
    public void setVb_impressions(String vb_id) {
        String[] str = {vb_id, Long.toString(System.currentTimeMillis())};
        getVb_impressions().add(str);
    }

    private ArrayList<String[]> getVb_viewed() {
        if(vb_viewed==null){
            vb_viewed = new ArrayList<>();
        }
        return vb_viewed;
    }

    public void setVb_viewed(String vb_id) {
        String[] str = {vb_id, Long.toString(System.currentTimeMillis())};
        getVb_viewed().add(str);
    }

    private ArrayList<String[]> getVb_liked() {
        if(vb_liked==null){
            vb_liked = new ArrayList<>();
        }
        return vb_liked;
    }

    public void setVb_liked(String vb_id) {
        String[] str = {vb_id, Long.toString(System.currentTimeMillis())};
        getVb_liked().add(str);
    }

    private ArrayList<String[]> getVb_commented() {
        if(vb_commented==null){
            vb_commented = new ArrayList<>();
        }
        return vb_commented;
    }

    public void setVb_commented(String vb_id) {
        String[] str = {vb_id, Long.toString(System.currentTimeMillis())};
        getVb_commented().add(str);
    }

    private ArrayList<String[]> getVb_unliked() {
        if(vb_unliked==null){
            vb_unliked = new ArrayList<>();
        }
        return vb_unliked;
    }

    /**
     * Unlikes and uncomments go to their own lists instead of removing entries from vb_liked or
     * vb_commented, so both an action and its undo are kept with their times.
     */
    public void setVb_unliked(String vb_id) {
        String[] str = {vb_id, Long.toString(System.currentTimeMillis())};
        getVb_unliked().add(str);
    }

    private ArrayList<String[]> getVb_uncommented() {
        if(vb_uncommented==null){
            vb_uncommented = new ArrayList<>();
        }
        return vb_uncommented;
    }

    public void setVb_uncommented(String vb_id) {
        String[] str = {vb_id, Long.toString(System.currentTimeMillis())};
        getVb_uncommented().add(str);
    }

    /**
     * Gson builds the object without running the Context constructor, so fields missing from the
     * JSON stay null; list and map fields are recreated on the next record call, but a missing
     * session_start_time makes a later PAUSED call fail when it is parsed as a number.
     */
    public static UserActions fromString(String userActionsString) {
        return new Gson().fromJson(userActionsString, UserActions.class);
    }

    @Override
    public String toString() {
        // A default Gson writes every non-null, non-transient field by reflection, including only
        // the accumulated totals inside record_time_spend.
        return new Gson().toJson(this);
    }

    private ArrayList<String[]> getProfile_visit_entry() {
        if(profile_visit_entry==null) {
            profile_visit_entry = new ArrayList<>();
        }
        return profile_visit_entry;
    }

    /**
     * entry sits between the user id and the timestamp, giving {userID, entry, now}.
     */
    public void setProfile_visit_entry(String userID, String entry) {
        String[] strings = {userID, entry, Long.toString(System.currentTimeMillis())};
        getProfile_visit_entry().add(strings);
    }

    private ArrayList<String[]> getProfile_follow() {
        if(profile_follow==null) {
            profile_follow = new ArrayList<>();
        }
        return profile_follow;
    }

    /**
     * Follows and unfollows are separate append-only lists, so a follow then unfollow leaves one
     * entry in each.
     */
    public void setProfile_follow(String userID) {
        String[] strings = {userID, Long.toString(System.currentTimeMillis())};
        getProfile_follow().add(strings);
    }

    private ArrayList<String[]> getProfile_unfollow() {
        if(profile_unfollow==null) {
            profile_unfollow = new ArrayList<>();
        }
        return profile_unfollow;
    }

    public void setProfile_unfollow(String userID) {
        String[] strings = {userID, Long.toString(System.currentTimeMillis())};
        getProfile_unfollow().add(strings);
    }

    private ArrayList<String[]> getProfile_report() {
        if(profile_report==null) {
            profile_report = new ArrayList<>();
        }
        return profile_report;
    }

    public void setProfile_report(String userID) {
        String[] strings = {userID, Long.toString(System.currentTimeMillis())};
        getProfile_report().add(strings);
    }

    private ArrayList<String[]> getProfile_share() {
        if(profile_share==null) {
            profile_share = new ArrayList<>();
        }
        return profile_share;
    }

    /**
     * Stored as {userID, platform, now}.
     */
    public void setProfile_share(String userID, String platform) {
        String[] strings = {userID, platform, Long.toString(System.currentTimeMillis())};
        getProfile_share().add(strings);
    }

    private ArrayList<String[]> getProfile_viewed_followers() {
        if(profile_viewed_followers==null) {
            profile_viewed_followers = new ArrayList<>();
        }
        return profile_viewed_followers;
    }

    public void setProfile_viewed_followers(String userID) {
        String[] strings = {userID, Long.toString(System.currentTimeMillis())};
        getProfile_viewed_followers().add(strings);
    }

    private ArrayList<String[]> getProfile_viewed_following() {
        if(profile_viewed_following==null) {
            profile_viewed_following = new ArrayList<>();
        }
        return profile_viewed_following;
    }

    public void setProfile_viewed_following(String userID) {
        String[] strings = {userID, Long.toString(System.currentTimeMillis())};
        getProfile_viewed_following().add(strings);
    }

    private ArrayList<String[]> getVb_share() {
        if(vb_share==null) {
            vb_share = new ArrayList<>();
        }
        return vb_share;
    }

    public void setVb_share(String vb_id, String platform) {
        String[] strings = {vb_id, platform, Long.toString(System.currentTimeMillis())};
        getVb_share().add(strings);
    }

    private ArrayList<String[]> getVb_playtime() {
        if(vb_playtime==null) {
            vb_playtime = new ArrayList<>();
        }
        return vb_playtime;
    }

    /**
     * Unlike the other list records, no timestamp is added: the entry is just {vb_id, time}, with
     * time stored exactly as passed.
     */
    public void setVb_playtime(String vb_id, String time) {
        String[] strings = {vb_id, time};
        getVb_playtime().add(strings);
    }

    private ArrayList<String> getUser_languages() {
        if(user_languages==null) {
            user_languages = new ArrayList<>();
        }
        return user_languages;
    }

    /**
     * Appends one language without checking for duplicates, so re-adding the cached starting
     * language gives it twice.
     */
    public void setUser_languages(String user_language) {
        getUser_languages().add(user_language);
    }

    private ArrayList<String[]> getInterest_added() {
        if(interest_added==null) {
            interest_added = new ArrayList<>();
        }
        return interest_added;
    }

    public void setInterest_added(String interest_id) {
        String[] strings = {interest_id, Long.toString(System.currentTimeMillis())};
        getInterest_added().add(strings);
    }

    private ArrayList<String[]> getInterest_removed() {
        if(interest_removed==null) {
            interest_removed = new ArrayList<>();
        }
        return interest_removed;
    }

    public void setInterest_removed(String interest_id) {
        String[] strings = {interest_id, Long.toString(System.currentTimeMillis())};
        getInterest_removed().add(strings);
    }

    private HashMap<String,ArrayList<String>> getVb_loading_time() {
        if(vb_loading_time==null) {
            vb_loading_time = new HashMap<>();
        }
        return vb_loading_time;
    }

    /**
     * Loading times for one vb_id accumulate in a single list; each entry joins the given time and
     * the current epoch milliseconds with an underscore, so time "350" recorded at 5000 ms gives
     * "350_5000".
     */
    public void setVb_loading_time(String vb_id, String time) {
        ArrayList<String> arr;
        if(getVb_loading_time().containsKey(vb_id)) {
            arr = getVb_loading_time().get(vb_id);
        } else {
            arr = new ArrayList<>();
        }
        arr.add(time+"_"+System.currentTimeMillis());
        // For an existing key the list was already changed in place, so the put only matters for a
        // newly created list.
        getVb_loading_time().put(vb_id,arr);
    }

    private HashMap<String,ArrayList<String>> getActivity_time_spend() {
        if(activity_time_spend==null) {
            activity_time_spend = new HashMap<>();
        }
        return activity_time_spend;
    }

    /**
     * Same accumulation as setVb_loading_time, keyed by activity name instead of content id.
     */
    public void setActivity_time_spend(String activity_name, String time) {
        ArrayList<String> arr;
        if(getActivity_time_spend().containsKey(activity_name)) {
            arr = getActivity_time_spend().get(activity_name);
        } else {
            arr = new ArrayList<>();
        }
        arr.add(time+"_"+System.currentTimeMillis());
        getActivity_time_spend().put(activity_name,arr);
    }

    private ArrayList<String[]> getSearches() {
        if(searches==null) {
            searches = new ArrayList<>();
        }
        return searches;
    }

    /**
     * Every search, repeats of the same query included, becomes its own {query, now} entry.
     */
    public void setSearches(String search_query) {
        String[] strings = {search_query, Long.toString(System.currentTimeMillis())};
        getSearches().add(strings);
    }

    /**
     * Creates the map and a zeroed TimeRecord for an unseen key, so the caller always receives a
     * non-null record.
     */
    private TimeRecord getTimeRecord(String key){
        if(record_time_spend==null){
            record_time_spend = new HashMap<>();
        }
        if(!record_time_spend.containsKey(key)){
            record_time_spend.put(key,new TimeRecord());
        }
        return record_time_spend.get(key);
    }

    /**
     * Works as a per-key stopwatch: STARTED stamps a start time, PAUSED adds the milliseconds
     * since that start to timeSpentTillNow and clears the start, and any other state only makes
     * sure the record exists. Example: STARTED at 10000 then PAUSED at 13500 adds 3500; a second
     * PAUSED with no STARTED between them adds nothing. A null state throws NullPointerException
     * from equals.
     */
    public void setTimeRecord(String key, String state) {
        TimeRecord timeRecord = getTimeRecord(key);
        if(state.equals("STARTED")){
            // A repeated STARTED before any PAUSED overwrites the earlier start, so only the time
            // since the latest start is counted.
            timeRecord.start_time = System.currentTimeMillis();
        }else if(state.equals("PAUSED")){
            String currentTime = Long.toString(System.currentTimeMillis());
            // a session older than two hours is treated as a new one
            if(Long.parseLong(currentTime)-Long.parseLong(session_start_time)>2*60*60*1000){
                session_start_time = currentTime;
            }
            // Runs on every PAUSED of any key, so session_end_time tracks the most recent pause
            // across all keys.
            setSession_end_time(currentTime);
            timeRecord.pause_time = System.currentTimeMillis();
            if(timeRecord.start_time!=0){
                // The elapsed milliseconds are cast to int, which holds up to about 24.8 days for
                // one interval.
                int time = (int) (timeRecord.pause_time - timeRecord.start_time);
                timeRecord.timeSpentTillNow += time;
                // Zeroing the start is what makes a later PAUSED without a new STARTED add
                // nothing.
                timeRecord.start_time = 0;
            }
        }
        // Re-puts the object getTimeRecord already stored under this key, so the map's contents do
        // not change.
        record_time_spend.put(key,timeRecord);
        String res = "";
        for(String ke : record_time_spend.keySet()){
            res += ke+": "+record_time_spend.get(ke).timeSpentTillNow+", ";
        }
    }

    /**
     * Stamps the current time; the String overload stores any value given, as setTimeRecord does
     * with its pause time.
     */
    public void setSession_end_time() {
        this.session_end_time = Long.toString(System.currentTimeMillis());
    }

    public void setSession_end_time(String time) {
        this.session_end_time = time;
    }

    @Override
    public JsonElement serialize(UserActions o, Type type, JsonSerializationContext jsonSerializationContext) {
        return null;
    }

    /**
     * Non-static inner class holding one key's stopwatch state; timeSpentTillNow is the running
     * total in milliseconds.
     */
    private class TimeRecord{
        int timeSpentTillNow = 0;
        /**
         * Transient keeps both instants out of Gson output, so only timeSpentTillNow is written,
         * and a deserialized record starts with start_time 0.
         */
        transient long start_time = 0,pause_time = 0;

        public TimeRecord() {}
    }
}
