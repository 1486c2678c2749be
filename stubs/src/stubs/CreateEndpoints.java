/*
 * Registers its handlers into the shared Backend once, at construction. One videos endpoint and
 * one audio-file endpoint are made for each music track in the seed state, so a track added to the
 * state later gets neither.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.StubServer.Reply;
import stubs.StubServer.Request;

/**
 * Stand-in for the app's backend (part of the stub backend, not a library stand-in): the endpoints of creating and uploading a video: music, categories, upload, drafts.
 * Handlers read and write {@link Backend#state}; each reply is computed from it and the request.
 */
final class CreateEndpoints {
    private CreateEndpoints() {
    }

    static void register(Backend b) {
        b.endpoint("get_user_last_vid_lang", req -> lastLanguage(b, req));
        b.endpoint("create_topic", req -> createTopic(b, req));
        b.endpoint("hashtag_suggestion", req -> hashtagSuggestion(b, req));
        b.endpoint("music", req -> music(b, req));
        for (JsonElement m : b.state.getAsJsonArray("music")) {
            JsonObject track = m.getAsJsonObject();
            String id = track.get("id").getAsString();
            b.endpoint("music/" + id + "/videos", req -> musicVideos(b, req, id));
            // the track's audio on the storage host: a WAV of the track's length (the app decodes WAV itself)
            String file = track.get("audio_url").getAsString().replaceFirst("^https?://[^/]+/", "");
            b.endpoint(file, req -> new Reply(200, "audio/wav", wav(track.get("duration").getAsInt())));
        }
    }

    private static Reply unauthorized() {
        return Reply.json(401, "{\"detail\":\"Authentication credentials were not provided.\"}");
    }

    /** The language of the signed-in user's newest video, "0" when the user has none. */
    private static Reply lastLanguage(Backend b, Request req) {
        JsonObject user = b.userOf(req);
        if (user == null) {
            return unauthorized();
        }
        String language = "0";
        for (JsonElement t : b.state.getAsJsonArray("topics")) {
            JsonObject topic = t.getAsJsonObject();
            if (topic.get("user_id").getAsInt() == user.get("id").getAsInt()) {
                language = topic.get("language_id").getAsString();
            }
        }
        return b.ok(Backend.obj("language_id", language));
    }

    /**
     * Registers an uploaded video as a topic of the signed-in user. The video must have been put into
     * S3 before (its URL's path is an uploaded key); the title's #tags are counted into the hashtags.
     */
    private static Reply createTopic(Backend b, Request req) {
        JsonObject user = b.userOf(req);
        if (user == null) {
            return unauthorized();
        }
        String video = req.param("question_video", "");
        String title = req.param("title", "").trim();
        if (title.isEmpty() || !uploaded(b, video)) {
            return Reply.json(400, "{\"message\":\"title and an uploaded question_video are required\"}");
        }
        JsonArray topics = b.state.getAsJsonArray("topics");
        int id = 1;
        for (JsonElement t : topics) {
            id = Math.max(id, t.getAsJsonObject().get("id").getAsInt() + 1);
        }
        JsonObject topic = new JsonObject();
        topic.addProperty("id", id);
        topic.addProperty("user_id", user.get("id").getAsInt());
        topic.addProperty("title", title);
        topic.addProperty("slug", "video-" + id);
        topic.addProperty("language_id", req.param("language_id", "1"));
        topic.addProperty("date", LocalDate.now().toString());
        for (String count : new String[] {"view_count", "likes_count", "comment_count", "whatsapp_share_count",
                "facebook_share_count", "twitter_share_count", "linkedin_share_count"}) {
            topic.addProperty(count, "0");
        }
        topic.addProperty("is_media", true);
        topic.addProperty("media_duration", req.param("media_duration", ""));
        topic.addProperty("question_image", req.param("question_image", ""));
        topic.addProperty("question_video", video);
        topic.addProperty("backup_url", video);
        topic.addProperty("video_cdn", "https://media.example/video/" + id + "/index.m3u8");
        topic.addProperty("vb_score", "0");
        JsonArray categories = new JsonArray();
        for (String categoryId : req.param("category_id", "").split(",")) {
            for (JsonElement c : b.state.getAsJsonArray("categories")) {
                if (c.getAsJsonObject().get("id").getAsString().equals(categoryId.trim())) {
                    JsonObject category = Backend.obj("title", c.getAsJsonObject().get("title"));
                    category.add("id", c.getAsJsonObject().get("id"));
                    categories.add(category);
                }
            }
        }
        topic.add("m2mcategory", categories);
        if (!req.param("music_id", "").isEmpty()) {
            topic.addProperty("music_id", Integer.parseInt(req.param("music_id", "")));
        }
        topics.add(topic);
        countHashtags(b, title);
        JsonObject reply = Backend.obj("message", "Success");
        reply.add("topic", b.withUser(topic));
        return b.ok(reply);
    }

