/*
 * Routes each request through answer, which runs under one lock: first the fixed /__stub paths,
 * then by host to the IP echo, the Cognito identity service, the user pool and S3, then by path to
 * the endpoint map. Paths with no registered endpoint fall through to form uploads, stored objects
 * and generated media. Every handler reads and writes the single shared JSON state object.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import stubs.StubServer.Reply;
import stubs.StubServer.Request;

/**
 * Stand-in for the app's backend (not a library stand-in): its state, seeded from stubs/data.json (users,
 * videos, categories, hashtags, the app version record), and one handler per endpoint the joined code calls.
 * Every app host is the same backend, so endpoints are found by path alone: "/api/v1/x/" and "/x/" are "x".
 * Also S3 (objects kept in memory, PUT then GET), Cognito (an identity and temporary credentials; the user
 * pool's sign-in is CognitoUserPool) and the public-IP echo. GET /__stub/state shows the whole state, which is how tests read what the app wrote.
 */
public final class Backend {
    private static Backend instance;

    final Gson gson = new GsonBuilder().serializeNulls().create();
    final JsonObject state;
    private final Map<String, Function<Request, Reply>> endpoints = new LinkedHashMap<>();
    private final Map<String, byte[]> objects = new LinkedHashMap<>();

    public static synchronized Backend get() {
        if (instance == null) {
            instance = new Backend();
        }
        return instance;
    }

