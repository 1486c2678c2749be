/*
 * Signs in a guest at the stub backend with an android_login form, then writes its token, id and a
 * guest_user flag of "1" to Paper. It can also wrap an id the app signed in itself, using whatever
 * token Paper holds. profile looks the user up in the backend state fetched over HTTP. Unlike
 * SignedInUser.signUp, guest never calls Paper.init, so Paper must already be initialised when it
 * runs.
 */
package com.dorvovik.dorvovik;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import io.paperdb.Paper;
import stubs.StubServer;

/** A fresh guest signed in at the stub backend, kept in Paper the way the app's guest sign-in keeps it. */
public final class StartUser {
    public final int id;
    public final String access;

    private StartUser(int id, String access) {
        this.id = id;
        this.access = access;
    }

    public static StartUser guest() {
        try {
            // No Authorization header is sent: a guest sign-in carries no token.
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + StubServer.address() + "/api/v1/fb_profile_settings/").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write("activity=android_login&language=1".getBytes(StandardCharsets.UTF_8));
            }
            JsonObject reply;
            try (InputStream in = c.getInputStream()) {
                reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            // A reply without user.id or access throws here, and the catch below turns that into
            // an AssertionError.
            StartUser user = new StartUser(reply.getAsJsonObject("user").get("id").getAsInt(), reply.get("access").getAsString());
            Paper.book().write("access_token", user.access);
            Paper.book().write("user_id", String.valueOf(user.id));
            Paper.book().write("guest_user", "1");
            return user;
        } catch (Exception e) {
            throw new AssertionError("guest sign-in at the stub backend failed", e);
        }
    }

    /** A user the app signed in itself (its id as stored in Paper). */
    public static StartUser of(int id) {
        // The token is whatever Paper stored under "access_token", and null if the app stored
        // none.
        return new StartUser(id, Paper.book().read("access_token"));
    }

    /** This user's profile as the backend holds it now. */
    public JsonObject profile() {
        // Scans the backend's users array for this id and returns its "userprofile" object.
        for (JsonElement u : StubBackend.state().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsInt() == id) {
                return u.getAsJsonObject().getAsJsonObject("userprofile");
            }
        }
        throw new AssertionError("no user " + id + " at the backend");
    }
}
