/*
 * onClick reads the index the page currently shows, so one listener serves the whole list of
 * stories.
 */
package banners;

import android.view.View;

import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;

import java.util.List;

import home.CampaignStory;

/**
 * A tap on the image of a campaign story closes the stories and opens the story's campaign.
 */
public class CampaignImageClickListener implements View.OnClickListener {

    private final TrendingFollowingPage page;
    private final List<CampaignStory> stories;

    public CampaignImageClickListener(TrendingFollowingPage page, List<CampaignStory> stories) {
        this.page = page;
        this.stories = stories;
    }

    @Override
    public void onClick(View view) {
        int index = page.currentStoryIndex;
        // An index outside the list, for example -1 or stories.size(), makes the tap do nothing.
        if (index < 0 || index >= stories.size()) {
            return;
        }
        CampaignStory story = stories.get(index);
        if (page.campaignDialog != null) {
            page.campaignDialog.dismiss();
        }
        if (story.campaign != null) {
            // indexOf gives -1 when the campaign is not in the page's list, and a null list gives
            // -1 too; Math.max turns either into position 0.
            int position = page.campaigns != null ? page.campaigns.indexOf(story.campaign) : -1;
            page.openCampaign(story.campaign, Math.max(position, 0));
        }
    }
}
