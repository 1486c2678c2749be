/*
 * Registers request handlers on the Backend for live rooms, gifts, rankings, host insights and
 * one-to-one chats. Each handler edits the records it finds in the shared state directly. register
 * first adds any missing lists and maps, so later getAsJsonArray and getAsJsonObject calls on them
 * find something. It adds get_scheduled_live only when no handler is registered for that path yet.
 * Handlers wrapped by signedIn answer 401 when the request carries no known user. Otherwise they
 * receive that user's record, whose userprofile createRoom and end update.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import stubs.StubServer.Reply;
import stubs.StubServer.Request;

/**
 * Stand-in for the app's backend (part of the stub backend, not a library stand-in): the endpoints of live video, chat, leaderboard and insights.
 * Handlers read and write {@link Backend#state}; each reply is computed from it and the request.
 * <ul>
 * <li>"live_streams" [{id, user_id, title, thumbnail, channel_name, viewer_count, viewer_ids, start_time, started_at,
 * ended_at, status live|ended|upcoming}]: the rooms (the same list the home's live tabs read). While a room is live its
 * host's userprofile has is_live and live_id (read by get_live_event). A viewer is among viewer_ids from join_room to leave_room.</li>
 * <li>"gifts" the catalog; "live_gifts" [{live_id, from, to, gift_id, diamonds, beans, at}] the gifts sent; "wallets"
 * {user id: {diamonds, beans}} the balances a gift moves (diamonds come only from the earnings endpoints or a test).</li>
 * <li>"chats" [{id, members, created_at, last_msg, last_msg_at, last_seen {user id: ms}}], "chat_messages" [{id,
 * chat_id, sender_id, type, content, url, created_at}], "user_status" {user id: {is_online, at}}.</li>
 * <li>"scheduled_lives" [{user_id, id, title, start_time}], read by get_scheduled_live (times in epoch ms).</li>
 * </ul>
 */
final class LiveEndpoints {
    private LiveEndpoints() {
    }

    private interface Handler {
        Reply apply(Backend b, Request req, JsonObject me);
    }

    static void register(Backend b) {
        for (String list : new String[] {"live_streams", "gifts", "live_gifts", "chats", "chat_messages", "scheduled_lives", "token_locations"}) {
            if (!b.state.has(list)) {
                b.state.add(list, new JsonArray());
            }
        }
        for (String map : new String[] {"wallets", "user_status"}) {
            if (!b.state.has(map)) {
                b.state.add(map, new JsonObject());
            }
        }
        b.endpoint("live/create_room", signedIn(b, LiveEndpoints::createRoom));
        b.endpoint("live/join_room", signedIn(b, LiveEndpoints::joinRoom));
        b.endpoint("live/leave_room", signedIn(b, LiveEndpoints::leaveRoom));
        b.endpoint("live/end_room", signedIn(b, LiveEndpoints::endRoom));
        b.endpoint("live/gifts", signedIn(b, (bb, req, me) -> {
            JsonObject reply = Backend.obj("gifts", b.state.getAsJsonArray("gifts"));
            reply.addProperty("diamonds", String.valueOf(wallet(b, me).get("diamonds").getAsLong()));
            return b.ok(reply);
        }));
        b.endpoint("live/send_gift", signedIn(b, LiveEndpoints::sendGift));
        b.endpoint("live/leaderboard", req -> {
            JsonObject reply = Backend.obj("streamers", ranking(b, "to", "beans"));
            reply.add("gifters", ranking(b, "from", "diamonds"));
            return b.ok(reply);
        });
        b.endpoint("live/insights", signedIn(b, LiveEndpoints::insights));
        b.endpoint("update_token_location", req -> {
            JsonObject row = new JsonObject();
            req.params.forEach(row::addProperty);
            JsonObject me = b.userOf(req);
            row.addProperty("user", me == null ? 0 : id(me));
            b.state.getAsJsonArray("token_locations").add(row);
            return b.ok(Backend.obj("message", "Success"));
        });
        if (b.endpointOf("get_scheduled_live") == null) {
            b.endpoint("get_scheduled_live", req -> b.ok(Backend.obj("scheduled_live", nextScheduled(b, req.param("user_id", "")))));
        }

        b.endpoint("chat/update_status", signedIn(b, (bb, req, me) -> {
            JsonObject status = Backend.obj("is_online", req.param("is_online", "false"));
            status.addProperty("at", System.currentTimeMillis());
            b.state.getAsJsonObject("user_status").add(String.valueOf(id(me)), status);
            return b.ok(Backend.obj("message", "Success"));
        }));
        b.endpoint("chat/list", signedIn(b, LiveEndpoints::chatList));
        b.endpoint("chat/suggested_users", signedIn(b, LiveEndpoints::suggestedUsers));
        b.endpoint("chat/users", signedIn(b, (bb, req, me) -> {
            JsonArray users = new JsonArray();
            for (String id : req.param("ids", "").split(",")) {
                JsonObject user = userById(b, id.trim());
                if (user != null) {
                    users.add(chatUser(user));
                }
            }
            return b.ok(Backend.obj("users", users));
        }));
        b.endpoint("chat/open", signedIn(b, LiveEndpoints::openChat));
        b.endpoint("chat/messages", signedIn(b, LiveEndpoints::messages));
        b.endpoint("chat/send_message", signedIn(b, LiveEndpoints::sendMessage));
    }

