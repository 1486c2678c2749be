package data;

import java.io.Serializable;

/**
 * A sound as the "use audio" page (UseAudioPage) shows it: its id, title, author, picture and
 * the URL of the audio. Serializable so it travels in the "music_item" extra.
 */
public class MusicItem implements Serializable {
    public String id;
    public String title;
    public String author;
    public String imageUrl;
    public String audioUrl;

    public String getAuthor() {
        return author;
    }

    /** The same sound as the recorder's music item, from the library. */
    public models.MusicItem toRecorderItem() {
        models.MusicItem item = new models.MusicItem();
        item.musicId = id;
        item.name = title;
        item.authorName = author;
        item.imageUrl = imageUrl;
        item.path = audioUrl;
        item.type = "library";
        return item;
    }

    @Override
    public String toString() {
        return "MusicItem{id='" + id + "', title='" + title + "', audioUrl='" + audioUrl + "'}";
    }
}
