/*
 * Creates a fresh account at the stub backend with a form POST and stores its session in Paper, so
 * a screen built afterwards finds a signed-in user. signUp sends no token. The instance keeps the
 * returned id, username and access token, and post sends later requests with that token as a
 * Bearer header. Any failure, including an HTTP error reply (which makes getInputStream throw),
 * becomes an AssertionError that fails the calling test.
 */
package com.dorvovik.dorvovik;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import io.paperdb.Paper;
import stubs.StubServer;

/** A fresh account signed up at the stub backend, its session stored in Paper as the login screens store it. */
public final class SignedInUser {
    public final int id;
    public final String username;
    public final String access;

    private SignedInUser(int id, String username, String access) {
        this.id = id;
        this.username = username;
        this.access = access;
    }

    /** POSTs a form to an endpoint of the backend as this user (as another of the user's devices would). */
    public JsonObject post(String endpoint, String form) {
        return post(endpoint, form, access);
    }

    private static JsonObject post(String endpoint, String form, String access) {
        try {
            // The URL is /api/v1/ plus the endpoint plus a trailing slash, so "block_user" becomes
            // /api/v1/block_user/.
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + StubServer.address() + "/api/v1/" + endpoint + "/").openConnection();
            // Enabling output makes HttpURLConnection send a POST.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // signUp passes null, so its request goes without an Authorization header.
            if (access != null) {
                c.setRequestProperty("Authorization", "Bearer " + access);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError(endpoint + " at the stub backend failed", e);
        }
    }

    public static SignedInUser signUp(Context context, String name) {
        try {
            // The name is URL-encoded, so "Follow Tester" goes out as "Follow+Tester".
            JsonObject reply = post("fb_profile_settings", "activity=google_login&name=" + URLEncoder.encode(name, "UTF-8"), null);
            SignedInUser user = new SignedInUser(reply.getAsJsonObject("user").get("id").getAsInt(),
                    reply.get("username").getAsString(), reply.get("access").getAsString());
            // Initialises Paper here so signUp works even when the test has not called Paper.init
            // yet.
            Paper.init(context);
            Paper.book().write("access_token", user.access);
            Paper.book().write("user_id", "" + user.id);
            Paper.book().write("username", user.username);
            Paper.book().write("name", name);
            // guest_user is stored apart from StartUser.guest's "1" value.
            Paper.book().write("guest_user", "");
            return user;
        } catch (Exception e) {
            throw new AssertionError("sign-up at the stub backend failed", e);
        }
    }
}
