package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.UUID;

import stubs.StubServer.Reply;
import stubs.StubServer.Request;

/**
 * Stand-in for the app's backend (part of the stub backend, not a library stand-in): the endpoints of log in and sign up: phone OTP, guest, referral codes.
 * Handlers read and write {@link Backend#state}; each reply is computed from it and the request.
 * <ul>
 * <li>otp/send: makes a random 6-digit code for the number and "delivers" it the way an SMS gateway
 * would: the message goes to this server's own console and to the outbox list "sms" of the state (the
 * code first, as the app's SMS readers expect). There is no fixed code.</li>
 * <li>otp/verify: the number's last code, used once: the user with that mobile_no logs in ("User Logged
 * In"), or a new one is made ("User created"); a wrong or missing code is refused (400 "Invalid OTP").</li>
 * <li>referral-code/validate and referral-code/update: a code is valid when it is a user's own referral
 * code (as refer-and-earn makes it: "referral_codes", user id to code, the user name in capitals and the
 * id); update keeps the report (list "referrals", where refer-and-earn counts the friends added) and
 * links the new user to the code's owner when the code is valid. This update replaces the backend's plain one of the same path: it answers "status" as the
 * sign-up screens read it, and the message the older start screen checks for a refused code.</li>
 * <li>logout: the access token of the request ends.</li>
 * </ul>
 */
final class LoginEndpoints {
    static final String INVALID_CODE = "Invalid referral code! Please try again.";
    private static final SecureRandom RANDOM = new SecureRandom();

    private LoginEndpoints() {
    }

    static void register(Backend b) {
        if (!b.state.has("sms")) {
            b.state.add("sms", new JsonArray());
        }
        if (!b.state.has("referral_codes")) {
            b.state.add("referral_codes", new JsonObject());
        }
        b.state.add("otps", new JsonObject());
        b.endpoint("otp/send", req -> sendOtp(b, req));
        b.endpoint("otp/verify", req -> verifyOtp(b, req));
        b.endpoint("referral-code/validate", req -> validate(b, req));
        b.endpoint("referral-code/update", req -> updateReferral(b, req));
        b.endpoint("logout", req -> logout(b, req));
    }

    private static Reply error(int status, String message) {
        return Reply.json(status, "{\"message\":\"" + message + "\"}");
    }

    private static Reply sendOtp(Backend b, Request req) {
        String number = req.param("mobile_no", "").trim();
        if (!number.matches("\\+?[0-9]{8,15}")) {
            return error(400, "Please enter a valid mobile number");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        b.state.getAsJsonObject("otps").addProperty(number, code);
        String text = code + " is your one-time password to log in. Do not share it with anyone.";
        JsonObject sms = Backend.obj("to", number);
        sms.addProperty("text", text);
        b.state.getAsJsonArray("sms").add(sms);
        System.out.println("[stub SMS gateway] to " + number + ": " + text);
        return b.ok(Backend.obj("message", "OTP sent"));
    }

    private static Reply verifyOtp(Backend b, Request req) {
        String number = req.param("mobile_no", "").trim();
        JsonObject otps = b.state.getAsJsonObject("otps");
        JsonElement expected = otps.get(number);
        if (expected == null || !expected.getAsString().equals(req.param("otp", "").trim())) {
            return error(400, "Invalid OTP");
        }
        otps.remove(number);
        JsonObject user = byMobile(b, number);
        boolean created = user == null;
        if (created) {
            user = b.newUser(req);
            JsonObject profile = user.getAsJsonObject("userprofile");
            profile.addProperty("mobile_no", number);
            profile.addProperty("language", req.param("language", "1"));
        }
        String access = UUID.randomUUID().toString();
        b.state.getAsJsonObject("tokens").addProperty(access, user.get("id").getAsInt());
        JsonObject reply = Backend.obj("message", created ? "User created" : "User Logged In");
        reply.addProperty("username", user.get("username").getAsString());
        reply.addProperty("access_token", access);
        reply.addProperty("refresh_token", UUID.randomUUID().toString());
        reply.add("user", user);
        return b.ok(reply);
    }

    private static JsonObject byMobile(Backend b, String number) {
        for (JsonElement u : b.state.getAsJsonArray("users")) {
            JsonElement mobile = u.getAsJsonObject().getAsJsonObject("userprofile").get("mobile_no");
            if (mobile != null && mobile.getAsString().equals(number)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /** The id of the user whose referral code this is (the code is made and kept when first matched), or null. */
    private static Integer owner(Backend b, String code) {
        JsonObject codes = b.state.getAsJsonObject("referral_codes");
        for (JsonElement u : b.state.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            String id = user.get("id").getAsString();
            String own = codes.has(id) ? codes.get(id).getAsString()
                    : user.get("username").getAsString().toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]", "") + id;
            if (own.equalsIgnoreCase(code.trim())) {
                codes.addProperty(id, own);
                return user.get("id").getAsInt();
            }
        }
        return null;
    }

    private static Reply validate(Backend b, Request req) {
        Integer owner = owner(b, req.param("code", ""));
        JsonObject reply = Backend.obj("status", owner == null ? "failed" : "success");
        reply.addProperty("message", owner == null ? INVALID_CODE : "Valid referral code");
        return b.ok(reply);
    }

    private static Reply updateReferral(Backend b, Request req) {
        Integer owner = owner(b, req.param("code", ""));
        JsonObject row = new JsonObject();
        req.params.forEach(row::addProperty);
        if (owner != null) {
            row.addProperty("referred_by", owner);
        }
        b.state.getAsJsonArray("referrals").add(row);
        JsonObject reply = Backend.obj("status", owner == null ? "failed" : "success");
        reply.addProperty("message", owner == null ? INVALID_CODE : "Referral code updated");
        return b.ok(reply);
    }

    private static Reply logout(Backend b, Request req) {
        String auth = req.header("Authorization");
        if (b.userOf(req) == null) {
            return error(401, "Authentication credentials were not provided.");
        }
        b.state.getAsJsonObject("tokens").remove(auth.substring(7).trim());
        return b.ok(Backend.obj("message", "Logged out"));
    }
}
