// Stand-in for the Agora RTM SDK's channel (io.agora.rtm.RtmChannel), written for this project; it is not the
// library's code. Membership lives in RtmClient's in-memory server: joining or leaving tells the other
// members (onMemberJoined / onMemberLeft, then onMemberCountUpdated to all), and a channel message reaches
// every other member's listener. Callbacks run on the next main-loop turn.
package io.agora.rtm;

import java.util.ArrayList;
import java.util.List;

public class RtmChannel {

    interface Delivery {
        void to(RtmChannelListener listener);
    }

    private static final int ERR_NOT_LOGGED_IN = 102;
    private static final int ERR_NOT_IN_CHANNEL = 5;

    private final RtmClient client;
    private final String channelId;
    private final RtmChannelListener listener;
    private String memberUserId;

    RtmChannel(RtmClient client, String channelId, RtmChannelListener listener) {
        this.client = client;
        this.channelId = channelId;
        this.listener = listener;
    }

    public String getId() {
        return channelId;
    }

    void deliver(final Delivery delivery) {
        if (listener != null) {
            RtmClient.post(new Runnable() {
                @Override
                public void run() {
                    delivery.to(listener);
                }
            });
        }
    }

    public void join(ResultCallback<Void> callback) {
        String userId = client.getUserId();
        if (userId == null) {
            RtmClient.fail(callback, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<RtmChannel> others;
        int count;
        synchronized (RtmClient.LOCK) {
            List<RtmChannel> members = RtmClient.MEMBERS.get(channelId);
            if (members == null) {
                members = new ArrayList<>();
                RtmClient.MEMBERS.put(channelId, members);
            }
            if (members.contains(this)) {
                RtmClient.succeed(callback, null);
                return;
            }
            others = new ArrayList<>(members);
            members.add(this);
            memberUserId = userId;
            count = members.size();
        }
        RtmClient.succeed(callback, null);
        final RtmChannelMember joined = new RtmChannelMember(userId, channelId);
        for (RtmChannel other : others) {
            other.deliver(new Delivery() {
                @Override
                public void to(RtmChannelListener l) {
                    l.onMemberJoined(joined);
                }
            });
        }
        announceCount(count);
    }

    public void leave(ResultCallback<Void> callback) {
        if (!leaveChannel()) {
            RtmClient.fail(callback, ERR_NOT_IN_CHANNEL, "not in the channel");
            return;
        }
        RtmClient.succeed(callback, null);
    }

    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        sendMessage(message, null, callback);
    }

    /**
     * The options are ignored, and no size or rate limit is checked here; the library refuses
     * channel messages over 32 KB and limits how many may be sent per second.
     */
    public void sendMessage(RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        List<RtmChannel> others;
        final String from;
        synchronized (RtmClient.LOCK) {
            List<RtmChannel> members = RtmClient.MEMBERS.get(channelId);
            if (members == null || !members.contains(this)) {
                RtmClient.fail(callback, ERR_NOT_IN_CHANNEL, "not in the channel");
                return;
            }
            others = new ArrayList<>(members);
            others.remove(this);
            from = memberUserId;
        }
        final RtmChannelMember sender = new RtmChannelMember(from, channelId);
        for (RtmChannel other : others) {
            final RtmMessage delivered = message.deliveredCopy();
            other.deliver(new Delivery() {
                @Override
                public void to(RtmChannelListener l) {
                    l.onMessageReceived(delivered, sender);
                }
            });
        }
        RtmClient.succeed(callback, null);
    }

    public void getMembers(ResultCallback<List<RtmChannelMember>> callback) {
        List<RtmChannelMember> result = new ArrayList<>();
        synchronized (RtmClient.LOCK) {
            List<RtmChannel> members = RtmClient.MEMBERS.get(channelId);
            if (members == null || !members.contains(this)) {
                RtmClient.fail(callback, ERR_NOT_IN_CHANNEL, "not in the channel");
                return;
            }
            for (RtmChannel member : members) {
                result.add(new RtmChannelMember(member.memberUserId, channelId));
            }
        }
        RtmClient.succeed(callback, result);
    }

    /** Leaves (telling the other members) if joined; the channel is not used afterwards. */
    public void release() {
        leaveChannel();
    }

    RtmClient getClient() {
        return client;
    }

    private boolean leaveChannel() {
        List<RtmChannel> others;
        String userId;
        int count;
        synchronized (RtmClient.LOCK) {
            List<RtmChannel> members = RtmClient.MEMBERS.get(channelId);
            if (members == null || !members.remove(this)) {
                return false;
            }
            if (members.isEmpty()) {
                RtmClient.MEMBERS.remove(channelId);
            }
            others = new ArrayList<>(members);
            userId = memberUserId;
            memberUserId = null;
            count = members.size();
        }
        final RtmChannelMember left = new RtmChannelMember(userId, channelId);
        for (RtmChannel other : others) {
            other.deliver(new Delivery() {
                @Override
                public void to(RtmChannelListener l) {
                    l.onMemberLeft(left);
                }
            });
        }
        for (RtmChannel other : others) {
            final int c = count;
            other.deliver(new Delivery() {
                @Override
                public void to(RtmChannelListener l) {
                    l.onMemberCountUpdated(c);
                }
            });
        }
        return true;
    }

    private void announceCount(final int count) {
        List<RtmChannel> members;
        synchronized (RtmClient.LOCK) {
            List<RtmChannel> joined = RtmClient.MEMBERS.get(channelId);
            members = joined == null ? new ArrayList<RtmChannel>() : new ArrayList<>(joined);
        }
        for (RtmChannel member : members) {
            member.deliver(new Delivery() {
                @Override
                public void to(RtmChannelListener l) {
                    l.onMemberCountUpdated(count);
                }
            });
        }
    }
}
