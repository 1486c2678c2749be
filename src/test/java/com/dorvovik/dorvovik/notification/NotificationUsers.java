/*
 * Creates throwaway users on the stub server and sends form POSTs as them, the way the app would
 * from another phone. signUp posts a login request without a token and keeps the access token and
 * user id from the reply. act posts under that user's bearer token. Both calls go through post,
 * which builds the URL from StubServer's address and turns any failure into an AssertionError that
 * names the path.
 */
package com.dorvovik.dorvovik.notification;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubs.StubServer;

/**
 * The other users of the notification tests: each signs up as a new guest and acts on the backend
 * (follow, like, comment) as the app on their own phone would.
 */
public final class NotificationUsers {
    /**
     * Bearer token from the sign-up reply's "access" field, sent with every act call.
     */
    public final String token;
    public final int id;

    private NotificationUsers(String token, int id) {
        this.token = token;
        this.id = id;
    }

    public static NotificationUsers signUp() {
        // No token exists yet at sign-up, so post leaves out the Authorization header.
        JsonObject reply = post("fb_profile_settings", null, "activity", "android_login");
        return new NotificationUsers(reply.get("access").getAsString(), reply.getAsJsonObject("user").get("id").getAsInt());
    }

    /** POSTs the form to api/v1/PATH/ as this user; returns the reply. */
    public JsonObject act(String path, String... form) {
        return post(path, token, form);
    }

    /**
     * form holds alternating names and values. With an odd count, form[i + 1] falls out of range,
     * and the catch below rethrows that as an AssertionError.
     */
    private static JsonObject post(String path, String token, String... form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + StubServer.address() + "/api/v1/" + path + "/").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (token != null) {
                c.setRequestProperty("Authorization", "Bearer " + token);
            }
            StringBuilder body = new StringBuilder();
            // Only the values are URL-encoded. For example, ("user_following_id", "7") gives the
            // body "user_following_id=7", and a second pair is joined after an "&".
            for (int i = 0; i < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // HttpURLConnection throws here on an error status, so a rejected request also ends in
            // the AssertionError instead of a parse of an error body.
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError("stub backend: " + path, e);
        }
    }
}