    // ---- live rooms ---------------------------------------------------------------------------------

    /** A new room of the signed-in host, live now; a room of theirs still live is ended first. */
    private static Reply createRoom(Backend b, Request req, JsonObject me) {
        String title = req.param("title", "").trim();
        if (title.isEmpty()) {
            return Reply.json(400, "{\"detail\":\"A title is required.\"}");
        }
        for (JsonElement e : rooms(b)) {
            JsonObject room = e.getAsJsonObject();
            if (room.get("user_id").getAsInt() == id(me) && "live".equals(str(room, "status"))) {
                end(b, room);
            }
        }
        int id = 700;
        for (JsonElement e : rooms(b)) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
        }
        long now = System.currentTimeMillis();
        JsonObject room = new JsonObject();
        room.addProperty("id", id);
        room.addProperty("user_id", id(me));
        room.addProperty("title", title);
        // the picture sent (base64) is kept as a media object; the media host answers it with a PNG
        room.addProperty("thumbnail", req.param("thumbnail", "").isEmpty() ? "" : "https://media.example/live/" + id + ".png");
        room.addProperty("channel_name", "live_" + id);
        room.addProperty("viewer_count", "0");
        room.add("viewer_ids", new JsonArray());
        room.addProperty("start_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(now)));
        room.addProperty("started_at", now);
        room.addProperty("status", "live");
        rooms(b).add(room);
        JsonObject profile = me.getAsJsonObject("userprofile");
        profile.addProperty("is_live", true);
        profile.addProperty("live_id", String.valueOf(id));
        return b.ok(Backend.obj("room", roomReply(b, room)));
    }

    /** A viewer joins: counted once among the room's viewers. An ended room is answered as it is. */
    private static Reply joinRoom(Backend b, Request req, JsonObject me) {
        JsonObject room = room(b, req.param("live_id", ""));
        if (room == null) {
            return Reply.json(404, "{\"detail\":\"Not found.\"}");
        }
        if ("live".equals(str(room, "status")) && room.get("user_id").getAsInt() != id(me)) {
            JsonArray viewers = room.getAsJsonArray("viewer_ids");
            if (!viewers.contains(me.get("id"))) {
                viewers.add(id(me));
            }
            room.addProperty("viewer_count", String.valueOf(viewers.size()));
        }
        return b.ok(Backend.obj("room", roomReply(b, room)));
    }

    /** A viewer leaves: no longer among the room's viewers. */
    private static Reply leaveRoom(Backend b, Request req, JsonObject me) {
        JsonObject room = room(b, req.param("live_id", ""));
        if (room == null) {
            return Reply.json(404, "{\"detail\":\"Not found.\"}");
        }
        JsonArray viewers = room.getAsJsonArray("viewer_ids");
        viewers.remove(me.get("id"));
        room.addProperty("viewer_count", String.valueOf(viewers.size()));
        return b.ok(Backend.obj("room", roomReply(b, room)));
    }

