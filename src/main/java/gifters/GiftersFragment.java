package gifters;

import com.dorvovik.dorvovik.Utils.JsonUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One entry of the block list: the blocked user's id, username (name) and picture.
 */
public class GiftersFragment implements Serializable {

    public Long id;
    public String name = "";
    public String fullName = "";
    public String profilePic = "";

    /**
     * Reads {"id", "username", "userprofile": {"name", "profile_pic"}}.
     */
    public static GiftersFragment fromJson(JSONObject object) {
        GiftersFragment user = new GiftersFragment();
        String id = JsonUtils.getJsonValueFromKey(object, "id");
        user.id = id.isEmpty() ? null : Long.valueOf(id);
        user.name = JsonUtils.getJsonValueFromKey(object, "username");
        JSONObject profile = object.optJSONObject("userprofile");
        if (profile != null) {
            user.fullName = JsonUtils.getJsonValueFromKey(profile, "name");
            user.profilePic = JsonUtils.getJsonValueFromKey(profile, "profile_pic");
        }
        return user;
    }
}
