/*
 * Maps one comment JSON object to a Comment. Top-level ids, counts and text go through JsonUtils,
 * the author id comes from the nested "user" object, and the author details come from
 * "user.userprofile" via UserUtils. A JSONException is printed, and the Comment is returned as far
 * as it was filled.
 */
package com.dorvovik.dorvovik.Utils;

import com.dorvovik.dorvovik.data.Comment;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentUtils {
    public static Comment getCommentFromJson(JSONObject jsonComment){
        Comment comment = new Comment();
        comment.setRandomNumber(0);

        try {
            JSONObject dataUser = jsonComment.getJSONObject("user");
            comment.setId(JsonUtils.getIntegerValueFromJsonKey(jsonComment, "id"));
            comment.setUser(JsonUtils.getIntegerValueFromJsonKey(dataUser, "id"));
            comment.setModified_count(JsonUtils.getIntegerValueFromJsonKey(jsonComment, "modified_count"));
            comment.setLikes_count(JsonUtils.getIntegerValueFromJsonKey(jsonComment, "likes_count"));
            comment.setTopic(JsonUtils.getIntegerValueFromJsonKey(jsonComment, "topic"));
            comment.setComment(JsonUtils.getStringValueFromJsonKey(jsonComment, "comment"));
            comment.setComment_html(JsonUtils.getStringValueFromJsonKey(jsonComment, "comment_html"));
            comment.setDate(JsonUtils.getStringValueFromJsonKey(jsonComment, "date"));
            comment.setLanguage_id(JsonUtils.getStringValueFromJsonKey(jsonComment, "language_id"));

            // A missing "userprofile" leaves only the user details unset; a missing "user" throws
            // before any field is set.
            JSONObject jsonUser = dataUser.getJSONObject("userprofile");
            comment.setUserDetails(UserUtils.getUserDetailsFromJson(jsonUser));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return comment;
    }
}
