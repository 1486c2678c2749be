package live;

import com.dorvovik.dorvovik.Utils.JsonUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A live session a user has scheduled. startTime is the start in epoch milliseconds, null when
 * the server gave none.
 */
public class ScheduledLive implements Serializable {

    public String id = "";
    public String title = "";
    public Long startTime;

    /**
     * Reads {"id", "title", "start_time"}; start_time is epoch milliseconds.
     */
    public static ScheduledLive fromJson(JSONObject object) {
        ScheduledLive live = new ScheduledLive();
        live.id = JsonUtils.getJsonValueFromKey(object, "id");
        live.title = JsonUtils.getJsonValueFromKey(object, "title");
        String start = JsonUtils.getJsonValueFromKey(object, "start_time");
        if (!start.isEmpty()) {
            try {
                live.startTime = Long.parseLong(start);
            } catch (NumberFormatException e) {
                live.startTime = null;
            }
        }
        return live;
    }
}
