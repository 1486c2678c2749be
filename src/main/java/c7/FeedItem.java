package c7;

import java.io.Serializable;

/**
 * One page of the vertical video feed: a video topic (type 102, v6.Topic) or a sponsored video
 * (type 101, c7.AdItem). Items travel between screens as Serializable intent extras.
 */
public interface FeedItem extends Serializable {

    int TYPE_AD = 101;
    int TYPE_TOPIC = 102;

    int getItemType();
}
