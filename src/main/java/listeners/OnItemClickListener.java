package listeners;

import models.VideoItem;

/**
 * A video of the gallery grid was tapped.
 */
public interface OnItemClickListener {
    void toggleVideoSelection(VideoItem mediaItem);
}
