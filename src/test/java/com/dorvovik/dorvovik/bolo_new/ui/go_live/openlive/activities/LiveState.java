package com.dorvovik.dorvovik.bolo_new.ui.go_live.openlive.activities;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.StubServer;

/** Sets a key of the stub backend's state, as a test's own data (what no screen of the app can write). */
public final class LiveState {
    private LiveState() {
    }

    public static void put(String key, JsonElement value) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + StubServer.address() + "/__stub/state").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            JsonObject body = new JsonObject();
            body.add(key, value);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            c.getInputStream().close();
        } catch (Exception e) {
            throw new AssertionError("stub backend not reachable", e);
        }
    }
}
