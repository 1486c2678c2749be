package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import stubs.StubServer.Reply;
import stubs.StubServer.Request;

/**
 * Stand-in for the app's backend (part of the stub backend, not a library stand-in): the endpoints of discover and search: categories, hashtags, challenges, campaigns, users.
 * Handlers read and write {@link Backend#state}; each reply is computed from it and the request.
 * A hashtag's videos are the videos whose title carries "#tag"; a category's are those whose m2mcategory
 * names it; a search matches users by name or username, hashtags by title, videos by title or creator.
 * Seed data: stubs/data/discover.json (hashtag pictures and descriptions, campaigns and their winners).
 */
final class DiscoverEndpoints {
    private static final String[] TITLE_KEYS = {"hindi_title", "tamil_title", "telgu_title", "bengali_title", "kannada_title",
            "malayalam_title", "gujrati_title", "marathi_title", "punjabi_title", "odia_title"};
    private static final String[] DESCRIPTION_LANGUAGES = {"en", "hi", "ta", "te", "bn", "kn"};

    private DiscoverEndpoints() {
    }

    static void register(Backend b) {
        b.endpoint("get_sub_category", r -> {
            JsonArray all = new JsonArray();
            b.state.getAsJsonArray("categories").forEach(c -> all.add(category(c.getAsJsonObject())));
            return Reply.json(200, b.gson.toJson(all));
        });
        b.endpoint("get_category_detail_with_views", r -> categoryDetails(b, r));
        b.endpoint("get_category_video_bytes", r -> {
            List<JsonObject> videos = videos(b, t -> inCategory(t, r.param("category_id", "")));
            return b.ok(Backend.obj("topics", page(videos, Integer.parseInt(r.param("page", "1")), 12)));
        });
        b.endpoint("get_hash_discover", r -> hashDiscover(b, r));
        b.endpoint("get_popular_hash_tag", r -> {
            JsonArray results = new JsonArray();
            for (String id : r.param("hashtag_ids", "").split(",")) {
                JsonObject tag = hashtag(b, h -> h.get("id").getAsString().equals(id.trim()));
                if (tag != null) {
                    JsonObject row = Backend.obj("id", tag.get("id").getAsString());
                    row.add("topics", page(videos(b, t -> hasTag(t, tag)), 1, 10));
                    results.add(row);
                }
            }
            return b.ok(Backend.obj("results", results));
        });
        b.endpoint("get_campaigns", r -> b.ok(Backend.obj("message", campaigns(b))));
        b.endpoint("api/v3/get_campaigns", r -> b.ok(Backend.obj("results", campaigns(b))));
        b.endpoint("get_challenge_details", r -> challengeDetails(b, r.param("ChallengeHash", "")));
        b.endpoint("get_challenge", r -> {
            JsonObject tag = hashtagNamed(b, r.param("challengehash", ""));
            List<JsonObject> videos = tag == null ? new ArrayList<>() : videos(b, t -> hasTag(t, tag));
            int page = Integer.parseInt(r.param("page", "1"));
            JsonObject reply = Backend.obj("results", page(videos, page, 12));
            reply.addProperty("next", videos.size() > page * 12 ? String.valueOf(page + 1) : null);
            return b.ok(reply);
        });
        b.endpoint("save_banner_response", r -> {
            JsonObject row = Backend.obj("term", r.param("term", ""));
            row.addProperty("response_type", r.param("response_type", ""));
            JsonObject user = b.userOf(r);
            if (user != null) {
                row.addProperty("user", user.get("id").getAsInt());
            }
            b.state.getAsJsonArray("banner_responses").add(row);
            return b.ok(Backend.obj("message", "Success"));
        });
        b.endpoint("get_search_suggestion", r -> {
            String term = term(r);
            JsonArray suggestion = new JsonArray();
            for (JsonObject user : users(b, term)) {
                suggestion.add(user.get("username").getAsString());
            }
            for (JsonObject tag : hashtags(b, term)) {
                suggestion.add("#" + tag.get("title").getAsString());
            }
            return b.ok(Backend.obj("suggestion", suggestion));
        });
        b.endpoint("solr/search/top", r -> {
            String term = term(r);
            JsonObject reply = Backend.obj("top_vb", page(videos(b, t -> videoMatches(b, t, term)), 1, 4));
            reply.add("top_user", page(users(b, term), 1, 4));
            JsonArray tags = new JsonArray();
            hashtags(b, term).stream().limit(4).forEach(t -> tags.add(hashResult(b, t)));
            reply.add("top_hash_tag", tags);
            return b.ok(reply);
        });
        b.endpoint("solr/search/users", r -> searchPage(b, users(b, term(r)), r));
        b.endpoint("search/users", b.endpointOf("solr/search/users"));   // the older profile screens' lookup by user name
        b.endpoint("solr/search/hash_tag", r -> {
            List<JsonObject> rows = new ArrayList<>();
            hashtags(b, term(r)).forEach(t -> rows.add(hashResult(b, t)));
            return searchPage(b, rows, r);
        });
        b.endpoint("solr/search/vb", r -> searchPage(b, videos(b, t -> videoMatches(b, t, term(r))), r));
    }

