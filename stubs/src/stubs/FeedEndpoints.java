package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import stubs.StubServer.Reply;
import stubs.StubServer.Request;

/**
 * Stand-in for the app's backend (part of the stub backend, not a library stand-in): the endpoints of the home feed and the video player: feeds, comments, likes, shares, reports, downloads.
 * Handlers read and write {@link Backend#state}; each reply is computed from it and the request.
 * State it keeps (seeded from stubs/data/feed.json, the follows from profile.json): "comments" [{id, topic, user_id, comment, date, likes_count,
 * gify_details}], "topic_likes" and "comment_likes" [{user, topic|comment}], "follows" [{user, following}],
 * "reports" [{user, report_type, target_id, target_type}], "shares" [{user, topic, share_on}], "live_streams" [{id,
 * user_id, title, thumbnail, viewer_count, start_time, status live|upcoming}] (the home's live tabs). Counts on the topics
 * (likes_count, comment_count, *_share_count) and comments (likes_count) follow every write.
 */
final class FeedEndpoints {
    private FeedEndpoints() {
    }

    static void register(Backend b) {
        for (String list : new String[] {"comments", "topic_likes", "comment_likes", "follows", "reports", "shares", "live_streams"}) {
            if (!b.state.has(list)) {
                b.state.add(list, new JsonArray());
            }
        }
        b.endpoint("api/v3/get_popular_video_bytes", req -> feed(b, req, false));
        b.endpoint("get_recent_videos", req -> feed(b, req, true));
        b.endpoint("get_follow_post", req -> followingFeed(b, req));
        b.endpoint("notification_topic", req -> {
            JsonObject topic = topic(b, req.param("topic_id", ""));
            JsonArray result = new JsonArray();
            if (topic != null) {
                result.add(topicJson(b, topic));
            }
            return b.ok(Backend.obj("result", result));
        });
        b.endpoint("get_m3u8_of_ids", req -> playlists(b, req));
        b.endpoint("get_user_follow_and_like_list", req -> followAndLikeLists(b, req));
        b.endpoint("like", req -> like(b, req));
        b.endpoint("topics/ddwd/*", req -> comments(b, req));
        b.endpoint("reply_on_topic", req -> addComment(b, req));
        b.endpoint("editComment", req -> editComment(b, req));
        b.endpoint("reply_delete", req -> deleteComment(b, req));
        b.endpoint("shareontimeline", req -> share(b, req));
        b.endpoint("mention_suggestion", req -> mentionSuggestions(b, req));
        b.endpoint("get_live_streams", req -> liveStreams(b, req));
    }

    // ---- feeds ------------------------------------------------------------------------------------------

    /** The videos of the asked language (all when none), most viewed first (recent: newest first), 10 a page. */
    private static Reply feed(Backend b, Request req, boolean recent) {
        String language = req.param("language_id", "");
        JsonArray all = new JsonArray();
        for (JsonElement t : b.state.getAsJsonArray("topics")) {
            JsonObject topic = t.getAsJsonObject();
            if (language.isEmpty() || language.equals(str(topic, "language_id"))) {
                all.add(topic);
            }
        }
        java.util.List<JsonElement> sorted = new java.util.ArrayList<>();
        all.forEach(sorted::add);
        sorted.sort(recent
                ? (x, y) -> str(y.getAsJsonObject(), "date").compareTo(str(x.getAsJsonObject(), "date"))
                : (x, y) -> Long.compare(num(y.getAsJsonObject(), "view_count"), num(x.getAsJsonObject(), "view_count")));
        return page(b, req, sorted);
    }

    /** The videos of the users the signed-in user follows. */
    private static Reply followingFeed(Backend b, Request req) {
        JsonObject me = b.userOf(req);
        java.util.List<JsonElement> list = new java.util.ArrayList<>();
        if (me != null) {
            Set<Integer> following = following(b, id(me));
            for (JsonElement t : b.state.getAsJsonArray("topics")) {
                if (following.contains(t.getAsJsonObject().get("user_id").getAsInt())) {
                    list.add(t);
                }
            }
        }
        return page(b, req, list);
    }

