// Stand-in for the Agora RTM SDK's channel-attribute options (io.agora.rtm.ChannelAttributeOptions), written
// for this project; it is not the library's code.
package io.agora.rtm;

public class ChannelAttributeOptions {

    private boolean enableNotificationToChannelMembers;

    public ChannelAttributeOptions() {
    }

    public ChannelAttributeOptions(boolean enableNotificationToChannelMembers) {
        this.enableNotificationToChannelMembers = enableNotificationToChannelMembers;
    }

    public boolean getEnableNotificationToChannelMembers() {
        return enableNotificationToChannelMembers;
    }

    public void setEnableNotificationToChannelMembers(boolean enable) {
        this.enableNotificationToChannelMembers = enable;
    }
}
