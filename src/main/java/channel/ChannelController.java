/*
 * Keeps one RtmClient, at most one joined channel and the user id signed in with. The client is
 * created with this object as its client listener, and each client event is forwarded to the
 * registered listeners. If creation fails, rtmClient stays null and every method taking a callback
 * reports an ERR_NOT_INITIALIZED failure to it instead of calling the client. joinChannel releases
 * the previous channel before creating the next, and release signs out, drops the listeners and
 * frees the client.
 */
package channel;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtm.ChannelAttributeOptions;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;
import timber.log.Timber;

/**
 * The messaging side of a live room, held once by the application: the RTM client (signed in with
 * the user's id), the room's message channel, peer messages (co-host requests and invites) and the
 * room's channel attributes. Peer messages and connection changes go to every registered
 * RtmClientListener.
 */
public class ChannelController implements RtmClientListener {

    private static final String TAG = "ChannelController";
    /** Error code reported when the messaging client could not be created. */
    public static final int ERR_NOT_INITIALIZED = 101;

    /**
     * CopyOnWriteArrayList lets the forwarding loops run while listeners are added or removed,
     * even from inside a callback; addListener keeps duplicates out.
     */
    private final List<RtmClientListener> listeners = new CopyOnWriteArrayList<>();
    private RtmClient rtmClient;
    private RtmChannel channel;
    private String channelId;
    private String userId;

    public ChannelController(Context context, String appId) {
        try {
            // A failure is only logged, leaving rtmClient null so the controller is still built
            // and its methods fail through their callbacks.
            rtmClient = RtmClient.createInstance(context, appId, this);
        } catch (Exception e) {
            Timber.tag(TAG).e("RtmClient.createInstance failed %s", e.toString());
        }
    }

    public RtmClient getRtmClient() {
        return rtmClient;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getUserId() {
        return userId;
    }

    public void addListener(RtmClientListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RtmClientListener listener) {
        listeners.remove(listener);
    }

    /**
     * Signs in with the user's id; already signed in with it counts as success.
     */
    public void login(final String id, final ResultCallback<Void> callback) {
        if (rtmClient == null) {
            callback.onFailure(new ErrorInfo(ERR_NOT_INITIALIZED, "messaging is not available"));
            return;
        }
        // A repeat login with the current id succeeds at once without contacting the service;
        // userId is set only in the success callback below.
        if (id.equals(userId)) {
            callback.onSuccess(null);
            return;
        }
        // A different id signs the old one out first; userId is cleared right after the logout
        // request, without waiting for its result.
        if (userId != null) {
            rtmClient.logout(null);
            userId = null;
        }
        rtmClient.login(null, id, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                userId = id;
                callback.onSuccess(responseInfo);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                callback.onFailure(errorInfo);
            }
        });
    }

    public void logout() {
        // The channel is left before signing out; userId is cleared even when there is no client.
        leaveChannel();
        if (rtmClient != null && userId != null) {
            rtmClient.logout(null);
        }
        userId = null;
    }

    /**
     * Joins the room's message channel (leaving any other first); the listener hears its members,
     * messages and attribute changes.
     */
    public void joinChannel(String id, RtmChannelListener listener, ResultCallback<Void> callback) {
        if (rtmClient == null) {
            callback.onFailure(new ErrorInfo(ERR_NOT_INITIALIZED, "messaging is not available"));
            return;
        }
        // Releasing the old channel first keeps a single channel object; channelId is set before
        // the join result arrives.
        leaveChannel();
        channelId = id;
        channel = rtmClient.createChannel(id, listener);
        channel.join(callback);
    }

    public void leaveChannel() {
        if (channel != null) {
            channel.release();
        }
        // Clearing channelId makes addOrUpdateChannelAttributes fail until the next join.
        channel = null;
        channelId = null;
    }

    public RtmMessage createMessage(String text) {
        return rtmClient.createMessage(text);
    }

    public void sendChannelMessage(String text, ResultCallback<Void> callback) {
        // Needs a joined channel; the text is wrapped in a new client message before sending.
        if (channel == null) {
            callback.onFailure(new ErrorInfo(ERR_NOT_INITIALIZED, "not in a channel"));
            return;
        }
        channel.sendMessage(createMessage(text), callback);
    }

    public void sendPeerMessage(String peerId, RtmMessage message, ResultCallback<Void> callback) {
        if (rtmClient == null) {
            callback.onFailure(new ErrorInfo(ERR_NOT_INITIALIZED, "messaging is not available"));
            return;
        }
        SendMessageOptions options = new SendMessageOptions();
        // With offline messaging off, a message to a peer who is not online is not kept for later
        // delivery.
        options.enableOfflineMessaging = false;
        rtmClient.sendMessageToPeer(peerId, message, options, callback);
    }

    public void getMembers(ResultCallback<List<io.agora.rtm.RtmChannelMember>> callback) {
        if (channel == null) {
            callback.onFailure(new ErrorInfo(ERR_NOT_INITIALIZED, "not in a channel"));
            return;
        }
        channel.getMembers(callback);
    }

    /**
     * Sets attributes of the current channel, telling its members.
     */
    public void addOrUpdateChannelAttributes(Map<String, String> values, ResultCallback<Void> callback) {
        // Each map entry becomes one attribute, e.g. {"host": "42"} gives one attribute with key
        // host; the true option is what makes the service notify the channel's members.
        if (rtmClient == null || channelId == null) {
            callback.onFailure(new ErrorInfo(ERR_NOT_INITIALIZED, "not in a channel"));
            return;
        }
        List<RtmChannelAttribute> attributes = new ArrayList<>();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            attributes.add(new RtmChannelAttribute(entry.getKey(), entry.getValue()));
        }
        rtmClient.addOrUpdateChannelAttributes(channelId, attributes, new ChannelAttributeOptions(true), callback);
    }

    public void getChannelAttributes(String id, ResultCallback<List<RtmChannelAttribute>> callback) {
        // Unlike the attribute update, this takes any channel id and needs no joined channel.
        if (rtmClient == null) {
            callback.onFailure(new ErrorInfo(ERR_NOT_INITIALIZED, "messaging is not available"));
            return;
        }
        rtmClient.getChannelAttributes(id, callback);
    }

    public void release() {
        // logout runs while rtmClient is still set so it can leave and sign out; afterwards every
        // callback method fails with ERR_NOT_INITIALIZED.
        logout();
        listeners.clear();
        if (rtmClient != null) {
            rtmClient.release();
        }
        rtmClient = null;
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        Timber.tag(TAG).d("onConnectionStateChanged %s %s", state, reason);
        // Each event reaches the listeners in the order they were added.
        for (RtmClientListener listener : listeners) {
            listener.onConnectionStateChanged(state, reason);
        }
    }

    @Override
    public void onMessageReceived(RtmMessage message, String peerId) {
        for (RtmClientListener listener : listeners) {
            listener.onMessageReceived(message, peerId);
        }
    }

    @Override
    public void onTokenExpired() {
        for (RtmClientListener listener : listeners) {
            listener.onTokenExpired();
        }
    }

    @Override
    public void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus) {
        for (RtmClientListener listener : listeners) {
            listener.onPeersOnlineStatusChanged(peersStatus);
        }
    }
}
