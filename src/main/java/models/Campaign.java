package models;

import java.io.Serializable;

/**
 * A campaign as CampaignPage shows it (passed in the "campaign" extra): its id and title, the
 * hashtag videos join it with, the banner image, the guideline (HTML) and the link to share.
 */
public class Campaign implements Serializable {

    public long id;
    public String title;
    public String hashtag;
    public String imageUrl;
    public String guideline;
    public String shareUrl;

    public Campaign() {
    }

    public Campaign(long id, String title, String hashtag, String imageUrl, String guideline, String shareUrl) {
        this.id = id;
        this.title = title;
        this.hashtag = hashtag;
        this.imageUrl = imageUrl;
        this.guideline = guideline;
        this.shareUrl = shareUrl;
    }
}
