package models;

import com.dorvovik.dorvovik.Utils.JsonUtils;

import org.json.JSONObject;

/**
 * The signed-in user as the home screen shows it (name, handle, picture, whether a creator).
 */
public class UserInfo {

    public String userId = "";
    public String username = "";
    public String name = "";
    public String profilePic = "";
    public boolean isCreator;

    /**
     * Reads a "userprofile" object {"user", "name", "profile_pic", "is_business"} with the
     * account's username.
     */
    public static UserInfo fromJson(JSONObject userprofile, String username) {
        UserInfo info = new UserInfo();
        info.userId = JsonUtils.getJsonValueFromKey(userprofile, "user");
        info.name = JsonUtils.getJsonValueFromKey(userprofile, "name");
        info.profilePic = JsonUtils.getJsonValueFromKey(userprofile, "profile_pic");
        info.isCreator = JsonUtils.getBooleanValueFromJsonKey(userprofile, "is_business");
        info.username = username;
        return info;
    }
}
