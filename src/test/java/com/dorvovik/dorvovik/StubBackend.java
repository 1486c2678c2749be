package com.dorvovik.dorvovik;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** The tests' harness: starts the stub backend, waits for the app's replies, reads the backend's state. */
public final class StubBackend {
    private StubBackend() {
    }

    public static void start() {
        StubServer.ensureRunning();
    }

    /** Idles the main looper until the condition holds; replies arrive on the libraries' threads in real time. */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** The next service the app started, past the binds that Play services' clients (the advertising id) make. */
    public static android.content.Intent nextStartedService() {
        android.content.Intent next;
        do {
            next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (next != null && "com.google.android.gms".equals(next.getPackage()));
        return next;
    }

    /** The backend's whole state, asked over HTTP (each Robolectric sandbox has its own copy of static fields). */
    public static JsonObject state() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + StubServer.address() + "/__stub/state").openConnection();
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError("stub backend not reachable", e);
        }
    }
}