    private static Reply page(Backend b, Request req, java.util.List<JsonElement> topics) {
        int page = Integer.parseInt(req.param("page", "1"));
        int size = Integer.parseInt(req.param("limit", "10"));
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(topics.size(), page * size); i++) {
            results.add(expanded(req, topicJson(b, topics.get(i).getAsJsonObject())));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("count", topics.size());
        reply.add("results", results);
        if (req.param("is_expand", "").equals("1")) {
            reply.add("topics", results);   // the caching pass (CachingCategoryService) reads the rows there
        }
        reply.addProperty("next", topics.size() > page * size ? String.valueOf(page + 1) : null);
        return b.ok(reply);
    }

    /** A topic as the app reads it: its user inside, the thumbnail under the name the player reads. */
    static JsonObject topicJson(Backend b, JsonObject topic) {
        JsonObject copy = b.withUser(topic);
        if (!copy.has("thumbnail") && copy.has("question_image")) {
            copy.add("thumbnail", copy.get("question_image"));
        }
        return copy;
    }

    /** The HLS playlists of the asked videos, so the player can start from the device. */
    private static Reply playlists(Backend b, Request req) {
        JsonArray results = new JsonArray();
        for (String id : req.param("ids", "").split(",")) {
            JsonObject topic = topic(b, id.trim());
            if (topic == null) {
                continue;
            }
            String url = str(topic, "video_cdn");
            JsonObject row = Backend.obj("id", topic.get("id"));
            row.addProperty("video_cdn", url);
            row.addProperty("question_video", str(topic, "question_video"));   // the older home names its files by this
            results.add(withPlaylists(row));
        }
        return b.ok(Backend.obj("results", results));
    }

    /** A feed row asked with is_expand=1 carries its video's playlists, as get_m3u8_of_ids gives them. */
    static JsonObject expanded(Request req, JsonObject row) {
        return req.param("is_expand", "").equals("1") ? withPlaylists(row) : row;
    }

    /** The row with the master, video and audio playlists of its video_cdn, as the media host serves them. */
    private static JsonObject withPlaylists(JsonObject row) {
        String path = str(row, "video_cdn").replaceFirst("^https?://[^/]+", "");
        row.addProperty("m3u8_content", Media.playlist(path));
        row.addProperty("video_m3u8_content", Media.playlist(path));
        row.addProperty("audio_m3u8_content", Media.playlist(path));
        return row;
    }

    // ---- likes and follows ------------------------------------------------------------------------------

    /** The asking user's follows, followers and likes, and the user ("user": username and userprofile with sub_category). */
    private static Reply followAndLikeLists(Backend b, Request req) {
        JsonObject me = b.userOf(req);
        if (me == null) {
            return unauthorized();
        }
        int id = id(me);
        JsonObject reply = Backend.obj("message", "Success");
        JsonArray follow = new JsonArray();
        JsonArray follower = new JsonArray();
        for (JsonElement f : b.state.getAsJsonArray("follows")) {
            JsonObject row = f.getAsJsonObject();
            if (row.get("user").getAsInt() == id) {
                follow.add(row.get("following"));
            }
            if (row.get("following").getAsInt() == id) {
                follower.add(row.get("user"));
            }
        }
        reply.add("all_follow", follow);
        reply.add("all_follower", follower);
        reply.add("comment_like", likedBy(b, "comment_likes", "comment", id));
        reply.add("topic_like", likedBy(b, "topic_likes", "topic", id));
        reply.add("user", ProfileEndpoints.shown(b, me));
        return b.ok(reply);
    }

    private static JsonArray likedBy(Backend b, String list, String key, int user) {
        JsonArray ids = new JsonArray();
        for (JsonElement l : b.state.getAsJsonArray(list)) {
            if (l.getAsJsonObject().get("user").getAsInt() == user) {
                ids.add(l.getAsJsonObject().get(key));
            }
        }
        return ids;
    }

