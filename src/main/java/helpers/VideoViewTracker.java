package helpers;

import android.content.Context;

import com.dorvovik.dorvovik.Utils.Jarvis;

import models.VideoByte;

/**
 * Records that a Clips video was seen (its playback started) as a vb_viewed event in Jarvis, one
 * row of the video id and the time per call.
 */
public class VideoViewTracker {

    public static void trackView(Context context, VideoByte video) {
        Jarvis.getInstance(context).setVb_viewed(video.id);
    }

    private VideoViewTracker() {
    }
}
