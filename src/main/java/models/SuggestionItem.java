package models;

/**
 * One row of the comment box's suggestions: a hashtag (TYPE_HASHTAG, text without '#') or a user
 * to mention (TYPE_MENTION, text is the username without '@').
 */
public class SuggestionItem {

    public static final int TYPE_HASHTAG = 0;
    public static final int TYPE_MENTION = 1;

    public int type;
    public String text = "";
    public String name = "";
    public String profilePic = "";

    public SuggestionItem(int type, String text) {
        this.type = type;
        this.text = text;
    }
}