    /** True when the URL's path is a key that S3 received (bucket host or bucket in the path). */
    private static boolean uploaded(Backend b, String url) {
        String path = url.replaceFirst("^https?://[^/]+", "");
        if (path.isEmpty() || !b.state.has("s3")) {
            return false;
        }
        for (JsonElement o : b.state.getAsJsonArray("s3")) {
            if (o.getAsJsonObject().get("key").getAsString().endsWith(path)) {
                return true;
            }
        }
        return false;
    }

    private static void countHashtags(Backend b, String title) {
        JsonArray hashtags = b.state.getAsJsonArray("hashtags");
        Matcher m = Pattern.compile("#(\\w+)").matcher(title);
        while (m.find()) {
            JsonObject found = null;
            int id = 1;
            for (JsonElement h : hashtags) {
                JsonObject tag = h.getAsJsonObject();
                id = Math.max(id, tag.get("id").getAsInt() + 1);
                if (tag.get("title").getAsString().equalsIgnoreCase(m.group(1))) {
                    found = tag;
                }
            }
            if (found == null) {
                found = Backend.obj("title", m.group(1));
                found.addProperty("id", id);
                found.addProperty("vb_count", 0);
                hashtags.add(found);
            }
            found.addProperty("vb_count", found.get("vb_count").getAsInt() + 1);
        }
    }

    /** The hashtags that begin with the term ('#' dropped), most used first. */
    private static Reply hashtagSuggestion(Backend b, Request req) {
        String term = req.param("term", "").replace("#", "").trim().toLowerCase();
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement h : b.state.getAsJsonArray("hashtags")) {
            if (h.getAsJsonObject().get("title").getAsString().toLowerCase().startsWith(term)) {
                found.add(h.getAsJsonObject());
            }
        }
        found.sort((x, y) -> y.get("vb_count").getAsInt() - x.get("vb_count").getAsInt());
        JsonArray data = new JsonArray();
        for (JsonObject tag : found) {
            JsonObject row = Backend.obj("hash_tag", tag.get("title"));
            row.add("id", tag.get("id"));
            row.add("vb_count", tag.get("vb_count"));
            data.add(row);
        }
        return b.ok(Backend.obj("hash_data", data));
    }

    /** The videos made with a track, newest first, 10 a page (?page=N), "next" the following page's URL. */
    private static Reply musicVideos(Backend b, Request req, String musicId) {
        JsonArray all = new JsonArray();
        JsonArray topics = b.state.getAsJsonArray("topics");
        for (int i = topics.size() - 1; i >= 0; i--) {
            JsonObject topic = topics.get(i).getAsJsonObject();
            if (topic.has("music_id") && topic.get("music_id").getAsString().equals(musicId)) {
                all.add(b.withUser(topic));
            }
        }
        int page = Math.max(1, Integer.parseInt(req.param("page", "1")));
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * 10; i < Math.min(all.size(), page * 10); i++) {
            results.add(all.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("count", all.size());
        reply.add("results", results);
        reply.addProperty("next", all.size() > page * 10
                ? "https://" + req.host + "/api/v1/music/" + musicId + "/videos/?page=" + (page + 1) : null);
        return b.ok(reply);
    }

    /** The music library, 10 tracks a page (?page=N), "next" while more follow. */
    private static Reply music(Backend b, Request req) {
        JsonArray all = b.state.getAsJsonArray("music");
        int page = Math.max(1, Integer.parseInt(req.param("page", "1")));
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * 10; i < Math.min(all.size(), page * 10); i++) {
            results.add(all.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("count", all.size());
        reply.add("results", results);
        reply.addProperty("next", all.size() > page * 10 ? "music/?page=" + (page + 1) : null);
        return b.ok(reply);
    }

    /** A mono 16-bit 8 kHz WAV of the given seconds: a tone whose loudness rises and falls once a second. */
    static byte[] wav(int seconds) {
        int rate = 8000;
        int samples = rate * seconds;
        java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        out.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        out.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16);
        out.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            double loudness = 0.2 + 0.8 * Math.abs(Math.sin(Math.PI * i / rate));
            out.putShort((short) (12000 * loudness * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return out.array();
    }
}
