package home;

import android.view.View;

import com.android.volley.Response;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;
import com.google.android.gms.tasks.OnFailureListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import campaign.Campaign;
import io.paperdb.Paper;
import timber.log.Timber;

/**
 * Replies for the home screen, by the number the screen gives: 0 the follow and like lists
 * (stored as the other screens read them), 1 a failed location lookup (the stored location is
 * used), 2 the campaigns (stored, shown in the banner carousel, and their stories shown once).
 */
public class RequestCallback implements Response.Listener<String>, OnFailureListener {

    private static final String TAG = "TrendingLiveTest";

    private final TrendingFollowingPage page;
    private final int action;

    public RequestCallback(TrendingFollowingPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void onResponse(String response) {
        if (action == 0) {
            saveFollowAndLikeLists(response);
        } else if (action == 2) {
            showCampaigns(response);
        }
    }

    @Override
    public void onFailure(Exception e) {
        Timber.tag(TAG).d("location failed %s", e.toString());
        if (action != 1) {
            return;
        }
        String stored = Paper.book().read("user_location");
        String location = page.userLocation != null ? page.userLocation : stored;
        if (location != null && !location.isEmpty() && page.feedViewModel != null) {
            page.feedViewModel.updateLocation(location, page.loggedIn, null);
        }
    }

    private void saveFollowAndLikeLists(String response) {
        try {
            JSONObject json = new JSONObject(DorvoVikUtils.getLanguageResponse(response));
            DorvoVikUtils.saveListToKey(page, "follow_user", json, "all_follow");
            DorvoVikUtils.saveListToKey(page, "follower_user", json, "all_follower");
            DorvoVikUtils.saveListToKey(page, "like_user", json, "comment_like");
            DorvoVikUtils.saveListToKey(page, "like_topic", json, "topic_like");
        } catch (Exception e) {
            Timber.tag(TAG).e("follow list %s", e.toString());
        }
    }

    /**
     * The reply is the list of campaigns (an array, or {"results": [...]}). It is stored under
     * "campaigns" for the next start, fills the carousel (taps open the campaign), and a campaign
     * named by the link that opened the screen is opened. Campaigns with a story image are shown
     * as full-screen stories, once per screen.
     */
    private void showCampaigns(String response) {
        ArrayList<Campaign> campaigns = new ArrayList<>();
        JSONArray array;
        try {
            String text = DorvoVikUtils.getLanguageResponse(response).trim();
            array = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).getJSONArray("results");
            for (int i = 0; i < array.length(); i++) {
                campaigns.add(Campaign.fromJson(array.getJSONObject(i)));
            }
            Paper.book().write("campaigns", array.toString());
        } catch (Exception e) {
            Timber.tag(TAG).e("getCampaigns %s", e.toString());
            return;
        }
        page.campaigns = campaigns;
        page.campaignClickEnabled = true;
        if (page.banner != null) {
            if (campaigns.isEmpty()) {
                page.banner.setVisibility(View.GONE);
            } else {
                page.banner.setVisibility(View.VISIBLE);
                page.banner.setViewListener(page.campaignBannerListener);
                page.banner.setPageCount(campaigns.size());
                new TrendingFollowingPage.CampaignBannerLoader(page.banner, page).execute(new String[]{campaigns.get(0).bannerUrl});
            }
        }
        String hash = page.campaignHash;
        if (hash != null && !hash.isEmpty()) {
            for (int i = 0; i < campaigns.size(); i++) {
                Campaign campaign = campaigns.get(i);
                if (hash.equals(campaign.hashtag) || hash.equals(String.valueOf(campaign.id))) {
                    page.campaignHash = "";
                    page.openCampaign(campaign, i);
                    return;
                }
            }
        }
        page.storyCampaigns.clear();
        for (Campaign campaign : campaigns) {
            if (!campaign.storyUrl.isEmpty()) {
                page.storyCampaigns.add(new CampaignStory(campaign.storyUrl, campaign));
            }
        }
        if (!page.storyCampaigns.isEmpty() && !page.dialogShown) {
            page.dialogShown = true;
            page.currentStoryIndex = 0;
            page.showCampaignDialog(page.storyCampaigns);
        }
    }
}
