package com.dorvovik.dorvovik.following_for_you;

import com.google.android.exoplayer2.ExoPlayer;

/**
 * Playback state shared by the feed screens. While activePlayer is set (a For You player that
 * loops its video), a feed that reaches the end of its video rewinds and pauses instead of moving
 * on. Null by default.
 */
public class ForYouState {

    public static ExoPlayer activePlayer = null;

    private ForYouState() {
    }
}
