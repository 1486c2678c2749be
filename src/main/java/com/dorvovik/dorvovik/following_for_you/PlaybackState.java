package com.dorvovik.dorvovik.following_for_you;

import home.FeedItem;

/**
 * Playback state of the home screen's Clips tab. While repeatItem is set, the item that ends is
 * rewound and held instead of the list moving on. Null by default.
 */
public class PlaybackState {

    public static FeedItem repeatItem = null;

    private PlaybackState() {
    }
}
