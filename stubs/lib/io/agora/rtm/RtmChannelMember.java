// Stand-in for the Agora RTM SDK's channel member (io.agora.rtm.RtmChannelMember), written for this project;
// it is not the library's code.
package io.agora.rtm;

public class RtmChannelMember {

    private final String userId;
    private final String channelId;

    RtmChannelMember(String userId, String channelId) {
        this.userId = userId;
        this.channelId = channelId;
    }

    public String getUserId() {
        return userId;
    }

    public String getChannelId() {
        return channelId;
    }

    @Override
    public String toString() {
        return "RtmChannelMember{userId='" + userId + "', channelId='" + channelId + "'}";
    }
}