    /** Toggles the user's like of a topic (topic_id) or a comment (comment_id); the liked item's count follows. */
    private static Reply like(Backend b, Request req) {
        JsonObject me = b.userOf(req);
        if (me == null) {
            return unauthorized();
        }
        boolean onComment = req.params.containsKey("comment_id");
        String key = onComment ? "comment" : "topic";
        String target = onComment ? req.param("comment_id", "") : req.param("topic_id", "");
        JsonObject item = onComment ? comment(b, target) : topic(b, target);
        if (item == null) {
            return Reply.json(404, "{\"message\":\"not found\"}");
        }
        JsonArray likes = b.state.getAsJsonArray(onComment ? "comment_likes" : "topic_likes");
        boolean liked = toggle(likes, "user", id(me), key, item.get("id").getAsInt());
        setCount(item, "likes_count", num(item, "likes_count") + (liked ? 1 : -1), !onComment);
        JsonObject reply = Backend.obj("message", liked ? "liked" : "unliked");
        reply.add("likes_count", item.get("likes_count"));
        return b.ok(reply);
    }

    /** Adds the row {a: aValue, b: bValue} or removes it when present; true when it was added. */
    private static boolean toggle(JsonArray rows, String a, int aValue, String bKey, int bValue) {
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = rows.get(i).getAsJsonObject();
            if (row.get(a).getAsInt() == aValue && row.get(bKey).getAsInt() == bValue) {
                rows.remove(i);
                return false;
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty(a, aValue);
        row.addProperty(bKey, bValue);
        rows.add(row);
        return true;
    }

    // ---- comments ---------------------------------------------------------------------------------------

    /** topics/ddwd/<topic>/comments?limit&offset[&comment_id]: newest first, with links to the pages around. */
    private static Reply comments(Backend b, Request req) {
        String[] parts = req.path.replaceAll("/+$", "").split("/");
        String topicId = parts.length >= 2 ? parts[parts.length - 2] : "";
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        JsonArray all = b.state.getAsJsonArray("comments");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject c = all.get(i).getAsJsonObject();
            if (str(c, "topic").equals(topicId)) {
                list.add(c);
            }
        }
        int limit = Integer.parseInt(req.param("limit", "15"));
        int offset = Integer.parseInt(req.param("offset", "0"));
        String wanted = req.param("comment_id", "");
        if (!wanted.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                if (str(list.get(i), "id").equals(wanted)) {
                    offset = i / limit * limit;
                }
            }
        }
        JsonArray results = new JsonArray();
        for (int i = offset; i < Math.min(list.size(), offset + limit); i++) {
            results.add(commentJson(b, list.get(i)));
        }
        String base = "https://" + req.host + req.path + "?limit=" + limit + "&offset=";
        JsonObject reply = new JsonObject();
        reply.addProperty("count", list.size());
        reply.addProperty("next", offset + limit < list.size() ? base + (offset + limit) : null);
        reply.addProperty("previous", offset > 0 ? base + Math.max(0, offset - limit) : null);
        reply.add("results", results);
        return b.ok(reply);
    }

    /** reply_on_topic: a signed-in user's text or GIF comment; empty text without a GIF and a repeat are refused. */
    private static Reply addComment(Backend b, Request req) {
        JsonObject me = b.userOf(req);
        if (me == null) {
            return unauthorized();
        }
        JsonObject topic = topic(b, req.param("topic_id", ""));
        if (topic == null) {
            return Reply.json(404, "{\"message\":\"topic not found\"}");
        }
        String text = req.param("comment", "").trim();
        String gif = req.param("gify_details", "{}");
        boolean hasGif = !gif.isEmpty() && !gif.equals("{}");
        if (text.isEmpty() && !hasGif) {
            return Reply.json(400, "{\"message\":\"comment is empty\"}");
        }
        JsonArray all = b.state.getAsJsonArray("comments");
        int next = 1;
        for (JsonElement c : all) {
            JsonObject row = c.getAsJsonObject();
            next = Math.max(next, row.get("id").getAsInt() + 1);
            if (!hasGif && row.get("user_id").getAsInt() == id(me) && str(row, "topic").equals(str(topic, "id"))
                    && str(row, "comment").equals(text)) {
                return Reply.json(400, "{\"message\":\"Already commented same comment\"}");
            }
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", next);
        comment.addProperty("topic", topic.get("id").getAsInt());
        comment.addProperty("user_id", id(me));
        comment.addProperty("comment", text);
        comment.addProperty("date", LocalDate.now().toString());
        comment.addProperty("likes_count", 0);
        comment.addProperty("gify_details", hasGif ? gif : "{}");
        all.add(comment);
        setCount(topic, "comment_count", num(topic, "comment_count") + 1, true);
        JsonObject reply = Backend.obj("message", "Success");
        reply.add("comment", commentJson(b, comment));
        return b.ok(reply);
    }

    /** editComment: the comment's writer changes its text. */
    private static Reply editComment(Backend b, Request req) {
        JsonObject me = b.userOf(req);
        JsonObject comment = comment(b, req.param("comment_id", ""));
        String text = req.param("comment_text", "").trim();
        Reply refused = ownCommentCheck(me, comment);
        if (refused != null) {
            return refused;
        }
        if (text.isEmpty()) {
            return Reply.json(400, "{\"message\":\"comment is empty\"}");
        }
        comment.addProperty("comment", text);
        JsonObject reply = Backend.obj("message", "Success");
        reply.add("comment", commentJson(b, comment));
        return b.ok(reply);
    }

    /** reply_delete: the comment's writer removes it; the topic's count follows. */
    private static Reply deleteComment(Backend b, Request req) {
        JsonObject me = b.userOf(req);
        JsonObject comment = comment(b, req.param("comment_id", ""));
        Reply refused = ownCommentCheck(me, comment);
        if (refused != null) {
            return refused;
        }
        b.state.getAsJsonArray("comments").remove(comment);
        JsonObject topic = topic(b, str(comment, "topic"));
        if (topic != null) {
            setCount(topic, "comment_count", Math.max(0, num(topic, "comment_count") - 1), true);
        }
        return b.ok(Backend.obj("message", "Success"));
    }

    private static Reply ownCommentCheck(JsonObject me, JsonObject comment) {
        if (me == null) {
            return unauthorized();
        }
        if (comment == null) {
            return Reply.json(404, "{\"message\":\"comment not found\"}");
        }
        if (comment.get("user_id").getAsInt() != id(me)) {
            return Reply.json(403, "{\"message\":\"not your comment\"}");
        }
        return null;
    }

    /** A comment as the app reads it: its writer inside; comment_html links the @mentions and #hashtags. */
    private static JsonObject commentJson(Backend b, JsonObject comment) {
        JsonObject copy = comment.deepCopy();
        JsonObject user = b.user(comment.get("user_id").getAsInt());
        if (user != null) {
            copy.add("user", user);
        }
        copy.addProperty("comment_html", str(comment, "comment")
                .replaceAll("(^|\\s)@(\\w+)", "$1<a href=\"/user/$2\">@$2</a>")
                .replaceAll("(^|\\s)#(\\w+)", "$1<a href=\"/hashtag/$2\">#$2</a>"));
        return copy;
    }

    // ---- reports, shares, suggestions -------------------------------------------------------------------

    /** shareontimeline: one share of a topic on a platform (share_on "whatsapp_share", "facebook_share", ...). */
    private static Reply share(Backend b, Request req) {
        JsonObject topic = topic(b, req.param("topic_id", ""));
        String on = req.param("share_on", "");
        if (topic == null || !topic.has(on + "_count")) {
            return Reply.json(400, "{\"message\":\"unknown topic or platform\"}");
        }
        JsonObject me = b.userOf(req);
        JsonObject row = new JsonObject();
        row.addProperty("user", me == null ? 0 : id(me));
        row.addProperty("topic", topic.get("id").getAsInt());
        row.addProperty("share_on", on);
        b.state.getAsJsonArray("shares").add(row);
        setCount(topic, on + "_count", num(topic, on + "_count") + 1, true);
        return b.ok(Backend.obj("message", "Success"));
    }

    private static Reply mentionSuggestions(Backend b, Request req) {
        String term = req.param("term", "").toLowerCase();
        JsonArray found = new JsonArray();
        for (JsonElement u : b.state.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            JsonObject profile = user.getAsJsonObject("userprofile");
            if (str(user, "username").toLowerCase().startsWith(term) || str(profile, "name").toLowerCase().startsWith(term)) {
                JsonObject row = Backend.obj("id", user.get("id"));
                row.add("username", user.get("username"));
                row.add("name", profile.get("name"));
                row.add("profile_pic", profile.get("profile_pic"));
                found.add(row);
            }
        }
        return b.ok(Backend.obj("mention_users", found));
    }

    /**
     * The home's live tabs: "all" and "for_you" the sessions live now ("for_you" those of the users the signed-in
     * user follows, all of them for a guest), "upcoming" the scheduled ones by start time, "popular" the live ones
     * by viewers.
     */
    private static Reply liveStreams(Backend b, Request req) {
        String type = req.param("type", "all");
        JsonObject me = b.userOf(req);
        Set<Integer> following = me == null ? null : following(b, id(me));
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement l : b.state.getAsJsonArray("live_streams")) {
            JsonObject live = l.getAsJsonObject();
            boolean upcoming = str(live, "status").equals("upcoming");
            if (type.equals("upcoming") != upcoming) {
                continue;
            }
            if (type.equals("for_you") && following != null && !following.contains(live.get("user_id").getAsInt())) {
                continue;
            }
            list.add(live);
        }
        list.sort(type.equals("upcoming") ? (x, y) -> str(x, "start_time").compareTo(str(y, "start_time"))
                : (x, y) -> Long.compare(num(y, "viewer_count"), num(x, "viewer_count")));
        JsonArray results = new JsonArray();
        for (JsonObject live : list) {
            JsonObject copy = live.deepCopy();
            JsonObject user = b.user(live.get("user_id").getAsInt());
            if (user != null) {
                JsonObject host = Backend.obj("id", user.get("id"));
                host.add("username", user.get("username"));
                host.add("profile_pic", user.getAsJsonObject("userprofile").get("profile_pic"));
                copy.add("user", host);
            }
            results.add(copy);
        }
        return b.ok(Backend.obj("results", results));
    }

    // ---- helpers ----------------------------------------------------------------------------------------

    private static Set<Integer> following(Backend b, int user) {
        Set<Integer> ids = new HashSet<>();
        for (JsonElement f : b.state.getAsJsonArray("follows")) {
            if (f.getAsJsonObject().get("user").getAsInt() == user) {
                ids.add(f.getAsJsonObject().get("following").getAsInt());
            }
        }
        return ids;
    }

    private static JsonObject topic(Backend b, String id) {
        return find(b.state.getAsJsonArray("topics"), id);
    }

    private static JsonObject comment(Backend b, String id) {
        return find(b.state.getAsJsonArray("comments"), id);
    }

    private static JsonObject find(JsonArray rows, String id) {
        for (JsonElement r : rows) {
            if (str(r.getAsJsonObject(), "id").equals(id)) {
                return r.getAsJsonObject();
            }
        }
        return null;
    }

    /** Topics keep their counts as text, comments as numbers. */
    private static void setCount(JsonObject item, String key, long value, boolean asText) {
        if (asText) {
            item.addProperty(key, String.valueOf(Math.max(0L, value)));
        } else {
            item.addProperty(key, Math.max(0L, value));
        }
    }

    private static int id(JsonObject user) {
        return user.get("id").getAsInt();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long num(JsonObject o, String key) {
        try {
            return Long.parseLong(str(o, key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private static Reply unauthorized() {
        return Reply.json(401, "{\"detail\":\"Authentication credentials were not provided.\"}");
    }
}