    // ---- categories ---------------------------------------------------------------------------------

    /** A category as the app reads it: its title under every language's key (the stored title where no translation is held). */
    private static JsonObject category(JsonObject stored) {
        JsonObject c = stored.deepCopy();
        for (String key : TITLE_KEYS) {
            if (!c.has(key)) {
                c.addProperty(key, stored.get("title").getAsString());
            }
        }
        return c;
    }

    private static Reply categoryDetails(Backend b, Request r) {
        String id = r.param("category_id", "");
        JsonObject stored = null;
        for (JsonElement c : b.state.getAsJsonArray("categories")) {
            if (c.getAsJsonObject().get("id").getAsString().equals(id)) {
                stored = c.getAsJsonObject();
            }
        }
        if (stored == null) {
            return Reply.json(404, "{\"detail\":\"Not found.\"}");
        }
        List<JsonObject> videos = videos(b, t -> inCategory(t, id));
        long all = 0;
        long inLanguage = 0;
        for (JsonObject v : videos) {
            long views = Long.parseLong(v.get("view_count").getAsString());
            all += views;
            if (v.get("language_id").getAsString().equals(r.param("language_id", ""))) {
                inLanguage += views;
            }
        }
        JsonObject details = category(stored);
        details.add("topics", page(videos, 1, 12));
        JsonObject reply = Backend.obj("category_details", details);
        reply.addProperty("video_count", String.valueOf(videos.size()));
        reply.addProperty("current_language_view", String.valueOf(inLanguage));
        reply.addProperty("all_seen", String.valueOf(all));
        return b.ok(reply);
    }

