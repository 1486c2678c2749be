// Stand-in for the Agora RTM SDK's channel listener (io.agora.rtm.RtmChannelListener), written for this
// project; it is not the library's code. Each callback has an empty default. The image/file message
// callbacks of the SDK are not part of this stand-in.
package io.agora.rtm;

import java.util.List;

public interface RtmChannelListener {

    default void onMemberCountUpdated(int memberCount) {
    }

    default void onAttributesUpdated(List<RtmChannelAttribute> attributeList) {
    }

    default void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
    }

    default void onMemberJoined(RtmChannelMember member) {
    }

    default void onMemberLeft(RtmChannelMember member) {
    }
}
