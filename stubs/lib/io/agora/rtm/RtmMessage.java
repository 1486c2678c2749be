// Stand-in for the Agora RTM SDK's message (io.agora.rtm.RtmMessage), written for this project; it is not the
// library's code. A text message made by RtmClient.createMessage; the copy a receiver gets carries the time
// the in-memory server took it.
package io.agora.rtm;

public class RtmMessage {

    private String text;
    private long serverReceivedTs;

    RtmMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getServerReceivedTs() {
        return serverReceivedTs;
    }

    RtmMessage deliveredCopy() {
        RtmMessage copy = new RtmMessage(text);
        copy.serverReceivedTs = System.currentTimeMillis();
        return copy;
    }

    @Override
    public String toString() {
        return "RtmMessage{text='" + text + "'}";
    }
}
