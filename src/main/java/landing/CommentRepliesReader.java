/*
 * Builds a Comment from one entry of a comments page; CommentPages.addPage calls parseComment for
 * each object in a page's results array.
 */
package landing;

import com.dorvovik.dorvovik.Utils.JsonUtils;

import org.json.JSONObject;

import models.Comment;

/**
 * Reads the comment replies of the landing screen.
 */
public class CommentRepliesReader {

    /**
     * Reads one comment: {"id", "topic", "comment", "comment_html", "date", "likes_count",
     * "gify_details", "user": {"id", "username", "userprofile": {"name", "profile_pic"}}}. Missing
     * keys leave the field empty.
     */
    public static Comment parseComment(JSONObject json) {
        Comment comment = new Comment();
        comment.id = JsonUtils.getIntegerValueFromJsonKey(json, "id");
        comment.topicId = JsonUtils.getIntegerValueFromJsonKey(json, "topic");
        comment.comment = JsonUtils.getJsonValueFromKey(json, "comment");
        comment.commentHtml = JsonUtils.getJsonValueFromKey(json, "comment_html");
        comment.date = JsonUtils.getJsonValueFromKey(json, "date");
        comment.likesCount = JsonUtils.getIntegerValueFromJsonKey(json, "likes_count");
        String gif = JsonUtils.getJsonValueFromKey(json, "gify_details");
        // A GIF value that is the empty object "{}" is stored as empty text, so a comment without
        // a GIF has blank gifDetails.
        comment.gifDetails = gif.equals("{}") ? "" : gif;
        // optJSONObject gives null when user or userprofile is absent or not an object, which
        // leaves those fields at their Comment defaults.
        JSONObject user = json.optJSONObject("user");
        if (user != null) {
            // The user id is read as text, unlike the comment and topic ids above.
            comment.userId = JsonUtils.getJsonValueFromKey(user, "id");
            comment.username = JsonUtils.getJsonValueFromKey(user, "username");
            JSONObject profile = user.optJSONObject("userprofile");
            if (profile != null) {
                comment.name = JsonUtils.getJsonValueFromKey(profile, "name");
                comment.profilePic = JsonUtils.getJsonValueFromKey(profile, "profile_pic");
            }
        }
        return comment;
    }

    private CommentRepliesReader() {
    }
}
