package models;

/**
 * One device video in the gallery grid. uri is the video's file path (it contains the folder
 * name), imagePath what the thumbnail is loaded from and what the selection is keyed by.
 */
public class VideoItem {
    public String uri;
    public String imagePath;
    public String name;
    public String folderName;
    public long durationMillis;
}
