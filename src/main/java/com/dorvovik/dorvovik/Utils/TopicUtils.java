package com.dorvovik.dorvovik.Utils;

import android.content.Context;

import com.dorvovik.dorvovik.data.Topic;

public class TopicUtils {

    /**
     * Records that the video byte was seen (its playback started) as a vb_viewed event in Jarvis:
     * one row of the topic id and the current time per call.
     */
    public static void vbSeen(Context context, Topic topic) {
        Jarvis.getInstance(context).setVb_viewed(topic.getId());
    }
}
