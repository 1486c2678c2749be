package landing;

import java.io.Serializable;

/**
 * One page of the vertical video feed: a video topic (type 102, models.Topic) or a sponsored video
 * (type 101, landing.AdItem). Items travel between screens as Serializable intent extras.
 */
public interface FeedItem extends Serializable {

    int TYPE_AD = 101;
    int TYPE_TOPIC = 102;

    int getItemType();
}
