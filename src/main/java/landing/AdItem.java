package landing;

import com.dorvovik.dorvovik.Utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A sponsored video in the feed (item type 101). Its actions say what the ad links to, for
 * example {"type": "brand_partner", "value": "12"} names the brand partner the ad belongs to.
 */
public class AdItem implements FeedItem {

    public Long adId = 0L;
    public String videoUrl = "";
    public String thumbnail = "";
    public String title = "";
    public String ctaLabel = "";
    public String ctaUrl = "";
    /**
     * Playback time in milliseconds before the call-to-action button is enabled.
     */
    public long ctaDelayMs = 0L;
    public ArrayList<Action> actions = new ArrayList<>();

    @Override
    public int getItemType() {
        return TYPE_AD;
    }

    /**
     * Reads one ad of a feed reply: {"ad_id", "video_url", "thumbnail", "title", "cta_text",
     * "cta_url", "cta_delay", "actions": [{"type", "value"}]}.
     */
    public static AdItem fromJson(JSONObject json) {
        AdItem ad = new AdItem();
        try {
            ad.adId = json.optLong("ad_id", json.optLong("id", 0L));
            ad.videoUrl = JsonUtils.getJsonValueFromKey(json, "video_url");
            ad.thumbnail = JsonUtils.getJsonValueFromKey(json, "thumbnail");
            ad.title = JsonUtils.getJsonValueFromKey(json, "title");
            ad.ctaLabel = JsonUtils.getJsonValueFromKey(json, "cta_text");
            ad.ctaUrl = JsonUtils.getJsonValueFromKey(json, "cta_url");
            ad.ctaDelayMs = json.optLong("cta_delay", 0L);
            JSONArray array = json.optJSONArray("actions");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    ad.actions.add(new Action(JsonUtils.getJsonValueFromKey(item, "type"),
                            JsonUtils.getJsonValueFromKey(item, "value")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ad;
    }

    /**
     * One action of an ad: its kind (e.g. "brand_partner", "url") and the value it applies to.
     */
    public static class Action implements Serializable {
        public String type;
        public String value;

        public Action(String type, String value) {
            this.type = type;
            this.value = value;
        }
    }
}
