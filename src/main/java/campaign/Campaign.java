package campaign;

import com.dorvovik.dorvovik.Utils.JsonUtils;

import org.json.JSONObject;

/**
 * A campaign of the home screen's banner carousel. It is the campaign CampaignPage shows (the
 * home screen hands it over in the "campaign" extra), plus where a tap leads: action "profile"
 * (targetId is a user id), "brand" (a brand id), "video" (a topic id) or "default" (the
 * campaign's own page).
 */
public class Campaign extends models.Campaign {

    public String bannerUrl = "";
    public String action = "default";
    public String targetId = "";
    /**
     * The full-screen story image shown in the campaign dialog, "" when the campaign has none.
     */
    public String storyUrl = "";

    /**
     * Reads one campaign of get_campaigns: {"id", "title", "hashtag_name", "banner_img_url",
     * "image_url", "guideline", "share_url", "action", "target_id", "story_img_url"}.
     */
    public static Campaign fromJson(JSONObject json) {
        Campaign campaign = new Campaign();
        campaign.id = json.optLong("id", 0L);
        campaign.title = JsonUtils.getJsonValueFromKey(json, "title");
        campaign.hashtag = JsonUtils.getJsonValueFromKey(json, "hashtag_name");
        campaign.bannerUrl = JsonUtils.getJsonValueFromKey(json, "banner_img_url");
        campaign.imageUrl = JsonUtils.getJsonValueFromKey(json, "image_url");
        if (campaign.imageUrl.isEmpty()) {
            campaign.imageUrl = campaign.bannerUrl;
        }
        campaign.guideline = JsonUtils.getJsonValueFromKey(json, "guideline");
        campaign.shareUrl = JsonUtils.getJsonValueFromKey(json, "share_url");
        String action = JsonUtils.getJsonValueFromKey(json, "action");
        campaign.action = action.isEmpty() ? "default" : action;
        campaign.targetId = JsonUtils.getJsonValueFromKey(json, "target_id");
        campaign.storyUrl = JsonUtils.getJsonValueFromKey(json, "story_img_url");
        return campaign;
    }
}
