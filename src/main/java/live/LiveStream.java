/*
 * Plain holder of one live session, filled from server JSON by fromJson. All fields start
 * non-null, so the list can bind them without checks: text fields start as "" and viewerCount as
 * "0".
 */
package live;

import com.dorvovik.dorvovik.Utils.JsonUtils;

import org.json.JSONObject;

/**
 * One live session in the home screen's live lists.
 */
public class LiveStream {

    public String id = "";
    public String title = "";
    public String thumbnail = "";
    public String hostName = "";
    public String hostPicture = "";
    public String viewerCount = "0";
    public String startTime = "";

    /**
     * Reads {"id", "title", "thumbnail", "viewer_count", "start_time", "user": {"username",
     * "profile_pic"}}.
     */
    public static LiveStream fromJson(JSONObject json) {
        LiveStream stream = new LiveStream();
        stream.id = JsonUtils.getJsonValueFromKey(json, "id");
        stream.title = JsonUtils.getJsonValueFromKey(json, "title");
        stream.thumbnail = JsonUtils.getJsonValueFromKey(json, "thumbnail");
        String viewers = JsonUtils.getJsonValueFromKey(json, "viewer_count");
        // An empty or missing count is shown as "0" rather than blank.
        stream.viewerCount = viewers.isEmpty() ? "0" : viewers;
        stream.startTime = JsonUtils.getJsonValueFromKey(json, "start_time");
        // optJSONObject gives null for a missing or non-object "user", leaving hostName and
        // hostPicture as "".
        JSONObject user = json.optJSONObject("user");
        if (user != null) {
            stream.hostName = JsonUtils.getJsonValueFromKey(user, "username");
            stream.hostPicture = JsonUtils.getJsonValueFromKey(user, "profile_pic");
        }
        return stream;
    }
}
