package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;
import java.util.function.Function;

import stubs.StubServer.Reply;
import stubs.StubServer.Request;

/**
 * Stand-in for the app's backend (part of the stub backend, not a library stand-in): the endpoints of profiles: user profiles, own profile, edit profile, follow, block, report reasons, location, the Paytm number.
 * Handlers read and write {@link Backend#state}; each reply is computed from it and the request.
 * Follows are rows {"user", "following"} in state "follows", blocks rows {"user", "blocked"} in
 * "blocks"; a follow changes the stored follower_count / follow_count of both users.
 */
final class ProfileEndpoints {
    private ProfileEndpoints() {
    }

    static void register(Backend b) {
        // another user's profile: {"result": {"id", "username", "userprofile": {...}}}
        b.endpoint("get_userprofile", req -> {
            JsonObject user = userById(b, req.param("user_id", ""));
            if (user == null) {
                return Reply.json(404, "{\"message\":\"User not found\"}");
            }
            return b.ok(Backend.obj("result", shown(b, user)));
        });
        // the signed-in user's profile: {"results": [{"id", "username", "userprofile": {...}}]}
        b.endpoint("get_profile", req -> {
            JsonObject user = b.userOf(req);
            if (user == null) {
                return unauthorized();
            }
            JsonArray results = new JsonArray();
            results.add(shown(b, user));
            return b.ok(Backend.obj("results", results));
        });
        // the own video's title changed, or the own video deleted: {"message": "success"}
        b.endpoint("editTopic", req -> ownTopic(b, req, topic -> topic.addProperty("title", req.param("title", ""))));
        b.endpoint("delete_video", req -> ownTopic(b, req, topic -> b.state.getAsJsonArray("topics").remove(topic)));
        // a user's videos, newest first, 10 a page (or ?limit=N): {"results": [...], "next"}; each row as the
        // players read a video (DiscoverEndpoints.video: user, comments, full categories)
        b.endpoint("get_vb_list", req -> {
            String userId = req.param("user_id", "");
            int page = Integer.parseInt(req.param("page", "1"));
            int size = Integer.parseInt(req.param("limit", "10"));
            JsonArray all = new JsonArray();
            JsonArray topics = b.state.getAsJsonArray("topics");
            for (int i = topics.size() - 1; i >= 0; i--) {
                JsonObject topic = topics.get(i).getAsJsonObject();
                if (topic.get("user_id").getAsString().equals(userId)) {
                    all.add(DiscoverEndpoints.video(b, FeedEndpoints.topicJson(b, topic)));
                }
            }
            JsonArray results = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
                results.add(all.get(i));
            }
            JsonObject reply = Backend.obj("results", results);
            reply.addProperty("next", all.size() > page * size ? String.valueOf(page + 1) : null);
            return b.ok(reply);
        });
        // follow or unfollow (the server toggles) user_following_id for the signed-in user
        b.endpoint("follow_user", req -> {
            JsonObject me = b.userOf(req);
            JsonObject other = userById(b, req.param("user_following_id", ""));
            if (me == null) {
                return unauthorized();
            }
            if (other == null || other == me) {
                return Reply.json(400, "{\"message\":\"Invalid user\"}");
            }
            JsonArray follows = b.state.getAsJsonArray("follows");
            JsonElement row = find(follows, "user", id(me), "following", id(other));
            boolean followed = row == null;
            if (followed) {
                JsonObject r = new JsonObject();
                r.addProperty("user", id(me));
                r.addProperty("following", id(other));
                follows.add(r);
            } else {
                follows.remove(row);
            }
            count(me, "follow_count", followed ? 1 : -1);
            count(other, "follower_count", followed ? 1 : -1);
            return b.ok(Backend.obj("message", followed ? "followed" : "unfollowed"));
        });
        // followers ("follower") or followed users ("following") of user_id, 20 a page
        b.endpoint("get_follow_list", req -> {
            int userId = Integer.parseInt(req.param("user_id", "0"));
            boolean followers = "follower".equals(req.param("type", "follower"));
            int page = Integer.parseInt(req.param("page", "1"));
            JsonArray all = new JsonArray();
            for (JsonElement e : b.state.getAsJsonArray("follows")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get(followers ? "following" : "user").getAsInt() == userId) {
                    JsonObject user = b.user(r.get(followers ? "user" : "following").getAsInt());
                    if (user != null) {
                        all.add(user);
                    }
                }
            }
            return b.ok(page(all, page, 20));
        });
        // report of a user, a video (or whatever target_type names): kept with the reporter ("user")
        b.endpoint("report", req -> {
            JsonObject row = new JsonObject();
            req.params.forEach(row::addProperty);
            JsonObject me = b.userOf(req);
            if (me != null) {
                row.addProperty("user", id(me));
            }
            b.state.getAsJsonArray("reports").add(row);
            return b.ok(Backend.obj("message", "Success"));
        });
        // the reasons a report of target_type offers (state "report_options"): {"results": [{"id", "title"}]}
        b.endpoint("report_options", req -> {
            JsonArray results = new JsonArray();
            for (JsonElement e : b.state.getAsJsonArray("report_options")) {
                if (e.getAsJsonObject().get("target_type").getAsString().equals(req.param("target_type", ""))) {
                    results.add(e);
                }
            }
            return b.ok(Backend.obj("results", results));
        });
        // the owner of video id (the older players' fallback): {"data": {"username", "userprofile": {...}}}
        b.endpoint("get_user_details_from_topic_id", req -> {
            for (JsonElement t : b.state.getAsJsonArray("topics")) {
                if (t.getAsJsonObject().get("id").getAsString().equals(req.param("id", ""))) {
                    return b.ok(Backend.obj("data", shown(b, b.user(t.getAsJsonObject().get("user_id").getAsInt()))));
                }
            }
            return Reply.json(404, "{\"message\":\"Video not found\"}");
        });
        // the signed-in user's location, kept in the profile
        b.endpoint("update_user_location", req -> {
            JsonObject me = b.userOf(req);
            if (me == null) {
                return unauthorized();
            }
            me.getAsJsonObject("userprofile").addProperty("location", req.param("location", ""));
            return b.ok(Backend.obj("message", "Success"));
        });
        // a ban admin's ban of a user
        b.endpoint("ban_user", req -> {
            JsonObject me = b.userOf(req);
            if (me == null) {
                return unauthorized();
            }
            JsonObject row = Backend.obj("user_id", req.param("user_id", ""));
            row.addProperty("by", id(me));
            b.state.getAsJsonArray("bans").add(row);
            return b.ok(Backend.obj("message", "User banned"));
        });
        // the block list of the signed-in user: {"results": [{"id", "username", "userprofile"}], "has_next"}
        b.endpoint("get_blocked_users", req -> {
            JsonObject me = b.userOf(req);
            if (me == null) {
                return unauthorized();
            }
            JsonArray all = new JsonArray();
            for (JsonElement e : b.state.getAsJsonArray("blocks")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("user").getAsInt() == id(me) && b.user(r.get("blocked").getAsInt()) != null) {
                    all.add(b.user(r.get("blocked").getAsInt()));
                }
            }
            return b.ok(page(all, Integer.parseInt(req.param("page", "1")), 20));
        });
        b.endpoint("block_user", req -> block(b, req, true));
        b.endpoint("unblock_user", req -> block(b, req, false));
        // the running live of a user: {"is_live", "live_id"}
        b.endpoint("get_live_event", req -> {
            JsonObject user = userById(b, req.param("user_id", ""));
            JsonObject profile = user == null ? new JsonObject() : user.getAsJsonObject("userprofile");
            boolean live = profile.has("is_live") && profile.get("is_live").getAsBoolean();
            JsonObject reply = new JsonObject();
            reply.addProperty("is_live", live);
            reply.addProperty("live_id", live && profile.has("live_id") ? profile.get("live_id").getAsString() : "");
            return b.ok(reply);
        });
        // the next scheduled live of a user (state "scheduled_lives": {"user_id", "id", "title", "start_time"})
        b.endpoint("get_scheduled_live", req -> {
            JsonObject next = null;
            long now = System.currentTimeMillis();
            JsonArray lives = b.state.has("scheduled_lives") ? b.state.getAsJsonArray("scheduled_lives") : new JsonArray();
            for (JsonElement e : lives) {
                JsonObject live = e.getAsJsonObject();
                long start = live.get("start_time").getAsLong();
                if (live.get("user_id").getAsString().equals(req.param("user_id", "")) && start > now
                        && (next == null || start < next.get("start_time").getAsLong())) {
                    next = live;
                }
            }
            return b.ok(Backend.obj("scheduled_live", next));
        });
        // a profile or cover picture (multipart part "file"): kept under a new media URL
        b.endpoint("upload_profile_image", req -> {
            JsonObject me = b.userOf(req);
            String url = "https://media.example/profile/upload/" + UUID.randomUUID() + ".png";
            JsonObject row = Backend.obj("url", url);
            row.addProperty("size", req.body.length);
            row.addProperty("user", me == null ? 0 : id(me));
            b.state.getAsJsonArray("uploads").add(row);
            JsonObject reply = Backend.obj("status", "success");
            reply.addProperty("body", url);
            return b.ok(reply);
        });
        // a change of phone number: an OTP is sent, then the number is set once the OTP is right
        Function<Request, Reply> sendOtp = req -> {
            JsonObject me = b.userOf(req);
            if (me == null) {
                return unauthorized();
            }
            String phone = req.param("mobile_no", "");
            if (!phone.matches("\\d{6,15}")) {
                return b.ok(Backend.obj("message", "Invalid mobile number"));
            }
            JsonObject row = Backend.obj("mobile_no", phone);
            row.addProperty("country_code", req.param("country_code", ""));
            row.addProperty("otp", String.valueOf(100000 + new java.util.Random().nextInt(900000)));
            b.state.getAsJsonObject("phone_otps").add(String.valueOf(id(me)), row);
            return b.ok(Backend.obj("message", "otp send to " + phone));
        };
        // with the right OTP, the number becomes the profile's field (mobile_no, or paytm_number for the older refer banner)
        java.util.function.BiFunction<Request, String, Reply> verifyOtp = (req, field) -> {
            JsonObject me = b.userOf(req);
            if (me == null) {
                return unauthorized();
            }
            JsonElement sent = b.state.getAsJsonObject("phone_otps").get(String.valueOf(id(me)));
            String phone = req.param("mobile_no", "");
            if (sent == null || !sent.getAsJsonObject().get("otp").getAsString().equals(req.param("otp", ""))
                    || !sent.getAsJsonObject().get("mobile_no").getAsString().equals(phone)) {
                return b.ok(Backend.obj("message", "Invalid OTP"));
            }
            JsonObject profile = me.getAsJsonObject("userprofile");
            profile.addProperty(field, phone);
            b.state.getAsJsonObject("phone_otps").remove(String.valueOf(id(me)));
            if (field.equals("paytm_number")) {
                return paytmSaved(b, me, "paytm number updated");
            }
            profile.addProperty("country_code", req.param("country_code", sent.getAsJsonObject().get("country_code").getAsString()));
            return b.ok(Backend.obj("message", "mobile no updated"));
        };
        b.endpoint("update_mobile_no", sendOtp);
        b.endpoint("update_mobile_no_with_cc", sendOtp);
        b.endpoint("verify_otp_and_update_profile", req -> verifyOtp.apply(req, "mobile_no"));
        b.endpoint("verify_otp_and_update_profile_with_cc", req -> verifyOtp.apply(req, "mobile_no"));
        b.endpoint("verify_otp_and_update_paytm_number", req -> verifyOtp.apply(req, "paytm_number"));
        // the older refer banner's save of the number the user already has (no OTP): the paytm number, else the phone's
        b.endpoint("userprofile_update_paytm_number", req -> {
            JsonObject me = b.userOf(req);
            if (me == null) {
                return unauthorized();
            }
            JsonObject profile = shown(b, me).getAsJsonObject("userprofile");
            String number = profile.get("paytm_number").getAsString().isEmpty() ? profile.get("mobile_no").getAsString()
                    : profile.get("paytm_number").getAsString();
            if (number.isEmpty()) {
                return b.ok(Backend.obj("message", "No number stored"));
            }
            me.getAsJsonObject("userprofile").addProperty("paytm_number", number);
            return paytmSaved(b, me, "Success");
        });
        // the profile editor's save (activity "profile_save"); sign-in and other changes as Backend answers them
        Function<Request, Reply> settings = b.endpointOf("fb_profile_settings");
        b.endpoint("fb_profile_settings", req -> {
            JsonObject me = b.userOf(req);
            if (!"profile_save".equals(req.param("activity", "")) || me == null) {
                return settings.apply(req);
            }
            String username = req.param("username", "");
            for (JsonElement u : b.state.getAsJsonArray("users")) {
                if (u != me && !username.isEmpty() && username.equalsIgnoreCase(u.getAsJsonObject().get("username").getAsString())) {
                    return b.ok(Backend.obj("message", "This username is already taken"));
                }
            }
            JsonObject profile = me.getAsJsonObject("userprofile");
            for (String field : new String[] {"name", "bio", "about", "profile_pic", "cover_pic", "gender", "d_o_b"}) {
                if (req.params.containsKey(field)) {
                    profile.addProperty(field, req.params.get(field));
                }
            }
            if (!username.isEmpty()) {
                me.addProperty("username", username);
                profile.addProperty("slug", username);
            }
            return b.ok(Backend.obj("message", "Profile Saved"));
        });
        // the viewing session of a user (kept once made): {"session_id"}
        b.endpoint("get_session_id", req -> {
            JsonObject sessions = b.state.getAsJsonObject("sessions");
            String userId = req.param("user_id", "");
            if (!sessions.has(userId)) {
                sessions.addProperty(userId, UUID.randomUUID().toString());
            }
            return b.ok(Backend.obj("session_id", sessions.get(userId).getAsString()));
        });
        // a text page of the app (state "pages": name -> html): {"description"}
        b.endpoint("get-html-content-app", req -> {
            JsonElement page = b.state.getAsJsonObject("pages").get(req.param("name", ""));
            if (page == null) {
                return Reply.json(404, "{\"message\":\"No such page\"}");
            }
            return b.ok(Backend.obj("description", page.getAsString()));
        });
        b.state.add("sessions", new JsonObject());
        for (String list : new String[] {"reports", "bans", "uploads", "follows", "blocks"}) {
            if (!b.state.has(list)) {
                b.state.add(list, new JsonArray());
            }
        }
        b.state.add("phone_otps", new JsonObject());
    }

    /** Applies a change to the signed-in user's own video topic_id. */
    private static Reply ownTopic(Backend b, Request req, java.util.function.Consumer<JsonObject> change) {
        JsonObject me = b.userOf(req);
        if (me == null) {
            return unauthorized();
        }
        for (JsonElement t : b.state.getAsJsonArray("topics")) {
            JsonObject topic = t.getAsJsonObject();
            if (topic.get("id").getAsString().equals(req.param("topic_id", "")) && topic.get("user_id").getAsInt() == id(me)) {
                change.accept(topic);
                return b.ok(Backend.obj("message", "success"));
            }
        }
        return b.ok(Backend.obj("message", "You can change only your own videos"));
    }

    /** {"message", "user"}: the user as the older refer banner reads it, with the saved paytm_number. */
    private static Reply paytmSaved(Backend b, JsonObject me, String message) {
        JsonObject reply = Backend.obj("message", message);
        reply.add("user", shown(b, me));
        return b.ok(reply);
    }

    /** A block (or unblock) of user_id by the signed-in user. */
    private static Reply block(Backend b, Request req, boolean block) {
        JsonObject me = b.userOf(req);
        JsonObject other = userById(b, req.param("user_id", ""));
        if (me == null) {
            return unauthorized();
        }
        if (other == null || other == me) {
            return Reply.json(400, "{\"message\":\"Invalid user\"}");
        }
        JsonArray blocks = b.state.getAsJsonArray("blocks");
        JsonElement row = find(blocks, "user", id(me), "blocked", id(other));
        if (block && row == null) {
            JsonObject r = new JsonObject();
            r.addProperty("user", id(me));
            r.addProperty("blocked", id(other));
            blocks.add(r);
        } else if (!block && row != null) {
            blocks.remove(row);
        }
        return b.ok(Backend.obj("message", block ? "User blocked" : "User unblocked"));
    }

    /** A user as the profile screens read it: the stored one with its video count and views, and defaults for absent fields. */
    static JsonObject shown(Backend b, JsonObject user) {
        JsonObject copy = user.deepCopy();
        JsonObject profile = copy.getAsJsonObject("userprofile");
        int videos = 0;
        long views = 0;
        for (JsonElement t : b.state.getAsJsonArray("topics")) {
            JsonObject topic = t.getAsJsonObject();
            if (topic.get("user_id").getAsInt() == id(user)) {
                videos++;
                views += Long.parseLong(topic.get("view_count").getAsString());
            }
        }
        profile.addProperty("vb_count", videos);
        profile.addProperty("own_vb_view_count", String.valueOf(views));
        profile.addProperty("view_count", String.valueOf(views));
        for (String field : new String[] {"about", "cover_pic", "bolo_score", "gender", "d_o_b", "mobile_no", "country_code", "paytm_number"}) {
            if (!profile.has(field)) {
                profile.addProperty(field, "");
            }
        }
        for (String flag : new String[] {"is_popular", "is_verified", "is_superstar", "is_business", "is_live"}) {
            if (!profile.has(flag)) {
                profile.addProperty(flag, false);
            }
        }
        return copy;
    }

    private static JsonObject page(JsonArray all, int page, int size) {
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            results.add(all.get(i));
        }
        JsonObject reply = Backend.obj("results", results);
        reply.addProperty("has_next", all.size() > page * size);
        return reply;
    }

    private static JsonElement find(JsonArray rows, String k1, int v1, String k2, int v2) {
        for (JsonElement e : rows) {
            JsonObject r = e.getAsJsonObject();
            if (r.get(k1).getAsInt() == v1 && r.get(k2).getAsInt() == v2) {
                return e;
            }
        }
        return null;
    }

    private static void count(JsonObject user, String field, int change) {
        JsonObject profile = user.getAsJsonObject("userprofile");
        int now = profile.has(field) ? profile.get(field).getAsInt() : 0;
        profile.addProperty(field, Math.max(0, now + change));
    }

    private static JsonObject userById(Backend b, String id) {
        try {
            return b.user(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int id(JsonObject user) {
        return user.get("id").getAsInt();
    }

    private static Reply unauthorized() {
        return Reply.json(401, "{\"detail\":\"Authentication credentials were not provided.\"}");
    }
}
