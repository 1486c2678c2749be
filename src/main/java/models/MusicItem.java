package models;

import java.io.Serializable;

/**
 * A music track chosen for a recording. path is the track's file path or URL, type where it comes
 * from ("library" or "local"). Serializable so it travels in the "music_item" extra.
 */
public class MusicItem implements Serializable {
    public String musicId;
    public String name;
    public String authorName;
    public String imageUrl;
    public String path;
    public String type;

    public String getAuthorName() {
        return authorName;
    }

    @Override
    public String toString() {
        return "MusicItem{musicId='" + musicId + "', name='" + name + "', path='" + path + "', type='" + type + "'}";
    }
}
