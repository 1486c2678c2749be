package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.function.Function;

import stubs.StubServer.Reply;
import stubs.StubServer.Request;

/**
 * Stand-in for the app's backend (part of the stub backend, not a library stand-in): the endpoints of notifications: the list, clicks, mark all read, follow back.
 * Handlers read and write {@link Backend#state}; each reply is computed from it and the request.
 * <p>
 * Rows live in state "notifications": {id, user (who sees it), actor, notification_type ("4" follow, "2" comment on
 * one's video, "1" like of one's video, "3" like of one's comment), instance_id (the follower, the comment or the
 * video), topic_id (the video of a comment), title (the actor's name in an anchor, as the old list strips it),
 * actor_profile_pic, created_at, read_status ("1" unread, "2" read: NotificationActivity marks a tapped row "2")}.
 * The follow, like and comment endpoints (follow_user, like, reply_on_topic) add them: when another area has
 * registered that endpoint, its handler runs first and a row is added after a 200 reply; when none has, a plain
 * handler here answers in the shape the app's callers read. follow_user and like toggle: the second call of the
 * same actor on the same target takes the row away again.
 */
final class NotificationEndpoints {
    private NotificationEndpoints() {
    }

    static void register(Backend b) {
        if (!b.state.has("notifications")) {
            b.state.add("notifications", new JsonArray());
        }
        b.endpoint("notification/get", req -> signedIn(b, req, me -> list(b, req, me)));
        b.endpoint("notification/click", req -> signedIn(b, req, me -> markRead(b, me, req.param("id", ""))));
        b.endpoint("notification/mark_all_read", req -> signedIn(b, req, me -> markRead(b, me, null)));
        b.endpoint("notification/unread_count", req -> signedIn(b, req, me -> {
            int unread = 0;
            for (JsonElement n : rows(b)) {
                if (isFor(n, me) && !"2".equals(n.getAsJsonObject().get("read_status").getAsString())) {
                    unread++;
                }
            }
            JsonObject reply = Backend.obj("message", "Success");
            reply.addProperty("unread_count", unread);
            return b.ok(reply);
        }));
        recording(b, "follow_user", NotificationEndpoints::followed);
        recording(b, "like", NotificationEndpoints::liked);
        recording(b, "reply_on_topic", NotificationEndpoints::commented);
    }

    // ---- the list ---------------------------------------------------------------------------------------