    /** Only the host ends a room. */
    private static Reply endRoom(Backend b, Request req, JsonObject me) {
        JsonObject room = room(b, req.param("live_id", ""));
        if (room == null) {
            return Reply.json(404, "{\"detail\":\"Not found.\"}");
        }
        if (room.get("user_id").getAsInt() != id(me)) {
            return Reply.json(403, "{\"detail\":\"Only the host can end this live.\"}");
        }
        end(b, room);
        JsonObject reply = Backend.obj("message", "Success");
        reply.add("room", roomReply(b, room));
        return b.ok(reply);
    }

    private static void end(Backend b, JsonObject room) {
        if (!"live".equals(str(room, "status"))) {
            return;
        }
        room.addProperty("status", "ended");
        room.addProperty("ended_at", System.currentTimeMillis());
        JsonObject host = b.user(room.get("user_id").getAsInt());
        if (host != null) {
            host.getAsJsonObject("userprofile").addProperty("is_live", false);
            host.getAsJsonObject("userprofile").addProperty("live_id", "");
        }
    }

    /** {"details": {...}, "share_text"} as the live page reads a room. */
    private static JsonObject roomReply(Backend b, JsonObject room) {
        JsonObject details = new JsonObject();
        details.addProperty("id", str(room, "id"));
        details.addProperty("title", str(room, "title"));
        details.addProperty("thumbnail", str(room, "thumbnail"));
        details.addProperty("channel_name", str(room, "channel_name"));
        details.addProperty("host_id", str(room, "user_id"));
        JsonObject host = b.user(room.get("user_id").getAsInt());
        details.addProperty("host_name", host == null ? "" : host.get("username").getAsString());
        details.addProperty("host_profile_pic", host == null ? "" : str(host.getAsJsonObject("userprofile"), "profile_pic"));
        details.addProperty("viewers", room.has("viewer_ids") ? room.getAsJsonArray("viewer_ids").size() : 0);
        details.addProperty("status", str(room, "status"));
        details.addProperty("start_time", str(room, "start_time"));
        JsonObject reply = Backend.obj("details", details);
        reply.addProperty("share_text", "Watch " + details.get("host_name").getAsString() + " live now: https://www.dorvovik.example/live/" + str(room, "id"));
        return reply;
    }

    /** A viewer's gift to the room's host: its diamonds leave the sender's wallet, its beans reach the host's. */
    private static Reply sendGift(Backend b, Request req, JsonObject me) {
        JsonObject room = room(b, req.param("live_id", ""));
        if (room == null || !"live".equals(str(room, "status"))) {
            return Reply.json(400, "{\"detail\":\"This live has ended.\"}");
        }
        JsonObject gift = null;
        for (JsonElement g : b.state.getAsJsonArray("gifts")) {
            if (str(g.getAsJsonObject(), "id").equals(req.param("gift_id", ""))) {
                gift = g.getAsJsonObject();
            }
        }
        if (gift == null) {
            return Reply.json(404, "{\"detail\":\"No such gift.\"}");
        }
        long diamonds = gift.get("diamonds_required").getAsLong();
        JsonObject wallet = wallet(b, me);
        if (wallet.get("diamonds").getAsLong() < diamonds) {
            return Reply.json(400, "{\"detail\":\"Not enough diamonds.\"}");
        }
        wallet.addProperty("diamonds", wallet.get("diamonds").getAsLong() - diamonds);
        JsonObject host = b.user(room.get("user_id").getAsInt());
        JsonObject hostWallet = wallet(b, host);
        long beans = gift.get("beans_granted").getAsLong();
        hostWallet.addProperty("beans", hostWallet.get("beans").getAsLong() + beans);
        JsonObject row = new JsonObject();
        row.addProperty("live_id", room.get("id").getAsInt());
        row.addProperty("from", id(me));
        row.addProperty("to", id(host));
        row.addProperty("gift_id", gift.get("id").getAsInt());
        row.addProperty("diamonds", diamonds);
        row.addProperty("beans", beans);
        row.addProperty("at", System.currentTimeMillis());
        b.state.getAsJsonArray("live_gifts").add(row);
        return b.ok(Backend.obj("diamonds", String.valueOf(wallet.get("diamonds").getAsLong())));
    }

