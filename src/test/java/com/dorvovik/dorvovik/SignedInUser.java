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

    public static SignedInUser signUp(Context context, String name) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + StubServer.address() + "/api/v1/fb_profile_settings/").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(("activity=google_login&name=" + URLEncoder.encode(name, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            JsonObject reply;
            try (InputStream in = c.getInputStream()) {
                reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            SignedInUser user = new SignedInUser(reply.getAsJsonObject("user").get("id").getAsInt(),
                    reply.get("username").getAsString(), reply.get("access").getAsString());
            Paper.init(context);
            Paper.book().write("access_token", user.access);
            Paper.book().write("user_id", "" + user.id);
            Paper.book().write("username", user.username);
            Paper.book().write("name", name);
            Paper.book().write("guest_user", "");
            return user;
        } catch (Exception e) {
            throw new AssertionError("sign-up at the stub backend failed", e);
        }
    }
}