    /** The signed-in user's rows, newest first, from "offset", "limit" at a time; next_offset is "" at the end. */
    private static Reply list(Backend b, Request req, JsonObject me) {
        int offset = number(req.param("offset", "0"));
        int limit = Math.max(1, number(req.param("limit", "20")));
        JsonArray mine = new JsonArray();
        JsonArray all = rows(b);
        for (int i = all.size() - 1; i >= 0; i--) {
            if (isFor(all.get(i), me)) {
                mine.add(all.get(i));
            }
        }
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(mine.size(), offset + limit); i++) {
            page.add(mine.get(i));
        }
        JsonObject reply = Backend.obj("notification_data", page);
        reply.addProperty("next_offset", offset + limit < mine.size() ? String.valueOf(offset + limit) : "");
        return b.ok(reply);
    }

    /** One row ("id") or all of the user's rows (id null) become read. */
    private static Reply markRead(Backend b, JsonObject me, String id) {
        int marked = 0;
        for (JsonElement n : rows(b)) {
            if (isFor(n, me) && (id == null || id.equals(n.getAsJsonObject().get("id").getAsString()))) {
                n.getAsJsonObject().addProperty("read_status", "2");
                marked++;
            }
        }
        if (id != null && marked == 0) {
            return Reply.json(404, "{\"message\":\"No such notification\"}");
        }
        return b.ok(Backend.obj("message", "Success"));
    }

    // ---- rows made by other requests -------------------------------------------------------------------

    /** What a 200 reply to one of the recording endpoints adds: computed from the request and the reply. */
    private interface Recorder {
        void record(Backend b, JsonObject actor, Request req, JsonObject reply);
    }

    /** Wraps the endpoint another area registered under this name (or a plain one here) with a recorder. */
    private static void recording(Backend b, String name, Recorder recorder) {
        Function<Request, Reply> given = b.endpointOf(name);
        Function<Request, Reply> handler = given != null ? given : req -> plain(b, name, req);
        b.endpoint(name, req -> {
            Reply reply = handler.apply(req);
            JsonObject actor = b.userOf(req);
            if (reply.status == 200 && actor != null) {
                JsonObject body;
                try {
                    body = JsonParser.parseString(new String(reply.body, StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (RuntimeException e) {
                    body = new JsonObject();
                }
                recorder.record(b, actor, req, body);
            }
            return reply;
        });
    }

    /** The endpoint when no other area has one: the follow and the like are only answered; a comment is kept. */
    private static Reply plain(Backend b, String name, Request req) {
        JsonObject user = b.userOf(req);
        if (user == null) {
            return Reply.json(401, "{\"detail\":\"Authentication credentials were not provided.\"}");
        }
        JsonObject reply = Backend.obj("message", "Success");
        if (name.equals("reply_on_topic")) {
            JsonObject topic = topic(b, req.param("topic_id", ""));
            if (topic == null) {
                return Reply.json(404, "{\"message\":\"No such video\"}");
            }
            if (!b.state.has("comments")) {
                b.state.add("comments", new JsonArray());
            }
            JsonArray comments = b.state.getAsJsonArray("comments");
            JsonObject comment = new JsonObject();
            comment.addProperty("id", nextId(comments));
            comment.addProperty("topic", topic.get("id").getAsInt());
            comment.addProperty("comment", req.param("comment", ""));
            comment.addProperty("comment_html", req.param("comment", ""));
            comment.addProperty("date", now());
            comment.addProperty("likes_count", 0);
            comment.addProperty("gify_details", req.param("gify_details", "{}"));
            comment.add("user", user);
            comments.add(comment);
            reply.add("comment", comment);
        }
        return b.ok(reply);
    }

    /** follow_user ("user_following_id"): the followed user is told; a second call (unfollow) takes it back. */
    private static void followed(Backend b, JsonObject actor, Request req, JsonObject reply) {
        JsonObject target = b.user(number(req.param("user_following_id", "")));
        if (target != null) {
            toggle(b, target, actor, "4", actor.get("id").getAsString(), "", "started following you");
        }
    }

    /** like: a video ("topic_id") tells its owner; a comment ("comment_id") tells its writer, when known. */
    private static void liked(Backend b, JsonObject actor, Request req, JsonObject reply) {
        JsonObject topic = topic(b, req.param("topic_id", ""));
        if (topic != null) {
            toggle(b, b.user(topic.get("user_id").getAsInt()), actor, "1", topic.get("id").getAsString(), "",
                    "liked your video");
            return;
        }
        String commentId = req.param("comment_id", "");
        if (b.state.has("comments")) {
            for (JsonElement c : b.state.getAsJsonArray("comments")) {
                JsonObject comment = c.getAsJsonObject();
                JsonElement writer = comment.has("user_id") ? comment.get("user_id") : comment.get("user");   // the feed's rows, or this file's own
                if (comment.get("id").getAsString().equals(commentId) && writer != null && comment.has("topic")) {
                    int writerId = writer.isJsonObject() ? writer.getAsJsonObject().get("id").getAsInt() : writer.getAsInt();
                    toggle(b, b.user(writerId), actor, "3", commentId, comment.get("topic").getAsString(),
                            "liked your comment");
                }
            }
        }
    }

    /** reply_on_topic: the video's owner is told; the comment's id comes from the reply ("comment"). */
    private static void commented(Backend b, JsonObject actor, Request req, JsonObject reply) {
        JsonObject topic = topic(b, req.param("topic_id", ""));
        JsonObject comment = reply.has("comment") && reply.get("comment").isJsonObject() ? reply.getAsJsonObject("comment") : null;
        if (topic != null && comment != null && comment.has("id")) {
            add(b, b.user(topic.get("user_id").getAsInt()), actor, "2", comment.get("id").getAsString(),
                    topic.get("id").getAsString(), "commented on your video: " + req.param("comment", ""));
        }
    }

    /** Adds the row, or takes away the one the same actor made on the same target before (an undo). */
    private static void toggle(Backend b, JsonObject to, JsonObject actor, String type, String instance, String topic, String text) {
        for (Iterator<JsonElement> it = rows(b).iterator(); it.hasNext(); ) {
            JsonObject n = it.next().getAsJsonObject();
            if (to != null && n.get("user").getAsInt() == to.get("id").getAsInt() && n.get("actor").getAsInt() == actor.get("id").getAsInt()
                    && type.equals(n.get("notification_type").getAsString()) && instance.equals(n.get("instance_id").getAsString())) {
                it.remove();
                return;
            }
        }
        add(b, to, actor, type, instance, topic, text);
    }

    private static void add(Backend b, JsonObject to, JsonObject actor, String type, String instance, String topic, String text) {
        if (to == null || to.get("id").getAsInt() == actor.get("id").getAsInt()) {
            return;
        }
        JsonObject profile = actor.getAsJsonObject("userprofile");
        String name = profile.get("name").getAsString().isEmpty() ? actor.get("username").getAsString() : profile.get("name").getAsString();
        JsonObject n = new JsonObject();
        n.addProperty("id", nextId(rows(b)));
        n.addProperty("user", to.get("id").getAsInt());
        n.addProperty("actor", actor.get("id").getAsInt());
        n.addProperty("notification_type", type);
        n.addProperty("instance_id", instance);
        n.addProperty("topic_id", topic);
        n.addProperty("title", "<a href=\"/user/" + actor.get("id").getAsInt() + "\">" + name + "</a> " + text);
        n.addProperty("actor_profile_pic", profile.get("profile_pic").getAsString());
        n.addProperty("created_at", now());
        n.addProperty("read_status", "1");
        rows(b).add(n);
    }

    // ---- helpers ----------------------------------------------------------------------------------------

    private static Reply signedIn(Backend b, Request req, Function<JsonObject, Reply> then) {
        JsonObject me = b.userOf(req);
        if (me == null) {
            return Reply.json(401, "{\"detail\":\"Authentication credentials were not provided.\"}");
        }
        return then.apply(me);
    }

    private static JsonArray rows(Backend b) {
        return b.state.getAsJsonArray("notifications");
    }

    private static boolean isFor(JsonElement n, JsonObject user) {
        return n.getAsJsonObject().get("user").getAsInt() == user.get("id").getAsInt();
    }

    private static JsonObject topic(Backend b, String id) {
        for (JsonElement t : b.state.getAsJsonArray("topics")) {
            if (t.getAsJsonObject().get("id").getAsString().equals(id)) {
                return t.getAsJsonObject();
            }
        }
        return null;
    }

    private static int nextId(JsonArray list) {
        int id = 1;
        for (JsonElement e : list) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
        }
        return id;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