    private Backend() {
        String data = System.getProperty("stubs.data", "stubs/data.json");
        state = read(Paths.get(data));
        // each area's seed data beside it (stubs/data/*.json): its lists are added, its other keys set
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.list(Paths.get(data).resolveSibling("data"))) {
            files.filter(f -> f.toString().endsWith(".json")).sorted().forEach(f -> {
                for (Map.Entry<String, JsonElement> e : read(f).entrySet()) {
                    if (e.getValue().isJsonArray() && state.has(e.getKey())) {
                        state.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
                    } else {
                        state.add(e.getKey(), e.getValue());
                    }
                }
            });
        } catch (IOException e) {
            // no per-area seed data
        }
        for (String list : new String[] {"logs", "devices", "emails", "referrals"}) {
            state.add(list, new JsonArray());
        }
        state.add("tokens", new JsonObject());
        endpoints.put("my_app_version", r -> ok(obj("app_version", state.get("app_version"))));
        endpoints.put("save_android_logs", this::saveLog);
        endpoints.put("sync/dump", this::saveLog);
        endpoints.put("register_device", this::registerDevice);
        endpoints.put("fb_profile_settings", this::profileSettings);
        endpoints.put("cache_user_data", this::cacheUserData);
        endpoints.put("get_popular_video_bytes", this::popularVideos);
        endpoints.put("invite-code/update", this::referral);
        endpoints.put("referral-code/update", this::referral);
        endpoints.put("set_user_email", this::setEmail);
        endpoints.put("user_feedback", this::feedback);
        StartEndpoints.register(this);
        FeedEndpoints.register(this);
        LoginEndpoints.register(this);
        ProfileEndpoints.register(this);
        DiscoverEndpoints.register(this);
        CreateEndpoints.register(this);
        NotificationEndpoints.register(this);
        EarningsEndpoints.register(this);
        LiveEndpoints.register(this);
        GiphyEndpoints.register(this);
    }

    private static JsonObject read(java.nio.file.Path file) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(file + " not readable", e);
        }
    }

    /** Registers an endpoint by its path without "/api/v1/" and slashes, e.g. "notification/get"; "a/b/*" takes every path below a/b. */
    void endpoint(String name, Function<Request, Reply> handler) {
        endpoints.put(name, handler);
    }

    /** The handler registered under a name, or null: an area may wrap another area's endpoint. */
    Function<Request, Reply> endpointOf(String name) {
        return endpoints.get(name);
    }

    synchronized Reply answer(Request req) {
        String path = req.path;
        if (path.equals("/__stub/ping")) {
            return Reply.text(200, "pong");
        }
        if (path.equals("/__stub/state")) {
            if ("POST".equals(req.method)) {   // a test's own data: the body's keys replace the state's
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(req.text()).getAsJsonObject().entrySet()) {
                    state.add(e.getKey(), e.getValue());
                }
            }
            return Reply.json(200, gson.toJson(state));
        }
        if (req.host.equals("api6.ipify.org")) {
            return ok(obj("ip", req.remoteAddress));
        }
        if (req.host.startsWith("cognito-identity.")) {
            return cognito(req);
        }
        if (req.host.startsWith("cognito-idp.")) {
            return CognitoUserPool.answer(req);
        }
        if (req.host.endsWith("amazonaws.com")) {
            return s3(req);
        }
        String name = path.replaceFirst("^/api/v1/", "/").replaceAll("^/+|/+$", "");
        Function<Request, Reply> endpoint = endpoints.get(name);
        // a path that carries an id ("topics/ddwd/101/comments") finds the endpoint registered as "topics/ddwd/*"
        for (String prefix = name; endpoint == null && prefix.contains("/") && path.startsWith("/api/"); ) {
            prefix = prefix.substring(0, prefix.lastIndexOf('/'));
            endpoint = endpoints.get(prefix + "/*");
        }
        if (endpoint != null) {
            return endpoint.apply(req);
        }
        if ("POST".equals(req.method) && req.contentType.startsWith("multipart/form-data") && path.equals("/")) {
            return formUpload(req);
        }
        if ("GET".equals(req.method) && objects.containsKey(req.host + path)) {
            return new Reply(200, "application/octet-stream", objects.get(req.host + path));
        }
        if ("GET".equals(req.method) && !path.startsWith("/api/")) {
            Reply media = media(path);
            if (media != null) {
                return media;
            }
        }
        return Reply.text(404, "no stub for " + req.method + " " + req.host + path);
    }

    /**
     * The media hosts: pictures are small PNGs (GIFs for a .gif) in a colour taken from the path; a video's HLS playlist
     * lists two segments of its media_duration; segments are MPEG-TS null packets (no picture to decode).
     */
    private Reply media(String path) {
        String lower = path.toLowerCase();
        if (lower.endsWith(".gif")) {
            return new Reply(200, "image/gif", Media.gif(path));
        }
        if (lower.matches(".*\\.(png|jpe?g|webp)$")) {
            return new Reply(200, "image/png", Media.png(path));
        }
        if (lower.endsWith(".m3u8")) {
            return new Reply(200, "application/vnd.apple.mpegurl", Media.playlist(path).getBytes(StandardCharsets.UTF_8));
        }
        if (lower.endsWith(".ts") || lower.endsWith(".mp4") || lower.endsWith(".aac") || lower.endsWith(".mp3")) {
            return new Reply(200, lower.endsWith(".ts") ? "video/mp2t" : "application/octet-stream", Media.segment());
        }
        return null;
    }

    // ---- the app's endpoints -------------------------------------------------------------------------

    private Reply saveLog(Request req) {
        JsonObject log = new JsonObject();
        req.params.forEach(log::addProperty);
        log.addProperty("path", req.path);
        state.getAsJsonArray("logs").add(log);
        return ok(obj("message", "Success"));
    }

    private Reply registerDevice(Request req) {
        JsonObject device = new JsonObject();
        req.params.forEach(device::addProperty);
        JsonObject user = userOf(req);
        if (user != null) {
            device.addProperty("user", user.get("id").getAsInt());
        }
        state.getAsJsonArray("devices").add(device);
        return ok(obj("message", "Success"));
    }

    /** Sign-in (android_login as a guest, facebook_login, google_login) or a change of the signed-in profile. */
    private Reply profileSettings(Request req) {
        String activity = req.param("activity", "");
        JsonObject user = userOf(req);
        if (activity.endsWith("_login") || user == null) {
            if (user == null) {
                user = newUser(req);
            }
            String access = UUID.randomUUID().toString();
            state.getAsJsonObject("tokens").addProperty(access, user.get("id").getAsInt());
            apply(req, user);
            JsonObject reply = obj("message", "User Logged In");
            reply.addProperty("username", user.get("username").getAsString());
            reply.addProperty("access", access);
            reply.addProperty("refresh", UUID.randomUUID().toString());
            reply.add("user", user);
            return ok(reply);
        }
        apply(req, user);
        JsonObject reply = obj("message", "Success");
        reply.add("userprofile", user.get("userprofile"));
        return ok(reply);
    }

    JsonObject newUser(Request req) {
        JsonArray users = state.getAsJsonArray("users");
        int id = 1;
        for (JsonElement u : users) {
            id = Math.max(id, u.getAsJsonObject().get("id").getAsInt() + 1);
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("username", "user" + id);
        JsonObject profile = new JsonObject();
        profile.addProperty("user", id);
        profile.addProperty("name", "");
        profile.addProperty("slug", "user" + id);
        profile.addProperty("profile_pic", "");
        profile.addProperty("bio", "");
        profile.addProperty("language", "1");
        profile.add("sub_category", new JsonArray());
        profile.addProperty("follower_count", 0);
        profile.addProperty("follow_count", 0);
        profile.addProperty("is_guest_user", "android_login".equals(req.param("activity", "")));
        user.add("userprofile", profile);
        users.add(user);
        return user;
    }

    /** The profile fields a request names replace the stored ones (categories go to sub_category, the email to the user). */
    private void apply(Request req, JsonObject user) {
        JsonObject profile = user.getAsJsonObject("userprofile");
        for (String field : new String[] {"name", "bio", "about", "profile_pic", "language", "d_o_b", "gender", "email"}) {
            String value = req.params.get(field);
            if (value != null && !(value.isEmpty() && "android_login".equals(req.param("activity", "")))) {
                (field.equals("email") ? user : profile).addProperty(field, value);
            }
        }
        String categories = req.params.get("categories");
        if (categories != null && !categories.isEmpty()) {
            JsonArray ids = new JsonArray();
            for (String id : categories.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(Integer.parseInt(id.trim()));
                }
            }
            profile.add("sub_category", ids);
        }
    }

    private Reply cacheUserData(Request req) {
        JsonObject user = userOf(req);
        if (user == null) {
            return Reply.json(401, "{\"detail\":\"Authentication credentials were not provided.\"}");
        }
        JsonObject reply = obj("message", "Success");
        reply.add("user", user);
        reply.add("all_follow", new JsonArray());
        reply.add("all_follower", new JsonArray());
        reply.add("comment_like", new JsonArray());
        reply.add("topic_like", new JsonArray());
        return ok(reply);
    }

    /** The videos in the asked language (all, when none is given), newest first, 10 a page; is_expand=1 adds their playlists. */
    private Reply popularVideos(Request req) {
        String language = req.param("language_id", "");
        int page = Integer.parseInt(req.param("page", "1"));
        JsonArray all = new JsonArray();
        for (JsonElement t : state.getAsJsonArray("topics")) {
            JsonObject topic = t.getAsJsonObject();
            if (language.isEmpty() || language.equals(topic.get("language_id").getAsString())) {
                all.add(withUser(topic));
            }
        }
        JsonArray pageTopics = new JsonArray();
        for (int i = (page - 1) * 10; i < Math.min(all.size(), page * 10); i++) {
            pageTopics.add(FeedEndpoints.expanded(req, all.get(i).getAsJsonObject()));
        }
        JsonObject reply = new JsonObject();
        reply.add("topics", pageTopics);
        reply.addProperty("next", all.size() > page * 10 ? String.valueOf(page + 1) : null);
        return ok(reply);
    }

    /** A code reported at sign-up or install; a signed-in sender is the friend who joined with it ("user_id"). */
    private Reply referral(Request req) {
        JsonObject row = new JsonObject();
        req.params.forEach(row::addProperty);
        JsonObject user = userOf(req);
        if (user != null && !row.has("user_id")) {
            row.addProperty("user_id", user.get("id").getAsInt());
        }
        state.getAsJsonArray("referrals").add(row);
        return ok(obj("message", "Success"));
    }

    private Reply setEmail(Request req) {
        JsonObject user = userOf(req);
        if (user == null) {
            return Reply.json(401, "{\"detail\":\"Authentication credentials were not provided.\"}");
        }
        JsonObject row = obj("email", req.param("email", ""));
        row.addProperty("user", user.get("id").getAsInt());
        state.getAsJsonArray("emails").add(row);
        return ok(obj("message", "Success"));
    }

    private Reply feedback(Request req) {
        JsonObject row = new JsonObject();
        req.params.forEach(row::addProperty);
        JsonObject user = userOf(req);
        if (user != null) {
            row.addProperty("user", user.get("id").getAsInt());
        }
        if (!state.has("feedbacks")) {
            state.add("feedbacks", new JsonArray());
        }
        state.getAsJsonArray("feedbacks").add(row);
        return ok(obj("message", "Success"));
    }

    /** A browser-style (S3 POST policy) upload to a bucket host: the "file" part is kept under "key". */
    private Reply formUpload(Request req) {
        // The POST policy, signature and other form fields are ignored here. S3 checks them before
        // it stores the file.
        Map<String, byte[]> parts = multipart(req);
        String key = new String(parts.getOrDefault("key", new byte[0]), StandardCharsets.UTF_8);
        byte[] file = parts.get("file");
        if (key.isEmpty() || file == null) {
            return new Reply(400, "application/xml", "<Error><Code>InvalidArgument</Code></Error>".getBytes(StandardCharsets.UTF_8));
        }
        objects.put(req.host + "/" + key, file);
        JsonObject row = obj("key", req.host + "/" + key);
        row.addProperty("size", file.length);
        if (!state.has("s3")) {
            state.add("s3", new JsonArray());
        }
        state.getAsJsonArray("s3").add(row);
        return new Reply(204, "application/xml", new byte[0]);
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(Request req) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("boundary=\"?([^\";]+)").matcher(req.contentType);
        if (!m.find()) {
            return parts;
        }
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        String body = new String(req.body, StandardCharsets.ISO_8859_1);
        String sep = new String(delimiter, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(sep))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, headerEnd));
            if (name.find()) {
                String content = part.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    // ---- AWS --------------------------------------------------------------------------------------------

    private Reply s3(Request req) {
        String bucketHost = req.host.replaceFirst("\\.s3[.-].*$", "");
        // the bucket-region probe: HEAD of the bucket, virtual-host style ("/") or path style ("/BUCKET/")
        if ("HEAD".equals(req.method) && (req.path.equals("/") || req.host.matches("s3[.-].*") && req.path.matches("/[^/]+/?"))) {
            return new Reply(200, "application/xml", new byte[0]).header("x-amz-bucket-region", "us-east-1");
        }
        String key = (req.host.startsWith("s3.") ? "" : "/" + bucketHost) + req.path;
        // Unlike S3, no request signature or permission is checked. Any PUT is stored in memory,
        // and a later PUT under the same key replaces it.
        if ("PUT".equals(req.method)) {
            byte[] body = String.valueOf(req.header("x-amz-content-sha256")).startsWith("STREAMING-") ? unchunk(req.body) : req.body;
            objects.put(key, body);
            JsonObject row = obj("key", key);
            row.addProperty("size", body.length);
            if (!state.has("s3")) {
                state.add("s3", new JsonArray());
            }
            state.getAsJsonArray("s3").add(row);
            return new Reply(200, "application/xml", new byte[0]).header("ETag", "\"" + md5(body) + "\"");
        }
        byte[] body = objects.get(key);
        if (body == null) {
            return new Reply(404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>".getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, "application/octet-stream", body).header("ETag", "\"" + md5(body) + "\"");
    }

    /** The payload of a SigV4 streaming upload (aws-chunked): "SIZE-HEX;chunk-signature=...\r\nDATA\r\n" until size 0. */
    private static byte[] unchunk(byte[] body) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int eol = at;
            while (eol + 1 < body.length && !(body[eol] == '\r' && body[eol + 1] == '\n')) {
                eol++;
            }
            String header = new String(body, at, eol - at, StandardCharsets.ISO_8859_1);
            // Only the hex size before the first ';' is read. The chunk signatures are skipped,
            // whereas S3 verifies each one.
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(body, eol + 2, size);
            at = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private Reply cognito(Request req) {
        String target = String.valueOf(req.header("X-Amz-Target"));
        JsonObject in = JsonParser.parseString(req.text()).getAsJsonObject();
        // Any IdentityId the request sends is taken as given, and a missing one gets a fresh id.
        // The IdentityPoolId and logins are not checked, as the real identity service checks them.
        String identity = in.has("IdentityId") ? in.get("IdentityId").getAsString() : "us-east-1:" + UUID.randomUUID();
        JsonObject out = obj("IdentityId", identity);
        if (target.endsWith("GetCredentialsForIdentity")) {
            // These credentials are made up: the key id comes from the identity's hash code, and
            // the secret and session token are random. They are not usable against AWS, and they
            // always expire one hour after the call.
            JsonObject credentials = obj("AccessKeyId", "STUB" + identity.hashCode());
            credentials.addProperty("SecretKey", UUID.randomUUID().toString());
            credentials.addProperty("SessionToken", UUID.randomUUID().toString());
            credentials.addProperty("Expiration", System.currentTimeMillis() / 1000 + 3600);
            out.add("Credentials", credentials);
        }
        return new Reply(200, "application/x-amz-json-1.1", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ----------------------------------------------------------------------------------------

    /** The signed-in user of a request ("Authorization: Bearer <access>"), or null. */
    JsonObject userOf(Request req) {
        String auth = req.header("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            return null;
        }
        JsonElement id = state.getAsJsonObject("tokens").get(auth.substring(7).trim());
        return id == null ? null : user(id.getAsInt());
    }

    JsonObject user(int id) {
        for (JsonElement u : state.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsInt() == id) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject withUser(JsonObject topic) {
        JsonObject copy = topic.deepCopy();
        JsonObject user = user(topic.get("user_id").getAsInt());
        if (user != null) {
            copy.add("user", user);
        }
        return copy;
    }

    static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    Reply ok(JsonObject body) {
        return Reply.json(200, gson.toJson(body));
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
