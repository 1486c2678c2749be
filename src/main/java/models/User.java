package models;

import com.dorvovik.dorvovik.Utils.JsonUtils;

import org.json.JSONObject;

import core.UserProfileInfo;

/**
 * The signed-in user's own profile: everything a profile shows (UserProfileInfo) plus the private
 * fields the profile editor changes. The own-profile page hands it to the editor as
 * "current_user" and gets the edited copy back as "changed_user".
 */
public class User extends UserProfileInfo {

    /**
     * "1" male, "2" female, "3" other; "" when not set.
     */
    public String gender = "";
    /**
     * Date of birth as month/day/year, "" when not set.
     */
    public String dob = "";
    public String mobileNo = "";
    public String countryCode = "";

    public String getGender() {
        return gender;
    }

    /**
     * Reads the own-profile reply of get_profile: {"results": [{"username": ..., "userprofile":
     * {...}}]}.
     */
    public static User fromProfileResponse(String response) throws org.json.JSONException {
        JSONObject root = new JSONObject(response);
        JSONObject first = root.getJSONArray("results").getJSONObject(0);
        return fromJson(first.getJSONObject("userprofile"), JsonUtils.getJsonValueFromKey(first, "username"));
    }

    public static User fromJson(JSONObject userprofile, String username) {
        User user = new User();
        user.fill(userprofile, username);
        user.gender = JsonUtils.getJsonValueFromKey(userprofile, "gender");
        user.dob = JsonUtils.getJsonValueFromKey(userprofile, "d_o_b");
        user.mobileNo = JsonUtils.getJsonValueFromKey(userprofile, "mobile_no");
        user.countryCode = JsonUtils.getJsonValueFromKey(userprofile, "country_code");
        return user;
    }
}
