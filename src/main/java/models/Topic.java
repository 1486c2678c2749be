package models;

import com.dorvovik.dorvovik.Utils.JsonUtils;

import org.json.JSONObject;

import landing.FeedItem;

/**
 * A video topic of the feed (item type 102). videoCdn is the playlist that plays, videoUrl the
 * original upload and backupUrl the storage copy; when the server leaves one empty it is filled
 * from the others. Counts are kept as the server's text; commentCountDisplay is the short form
 * shown on the player (e.g. "1.2K").
 */
public class Topic implements FeedItem {

    public String id = "";
    public String title = "";
    public String slug = "";
    public String videoUrl = "";
    public String videoCdn = "";
    public String backupUrl = "";
    public String downloadedUrl = "";
    public String thumbnail = "";
    public String date = "";
    public String languageId = "";
    public String viewCount = "0";
    public String likesCount = "0";
    public String commentCount = "0";
    public String commentCountDisplay = "0";
    public String whatsappShareCount = "0";
    public String userId = "";
    public String username = "";
    public String name = "";
    public String profilePic = "";
    public boolean isLiked;
    public Category category;

    @Override
    public int getItemType() {
        return TYPE_TOPIC;
    }

    /**
     * Reads one topic of a feed reply: {"id", "title", "slug", "question_video", "video_cdn",
     * "backup_url", "downloaded_url", "thumbnail", "date", "language_id", "view_count",
     * "likes_count", "comment_count", "whatsapp_share_count", "user": {"id", "username",
     * "userprofile": {"name", "profile_pic"}}}. The category is the one given, or the topic's own
     * "category" object when none is given.
     */
    public static Topic fromJson(JSONObject json, Category category) {
        Topic topic = new Topic();
        topic.id = JsonUtils.getJsonValueFromKey(json, "id");
        topic.title = JsonUtils.getJsonValueFromKey(json, "title");
        topic.slug = JsonUtils.getJsonValueFromKey(json, "slug");
        topic.videoUrl = JsonUtils.getJsonValueFromKey(json, "question_video");
        topic.videoCdn = JsonUtils.getJsonValueFromKey(json, "video_cdn");
        topic.backupUrl = JsonUtils.getJsonValueFromKey(json, "backup_url");
        topic.downloadedUrl = JsonUtils.getJsonValueFromKey(json, "downloaded_url");
        topic.thumbnail = JsonUtils.getJsonValueFromKey(json, "thumbnail");
        topic.date = JsonUtils.getJsonValueFromKey(json, "date");
        topic.languageId = JsonUtils.getJsonValueFromKey(json, "language_id");
        topic.viewCount = orZero(JsonUtils.getJsonValueFromKey(json, "view_count"));
        topic.likesCount = orZero(JsonUtils.getJsonValueFromKey(json, "likes_count"));
        topic.commentCount = orZero(JsonUtils.getJsonValueFromKey(json, "comment_count"));
        topic.commentCountDisplay = formatCount(topic.commentCount);
        topic.whatsappShareCount = orZero(JsonUtils.getJsonValueFromKey(json, "whatsapp_share_count"));
        // The playing URL falls back to the upload and then the storage copy, and the storage
        // copy falls back to the upload, so every URL field ends non-empty when any one is set.
        if (topic.videoCdn.isEmpty()) {
            topic.videoCdn = topic.videoUrl.isEmpty() ? topic.backupUrl : topic.videoUrl;
        }
        if (topic.videoUrl.isEmpty()) {
            topic.videoUrl = topic.backupUrl.isEmpty() ? topic.videoCdn : topic.backupUrl;
        }
        if (topic.backupUrl.isEmpty()) {
            topic.backupUrl = topic.videoUrl;
        }
        JSONObject user = json.optJSONObject("user");
        if (user != null) {
            topic.userId = JsonUtils.getJsonValueFromKey(user, "id");
            topic.username = JsonUtils.getJsonValueFromKey(user, "username");
            JSONObject profile = user.optJSONObject("userprofile");
            if (profile != null) {
                topic.name = JsonUtils.getJsonValueFromKey(profile, "name");
                topic.profilePic = JsonUtils.getJsonValueFromKey(profile, "profile_pic");
            }
        }
        topic.category = category != null ? category : Category.fromJson(json.optJSONObject("category"));
        return topic;
    }

    /**
     * Short form of a count: 950 stays "950", 1200 gives "1.2K", 3400000 gives "3.4M". Text that
     * is not a number is returned as it is.
     */
    public static String formatCount(String count) {
        long value;
        try {
            value = Long.parseLong(count.trim());
        } catch (Exception e) {
            return count;
        }
        if (value >= 1000000L) {
            return trimZero(value / 100000L / 10.0) + "M";
        }
        if (value >= 1000L) {
            return trimZero(value / 100L / 10.0) + "K";
        }
        return String.valueOf(value);
    }

    private static String trimZero(double value) {
        return value == Math.floor(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static String orZero(String value) {
        return value == null || value.isEmpty() ? "0" : value;
    }
}
