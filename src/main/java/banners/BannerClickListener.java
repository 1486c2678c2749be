package banners;

import android.view.View;

import com.dorvovik.dorvovik.following_for_you.TrendingFollowingPage;

import campaign.Campaign;

/**
 * A tap on a campaign banner of the home screen's carousel opens that campaign.
 */
public class BannerClickListener implements View.OnClickListener {

    private final TrendingFollowingPage page;
    private final Campaign campaign;
    private final int position;

    public BannerClickListener(TrendingFollowingPage page, Campaign campaign, int position) {
        this.page = page;
        this.campaign = campaign;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        page.openCampaign(campaign, position);
    }
}
