package landing;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.JsonUtils;
import com.dorvovik.dorvovik.landing.LandingPage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import io.paperdb.Paper;
import timber.log.Timber;
import utils.StorageUtils;

/**
 * Replies and failures of the landing screen's requests, by the number the screen gives:
 * 0 playlist prefetch (get_m3u8_of_ids) reply, 1 follow and like lists reply, 3 popular videos
 * reply, 5 category videos reply; as error listener 2 user videos, 4 notification comment page,
 * 7 comment page.
 */
public class LandingResponseCallback implements Response.Listener<String>, Response.ErrorListener {

    private static final String TAG = "popularVideoPl";

    private final LandingPage page;
    private final int action;

    public LandingResponseCallback(LandingPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void onResponse(String response) {
        switch (action) {
            case 0:
                savePlaylists(response);
                break;
            case 1:
                saveFollowAndLikeLists(response);
                break;
            case 3:
            case 5:
                page.requestInFlight = false;
                FeedPages.addPage(page, response);
                break;
            default:
                Timber.tag(TAG).d("response %d: %s", action, response);
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DorvoVikUtils.getVolleyError(error, TAG);
        switch (action) {
            case 2:
                page.progressLayout.setVisibility(View.GONE);
                break;
            case 4:
                page.commentsRequested = false;
                page.progressGif.setVisibility(View.GONE);
                break;
            case 7:
                page.progressGif.setVisibility(View.GONE);
                break;
            case 3:
            case 5:
                page.requestInFlight = false;
                page.progressLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Stores each video's playlists in the ".content" folder, so playback can start from the
     * cache. Every rendition is pointed at the 2000k one. Transcoder-lambda videos keep one
     * playlist named after the URL's file; the others also get "hls2000k/<folder>.m3u8" (video)
     * and "hlsAudio/<folder>.m3u8" (audio), <folder> being the URL's second-to-last part.
     */
    private void savePlaylists(String response) {
        try {
            JSONArray results = new JSONObject(response).getJSONArray("results");
            File contentDir = new File(StorageUtils.getStorageDir(page).getAbsolutePath() + "/dorvovik/.content");
            if (!contentDir.exists()) {
                contentDir.mkdirs();
            }
            for (int i = 0; i < results.length(); i++) {
                JSONObject topic = results.getJSONObject(i);
                String url = JsonUtils.getJsonValueFromKey(topic, "video_cdn");
                if (url.isEmpty()) {
                    url = JsonUtils.getJsonValueFromKey(topic, "question_video");
                }
                String[] parts = url.replaceAll("\\\\", "").split("/");
                if (parts.length < 2) {
                    continue;
                }
                String playlist = JsonUtils.getJsonValueFromKey(topic, "m3u8_content")
                        .replaceAll("0400k", "2000k").replaceAll("1500k", "2000k")
                        .replaceAll("0600k", "2000k").replaceAll("1000k", "2000k");
                write(new File(contentDir, parts[parts.length - 1]), playlist);
                if (!url.contains("transcoder/lambda/et/")) {
                    String folder = parts[parts.length - 2];
                    write(new File(contentDir, "hls2000k/" + folder + ".m3u8"),
                            JsonUtils.getJsonValueFromKey(topic, "video_m3u8_content"));
                    write(new File(contentDir, "hlsAudio/" + folder + ".m3u8"),
                            JsonUtils.getJsonValueFromKey(topic, "audio_m3u8_content"));
                }
            }
        } catch (Exception e) {
            Timber.tag(TAG).e("savePlaylists %s", e.toString());
        }
    }

    private static void write(File file, String content) {
        if (content == null || content.isEmpty()) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes());
        } catch (Exception e) {
            Timber.tag(TAG).e("write %s %s", file.getName(), e.toString());
        }
    }

    /**
     * Stores the ids the user follows, is followed by, and liked (comments and topics) the way
     * the other screens read them, and refreshes the screen's liked-comment list.
     */
    private void saveFollowAndLikeLists(String response) {
        try {
            JSONObject json = new JSONObject(DorvoVikUtils.getLanguageResponse(response));
            DorvoVikUtils.saveListToKey(page, "follow_user", json, "all_follow");
            DorvoVikUtils.saveListToKey(page, "follower_user", json, "all_follower");
            DorvoVikUtils.saveListToKey(page, "like_user", json, "comment_like");
            DorvoVikUtils.saveListToKey(page, "like_topic", json, "topic_like");
            String liked = Paper.book().read("like_user");
            page.likedUserIds = liked != null ? new ArrayList<>(Arrays.asList(liked.split(","))) : new ArrayList<>();
        } catch (Exception e) {
            Timber.tag(TAG).e("follow list %s", e.toString());
        }
    }
}
