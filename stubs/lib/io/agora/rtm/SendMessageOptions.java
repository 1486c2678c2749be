// Stand-in for the Agora RTM SDK's send options (io.agora.rtm.SendMessageOptions), written for this project;
// it is not the library's code. Kept for the call shape; the in-memory client has no offline store.
package io.agora.rtm;

public class SendMessageOptions {
    public boolean enableOfflineMessaging;
    public boolean enableHistoricalMessaging;
}
