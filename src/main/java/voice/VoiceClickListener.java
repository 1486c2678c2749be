package voice;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.dorvovik.dorvovik.discover.CampaignPage;
import com.dorvovik.dorvovik.search.SearchResultsPage;
import com.dorvovik.dorvovik.upload_video.UploadVideoPage;

/**
 * Button of two screens:
 * <ul>
 * <li>SearchResultsPage's voice button: starts speech input in the page's language; the result
 * comes back in onActivityResult under request 201 and is searched.</li>
 * <li>CampaignPage's "join" button: a logged-in user goes to record a video for the campaign
 * (UploadVideoPage with the campaign's "hash_tag"); a guest is sent to log in first.</li>
 * </ul>
 */
public class VoiceClickListener implements View.OnClickListener {

    private final SearchResultsPage searchPage;
    private final CampaignPage campaignPage;

    public VoiceClickListener(SearchResultsPage page) {
        this.searchPage = page;
        this.campaignPage = null;
    }

    public VoiceClickListener(CampaignPage page) {
        this.searchPage = null;
        this.campaignPage = page;
    }

    @Override
    public void onClick(View view) {
        if (searchPage != null) {
            try {
                searchPage.startActivityForResult(searchPage.speechIntent, 201);
            } catch (ActivityNotFoundException e) {
                searchPage.showToast("Voice search is not available on this device");
            }
            return;
        }
        if (campaignPage.loggedIn) {
            Intent intent = new Intent(campaignPage, UploadVideoPage.class);
            if (campaignPage.campaign != null && campaignPage.campaign.hashtag != null) {
                intent.putExtra("hash_tag", "#" + campaignPage.campaign.hashtag);
            }
            campaignPage.startActivity(intent);
        } else {
            campaignPage.openLoginPage();
        }
    }
}
