package com.dorvovik.dorvovik;

import com.dorvovik.dorvovik.KYC.Utils.CheckKYCStatus;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import io.paperdb.Paper;
import stubs.StubServer;

/** A fresh user signed in at the stub backend, stored in Paper the way the app's login stores it. */
public final class EarningsUser {
    public final int id;
    public final String name;
    public final String access;

    private EarningsUser(int id, String name, String access) {
        this.id = id;
        this.name = name;
        this.access = access;
    }

    public static EarningsUser signIn(String name) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + StubServer.address() + "/api/v1/fb_profile_settings/").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(("activity=google_login&name=" + name).getBytes(StandardCharsets.UTF_8));
            }
            JsonObject reply;
            try (InputStream in = c.getInputStream()) {
                reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            EarningsUser user = new EarningsUser(reply.getAsJsonObject("user").get("id").getAsInt(), name,
                    reply.get("access").getAsString());
            Paper.init(RuntimeEnvironment.getApplication());
            Paper.book().write("access_token", user.access);
            Paper.book().write("user_id", String.valueOf(user.id));
            Paper.book().write("name", name);
            return user;
        } catch (Exception e) {
            throw new AssertionError("sign-in at the stub backend failed", e);
        }
    }

    /** Paper's book outlives a test (the library keeps it): what the app stored goes with the test. */
    public static void signOut() {
        Paper.book().destroy();
    }

    /** This user's entry in one of the backend's per-user maps (kyc, wallets, passcodes, ...). */
    public JsonObject in(String map) {
        return StubBackend.state().getAsJsonObject(map).getAsJsonObject(String.valueOf(id));
    }

    /** The KYC step the app's status check reports for the signed-in user (CheckKYCStatus, as the KYC screens ask it). */
    public static int kycStatus() throws InterruptedException {
        AtomicInteger status = new AtomicInteger(-1);
        CheckKYCStatus check = new CheckKYCStatus(RuntimeEnvironment.getApplication());
        check.setListener(status::set);
        check.checkKYCStatus();
        StubBackend.waitFor("the KYC status", () -> status.get() >= 0);
        return status.get();
    }
}
