package blocking;

import com.dorvovik.dorvovik.Utils.JsonUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One entry of the block list: the blocked user's id, username (name) and picture.
 */
public class BlockedUser implements Serializable {

    public Long id;
    public String name = "";
    public String fullName = "";
    public String profilePic = "";

    /**
     * Reads {"id", "username", "userprofile": {"name", "profile_pic"}}.
     */
    public static BlockedUser fromJson(JSONObject object) {
        BlockedUser user = new BlockedUser();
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
