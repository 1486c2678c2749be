package live;

import com.dorvovik.dorvovik.Utils.JsonUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The signed-in user's next scheduled live. scheduledTime is the start in epoch milliseconds,
 * null when none is scheduled.
 */
public class LiveSchedule implements Serializable {

    public String id = "";
    public String title = "";
    public Long scheduledTime;

    /**
     * Reads {"id", "title", "start_time"}; start_time is epoch milliseconds.
     */
    public static LiveSchedule fromJson(JSONObject object) {
        LiveSchedule schedule = new LiveSchedule();
        schedule.id = JsonUtils.getJsonValueFromKey(object, "id");
        schedule.title = JsonUtils.getJsonValueFromKey(object, "title");
        String start = JsonUtils.getJsonValueFromKey(object, "start_time");
        if (!start.isEmpty()) {
            try {
                schedule.scheduledTime = Long.parseLong(start);
            } catch (NumberFormatException e) {
                schedule.scheduledTime = null;
            }
        }
        return schedule;
    }
}
