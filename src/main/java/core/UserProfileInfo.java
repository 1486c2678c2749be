package core;

import com.dorvovik.dorvovik.Utils.JsonUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A user as profile screens show it: identity, pictures, counts and badges. Screens pass it to
 * each other as a Serializable extra ("user"). The counts are kept as the text the server sends,
 * so they are shown as they come.
 */
public class UserProfileInfo implements Serializable {

    public int id;
    public String name = "";
    public String username = "";
    public String bio = "";
    public String profilePic = "";
    public String coverPic = "";
    public String viewCount = "0";
    public String followerCount = "0";
    public String followingCount = "0";
    public int videoCount;
    public boolean isVerified;
    public boolean isSuperStar;
    public boolean isRedTick;
    public boolean isBusiness;
    public boolean isExpert;
    public boolean isFollowing;
    public boolean isLive;
    /**
     * The user's Instagram profile link, "" when none.
     */
    public String instaLink = "";

    public String getName() {
        return name;
    }

    /**
     * Reads a server "userprofile" object. username is the account's username when the reply
     * carries it beside the profile; otherwise the profile's slug is used. The total views shown on
     * a profile are the views of the user's own videos ("own_vb_view_count"), falling back to
     * "view_count".
     */
    public static UserProfileInfo fromJson(JSONObject userprofile, String username) {
        UserProfileInfo info = new UserProfileInfo();
        info.fill(userprofile, username);
        return info;
    }

    public void fill(JSONObject userprofile, String username) {
        id = JsonUtils.getIntegerValueFromJsonKey(userprofile, "user");
        name = JsonUtils.getJsonValueFromKey(userprofile, "name");
        this.username = username != null && !username.isEmpty()
                ? username : JsonUtils.getJsonValueFromKey(userprofile, "slug");
        bio = JsonUtils.getJsonValueFromKey(userprofile, "bio");
        profilePic = JsonUtils.getJsonValueFromKey(userprofile, "profile_pic");
        coverPic = JsonUtils.getJsonValueFromKey(userprofile, "cover_pic");
        viewCount = JsonUtils.getJsonValueFromKey(userprofile, "own_vb_view_count");
        if (viewCount.isEmpty()) {
            viewCount = JsonUtils.getJsonValueFromKey(userprofile, "view_count");
        }
        if (viewCount.isEmpty()) {
            viewCount = "0";
        }
        followerCount = countOf(userprofile, "follower_count");
        followingCount = countOf(userprofile, "follow_count");
        videoCount = JsonUtils.getIntegerValueFromJsonKey(userprofile, "vb_count");
        isVerified = JsonUtils.getBooleanValueFromJsonKey(userprofile, "is_verified");
        isSuperStar = JsonUtils.getBooleanValueFromJsonKey(userprofile, "is_superstar");
        isRedTick = JsonUtils.getBooleanValueFromJsonKey(userprofile, "is_red_tick");
        isBusiness = JsonUtils.getBooleanValueFromJsonKey(userprofile, "is_business");
        isExpert = JsonUtils.getBooleanValueFromJsonKey(userprofile, "is_popular");
        isLive = JsonUtils.getBooleanValueFromJsonKey(userprofile, "is_live");
        instaLink = JsonUtils.getJsonValueFromKey(userprofile, "insta_link");
    }

    private static String countOf(JSONObject object, String key) {
        String value = JsonUtils.getJsonValueFromKey(object, key);
        return value.isEmpty() ? "0" : value;
    }
}
