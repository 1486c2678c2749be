/*
 * Drives the prefetch chain under Robolectric. With a wiped Paper book, English as the language
 * and a freshly signed-up user who follows user 1, opening LoginActivity starts
 * DownloadVideosService; the test takes that intent from StubBackend and runs the service itself.
 * Once last_updated appears in Paper, every backend topic with language_id 1 must have its
 * playlist in hls2000k with a non-empty first segment, and no two videos may share a first
 * segment. The service then starts CachingCategoryService; the test empties the folder, runs it
 * and waits for 101.m3u8.
 */
package com.dorvovik.dorvovik.servies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.dorvovik.dorvovik.SignedInUser;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.login.LoginActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import io.paperdb.Paper;

/** The feed prefetch the older login starts: the feed's playlists and first segments are kept on the device. */
@RunWith(RobolectricTestRunner.class)
public class DownloadVideosServiceTest {

    @BeforeClass
    public static void backend() {
        StubBackend.start();
    }

    @Test
    public void feedPlaylistsAndFirstSegmentsAreCached() throws Exception {
        Paper.init(RuntimeEnvironment.getApplication());
        // destroy() wipes the whole book, so a last_updated left by an earlier test can't satisfy
        // the wait below before this run's prefetch ends.
        Paper.book().destroy();
        // The test pairs this language with the topics whose language_id is 1, which are the ones
        // checked below.
        Paper.book().write("language", "English");
        // Following user 1 gives the second pass, over the followed users' feed, something to
        // cache.
        SignedInUser.signUp(RuntimeEnvironment.getApplication(), "Prefetcher").post("follow_user", "user_following_id=1");
        Robolectric.buildActivity(LoginActivity.class).setup();
        // The test takes the intent the activity started and runs the service with it, so the
        // service sees exactly the extras LoginActivity gave it.
        Intent started = StubBackend.nextStartedService();
        assertEquals(DownloadVideosService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DownloadVideosService.class, started).create().startCommand(0, 1);
        // last_updated is the key the test treats as the end of the first pass.
        StubBackend.waitFor("last_updated in Paper", () -> Paper.book().contains("last_updated"));

        File hls = new File(Environment.getExternalStorageDirectory(), "dorvovik/.content/hls2000k");
        int videos = 0;
        Set<String> firstSegments = new HashSet<>();   // one a video: the videos' segments don't overwrite each other
        for (JsonElement t : StubBackend.state().getAsJsonArray("topics")) {
            JsonObject topic = t.getAsJsonObject();
            if (topic.get("language_id").getAsString().equals("1")) {
                // The playlist's name is the second-to-last path segment of video_cdn: for a/b/c
                // the folder is b and the file read is b.m3u8.
                String[] cdn = topic.get("video_cdn").getAsString().split("/");
                String folder = cdn[cdn.length - 2];
                String firstSegment = null;
                for (String line : Files.readAllLines(new File(hls, folder + ".m3u8").toPath())) {
                    // Keeps the first line ending in .ts and ignores later ones; if the playlist
                    // lists no segment it stays null, and new File(hls, null) below throws.
                    firstSegment = firstSegment == null && line.endsWith(".ts") ? line : firstSegment;
                }
                assertTrue(folder + ": " + firstSegment, new File(hls, firstSegment).length() > 0);
                firstSegments.add(firstSegment);
                videos++;
            }
        }
        assertTrue(videos > 0);
        // Equal counts mean no two videos produced the same first segment name in the shared
        // folder.
        assertEquals(videos, firstSegments.size());

        // then the followed users' feed: CachingCategoryService, started when the first pass is done, caches it again
        Intent caching = StubBackend.nextStartedService();
        assertEquals(CachingCategoryService.class.getName(), caching.getComponent().getClassName());
        // Emptying the folder makes 101.m3u8 proof of the second service's work, not a leftover
        // from the first pass.
        for (File f : hls.listFiles()) f.delete();
        Robolectric.buildService(CachingCategoryService.class, caching).create().startCommand(0, 1);
        StubBackend.waitFor("a followed video's playlist", () -> new File(hls, "101.m3u8").exists());
    }
}
