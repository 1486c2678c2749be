package home;

import campaign.Campaign;

/**
 * One page of the full-screen campaign stories: the image shown and the campaign a tap on it
 * opens.
 */
public class CampaignStory {

    public String imageUrl;
    public Campaign campaign;

    public CampaignStory(String imageUrl, Campaign campaign) {
        this.imageUrl = imageUrl;
        this.campaign = campaign;
    }
}
