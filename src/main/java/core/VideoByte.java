package core;

import com.dorvovik.dorvovik.Utils.JsonUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One video of a user's list (an item of get_vb_list "results"). videoUrl is the URL to play: the
 * CDN copy ("video_cdn"), else the uploaded file ("question_video"), else the backup
 * ("backup_url"). storageUrl is where the uploaded file itself lives ("backup_url", else
 * "question_video"); players stream videos kept on the storage host straight from videoUrl.
 */
public class VideoByte implements Serializable {

    public String id = "";
    public String title = "";
    public String thumbnail = "";
    public String videoUrl = "";
    public String storageUrl = "";
    public String viewCount = "0";
    public String likesCount = "0";
    public String commentCount = "0";
    public String vbScore = "";
    public String duration = "";
    public String userId = "";

    public static VideoByte fromJson(JSONObject object) {
        VideoByte video = new VideoByte();
        video.fill(object);
        return video;
    }

    public void fill(JSONObject object) {
        id = JsonUtils.getJsonValueFromKey(object, "id");
        title = JsonUtils.getJsonValueFromKey(object, "title");
        thumbnail = JsonUtils.getJsonValueFromKey(object, "question_image");
        String cdn = JsonUtils.getJsonValueFromKey(object, "video_cdn");
        String uploaded = JsonUtils.getJsonValueFromKey(object, "question_video");
        String backup = JsonUtils.getJsonValueFromKey(object, "backup_url");
        videoUrl = !cdn.isEmpty() ? cdn : !uploaded.isEmpty() ? uploaded : backup;
        storageUrl = !backup.isEmpty() ? backup : uploaded;
        viewCount = orZero(JsonUtils.getJsonValueFromKey(object, "view_count"));
        likesCount = orZero(JsonUtils.getJsonValueFromKey(object, "likes_count"));
        commentCount = orZero(JsonUtils.getJsonValueFromKey(object, "comment_count"));
        vbScore = JsonUtils.getJsonValueFromKey(object, "vb_score");
        duration = JsonUtils.getJsonValueFromKey(object, "media_duration");
        userId = JsonUtils.getJsonValueFromKey(object, "user_id");
        if (userId.isEmpty() && object.optJSONObject("user") != null) {
            userId = JsonUtils.getJsonValueFromKey(object.optJSONObject("user"), "id");
        }
    }

    private static String orZero(String value) {
        return value.isEmpty() ? "0" : value;
    }
}
