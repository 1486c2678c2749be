package models;

import java.io.Serializable;

/**
 * One comment on a video topic, as the landing screen's comment list shows it. isLiked is set by
 * the screen from the ids the user liked; isSelected marks the row picked by a long press.
 */
public class Comment implements Serializable {

    public int id;
    public int topicId;
    public String comment = "";
    public String commentHtml = "";
    public String date = "";
    public int likesCount;
    public String userId = "";
    public String username = "";
    public String name = "";
    public String profilePic = "";
    /**
     * The "gify_details" of a GIF comment ({"id", "type"} as JSON text), "" for a text comment.
     */
    public String gifDetails = "";
    public boolean isLiked;
    public boolean isSelected;
}
