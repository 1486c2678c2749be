package home;

import com.bumptech.glide.Glide;
import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;

/**
 * Moves the campaign stories dialog between its stories: shows the image of the story at the
 * page's currentStoryIndex.
 */
public class CampaignStories {

    public static void showCurrent(TrendingFollowingPage page) {
        if (page.campaignImage == null || page.currentStoryIndex < 0
                || page.currentStoryIndex >= page.storyCampaigns.size()) {
            return;
        }
        try {
            Glide.with(page).load(page.storyCampaigns.get(page.currentStoryIndex).imageUrl).centerCrop().into(page.campaignImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private CampaignStories() {
    }
}
