// Stand-in for the Agora RTM SDK's client listener (io.agora.rtm.RtmClientListener), written for this project;
// it is not the library's code. Each callback has an empty default. The image/file message and media
// progress callbacks of the SDK are not part of this stand-in.
package io.agora.rtm;

import java.util.Map;

public interface RtmClientListener {

    default void onConnectionStateChanged(int state, int reason) {
    }

    /** A peer message sent to this client's user by {@code peerId}. */
    default void onMessageReceived(RtmMessage message, String peerId) {
    }

    default void onTokenExpired() {
    }

    default void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus) {
    }
}
