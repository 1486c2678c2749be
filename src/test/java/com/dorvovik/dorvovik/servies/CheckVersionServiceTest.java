/*
 * Checks two paths from the app's network code to the stub backend under Robolectric. The first
 * starts CheckVersionService and, once an app_version entry shows up in Paper, parses it into
 * AppVersion and compares three of its fields with the app_version object the backend holds. The
 * second calls SendAndroidLogs.sendLogs with a message, a tag and a device id, then waits until
 * the backend's logs array holds an entry with that error_log and android_id. Both tests rely on
 * the backend that backend() starts once for the class.
 */
package com.dorvovik.dorvovik.servies;

import static org.junit.Assert.assertEquals;

import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.Utils.SendAndroidLogs;
import com.dorvovik.dorvovik.data.AppVersion;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.paperdb.Paper;

/** The app's own Volley calls reach the stub backend: what it answers is stored, what the app sends is kept. */
@RunWith(RobolectricTestRunner.class)
public class CheckVersionServiceTest {

    /**
     * Runs once before any test of the class, so the backend is up before a service sends its
     * first request.
     */
    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @Test
    public void versionRecordFromTheBackendIsCached() throws Exception {
        // Paper has to be initialised with the application before book() is used; the test then
        // reads the same default book the service fills.
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().delete("app_version");   // Paper's book outlives a test in this JVM
        // create() followed by startCommand(0, 1) drives the service as the system would, with
        // flags 0 and start id 1; its request completes later, so the result is waited for rather
        // than read at once.
        Robolectric.buildService(CheckVersionService.class).create().startCommand(0, 1);
        StubBackend.waitFor("app_version in Paper", () -> Paper.book().contains("app_version"));

        // The record is stored as a JSON string, so it is read as a String and parsed with Gson
        // before its fields are compared.
        AppVersion version = new Gson().fromJson((String) Paper.book().read("app_version"), AppVersion.class);
        JsonObject atBackend = StubBackend.state().getAsJsonObject("app_version");
        assertEquals(atBackend.get("version_to_be_pushed").getAsString(), version.getVersion_to_be_pushed());
        assertEquals(atBackend.get("changes_title").getAsString(), version.getChanges_title());
        assertEquals(atBackend.get("is_hard_push").getAsBoolean(), version.getIs_hard_push());
    }

    @Test
    public void androidLogReachesTheBackend() throws Exception {
        // The last argument is the android_id the check below expects to find on the stored log.
        SendAndroidLogs.sendLogs(RuntimeEnvironment.getApplication(), "upload failed: timeout", "upload", "device-7");
        StubBackend.waitFor("the log at the backend", () -> {
            for (JsonElement log : StubBackend.state().getAsJsonArray("logs")) {
                if (log.getAsJsonObject().has("error_log")   // other screens' logs (sync/dump) carry other keys
                        && log.getAsJsonObject().get("error_log").getAsString().equals("upload failed: timeout")) {
                    // The first entry with the message decides: if its android_id differs, the
                    // condition is false on this pass.
                    return "device-7".equals(log.getAsJsonObject().get("android_id").getAsString());
                }
            }
            return false;
        });
    }
}