    private static boolean inCategory(JsonObject topic, String categoryId) {
        if (topic.has("m2mcategory")) {
            for (JsonElement c : topic.getAsJsonArray("m2mcategory")) {
                if (c.getAsJsonObject().get("id").getAsString().equals(categoryId)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- hashtags and challenges --------------------------------------------------------------------

    private static JsonObject hashtag(Backend b, Predicate<JsonObject> which) {
        for (JsonElement h : b.state.getAsJsonArray("hashtags")) {
            if (which.test(h.getAsJsonObject())) {
                return h.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject hashtagNamed(Backend b, String name) {
        String title = name.replaceFirst("^#", "");
        return hashtag(b, h -> h.get("title").getAsString().equalsIgnoreCase(title));
    }

    /** The hashtags whose title contains the term ("#" ignored), in stored order. */
    private static List<JsonObject> hashtags(Backend b, String term) {
        String t = term.replaceFirst("^#", "");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement h : b.state.getAsJsonArray("hashtags")) {
            if (!t.isEmpty() && h.getAsJsonObject().get("title").getAsString().toLowerCase(Locale.ROOT).contains(t)) {
                found.add(h.getAsJsonObject());
            }
        }
        return found;
    }

    private static boolean hasTag(JsonObject topic, JsonObject tag) {
        String tagText = "#" + tag.get("title").getAsString().toLowerCase(Locale.ROOT);
        for (String word : topic.get("title").getAsString().toLowerCase(Locale.ROOT).split("\\s+")) {
            if (word.equals(tagText)) {
                return true;
            }
        }
        return false;
    }

    /** The picture and per-language descriptions seeded for a hashtag (hashtag_info), or none. */
    private static JsonObject info(Backend b, JsonObject tag) {
        if (b.state.has("hashtag_info")) {
            for (JsonElement i : b.state.getAsJsonArray("hashtag_info")) {
                if (i.getAsJsonObject().get("title").getAsString().equalsIgnoreCase(tag.get("title").getAsString())) {
                    return i.getAsJsonObject();
                }
            }
        }
        return new JsonObject();
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static long views(List<JsonObject> videos) {
        long sum = 0;
        for (JsonObject v : videos) {
            sum += Long.parseLong(v.get("view_count").getAsString());
        }
        return sum;
    }

    /** A hashtag as the search lists show it: hash_tag, total_views, total_videos_count, picture, *_descpription. */
    private static JsonObject hashResult(Backend b, JsonObject tag) {
        List<JsonObject> videos = videos(b, t -> hasTag(t, tag));
        JsonObject info = info(b, tag);
        JsonObject row = Backend.obj("id", tag.get("id").getAsString());
        row.addProperty("hash_tag", tag.get("title").getAsString());
        row.addProperty("total_views", String.valueOf(views(videos)));
        row.addProperty("total_videos_count", String.valueOf(videos.size()));
        row.addProperty("picture", text(info, "picture"));
        for (String language : DESCRIPTION_LANGUAGES) {
            row.addProperty(language + "_descpription", text(info, language + "_description"));
        }
        return row;
    }

    private static Reply hashDiscover(Backend b, Request r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement h : b.state.getAsJsonArray("hashtags")) {
            JsonObject tag = h.getAsJsonObject();
            JsonObject hash = hashResult(b, tag);
            JsonObject row = Backend.obj("tongue_twister", hash);
            row.addProperty("total_views", hash.get("total_views").getAsString());
            row.addProperty("total_videos_count", hash.get("total_videos_count").getAsString());
            rows.add(row);
        }
        int size = Integer.parseInt(r.param("page_size", "12"));
        return b.ok(Backend.obj("results", page(rows, Integer.parseInt(r.param("page", "1")), size)));
    }

    private static Reply challengeDetails(Backend b, String hash) {
        JsonObject tag = hashtagNamed(b, hash);
        if (tag == null) {
            return Reply.json(404, "{\"detail\":\"Not found.\"}");
        }
        List<JsonObject> videos = videos(b, t -> hasTag(t, tag));
        JsonObject info = info(b, tag);
        JsonObject reply = Backend.obj("hash_tag", tag.get("title").getAsString());
        reply.addProperty("all_seen", String.valueOf(views(videos)));
        reply.addProperty("vb_count", String.valueOf(videos.size()));
        reply.addProperty("picture", text(info, "picture"));
        for (String language : DESCRIPTION_LANGUAGES) {
            reply.addProperty(language + "_tongue_descp", text(info, language + "_description"));
        }
        return b.ok(reply);
    }

    // ---- campaigns ----------------------------------------------------------------------------------

    /** The campaigns, each winner's user given whole (the seed holds its id). */
    private static JsonArray campaigns(Backend b) {
        JsonArray all = new JsonArray();
        for (JsonElement c : b.state.getAsJsonArray("campaigns")) {
            JsonObject campaign = c.getAsJsonObject().deepCopy();
            JsonArray winners = new JsonArray();
            for (JsonElement w : campaign.getAsJsonArray("winners")) {
                JsonObject winner = w.getAsJsonObject().deepCopy();
                winner.add("user", user(b, b.user(winner.remove("user_id").getAsInt())));
                winners.add(winner);
            }
            campaign.add("winners", winners);
            all.add(campaign);
        }
        return all;
    }

    // ---- users and videos ---------------------------------------------------------------------------

    /** A user with the profile fields the lists read (about, is_popular, counts of their videos). */
    private static JsonObject user(Backend b, JsonObject stored) {
        JsonObject user = stored.deepCopy();
        JsonObject profile = user.getAsJsonObject("userprofile");
        int id = user.get("id").getAsInt();
        List<JsonObject> own = new ArrayList<>();
        for (JsonElement t : b.state.getAsJsonArray("topics")) {
            if (t.getAsJsonObject().get("user_id").getAsInt() == id) {
                own.add(t.getAsJsonObject());
            }
        }
        if (!profile.has("about")) {
            profile.addProperty("about", "");
        }
        if (!profile.has("is_popular")) {
            profile.addProperty("is_popular", false);
        }
        profile.addProperty("vb_count", own.size());
        profile.addProperty("own_vb_view_count", String.valueOf(views(own)));
        return user;
    }

    private static List<JsonObject> users(Backend b, String term) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement u : b.state.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if (!term.isEmpty() && (user.get("username").getAsString().toLowerCase(Locale.ROOT).contains(term)
                    || text(user.getAsJsonObject("userprofile"), "name").toLowerCase(Locale.ROOT).contains(term))) {
                found.add(user(b, user));
            }
        }
        return found;
    }

    private static boolean videoMatches(Backend b, JsonObject topic, String term) {
        if (term.isEmpty()) {
            return false;
        }
        if (topic.get("title").getAsString().toLowerCase(Locale.ROOT).contains(term)) {
            return true;
        }
        JsonObject user = b.user(topic.get("user_id").getAsInt());
        return user != null && (user.get("username").getAsString().toLowerCase(Locale.ROOT).contains(term)
                || text(user.getAsJsonObject("userprofile"), "name").toLowerCase(Locale.ROOT).contains(term));
    }

    /** The videos the filter keeps, best score first, each as the players read it (user, comments, full categories). */
    private static List<JsonObject> videos(Backend b, Predicate<JsonObject> keep) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement t : b.state.getAsJsonArray("topics")) {
            JsonObject topic = t.getAsJsonObject();
            if (keep.test(topic)) {
                found.add(video(b, topic));
            }
        }
        found.sort((x, y) -> Double.compare(score(y), score(x)));
        return found;
    }

    private static double score(JsonObject video) {
        String s = text(video, "vb_score");
        return s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    static JsonObject video(Backend b, JsonObject topic) {
        JsonObject v = b.withUser(topic);
        if (v.has("user")) {
            v.add("user", user(b, v.getAsJsonObject("user")));
        }
        if (!v.has("question_audio")) {
            v.addProperty("question_audio", "");
        }
        for (String list : Arrays.asList("video_comments", "audio_comments", "text_comments")) {
            if (!v.has(list)) {
                v.add(list, new JsonArray());
            }
        }
        if (v.has("m2mcategory")) {
            JsonArray categories = new JsonArray();
            for (JsonElement c : v.getAsJsonArray("m2mcategory")) {
                String id = c.getAsJsonObject().get("id").getAsString();
                for (JsonElement stored : b.state.getAsJsonArray("categories")) {
                    if (stored.getAsJsonObject().get("id").getAsString().equals(id)) {
                        categories.add(category(stored.getAsJsonObject()));
                    }
                }
            }
            v.add("m2mcategory", categories);
        }
        return v;
    }

    // ---- paging -------------------------------------------------------------------------------------

    private static String term(Request r) {
        return r.param("term", "").trim().toLowerCase(Locale.ROOT);
    }

    private static JsonArray page(List<JsonObject> all, int page, int size) {
        JsonArray rows = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(all.size(), page * size); i++) {
            rows.add(all.get(i));
        }
        return rows;
    }

    /** A search page of 10: {"results", "next_page_number" ("" on the last page), "next"}. */
    private static Reply searchPage(Backend b, List<JsonObject> rows, Request r) {
        int page = Integer.parseInt(r.param("page", "1"));
        boolean more = rows.size() > page * 10;
        JsonObject reply = Backend.obj("results", page(rows, page, 10));
        reply.addProperty("next_page_number", more ? String.valueOf(page + 1) : "");
        reply.addProperty("next", more ? String.valueOf(page + 1) : null);
        return b.ok(reply);
    }
}
