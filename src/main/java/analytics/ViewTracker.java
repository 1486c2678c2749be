package analytics;

import android.content.Context;

import com.dorvovik.dorvovik.Utils.Jarvis;

import models.Topic;

/**
 * Records that a feed video was seen (its playback started) as a vb_viewed event in Jarvis, one
 * row of the topic id and the time per call.
 */
public class ViewTracker {

    public static void recordView(Context context, Topic topic) {
        Jarvis.getInstance(context).setVb_viewed(topic.id);
    }

    private ViewTracker() {
    }
}
