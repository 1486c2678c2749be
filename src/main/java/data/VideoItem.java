package data;

import java.io.Serializable;

/**
 * A video made with a sound, as the videos of the "use audio" page list it. The field names are
 * the backend's JSON keys (read with Gson): id, title, question_image (thumbnail),
 * question_video and video_cdn (the video), view_count and likes_count.
 */
public class VideoItem implements Serializable {
    public String id;
    public String title;
    public String question_image;
    public String question_video;
    public String video_cdn;
    public String view_count;
    public String likes_count;
}