    /** Users by the sum of a field of the gifts they sent (from) or received (to), highest first. */
    private static JsonArray ranking(Backend b, String side, String field) {
        Map<Integer, Long> totals = new LinkedHashMap<>();
        for (JsonElement g : b.state.getAsJsonArray("live_gifts")) {
            JsonObject row = g.getAsJsonObject();
            totals.merge(row.get(side).getAsInt(), row.get(field).getAsLong(), Long::sum);
        }
        List<Map.Entry<Integer, Long>> sorted = new ArrayList<>(totals.entrySet());
        sorted.sort((x, y) -> !x.getValue().equals(y.getValue()) ? Long.compare(y.getValue(), x.getValue()) : Integer.compare(x.getKey(), y.getKey()));
        JsonArray out = new JsonArray();
        for (Map.Entry<Integer, Long> e : sorted) {
            JsonObject user = b.user(e.getKey());
            if (user == null) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("rank", out.size() + 1);
            row.addProperty("user_id", String.valueOf(e.getKey()));
            row.addProperty("name", str(user.getAsJsonObject("userprofile"), "name"));
            row.addProperty("username", user.get("username").getAsString());
            row.addProperty("profile_pic", str(user.getAsJsonObject("userprofile"), "profile_pic"));
            row.addProperty("score", String.valueOf(e.getValue()));
            out.add(row);
        }
        return out;
    }

