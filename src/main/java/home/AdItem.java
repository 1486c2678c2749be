package home;

import com.dorvovik.dorvovik.Utils.JsonUtils;

import org.json.JSONObject;

/**
 * A sponsored video in the Clips feed (item type 101). The call-to-action button opens ctaUrl and
 * is enabled after ctaDelayMs of playback.
 */
public class AdItem implements FeedItem {

    public Long adId = 0L;
    public String videoUrl = "";
    public String thumbnail = "";
    public String title = "";
    public String ctaLabel = "";
    public String ctaUrl = "";
    public long ctaDelayMs = 0L;

    @Override
    public int getItemType() {
        return TYPE_AD;
    }

    /**
     * Reads {"ad_id", "video_url", "thumbnail", "title", "cta_text", "cta_url", "cta_delay"}.
     */
    public static AdItem fromJson(JSONObject json) {
        AdItem ad = new AdItem();
        ad.adId = json.optLong("ad_id", json.optLong("id", 0L));
        ad.videoUrl = JsonUtils.getJsonValueFromKey(json, "video_url");
        ad.thumbnail = JsonUtils.getJsonValueFromKey(json, "thumbnail");
        ad.title = JsonUtils.getJsonValueFromKey(json, "title");
        ad.ctaLabel = JsonUtils.getJsonValueFromKey(json, "cta_text");
        ad.ctaUrl = JsonUtils.getJsonValueFromKey(json, "cta_url");
        ad.ctaDelayMs = json.optLong("cta_delay", 0L);
        return ad;
    }
}
