// Stand-in for the Agora RTM SDK's client (io.agora.rtm.RtmClient), written for this project; it is not the
// library's code. There is no RTM server here: every client of the process shares one in-memory server. A
// peer message reaches the listener of the client logged in with that user id (else it fails as
// unreachable); channel attributes set are kept per channel and readable by every client; channel joins,
// leaves and messages reach the other members' channel listeners. Every callback runs on the next
// main-loop turn.
package io.agora.rtm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One in-memory server is shared by every client in the process: the static maps, guarded by LOCK,
 * hold the logins, the channel attributes and the joined channels. Each operation checks its
 * arguments and login state, updates the maps under LOCK, then queues its result and listener
 * calls on the main looper.
 */
public class RtmClient {

    static final Object LOCK = new Object();
    /** Logged-in clients by user id. */
    static final Map<String, RtmClient> LOGGED_IN = new HashMap<>();
    /** Channel attributes by channel id, in the order first set. */
    static final Map<String, LinkedHashMap<String, RtmChannelAttribute>> ATTRIBUTES = new HashMap<>();
    /** Joined channel objects by channel id, in join order. */
    static final Map<String, List<RtmChannel>> MEMBERS = new HashMap<>();

    private static final int ERR_NOT_LOGGED_IN = 102;
    private static final int ERR_INVALID_ARGUMENT = 3;