    /** The host's numbers of today, of this month and of all time, from their rooms, gifts and followers. */
    private static Reply insights(Backend b, Request req, JsonObject me) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        Calendar month = (Calendar) day.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        JsonObject reply = Backend.obj("daily", period(b, me, day.getTimeInMillis()));
        reply.add("monthly", period(b, me, month.getTimeInMillis()));
        JsonObject lifetime = period(b, me, 0);
        long first = Long.MAX_VALUE;
        for (JsonElement e : rooms(b)) {
            JsonObject room = e.getAsJsonObject();
            if (room.get("user_id").getAsInt() == id(me) && room.has("started_at")) {
                first = Math.min(first, room.get("started_at").getAsLong());
            }
        }
        lifetime.addProperty("live_since", first == Long.MAX_VALUE ? "" : new SimpleDateFormat("dd MMM yyyy", Locale.ROOT).format(new Date(first)));
        reply.add("lifetime", lifetime);
        return b.ok(reply);
    }

    private static JsonObject period(Backend b, JsonObject me, long since) {
        long now = System.currentTimeMillis();
        long sessions = 0, minutes = 0, viewers = 0, beans = 0, gifts = 0, followers = 0;
        for (JsonElement e : rooms(b)) {
            JsonObject room = e.getAsJsonObject();
            if (room.get("user_id").getAsInt() != id(me) || !room.has("started_at") || room.get("started_at").getAsLong() < since) {
                continue;
            }
            sessions++;
            long end = room.has("ended_at") ? room.get("ended_at").getAsLong() : now;
            minutes += (end - room.get("started_at").getAsLong()) / 60000;
            viewers += room.getAsJsonArray("viewer_ids").size();
        }
        for (JsonElement g : b.state.getAsJsonArray("live_gifts")) {
            JsonObject row = g.getAsJsonObject();
            if (row.get("to").getAsInt() == id(me) && row.get("at").getAsLong() >= since) {
                gifts++;
                beans += row.get("beans").getAsLong();
            }
        }
        if (b.state.has("follows")) {
            for (JsonElement f : b.state.getAsJsonArray("follows")) {
                JsonObject row = f.getAsJsonObject();
                long at = row.has("created_at") ? row.get("created_at").getAsLong() : 0;
                if (row.get("following").getAsInt() == id(me) && (since == 0 || at >= since)) {
                    followers++;
                }
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("sessions", sessions);
        out.addProperty("duration_minutes", minutes);
        out.addProperty("viewers", viewers);
        out.addProperty("beans", beans);
        out.addProperty("gifts", gifts);
        out.addProperty("new_followers", followers);
        return out;
    }

    /** A user's next scheduled live that has not started yet, or null. */
    private static JsonObject nextScheduled(Backend b, String userId) {
        JsonObject next = null;
        long now = System.currentTimeMillis();
        for (JsonElement e : b.state.getAsJsonArray("scheduled_lives")) {
            JsonObject live = e.getAsJsonObject();
            long start = live.get("start_time").getAsLong();
            if (str(live, "user_id").equals(userId) && start > now && (next == null || start < next.get("start_time").getAsLong())) {
                next = live;
            }
        }
        return next;
    }

    // ---- chat ---------------------------------------------------------------------------------------

    /** The signed-in user's chats that have a message, newest first. */
    private static Reply chatList(Backend b, Request req, JsonObject me) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : b.state.getAsJsonArray("chats")) {
            JsonObject chat = e.getAsJsonObject();
            if (isMember(chat, me) && chat.has("last_msg_at")) {
                mine.add(chat);
            }
        }
        mine.sort((x, y) -> Long.compare(y.get("last_msg_at").getAsLong(), x.get("last_msg_at").getAsLong()));
        JsonArray chats = new JsonArray();
        for (JsonObject chat : mine) {
            chats.add(chatReply(b, chat, me));
        }
        return b.ok(Backend.obj("chats", chats));
    }

    /** People to start a chat with: those the user follows first, then the other signed-up users; ten at most. */
    private static Reply suggestedUsers(Backend b, Request req, JsonObject me) {
        List<JsonObject> people = new ArrayList<>();
        if (b.state.has("follows")) {
            for (JsonElement f : b.state.getAsJsonArray("follows")) {
                JsonObject row = f.getAsJsonObject();
                JsonObject user = row.get("user").getAsInt() == id(me) ? b.user(row.get("following").getAsInt()) : null;
                if (user != null && !people.contains(user)) {
                    people.add(user);
                }
            }
        }
        for (JsonElement u : b.state.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            JsonElement guest = user.getAsJsonObject("userprofile").get("is_guest_user");
            if (!people.contains(user) && (guest == null || !guest.getAsBoolean())) {
                people.add(user);
            }
        }
        JsonArray users = new JsonArray();
        for (JsonObject user : people) {
            if (id(user) != id(me) && users.size() < 10) {
                users.add(chatUser(user));
            }
        }
        return b.ok(Backend.obj("users", users));
    }

    /** The chat of the signed-in user with another user, made when they have none. */
    private static Reply openChat(Backend b, Request req, JsonObject me) {
        JsonObject other = userById(b, req.param("user_id", ""));
        if (other == null || id(other) == id(me)) {
            return Reply.json(404, "{\"detail\":\"Not found.\"}");
        }
        JsonObject found = null;
        for (JsonElement e : b.state.getAsJsonArray("chats")) {
            JsonObject chat = e.getAsJsonObject();
            if (isMember(chat, me) && isMember(chat, other)) {
                found = chat;
            }
        }
        if (found == null) {
            found = new JsonObject();
            found.addProperty("id", "chat" + (b.state.getAsJsonArray("chats").size() + 1));
            JsonArray members = new JsonArray();
            members.add(id(me));
            members.add(id(other));
            found.add("members", members);
            found.addProperty("created_at", System.currentTimeMillis());
            found.add("last_seen", new JsonObject());
            b.state.getAsJsonArray("chats").add(found);
        }
        return b.ok(Backend.obj("chat", chatReply(b, found, me)));
    }

    /** A chat's messages, oldest first; reading them marks the chat seen by the reader. */
    private static Reply messages(Backend b, Request req, JsonObject me) {
        JsonObject chat = chat(b, req.param("chat_id", ""));
        if (chat == null || !isMember(chat, me)) {
            return Reply.json(404, "{\"detail\":\"Not found.\"}");
        }
        chat.getAsJsonObject("last_seen").addProperty(String.valueOf(id(me)), System.currentTimeMillis());
        JsonArray messages = new JsonArray();
        for (JsonElement m : b.state.getAsJsonArray("chat_messages")) {
            if (str(m.getAsJsonObject(), "chat_id").equals(str(chat, "id"))) {
                messages.add(m);
            }
        }
        JsonObject reply = Backend.obj("chat", chatReply(b, chat, me));
        reply.add("messages", messages);
        return b.ok(reply);
    }

    /** A text or picture message from a member; it becomes the chat's last message. */
    private static Reply sendMessage(Backend b, Request req, JsonObject me) {
        JsonObject chat = chat(b, req.param("chat_id", ""));
        if (chat == null || !isMember(chat, me)) {
            return Reply.json(404, "{\"detail\":\"Not found.\"}");
        }
        String type = req.param("type", "Text");
        String content = req.param("content", "");
        boolean image = "Image".equalsIgnoreCase(type);
        if (image ? req.param("image", "").isEmpty() : content.trim().isEmpty()) {
            return Reply.json(400, "{\"detail\":\"The message is empty.\"}");
        }
        long now = System.currentTimeMillis();
        JsonArray all = b.state.getAsJsonArray("chat_messages");
        JsonObject message = new JsonObject();
        message.addProperty("id", "m" + (all.size() + 1));
        message.addProperty("chat_id", str(chat, "id"));
        message.addProperty("sender_id", String.valueOf(id(me)));
        message.addProperty("type", type);
        message.addProperty("content", content);
        message.addProperty("url", image ? "https://media.example/chat/" + str(chat, "id") + "/m" + (all.size() + 1) + ".png" : "");
        message.addProperty("created_at", now);
        all.add(message);
        chat.addProperty("last_msg", image ? "Photo" : content);
        chat.addProperty("last_msg_at", now);
        chat.getAsJsonObject("last_seen").addProperty(String.valueOf(id(me)), now);
        return b.ok(Backend.obj("message", message));
    }

    /** A chat as the chat screens read it, with the other member as "user". */
    private static JsonObject chatReply(Backend b, JsonObject chat, JsonObject me) {
        JsonObject out = Backend.obj("id", str(chat, "id"));
        JsonObject members = new JsonObject();
        JsonArray membersArray = new JsonArray();
        for (JsonElement m : chat.getAsJsonArray("members")) {
            members.addProperty(m.getAsString(), true);
            membersArray.add(m.getAsString());
            JsonObject user = b.user(m.getAsInt());
            if (m.getAsInt() != id(me) && user != null) {
                out.add("user", chatUser(user));
            }
        }
        out.add("members", members);
        out.add("members_array", membersArray);
        out.add("last_chat_seen_at", chat.getAsJsonObject("last_seen"));
        out.addProperty("last_msg", str(chat, "last_msg"));
        out.addProperty("last_msg_at", chat.has("last_msg_at") ? chat.get("last_msg_at").getAsLong() : 0);
        out.addProperty("created_at", chat.get("created_at").getAsLong());
        return out;
    }

    private static JsonObject chatUser(JsonObject user) {
        JsonObject out = Backend.obj("id", String.valueOf(id(user)));
        out.addProperty("name", str(user.getAsJsonObject("userprofile"), "name"));
        out.addProperty("username", user.get("username").getAsString());
        out.addProperty("profile_pic", str(user.getAsJsonObject("userprofile"), "profile_pic"));
        return out;
    }

    // ---- helpers ------------------------------------------------------------------------------------

    /** An endpoint for the signed-in user; without one the backend refuses as the real one does. */
    private static Function<Request, Reply> signedIn(Backend b, Handler handler) {
        return req -> {
            JsonObject me = b.userOf(req);
            if (me == null) {
                return Reply.json(401, "{\"detail\":\"Authentication credentials were not provided.\"}");
            }
            return handler.apply(b, req, me);
        };
    }

    /** The user's balances, made empty when they have none. */
    private static JsonObject wallet(Backend b, JsonObject user) {
        JsonObject wallets = b.state.getAsJsonObject("wallets");
        String key = String.valueOf(id(user));
        if (!wallets.has(key)) {
            JsonObject start = b.state.has("wallet_start") ? b.state.getAsJsonObject("wallet_start").deepCopy() : new JsonObject();
            for (String field : new String[] {"diamonds", "beans"}) {
                if (!start.has(field)) {
                    start.addProperty(field, 0);
                }
            }
            wallets.add(key, start);
        }
        return wallets.getAsJsonObject(key);
    }

    private static JsonArray rooms(Backend b) {
        return b.state.getAsJsonArray("live_streams");
    }

    private static JsonObject room(Backend b, String id) {
        return find(rooms(b), id);
    }

    private static JsonObject chat(Backend b, String id) {
        return find(b.state.getAsJsonArray("chats"), id);
    }

    private static JsonObject find(JsonArray rows, String id) {
        for (JsonElement r : rows) {
            if (str(r.getAsJsonObject(), "id").equals(id)) {
                return r.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean isMember(JsonObject chat, JsonObject user) {
        return chat.getAsJsonArray("members").contains(user.get("id"));
    }

    private static JsonObject userById(Backend b, String id) {
        try {
            return b.user(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int id(JsonObject user) {
        return user.get("id").getAsInt();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
