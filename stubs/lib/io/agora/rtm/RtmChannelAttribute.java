// Stand-in for the Agora RTM SDK's channel attribute (io.agora.rtm.RtmChannelAttribute), written for this
// project; it is not the library's code. A key/value pair with who last set it and when.
package io.agora.rtm;

public class RtmChannelAttribute {

    private String key;
    private String value;
    private String lastUpdateUserId;
    private long lastUpdateTs;

    public RtmChannelAttribute() {
    }

    public RtmChannelAttribute(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLastUpdateUserId() {
        return lastUpdateUserId;
    }

    public long getLastUpdateTs() {
        return lastUpdateTs;
    }

    RtmChannelAttribute copy() {
        RtmChannelAttribute copy = new RtmChannelAttribute(key, value);
        copy.lastUpdateUserId = lastUpdateUserId;
        copy.lastUpdateTs = lastUpdateTs;
        return copy;
    }

    void stamp(String userId, long ts) {
        this.lastUpdateUserId = userId;
        this.lastUpdateTs = ts;
    }

    @Override
    public String toString() {
        return "RtmChannelAttribute{key='" + key + "', value='" + value + "', lastUpdateUserId='"
                + lastUpdateUserId + "', lastUpdateTs=" + lastUpdateTs + "}";
    }
}