    private final RtmClientListener listener;
    private String userId;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener)
            throws Exception {
        if (context == null || TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("RtmClient.createInstance needs a context and an app id");
        }
        return new RtmClient(listener);
    }

    /**
     * Every callback is queued here on the main thread, whereas the real SDK calls its callbacks
     * on a thread of its own, not the UI thread.
     */
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static <T> void succeed(final ResultCallback<T> callback, final T result) {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }
    }

    static void fail(final ResultCallback<?> callback, final int code, final String description) {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new ErrorInfo(code, description));
                }
            });
        }
    }

    String getUserId() {
        synchronized (LOCK) {
            return userId;
        }
    }

    void connectionChanged(final int state, final int reason) {
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onConnectionStateChanged(state, reason);
                }
            });
        }
    }

    /** Logs in as {@code userId}; a client already logged in with that id is logged out (remote login). */
    public void login(String token, String userId, ResultCallback<Void> callback) {
        if (TextUtils.isEmpty(userId)) {
            fail(callback, RtmStatusCode.LoginError.LOGIN_ERR_INVALID_ARGUMENT, "invalid user id");
            return;
        }
        // The token is never read in this stub, whereas the real SDK sends it to the Agora server
        // to authenticate the login.
        RtmClient replaced;
        synchronized (LOCK) {
            if (this.userId != null) {
                fail(callback, RtmStatusCode.LoginError.LOGIN_ERR_ALREADY_LOGIN, "already logged in");
                return;
            }
            replaced = LOGGED_IN.put(userId, this);
            if (replaced != null) {
                replaced.userId = null;
            }
            this.userId = userId;
        }
        if (replaced != null) {
            replaced.leaveAllChannels();
            replaced.connectionChanged(RtmStatusCode.ConnectionState.CONNECTION_STATE_ABORTED,
                    RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_REMOTE_LOGIN);
        }
        connectionChanged(RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED,
                RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGIN_SUCCESS);
        succeed(callback, null);
    }

    /** Logs out, leaving every channel this client joined. */
    public void logout(ResultCallback<Void> callback) {
        synchronized (LOCK) {
            if (userId != null && LOGGED_IN.get(userId) == this) {
                LOGGED_IN.remove(userId);
            }
            userId = null;
        }
        leaveAllChannels();
        connectionChanged(RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED,
                RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGOUT);
        succeed(callback, null);
    }

    public RtmMessage createMessage() {
        return new RtmMessage("");
    }

    public RtmMessage createMessage(String text) {
        return new RtmMessage(text);
    }

    /** Delivers to the peer's client listener as onMessageReceived(message, thisUserId), then onSuccess. */
    public void sendMessageToPeer(final String peerId, RtmMessage message, SendMessageOptions options,
                                  ResultCallback<Void> callback) {
        final String from;
        final RtmClient peer;
        synchronized (LOCK) {
            from = userId;
            peer = peerId == null ? null : LOGGED_IN.get(peerId);
        }
        if (from == null) {
            fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (TextUtils.isEmpty(peerId)) {
            fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_INVALID_USERID, "invalid peer id");
            return;
        }
        if (message == null) {
            fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_INVALID_MESSAGE, "no message");
            return;
        }
        // The options are never read, so a peer who is not logged in always gets PEER_UNREACHABLE;
        // the real SDK can instead cache the message on its server when offline messaging is
        // enabled.
        if (peer == null) {
            fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_PEER_UNREACHABLE, "peer unreachable");
            return;
        }
        final RtmMessage delivered = message.deliveredCopy();
        if (peer.listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    peer.listener.onMessageReceived(delivered, from);
                }
            });
        }
        succeed(callback, null);
    }

    /** For each id: whether a client is logged in with it in this process. */
    public void queryPeersOnlineStatus(Set<String> peerIds, ResultCallback<Map<String, Boolean>> callback) {
        Map<String, Boolean> status = new HashMap<>();
        synchronized (LOCK) {
            if (userId == null) {
                fail(callback, ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            for (String id : peerIds) {
                status.put(id, LOGGED_IN.containsKey(id));
            }
        }
        succeed(callback, status);
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener channelListener) {
        if (TextUtils.isEmpty(channelId)) {
            return null;
        }
        return new RtmChannel(this, channelId, channelListener);
    }

    /** Sets or replaces each attribute, stamped with this user and the time. */
    public void addOrUpdateChannelAttributes(String channelId, List<RtmChannelAttribute> attributes,
                                             ChannelAttributeOptions options, ResultCallback<Void> callback) {
        if (TextUtils.isEmpty(channelId) || attributes == null) {
            fail(callback, ERR_INVALID_ARGUMENT, "invalid argument");
            return;
        }
        synchronized (LOCK) {
            if (userId == null) {
                fail(callback, ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            LinkedHashMap<String, RtmChannelAttribute> stored = ATTRIBUTES.get(channelId);
            if (stored == null) {
                stored = new LinkedHashMap<>();
                ATTRIBUTES.put(channelId, stored);
            }
            long now = System.currentTimeMillis();
            for (RtmChannelAttribute attribute : attributes) {
                RtmChannelAttribute copy = new RtmChannelAttribute(attribute.getKey(), attribute.getValue());
                copy.stamp(userId, now);
                stored.put(attribute.getKey(), copy);
            }
        }
        notifyAttributes(channelId, options);
        succeed(callback, null);
    }

    public void getChannelAttributes(String channelId, ResultCallback<List<RtmChannelAttribute>> callback) {
        getChannelAttributesByKeys(channelId, null, callback);
    }

    /** The attributes with the given keys (all of them when keys is null), in the order first set. */
    public void getChannelAttributesByKeys(String channelId, List<String> keys,
                                           ResultCallback<List<RtmChannelAttribute>> callback) {
        List<RtmChannelAttribute> result;
        synchronized (LOCK) {
            if (userId == null) {
                fail(callback, ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            result = attributesOf(channelId, keys);
        }
        succeed(callback, result);
    }

    public void deleteChannelAttributesByKeys(String channelId, List<String> keys,
                                              ChannelAttributeOptions options, ResultCallback<Void> callback) {
        synchronized (LOCK) {
            if (userId == null) {
                fail(callback, ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            LinkedHashMap<String, RtmChannelAttribute> stored = ATTRIBUTES.get(channelId);
            if (stored != null && keys != null) {
                for (String key : keys) {
                    stored.remove(key);
                }
            }
        }
        notifyAttributes(channelId, options);
        succeed(callback, null);
    }

    public void clearChannelAttributes(String channelId, ChannelAttributeOptions options,
                                       ResultCallback<Void> callback) {
        synchronized (LOCK) {
            if (userId == null) {
                fail(callback, ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            ATTRIBUTES.remove(channelId);
        }
        notifyAttributes(channelId, options);
        succeed(callback, null);
    }

    /** Logs out (leaving its channels) without callbacks to this client; it is not used afterwards. */
    public void release() {
        synchronized (LOCK) {
            if (userId != null && LOGGED_IN.get(userId) == this) {
                LOGGED_IN.remove(userId);
            }
            userId = null;
        }
        leaveAllChannels();
    }

    private void leaveAllChannels() {
        List<RtmChannel> mine = new ArrayList<>();
        synchronized (LOCK) {
            for (List<RtmChannel> members : MEMBERS.values()) {
                for (RtmChannel channel : members) {
                    if (channel.getClient() == this) {
                        mine.add(channel);
                    }
                }
            }
        }
        for (RtmChannel channel : mine) {
            channel.release();
        }
    }

    static List<RtmChannelAttribute> attributesOf(String channelId, List<String> keys) {
        List<RtmChannelAttribute> result = new ArrayList<>();
        LinkedHashMap<String, RtmChannelAttribute> stored = ATTRIBUTES.get(channelId);
        if (stored != null) {
            for (RtmChannelAttribute attribute : stored.values()) {
                if (keys == null || keys.contains(attribute.getKey())) {
                    result.add(attribute.copy());
                }
            }
        }
        return result;
    }

    /** With notification asked for, every member of the channel gets the full attribute list. */
    private static void notifyAttributes(String channelId, ChannelAttributeOptions options) {
        if (options == null || !options.getEnableNotificationToChannelMembers()) {
            return;
        }
        List<RtmChannel> members;
        synchronized (LOCK) {
            List<RtmChannel> joined = MEMBERS.get(channelId);
            members = joined == null ? new ArrayList<RtmChannel>() : new ArrayList<>(joined);
        }
        for (final RtmChannel member : members) {
            final List<RtmChannelAttribute> list;
            synchronized (LOCK) {
                list = attributesOf(channelId, null);
            }
            member.deliver(new RtmChannel.Delivery() {
                @Override
                public void to(RtmChannelListener listener) {
                    listener.onAttributesUpdated(list);
                }
            });
        }
    }
}
