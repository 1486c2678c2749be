package landing;

import android.view.View;

import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.landing.LandingPage;

import org.json.JSONArray;
import org.json.JSONObject;

import models.Topic;

/**
 * Adds one page of a video feed reply, {"results": [item, ...]}, to the landing screen's list.
 * Items carrying "ad_id" are ads, all others topics; ids already in the list are skipped. A page
 * that added anything moves pageNumber on.
 */
public class FeedPages {

    public static int addPage(LandingPage page, String response) {
        int added = 0;
        try {
            JSONArray results = new JSONObject(DorvoVikUtils.getLanguageResponse(response)).getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject json = results.getJSONObject(i);
                FeedItem item = json.has("ad_id") ? AdItem.fromJson(json) : Topic.fromJson(json, page.category);
                String id = PlayerAdapter.idOf(item);
                if (page.videoIds.contains(id)) {
                    continue;
                }
                page.videoIds.add(id);
                page.videoList.add(item);
                added++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (added > 0) {
            page.pageNumber++;
            if (page.playerAdapter != null) {
                page.playerAdapter.notifyDataSetChanged();
            }
        }
        if (page.currentVideo == null && !page.videoList.isEmpty()) {
            page.currentVideo = page.videoList.get(Math.min(page.videoPosition, page.videoList.size() - 1));
        }
        page.progressLayout.setVisibility(View.GONE);
        return added;
    }

    private FeedPages() {
    }
}
