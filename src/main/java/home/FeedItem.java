package home;

import java.io.Serializable;

/**
 * One item of the home screen's Clips feed: a video (type 102, models.VideoByte) or a sponsored
 * video (type 101, home.AdItem). Items travel in the "video_bytes" intent extra, so they are
 * Serializable.
 */
public interface FeedItem extends Serializable {

    int TYPE_AD = 101;
    int TYPE_VIDEO = 102;

    int getItemType();
}
