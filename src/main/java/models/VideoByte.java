package models;

import com.dorvovik.dorvovik.Utils.JsonUtils;

import org.json.JSONObject;

import home.FeedItem;

/**
 * A video of the home screen's Clips feed (item type 102). videoUrl is the playlist that plays
 * (the server's "video_cdn"), cdnUrl the original upload ("question_video") and s3Url the storage
 * copy ("backup_url"); the player falls back from one to the others on errors.
 */
public class VideoByte implements FeedItem {

    public String id = "";
    public String title = "";
    public String videoUrl = "";
    public String cdnUrl = "";
    public String s3Url = "";
    public String downloadedUrl = "";
    public String thumbnail = "";
    public String viewCount = "0";
    public String likesCount = "0";
    public String commentCount = "0";
    public String shareCount = "0";
    public String userId = "";
    public String username = "";
    public String name = "";
    public String profilePic = "";
    public boolean isLiked;

    @Override
    public int getItemType() {
        return TYPE_VIDEO;
    }

    /**
     * Reads one video of a feed reply: {"id", "title", "video_cdn", "question_video",
     * "backup_url", "downloaded_url", "thumbnail", "view_count", "likes_count", "comment_count",
     * "whatsapp_share_count", "user": {"id", "username", "userprofile": {"name", "profile_pic"}}}.
     * Empty URLs are filled from the other two.
     */
    public static VideoByte fromJson(JSONObject json) {
        VideoByte video = new VideoByte();
        video.id = JsonUtils.getJsonValueFromKey(json, "id");
        video.title = JsonUtils.getJsonValueFromKey(json, "title");
        video.videoUrl = JsonUtils.getJsonValueFromKey(json, "video_cdn");
        video.cdnUrl = JsonUtils.getJsonValueFromKey(json, "question_video");
        video.s3Url = JsonUtils.getJsonValueFromKey(json, "backup_url");
        video.downloadedUrl = JsonUtils.getJsonValueFromKey(json, "downloaded_url");
        video.thumbnail = JsonUtils.getJsonValueFromKey(json, "thumbnail");
        video.viewCount = orZero(JsonUtils.getJsonValueFromKey(json, "view_count"));
        video.likesCount = orZero(JsonUtils.getJsonValueFromKey(json, "likes_count"));
        video.commentCount = orZero(JsonUtils.getJsonValueFromKey(json, "comment_count"));
        video.shareCount = orZero(JsonUtils.getJsonValueFromKey(json, "whatsapp_share_count"));
        if (video.videoUrl.isEmpty()) {
            video.videoUrl = video.cdnUrl.isEmpty() ? video.s3Url : video.cdnUrl;
        }
        if (video.cdnUrl.isEmpty()) {
            video.cdnUrl = video.s3Url;
        }
        if (video.s3Url.isEmpty()) {
            video.s3Url = video.cdnUrl;
        }
        JSONObject user = json.optJSONObject("user");
        if (user != null) {
            video.userId = JsonUtils.getJsonValueFromKey(user, "id");
            video.username = JsonUtils.getJsonValueFromKey(user, "username");
            JSONObject profile = user.optJSONObject("userprofile");
            if (profile != null) {
                video.name = JsonUtils.getJsonValueFromKey(profile, "name");
                video.profilePic = JsonUtils.getJsonValueFromKey(profile, "profile_pic");
            }
        }
        return video;
    }

    private static String orZero(String value) {
        return value == null || value.isEmpty() ? "0" : value;
    }
}
