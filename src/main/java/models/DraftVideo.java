package models;

/**
 * One saved draft as stored in Paper under "saved_draft_videos" (one JSON object per draft).
 */
public class DraftVideo {
    public String id;
    public String title;
    public String categoryId;
    public String categoryLang;
    public String hashtags;
    public String lang;
    public String videoFile;
    public String thumbnailFile;
    public String duration;
    public int thumbWidth;
    public int thumbHeight;
    public String audioPath;
    public String emoji;
    public String filter;
    public boolean isFromRecording;
}
